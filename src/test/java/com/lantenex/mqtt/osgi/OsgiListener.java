package com.lantenex.mqtt.osgi;

import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

/** Found by the scan of the package that ActivatorTest's bundle names. */
@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.osgi", routingKey = "osgi.run"))
public class OsgiListener {
	public PersistResult ping(RequestBean requestBean) {
		return new PersistResult(200, "osgi");
	}
}
