/*
 * Shows a dialog with a title label, an edit field and a confirm button whose click handler comes
 * from the caller. showEdit fills the field and, in modify mode, keeps the button grey and
 * unclickable until the text differs from the default, using one TextWatcher that is swapped on
 * each call. The caller reads the trimmed text with getInputText and can close the keyboard with
 * hideKeyboard.
 */
package com.ft.lhb.app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.often.Config;

/**
 * 自定义弹窗-备注编辑
 *
 */
public final class EditNoteDialog extends Dialog {
    private TextView nameLabel;
    private EditText editText;
    private TextView confirmButton;
    private TextWatcher modifyWatcher;

    /**
     * Only this constructor inflates the views; showEdit and getInputText need them, so the
     * two-argument constructor alone leaves those fields null.
     */
    public EditNoteDialog(final Context context) {
        this(context, R.style.dialog_notitle);
        initView(context);
    }

    public EditNoteDialog(final Context context, final int theme) {
        super(context, theme);
    }

    @SuppressLint("InflateParams")
    private void initView(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        editText = (EditText) contentView.findViewById(R.id.dialog_edit_txt);
        confirmButton = (TextView) contentView.findViewById(R.id.dialog_edit_btn);
        nameLabel = (TextView) contentView.findViewById(R.id.dialog_edit_name);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(contentView);

        WindowManager.LayoutParams para = getWindow().getAttributes();

        // Width is 90% of Config.screenWidth, and the height follows the content.
        para.width = (int) (Config.screenWidth * 0.9);
        para.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(para);
    }

    public void hideKeyboard() {
        // Does nothing when the views were never inflated.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示编辑弹窗 name 为标题 defText 为默认文本 listener 为监听器 modify 为是否修改模式
     */
    public void showEdit(String name, final String defText, View.OnClickListener listener,
                         boolean modify) {
        // Resets the label to the system OK text on each call; modify mode overwrites it below.
        confirmButton.setText(android.R.string.ok);
        if (modifyWatcher != null)
            editText.removeTextChangedListener(modifyWatcher);

        // A null defText keeps whatever text the field already holds; otherwise the cursor goes to
        // the end of the default text.
        if (defText != null) {
            editText.setText(defText);
            editText.setSelection(defText.length());
        }

        // In modify mode the button is disabled until the text differs from defText. Each call
        // replaces the watcher of the call before.
        if (modify) {
            confirmButton.setText("修改");
            confirmButton.setBackgroundResource(R.drawable.gray_fillet_unclick);
            confirmButton.setClickable(false);

            editText.addTextChangedListener(modifyWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Compares the untrimmed text with defText, so adding only a space enables the
                    // button, although getInputText trims that space away.
                    if (!editText.getText().toString().equals(defText)) {
                        confirmButton.setClickable(true);
                        confirmButton.setBackgroundResource(R.drawable.btn_red_fillet_selector);
                    } else {
                        confirmButton.setClickable(false);
                        confirmButton.setBackgroundResource(R.drawable.gray_fillet_unclick);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        nameLabel.setText(name);
        confirmButton.setOnClickListener(listener);
        // Setting a listener makes the button clickable; in modify mode it waits for a change.
        confirmButton.setClickable(!modify);
        this.show();
    }

    public String getInputText() {
        // Leading and trailing whitespace is removed.
        return editText.getText().toString().trim();
    }
}
