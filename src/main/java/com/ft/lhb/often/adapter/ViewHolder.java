/*
 * Caches one list row and its child views. A new row stores its holder in the row's tag, so when
 * the list hands that row back, get returns the same holder with its lookups intact. Setters
 * return the holder so calls can chain.
 */
package com.ft.lhb.often.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 通用列表行: keeps the row's views by id, stored as the row view's tag.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must be a row inflated here, because its tag is cast straight back to
     * ViewHolder.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            // Only the first request for an id searches the view tree; a missing id stores null
            // and is searched again next time.
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public ViewHolder setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    /** Shows the image file at path. */
    public ViewHolder setImage(int id, String path) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), (ImageView) findView(id));
        return this;
    }

    public ViewHolder setImageVisible(int id, boolean visible) {
        findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
