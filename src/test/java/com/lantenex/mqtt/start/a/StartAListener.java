package com.lantenex.mqtt.start.a;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.start.a", routingKey = "start.a"))
public class StartAListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "a");
	}
}
