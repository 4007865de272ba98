package com.lantenex.mqtt.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantenex.mqtt.Channel;
import com.lantenex.mqtt.MQServer;
import com.lantenex.mqtt.TestSupport;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;

import com.rabbitmq.client.impl.recovery.AutorecoveringChannel;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class DispatchTest {

	private static com.rabbitmq.client.Channel client;

	@BeforeClass
	public static void startServer() throws Exception {
		client = TestSupport.openChannel();
		new MQServer().start(DispatchTest.class);
	}

	/** Sends one request and returns the first reply under its own return routing key. */
	private static ResponseBean call(String routingKey, String action, BlockingQueue<byte[]> replies) throws Exception {
		RequestBean requestBean = TestSupport.request(action, "test.dispatch.reply." + action);
		TestSupport.send(client, routingKey, requestBean);
		ResponseBean reply = TestSupport.reply(replies.poll(10, TimeUnit.SECONDS));
		assertEquals(requestBean.getReq_id(), reply.getReq_id());
		assertEquals(action, reply.getAction());
		return reply;
	}

	private static ResponseBean call(String routingKey, String action) throws Exception {
		return call(routingKey, action, TestSupport.listen(client, "test.dispatch.reply." + action));
	}

	@Test
	public void actionRunsAndItsResultIsTheReply() throws Exception {
		ResponseBean reply = call("dispatch.run", "echo");
		assertEquals(200, reply.getResult().getCode());
		assertEquals(reply.getReq_id(), reply.getResult().getMessage());
	}

	@Test
	public void imqActionNamesTheActionAndAReturnedResponseBeanIsTheReply() throws Exception {
		assertEquals(201, call("dispatch.run", "named").getResult().getCode());
		assertEquals(404, call("dispatch.run", "renamed").getResult().getCode());
	}

	@Test
	public void listenerTakingAChannelSendsTheOnlyReply() throws Exception {
		BlockingQueue<byte[]> replies = TestSupport.listen(client, "test.dispatch.reply.own");
		assertEquals(202, call("dispatch.run", "own", replies).getResult().getCode());
		assertNull(replies.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void actionsRunOnPoolThreadsNotTheConsumerThread() throws Exception {
		BlockingQueue<byte[]> held = TestSupport.listen(client, "test.dispatch.reply.hold");
		TestSupport.send(client, "dispatch.run", TestSupport.request("hold", "test.dispatch.reply.hold"));
		assertEquals(200, call("dispatch.run", "release").getResult().getCode());
		assertEquals(200, TestSupport.reply(held.poll(10, TimeUnit.SECONDS)).getResult().getCode());
	}

	@Test
	public void failuresStillGetAReply() throws Exception {
		assertEquals(404, call("dispatch.run", "missing").getResult().getCode());
		assertNull(call("dispatch.run", "text").getResult());
		ResponseBean broken = call("dispatch.broken", "echo");
		assertEquals(-1, broken.getResult().getCode());
		assertEquals("listener unavailable", broken.getResult().getMessage());
		ResponseBean failed = call("dispatch.run", "fail");
		assertEquals(-1, failed.getResult().getCode());
		assertEquals("action failed", failed.getResult().getMessage());
	}

	@Test
	public void aPushChannelClosedByTheBrokerIsUnregistered() throws Exception {
		TestSupport.send(client, "dispatch.run", TestSupport.request("close", "unused"));
		assertTrue(DispatchListener.CLOSED.await(10, TimeUnit.SECONDS));
		Field field = Class.forName("com.lantenex.mqtt.ConnectionUtil").getDeclaredField("channelSet");
		field.setAccessible(true);
		Set<?> channels = (Set<?>) field.get(null);
		for (int i = 0; i < 50 && holdsAClosedChannel(channels); i++) {
			Thread.sleep(100);
		}
		assertFalse(holdsAClosedChannel(channels));
	}

	private static boolean holdsAClosedChannel(Set<?> channels) {
		synchronized (channels) {
			for (Object channel : channels) {
				AutorecoveringChannel open = ((Channel) channel).getChannel();
				if (open != null && !open.isOpen()) {
					return true;
				}
			}
			return false;
		}
	}
}
