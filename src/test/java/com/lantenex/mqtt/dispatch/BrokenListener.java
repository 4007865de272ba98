package com.lantenex.mqtt.dispatch;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

/** Not single, so it is built for each request, and building it fails. */
@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.dispatch.broken", routingKey = "dispatch.broken"))
public class BrokenListener {

	public BrokenListener() {
		throw new IllegalStateException("listener unavailable");
	}

	public PersistResult echo(RequestBean requestBean) {
		return new PersistResult(200, "echo");
	}
}
