package com.lantenex.mqtt.start.e;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.start.e", routingKey = "start.e"))
public class StartEListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "e");
	}
}
