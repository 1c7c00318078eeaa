/*
 * Immutable shadow value: a radius, x and y offsets and a packed ARGB colour int, all fixed at
 * construction.
 */
package cn.valbetor.tiny.css.render;

public class Shadow {

	private final float radius;
	private final float dx;
	private final float dy;
	private final int color;

	public Shadow(float radius, float dx, float dy, int argb) {
		this.radius = radius;
		this.dx = dx;
		this.dy = dy;
		this.color = argb;
	}

	public float getRadius() {
		return radius;
	}

	public float getDx() {
		return dx;
	}

	public float getDy() {
		return dy;
	}

	public int getColor() {
		return color;
	}
}
