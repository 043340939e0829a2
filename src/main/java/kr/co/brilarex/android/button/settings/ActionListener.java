/*
 * Single-method callback contract that lets implementers apply a pending choice when called.
 */
package kr.co.brilarex.android.button.settings;

public interface ActionListener {
    public void applyChoice();
}
