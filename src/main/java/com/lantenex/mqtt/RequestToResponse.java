/*
 * Builds a reply bean from a request by copying its action, client id and ip, request id and time,
 * and return routing key.
 */
package com.lantenex.mqtt;

import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;

/**
 * RequestBean转ResponseBean
 **/
public class RequestToResponse {
    /**
     * Other reply fields keep their defaults; a null request throws at the first getter.
     */
    public static ResponseBean convert(RequestBean requestBean) {
        ResponseBean responseBean = new ResponseBean();
        responseBean.setAction(requestBean.getAction());
        responseBean.setClient_id(requestBean.getClient_id());
        responseBean.setClient_ip(requestBean.getClient_ip());
        responseBean.setReq_id(requestBean.getReq_id());
        responseBean.setReq_time(requestBean.getReq_time());
        responseBean.setReturn_routing_key(requestBean.getReturn_routing_key());
        return responseBean;
    }
}
