/*
 * Holds the process's RabbitMQ connections and the channels opened on them. init reads a
 * properties file whose entries map a connection key to an AMQP URI, and opens one autorecovering
 * connection per entry. getChannel then opens a fresh channel on a keyed connection and records it
 * in a set guarded by synchronized blocks. close shuts every recorded channel and then every
 * connection. init must run before getChannel, since connectionMap is filled only there.
 */
package com.lantenex.mqtt;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.impl.recovery.AutorecoveringChannel;
import com.rabbitmq.client.impl.recovery.AutorecoveringConnection;
import com.lantenex.mqtt.constants.IMQConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接配置
 *
 */
final class ConnectionUtil {

	/*** define log ***/
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionUtil.class);

	/** MQ连接 */
	private static final Map<String, AutorecoveringConnection> connectionMap = new HashMap<String, AutorecoveringConnection>();

	/** MQ会话 */
	private static final Set<Channel> channelSet = new HashSet<>();

	/** MQ主连接KEY */
	private static String main_conn_key = null;

	/**
	 * 初始化连接RABBITMQ
	 */
	public static final void init() {
		try {
			Properties properties = new Properties();
			String filePath = "";
			// Example: with directory /opt/conf the path becomes /opt/conf plus the separator plus
			// the file name; a directory already ending in the separator is joined directly.
			if (IMQConstants.EXTERNAL_CONFIG_DIR != null) {
				if (!IMQConstants.EXTERNAL_CONFIG_DIR.endsWith(File.separator)) {
					filePath = IMQConstants.EXTERNAL_CONFIG_DIR + File.separator + IMQConstants.MQ_CONN_CONFIG;
				} else {
					filePath = IMQConstants.EXTERNAL_CONFIG_DIR + IMQConstants.MQ_CONN_CONFIG;
				}
				File file = new File(filePath);
				if (!file.exists()) {
					// This RuntimeException is not an IOException, so it escapes init to the
					// caller.
					throw new RuntimeException("连接配置mq-conn-config.properties不存在");
				}
				try (InputStream in = new FileInputStream(file)) {
					properties.load(in);
				}
			} else {
				InputStream is = ConnectionUtil.class.getClassLoader().getResourceAsStream(IMQConstants.MQ_CONN_CONFIG);
				if (is == null)
					throw new RuntimeException("连接配置mq-conn-config.properties不存在");

				// 读取属性文件
				try (InputStream in = is) {
					properties.load(in);
				}
			}

			Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Object, Object> entry = iterator.next();
				String key = (String) entry.getKey();
				String connUrl = (String) entry.getValue();
				// Properties is a Hashtable, so the main key is whichever entry iteration yields
				// first, not necessarily the first line of the file. It is set even if that
				// entry's connection then fails.
				if (main_conn_key == null) {
					main_conn_key = key;
				}
				try {
					ConnectionFactory factory = new ConnectionFactory();
					factory.setUri(connUrl);
					AutorecoveringConnection connection = (AutorecoveringConnection) factory.newConnection();
					connectionMap.put(key, connection);
				} catch (TimeoutException e) {
					LOGGER.error("初始化连接MQ服务器出错>>>>连接超时\n" + connUrl, e);
				} catch (Throwable e) {
					LOGGER.error("初始化连接MQ服务器出错>>>>其他异常\n" + connUrl, e);
				}
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * 获取连接RABBITMQ<br>
	 * 一个channel不能跨thread使用<br>
	 * 必须为每个thread创建一个channel<br>
	 * 
	 * @param connKey
	 *            连接的Key
	 * @return Channel
	 */
	public static final Channel getChannel(String connKey) {
		try {
			if (connKey == null) {
				connKey = ConnectionUtil.main_conn_key;
			}
			AutorecoveringConnection connection = connectionMap.get(connKey);
			if (connection == null) {
				LOGGER.error("找不到ConnKey：" + connKey + "对应的连接");
				// An unknown key ends the whole process with status 1 rather than returning null.
				System.exit(1);
			}
			AutorecoveringChannel $channel = (AutorecoveringChannel) connection.createChannel();
			Channel channel = new Channel(connKey, $channel);
			synchronized (channelSet) {
				channelSet.add(channel);
			}
			return channel;
		} catch (Throwable e) {
			LOGGER.error("获取ConnKey：" + connKey + "连接异常", e);
		}
		// Reached when channel creation throws, so callers get null.
		return null;
	}

	/**
	 * 关闭连接
	 */
	public static final void close() {
		try {
			synchronized (channelSet) {
				// Uses _closeChannel, not closeChannel, because closeChannel removes from this
				// same set and would modify it during forEach.
				channelSet.forEach(channel -> channel._closeChannel());
				channelSet.clear();
			}
		} catch (Throwable e) {
		}
		// connectionMap keeps its entries, so a later getChannel finds a closed connection,
		// createChannel throws and null is returned.
		Collection<AutorecoveringConnection> conns = connectionMap.values();
		for (Connection conn : conns) {
			try {
				conn.close();
			} catch (Throwable e) {
				LOGGER.error("关闭MQ服务器连接异常", e);
			}
		}
	}

	/**
	 * 移除Channel
	 * 
	 * @param channel
	 *            要移除的Channel
	 * @return 是否移除成功
	 */
	public static final boolean removeChannel(Channel channel) {
		synchronized (channelSet) {
			// Channel does not override equals, so removal is by identity; false means the
			// instance was already gone.
			return channelSet.remove(channel);
		}
	}
}
