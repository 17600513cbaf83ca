/*
 * Scans codes from live camera frames. onResume opens the camera, and each delivered frame goes
 * through handleFrame, which paints it into the full-size preview, runs the static decode on it
 * and reports the outcome to the callback. The decoded flag stops all work after the first
 * success. onPause releases the camera, so each resume opens a fresh one. An optional overlay
 * layout taken from the fragment arguments is stacked above the preview.
 */
package com.quadador.wangfei.zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.device.camera.DeviceCamera;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quadador.wangfei.utils.CodeUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描界面: 相机的画面在下, 定制布局(CodeUtils.setFragmentArgs)在上;
 * 每一帧用 zxing 解析, 解出后回调 onAnalyzeSuccess 并停止扫描, 解不出回调 onAnalyzeFailed.
 */
public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private DeviceCamera camera;
    private ImageView preview;
    /**
     * Set on the first successful decode and never cleared here, so one fragment instance reports
     * at most one success.
     */
    private boolean decoded;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public CodeUtils.AnalyzeCallback getAnalyzeCallback() {
        return analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        preview = new ImageView(inflater.getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(preview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no arguments, or no LAYOUT_ID entry, the id is 0 and only the bare preview is
        // shown; the overlay is added after the preview so it draws on top.
        Bundle bundle = getArguments();
        int layoutId = bundle == null ? 0 : bundle.getInt(CodeUtils.LAYOUT_ID, 0);
        if (layoutId != 0) {
            frameLayout.addView(inflater.inflate(layoutId, frameLayout, false));
        }
        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new camera is opened on every resume, paired with the release in onPause.
        camera = DeviceCamera.open();
        camera.startPreview(new DeviceCamera.FrameCallback() {
            @Override
            public void onFrame(Bitmap frame) {
                handleFrame(frame);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            // Nulling the field keeps a second onPause from releasing the same camera again.
            camera = null;
        }
    }

    private void handleFrame(Bitmap frame) {
        // Frames that arrive after a success, or while the fragment is not resumed, are dropped
        // before they touch the view or the decoder.
        if (decoded || !isResumed()) {
            return;
        }
        if (preview != null) {
            preview.setImageBitmap(frame);
        }
        String text = decode(frame);
        // With no callback set, the frame is still shown and decoded; only the report is skipped.
        if (analyzeCallback == null) {
            return;
        }
        if (text != null) {
            // Set before calling back, so every later frame returns at the guard above.
            decoded = true;
            analyzeCallback.onAnalyzeSuccess(frame, text);
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }

    /**
     * 解析图片中的二维码/条码, 解不出返回 null
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, so a 640x480 frame needs 307200 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        // TRY_HARDER trades speed for accuracy, and CHARACTER_SET tells the reader how to read
        // byte-mode text.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            // Any reader failure, including no code found, becomes null, which handleFrame reports
            // as a failed frame.
            return null;
        }
    }
}
