/*
 * Runnable that handles one delivery on a worker thread. It opens a push channel on the same
 * connection key, parses the UTF-8 body as a JSON RequestBean and passes it to the subclass's
 * handler. If the handler throws, it publishes an error reply with result -1 that echoes the
 * request's ids, action, return routing key, time and client IP. Whatever happens, the finally
 * block acks the delivery on the fetch channel and closes the push channel, so each message is
 * acked even when its body cannot be parsed or handling fails.
 */
package com.lantenex.mqtt;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.impl.recovery.AutorecoveringChannel;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息处理Handler
 *
 */
public abstract class BaseHandler implements Runnable {

	private static Logger logger = LoggerFactory.getLogger(BaseHandler.class);

	/**
	 * Lets JSON numbers with leading zeros, such as 007, parse instead of failing the request.
	 */
	protected static ObjectMapper objectMapper = new ObjectMapper().enable(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS);

	/** 消费者标签 */
	protected String consumerTag;
	/** 消息信封 */
	protected Envelope envelope;
	/** 消息属性 */
	protected AMQP.BasicProperties prop;
	/** exchange */
	protected String exchange;
	/** 连接的Key */
	protected String connKey;
	/** 路由key */
	protected String routingKey;
	/** 消息内容 */
	protected byte[] msg;

	/** 推送消息时使用的Channel */
	protected Channel pushChannel;

	/** 获取消息的Channel */
	protected Channel fetchChannel;

	/***
	 * 消息处理Handler
	 * 
	 * @param consumerTag
	 *            消费者标签
	 * @param envelope
	 *            消息信封
	 * @param prop
	 *            消息属性
	 * @param msg
	 *            消息内容
	 * @param fetchChannel
	 *            获取消息的Channel
	 */
	public BaseHandler(String consumerTag, Envelope envelope, AMQP.BasicProperties prop, byte[] msg, Channel fetchChannel) {
		this.consumerTag = consumerTag;
		this.envelope = envelope;
		this.prop = prop;
		this.exchange = envelope.getExchange();
		this.routingKey = envelope.getRoutingKey();
		this.msg = msg;
		// Remembered so run can open its push channel on the same connection the message came
		// from.
		this.connKey = fetchChannel.getConnKey();
		this.fetchChannel = fetchChannel;
	}

	/**
	 * 消息处理
	 * 
	 * @param requestBean
	 *            RequestBean
	 * @param pushChannel
	 *            Channel
	 */
	protected abstract void handler(RequestBean requestBean, Channel pushChannel);

	@Override
	public final void run() {
		try {
			pushChannel = ConnectionUtil.getChannel(connKey);
			RequestBean requestBean = null;
			String message = new String(msg, "UTF-8");
			try {
				requestBean = objectMapper.readValue(message, RequestBean.class);
			} catch (Exception e) {
				// A body that is not a valid RequestBean is only logged: no reply is sent, yet the
				// finally block still acks it.
				logger.error("Request Data Error>>" + routingKey + "\n" + e.getMessage(), e);
			}
			if (requestBean != null) {
				ResponseBean responseBean = new ResponseBean();
				try {
					handler(requestBean, pushChannel);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					responseBean.setReq_id(requestBean.getReq_id());
					responseBean.setClient_id(requestBean.getClient_id());
					responseBean.setAction(requestBean.getAction());
					responseBean.setReturn_routing_key(requestBean.getReturn_routing_key());
					responseBean.setReq_time(requestBean.getReq_time());
					responseBean.setClient_ip(requestBean.getClient_ip());
					responseBean.setResult(new PersistResult(-1, e.getMessage()));
					// If this publish throws an IOException, the outer catch logs it, and the ack
					// and close still run.
					pushChannel.publish(responseBean);
				}
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally {
			if (fetchChannel != null) {
				try {
					AutorecoveringChannel autoChannel = fetchChannel.getChannel();
					if (autoChannel != null && autoChannel.isOpen()) {
						// This is a single-message ack (multiple=false), skipped when the fetch
						// channel is null or closed, since acking on a closed channel fails.
						autoChannel.basicAck(envelope.getDeliveryTag(), false);
					}
				} catch (IOException e) {
					logger.error(e.getLocalizedMessage(), e);
				}
			}
			// closeChannel also drops the channel from ConnectionUtil's registry, also when the
			// broker has closed it already.
			if (pushChannel != null) {
				pushChannel.closeChannel();
			}
		}
	}
}
