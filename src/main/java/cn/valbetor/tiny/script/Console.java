/*
 * Page console whose print and log both write to TinyLog.
 */
package cn.valbetor.tiny.script;

import cn.valbetor.tiny.log.TinyLog;

/**
 * The page's console object.
 */
public class Console {

	public void print(String text) {
		TinyLog.i("Console", text);
	}

	public void log(String text) {
		print(text);
	}
}
