/*
 * Bridges RabbitMQ deliveries to listener methods. handleDelivery wraps each delivery in a
 * Dispactor runnable and hands it to ThreadPoolManagement along with its routing key. On the
 * worker thread, the listener object is found by routing key and its method by the request's
 * action name. The method's parameters are filled by type, and its return value is folded into a
 * ResponseBean that is published over the push channel. A missing listener or method yields a 404
 * reply naming routingKey#action, while a listener that takes a Channel parameter must publish its
 * own reply.
 */
package com.lantenex.mqtt;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Envelope;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息分发
 *
 */
public final class ActionDispactor extends AbstractConsumer {

	/**
	 * @param channel
	 *            用于取消息的Channel
	 */
	public ActionDispactor(Channel channel) {
		super(channel);
	}

	@Override
	public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
			throws IOException {
		// The delivery is copied into a runnable so that decoding, dispatch and the ack in
		// BaseHandler.run all happen off the consumer thread.
		Dispactor handler = new Dispactor(consumerTag, envelope, properties, body, channel);
		ThreadPoolManagement.execute(envelope.getRoutingKey(), handler);
	}

	private static class Dispactor extends BaseHandler {
		/*** define log ***/
		private static final Logger LOGGER = LoggerFactory.getLogger(ActionDispactor.class);

		/**
		 * 消息分发
		 * 
		 * @param consumerTag
		 *            String
		 * @param envelope
		 *            Envelope
		 * @param prop
		 *            BasicProperties
		 * @param msg
		 *            byte[]
		 * @param fetchChannel
		 *            Channel
		 */
		public Dispactor(String consumerTag, Envelope envelope, AMQP.BasicProperties prop, byte[] msg,
				Channel fetchChannel) {
			super(consumerTag, envelope, prop, msg, fetchChannel);
		}

		@Override
		protected void handler(RequestBean requestBean, Channel pushChannel) {
			/// 调用相应的类
			String action = requestBean.getAction();
			Object object = IMQContext.getIMQListenersByRoutingKey(routingKey);
			Method method = null;
			boolean actionNotExists = false;
			if (object == null) {
				actionNotExists = true;
			} else {
				method = IMQContext.getAction(object.getClass(), action);
			}

			if (!actionNotExists && method == null) {
				actionNotExists = true;
			}

			// The reply starts as a conversion of the request and is published even when the
			// method returns null, so a void listener still gets an answer.
			ResponseBean responseBean = RequestToResponse.convert(requestBean);
			if (!actionNotExists) {
				Object[] args = __findArgs(method, requestBean, responseBean, pushChannel);
				try {
					Object result = method.invoke(object, args);
					if (result != null) {
						if (result instanceof PersistResult) {
							responseBean.setResult((PersistResult) result);
						} else if (result instanceof ResponseBean) {
							responseBean = (ResponseBean) result;
						} else {
							// This is thrown inside the try, so it lands in the
							// IllegalArgumentException catch below: it is logged and the reply
							// goes out without a result.
							throw new IllegalArgumentException(
									object.getClass().getName() + "." + method.getName() + "不支持的返回类型，请使用PersistResult、ResponseBean封装返回参数");
						}
					}
					// Example: for action(RequestBean, Channel) the args are [requestBean,
					// pushChannel], so this returns true and nothing is published here; the
					// listener owns the reply.
					if (__checkTypeExistsInArgs(args, Channel.class)) {
						return;
					}
				} catch (IllegalAccessException e) {
					LOGGER.error(e.getMessage(), e);
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					LOGGER.error(e.getMessage(), e);
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					LOGGER.error(e.getMessage(), e);
					e.printStackTrace();
					// The listener itself threw: the reply carries -1 and its message.
					responseBean.setResult(new PersistResult(-1, e.getTargetException().getMessage()));
				}
			} else {
				PersistResult persistResult = new PersistResult(404, "未找到匹配的接口" + routingKey + "#" + action);
				responseBean.setResult(persistResult);
			}

			try {
				pushChannel.publish(responseBean);
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(), e);
				e.printStackTrace();
			}
		}

		private boolean __checkTypeExistsInArgs(Object[] args, Class<?> clazz) {
			for (int i = 0; i < args.length; i++) {
				Object arg = args[i];
				if (arg != null) {
					// This tests whether arg's class is clazz or a supertype of it. Since args
					// hold only a RequestBean, a ResponseBean, a Channel or null, it matches only
					// the pushChannel.
					if (arg.getClass().isAssignableFrom(clazz)) {
						return true;
					}
				}
			}
			return false;
		}

		private Object[] __findArgs(Method method, RequestBean requestBean, ResponseBean responseBean,
				Channel pushChannel) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			int length = parameterTypes.length;
			Object[] args = new Object[length];
			for (int i = 0; i < length; i++) {
				Class<?> parameter = parameterTypes[i];
				// The order settles types that fit more than one branch: a parameter declared as
				// Object accepts all three, so it gets the requestBean. Parameters of any other
				// type receive null.
				if (parameter.isAssignableFrom(RequestBean.class)) {
					args[i] = requestBean;
				} else if (parameter.isAssignableFrom(ResponseBean.class)) {
					args[i] = responseBean;
				} else if (parameter.isAssignableFrom(Channel.class)) {
					args[i] = pushChannel;
				} else {
					args[i] = null;
				}
			}
			return args;
		}
	}
}
