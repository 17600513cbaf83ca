/*
 * Stand-in for the phone's back camera (a device), for the app's QR scanner
 * (com.quadador.wangfei.zxing.activity.CaptureFragment). Written for this project. There is no
 * lens: the run (or a test) puts a picture in front of it with setPicture; an open camera that
 * previews hands each picture it is given to its frame callback, on the main looper, once.
 * No picture: no frames. The torch is kept as a flag.
 */
package com.device.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class DeviceCamera {
    public interface FrameCallback {
        void onFrame(Bitmap frame);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static volatile Bitmap picture;
    private static DeviceCamera current;

    private FrameCallback callback;
    private boolean torchOn;

    private DeviceCamera() {
    }

    /** For the run and tests: what the camera sees from now on (null: nothing). */
    public static void setPicture(Bitmap newPicture) {
        picture = newPicture;
        synchronized (DeviceCamera.class) {
            if (current != null && newPicture != null) {
                current.deliver(newPicture);
            }
        }
    }

    /** Opens the camera (one at a time: an earlier one still open is released). */
    public static synchronized DeviceCamera open() {
        if (current != null) {
            current.release();
        }
        current = new DeviceCamera();
        return current;
    }

    /** The open camera, or null. */
    public static synchronized DeviceCamera current() {
        return current;
    }

    /** Starts handing frames to the callback: the picture in front of the lens now, if any. */
    public void startPreview(FrameCallback frameCallback) {
        this.callback = frameCallback;
        Bitmap now = picture;
        if (now != null) {
            deliver(now);
        }
    }

    public void stopPreview() {
        callback = null;
    }

    public void setTorch(boolean on) {
        torchOn = on;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void release() {
        stopPreview();
        torchOn = false;
        synchronized (DeviceCamera.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    private void deliver(final Bitmap frame) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                FrameCallback c = callback;
                if (c != null) {
                    c.onFrame(frame);
                }
            }
        });
    }
}
