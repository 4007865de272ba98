package com.lantenex.clash;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

/** Declares the routing key clash.same, as the other clash listener does. */
@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.clash.second", routingKey = "clash.same"))
public class SecondClashListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "second");
	}
}
