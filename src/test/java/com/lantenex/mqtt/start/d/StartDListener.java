package com.lantenex.mqtt.start.d;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.start.d", routingKey = "start.d"))
public class StartDListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "d");
	}
}
