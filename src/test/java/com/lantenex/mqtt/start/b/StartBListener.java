package com.lantenex.mqtt.start.b;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.start.b", routingKey = "start.b"))
public class StartBListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "b");
	}
}
