/*
 * No-op base for listeners, with one method per signature the dispatcher fills by parameter type:
 * the request alone, or with a response bean, a reply channel or both. Each method returns null or
 * nothing.
 */
package com.lantenex.mqtt;

import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;

/**
 * 控制器抽象
 *
 */
public abstract class ActionTemplate {
	public PersistResult action(RequestBean requestBean) {
		return null;
	}

	public ResponseBean action2(RequestBean requestBean) {
		return null;
	}

	public void action(RequestBean requestBean, Channel pubChannel) {
	}

	public void action(RequestBean requestBean, ResponseBean responseBean) {
	}

	public void action(RequestBean requestBean, ResponseBean responseBean, Channel pubChannel) {
	}
}
