/*
 * Finds classes marked with IMQListener by scanning packages, records their routing keys and
 * action methods in static maps, then declares and consumes the matching RabbitMQ exchanges and
 * queues. Scanning goes through __findIMQListener, __parseIMQListener and parseRegisterInfo, and
 * it must run before openOther, because register works only from the RegisterInfo list that
 * parsing fills. The maps are static and shared by every instance; getIMQListenersByRoutingKey and
 * getAction are the public lookups into them. A routing key may be claimed by one class and a
 * class-plus-action name by one method; a clash throws DuplicateException, which is logged and
 * skips the rest of that class.
 */
package com.lantenex.mqtt;

import com.rabbitmq.client.impl.recovery.AutorecoveringChannel;
import com.lantenex.mqtt.annotation.IMQAction;
import com.lantenex.mqtt.annotation.IMQArgument;
import com.lantenex.mqtt.annotation.IMQExchange;
import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.exception.DuplicateException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IMQContext {
	private static final Logger LOGGER = LoggerFactory.getLogger(IMQContext.class);

	/**
	 * Routing key to listener class for listeners without single; a new instance is made on each
	 * lookup.
	 */
	private static final Map<String, Class<?>> IMQLISTENERS = new HashMap<String, Class<?>>();
	/**
	 * Routing key to a prepared instance for listeners with single; __parseIMQListener lets a key
	 * live in only one of the two maps.
	 */
	private static final Map<String, Object> SINGLE_IMQLISTENERS = new HashMap<String, Object>();
	/**
	 * Keys are the class name, a dot and the action name, e.g. 'com.x.Foo.save'.
	 */
	private static final Map<String, Method> IMQACTION = new HashMap<String, Method>();
	/**
	 * Classes already handled in the current scan, so a class found twice is parsed once; emptied
	 * when the scan ends.
	 */
	private static final Set<Class<?>> IMQLISTENERS_CLASS = new HashSet<Class<?>>();
	/**
	 * One entry per connection key, queue and exchange combination of each listener, read by
	 * register.
	 */
	private static final List<RegisterInfo> REGISTER_INFOS = new ArrayList<RegisterInfo>();

	/**
	 * Decoded class-path root with '/' separators, used to cut file paths back to class names; set
	 * by the constructor and stripped of a leading '/' during scanning.
	 */
	private static String CLASS_PATH;

	IMQContext() {
		try {
			CLASS_PATH = URLDecoder.decode(Thread.currentThread().getContextClassLoader().getResource("").getPath(),
					"UTF-8");
			// All backslashes become '/', so this prefix can be cut out of paths that
			// __findIMQListener normalizes the same way.
			CLASS_PATH = CLASS_PATH.replace("\\\\", "/").replace("\\", "/");
			LOGGER.info("ClassPath：" + CLASS_PATH);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	void findListenerByBasePackage(String basePackage) {
		findListenerByBasePackage(basePackage, false);
	}
	
	void findListenerByBasePackage(String[] basePackages) {
		findListenerByBasePackage(basePackages, false);
	}

	void findListenerByBasePackage(String basePackage, boolean findOtherJar) {
		__findIMQListener(new String[] { basePackage }, findOtherJar);
	}

	void findListenerByBasePackage(String[] basePackages, boolean findOtherJar) {
		__findIMQListener(basePackages, findOtherJar);
	}

	void openOther() {
		LOGGER.warn("Connecting 'RabbitMQ' ...");
		ConnectionUtil.init();
		register();
		LOGGER.warn("Connected 'RabbitMQ'");
	}

	void closeOther() {
		try {
			LOGGER.warn("Disconnecting with'RabbitMQ' ...");
			ConnectionUtil.close();
			LOGGER.warn("Disconnected with'RabbitMQ'");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public static Object getIMQListenersByRoutingKey(String routingKey) {
		// The stored instance wins. Otherwise each call builds a new instance of the registered
		// class through its no-argument constructor, and a failure gives null after logging.
		Object object = SINGLE_IMQLISTENERS.get(routingKey);
		if (object != null) {
			return object;
		} else {
			Class<?> clazz =  IMQLISTENERS.get(routingKey);
			try {
				return clazz.newInstance();
			} catch (InstantiationException e) {
				LOGGER.error(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return null;
	}
	
	public static Method getAction(Class<?> clazz, String action) {
		// Same key form that __parseIMQListener builds, so action is the IMQAction value when one
		// was given, else the method name.
		String mapper = clazz.getName() + "." + action;
		return IMQACTION.get(mapper);
	}

	/**
	 * 寻找 IMQListener 标记的类
	 * 
	 * @param basePackages
	 * @param findOtherJar
	 */
	private void __findIMQListener(String[] basePackages, boolean findOtherJar) {
		// Child packages are always scanned. Values are absolute file paths for folder roots and
		// entry paths inside jars.
		Map<String, String> map = FindSources.listClassByBasePackage(basePackages, findOtherJar, true);

		Set<Map.Entry<String, String>> setEntries = map.entrySet();
		for (Iterator<Map.Entry<String, String>> iterator = setEntries.iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			String value = entry.getValue();
			try {
				if (CLASS_PATH.startsWith("/")) {
					CLASS_PATH = CLASS_PATH.substring(1);
				}
				// E.g. with root 'home/p/classes/', '/home/p/classes/com/x/A.class' becomes
				// '.com.x.A', and the leading dot is cut below. A jar entry 'com/x/A.class'
				// becomes 'com.x.A'.
				value = value.replace("\\\\", "/").replace("\\", "/").replace(CLASS_PATH, "").replace("/", ".")
						.replace(".class", "");

				if (value.startsWith(".")) {
					value = value.substring(1);
				}
				if (value.endsWith(".")) {
					value = value.substring(0, value.length() - 1);
				}
				// An entry that fails to convert or load is logged and skipped.
				Class<?> clazz = IMQContext.class.getClassLoader().loadClass(value);
				// Only classes not yet parsed in this scan that carry IMQListener are parsed.
				if (!IMQLISTENERS_CLASS.contains(clazz)) {
					IMQListener imqListenerAnno = clazz.getAnnotation(IMQListener.class);
					if(imqListenerAnno != null) {
						try {
							IMQLISTENERS_CLASS.add(clazz);
							LOGGER.info("扫描到类：" + clazz.getName());
							__parseIMQListener(clazz, imqListenerAnno);
						} catch (Exception e) {
							LOGGER.error(e.getMessage(), e);
						}
					} 
				}
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		// The count covers classes parsed in this call. The set is then emptied so a later scan
		// starts fresh, while the listener maps and REGISTER_INFOS keep growing.
		LOGGER.info("扫描到IMQListener标记类数量：" + IMQLISTENERS_CLASS.size());
		IMQLISTENERS_CLASS.clear();
	}

	/**
	 * 解析 IMQListener 标记
	 * 
	 * @param clazz
	 * @param imqListenerAnno
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	private void __parseIMQListener(Class<?> clazz, IMQListener imqListenerAnno)
			throws InstantiationException, IllegalAccessException {
		boolean hasSingle = imqListenerAnno.single();
		IMQQueue[] imqQueues = imqListenerAnno.imqQueue();
		
		String className = clazz.getName();
		for (IMQQueue imqQueue: imqQueues) {
			String[] routingKeys = imqQueue.routingKey();
			for (String routingKey: routingKeys) {
				// Blank routing keys are skipped and never registered or checked for clashes.
				if(routingKey == null || routingKey.trim().length() <= 0) {
					continue;
				}
				
				// A key already claimed, also by this class through another IMQQueue, is rejected;
				// keys stored before the clash stay in the maps.
				if(SINGLE_IMQLISTENERS.containsKey(routingKey) || IMQLISTENERS.containsKey(routingKey)) {
					String oldClassName = "";
					Class<?> oldClass = IMQLISTENERS.get(routingKey);
					if(oldClass == null) {
						Object object = SINGLE_IMQLISTENERS.get(routingKey);
						oldClassName = object.getClass().getName();
					} else {
						oldClassName = oldClass.getName();
					}
					throw new DuplicateException(className + " 声明的RoutingKey：" + routingKey + " 已在：" + oldClassName + " 上声明");
				} 
			
				if(hasSingle) {
					// With single, a separate instance is created and stored for each routing key
					// of the class.
					Object object = clazz.newInstance();
					SINGLE_IMQLISTENERS.put(routingKey, object);
				} else {
					IMQLISTENERS.put(routingKey, clazz);
				}
			}
		}

		// Only methods this class declares are seen, not inherited ones.
		Method[] methods = clazz.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			int modifier = method.getModifiers();
			// Modifiers must equal exactly Modifier.PUBLIC (public alone), so public static or
			// public final methods are skipped.
			if (modifier != Modifier.PUBLIC) {
				continue;
			}
			String action = method.getName();
			IMQAction imqAction = method.getAnnotation(IMQAction.class);
			if(imqAction != null) {
				String imqActionVal = imqAction.action();
				if (imqActionVal != null && imqActionVal.length() > 0) {
					action = imqActionVal;
				}	
			}
			String mapper = className + "." + action;
			// putIfAbsent returns the earlier method when the key is taken, e.g. two overloads
			// named 'save', or an IMQAction value equal to another method's name.
			if (IMQACTION.putIfAbsent(mapper, method) != null) {
				throw new DuplicateException(mapper + " 存在多处声明");
			}
		}

		// Registration entries are added only after every routing key and action of the class was
		// accepted.
		parseRegisterInfo(imqListenerAnno);
	}

	/**
	 * Builds the cross product of connection keys, queues and exchanges, each entry carrying the
	 * listener-wide consumer settings; e.g. 2 keys, 1 queue and 3 exchanges give 6 entries, and an
	 * empty array in any of the three gives none.
	 */
	private static void parseRegisterInfo(IMQListener imqListenerAnno) {
		String[] connectionKeys = imqListenerAnno.connectionKey();
		String consumerTag = imqListenerAnno.consumerTag();
		boolean autoAck = imqListenerAnno.autoAck();
		boolean noLocal = imqListenerAnno.noLocal();
		boolean exclusive = imqListenerAnno.exclusive();
		IMQArgument[] imqArguments = imqListenerAnno.arguments();
		IMQQueue[] imqQueues = imqListenerAnno.imqQueue();
		IMQExchange[] imqExchanges = imqListenerAnno.imqExchange();

		for (int i = 0; i < connectionKeys.length; i++) {
			String connKey = connectionKeys[i];
			for (int k = 0; k < imqQueues.length; k++) {
				IMQQueue imqQueue = imqQueues[k];
				for (int j = 0; j < imqExchanges.length; j++) {
					IMQExchange imqExchange = imqExchanges[j];
					RegisterInfo registerInfo = new RegisterInfo();
					registerInfo.connKey = connKey;
					registerInfo.consumerTag = consumerTag;
					registerInfo.autoAck = autoAck;
					registerInfo.noLocal = noLocal;
					registerInfo.exclusive = exclusive;
					registerInfo.imqArguments = imqArguments;
					registerInfo.imqQueue = imqQueue;
					registerInfo.imqExchange = imqExchange;
					REGISTER_INFOS.add(registerInfo);
				}
			}
		}
	}

	/**
	 * Each RegisterInfo is declared, bound and consumed in turn. A failure is logged and skips
	 * only that entry, and a failed binding does not stop the others.
	 */
	private void register() {
		Iterator<RegisterInfo> iterator = REGISTER_INFOS.iterator();
		while (iterator.hasNext()) {
			RegisterInfo registerInfo = iterator.next();
			try {
				String connKey = registerInfo.connKey;
				IMQQueue imqQueue = registerInfo.imqQueue;
				IMQExchange imqExchange = registerInfo.imqExchange;
				IMQArgument[] imqArguments = registerInfo.imqArguments;

				// Runs after ConnectionUtil.init in openOther, so the channel for each connection
				// key is looked up here.
				Channel channel = ConnectionUtil.getChannel(connKey);
				AutorecoveringChannel autorecoveringChannel = channel.getChannel();

				// 消费者参数
				Map<String, Object> consumerArguments = new HashMap<String, Object>();
				__SetAttr2MapAttr(consumerArguments, imqArguments);

				// 队列参数
				Map<String, Object> queueArguments = new HashMap<String, Object>();
				__SetAttr2MapAttr(queueArguments, imqQueue.arguments());

				// Exchange参数
				Map<String, Object> exchangeArguments = new HashMap<String, Object>();
				__SetAttr2MapAttr(exchangeArguments, imqExchange.arguments());

				// 声明exchange
				autorecoveringChannel.exchangeDeclare(imqExchange.value(), imqExchange.type(), imqExchange.durable(),
						imqExchange.delete(), imqExchange.internal(), exchangeArguments);

				// 声明队列
				autorecoveringChannel.queueDeclare(imqQueue.value(), imqQueue.durable(), imqQueue.exclusive(),
						imqQueue.delete(), queueArguments);

				// 队列绑定exchange
				String[] routStrings = imqQueue.routingKey();
				for (int i = 0; i < routStrings.length; i++) {
					try {
						String routingKey = routStrings[i];
						// The exchange and queue were declared just above, since a binding needs
						// both to exist.
						autorecoveringChannel.queueBind(imqQueue.value(), imqExchange.value(), routingKey);
					} catch (Exception e) {
						LOGGER.error(e.getLocalizedMessage(), e);
					}
				}

				String consumerTag = registerInfo.consumerTag;
				boolean autoAck = registerInfo.autoAck;
				boolean noLocal = registerInfo.noLocal;
				boolean exclusive = registerInfo.exclusive;
				AbstractConsumer consumer = new ActionDispactor(channel);

				// 消费者绑定队列
				autorecoveringChannel.basicConsume(imqQueue.value(), autoAck, consumerTag, noLocal, exclusive,
						consumerArguments, consumer);

			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

	}

	/**
	 * One connection, queue and exchange combination plus the consumer flags from its IMQListener;
	 * filled by parseRegisterInfo and read by register.
	 */
	private static class RegisterInfo {
		String connKey;
		String consumerTag;
		boolean autoAck;
		boolean noLocal;
		boolean exclusive;
		IMQArgument[] imqArguments;
		IMQQueue imqQueue;
		IMQExchange imqExchange;
	}

	/**
	 * Converts each pair whose name and value are both non-empty: a whole number becomes Long,
	 * else a decimal becomes Double, else 'true' or 'false' in any case becomes Boolean; e.g.
	 * '60000' gives 60000L, '0.5' gives 0.5, 'TRUE' gives true. A later argument with the same
	 * name replaces an earlier one.
	 */
	private void __SetAttr2MapAttr(Map<String, Object> argumentMap, IMQArgument[] arguments) {
		for (int i = 0; i < arguments.length; i++) {
			IMQArgument argument = arguments[i];
			String name = argument.name();
			String value = argument.value();
			if (name.length() > 0 && value.length() > 0) {
				Object object = value;
				try {
					object = Long.parseLong(value);
				} catch (Exception e) {
					try {
						object = Double.parseDouble(value);
					} catch (Exception e1) {
						// other values stay strings
						if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
							object = Boolean.parseBoolean(value);
						}
					}
				}
				argumentMap.put(name, object);
			}
		}

	}

}
