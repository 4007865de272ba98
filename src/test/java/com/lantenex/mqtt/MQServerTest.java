package com.lantenex.mqtt;

import static org.junit.Assert.assertEquals;

import com.lantenex.mqtt.bean.ResponseBean;
import com.lantenex.mqtt.start.a.StartAListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each start form finds the listeners of its packages, declares and binds their queues and
 * consumes: a request on each listener's routing key is answered.
 */
public class MQServerTest {

	private static com.rabbitmq.client.Channel client;
	private static BlockingQueue<byte[]> replies;

	@BeforeClass
	public static void startServer() throws Exception {
		client = TestSupport.openChannel();
		replies = TestSupport.listen(client, "test.start.reply");
	}

	private void assertAnswered(String name) throws Exception {
		TestSupport.send(client, "start." + name, TestSupport.request("ping", "test.start.reply"));
		ResponseBean reply = TestSupport.reply(replies.poll(10, TimeUnit.SECONDS));
		assertEquals(name, reply.getResult().getMessage());
	}

	@Test
	public void everyStartFormFindsDeclaresAndConsumes() throws Exception {
		MQServer server = new MQServer();
		server.start(StartAListener.class);
		assertAnswered("a");
		server.start("com.lantenex.mqtt.start.b");
		assertAnswered("b");
		server.start("com.lantenex.mqtt.start.c", true);
		assertAnswered("c");
		server.start(new String[] { "com.lantenex.mqtt.start.d", "com.lantenex.mqtt.start.e" }, true);
		assertAnswered("d");
		assertAnswered("e");
	}
}
