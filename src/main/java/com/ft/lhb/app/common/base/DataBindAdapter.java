/*
 * RecyclerView adapter base that binds each list item to a data-binding layout by setting the item
 * at a position as one binding variable on the holder's ViewDataBinding. DataBindSimpleAdapter
 * inflates the layout into a DataBindHolder in onCreateViewHolder and binds it in
 * onBindViewHolder, both going through bindHolder.
 */
package com.ft.lhb.app.common.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DataBindAdapter<T, M extends DataBindAdapter.DataBindHolder>
extends RecyclerView.Adapter{

    /**
     * The list is kept by reference, so changes made through getItems() show in the adapter once
     * it is notified.
     */
    protected List<T> items;
    protected int layoutId;
    /**
     * Binding variable id that receives each item in bindHolder.
     */
    protected int variableId;

    public DataBindAdapter(List<T> items, int layoutId, int variableId) {
        this.items = items;
        this.layoutId = layoutId;
        this.variableId = variableId;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The holder's binding must already be set, and position must be within items, since items.get
     * throws otherwise.
     */
    public void bindHolder(M holder, int position) {
        holder.getBinding().setVariable(variableId, items.get(position));
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((M) holder, position);
    }

    public static class DataBindHolder extends RecyclerView.ViewHolder {

        /**
         * Null until setBinding is called; createHolder sets it right after construction.
         */
        private ViewDataBinding binding;

        public DataBindHolder(View itemView) {
            super(itemView);
        }

        public ViewDataBinding getBinding() {
            return binding;
        }

        public void setBinding(ViewDataBinding binding) {
            this.binding = binding;
        }
    }

    public static class DataBindSimpleAdapter<T>
    extends DataBindAdapter<T, DataBindHolder>{

        public DataBindSimpleAdapter(List items, int layoutId, int variableId) {
            super(items, layoutId, variableId);
        }

        public DataBindHolder createHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself; the
            // holder wraps the binding's root view and keeps the binding.
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId,
                    parent, false);
            DataBindHolder holder = new DataBindHolder(binding.getRoot());
            holder.setBinding(binding);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.bindHolder((DataBindHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
