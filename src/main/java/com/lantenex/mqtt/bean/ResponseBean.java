/*
 * Reply message bean that inherits the shared request fields and adds one PersistResult, with a
 * fixed serialVersionUID for Java serialization.
 */
package com.lantenex.mqtt.bean;

import java.io.Serializable;

/**
 * 发送消息返回的消息bean
 *
 */
public class ResponseBean extends BaseTransferBean implements Serializable {

	private static final long serialVersionUID = -4698769781472359705L;

	private PersistResult result;

	public PersistResult getResult() {
		return result;
	}

	public void setResult(PersistResult result) {
		this.result = result;
	}
}
