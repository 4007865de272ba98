/*
 * Default property values; currently only the exchange name.
 */
package com.lantenex.mqtt.constants;

public interface IMQDefaultProp {
    /**默认交换机*/
    String DEFAULT_EXCHANGE = "default";


}
