/*
 * Mutable holder for the request fields that every transfer message shares: request id, client id,
 * client IP, the routing key for the reply, request time and action. Each field is a plain String
 * that is read and written through its getter and setter. Nothing is validated, so any value, null
 * included, is stored exactly as given.
 */
package com.lantenex.mqtt.bean;

/**
 * 请求数据包基类 该类包含所有接口的公共属性
 *
 */
public class BaseTransferBean {

    private String req_id;//请求ID

    private String client_id;//客户端ID

    private String client_ip;//IP地址
    
    private String return_routing_key;//返回的路由key
    
    /**
     * Stored as free text, so no time format is checked here.
     */
    private String req_time;//请求时间

    private String action;//请求类型

    public String getClient_ip() {
        return client_ip;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

	public String getReturn_routing_key() {
		return return_routing_key;
	}

	public void setReturn_routing_key(String return_routing_key) {
		this.return_routing_key = return_routing_key;
	}

	public String getReq_time() {
		return req_time;
	}

	public void setReq_time(String req_time) {
		this.req_time = req_time;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	
}
