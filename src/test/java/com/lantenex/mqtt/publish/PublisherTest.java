package com.lantenex.mqtt.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantenex.mqtt.MQServer;
import com.lantenex.mqtt.Publisher;
import com.lantenex.mqtt.TestSupport;
import com.lantenex.mqtt.bean.RequestBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class PublisherTest {

	private static com.rabbitmq.client.Channel client;

	@BeforeClass
	public static void startServer() throws Exception {
		client = TestSupport.openChannel();
		new MQServer().start(PublisherTest.class);
	}

	private static void assertReceived(RequestBean sent, BlockingQueue<byte[]> bodies) throws Exception {
		RequestBean received = TestSupport.MAPPER.readValue(bodies.poll(10, TimeUnit.SECONDS), RequestBean.class);
		assertEquals(sent.getReq_id(), received.getReq_id());
		assertEquals(sent.getAction(), received.getAction());
	}

	@Test
	public void publishSendsThroughThePublishPool() throws Exception {
		BlockingQueue<byte[]> bodies = TestSupport.listen(client, "test.publish.one");
		RequestBean requestBean = TestSupport.request("one", "unused");
		Publisher.publish("test.publish.one", requestBean);
		assertReceived(requestBean, bodies);
	}

	@Test
	public void publishByPoolNameSendsOnlyThroughAKnownPool() throws Exception {
		BlockingQueue<byte[]> bodies = TestSupport.listen(client, "test.publish.two");
		RequestBean requestBean = TestSupport.request("two", "unused");
		Publisher.publishByPoolName("no_such_pool", "test.publish.two", TestSupport.request("lost", "unused"));
		Publisher.publishByPoolName("thread_pool_config_publish", "test.publish.two", requestBean);
		assertReceived(requestBean, bodies);
		assertNull(bodies.poll(1, TimeUnit.SECONDS));
	}
}
