package com.lantenex.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;

public class FindSourcesTest {

	private static final String DEFAULT_POOL = "thread_pool_config_bak/thread_pool_config_default.properties";

	/**
	 * A URLClassLoader over the class path and app.jar, whose manifest Class-Path names lib/dep.jar
	 * beside it.
	 */
	@BeforeClass
	public static void useUrlClassLoader() throws Exception {
		File dir = Files.createTempDirectory("find-sources").toFile();
		new File(dir, "lib").mkdir();
		JarOutputStream dep = new JarOutputStream(new FileOutputStream(new File(dir, "lib/dep.jar")));
		dep.putNextEntry(new JarEntry("com/lantenex/dep/Dep.class"));
		dep.close();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "lib/dep.jar");
		File app = new File(dir, "app.jar");
		new JarOutputStream(new FileOutputStream(app), manifest).close();

		List<URL> urls = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(entry).toURI().toURL());
		}
		urls.add(app.toURI().toURL());
		Thread.currentThread().setContextClassLoader(new URLClassLoader(urls.toArray(new URL[0]), FindSourcesTest.class.getClassLoader()));
	}

	@Test
	public void getSourcesPathByNameFindsTheFileOrNothing() {
		String path = FindSources.getSourcesPathByName(DEFAULT_POOL);
		assertTrue(path, path.endsWith(DEFAULT_POOL.replace("/", File.separator)) && new File(path).isFile());
		assertNull(FindSources.getSourcesPathByName("thread_pool_config_bak/missing.properties"));
	}

	@Test(expected = NullPointerException.class)
	public void getSourcesPathByNameRejectsABlankName() {
		FindSources.getSourcesPathByName(" ");
	}

	@Test
	public void listSourcesPathByDirListsTheFolder() {
		Map<String, String> map = FindSources.listSourcesPathByDir("thread_pool_config_bak/", false);
		assertEquals(new HashSet<String>(Arrays.asList("thread_pool_config_default.properties",
				"thread_pool_config_publish.properties")), map.keySet());
	}

	@Test
	public void listClassByBasePackageTakesSubpackagesOnlyWhenAsked() {
		assertEquals(new HashSet<String>(), FindSources.listClassByBasePackage("com.lantenex.mqtt.start", false, false).keySet());
		assertEquals(new HashSet<String>(Arrays.asList("StartAListener.class", "StartBListener.class", "StartCListener.class",
				"StartDListener.class", "StartEListener.class")),
				FindSources.listClassByBasePackage("com.lantenex.mqtt.start", false, true).keySet());
	}

	@Test
	public void listClassByBasePackageInOtherJarsKeepsToThePackage() {
		assertEquals(new HashSet<String>(Arrays.asList("StartCListener.class")),
				FindSources.listClassByBasePackage("com.lantenex.mqtt.start.c", true, true).keySet());
		assertTrue(FindSources.listClassByBasePackage("org.junit.runner", true, false).containsKey("JUnitCore.class"));
		Map<String, String> inJar = FindSources.listClassByBasePackage("org.junit.runner", false, false);
		assertEquals("org/junit/runner/JUnitCore.class", inJar.get("JUnitCore.class"));
	}

	@Test
	public void otherJarsIncludeTheJarsTheirManifestsName() {
		assertEquals("com/lantenex/dep/Dep.class", FindSources.listClassByBasePackage("com.lantenex.dep", true, false).get("Dep.class"));
	}

	@Test
	public void mainPrintsThePoolFileAndTheClasses() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			FindSources.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains(FindSources.getSourcesPathByName(DEFAULT_POOL)) && text.contains("FindSourcesTest.class="));
	}
}
