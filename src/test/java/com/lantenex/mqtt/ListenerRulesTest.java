package com.lantenex.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lantenex.clash.FirstClashListener;
import com.lantenex.clash.SecondClashListener;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ListenerRulesTest {

	@Test
	public void aRoutingKeyBelongsToOneListener() {
		new MQServer().findListenerByBasePackage("com.lantenex.clash");
		Object owner = IMQContext.getIMQListenersByRoutingKey("clash.same");
		Class<?> other = owner instanceof FirstClashListener ? SecondClashListener.class : FirstClashListener.class;
		assertNotNull(IMQContext.getAction(owner.getClass(), "ping"));
		// The DuplicateException stops the second listener before its actions are mapped.
		assertNull(IMQContext.getAction(other, "ping"));
	}

	@Test
	public void argumentsAreDeclaredAsNumbersAndBooleans() throws Exception {
		new MQServer().start("com.lantenex.mqtt.rules");
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put("x-message-ttl", 60000L);
		arguments.put("x-single-active-consumer", true);
		// The broker refuses a redeclaration whose arguments differ from the queue's.
		assertEquals(1, TestSupport.openChannel().queueDeclare("test.rules.arguments", false, false, true, arguments)
				.getConsumerCount());
	}
}
