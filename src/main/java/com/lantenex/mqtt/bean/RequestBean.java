package com.lantenex.mqtt.bean;

import java.io.Serializable;

/**
 * 请求消息bean
 *
 */
public class RequestBean extends BaseTransferBean implements Serializable {

	private static final long serialVersionUID = 5172981735386128459L;
}
