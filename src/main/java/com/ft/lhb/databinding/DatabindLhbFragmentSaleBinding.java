/*
 * Binds one SaleDetail record to a row of four text views: name, buy string, sell string and
 * number. Setting the record through setSaleDetail or setVariable marks it dirty and requests a
 * rebind. The framework then calls executeBindings, which reads the record's getters and pushes
 * the values into the views. Dirty bits are shared between these calls under a lock on the binding
 * object.
 */
package com.ft.lhb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.BR;
import com.ft.lhb.app.main.lhb.dao.SaleDetail;

public class DatabindLhbFragmentSaleBinding extends ViewDataBinding {

    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout root;
    private final TextView nameView;
    private final TextView buyStrView;
    private final TextView sellStrView;
    private final TextView numView;
    private SaleDetail saleDetail;

    /**
     * Bit 0x1 marks that a new SaleDetail was set and bit 0x2 marks a full invalidation;
     * executeBindings acts when either bit of mask 0x3 is set.
     */
    private long mDirtyFlags = -1L;

    public DatabindLhbFragmentSaleBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // mapBindings yields 5 views, with index 0 the root and 1 to 4 the name, buy, sell and
        // number views; clearing each tag stops the binding tags from being seen as view tags
        // later.
        final Object[] os = mapBindings(bindingComponent, view, 5, includedLayouts, sViewsWithIds);
        this.root = (LinearLayout) os[0];
        this.root.setTag(null);
        this.nameView = (TextView) os[1];
        this.nameView.setTag(null);
        this.buyStrView = (TextView) os[2];
        this.buyStrView.setTag(null);
        this.sellStrView = (TextView) os[3];
        this.sellStrView.setTag(null);
        this.numView = (TextView) os[4];
        this.numView.setTag(null);
        setRootTag(view);
        // Forces a first bind even if no SaleDetail is ever set, so every view gets its text, null
        // or "0", on the first pass.
        invalidateAll();
    }

    public static DatabindLhbFragmentSaleBinding bind(View view, DataBindingComponent bindingComponent) {

        // The root must carry this layout tag; any other layout makes bind fail at once rather
        // than cast the wrong views.
        if (!"layout/databind_lhb_fragment_sale_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DatabindLhbFragmentSaleBinding(bindingComponent, view);
    }


    /**
     * @param saleDetail The root data.
     */
    public void setSaleDetail(SaleDetail saleDetail) {
        this.saleDetail = saleDetail;
        // The flag is written under the same lock that executeBindings uses to read and clear it,
        // so a set made during a pass is kept for the next pass.
        synchronized (this) {
            // Field is dirty.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.saleDetail);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Unknown ids return false so the caller knows this binding has no such variable.
        switch (variableId) {

            case BR.saleDetail: {
                setSaleDetail((SaleDetail) variable);
                break;
            }
            default: {
                variableSet = false;
            }
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The bound record is not observed field by field, so no field change ever triggers a
        // rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so anything set after this point lands in a
        // fresh flag set.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String saleDetailName = null;
        int saleDetailNum = 0;
        String stringValueOfSaleDetailNum = null;
        String saleDetailSellStr = null;
        String saleDetailBuyStr = null;
        SaleDetail saleDetail = this.saleDetail;

        if ((dirtyFlags & 0x3L) != 0) {


            // With a null record all strings stay null and the number stays 0.
            if (saleDetail != null) {
                // read saleDetail.name
                saleDetailName = saleDetail.getName();
                // read saleDetail.sellStr
                saleDetailSellStr = saleDetail.getSellStr();
                // read saleDetail.num
                saleDetailNum = saleDetail.getNum();
                // read saleDetail.buyStr
                saleDetailBuyStr = saleDetail.getBuyStr();
            }


            // The number is always converted, so a null record still shows "0"; a num of 42 shows
            // "42".
            stringValueOfSaleDetailNum = String.valueOf(saleDetailNum);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.nameView, saleDetailName);
            TextViewBindingAdapter.setText(this.buyStrView, saleDetailBuyStr);
            TextViewBindingAdapter.setText(this.sellStrView, saleDetailSellStr);
            TextViewBindingAdapter.setText(this.numView, stringValueOfSaleDetailNum);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are replaced, not OR-ed, so any pending 0x1 bit is dropped; bit 0x2 alone
            // still makes the next pass rebind everything.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
}
