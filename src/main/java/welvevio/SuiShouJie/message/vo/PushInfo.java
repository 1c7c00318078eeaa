/*
 * Serializable holder for a raw push JSON string and its title, so it can be passed as an Intent
 * extra. SwitchActivityManager parses pushInfo and uses the title.
 */
package welvevio.SuiShouJie.message.vo;

import java.io.Serializable;

public class PushInfo implements Serializable {
	private static final long serialVersionUID = -33055490142786764L;
	private String pushInfo;
	private String title;
	
	
	public PushInfo() {
		super();
	}
	public String getPushInfo() {
		return pushInfo;
	}
	public void setPushInfo(String pushInfo) {
		this.pushInfo = pushInfo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public PushInfo(String pushInfo, String title) {
		super();
		this.pushInfo = pushInfo;
		this.title = title;
	}
	
}
