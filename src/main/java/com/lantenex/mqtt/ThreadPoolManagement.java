/*
 * Loads thread pool definitions from properties files once, in the static initializer, and keeps
 * each as a named Node wrapping a ThreadPoolExecutor. Execute-type pools also claim their routing
 * keys in a shared map. execute looks up a routing key's pool and falls back to the pool
 * registered under IMQConstants.ALL. Publish tasks go to the first publish-type pool found, or to
 * a pool chosen by name. Submission errors are logged and the task is dropped, never thrown to the
 * caller.
 */
package com.lantenex.mqtt;

import com.lantenex.mqtt.constants.IMQConstants;
import com.lantenex.mqtt.exception.DuplicateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池管理类
 *
 */
public final class ThreadPoolManagement {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadPoolManagement.class);
    //  线程池名称与Node的映射
    private static final Map<String, Node> pools = new ConcurrentHashMap<String, Node>();
    //  RoutingKey与PoolName的映射
    private static final Map<String, String> ROUTING_KEY_POOL = new ConcurrentHashMap<String, String>();

    static {
        try {
            // Loading runs once, when the class is first used. Any exception, such as a bad number
            // or a duplicate routing key, halts the JVM with status 1, and halt skips shutdown
            // hooks.
            __init();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // 终止JVM
            Runtime.getRuntime().halt(1);
        }
    }

    /**
     * 加入任务执行
     *
     * @param routingKey RoutingKey
     * @param task       任务
     */
    public static void execute(String routingKey, Runnable task) {
        try {
            //  查找queue对应的executor
            String poolName = ROUTING_KEY_POOL.get(routingKey);
            // An empty mapped pool name is treated like no mapping at all.
            if (poolName != null && poolName.length() > 0) {
                executeByPoolName(poolName, task);
            } else if (ROUTING_KEY_POOL.containsKey(IMQConstants.ALL)) {//  是否存在默认线程池（当配置错误时，默认使用该线程池）
                poolName = ROUTING_KEY_POOL.get(IMQConstants.ALL);
                executeByPoolName(poolName, task);
            } else {
                // Thrown only to be caught and logged just below, so the caller sees nothing and
                // the task never runs.
                throw new NoSuchElementException("RoutingKey：" + routingKey + "找不到匹配的容器");
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * 加入任务执行
     *
     * @param poolName 线程池名称
     * @param task     任务
     */
    public static void executeByPoolName(String poolName, Runnable task) {
        try {
            // An unknown pool name is logged and the task dropped.
            if (!pools.containsKey(poolName)) {
                throw new IllegalArgumentException("容器" + poolName + "不存在");
            }
            Node node = pools.get(poolName);
            if (node != null) {
                node.execute(task);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * 加入任务执行
     *
     * @param task 任务
     */
    public static void executeByPublishType(Runnable task) {
        try {
            Collection<Node> coll = pools.values();
            for (Node node : coll) {
                // When several publish pools exist, the map's iteration order picks one. With
                // none, the loop ends and the task silently never runs.
                if (node != null && node.poolType.equals(Node.PoolType.PUBLISH)) {
                    // One publish pool runs the task, so it is sent once.
                    node.execute(task);
                    return;
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * 手动销毁线程池
     */
    public static void shutdown() {
        // Stops new submissions in every pool while queued tasks still finish. Afterwards
        // Node.execute refuses tasks and returns false, which this class ignores.
        try {
            Collection<Node> coll = pools.values();
            for (Node node : coll) {
                if (node != null) {
                    node.shutdown();
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * 初始化加载
     */
    private static void __init() throws Exception {
        // An external config directory, when set, takes priority over the classpath directory
        // IMQConstants.DIR_PATH.
        Map<String, String> map = new HashMap<String, String>();
        if (IMQConstants.EXTERNAL_CONFIG_DIR != null) {
            String filePath = "";
            // A separator is added only when the directory lacks a trailing one, so the joined
            // path never doubles it.
            if (!IMQConstants.EXTERNAL_CONFIG_DIR.endsWith(File.separator)) {
                filePath = IMQConstants.EXTERNAL_CONFIG_DIR + File.separator + IMQConstants.THREAD_POOL_CONFIG_DIR;
            } else {
                filePath = IMQConstants.EXTERNAL_CONFIG_DIR + IMQConstants.THREAD_POOL_CONFIG_DIR;
            }
            File file = new File(filePath);
            // The pool path must be an existing directory; a plain file there fails just like a
            // missing one.
            if (!file.exists() || file.isFile()) {
                throw new RuntimeException("容器配置thread_pool_config_bak不存在");
            }
            FindSources.searchByFile(file, "", false, map, ".properties");
        } else {
            map = FindSources.listSourcesPathByDir(IMQConstants.DIR_PATH, false);
        }
        if (!map.isEmpty()) {
            Set<Map.Entry<String, String>> setEntries = map.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = setEntries.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                Properties prop = new Properties();
                // Each entry's key serves as the file name (resource path suffix, later the pool
                // name) and its value as the external file path.
                if (IMQConstants.EXTERNAL_CONFIG_DIR != null) {
                    //  读取外部文件
                    try (InputStream in = new FileInputStream(new File(value))) {
                        prop.load(in);
                    }
                } else {
                    //  读取内部文件
                    try (InputStream in = ThreadPoolManagement.class.getClassLoader().getResourceAsStream(IMQConstants.DIR_PATH + key)) {
                        // If the resource is missing, the stream is null and load throws
                        // NullPointerException, which halts the JVM through the static block.
                        prop.load(in);
                    }
                }
                ThreadPoolManagement.__fillProp(key, prop);
            }
        } else {
            // Finding no config files at all is also fatal.
            throw new RuntimeException("容器配置thread_pool_config_bak不存在");
        }
    }

    /**
     * All four numeric settings are required, since a missing one gives null and valueOf throws
     * NumberFormatException. The pool name is the file name minus .properties, e.g.
     * orders.properties becomes orders. A later file with the same name replaces the earlier entry
     * in pools.
     */
    private static void __fillProp(String fileName, Properties prop) {
        int poolSize = Integer.valueOf(prop.getProperty("poolSize"));
        int maximumPoolSize = Integer.valueOf(prop.getProperty("maximumPoolSize"));
        int workTaskSize = Integer.valueOf(prop.getProperty("workTaskSize"));
        long keepAliveTime = Long.valueOf(prop.getProperty("keepAliveTime"));
        String routingKeys = prop.getProperty("routingKeys");
        String poolType = prop.getProperty("type");
        String poolName = fileName.replace(".properties", "");
        // The Node constructor validates the type and registers routing keys before the node is
        // put into pools.
        Node node = new Node(poolType, poolName, poolSize, maximumPoolSize, workTaskSize, keepAliveTime, routingKeys);
        pools.put(poolName, node);
    }

    private static class Node {
        private static final String PUBLISH = "publish";
        private static final String EXECUTE = "execute";
        private final ThreadPoolExecutor threadPoolExecutor;
        private final String poolName;
        private final PoolType poolType;

        enum PoolType {
            PUBLISH, EXECUTE
        }

        Node(String poolType, String poolName, int corePoolSize, int maximumPoolSize, int workTaskSize,
             long keepAliveTime, String routingKeys) {
            // The type must be exactly publish or execute, case-sensitively; anything else, null
            // included, throws.
            if (!EXECUTE.equals(poolType) && !PUBLISH.equals(poolType)) {
                throw new IllegalArgumentException("不支持的线程池类型：" + poolType + "当前仅支持publish和execute两种类型");
            } else if (EXECUTE.equals(poolType)) {
                this.poolType = Node.PoolType.EXECUTE;
            } else {
                this.poolType = Node.PoolType.PUBLISH;
            }
            this.poolName = poolName;
            // keepAliveTime is in seconds, and workTaskSize must be positive as the queue bound.
            // Once the queue is full and maximumPoolSize threads are busy, CallerRunsPolicy runs
            // the task on the submitting thread, so submitters slow down instead of losing tasks.
            this.threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(workTaskSize),
                    new ThreadPoolExecutor.CallerRunsPolicy());
            // Only execute pools claim routing keys; a publish pool's routingKeys setting is
            // ignored.
            if (EXECUTE.equals(poolType)) {
                parseRoutingKeys(routingKeys);
            }
        }

        /**
         * 解析并存储routingKeys，用于快速查找
         *
         * @param routingKeys routingKeys
         */
        private void parseRoutingKeys(String routingKeys) {
            if (routingKeys != null && routingKeys.length() > 0) {
                // Splits on commas without trimming, so "a, b" registers "a" and " b".
                String[] arr = routingKeys.split("[,]");
                for (int i = 0; i < arr.length; i++) {
                    // putIfAbsent claims each key atomically. A key already held by any pool,
                    // including this one from a repeat in the same list, throws DuplicateException
                    // and fails startup.
                    String _poolName = ThreadPoolManagement.ROUTING_KEY_POOL.putIfAbsent(arr[i], poolName);
                    if (_poolName != null) {
                        throw new DuplicateException("RoutingKey：" + arr[i] + "已指定PoolName：" + _poolName + "执行，请检查配置是否同一个RoutingKey指定了多个线程池");
                    }
                }
            }
        }

        /**
         * Returns false without running the task once the pool is shut down.
         */
        boolean execute(Runnable task) {
            if (!this.threadPoolExecutor.isShutdown()) {
                this.threadPoolExecutor.execute(task);
                return true;
            }
            return false;
        }

        void shutdown() {
            this.threadPoolExecutor.shutdown();
        }
    }
}
