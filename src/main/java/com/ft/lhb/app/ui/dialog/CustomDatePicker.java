/*
 * Builds and immediately shows a bottom popup with year, month and day wheels, dims the activity
 * while it is open, and reports the confirmed date to an onDateSetListener. initData fills a year
 * list from 2000 to the current year plus zero-padded month and day lists. showDatePopup binds
 * these lists to the wheels and positions them on the selected date, and setCahngeListener trims
 * the shared visibleDays list whenever the year or month wheel stops. The year, month and day
 * fields hold the current choice and are read on confirm, which clamps a future date to today; the
 * listener may be set after construction because it is only read when the button is pressed.
 */
package com.ft.lhb.app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ft.lhb.R;
import com.ft.lhb.app.common.entity.DateHolder;
import com.ft.lhb.utils.DateUtils;
import com.ft.lhb.view.wheelview.OnWheelScrollListener;
import com.ft.lhb.view.wheelview.WheelAdapter;
import com.ft.lhb.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义弹窗-日期选择
 *
 */
public class CustomDatePicker {

    /**
     * All 31 zero-padded day labels; visibleDays is a prefix of this list whose length is the day
     * count of the chosen month.
     */
    private final List<String> allDays = new ArrayList<String>();
    private final List<String> months = new ArrayList<String>();
    private final List<String> years = new ArrayList<String>();
    /**
     * Shared with the day wheel's adapter, so clearing and refilling it changes what that wheel
     * shows.
     */
    private List<String> visibleDays = new ArrayList<String>();
    /**
     * Taken once at construction and used as today for the default date and for clamping on
     * confirm.
     */
    private Calendar calendar = Calendar.getInstance();

    private Activity activity;
    private DateHolder selectedDate;
    private onDateSetListener listener;
    private WheelView dayWheel;

    /**
     * Current selection, updated by scroll events and the confirm button; month is 1-based.
     */
    private int year;
    private int month;
    private int day;

    /**
     * 选择日期事件
     *
     */
    public interface onDateSetListener {
        void onDateSet(DateHolder date);
    }

    /**
     * 构造函数 activity 为上下文
     */
    public CustomDatePicker(Activity activity, DateHolder selectedDate) {
        this.activity = activity;
        this.selectedDate = selectedDate;
        initData();
        showDatePopup();
    }

    /**
     * 解析日期 如：2014-12-12
     */
    public static DateHolder parseDate(String date) {
        // Splits on '-' and expects year, month and day in that order, so 2014-12-12 gives year
        // 2014, month 12, day 12. Any other part count gives null, and a non-numeric part throws
        // NumberFormatException from Integer.valueOf.
        DateHolder holder = new DateHolder();
        String[] strs = date.split("-");
        if (strs.length != 3) {
            holder = null;
        } else {
            holder.setDay(Integer.valueOf(strs[2]));
            holder.setMonth(Integer.valueOf(strs[1]));
            holder.setYear(Integer.valueOf(strs[0]));
        }
        return holder;
    }

    /**
     * 格式化日期 2014-12-12
     */
    public static String formatDate(DateHolder date) {
        // Pads month and day below 10 with a leading zero, so year 2014, month 3, day 5 gives
        // 2014-03-05; the year is written as is.
        StringBuffer formatDate = new StringBuffer();
        formatDate.append(date.getYear()).append("-");
        formatDate.append(date.getMonth() < 10 ? "0" + date.getMonth() : date
                .getMonth()).append("-");
        formatDate.append(date.getDay() < 10 ? "0" + date.getDay() : date
                .getDay());
        return formatDate.toString();
    }

    private void initData() {
        // 获取当前年月日
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Without a preselected date, today's date is used.
        if (selectedDate == null) {
            selectedDate = new DateHolder();
            selectedDate.setDay(day);
            selectedDate.setMonth(month);
            selectedDate.setYear(year);
        }

        // 获取年集合
        for (int i = 2000; i <= year; i++) {
            years.add(String.valueOf(i));
        }

        // 获取日、月集合
        for (int i = 1; i <= 31; i++) {

            // One pass fills both lists: days get 01 to 31, and months stop at 12 because values
            // from 13 up are skipped for months.
            if (i < 10) {
                allDays.add("0" + String.valueOf(i));
                months.add("0" + String.valueOf(i));
            } else {
                allDays.add(String.valueOf(i));
                if (i < 13) {
                    months.add(String.valueOf(i));
                }
            }

        }

    }

    private void setupWheel(WheelView wheel, final List<String> items) {
        // Each call installs a new adapter over the given list; the day wheel is reset this way
        // after visibleDays changes so it picks up the new length.
        wheel.setVisibleItems(3);
        wheel.setAdapter(new WheelAdapter() {
            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            public String getItem(int index) {
                return items.get(index);
            }

            @Override
            public int getMaxItemLength() {
                return items.size();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showDatePopup() {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.wheelview_layout, null);
        final WheelView wheelYears = (WheelView) view
                .findViewById(R.id.wheelview_year);
        final WheelView wheelMonths = (WheelView) view
                .findViewById(R.id.wheelview_month);
        dayWheel = (WheelView) view
                .findViewById(R.id.wheelview_day);

        wheelYears.setCyclic(false);
        wheelMonths.setCyclic(true);
        dayWheel.setCyclic(true);

        setupWheel(wheelYears, years);
        setupWheel(wheelMonths, months);

        // This first fill uses today's year and month only so the day wheel has content; it is
        // rebuilt below once the selected year and month are known.
        visibleDays
                .addAll(allDays.subList(0, DateUtils.getDaysInMonth(year, month)));
        setupWheel(dayWheel, visibleDays);

        wheelYears.setTag("year");
        wheelMonths.setTag("month");
        dayWheel.setTag("day");

        String sYear = String.valueOf(selectedDate.getYear());
        // If the selected year lies outside 2000 through the current year, the wheel shows the
        // last year and the year field keeps the current year.
        if (years.contains(sYear)) {
            int len = years.size();
            for (int i = 0; i < len; i++) {
                if (sYear.equals(years.get(i))) {
                    year = Integer.valueOf(years.get(i));
                    wheelYears.setCurrentItem(i);
                }
            }
        } else {
            wheelYears.setCurrentItem(years.size() - 1);
        }

        month = selectedDate.getMonth();
        // Wheel indexes are 0-based, so month 12 sits at index 11; the same holds for the day
        // below.
        wheelMonths.setCurrentItem(month - 1);

        day = selectedDate.getDay();
        visibleDays.clear();
        visibleDays
                .addAll(allDays.subList(0, DateUtils.getDaysInMonth(year, month)));
        setupWheel(dayWheel, visibleDays);
        dayWheel.setCurrentItem(day - 1);

        // Only the year and month wheels get scroll listeners; the day is read from its wheel when
        // confirm is pressed.
        wheelYears.addScrollListener(new setCahngeListener());
        wheelMonths.addScrollListener(new setCahngeListener());

        final PopupWindow popup = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.anim_popup_dir);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // Dims the activity to half opacity while the popup is open; the dismiss listener restores
        // full opacity, including when the popup closes on an outside touch.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });

        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        view.findViewById(R.id.wheel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                if (listener != null) {
                    // Reads the label at the day wheel's position, so the day lies within the
                    // visible days of the chosen month.
                    day = Integer.valueOf(visibleDays.get(dayWheel.getCurrentItem()));

                    // Clamps a future pick to today. A later month in the current year becomes
                    // today's month and day, and a later day in the current month becomes today's
                    // day; for example, if today is the 10th and the 20th of this month was
                    // chosen, 10 is reported.
                    if (year == calendar.get(Calendar.YEAR) &&
                            month > calendar.get(Calendar.MONTH) + 1) {
                        month = calendar.get(Calendar.MONTH) + 1;
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                    } else if (year == calendar.get(Calendar.YEAR) &&
                            month == calendar.get(Calendar.MONTH) + 1 &&
                            day > calendar.get(Calendar.DAY_OF_MONTH)) {
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                    }

                    selectedDate.setYear(year);
                    selectedDate.setMonth(month);
                    selectedDate.setDay(day);

                    // The DateHolder passed in, or the one created in initData, is updated in
                    // place and handed to the listener.
                    listener.onDateSet(selectedDate);
                }
            }
        });
    }

    private class setCahngeListener implements OnWheelScrollListener {

        @Override
        public void onScrollingStarted(WheelView view) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Before visibleDays is refilled, the day wheel moves back to the last valid index so
            // it does not point past the shorter list; if day 31 is selected and the new month has
            // 30 days, pos is 29 and the wheel moves to 30.
            if (wheel.getTag().equals("year")) {
                year = Integer.valueOf(years.get(wheel.getCurrentItem()));
                int pos = DateUtils.getDaysInMonth(year, month) - 1;
                if (dayWheel.getCurrentItem() > pos) {
                    dayWheel.setCurrentItem(pos);
                }
                visibleDays.clear();
                visibleDays.addAll(allDays.subList(0,
                        DateUtils.getDaysInMonth(year, month)));
                setupWheel(dayWheel, visibleDays);
            } else if (wheel.getTag().equals("month")) {
                // Month labels are zero-padded strings such as 04, which Integer.valueOf reads as
                // 4.
                month = Integer.valueOf(months.get(wheel.getCurrentItem()));
                int pos = DateUtils.getDaysInMonth(year, month) - 1;
                if (dayWheel.getCurrentItem() > pos) {
                    dayWheel.setCurrentItem(pos);
                }
                visibleDays.clear();
                visibleDays.addAll(allDays.subList(0,
                        DateUtils.getDaysInMonth(year, month)));
                setupWheel(dayWheel, visibleDays);
            }
        }
    }

    public void setOnDateSetListener(onDateSetListener listener) {
        this.listener = listener;
    }
}
