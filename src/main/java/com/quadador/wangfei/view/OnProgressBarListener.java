package com.quadador.wangfei.view;

/**
 * Receives progress changes of a progress bar.
 */
public interface OnProgressBarListener {
    /**
     * Notification that the progress level has changed.
     *
     * @param progress The current progress level.
     * @param max The maximum progress level.
     */
    void onProgressChange(int progress, int max);
}
