/*
 * Renders each DefaultBean as a list row showing only its word, and reuses inflated rows through a
 * holder stored as the row's tag. The id view is looked up but hidden when the row is created and
 * is never filled, so each row shows a single line of text.
 */
package com.ft.lhb.app.search.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.trackRetail.stock.SimpleAdapter;

import java.util.List;

public class DefaultHotAdapter extends SimpleAdapter<DefaultBean> {

    public DefaultHotAdapter(Context context, List<DefaultBean> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefaultHotAdapter.Holder holder = null;

        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from the tag instead of calling findViewById again.
        if (convertView == null) {
            holder = new DefaultHotAdapter.Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_hot_listview,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_search_hot_name);
            holder.idView = (TextView) convertView.findViewById(R.id.item_search_hot_id);
            holder.idView.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (DefaultHotAdapter.Holder) convertView.getTag();
        }

        // Exceptions while binding are printed and swallowed, so in that case a recycled row keeps
        // the text it showed before.
        try {
            setTextOrHide(holder.nameView,items.get(position).word);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    private class Holder {
        TextView nameView;
        TextView idView;
    }
    /**
     * A null word hides the view instead of showing empty text; any non-null word, even an empty
     * one, makes it visible again, which matters because rows are recycled.
     */
    private  void setTextOrHide(TextView view, String text){
        if(text != null){
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }else{
            view.setVisibility(View.GONE);
        }
    }
}
