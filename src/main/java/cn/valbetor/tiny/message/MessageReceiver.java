/*
 * Callback run on MessageManager's delivery thread for each sent message.
 */
package cn.valbetor.tiny.message;

public interface MessageReceiver {
	void onMessage(Message message);
}
