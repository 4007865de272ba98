package com.lantenex.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class FindSourcesTest {

	private static final String DEFAULT_POOL = "thread_pool_config_bak/thread_pool_config_default.properties";

	@BeforeClass
	public static void useUrlClassLoader() throws Exception {
		TestSupport.useUrlClassLoader();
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
