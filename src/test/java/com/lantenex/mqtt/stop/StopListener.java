package com.lantenex.mqtt.stop;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.stop", routingKey = "stop.run"))
public class StopListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "stop");
	}
}
