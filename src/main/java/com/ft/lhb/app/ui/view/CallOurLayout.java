/*
 * Shows QQ and WeChat contact numbers in one text view. The numbers and the time they were fetched
 * are cached in the "device" preferences. If `DateUtils.isSameDay` accepts the stored time, the
 * cached values are shown. Otherwise a "SysAppVersion"/"CallMe" request is posted, and its
 * callback stores the time and the numbers and then updates the text. All three constructors run
 * the same `init`.
 */
package com.ft.lhb.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.utils.DateUtils;
import com.ft.lhb.utils.PreferencesUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallOurLayout extends FrameLayout {

    private TextView textView;

    public CallOurLayout(Context context) {
        super(context);
        init(context);
    }

    public CallOurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallOurLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is inflated with a null parent, its root layout_* attributes are
        // dropped, and addView gives it this FrameLayout's default params.
        View view = inflater.inflate(R.layout.fragment_call_our, null);
        addView(view);
        textView = (TextView)view.findViewById(R.id.call_our_tv);

        boolean sameDay = DateUtils.isSameDay(
                PreferencesUtils.getLong("device", context,"call_our_updata_time",-1L));
        if (sameDay){
            // Values that were never stored show as "------".
            setContactText(
                    PreferencesUtils.getString("device", context,"qq_call","------"),
                    PreferencesUtils.getString("device", context,"wx_call","------")
            );
        }else {
            ParamsHelper phelper = ParamsHelper.getInstance();
            Map<String, String> params = phelper.createParams("SysAppVersion", "CallMe");
            HttpUtils.getInstance().postToServer(context, params, new CallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException {
                    // The time is stored before the fields are read; getString throws
                    // JSONException if "QQ" or "WX" is absent.
                    PreferencesUtils.putLong("device",context,"call_our_updata_time",System.currentTimeMillis());
                    String qq_number = jsonObject.getString("QQ");
                    String wx_number = jsonObject.getString("WX");
                    PreferencesUtils.putString("device",context,"qq_call",qq_number);
                    PreferencesUtils.putString("device",context,"wx_call",wx_number);
                    setContactText(qq_number, wx_number);
                }
            });

        }
    }

    /**
     * The result reads as two lines, e.g. "QQ:12345" then "微信:abc".
     */
    private void setContactText(String qqNumber, String wxNumber) {
        textView.setText("QQ:");
        textView.append(qqNumber);
        textView.append("\n");
        textView.append("微信:");
        textView.append(wxNumber);
    }
}
