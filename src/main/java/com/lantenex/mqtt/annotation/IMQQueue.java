package com.lantenex.mqtt.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 队列注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface IMQQueue {
    /**
     * 队列名称
     */
    String value();

    /**
     * RoutingKey
     */
    String[] routingKey();

    /**
     * 是否自动删除
     */
    boolean delete() default true;

    /**
     * 是否开启持久化
     */
    boolean durable() default false;

    /**
     * 是否是唯一队列
     */
    boolean exclusive() default false;

    /**
     * 参数
     */
    IMQArgument[] arguments() default {@IMQArgument(name = "", value = "")};
}
