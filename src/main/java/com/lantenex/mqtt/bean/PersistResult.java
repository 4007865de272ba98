package com.lantenex.mqtt.bean;

import java.io.Serializable;

/**
 * 处理结果
 *
 */
public class PersistResult implements Serializable {

	private static final long serialVersionUID = -1384207751542436911L;

	private int code;//结果码

	private String message;//结果信息

	public PersistResult() {
	}

	public PersistResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
