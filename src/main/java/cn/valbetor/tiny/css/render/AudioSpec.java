package cn.valbetor.tiny.css.render;

/**
 * A sound to play: its url, play state and loop count (number of repeats).
 */
public class AudioSpec {

	private String state;
	private int loopCount;
	private String url;

	public void setState(String state) {
		this.state = state;
	}

	public void setLoopCount(int loopCount) {
		this.loopCount = loopCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
