package com.lantenex.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Felix starts a bundle whose activator is Activator and whose symbolic name is the package of
 * OsgiListener; boot delegation serves the classes from the class path, as exec:java@felix does.
 */
public class ActivatorTest {

	@Test
	public void bundleStartsAndStopsTheServer() throws Exception {
		File dir = Files.createTempDirectory("felix").toFile();
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		attributes.putValue("Bundle-SymbolicName", "com.lantenex.mqtt.osgi");
		attributes.putValue("Bundle-Activator", "com.lantenex.mqtt.activator.Activator");
		File jar = new File(dir, "osgi.jar");
		new JarOutputStream(new FileOutputStream(jar), manifest).close();

		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("org.osgi.framework.bundle.parent", "framework");
		config.put("org.osgi.framework.storage", new File(dir, "cache").getPath());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		Bundle bundle = framework.getBundleContext().installBundle(jar.toURI().toString());
		bundle.start();

		com.rabbitmq.client.Channel client = TestSupport.openChannel();
		BlockingQueue<byte[]> replies = TestSupport.listen(client, "test.osgi.reply");
		TestSupport.send(client, "osgi.run", TestSupport.request("ping", "test.osgi.reply"));
		assertEquals("osgi", TestSupport.reply(replies.poll(10, TimeUnit.SECONDS)).getResult().getMessage());

		bundle.stop();
		assertNull(ConnectionUtil.getChannel("default"));
		framework.stop();
		framework.waitForStop(10000);
	}
}
