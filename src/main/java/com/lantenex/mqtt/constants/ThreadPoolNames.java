/*
 * String names of the two thread pool configurations, one default and one for publishing messages.
 */
package com.lantenex.mqtt.constants;

public interface ThreadPoolNames {
    /**
     * 获取默认配置的线程池名称
     */
    String THREAD_POOL_CONFIG_DEFAULT = "thread_pool_config_default";

    /**
     * 获取发布消息配置的线程池名称
     */
    String THREAD_POOL_CONFIG_PUBLISH = "thread_pool_config_publish";
}
