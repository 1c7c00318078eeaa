package cn.valbetor.tiny.css.render;

/**
 * A sound to play: its url, play state and loop count (number of repeats).
 */
public class AudioSpec {

	private String state;
	private int loopCount;
	private String url;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getLoopCount() {
		return loopCount;
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
