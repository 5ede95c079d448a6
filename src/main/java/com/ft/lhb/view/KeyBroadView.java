/*
 * Builds an on-screen keyboard in the constructor from ROWS, with one TextView per character plus
 * delete and hide keys. Each key's tag holds its label, and onClick dispatches on it: hide closes
 * the keyboard, delete calls onDeleteKey, and any other key sends its character to onKeyInput. A
 * long press on delete starts repeatDelete, which deletes every 50 ms until the finger lifts, then
 * calls onDeleteRepeat. show attaches the view to the bottom of the activity's content on first
 * use, and hide only makes it GONE.
 */
package com.ft.lhb.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜股票用的自定义键盘：数字键、字母键(代码或简称)、删除键(长按连续删除)和收起键，
 * show()时加在Activity内容的底部
 */
public class KeyBroadView extends LinearLayout implements View.OnClickListener {

    private static final String[] ROWS = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
    private static final String KEY_DELETE = "删除";
    private static final String KEY_HIDE = "收起";

    private final Activity activity;
    private onCustomKeyListener listener;
    /**
     * Set by repeatDelete and cleared on release or hide. It lets the touch listener tell a
     * long-press release from a plain tap, so onDeleteRepeat fires only after a repeat.
     */
    private boolean repeating;

    // 长按删除：每50ms删除一个字符，直到松开
    private final Runnable repeatDelete = new Runnable() {
        // The first delete happens right away on long press. The runnable then reposts itself and
        // stops only when removeCallbacks runs.
        @Override
        public void run() {
            repeating = true;
            if (listener != null) {
                listener.onDeleteKey();
            }
            postDelayed(this, 50);
        }
    };

    public KeyBroadView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#D1D5DB"));
        // Being clickable, the keyboard consumes touches in the gaps between keys so they don't
        // reach views underneath.
        setClickable(true);
        int pad = dp(3);
        setPadding(pad, pad, pad, pad);
        // The last row also gets the delete and hide keys after its letters.
        for (int i = 0; i < ROWS.length; i++) {
            LinearLayout row = new LinearLayout(activity);
            for (char c : ROWS[i].toCharArray()) {
                addKey(row, String.valueOf(c), 1);
            }
            if (i == ROWS.length - 1) {
                addKey(row, KEY_DELETE, 1.5f);
                addKey(row, KEY_HIDE, 1.5f);
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void addKey(LinearLayout row, String text, float weight) {
        TextView key = new TextView(activity);
        key.setText(text);
        key.setTag(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(18);
        key.setTextColor(Color.parseColor("#222222"));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#9CA3AF")));
        // Keys with labels longer than one character (delete and hide) get a grey background, and
        // single characters get white. The pressed state is added first so it matches before the
        // default.
        bg.addState(new int[]{}, new ColorDrawable(text.length() > 1 ? Color.parseColor("#E5E7EB") : Color.WHITE));
        key.setBackgroundDrawable(bg);
        key.setOnClickListener(this);
        if (KEY_DELETE.equals(text)) {
            key.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    post(repeatDelete);
                    // Returning true consumes the long press, so onClick doesn't delete one extra
                    // character when the finger lifts.
                    return true;
                }
            });
            key.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && repeating) {
                        removeCallbacks(repeatDelete);
                        repeating = false;
                        if (listener != null) {
                            listener.onDeleteRepeat();
                        }
                    }
                    // Returns false so the normal click and long-click handling still see the
                    // events.
                    return false;
                }
            });
        }
        // Width 0 with a weight makes keys share the row. The last row's seven letters at 1 plus
        // two keys at 1.5 total 10, the same as the ten-key top row.
        LayoutParams params = new LayoutParams(0, dp(44), weight);
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        row.addView(key, params);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        if (KEY_HIDE.equals(key)) {
            hide();
        } else if (listener != null) {
            if (KEY_DELETE.equals(key)) {
                listener.onDeleteKey();
            } else {
                listener.onKeyInput(key);
            }
        }
    }

    public void setOnCustomKeyListener(onCustomKeyListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Adds itself only once; later calls just change visibility. If the content view isn't
        // found, nothing is shown.
        if (getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // Gravity.BOTTOM in FrameLayout params pins the keyboard to the bottom, drawn over the
            // other content.
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Stops a running repeat so deletes don't continue after hiding. The view stays attached.
        removeCallbacks(repeatDelete);
        repeating = false;
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    /**
     * 键盘输入的回调
     */
    public interface onCustomKeyListener {
        // 输入一个字符
        void onKeyInput(String input);

        // 删除光标前的一个字符
        void onDeleteKey();

        // 长按连续删除结束
        void onDeleteRepeat();
    }
}
