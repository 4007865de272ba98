package com.lantenex.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MQServerStopTest {

	@Test
	public void stopClosesChannelsAndConnectionsAndShutsThePools() throws Exception {
		MQServer server = new MQServer();
		server.start("com.lantenex.mqtt.stop");
		assertEquals(1, TestSupport.openChannel().queueDeclarePassive("test.stop").getConsumerCount());

		server.stop();
		try {
			// The queue is auto-delete, so it goes with its consumer's channel.
			TestSupport.openChannel().queueDeclarePassive("test.stop");
			fail("queue test.stop still declared");
		} catch (IOException expected) {
		}
		assertNull(ConnectionUtil.getChannel("default"));
		CountDownLatch ran = new CountDownLatch(1);
		ThreadPoolManagement.executeByPoolName("thread_pool_config_default", ran::countDown);
		assertFalse(ran.await(1, TimeUnit.SECONDS));
	}
}
