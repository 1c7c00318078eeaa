/*
 * Single-method callback that receives an int state code.
 */
package cn.valbetor.tiny.frame;

public interface StateListener2 {
    void onStateChanged(int state);
}
