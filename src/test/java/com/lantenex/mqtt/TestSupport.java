package com.lantenex.mqtt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;
import com.rabbitmq.client.ConnectionFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shared test code: a client of the real broker that sends requests to exchange default and
 * collects what comes back under a routing key.
 */
public final class TestSupport {

	public static final ObjectMapper MAPPER = new ObjectMapper();

	private TestSupport() {
	}

	public static com.rabbitmq.client.Channel openChannel() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setUri("amqp://guest:guest@localhost:5672");
		com.rabbitmq.client.Channel channel = factory.newConnection().createChannel();
		channel.exchangeDeclare("default", "topic", true);
		return channel;
	}

	/** Bodies published to exchange default under the routing key, from now on. */
	public static BlockingQueue<byte[]> listen(com.rabbitmq.client.Channel channel, String routingKey) throws Exception {
		BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<byte[]>();
		String queue = channel.queueDeclare().getQueue();
		channel.queueBind(queue, "default", routingKey);
		channel.basicConsume(queue, true, (tag, delivery) -> bodies.add(delivery.getBody()), tag -> {
		});
		return bodies;
	}

	public static RequestBean request(String action, String returnRoutingKey) {
		RequestBean requestBean = new RequestBean();
		requestBean.setReq_id("req-" + System.nanoTime());
		requestBean.setAction(action);
		requestBean.setReturn_routing_key(returnRoutingKey);
		return requestBean;
	}

	public static void send(com.rabbitmq.client.Channel channel, String routingKey, RequestBean requestBean) throws Exception {
		channel.basicPublish("default", routingKey, null, MAPPER.writeValueAsBytes(requestBean));
	}

	public static ResponseBean reply(byte[] body) throws Exception {
		return body == null ? null : MAPPER.readValue(body, ResponseBean.class);
	}
}
