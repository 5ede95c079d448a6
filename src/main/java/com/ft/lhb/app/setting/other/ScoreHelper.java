/*
 * Animates a score display made of a stroked number, a progress bar and a floating "+n"/"-n"
 * label. The bar's width shows the score as a fraction of its tier, 10000, 25000 or 60000, and its
 * colour follows the tier. The bar can only be sized after the first layout, so the constructor
 * waits for it: it measures the bar, places the label, and replays any score given earlier.
 * setScore records the new score and posts animateBar and refreshLevel to the handler. animateBar
 * moves the number and width from shownScore and currentBarWidth toward score over 600 ms.
 */
package com.ft.lhb.app.setting.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.view.StrokeTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class ScoreHelper {

	private StrokeTextView scoreText;
	private ImageView barView;
	private int minBarWidth;
	private ImageView barBgView;
	private TextView changeText;
	private int targetScore = 10000;
	/**
	 * Value now displayed. Before layout it holds the value to replay once the bar has been
	 * measured.
	 */
	private int shownScore = 0;
	/**
	 * Width the bar last settled at; it is the start point of the next animation.
	 */
	private int currentBarWidth = 0;
	private int fullBarWidth = 0;
	private int scoreDiff = 0;
	private int widthDiff = 0;
	/**
	 * Latest requested score; the target that shownScore moves toward.
	 */
	private int score = 0;
	/**
	 * True while a bar animation runs. A later animateBar then only updates scoreDiff and
	 * widthDiff, which the running listener reads each frame.
	 */
	private boolean animating = false;
	private AnimatorSet animatorSet;
	private final Handler handler = new Handler();
	private Activity activity;

	public ScoreHelper(final Activity activity) {
		this.activity = activity;
		this.scoreText = (StrokeTextView) activity
				.findViewById(R.id.index_setting_menoy_txt);
		this.barView = (ImageView) activity
				.findViewById(R.id.index_setting_menoy_bar);
		this.barBgView = (ImageView) activity
				.findViewById(R.id.index_setting_menoy_bg);
		this.changeText = (TextView) activity
				.findViewById(R.id.index_setting_menoy_changetxt);
		barView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// Places the change label near the score text. The score text's screen
						// position, taken relative to the label's window position, is shifted 10dp
						// left and 20dp up.
						int[] scoreTextPos = { -1, -1 };
						scoreText.getLocationOnScreen(scoreTextPos);
						int x = scoreTextPos[0], y = scoreTextPos[1];
						changeText.getLocationInWindow(scoreTextPos);
						int changeLayoutY = scoreTextPos[1];
						y = y - changeLayoutY;
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changeText
								.getLayoutParams();
						int margeX = x - CalculateUtils.dpToPx(activity, 10);
						int margeY = y - CalculateUtils.dpToPx(activity, 20);
						params.setMargins(margeX, margeY, 0, 0);
						// removeOnGlobalLayoutListener exists only from API 16, so older versions
						// use the deprecated name. Either way the setup runs only once.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							barView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							barView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						animatorSet = new AnimatorSet();
						animatorSet
								.playTogether(ObjectAnimator
										.ofFloat(changeText,
												"translationY",
												new float[] { 0,
														-CalculateUtils.dpToPx(
																activity, 30) }),
										ObjectAnimator
												.ofFloat(changeText, "alpha",
														new float[] { 1, 0 }));
						animatorSet.setInterpolator(new LinearInterpolator());
						animatorSet.setStartDelay(300);
						animatorSet.setDuration(1500);
						animatorSet.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								// Hides the label and resets its offset and alpha, so the next
								// change starts from the resting position.
								changeText.setVisibility(View.GONE);
								ObjectAnimator
										.ofFloat(changeText,
												"translationY",
												new float[] { 0, 0 })
										.setDuration(1).start();
								ObjectAnimator.ofFloat(changeText, "alpha",
										new float[] { 0, 1 }).setDuration(1).start();
							}

							@Override
							public void onAnimationStart(Animator animator) {
							}
						});

						// The bar's laid-out width becomes the full-scale width, then the bar is
						// collapsed to 0 so it can grow from empty.
						fullBarWidth = barView.getWidth();
						minBarWidth = CalculateUtils.dpToPx(activity, 17);
						barView.getLayoutParams().width = 0;
						LogUtils.d("ScoreHelper", "width->" + fullBarWidth);
						// Replays a score stored before layout. shownScore is reset to 0 so the
						// number counts up from zero; fullBarWidth is now set, so setScore takes
						// the animated path.
						if (shownScore != 0) {
							int score = shownScore;
							shownScore = 0;
							setScore(score, false);
						}
					}
				});
	}

	/**
	 * Maps a score to its tier ceiling: up to 10000 gives 10000, 10001 to 25000 gives 25000, above
	 * that 60000. Zero and negative scores give 10000.
	 */
	private static final int tierOf(int s) {
		int targetScore = 10000;
		if (s > 10000) {
			if (s > 10000 && s <= 25000) {
				targetScore = 25000;
			} else if (s > 25000) {
				targetScore = 60000;
			}
		}
		return targetScore;
	}

	private void showChange() {
		changeText.clearAnimation();
		// A difference of zero shows "0" in the loss colour.
		int diff = score - shownScore;
		if (diff > 0) {
			changeText.setTextColor(activity.getResources().getColor(
					R.color.score_change_add));
			changeText.setText("+" + diff);
		} else {
			changeText.setTextColor(activity.getResources().getColor(
					R.color.score_change_lost));
			changeText.setText(diff+"");
		}
		changeText.setVisibility(View.VISIBLE);
		animatorSet.start();
	}

	private void refreshLevel() {
		int targetScore = tierOf(score);
		int color = ResouceUtils.getColorById(R.color.score_lv_txt);
		int barImageId = R.drawable.score_icon_red;
		// tierOf returns only 10000, 25000 or 60000, so the default branch is never reached.
		switch (targetScore) {
		case 10000:
			color = ResouceUtils.getColorById(R.color.score_red_txt);
			break;
		case 25000:
			color = ResouceUtils.getColorById(R.color.score_huang_txt);
			barImageId = R.drawable.score_icon_huang;
			break;
		case 60000:
			color = ResouceUtils.getColorById(R.color.score_lv_txt);
			barImageId = R.drawable.score_icon_lv;
			break;
		default:
			break;
		}
		scoreText.setShowerColor(color);
		barView.setImageResource(barImageId);
	}

	private synchronized void animateBar() {
		scoreDiff = score - shownScore;
		// The score is capped at 60000 and then at the tier. For example, score 15000 in tier
		// 25000 with a 600px bar gives 15000*600/25000 = 360px.
		int sc = score > 60000 ? 60000 : score;
		sc = sc > targetScore ? targetScore : sc;
		final int nextW = sc * fullBarWidth / targetScore;
		LogUtils.d("ScoreHelper", "nextW->" + nextW + " nowW->"
				+ currentBarWidth);
		final boolean isGrooth = nextW > currentBarWidth;
		widthDiff = nextW - currentBarWidth;
		// When shrinking, the front bar jumps to the new width at once (never below the minimum).
		// The background bar starts at the old width and shrinks during the animation, so the lost
		// part visibly drains.
		if (!isGrooth) {
			barView.getLayoutParams().width = nextW < minBarWidth ? minBarWidth
					: nextW;
			barBgView.getLayoutParams().width = currentBarWidth;
			barBgView.setVisibility(View.VISIBLE);
		}
		LogUtils.d("ScoreHelper", "diffW->" + widthDiff + " diff->" + scoreDiff);
		if (!animating) {
			animating = true;
			ValueAnimator updateBarAni = ValueAnimator.ofFloat(0, 1);
			updateBarAni.setDuration(600);
			updateBarAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float per = animation.getAnimatedFraction();
					scoreText.setMyText((int) (shownScore + scoreDiff * per)
							+ "");
					int w = (int) (currentBarWidth + widthDiff * per);
					w = w < minBarWidth ? minBarWidth : w;
					// The growth direction is fixed by the call that started the animator, even if
					// later calls change widthDiff.
					if (isGrooth) {
						barView.getLayoutParams().width = w;
					} else {
						barBgView.getLayoutParams().width = w;
						if (per == 1) {
							barBgView.setVisibility(View.GONE);
						}
					}
					// The last frame commits the exact score and width, so the next call starts
					// from where this one ended.
					if (per == 1) {
						scoreText.setMyText(score + "");
						shownScore = score;
						currentBarWidth = w;
						animating = false;
					}
				}
			});
			updateBarAni.start();
		}
	}

	/**
	 * Drops posted animateBar/refreshLevel runs not yet executed, e.g. when the screen goes away.
	 */
	public void cancelPending() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Before layout, the score is only stored for the replay. An unchanged score is saved to
	 * preferences under "UIntegral"; a new one triggers the label (if asked for), a tier update
	 * and a posted animation.
	 */
	public synchronized void setScore(int score, boolean withChangeAnimation) {
		if (fullBarWidth == 0) {
			this.shownScore = score;
		} else {
			if (this.score == score) {
				PreferencesUtils.saveString("info", activity, "UIntegral", String
						.valueOf(score));
			} else {
				this.score = score;
				if (withChangeAnimation) {
					showChange();
				}
				targetScore = tierOf(score);
				handler.post(new Runnable() {

					@Override
					public void run() {
						animateBar();
						refreshLevel();
					}
				});
			}
		}
	}
}
