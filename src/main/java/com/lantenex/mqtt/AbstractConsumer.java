package com.lantenex.mqtt;

import com.rabbitmq.client.DefaultConsumer;

/**
 * 消费者抽象
 *
 */
public abstract class AbstractConsumer extends DefaultConsumer {

	/** 用于取消息的Channel */
	protected Channel channel;

	/**
	 * @param channel
	 *            用于取消息的Channel
	 */
	public AbstractConsumer(Channel channel) {
		super(channel.getChannel());
		this.channel = channel;
	}
}
