/*
 * Checks the shared message manager's broadcast. Two receivers log what they hear and count down a
 * latch, and one of them is registered twice. The test expects exactly one entry per receiver for
 * a single sent message.
 */
package cn.valbetor.tiny.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MessageManagerTest {

	@Test
	public void everyReceiverGetsEachMessageOnce() throws Exception {
		MessageManager manager = MessageManager.getInstance();
		// Starting a second time is exercised on purpose, and the entry count below shows that it
		// adds no extra delivery.
		manager.start();
		manager.start();
		CountDownLatch latch = new CountDownLatch(2);
		// StringBuffer's synchronized appends keep each entry whole if the receivers run on a
		// thread other than the test's.
		StringBuffer seen = new StringBuffer();
		MessageReceiver first = message -> {
			seen.append("1:" + message.messageName + " ");
			latch.countDown();
		};
		MessageReceiver second = message -> {
			seen.append("2:" + message.messageName + " ");
			latch.countDown();
		};
		manager.addReceiver(first);
		manager.addReceiver(second);
		// Adding first again must not make it a second subscriber, or the count of 2 below would
		// fail.
		manager.addReceiver(first);
		Message message = new Message();
		message.messageName = "N_loadTabView";
		message.message = "x";
		manager.sendMessage(message);
		// The latch only proves that two deliveries happened, so the short sleep gives a duplicate
		// third delivery time to show up before counting.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		Thread.sleep(100);
		manager.removeReceiver(first);
		manager.removeReceiver(second);
		// "1:N_loadTabView 2:N_loadTabView " splits on spaces into exactly 2 parts, and a
		// duplicate delivery would make 3.
		assertEquals(2, seen.toString().split(" ").length);
		assertTrue(seen.toString().contains("1:N_loadTabView") && seen.toString().contains("2:N_loadTabView"));
	}
}
