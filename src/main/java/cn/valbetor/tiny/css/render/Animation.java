package cn.valbetor.tiny.css.render;

/**
 * A property animation. Types: translationX 10, translationY 11, rotation 20, rotationX 21,
 * rotationY 22, alpha 30, scale 40, scaleX 41, scaleY 42, none -1.
 */
public class Animation {

	public int type = -1;
	public int duration;
	public int repeatCount;
	private float from;
	private float to;

	public float getFrom() {
		return from;
	}

	public void setFrom(float from) {
		this.from = from;
	}

	public float getTo() {
		return to;
	}

	public void setTo(float to) {
		this.to = to;
	}
}
