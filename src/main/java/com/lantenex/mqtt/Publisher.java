package com.lantenex.mqtt;

import com.rabbitmq.client.AMQP;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.constants.IMQDefaultProp;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息发布者
 *
 */
public final class Publisher {
    /**
     * Holds only static methods, so it is never instantiated.
     */
    private Publisher() {
    }

    /**
     * 推送消息(使用默认交换器)
     *
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publish(String routingKey, RequestBean requestBean) {
        publish(null, routingKey, requestBean);
    }

    /**
     * 推送消息(使用默认交换器)
     *
     * @param connKey     获取连接的Key
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publish(String connKey, String routingKey, RequestBean requestBean) {
        // The same exchange name that IMQExchange uses as its default value.
        publish(connKey, IMQDefaultProp.DEFAULT_EXCHANGE, routingKey, requestBean);
    }

    /**
     * 推送消息
     *
     * @param connKey     获取连接的Key
     * @param exchange    交换器名称
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publish(String connKey, String exchange, String routingKey, RequestBean requestBean) {
        publish(connKey, exchange, null, routingKey, requestBean);
    }

    /**
     * 推送消息
     *
     * @param connKey     获取连接的Key
     * @param exchange    交换器名称
     * @param msgProps    消息属性
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publish(String connKey, String exchange, AMQP.BasicProperties msgProps, String routingKey, RequestBean requestBean) {
        // The task goes to one pool of type publish: with none it never runs and no error is
        // raised.
        Runnable task = new PublisherTask(connKey, exchange, routingKey, requestBean, msgProps);
        // When a pool's queue is full and all its threads are busy, the task runs on the calling
        // thread, so this call can block.
        ThreadPoolManagement.executeByPublishType(task);
    }

    /**
     * 推送消息(使用默认交换器)
     *
     * @param poolName    线程池名称
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publishByPoolName(String poolName, String routingKey, RequestBean requestBean) {
        publishByPoolName(poolName, null, routingKey, requestBean);
    }

    /**
     * 推送消息(使用默认交换器)
     *
     * @param poolName    线程池名称
     * @param connKey     获取连接的Key
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publishByPoolName(String poolName, String connKey, String routingKey, RequestBean requestBean) {
        publishByPoolName(poolName, connKey, IMQDefaultProp.DEFAULT_EXCHANGE, routingKey, requestBean);
    }

    /**
     * 推送消息
     *
     * @param poolName    线程池名称
     * @param connKey     获取连接的Key
     * @param exchange    交换器名称
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publishByPoolName(String poolName, String connKey, String exchange, String routingKey, RequestBean requestBean) {
        publishByPoolName(poolName, connKey, exchange, null, routingKey, requestBean);
    }

    /**
     * 推送消息
     *
     * @param poolName    线程池名称
     * @param connKey     获取连接的Key
     * @param exchange    交换器名称
     * @param msgProps    消息属性
     * @param routingKey  消息路由KEY
     * @param requestBean 消息内容
     */
    public static void publishByPoolName(String poolName, String connKey, String exchange, AMQP.BasicProperties msgProps, String routingKey, RequestBean requestBean) {
        // An unknown poolName is only logged, so the caller gets no exception and the message is
        // not sent.
        Runnable task = new PublisherTask(connKey, exchange, routingKey, requestBean, msgProps);
        ThreadPoolManagement.executeByPoolName(poolName, task);
    }

    /**
     * Runs on a pool thread and opens a fresh channel for each message, closing it once the
     * publish ends.
     */
    private static class PublisherTask implements Runnable {
        private static final Logger LOGGER = LoggerFactory.getLogger(PublisherTask.class);
        private final String connKey;
        private final String exchange;
        private final String routingKey;
        private final RequestBean requestBean;
        private final AMQP.BasicProperties props;

        public PublisherTask(String connKey, String exchange, String routingKey, RequestBean requestBean, AMQP.BasicProperties props) {
            this.connKey = connKey;
            this.exchange = exchange;
            this.routingKey = routingKey;
            this.requestBean = requestBean;
            this.props = props;
        }

        @Override
        public void run() {
            Channel channel = null;
            try {
                channel = ConnectionUtil.getChannel(connKey);
                // A missing channel is turned into an IOException so it is logged like any other
                // publish failure.
                if (channel == null) {
                    throw new IOException("发布消息失败，获取RabbitMQ连接失败");
                }
                channel.publish(exchange, routingKey, props, requestBean);
            } catch (IOException e) {
                e.printStackTrace();
                LOGGER.error(e.getMessage(), e);
            } finally {
                // Runs on success and on failure, so no channel outlives its single message.
                if (channel != null) {
                    channel.closeChannel();
                }
            }
        }
    }
}
