/*
 * Shows a full-screen treasure-box dialog for a pushed reward and claims it when the action button
 * reads "立即打开". showPushInfo must run first: it stores the push type, takes the claim id from the
 * push URL, fills the title and tip, and shows the dialog. On click, type 30 posts a coin claim
 * and, on a positive gain, updates the cached user and the database, then plays the lid and
 * flying-score animations. Type 31 posts a renewal request and shows the voucher state. Both
 * success paths set the button to "已领取", after which a click only dismisses.
 */
package com.ft.lhb.app.message.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.network.ParamsHelper;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.push.dao.PushInfo;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送积分宝箱弹窗，领取积分或订阅券
 */
public class PushScoreDialog extends Dialog {
    /**
     * Push type copied in showPushInfo; the click handler acts only on 30 and 31, and any other
     * value makes the open click do nothing.
     */
    private int type;
    private TextView titleText, tipText, actionButton, addText;
    private ImageView boxImage, contentImage, boxImage1,boxImage2;
    /**
     * Claim id sent with both request types; for type 30 a null value closes the dialog without
     * any request.
     */
    private String giveLhbId;
    /**
     * Notified after a successful claim of either type; each call is guarded by a null check.
     */
    private PushScoreReceiveDialog.ReceiveScoreListener receiveListener;

    public PushScoreDialog(final Context context) {
        super(context, R.style.dialog_all_srceen);
        setContentView(R.layout.popup_push_scorebox);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        setOwnerActivity((Activity) context);
        tipText = (TextView) findViewById(R.id.push_score_box_tip1);
        actionButton = (TextView) findViewById(R.id.push_score_box_btn);
        titleText = (TextView) findViewById(R.id.push_score_box_title);
        addText = (TextView) findViewById(R.id.push_score_box_add);
        boxImage = (ImageView) findViewById(R.id.push_score_box);
        boxImage1 = (ImageView) findViewById(R.id.push_score_box_1);
        boxImage2 = (ImageView) findViewById(R.id.push_score_box_2);//播放后盖动画
        contentImage = (ImageView) findViewById(R.id.push_score_box_img);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text acts as the state: the open label starts a claim, the received
                // or expired label only closes the dialog, and any other text is ignored.
                if (actionButton.getText().equals("立即打开")) {
                    switch (type) {
                        case 30:
                            if (giveLhbId == null) {
                                PushScoreDialog.this.dismiss();
                                return;
                            }
                            // Disabled while the claim is in flight so repeated taps do not post
                            // it again; onSuccess re-enables it.
                            actionButton.setClickable(false);
                            HttpUtils.getInstance().postToServer(MyApplication.getInstance(), HttpMap.giveCoin(giveLhbId),
                                    new CallBack() {
                                        @Override
                                        protected void showError(Context context, int code, String message, boolean showErr) {
                                            // On a failed request the dialog is made cancelable
                                            // again before the shared error handling runs.
                                            PushScoreDialog.this.setCancelable(true);
                                            super.showError(context, code, message, showErr);
                                        }

                                        @Override
                                        public void onSuccess(JSONObject json) throws JSONException {
                                            actionButton.setClickable(true);
                                            String newScore = json.getString("Coin");
                                            // Gain is the server's new total minus the cached
                                            // total, both parsed as integers: Coin "150" against a
                                            // cached "100" gives 50, so the tip and the flying
                                            // label both show 50.
                                            int addScore = Integer.valueOf(newScore)-Integer.valueOf(MyApplication.getInstance().getUserInfo().getLongHuB());
                                            // A zero or negative gain means nothing was added, so
                                            // a toast is shown and the dialog closes instead of
                                            // animating.
                                            if (addScore > 0) {
                                                MyApplication.getInstance().getUserInfo().setLongHuB(newScore);
                                                // The cache and the database are both updated so
                                                // later reads of the user's coins match the server
                                                // total.
                                                DBHelper.getInstance(MyApplication.getInstance()).updateUserField("lhb", newScore);
                                                tipText.setText("恭喜你获得了" + addScore + "积分!\n赶紧去订阅营业部组合吧");
                                                addText.setText("+"+addScore+"积分");
                                                showReceivedState();
                                                playScoreFlyAnimation();
                                                if (receiveListener != null) receiveListener.onScoreReceived();
                                            } else {
                                                NoticeUtils.showMessage(MyApplication.getInstance(), "没有可领取积分");
                                                PushScoreDialog.this.dismiss();
                                            }
                                        }
                                    });
                            break;
                        case 31:
                            // Renewal params start from the user's base params for this action,
                            // then add the claim id; unlike type 30 this uses the with-dialog post
                            // variant.
                            Map<String, String> params = ParamsHelper.getInstance().createUserParams("BusinessGroup",
                                    "RenewByDYQ");
                            params.put("GiveLhbID", giveLhbId);
                            HttpUtils.getInstance().postToServerWithDialog(getContext(), params, new CallBack() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    showSubscribeSuccess();
                                    if (receiveListener != null) receiveListener.onScoreReceived();
                                }
                            }, true);
                            break;
                        default:
                            break;
                    }
                } else if (actionButton.getText().equals("已领取")) {
                    dismiss();
                } else if (actionButton.getText().equals("已过期")) {
                    dismiss();
                }
            }
        });

        // Tapping the root view closes the dialog.
        findViewById(R.id.dialog_receive_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushScoreDialog.this.dismiss();
            }
        });
    }

    /**
     * Voucher result: reuses the opened-box state, including the "已领取" label, and reveals the
     * content image.
     */
    private void showSubscribeSuccess() {
        tipText.setText("恭喜你获得了订阅券1张!\n赶紧去订阅营业部组合吧");
        showReceivedState();
        contentImage.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps in the opened box image and plays the front and back lid animations on the two overlay
     * images; setting the label last is what makes the next click dismiss.
     */
    private void showReceivedState() {
        boxImage.setImageResource(R.mipmap.box_icon_002);
        Animation frontAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.a_load_anim);
        Animation backAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.b_load_anim);
        boxImage1.setVisibility(View.VISIBLE);
        boxImage1.startAnimation(frontAnimation);  //播放前盖动画

        boxImage2.setVisibility(View.VISIBLE);
        boxImage2.startAnimation(backAnimation);//播放后盖动画
        actionButton.setText("已领取");
    }

    private void playScoreFlyAnimation() {
        AnimatorSet set = new AnimatorSet();
        // The label flies toward the top-right while shrinking to 5%: on a 1920×1080 screen, with
        // dpToPx giving 105 for 35 and 75 for 25, it ends at Y −855 and X +465.
        set.playTogether(ObjectAnimator.ofFloat(addText, "translationY", 0, -Config.screenHeight / 2 + CalculateUtils.dpToPx(getContext(), 35)),
                ObjectAnimator.ofFloat(addText, "translationX", 0, +Config.screenWidth / 2 - CalculateUtils.dpToPx(getContext(), 25)),
                ObjectAnimator.ofFloat(addText, "scaleY", 1F, 0.05F),
                ObjectAnimator.ofFloat(addText, "scaleX", 1F, 0.05F));
        // An acceleration factor of 3 keeps the start slow and the end fast across the 1.5 second
        // run.
        set.setInterpolator(new AccelerateInterpolator(3F));
        set.setDuration(1500);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden at the end so the shrunken label does not stay near the corner.
                addText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Made visible right before starting, because the end listener of a previous run hides it.
        addText.setVisibility(View.VISIBLE);
        set.start();
    }

    public void showPushInfo(PushInfo pushInfo) {
        type = pushInfo.getType();
        // The push URL field carries the claim id used by both request types.
        giveLhbId = pushInfo.getUrl();
        titleText.setText(pushInfo.getTitle());
        tipText.setText(pushInfo.getDescription());
        show();
    }
}
