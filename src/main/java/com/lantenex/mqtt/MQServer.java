/*
 * Gives the listener framework start and stop: each start scans the given packages for listeners,
 * then connects to RabbitMQ and registers consumers, and stop closes the connections and shuts
 * down the thread pools.
 */
package com.lantenex.mqtt;

/**
 * RabbitMQ 扩展框架
 */
public final class MQServer extends IMQContext{

	public void start(String basePackage) {
		findListenerByBasePackage(basePackage);
		openOther();
	}
	
	public void start(Class<?> clazz) {
		start(clazz.getPackage().getName());
	}

	public void start(String basePackage, boolean findOtherJar) {
		findListenerByBasePackage(basePackage, findOtherJar);
		openOther();
	}
	
	public void start(String[] basePackages, boolean findOtherJar) {
		findListenerByBasePackage(basePackages, findOtherJar);
		openOther();
	}

	public void start(Class<?> clazz, boolean findOtherJar) {
		findListenerByBasePackage(clazz.getPackage().getName(), findOtherJar);
		openOther();
	}
	
	public void stop() {
		closeOther();
		ThreadPoolManagement.shutdown();
	}
}
