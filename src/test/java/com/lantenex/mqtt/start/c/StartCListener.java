package com.lantenex.mqtt.start.c;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.start.c", routingKey = "start.c"))
public class StartCListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "c");
	}
}
