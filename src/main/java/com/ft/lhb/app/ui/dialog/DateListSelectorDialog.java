/*
 * Shows a list of labels in a dialog, marks the selected row with an icon, and reports a newly
 * tapped row index to a DateListSelectorListener. showList inflates the layout and sizes the
 * window on first use only, then sets a fresh MyAdapter, which reads selectedIndex to choose each
 * row's icon. parseList turns a bracketed list of quoted strings into plain strings for such a
 * list.
 */
package com.ft.lhb.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.often.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义弹窗-日期选择-列表
 *
 */
public class DateListSelectorDialog extends Dialog {
    private ListView listView;
    private View contentView;
    private int selectedIndex = 0;

    /**
     * 构造函数 context 为上下文
     */
    public DateListSelectorDialog(Context context) {
        super(context, R.style.dialog_notitle);
    }

    /**
     * Drops the outer brackets, splits on commas, then drops the first and last character of each
     * part, so ["a","b"] gives a and b; a comma inside an item splits it as well. Any exception,
     * such as on null, an empty string or [], is caught and the list built so far is returned,
     * which is empty in those cases.
     */
    public static List<String> parseList(String json) {
        List<String> list = new ArrayList<String>();
        try {
            json = json.substring(1, json.length() - 1);

            String[] str = json.split(",");
            for (int i = 0; i < str.length; i++) {
                String s = str[i].substring(1, str[i].length() - 1);
                list.add(s);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 显示列表 context 为上下文 values 为列表显示名称 selected 为当前选中项 listener 为事件
     */
    public void showList(Context context, List<String> values, final int selected,
                         final DateListSelectorListener listener) {
        // A null or empty list shows nothing.
        if (values == null || values.size() <= 0) {
            return;
        }

        // The view is inflated and the window sized only once; later calls reuse them and only
        // replace the adapter and the click handler.
        if (contentView == null || listView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_date_list_selector, null);

            listView = (ListView) contentView.findViewById(R.id.daloig_listview);
            this.setCancelable(true);
            this.setContentView(contentView);

            WindowManager.LayoutParams para = this.getWindow().getAttributes();

            para.width = (int) (Config.screenWidth * 0.9);
            para.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getWindow().setAttributes(para);
        }

        // Set before the adapter so getView marks the right row.
        selectedIndex = selected;
        listView.setAdapter(new MyAdapter(values));
        listView.setSelection(selected);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Any tap closes the dialog, but the listener runs only when the tapped row
                // differs from the one passed in; exceptions from the listener are swallowed.
                DateListSelectorDialog.this.dismiss();

                try {
                    if (selected != position && listener != null) {
                        listener.onItemSelected(position);
                    }
                } catch (Exception e) {
                }
            }
        });
        this.show();
    }

    /**
     * 列表事件
     */
    public interface DateListSelectorListener {
        void onItemSelected(int index);
    }

    private class MyAdapter extends BaseAdapter {
        private List<String> items;

        public MyAdapter(List<String> values) {
            items = values;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_dailog_list_selector, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Rows are recycled through the Holder tag, so the icon is set in both cases on every
            // call.
            holder.nameText.setText((CharSequence) getItem(position));
            if (selectedIndex == position) {
                holder.icon.setImageResource(R.mipmap.group_press);

            } else {
                holder.icon.setImageResource(R.mipmap.group_normal);
            }
            return convertView;
        }

        class Holder {
            TextView nameText;
            ImageView icon;
        }
    }
}
