/*
 * Static helpers for the QR scanner. One hands a CaptureFragment its layout through the fragment
 * arguments under LAYOUT_ID; the other switches the torch of whichever DeviceCamera is current.
 */
package com.quadador.wangfei.utils;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.device.camera.DeviceCamera;
import com.quadador.wangfei.zxing.activity.CaptureFragment;

/**
 * 二维码扫描的入口: 扫描界面的定制、闪光灯、解析结果回调
 */
public class CodeUtils {

    /** 扫描界面布局的参数名 */
    public static final String LAYOUT_ID = "layout_id";

    /**
     * 解析二维码结果的回调
     */
    public interface AnalyzeCallback {

        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /**
     * 为扫描界面设置定制化布局
     */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        // With -1 or no fragment nothing is set, and the fragment keeps any arguments it already
        // had.
        if (captureFragment == null || layoutId == -1) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /**
     * 打开或关闭闪光灯(相机打开时)
     */
    public static void isLightEnable(boolean isEnable) {
        DeviceCamera camera = DeviceCamera.current();
        // With no camera open, the call does nothing.
        if (camera != null) {
            camera.setTorch(isEnable);
        }
    }
}
