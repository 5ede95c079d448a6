// Stand-in for the device camera, which this host has not: the QR scanner opens it with a frame
// listener, and whoever plays the camera (a test, or the host) hands it preview frames with
// deliver(), as a camera preview does: the luminance (Y) plane, width x height bytes row by row.
package com.ft.lhb.zxing.camera;

public final class FrameSource {

    public interface FrameListener {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private static FrameListener listener;

    public static synchronized void open(FrameListener frameListener) {
        listener = frameListener;
    }

    public static synchronized void close() {
        listener = null;
    }

    /** @return false when no scanner has the camera open */
    public static boolean deliver(byte[] data, int width, int height) {
        FrameListener frameListener;
        synchronized (FrameSource.class) {
            frameListener = listener;
        }
        if (frameListener == null)
            return false;
        frameListener.onPreviewFrame(data, width, height);
        return true;
    }
}
