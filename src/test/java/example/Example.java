package example;

import com.lantenex.mqtt.MQServer;
import com.lantenex.mqtt.Publisher;
import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;

/**
 * The README's example: a program that starts the framework on its own package and sends a
 * request to its listener.
 */
public class Example {

	@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "example.hello", routingKey = "example.hello"))
	public static class HelloListener {
		public PersistResult hello(RequestBean requestBean) {
			System.out.println("hello from " + requestBean.getClient_id());
			return new PersistResult(200, "hello");
		}
	}

	public static void main(String[] args) throws Exception {
		MQServer server = new MQServer();
		server.start(Example.class);
		RequestBean requestBean = new RequestBean();
		requestBean.setClient_id("example");
		requestBean.setAction("hello");
		requestBean.setReturn_routing_key("example.reply");
		Publisher.publish("example.hello", requestBean);
		Thread.sleep(2000);
		server.stop();
	}
}
