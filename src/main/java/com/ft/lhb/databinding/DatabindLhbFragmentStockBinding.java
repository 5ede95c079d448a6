/*
 * Binds one StockDetail record to a stock row of twelve views: name and ID texts, up to two list
 * labels, a join number, two trend texts and four flag icons. Setting the record marks it dirty
 * and requests a rebind. executeBindings then reads every getter and derives visibility, icon
 * sizes and drawables from the flags. It writes all views in one block. Two inputs drive most of
 * the layout: showNum above 2 picks the smaller icon size and other drawables, and the size of the
 * bangs list decides how many label views show.
 */
package com.ft.lhb.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ft.lhb.BR;
import com.ft.lhb.R;
import com.ft.lhb.app.common.BindDataStatic;
import com.ft.lhb.app.main.lhb.dao.StockDetail;

import java.util.List;

public class DatabindLhbFragmentStockBinding extends ViewDataBinding {

    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray sViewsWithIds = null;

    /**
     * These eight views are public so callers can reach them directly; the rest are bound only
     * through executeBindings.
     */
    public final TextView bangFirstText;
    public final TextView bangSecondText;
    public final ImageView daIcon;
    public final TextView idText;
    public final TextView nameText;
    public final ImageView tIcon;
    public final ImageView threeDayIcon;
    public final ImageView tongIcon;
    private final LinearLayout root;
    private final TextView increaseAmountText;
    private final TextView buyInText;
    private final TextView joinNumText;
    /**
     * Bit 0x1 in mDirtyFlags marks a new record and 0x2 a full invalidation; higher bits are set
     * inside executeBindings only, to record which side of each condition was taken in the current
     * pass.
     */
    private StockDetail stockDetail;

    private long mDirtyFlags = -1L;

    public DatabindLhbFragmentStockBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // The 12 indices follow the layout's binding tags; for example index 7 is the first label
        // text and index 3 the da icon, so reordering the layout needs these casts changed to
        // match.
        final Object[] os = mapBindings(bindingComponent, view, 12, includedLayouts, sViewsWithIds);
        this.bangFirstText = (TextView) os[7];
        this.bangFirstText.setTag(null);
        this.bangSecondText = (TextView) os[8];
        this.bangSecondText.setTag(null);
        this.daIcon = (ImageView) os[3];
        this.daIcon.setTag(null);
        this.idText = (TextView) os[6];
        this.idText.setTag(null);
        this.nameText = (TextView) os[1];
        this.nameText.setTag(null);
        this.tIcon = (ImageView) os[5];
        this.tIcon.setTag(null);
        this.threeDayIcon = (ImageView) os[2];
        this.threeDayIcon.setTag(null);
        this.tongIcon = (ImageView) os[4];
        this.tongIcon.setTag(null);
        this.root = (LinearLayout) os[0];
        this.root.setTag(null);
        this.increaseAmountText = (TextView) os[10];
        this.increaseAmountText.setTag(null);
        this.buyInText = (TextView) os[11];
        this.buyInText.setTag(null);
        this.joinNumText = (TextView) os[9];
        this.joinNumText.setTag(null);
        setRootTag(view);
        // Ensures the first frame binds even with no record set; then all flags read false, so the
        // four icons and both label views are gone.
        invalidateAll();
    }

    public static DatabindLhbFragmentStockBinding bind(View view, DataBindingComponent bindingComponent) {

        if (!"layout/databind_lhb_fragment_stock_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DatabindLhbFragmentStockBinding(bindingComponent, view);
    }

    public void setStockDetail(StockDetail stockDetail) {
        this.stockDetail = stockDetail;
        synchronized (this) {
            // Written under the lock that executeBindings uses to take and clear the flags.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.stockDetail);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {

            // Any other id returns false so the caller can tell the variable does not belong to
            // this layout.
            case BR.stockDetail: {
                setStockDetail((StockDetail) variable);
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
        // No observable fields are tracked, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are snapshotted and cleared atomically, so a record set during binding triggers a
        // new pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean stockDetailTong = false;
        boolean stockDetailT = false;
        String stockDetailIncreaseAmount = null;
        String stockDetailBuyIn = null;
        String secondBang = null;
        String firstBang = null;
        boolean stockDetailThreeDay = false;
        String stockDetailID = null;
        String stockDetailName = null;
        String stockDetailJoinNum = null;
        int stockDetailShowNum = 0;
        boolean stockDetailDaZong = false;
        Drawable tongIconDrawable = null;
        Drawable daIconDrawable = null;
        boolean joinNumEmpty = false;
        List<String> stockDetailBangs = null;
        boolean showNumOverTwo = false;
        int tongVisibility = 0;
        int tVisibility = 0;
        int threeDayVisibility = 0;
        int daZongVisibility = 0;
        float daIconWidth = 0;
        float tongIconWidth = 0;
        StockDetail stockDetail = this.stockDetail;

        int stockDetailBangsSize = 0;
        int joinNumVisibility = 0;
        int bangFirstVisibility = 0;
        int bangSecondVisibility = 0;
        String secondBangOrEmpty = null;
        String firstBangOrEmpty = null;

        if ((dirtyFlags & 0x3L) != 0) {


            // A null record leaves every flag false, showNum 0, bangs null and every string null.
            if (stockDetail != null) {
                // read stockDetail.showNum
                stockDetailShowNum = stockDetail.getShowNum();
                // read stockDetail.bangs
                stockDetailBangs = stockDetail.getBangs();
                // read stockDetail.joinNum
                stockDetailJoinNum = stockDetail.getJoinNum();
                // read stockDetail.name
                stockDetailName = stockDetail.getName();
                // read stockDetail.tong
                stockDetailTong = stockDetail.isTong();
                // read stockDetail.t
                stockDetailT = stockDetail.isT();
                // read stockDetail.buyIn
                stockDetailBuyIn = stockDetail.getBuyIn();
                // read stockDetail.threeDay
                stockDetailThreeDay = stockDetail.isThreeDay();
                // read stockDetail.daZong
                stockDetailDaZong = stockDetail.isDaZong();
                // read stockDetail.ID
                stockDetailID = stockDetail.getID();
                // read stockDetail.increaseAmount
                stockDetailIncreaseAmount = stockDetail.getIncreaseAmount();
            }
            // These blocks each set one of two bits per boolean flag, recording which branch the
            // pass takes.
            if ((dirtyFlags & 0x3L) != 0) {
                if (stockDetailTong) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (stockDetailT) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (stockDetailThreeDay) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (stockDetailDaZong) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }


            // showNumOverTwo picks icon size and artwork: showNum 3 gives the small dimension with
            // icon_da and icon_tong, while showNum 2 or less gives the normal dimension with
            // icon_da_zong and icon_tong_cheng.
            showNumOverTwo = stockDetailShowNum > 2;
            // TextUtils.isEmpty is true for both null and "", so a missing join number hides its
            // view.
            joinNumEmpty = TextUtils.isEmpty(stockDetailJoinNum);
            tongVisibility = stockDetailTong ? View.VISIBLE : View.GONE;
            tVisibility = stockDetailT ? View.VISIBLE : View.GONE;
            threeDayVisibility = stockDetailThreeDay ? View.VISIBLE : View.GONE;
            daZongVisibility = stockDetailDaZong ? View.VISIBLE : View.GONE;
            if ((dirtyFlags & 0x3L) != 0) {
                if (showNumOverTwo) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000000L;
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000000L;
                    dirtyFlags |= 0x4000000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (joinNumEmpty) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }


            // A null list counts as size 0, so every later size test works without a null check.
            stockDetailBangsSize = stockDetailBangs != null ? stockDetailBangs.size() : 0;
            // getDimension returns pixels as a float; the value is cut to int when applied below.
            daIconWidth = showNumOverTwo ? daIcon.getResources().getDimension(R.dimen.lhb_stock_table_s) : daIcon.getResources().getDimension(R.dimen.lhb_stock_table);
            tongIconWidth = showNumOverTwo ? tongIcon.getResources().getDimension(R.dimen.lhb_stock_table_s) : tongIcon.getResources().getDimension(R.dimen.lhb_stock_table);
            if (showNumOverTwo) {
                daIconDrawable = DynamicUtil.getDrawableFromResource(daIcon, R.drawable.icon_da);
            } else {
                daIconDrawable = DynamicUtil.getDrawableFromResource(daIcon, R.drawable.icon_da_zong);
            }
            if (showNumOverTwo) {
                tongIconDrawable = DynamicUtil.getDrawableFromResource(tongIcon, R.drawable.icon_tong);
            } else {
                tongIconDrawable = DynamicUtil.getDrawableFromResource(tongIcon, R.drawable.icon_tong_cheng);
            }
            joinNumVisibility = joinNumEmpty ? View.GONE : View.VISIBLE;
            // With bangs ["a"], the size is 1: the first label shows "a" and the second is gone
            // with text "".
            bangSecondVisibility = (stockDetailBangsSize > 1) ? View.VISIBLE : View.GONE;
            bangFirstVisibility = (stockDetailBangsSize > 0) ? View.VISIBLE : View.GONE;
            // Bit 0x80000 is set only when the list has at least two items, and it gates the
            // get(1) read below, so a one-item list is never indexed at 1.
            if ((stockDetailBangsSize > 1)) {
                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= 0x80000L;
                    dirtyFlags |= 0x800000L;
                }
            } else {
                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= 0x40000L;
                    dirtyFlags |= 0x400000L;
                }
            }
            // Likewise bit 0x8 is set only for a non-empty list and gates the get(0) read.
            if ((stockDetailBangsSize > 0)) {
                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20000L;
                }
            } else {
                if ((dirtyFlags & 0x3L) != 0) {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10000L;
                }
            }
        }

        // Runs only when the size test passed in this pass, so index 1 exists.
        if ((dirtyFlags & 0x80000L) != 0) {

            // read stockDetail.bangs

            if (stockDetailBangs != null) {
                // read stockDetail.bangs[1]
                secondBang = stockDetailBangs.get(1);
            }
        }

        if ((dirtyFlags & 0x8L) != 0) {

            // read stockDetail.bangs

            if (stockDetailBangs != null) {
                // read stockDetail.bangs[0]
                firstBang = stockDetailBangs.get(0);
            }
        }


        if ((dirtyFlags & 0x3L) != 0) {

            // When the list is too short, the label gets "" instead of a possibly null or stale
            // value.
            secondBangOrEmpty = stockDetailBangsSize > 1 ? secondBang : "";
            firstBangOrEmpty = stockDetailBangsSize > 0 ? firstBang : "";
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.bangFirstText.setVisibility(bangFirstVisibility);
            TextViewBindingAdapter.setText(this.bangFirstText, firstBangOrEmpty);
            this.bangSecondText.setVisibility(bangSecondVisibility);
            TextViewBindingAdapter.setText(this.bangSecondText, secondBangOrEmpty);
            // The width goes through BindDataStatic.setLayoutWidth with the float cast to int, for
            // example 24.5 becomes 24.
            BindDataStatic.setLayoutWidth(this.daIcon, ((int) (daIconWidth)));
            this.daIcon.setVisibility(daZongVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.daIcon, daIconDrawable);
            TextViewBindingAdapter.setText(this.idText, stockDetailID);
            TextViewBindingAdapter.setText(this.nameText, stockDetailName);
            this.tIcon.setVisibility(tVisibility);
            this.threeDayIcon.setVisibility(threeDayVisibility);
            BindDataStatic.setLayoutWidth(this.tongIcon, ((int) (tongIconWidth)));
            this.tongIcon.setVisibility(tongVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.tongIcon, tongIconDrawable);
            // Both trend values go through BindDataStatic.setTrendText instead of plain setText,
            // so their display depends on that helper.
            BindDataStatic.setTrendText(this.increaseAmountText, stockDetailIncreaseAmount);
            BindDataStatic.setTrendText(this.buyInText, stockDetailBuyIn);
            this.joinNumText.setVisibility(joinNumVisibility);
            TextViewBindingAdapter.setText(this.joinNumText, stockDetailJoinNum);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags, dropping any pending 0x1; bit 0x2 alone still makes the next
            // pass rebind all views.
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
