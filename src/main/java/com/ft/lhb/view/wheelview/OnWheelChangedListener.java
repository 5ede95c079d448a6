package com.ft.lhb.view.wheelview;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel wheelview view
     * @param oldValue the old value of item
     * @param newValue the new value of item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
