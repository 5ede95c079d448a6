/*
 * Looks for a QR code in camera preview frames and, on the first frame that decodes, opens
 * PCCheckLoginActivity with the decoded text. FrameSource is opened in onResume and closed in
 * onPause, so frames arrive only while the page is in front. The scanned flag makes only the first
 * decoded frame act.
 */
package com.ft.lhb.zxing;

import android.content.Intent;
import android.os.Bundle;

import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.login.PCCheckLoginActivity;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.zxing.camera.FrameSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫码登录：解码相机预览帧中的二维码，取得PC网页版的登录标记后打开PCCheckLoginActivity确认
 */
public class ZXINGActivity extends PageActivity implements FrameSource.FrameListener {

    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set once a code is read, so frames still arriving before finish() takes effect return at
     * once.
     */
    private boolean scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        setTitleText(ResouceUtils.getStringById(R.string.scan_login));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FrameSource.open(this);
    }

    @Override
    protected void onPause() {
        FrameSource.close();
        super.onPause();
    }

    /**
     * Synchronized so that frames are decoded one at a time with the single reader and the scanned
     * flag.
     */
    @Override
    public synchronized void onPreviewFrame(byte[] data, int width, int height) {
        if (scanned)
            return;
        final String mark;
        try {
            mark = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException e) {
            return; // 这一帧没有二维码，等下一帧
        } finally {
            // The reader is reset after every frame, decoded or not, so no state carries into the
            // next one.
            reader.reset();
        }
        scanned = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ZXINGActivity.this, PCCheckLoginActivity.class);
                intent.putExtra("pcLogin_data", mark);
                startActivity(intent);
                // Opens the confirm page without a transition, and finishing means back does not
                // return to the scanner.
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
}
