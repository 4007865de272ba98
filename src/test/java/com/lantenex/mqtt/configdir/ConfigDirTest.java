package com.lantenex.mqtt.configdir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lantenex.mqtt.MQServer;
import com.lantenex.mqtt.Publisher;
import com.lantenex.mqtt.TestSupport;
import com.lantenex.mqtt.bean.RequestBean;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** -DConfigDir names a folder whose settings are read instead of those on the class path. */
public class ConfigDirTest {

	@Test
	public void settingsComeFromTheConfigDir() throws Exception {
		File dir = Files.createTempDirectory("mq-config").toFile();
		File pools = new File(dir, "thread_pool_config_bak");
		pools.mkdir();
		Files.write(new File(dir, "mq-conn-config.properties").toPath(), "outside=amqp://guest:guest@localhost:5672\n".getBytes());
		String sizes = "poolSize=1\nmaximumPoolSize=1\nworkTaskSize=10\nkeepAliveTime=60\n";
		Files.write(new File(pools, "outside_execute.properties").toPath(), ("type=execute\nroutingKeys=*\n" + sizes).getBytes());
		Files.write(new File(pools, "outside_publish.properties").toPath(), ("type=publish\nroutingKeys=\n" + sizes).getBytes());
		Files.write(new File(pools, "outside_publish2.properties").toPath(), ("type=publish\nroutingKeys=\n" + sizes).getBytes());
		System.setProperty("ConfigDir", dir.getPath());
		new MQServer().start(ConfigDirTest.class);

		com.rabbitmq.client.Channel client = TestSupport.openChannel();
		BlockingQueue<byte[]> bodies = TestSupport.listen(client, "test.configdir");
		RequestBean requestBean = TestSupport.request("outside", "unused");
		Publisher.publishByPoolName("outside_publish", "outside", "test.configdir", requestBean);
		RequestBean received = TestSupport.MAPPER.readValue(bodies.poll(10, TimeUnit.SECONDS), RequestBean.class);
		assertEquals(requestBean.getReq_id(), received.getReq_id());

		// With two publish pools, publish still sends once.
		Publisher.publish("outside", "test.configdir", requestBean);
		assertEquals(requestBean.getReq_id(), TestSupport.MAPPER.readValue(bodies.poll(10, TimeUnit.SECONDS), RequestBean.class).getReq_id());
		assertNull(bodies.poll(1, TimeUnit.SECONDS));
	}
}
