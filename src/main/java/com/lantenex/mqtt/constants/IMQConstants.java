/*
 * Constant names for locating configuration: directories, a file suffix, a wildcard and the
 * connection properties file name.
 */
package com.lantenex.mqtt.constants;

public interface IMQConstants {
    /**扩展目录*/
    String EXTERNAL_CONFIG_DIR = System.getProperty("ConfigDir");

    String THREAD_POOL_CONFIG_DIR = "thread_pool_config_bak";

    String DIR_PATH = THREAD_POOL_CONFIG_DIR + "/";

    String SUFFIX = "properties";
    String ALL = "*";
    /**连接配置文件*/
    String MQ_CONN_CONFIG = "mq-conn-config.properties";


}
