package com.dalmevo.widget.wheelview;

/**
 * Listener for the start and end of wheel scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * Called when scrolling starts.
     * 
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Called when scrolling ends.
     * 
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);
}
