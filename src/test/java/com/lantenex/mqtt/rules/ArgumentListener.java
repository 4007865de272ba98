package com.lantenex.mqtt.rules;

import com.lantenex.mqtt.annotation.IMQArgument;
import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.rules.arguments", routingKey = "rules.arguments", arguments = {
		@IMQArgument(name = "x-message-ttl", value = "60000"), @IMQArgument(name = "x-single-active-consumer", value = "true") }))
public class ArgumentListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "arguments");
	}
}
