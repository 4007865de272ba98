package com.lantenex.mqtt.dispatch;

import com.lantenex.mqtt.Channel;
import com.lantenex.mqtt.RequestToResponse;
import com.lantenex.mqtt.annotation.IMQAction;
import com.lantenex.mqtt.annotation.IMQListener;
import com.lantenex.mqtt.annotation.IMQQueue;
import com.lantenex.mqtt.bean.PersistResult;
import com.lantenex.mqtt.bean.RequestBean;
import com.lantenex.mqtt.bean.ResponseBean;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@IMQListener(connectionKey = "default", imqQueue = @IMQQueue(value = "test.dispatch", routingKey = "dispatch.run"))
public class DispatchListener {

	static final CountDownLatch RELEASED = new CountDownLatch(1);
	static final CountDownLatch CLOSED = new CountDownLatch(1);

	public PersistResult echo(RequestBean requestBean) {
		return new PersistResult(200, requestBean.getReq_id());
	}

	@IMQAction(action = "named")
	public ResponseBean renamed(RequestBean requestBean, ResponseBean responseBean) {
		responseBean.setResult(new PersistResult(201, "named"));
		return responseBean;
	}

	public void own(RequestBean requestBean, Channel pubChannel) throws IOException {
		ResponseBean responseBean = RequestToResponse.convert(requestBean);
		responseBean.setResult(new PersistResult(202, "own"));
		pubChannel.publish(responseBean);
	}

	/** Answers 200 only if release ran while this one was still waiting. */
	public PersistResult hold(RequestBean requestBean) throws InterruptedException {
		return new PersistResult(RELEASED.await(10, TimeUnit.SECONDS) ? 200 : 408, "hold");
	}

	public PersistResult release(RequestBean requestBean) {
		RELEASED.countDown();
		return new PersistResult(200, "release");
	}

	public String text(RequestBean requestBean) {
		return "not a result";
	}

	public PersistResult fail(RequestBean requestBean) {
		throw new IllegalStateException("action failed");
	}

	/** The broker closes the push channel, since the queue is missing. */
	public void close(Channel pubChannel) throws IOException {
		try {
			pubChannel.getChannel().queueDeclarePassive("test.dispatch.missing");
		} finally {
			CLOSED.countDown();
		}
	}
}
