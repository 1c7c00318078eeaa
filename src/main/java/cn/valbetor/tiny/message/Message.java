package cn.valbetor.tiny.message;

/**
 * A notification passed to every MessageReceiver.
 */
public class Message {
	public int messageType;
	public String messageName;
	public Object message;
}
