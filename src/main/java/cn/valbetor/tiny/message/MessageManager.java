/*
 * Singleton bus. sendMessage only enqueues onto an unbounded queue and returns, so messages sent
 * before start() wait there. Receivers live in a list guarded by the instance lock, and each
 * delivery copies that list under the lock, so a receiver may add or remove receivers inside
 * onMessage without disturbing the current loop. An exception from one receiver is printed and the
 * rest still get the message.
 */
package cn.valbetor.tiny.message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide message bus. start() runs the delivery thread (again calls do nothing); each
 * message goes, on that thread, to every receiver registered when it is delivered.
 */
public class MessageManager implements Runnable {

	private static final MessageManager INSTANCE = new MessageManager();

	private final List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
	private final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
	private Thread thread;

	private MessageManager() {
	}

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this, "TinyMessage");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public synchronized void addReceiver(MessageReceiver receiver) {
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public synchronized void removeReceiver(MessageReceiver receiver) {
		receivers.remove(receiver);
	}

	public void sendMessage(Message message) {
		queue.add(message);
	}

	@Override
	public void run() {
		while (true) {
			Message message;
			List<MessageReceiver> targets;
			try {
				message = queue.take();
			} catch (InterruptedException e) {
				// Interruption ends the loop, but thread stays non-null, so a later start() does
				// not launch a new one.
				return;
			}
			synchronized (this) {
				targets = new ArrayList<MessageReceiver>(receivers);
			}
			for (MessageReceiver receiver : targets) {
				try {
					receiver.onMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
