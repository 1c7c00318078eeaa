/*
 * Event sink driven by TokenDispatcher: begin, then per-token calls in token order, then end.
 */
package cn.valbetor.tiny.frame.parser;

public interface TokenHandler {

	void begin();

	void end();

	void onName(String name);

	void onPair(String key, String value);

	void onText(String text);

	void onValue(String text);

	void pushScope();

	void popScope();
}
