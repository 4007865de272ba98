/*
 * Finds class-path resources and class files by walking folders on disk or entries inside jars,
 * and returns maps from bare file name to location. Each public entry point checks its argument
 * first. searchResource or initSearchClass then resolve one URL, or every class-path entry plus
 * the jars their manifests name, and pass each URL to doSearchClass. doSearchClass picks
 * searchByFile for file URLs and searchByJar for jar URLs. Each call fills one HashMap keyed by
 * file name, so same-named files in different places keep only the last one found. Failures during
 * lookup are logged and leave a partial or empty map.
 */
package com.lantenex.mqtt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 递归查找查找路径下的所有资源、类
 */
public class FindSources {
	private static final Logger LOGGER = LoggerFactory.getLogger(FindSources.class);

	/**
	 * Serves two roles: the package separator that initSearchClass turns into '/', and the leading
	 * character that makes searchByFile skip a file such as a dot-file.
	 */
	private static final String PREFIX = ".";
	private static final String ENCODING = "UTF-8";
	private static final String CLASS_SUFFIX = ".class";
	private static final String RESOURCE_SUFFIX = "";
	/**
	 * The context class loader when this class is first loaded; from Java 9 on the application
	 * class loader is no URLClassLoader.
	 */
	private static final ClassLoader CLASS_LOADER = Thread.currentThread().getContextClassLoader();

	/**
	 * 根据资源名查找相应资源路径
	 * 
	 * @param sourceName 配置资源相对路径
	 * @return
	 */
	public static String getSourcesPathByName(String sourceName) {
		// Null or whitespace-only names fail fast with a NullPointerException.
		if (sourceName == null || "".equals(sourceName.trim())) {
			throw new NullPointerException("资源名不能为空");
		}

		// Searches for the resource itself, with no directory prefix and no recursion. For a file
		// on disk the map holds one entry, keyed by the file name, with its absolute path; for a
		// jar the value is the entry's path inside the jar.
		Map<String, String> map = searchResource(null, sourceName, false);
		if (!map.isEmpty()) {
			// The lookup key must be the bare file name, so every separator style becomes
			// File.separator first; e.g.
			// 'thread_pool_config_bak/thread_pool_config_default.properties' gives the key
			// 'thread_pool_config_default.properties'.
			sourceName = sourceName.replace("\\\\", File.separator).replace("\\", File.separator).replace("/",
					File.separator);
			String fileName = sourceName.substring(sourceName.lastIndexOf(File.separator) + 1);
			return map.get(fileName);
		}
		// null when the resource was not found or the search failed, since failures are only
		// logged.
		return null;
	}

	/**
	 * 根据目标目录列出目标目录下的资源
	 * 
	 * @param dir 配置资源相对路径
	 * @return
	 */
	public static Map<String, String> listSourcesPathByDir(String dir, boolean searchChildDir) {
		if (dir == null || "".equals(dir.trim())) {
			throw new NullPointerException("资源目录名不能为空");
		}

		// The directory itself is the search root; searchChildDir decides whether searchByFile or
		// searchJarDir also take files from its subfolders.
		return searchResource(dir, null, searchChildDir);
	}

	/**
	 * 扫描指定包名下的所有类文件
	 * 
	 * @param basePackage
	 * @param scanOtherJar
	 * @param scanChildPackage
	 * @return
	 */
	public static Map<String, String> listClassByBasePackage(String basePackage, boolean scanOtherJar,
			boolean scanChildPackage) {
		if (basePackage == null || "".equals(basePackage.trim())) {
			throw new NullPointerException("BasePackage不能为空");
		}

		return initSearchClass(basePackage, scanOtherJar, scanChildPackage);
	}

	/**
	 * 扫描指定包名下的所有类文件
	 * 
	 * @param basePackages
	 * @param scanOtherJar
	 * @param scanChildPackage
	 * @return
	 */
	public static Map<String, String> listClassByBasePackage(String[] basePackages, boolean scanOtherJar,
			boolean scanChildPackage) {
		Map<String, String> map = new HashMap<String, String>();

		if (basePackages == null) {
			throw new NullPointerException("BasePackage不能为空");
		}
		for (int i = 0; i < basePackages.length; i++) {
			String basePackage = basePackages[i];

			// Results of each package are merged with putAll, so a class name found under two
			// packages keeps the value from the later package.
			map.putAll(listClassByBasePackage(basePackage, scanOtherJar, scanChildPackage));
		}
		return map;
	}

	/**
	 * 查找列出某一资源
	 * 
	 * @param sourceDir
	 * @param sourceName
	 * @param searchChildDir
	 * @return
	 */
	private static Map<String, String> searchResource(String sourceDir, String sourceName, boolean searchChildDir) {
		Map<String, String> map = new HashMap<String, String>();
		String path = "";

		// When both are given they are joined as-is, so sourceDir would need its own trailing '/';
		// the public callers only ever pass one of the two.
		if (sourceDir != null & sourceName != null) {
			path = sourceDir + sourceName;
		} else if (sourceDir != null) {
			path = sourceDir;
		} else {
			path = sourceName;
		}

		try {
			// The class loader returns the first class-path root that holds the relative path, as
			// a file: or jar: URL.
			URL url = CLASS_LOADER.getResource(path);
			if (url == null) {
				throw new FileNotFoundException(path);
			}
			// scanOtherJar is false, so doSearchClass treats the URL as the target itself rather
			// than as a class-path root.
			doSearchClass(url, path, false, searchChildDir, map, RESOURCE_SUFFIX);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return map;
	}

	/**
	 * 初始化参和启动扫描(.class)
	 * 
	 * @param basePackage      查找的资源目录
	 * @param scanOtherJar     是否查找第三方jar下的文件
	 * @param scanChildPackage 是否递归查添加有所有文件(默认仅查找第一层)
	 */
	private static Map<String, String> initSearchClass(String basePackage, boolean scanOtherJar,
			boolean scanChildPackage) {
		Map<String, String> map = new HashMap<String, String>();
		// Turns "com.lantenex.mqtt" into "com/lantenex/mqtt", the form resource lookups and jar entry
		// names use.
		String path = basePackage.replace(PREFIX, "/");
		try {
			// With scanOtherJar every class-path root is searched for the package folder; without
			// it only the first root holding the package, as found by getResource, is searched.
			if (scanOtherJar) {
				Set<URL> urlSet = new HashSet<URL>();
				URL[] urls;
				if (CLASS_LOADER instanceof URLClassLoader) {
					urls = ((URLClassLoader) CLASS_LOADER).getURLs();
				} else {
					// From Java 9 on, the application class loader's entries come from java.class.path.
					String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
					urls = new URL[entries.length];
					for (int i = 0; i < entries.length; i++) {
						urls[i] = new File(entries[i]).toURI().toURL();
					}
				}
				// Each jar on the class path also contributes the jars its manifest lists, so jars
				// pulled in through Class-Path or Bundle-ClassPath are scanned too.
				for (URL url : urls) {
					if (url.getPath().contains(".jar")) {
						urlSet.addAll(listRelyJarUrl(url));
					}
				}
				urlSet.addAll(Arrays.asList(urls));
				for (URL url : urlSet) {
					// For folder roots doSearchClass appends path to the root, and for jars
					// searchJarDir filters entries by the path prefix, so roots without the
					// package add nothing.
					doSearchClass(url, path, scanOtherJar, scanChildPackage, map, CLASS_SUFFIX);
				}
			} else {
				// Here the URL already points at the package folder or jar entry, so doSearchClass
				// searches it directly.
				URL url = CLASS_LOADER.getResource(path);
				if (url == null) {
					throw new FileNotFoundException(path);
				}
				doSearchClass(url, path, scanOtherJar, scanChildPackage, map, CLASS_SUFFIX);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return map;
	}

	/**
	 * 获取jar包依赖的Jar包URL
	 * 
	 * @param url JAR包URL
	 * @return
	 */
	private static List<URL> listRelyJarUrl(URL url) {
		List<URL> urlList = new ArrayList<URL>();
		try {
			// Manifest entries are resolved against the directory of the jar that lists them.
			String absPath = URLDecoder.decode(url.getPath(), ENCODING);
			String protocol = url.getProtocol();
			// Only jar URLs or paths naming a .jar are read; anything else gives an empty list.
			if ("jar".equals(protocol) || absPath.contains(".jar")) {
				URL jarURL = new URL(parseJarPath(absPath));
				JarURLConnection jarCon = (JarURLConnection) jarURL.openConnection();
				JarFile jarFile = jarCon.getJarFile();
				Manifest manifest = jarFile.getManifest();
				if (manifest != null) {
					Attributes attributes = manifest.getMainAttributes();
					if (attributes != null) {
						String class_path = attributes.getValue(Attributes.Name.CLASS_PATH);
						Set<String> jarFileNames = new HashSet<String>();
						if (class_path != null) {
							// Class-Path holds space-separated relative URLs and Bundle-ClassPath
							// comma-separated ones; both go into one set, which drops duplicate
							// names.
							String[] classPaths = class_path.split("[ ]");
							jarFileNames.addAll(Arrays.asList(classPaths));
						}
						class_path = attributes.getValue("Bundle-ClassPath");
						if (class_path != null) {
							String[] classPaths = class_path.split("[,]");
							jarFileNames.addAll(Arrays.asList(classPaths));
						}
						// In Bundle-ClassPath '.' stands for the bundle itself, which is already
						// scanned, so it is dropped.
						jarFileNames.remove(".");
						for (Iterator<String> iterator = jarFileNames.iterator(); iterator.hasNext();) {
							String jarFileName = iterator.next();
							// With the jar "/app/main.jar" and entry "lib/a.jar" this gives
							// "jar:file:/app/lib/a.jar!/".
							final String jarFilePath = "jar:" + new URL(jarCon.getJarFileURL(), jarFileName.trim()) + "!/";
							urlList.add(new URL(jarFilePath));
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return urlList;
	}

	/**
	 * 查找指定包下的所有文件(.class/非.class)
	 * 
	 * @param url  资源定位URL
	 * @param path 资源相对路径
	 * @param scanOtherJar  是否扫描第三方jar包扩展
	 * @param recursive    是否递归查找所有文件
	 * @param map
	 */
	private static void doSearchClass(URL url, String path, boolean scanOtherJar, boolean recursive,
			Map<String, String> map, final String suffix) {
		try {
			// URL paths percent-encode characters such as spaces, so the path is decoded before it
			// is tested or used as a file path; e.g. '%20' becomes a space.
			String absPath = URLDecoder.decode(url.getPath(), ENCODING);
			String protocol = url.getProtocol();
			// A jar: URL, or any URL whose path mentions .jar, is searched through the jar's
			// entries; other protocols besides file: leave the map unchanged.
			if ("jar".equals(protocol) || absPath.contains(".jar")) {
				searchByJar(absPath, path, scanOtherJar, recursive, map);
			} else if ("file".equals(protocol)) {
				File file = new File(url.toURI());
				// With scanOtherJar the URL is a class-path root, so the search starts at the
				// package's folder under it.
				if (scanOtherJar) {
					file = new File(file, path);
				}
				// The relative path takes the platform separator so that searchByFile's endsWith
				// test can match the absolute folder path; e.g. on Windows 'com/lantenex/mqtt'
				// becomes 'com\lantenex\mqtt'.
				path = path.replace("/", File.separator).replace("\\\\", File.separator);
				searchByFile(file, path, recursive, map, suffix);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Class搜索(默认仅返回指定搜索目录下的所有文件(.class文件)，过程中不扫描jar包, 不递归搜索子目录)
	 * 
	 * @param file
	 * @param dir
	 * @param searchChildDir 是否递归搜索子目录
	 * @param map
	 */
	public static void searchByFile(File file, String dir, boolean searchChildDir, Map<String, String> map,
			final String suffix) {
		String absPath = file.getAbsolutePath();
		// A folder's children are listed only when the folder is the target itself or recursion is
		// on. E.g. searching 'com/lantenex/mqtt' without recursion reads .../com/lantenex/mqtt/
		// but stops at its subfolder .../mqtt/annotation/. A target that is a plain file is
		// recorded directly.
		if (file.isDirectory()) {
			if (!absPath.endsWith(File.separator)) {
				absPath += File.separator;
			}
			// absPath always ends with a separator here, dir may not
			if (absPath.endsWith(dir) || absPath.endsWith(dir + File.separator) || searchChildDir) {
				File[] files = file.listFiles();
				for (File childFile : files) {
					searchByFile(childFile, dir, searchChildDir, map, suffix);
				}
			}
		} else {
			String fileName = file.getName();
			// The key is the bare name, so a later file with the same name replaces an earlier
			// one.
			if (!fileName.startsWith(PREFIX) && fileName.endsWith(suffix)) {
				map.put(fileName, absPath);
			}
		}
	}

	/**
	 * Class搜索(默认仅返回指定搜索目录下的所有文件, 不递归搜索子目录)
	 * 
	 * @param absPath
	 * @param dir
	 * @param scanOtherJar
	 * @param searchChildDir
	 * @param map
	 * @throws Exception
	 */
	private static void searchByJar(String absPath, String dir, boolean scanOtherJar, boolean searchChildDir,
			Map<String, String> map) throws Exception {
		URL jarURL = new URL(parseJarPath(absPath));
		JarURLConnection jarCon = (JarURLConnection) jarURL.openConnection();
		// With scanOtherJar the URL names the whole jar, so all entries are filtered by prefix.
		// Otherwise the URL names one entry, either a folder to list or a single file to record.
		if (scanOtherJar) {
			searchJarDir(jarCon, dir, searchChildDir, map);
		} else {
			JarEntry jarEntry = jarCon.getJarEntry();
			if (jarEntry.isDirectory()) {
				searchJarDir(jarCon, dir, searchChildDir, map);
			} else {
				searchJarFile(jarEntry, map);
			}
		}
	}

	/**
	 * 解析URL路径
	 * 
	 * @param absPath
	 * @return
	 */
	private static String parseJarPath(String absPath) {
		// Turns a decoded path into a jar: URL string. E.g. '/app/lib/a.jar' becomes
		// 'jar:file:/app/lib/a.jar!/', while 'file:/app/a.jar!/com/x' (a jar: URL's path) only
		// gains the 'jar:' prefix.
		if (absPath.endsWith(".jar")) {
			absPath += "!/";
		}
		if (!absPath.contains("file:")) {
			absPath = "file:" + absPath;
		}
		if (!absPath.contains("jar:")) {
			absPath = "jar:" + absPath;
		}
		return absPath;
	}

	/**
	 * Walks every entry of the jar and keeps files of any type under dir, skipping folder entries.
	 * Without scanChildPackage only files directly inside dir are kept; this is judged by
	 * rebuilding dir plus the file name and comparing it with the entry name. E.g. for dir
	 * 'com/x', 'com/x/A.class' matches, while 'com/x/y/B.class' needs scanChildPackage. Values are
	 * paths inside the jar.
	 */
	private static void searchJarDir(JarURLConnection jarCon, String dir, boolean scanChildPackage,
			Map<String, String> map) throws IOException {
		JarFile jarFile = jarCon.getJarFile();
		Enumeration<JarEntry> jarEntrys = jarFile.entries();
		while (jarEntrys.hasMoreElements()) {
			JarEntry entry = jarEntrys.nextElement();
			String filePathName = entry.getName();
			// The prefix always ends with '/', so dir 'com/x' does not match entries under
			// 'com/xy/'.
			if (!entry.isDirectory() && filePathName.startsWith(dir.endsWith("/") ? dir : dir + "/")) {
				String fileName = filePathName.substring(filePathName.lastIndexOf("/") + 1);
				String expectFileName = dir + "/" + fileName;
				if (dir.endsWith("/") || dir.endsWith(File.separator) || dir.endsWith("\\\\")) {
					expectFileName = dir + fileName;
				}
				if (filePathName.equals(expectFileName) || scanChildPackage) {
					map.put(fileName, filePathName);
				}
			}
		}
	}

	/**
	 * Records one entry under its bare name, with its path inside the jar as the value.
	 */
	private static void searchJarFile(JarEntry jarEntry, Map<String, String> map) {
		String filePathName = jarEntry.getName();
		String fileName = filePathName.substring(filePathName.lastIndexOf("/") + 1);
		map.put(fileName, filePathName);
	}

	/**
	 * Sample run: looks up one resource by relative path, then lists the classes directly in this
	 * package within the first class-path root holding it.
	 */
	public static void main(String[] args) {
		String res = FindSources.getSourcesPathByName("thread_pool_config_bak/thread_pool_config_default.properties");
		System.out.println(res);

		Map<String, String> map = FindSources.listClassByBasePackage("com.lantenex.mqtt", false, false);
		System.out.println(map);
	}
}
