package com.lantenex.mqtt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 队列与交换器绑定注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface IMQListener {
    /**
     * 可以配置多个Key，用于连接不同MQ集群使用
     */
    String[] connectionKey();

    /**
     * 消费者标签
     */
    String consumerTag() default "";

    /**
     * 是否自动ACK
     */
    boolean autoAck() default false;

    /**
     * 消息不能本地发布
     */
    boolean noLocal() default false;

    /**
     * 独占消费者
     */
    boolean exclusive() default false;

    /**
     * 设置true每次消费消息，会等待处理完才会继续消费
     */
    boolean single() default false;

    /**
     * 绑定的交换器
     */
    IMQExchange[] imqExchange() default {@IMQExchange};

    /**
     * 监听的队列
     */
    IMQQueue[] imqQueue();

    /**
     * 监听器参数
     */
    IMQArgument[] arguments() default {@IMQArgument(name = "", value = "")};
}
