/*
 * Keeps a flat list of BaseBean rows for a RecyclerView, where each row's getType() is also its
 * view type, mapping types 1 to 12 to holder classes. Parent rows expand and collapse through
 * expandListener, which inserts a parent's children right after it or removes that many rows. The
 * last row is expected to be the footer: setMode rebinds only that row, appendItems inserts before
 * it, and ParentHistoryHolder receives the mode when bound. showDetail reaches child holders only
 * when they are created, so setShowDetail affects only holders built afterwards.
 */
package com.ft.lhb.app.main.subscribe.child;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ft.lhb.R;
import com.ft.lhb.app.main.subscribe.bean.BaseBean;
import com.ft.lhb.app.main.subscribe.bean.ChildBean;
import com.ft.lhb.app.main.subscribe.bean.ParentBean;
import com.ft.lhb.app.main.subscribe.holder.ChildHolder;
import com.ft.lhb.app.main.subscribe.holder.ParentDateHolder;
import com.ft.lhb.app.main.subscribe.holder.ParentGroupOrSaleHolder;
import com.ft.lhb.app.main.subscribe.holder.ParentHistoryHolder;
import com.ft.lhb.app.main.subscribe.holder.ParentLoginHolder;
import com.ft.lhb.app.main.subscribe.holder.ParentZDYTipHolder;

import java.util.ArrayList;
import java.util.List;

public class SubscribeExpandAdapter extends RecyclerView.Adapter {

    private List<BaseBean> items = new ArrayList<>();
    private SubscribeItemClickListener clickListener;
    private ParentHistoryHolder.OnLoadMoreClick loadMoreClick;
    private boolean showDetail;
    /**
     * Footer state pushed to ParentHistoryHolder; starts at 1.
     */
    private int mode = 1;
    /**
     * The fragment's child type, passed to type-8 login rows.
     */
    private int loginType;
    /**
     * Handed to each parent holder on bind; both callbacks find the parent by equals and work on
     * the rows directly after it.
     */
    private ItemExpandListener expandListener = new ItemExpandListener<ParentBean>() {
        @Override
        public void onExpand(ParentBean item) {
            int position = indexOf(item);
            List<BaseBean> children = item.getChildren();
            if (children != null) {
                insertItems(children, position + 1);
            }
        }

        @Override
        public void onCollapse(ParentBean item) {
            int position = indexOf(item);
            List<BaseBean> children = item.getChildren();
            if (children != null) {
                // Collapsing removes exactly children.size() rows after the parent, so those rows
                // must still be that parent's children.
                removeRange(position + 1, children.size());
            }
        }
    };

    SubscribeExpandAdapter(SubscribeItemClickListener clickListener, ParentHistoryHolder.OnLoadMoreClick loadMoreClick, int type) {
        this.clickListener = clickListener;
        // Detail display starts on only for child type 2.
        this.showDetail = type == 2;
        this.loadMoreClick = loadMoreClick;
        loginType = type;
    }

    /**
     * Linear search by equals; returns -1 when the parent is not in the list.
     */
    private int indexOf(ParentBean item) {
        for (int index = 0; index < items.size(); index++) {
            if (item.equals(items.get(index))) {
                return index;
            }
        }
        return -1;
    }

    private View inflate(ViewGroup root, @LayoutRes int layout) {
        return LayoutInflater.from(root.getContext()).inflate(layout, root, false);
    }

    public BaseBean getItem(int position) {
        // Null for out-of-range positions, which ends the fragment's walk back to a parent.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void removeRange(int positionStart, int itemCount) {
        for (int index = 0; index < itemCount; index++) {
            // Removes at the same index each time because the list shifts down; removeRange(4, 3)
            // drops the old rows 4, 5 and 6 and sends one range notification.
            items.remove(positionStart);
        }
        notifyItemRangeRemoved(positionStart, itemCount);
    }


    public void insert(BaseBean item,int position){
        items.add(position,item);
        notifyItemInserted(position);
    }

    /**
     * Finds every type-2 parent whose title equals code, stores the new description, and copies
     * the text into the first type-5 row after it unless another parent comes first. For a parent
     * at 3 with a menu row at 4, stocks at 5 and 6 and a note at 7, rows 3 and 7 change.
     */
    public void updateNote(String code,String str){
        List<Integer> positons = new ArrayList<>();
        boolean isTarget = false;
        int size = getItemCount();
        for (int i = 0; i < size;i++){
            BaseBean item = items.get(i);
            if( item instanceof ParentBean
                    && item.getType() == 2
                    && ((ParentBean) item).getTitle().equals(code)){
                ((ParentBean) item).setDescription(str);
                isTarget = true;
                positons.add(i);
            }else{
                // the note child following the matched parent
                if(isTarget && item.getType() == 5){
                    ((ChildBean) item).setTitle(str);
                    isTarget = false;
                    positons.add(i);
                }else if(item instanceof ParentBean){
                    // a collapsed match has no note row before the next parent
                    isTarget = false;
                }
            }
        }
        // Notifications are sent after the scan, one per changed row.
        for (int i : positons){
            notifyItemChanged(i);
        }
    }

    public void appendItems(List<BaseBean> insertItems) {
        // Inserts before the last row so the footer stays last; with 10 rows the new ones start at
        // index 9. The list must already hold the footer row.
        insertItems(insertItems, items.size() - 1);
    }

    public void insertItems(List<BaseBean> insertItems, int position) {
        items.addAll(position, insertItems);
        notifyItemRangeInserted(position, insertItems.size());
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Only the last row, the footer, is rebound, and only when the mode really changes.
        if (this.mode != mode) {
            this.mode = mode;
            notifyItemChanged(items.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Parent holders get a flag that is true when the previous row is a type-7 date row or a
        // type-10 row; it is false at position 0.
        if (holder instanceof ParentGroupOrSaleHolder) {
            ((ParentGroupOrSaleHolder) holder).bind((ParentBean) items.get(position), position,
                    expandListener, position != 0 &&
                            (items.get(position - 1).getType() == 7 ||
                                    items.get(position - 1).getType() == 10)
            );
        } else if (holder instanceof ParentHistoryHolder) {
            ((ParentHistoryHolder) holder).setState(mode);
        } else if (holder instanceof ParentDateHolder) {
            ((ParentDateHolder) holder).setDate(((ParentBean) items.get(position)).getTitle());
        } else if (holder instanceof ChildHolder) {
            ((ChildHolder) holder).bind((ChildBean) items.get(position), position);
            // A stock row shows its divider only when the next row is also a stock, so the last
            // stock of a group and the last row of the list hide it.
            if (items.get(position).getType() == 4) {
                boolean visible = position != items.size() - 1;
                if (visible) {
                    visible = items.get(position + 1).getType() == 4;
                }
                ((ChildHolder.StockChildHolder) holder).setLineVisible(visible);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ParentGroupOrSaleHolder(inflate(parent, R.layout.item_subscribe_parent_group), clickListener);
            case 2:
                return new ParentGroupOrSaleHolder(inflate(parent, R.layout.item_subscribe_parent_sale), clickListener);
            case 3:
                return new ChildHolder.StockMenuHolder(inflate(parent, R.layout.item_subscribe_stock_muen), showDetail, clickListener);
            case 4:
                return new ChildHolder.StockChildHolder(inflate(parent, R.layout.item_subscribe_stock), showDetail, clickListener);
            case 5:
                return new ChildHolder.NoteChildHolder(inflate(parent, R.layout.item_subscribe_note), showDetail, clickListener);
            case 6:
                return new ParentHistoryHolder(inflate(parent, R.layout.item_subscribe_load_more), loadMoreClick);
            case 7:
                return new ParentDateHolder(inflate(parent, R.layout.item_subscribe_date));
            case 8:
                // Type-8 rows get the fragment's child type; types 9 and 12 pass their own type
                // number.
                return new ParentLoginHolder(inflate(parent, R.layout.item_subscribe_unlogin), loginType);
            case 9:
                return new ParentLoginHolder(inflate(parent, R.layout.item_subscribe_unlogin), 9);
            case 10:
                // Type-10 rows use a plain holder with a fixed layout; onBindViewHolder has no
                // branch for them.
                return new RecyclerView.ViewHolder(inflate(parent, R.layout.item_subscribe_parent_yz_tip)) {
                };
            case 11:
                return new ParentZDYTipHolder(inflate(parent, R.layout.item_subscribe_parent_zdy_tip), clickListener);
            case 12:
                return new ParentLoginHolder(inflate(parent, R.layout.item_subscribe_unlogin), 12);
        }
        return null;
    }
}
