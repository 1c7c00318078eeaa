/*
 * Holds four float side values in CSS order top, right, bottom, left, and an int type for each
 * side. The no-argument constructor leaves every value and type at 0. The four-value constructor
 * sets only the values, so the types stay 0 until the caller sets a side's type with its setter.
 */
package cn.valbetor.tiny.css.render;

/**
 * Four side values (margin, padding, border widths, pivot). A side of type 3 is a percentage.
 */
public class Insets {

	private float top, right, bottom, left;
	private int topType, rightType, bottomType, leftType;

	public Insets() {
	}

	public Insets(float top, float right, float bottom, float left) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public int getTopType() {
		return topType;
	}

	public void setTopType(int topType) {
		this.topType = topType;
	}

	public int getRightType() {
		return rightType;
	}

	public void setRightType(int rightType) {
		this.rightType = rightType;
	}

	public int getBottomType() {
		return bottomType;
	}

	public void setBottomType(int bottomType) {
		this.bottomType = bottomType;
	}

	public int getLeftType() {
		return leftType;
	}

	public void setLeftType(int leftType) {
		this.leftType = leftType;
	}
}
