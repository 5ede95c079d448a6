/*
 * Image view that hands all zoom, pan and tap handling to a PhotoViewAttacher created in its
 * constructor. setImageBitmap and onSizeChanged call attacher.update(), which fits the new image
 * or new size again and drops any earlier zoom.
 */
package com.ft.lhb.app.image.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片视图 (缩放、拖动、单击见 PhotoViewAttacher)。
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The superclass must set the drawable first; update() reads it from the view to compute
        // the fit.
        super.setImageBitmap(bm);
        attacher.update();
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }
}
