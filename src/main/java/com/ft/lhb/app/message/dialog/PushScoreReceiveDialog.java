/*
 * Shows a claim dialog for coin rewards from either a message or a push, and reports successful
 * claims through ReceiveScoreListener. showMessage or showPushInfo must fill the text, choose the
 * button label and store the claim id before the dialog is shown. A button click posts giveCoin
 * only while the label is the claim or open label. The response switches the label to its done
 * form, and a positive gain updates the cached user and the database, plays a flying-score
 * animation and notifies the listener. Any other label just dismisses.
 */
package com.ft.lhb.app.message.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.message.MessageBean;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分领取弹窗，领取消息或推送中的积分
 */
public class PushScoreReceiveDialog extends Dialog {
    private TextView titleText, contentText, addText;
    private Button actionButton;
    /**
     * Claim id; while it is null every button click returns early, including the dismiss branch.
     */
    private String giveLhbId;
    private ReceiveScoreListener receiveListener;

    /**
     * Callback for hosts that must refresh after coins arrive; PushScoreDialog also holds one of
     * these.
     */
    public interface ReceiveScoreListener {
        void onScoreReceived();
    }

    public PushScoreReceiveDialog(final Context context) {
        super(context, R.style.dialog_all_srceen);
        setContentView(R.layout.dialog_receive_score);
        // The cast requires an Activity context; any other Context throws ClassCastException.
        setOwnerActivity((Activity) context);
        titleText = (TextView) findViewById(R.id.dialog_one_title);
        contentText = (TextView) findViewById(R.id.dialog_one_text);
        addText = (TextView) findViewById(R.id.dialog_receive_add_txt);
        actionButton = (Button) findViewById(R.id.dialog_one_btn);
        setCancelable(true);
        View contextLayout = findViewById(R.id.context_layout);
        // Content width is fixed at 70% of the screen width, for example 756 px on a 1080 px
        // screen.
        contextLayout.getLayoutParams().width = (int) (Config.screenWidth * 0.7);
        // A clickable content view takes taps on itself, so only taps on the surrounding root
        // reach the dismissing listener below.
        contextLayout.setClickable(true);
        findViewById(R.id.dialog_receive_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushScoreReceiveDialog.this.dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears any view animation left on the score label when the dialog closes.
                addText.clearAnimation();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giveLhbId == null) return;
                // Only the claim and open labels post a request; the done and expired labels fall
                // through to dismiss.
                if (actionButton.getText().equals("领取积分") || actionButton.getText().equals("立即打开")) {
                    try {
                        HttpUtils.getInstance().postToServer(MyApplication.getInstance(), HttpMap.giveCoin(giveLhbId),
                                new CallBack() {
                                    @Override
                                    public void onSuccess(JSONObject json) throws JSONException {
                                        String newScore = json.getString("Coin");
                                        // Gain is the new server total minus the cached total:
                                        // Coin "80" against a cached "50" gives 30, shown as
                                        // "+30积分".
                                        int addScore = Integer.valueOf(newScore)-Integer.valueOf(MyApplication.getInstance().getUserInfo().getLongHuB());
                                        // The label switches before the gain is checked, so even a
                                        // zero gain marks the reward as taken and the next click
                                        // dismisses.
                                        if(actionButton.getText().equals("领取积分")){
                                            actionButton.setText("已领取");
                                        }else{//立即打开
                                            actionButton.setText("已打开");
                                        }
                                        actionButton.setTextColor(Color.GRAY);
                                        // Only a positive gain updates storage, animates and
                                        // notifies; otherwise the dialog stays open with the done
                                        // label.
                                        if (addScore > 0) {
                                            MyApplication.getInstance().getUserInfo().setLongHuB(newScore);
                                            DBHelper.getInstance(MyApplication.getInstance()).updateUserField("lhb", newScore);
                                            addText.setText("+" + addScore + "积分");
                                            AnimatorSet set = new AnimatorSet();
                                            // The label flies to Y −screenHeight/2 with no dp
                                            // offset and shrinks to 10%: on a 1920 px tall screen
                                            // it ends at −960.
                                            set.playTogether(ObjectAnimator.ofFloat(addText, "translationY", 0, -Config.screenHeight / 2),
                                                    ObjectAnimator.ofFloat(addText, "translationX", 0, +Config.screenWidth / 2 - CalculateUtils.dpToPx(PushScoreReceiveDialog.this.getContext(), 25)),
                                                    ObjectAnimator.ofFloat(addText, "scaleY", 1F, 0.1F),
                                                    ObjectAnimator.ofFloat(addText, "scaleX", 1F, 0.1F));
                                            set.setInterpolator(new AccelerateInterpolator(3F));
                                            set.setDuration(1500);
                                            set.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    addText.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {
                                                }
                                            });
                                            addText.setVisibility(View.VISIBLE);
                                            set.start();
                                            // Fired only after storage has been updated, so
                                            // listeners read the new total.
                                            if (receiveListener != null) receiveListener.onScoreReceived();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    PushScoreReceiveDialog.this.dismiss();
                }
            }
        });
    }

    public PushScoreReceiveDialog showMessage(MessageBean message) {
        if (message != null) {
            titleText.setText(message.getTitle());
            contentText.setText(message.getContent());
            // A missing isGet or any value other than "0", "1" or "2" leaves the button label
            // unchanged.
            if ("0".equals(message.getIsGet())) {// 0未领取 1已领取 2已过期
                // Type 30 gets the open wording and other types the claim wording; the click
                // handler accepts both.
                if (message.getType() == 30) { // 立即打开
                    actionButton.setText("立即打开");
                } else {
                    actionButton.setText("领取积分");
                }
                actionButton.setTextColor(ResouceUtils.getColorById(R.color.text_select));
            } else if ("1".equals(message.getIsGet())) {
                if (message.getType() == 30) {
                    actionButton.setText("已打开");
                } else {
                    actionButton.setText("已领取");
                }
                actionButton.setTextColor(Color.GRAY);
            } else if ("2".equals(message.getIsGet())) {
                // The expired state keeps the current text colour and only changes the label.
                actionButton.setText("已过期");
            }
            // The id is stored even for claimed or expired messages; a null id makes the button
            // inert.
            giveLhbId = message.getGiveLhbID();
            show();
        }
        // Returns this for chaining; a null message leaves the dialog unchanged and hidden.
        return this;
    }

    public PushScoreReceiveDialog showPushInfo(PushInfo pushInfo) {
        if (pushInfo != null) {
            titleText.setText(pushInfo.getTitle());
            contentText.setText(pushInfo.getDescription());
            // A push always starts unclaimed, with the claim label and the select colour.
            actionButton.setText("领取积分");
            actionButton.setTextColor(ResouceUtils.getColorById(R.color.text_select));
            // As in PushScoreDialog, the push URL field carries the claim id.
            giveLhbId = pushInfo.getUrl();
            show();
        }
        return this;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setReceiveListener(ReceiveScoreListener receiveListener) {
        this.receiveListener = receiveListener;
    }
}
