package com.lantenex.mqtt.annotation;

import com.rabbitmq.client.BuiltinExchangeType;
import com.lantenex.mqtt.constants.IMQDefaultProp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 交换器注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IMQExchange {
    /**
     * 交换器名称
     */
    String value() default IMQDefaultProp.DEFAULT_EXCHANGE;

    /**
     * 是否自动删除
     */
    boolean delete() default false;

    /**
     * 是否开启持久化
     */
    boolean durable() default true;

    /**
     * 是否内置
     */
    boolean internal() default false;

    /**
     * 交换机类型
     */
    BuiltinExchangeType type() default BuiltinExchangeType.TOPIC;

    /**
     * 参数
     */
    IMQArgument[] arguments() default @IMQArgument(name = "", value = "");
}
