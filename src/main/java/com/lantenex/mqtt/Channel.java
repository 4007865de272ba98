/*
 * Wraps one AutorecoveringChannel together with the key of the connection it belongs to, and
 * serializes beans to JSON for publishing. ResponseBeans are routed by their own return routing
 * key and RequestBeans by an explicit one. Overloads without an exchange use
 * IMQDefaultProp.DEFAULT_EXCHANGE. ConnectionUtil registers each instance it creates; closeChannel
 * closes and deregisters it, while _closeChannel only closes it.
 */
package com.lantenex.mqtt;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.impl.recovery.AutorecoveringChannel;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;
import com.lantenex.mqtt.constants.IMQDefaultProp;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Channel {

	/*** define toolkit ***/
	protected static ObjectMapper objectMapper = new ObjectMapper().enable(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS);
	/*** define log ***/
	private static Logger logger = LoggerFactory.getLogger(Channel.class);

	private AutorecoveringChannel channel;
	private String connKey;

	public Channel(String connKey, AutorecoveringChannel channel) {
		this.connKey = connKey;
		this.channel = channel;
		// The listener only traces automatic-recovery events; reconnection itself is left to the
		// autorecovering client.
		channel.addRecoveryListener(new RecoveryListener() {
			@Override
			public void handleRecovery(Recoverable recoverable) {
				logger.trace("Restored configuration ...");
			}

			@Override
			public void handleRecoveryStarted(Recoverable recoverable) {
				logger.trace("Reconnect with'RabbitMQ' ...");
			}
		});
	}

	public AutorecoveringChannel getChannel() {
		return channel;
	}

	/**
	 * Closes first, then removes this instance from ConnectionUtil's set, so a later
	 * ConnectionUtil.close will not touch it again.
	 */
	public void closeChannel() {
		_closeChannel();
		ConnectionUtil.removeChannel(this);
	}

	public void publish(ResponseBean responseBean) throws IOException {
		publish(IMQDefaultProp.DEFAULT_EXCHANGE, null, responseBean);
	}

	public void publish(String exchange, ResponseBean responseBean) throws IOException {
		publish(exchange, null, responseBean);
	}

	public void publish(String exchange, AMQP.BasicProperties props, ResponseBean responseBean) throws IOException {
		// The destination is the return routing key the requester put in the bean. props may be
		// null, which is what the shorter overloads pass.
		channel.basicPublish(exchange, responseBean.getReturn_routing_key(), props,
				objectMapper.writeValueAsBytes(responseBean));
	}

	public void publish(String routingKey, RequestBean requestBean) throws IOException {
		publish(IMQDefaultProp.DEFAULT_EXCHANGE, routingKey, null, requestBean);
	}

	public void publish(String exchange, String routingKey, RequestBean requestBean) throws IOException {
		publish(exchange, routingKey, null, requestBean);
	}

	public void publish(String exchange, String routingKey, AMQP.BasicProperties props, RequestBean requestBean)
			throws IOException {
		channel.basicPublish(exchange, routingKey, props, objectMapper.writeValueAsBytes(requestBean));
	}

	public String getConnKey() {
		return connKey;
	}

	protected void _closeChannel() {
		if (channel != null) {
			if (channel.isOpen()) {
				try {
					channel.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				} catch (TimeoutException e) {
					logger.error(e.getMessage(), e);
				}
			}
			// Nulling the field makes a second close a no-op. After this, publish throws
			// NullPointerException and getChannel returns null, a case BaseHandler's ack checks
			// for.
			channel = null;
		}
	}
}
