/*
 * Shows the signed-in user's account page: points, invite code and invite rewards, the daily share
 * task, phone binding state and the profile header, all drawn from one cached user object.
 * onCreate takes the user from the application, and initViews binds the views, draws them once
 * through updateInviteData and reloads from the server when the stored last-load time is not
 * today. The network callbacks in loadUserData, claimReward and submitUserInput change the user
 * field and redraw the page. onActivityResult picks up changes returned by the edit and bind
 * screens, and onResume reloads after a share. updateInviteData calls updateEveryDayShare,
 * updatePhoneBindState and updateUserProfile, so most view state flows through it.
 */
package com.ft.lhb.app.setting;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.base.PageActivity;
import com.ft.lhb.app.common.entity.EveryShare;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.app.image.utils.ImageUtils;
import com.ft.lhb.app.setting.other.ScoreHelper;
import com.ft.lhb.app.web.TopicDeatilsActivity;
import com.ft.lhb.login.PhoneAccountActivity;
import com.ft.lhb.login.dao.LoginDao;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.often.Config;
import com.ft.lhb.often.DBHelper;
import com.ft.lhb.often.Urls;
import com.ft.lhb.often.UserEntriy;
import com.ft.lhb.share.ShareController;
import com.ft.lhb.share.ShareDownDialog;
import com.ft.lhb.share.SharePaltfromImpl;
import com.ft.lhb.share.ShareParams;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.DateUtils;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.utils.UpLoadCarsh;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingActivity extends PageActivity implements View.OnClickListener{
	/**
	 * Current user snapshot. It is replaced by each successful server load and by
	 * onActivityResult, and reward claims change it in place before writing it back to the
	 * application.
	 */
	private UserEntriy user;
	private TextView everyDayTipText,everyDayTitleText,everyDayProgressText,everyDayBtn;//每天分享的显示
	private TextView beInviteUserText;
	private TextView inviteNumText,myInviteText,getMoneyText;
	private LinearLayout userInputLayout,inviteInputLayout,nameHintLayout;
	private EditText inviteEdit;
	private ImageView userHeadImage;
	private TextView userNameText,userIntroText;//用户名,用户经验
	private ScoreHelper scoreHelper;
	private ScrollView scrollView;
	private PtrClassicFrameLayout refreshLayout;
	
	//手机绑定UI
	private LinearLayout bindLayout,noBindLayout;
	private TextView bindPhoneText,bindBtn;
	
	//分享后回到页面时需要重新加载用户数据
	private boolean shouldRefreshOnResume = false;
	
	/**
	 * Avatar URL seen by the previous updateUserProfile call. The avatar is fetched only when the
	 * new URL differs from this value, which is null before the first call.
	 */
	private String lastHeadUrl;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
		user = MyApplication.getInstance().getUserInfo();
		initViews();
	}

	@Override
	public void onDestroy() {
		// Called before super.onDestroy, so ScoreHelper is told to cancel while the activity still
		// exists.
		if(scoreHelper!=null) scoreHelper.cancelPending();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Only the share dialog callback sets this flag, so coming back from a share platform
		// causes one reload. Clearing the flag stops ordinary resumes from reaching the network.
		if(shouldRefreshOnResume){
			loadUserData(1);
			shouldRefreshOnResume = false;
		}
		super.onResume();
	}
	
	/**加载用户数据数据, mode为2时表示下拉刷新**/
	private void loadUserData(final int mode){
		// Request type 3 sends the stored info "maxId" preference, or 0 when it is absent. On
		// success the load time is stamped first, then user is replaced by the parsed result and
		// the page is redrawn. Mode 2 also ends the pull-to-refresh.
		HttpUtils.getInstance().postToServer(MyApplication.getInstance(), HttpMap.userAction(3, null,PreferencesUtils.getValue("info", this, "maxId", 0)), new CallBack() {
			@Override
			protected void showError(Context context, int statusCode,String responseString, boolean is400) {
				// Only mode 2 has a pull-down header to close. Mode 1 failures just show the
				// default error.
				if(mode == 2)
					refreshLayout.refreshComplete();
				super.showError(context,statusCode,responseString,is400);
			}
			@Override
			public void onSuccess(JSONObject root) throws JSONException {
				// The timestamp is written before updateUserInfo runs. refreshUserDataIfStale reads
				// this key to decide whether the day's load has already happened.
				PreferencesUtils.putValue("info", MyApplication.getInstance(), "u_i_p_t", System.currentTimeMillis());
				user = LoginDao.updateUserInfo(MySettingActivity.this, root);
				updateInviteData();
				if(mode == 2)
					refreshLayout.refreshComplete();
			}
		});
	}
	
	// 提交用户输入的内容(如邀请码)
	private void submitUserInput(final int action,String inputData,final View view) {
		// Null or empty input never reaches the network. Actions 1 and 2 each show their own
		// empty-field message, and any other action does nothing.
		if(inputData!=null&&!inputData.equals("")){
			HttpUtils.getInstance().postToServerWithDialog(this, HttpMap.userAction(action,inputData,0),new CallBack() {
				@Override
				public void onSuccess(JSONObject root) {
					// For action 2 (the invite code), the returned UserName is stored as the
					// token. updateInviteData treats a non-empty token as an accepted code and
					// hides the input. A full reload then fetches the rest. The keyboard is hidden
					// after every successful action, using the clicked view's window token.
					switch (action) {
					case 2:
						String userName = JSONUtils.getString(root, "UserName");
						user.setInviteUser(userName);
						MyApplication.getInstance().setUser(user);
						loadUserData(1);
						break;
					default:
						break;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			},true);
		}else{
			switch (action) {
			case 1:
				NoticeUtils.showMessage(this,ResouceUtils.getStringById(R.string.nickname_null));
				break;
			case 2:
				NoticeUtils.showMessage(this,ResouceUtils.getStringById(R.string.checkverifty_null));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Calls setText only when the plain string differs from what is shown, so span styling is
	 * ignored in the comparison. For example, an unchanged invite count line is not set again. A
	 * view with empty text is always set.
	 */
	private void setTextIfChanged(TextView tv,Spanned text){
		CharSequence oldText = tv.getText();
		if(TextUtils.isEmpty(oldText)){
			tv.setText(text);
		}else{
			if(!oldText.toString().equals(text.toString())){
				tv.setText(text);
			}
		}
	}
	
	/**
	 * Plain-string version of the same rule.
	 */
	private void setTextIfChanged(TextView tv,String text){
		CharSequence oldText = tv.getText();
		if(TextUtils.isEmpty(oldText)){
			tv.setText(text);
		}else{
			if(!oldText.toString().equals(text)){
				tv.setText(text);
			}
		}
	}
	
	/**领取邀请奖励**/
	private void claimReward(final String action){
		// collectCount stays 0 when the stored count is missing or not a number. Action "4" with
		// nothing to collect therefore shows a message and sends no request.
		int collectCount=0;
		try {
			collectCount = Integer.valueOf(user.getCoinInviteCount());
		} catch (Exception e) {}
		if(action.equals("4") && collectCount<=0){
			NoticeUtils.showMessage(this,ResouceUtils.getStringById(R.string.no_had_revice_menoy));
			return;
		}
		
		// The action string is both the request type and its payload. onClick passes "4" from the
		// receive button, "6" from the daily share button and "7" from the bind button.
		HttpUtils.getInstance().postToServerWithDialog(this, HttpMap.userAction(Integer.valueOf(action),action,0),new CallBack() {
			@Override
			public void onSuccess(JSONObject root) {
				NoticeUtils.showMessage(MySettingActivity.this,ResouceUtils.getStringById(R.string.revice_success));
				// Coin is stored through setLongHuB, the same field updateInviteData parses for the
				// score. It is passed to scoreHelper with true, as onActivityResult does, while
				// the first render passes false. The page then scrolls back to the top.
				String coin = JSONUtils.getString(root, "Coin");
				user.setLongHuB(coin);
				scoreHelper.setScore(Integer.valueOf(coin),true);
				scrollView.fullScroll(ScrollView.FOCUS_UP);
				// For "6", only the share info is marked as shared and the button text reset.
				// MyApplication.setUser is called just in the "4" and "7" branches.
				if(action.equals("6")){
					user.getShareInfo().setShared(true);
					everyDayBtn.setText("分 享");
				}else{
					if(action.equals("4")){
						// The pending count is set to zero in the user object, in the database row
						// keyed "lhb" and on screen. For example, Count "120" shows 0 with 120
						// claimed. Unlike updateInviteData, this text does not go through
						// formatCoin.
						String inviteCount = JSONUtils.getString(root, "Count");//已领取邀请数量
						user.setCoinInviteCounted(inviteCount);
						user.setCoinInviteCount("0");
						DBHelper.getInstance(MyApplication.getInstance()).updateUserFields("lhb", coin,"coin_invite_counted",String.valueOf(inviteCount),"coin_invite_count","0");
						setTextIfChanged(getMoneyText, Html.fromHtml(String.format("<font color=\"#db3430\">%1$s</font>　(已领取%2$s分)", "0",inviteCount)));
					}else if(action.equals("7")){
						bindBtn.setVisibility(View.GONE);
						// Setting bindingGet to "1" is the marker that makes updatePhoneBindState
						// keep the bind reward button hidden.
						user.setBindingGet("1");
					}
					MyApplication.getInstance().setUser(user);
				}
			}
		},true);
	}
	
	/**格式化金币(出错时返回空串)*/
	private String formatCoin(String str){
		// Null gives "", and non-numeric text also gives "" because the parse exception is
		// swallowed.
		String coin = "";
		try {
			coin = str==null?"":CalculateUtils.formatCount(Integer.valueOf(str));
		} catch (Exception e) {}
		return coin;
	}
	
	@SuppressLint("InflateParams")
	private void initViews(){
		inviteEdit = (EditText)findViewById(R.id.index_setting_invite_edit);
		inviteNumText = (TextView) findViewById(R.id.index_setting_invitenum);
		myInviteText = (TextView)findViewById(R.id.index_setting_myinvite);
		getMoneyText = (TextView) findViewById(R.id.index_setting_getmenoy);
		everyDayTipText=(TextView)findViewById(R.id.index_setting_every_day_tip);
		everyDayTitleText=(TextView)findViewById(R.id.index_setting_every_day_title);
		everyDayProgressText=(TextView)findViewById(R.id.index_setting_every_day_progress);
		everyDayBtn=(TextView)findViewById(R.id.index_setting_every_day_btn);
		beInviteUserText = (TextView)findViewById(R.id.index_setting_beinviteuser);
		nameHintLayout = (LinearLayout)findViewById(R.id.index_setting_name_hint);
		inviteInputLayout = (LinearLayout) findViewById(R.id.index_setting_input_invite);
		userInputLayout = (LinearLayout) findViewById(R.id.index_setting_input_user);
		
		userHeadImage=(ImageView)findViewById(R.id.my_setting_user_head);
		userNameText=(TextView)findViewById(R.id.my_setting_user_name);
		userIntroText=(TextView)findViewById(R.id.my_setting_user_introducte);
		
		// scoreHelper must exist before updateInviteData runs at the end of this method, because
		// that method sets the score.
		scoreHelper = new ScoreHelper(this);
		
		bindLayout=(LinearLayout)findViewById(R.id.my_setting_bind_layout);
		bindPhoneText=(TextView)findViewById(R.id.my_setting_bind_phone);
		bindBtn=(TextView)findViewById(R.id.my_setting_bind_btn);
		
		noBindLayout=(LinearLayout)findViewById(R.id.my_setting_no_bind_layout);
		TextView tv=(TextView)findViewById(R.id.my_setting_no_bind_tip);
		tv.setText(Html.fromHtml("绑定手机可获得<font color=\"#db3430\">1000</font>积分"));
		
		scrollView=(ScrollView)findViewById(R.id.setting_scrollview);
		refreshLayout=(PtrClassicFrameLayout)findViewById(R.id.rootlayout);
		// Pulling down reloads with mode 2. checkCanDoRefresh checks the scroll view, so a pull
		// starts only when its content cannot scroll further up.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadUserData(2);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
			}
		});
		
		// The order is listeners first, then a render from the cached user, then a reload only
		// when the data is stale.
		bindClickListeners();
		updateInviteData();
		refreshUserDataIfStale();
	}
	
	private void refreshUserDataIfStale(){
		// -1 means no load has been recorded yet. A timestamp from an earlier day also triggers a
		// reload, so opening the page reaches the server only when no load has happened today.
		long updateTime = PreferencesUtils.getValue("info", this, "u_i_p_t", -1L);
		if(updateTime == -1 || !DateUtils.isSameDay(updateTime))
			loadUserData(1);
	}
	
	private void bindClickListeners(){
		findViewById(R.id.index_setting_share).setOnClickListener(this);
		findViewById(R.id.index_setting_receive).setOnClickListener(this);//领取奖励
		
		findViewById(R.id.index_setting_invite_btn).setOnClickListener(this);
		findViewById(R.id.my_setting_view).setOnClickListener(this);
		findViewById(R.id.my_setting_no_bind_btn).setOnClickListener(this);//绑定手机时
		findViewById(R.id.my_setting_user_layout).setOnClickListener(this);
		
		bindBtn.setOnClickListener(this);//绑定手机后
		inviteInputLayout.setOnClickListener(this);//没有输入邀请码时
		everyDayBtn.setOnClickListener(this);
		everyDayTitleText.setOnClickListener(this);
		
		// A long press copies the displayed invite code to the clipboard. Returning false leaves
		// the long click unconsumed.
		inviteNumText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText(null, inviteNumText.getText().toString());
				cmb.setPrimaryClip(clipData);
				NoticeUtils.showMessage(MySettingActivity.this,ResouceUtils.getStringById(R.string.had_clipboard));
				return false;
			}
		});
	}
	
	/**更新手机绑定UI*/
	private void updatePhoneBindState(){
		// getPhone equal to "1" means bound. Anything else, including null, shows the unbound
		// layout. Visibility is changed only when it differs.
		if(user.getBindingPhone()==null||!user.getBindingPhone().equals("1")){
			if(noBindLayout.getVisibility()!=View.VISIBLE)
				noBindLayout.setVisibility(View.VISIBLE);
			if(bindLayout.getVisibility()!=View.GONE)
				bindLayout.setVisibility(View.GONE);
		}else{
			if(bindLayout.getVisibility()!=View.VISIBLE)
				bindLayout.setVisibility(View.VISIBLE);
			if(noBindLayout.getVisibility()!=View.GONE)
				noBindLayout.setVisibility(View.GONE);
			// The shown number comes from getPhone. When it passes isPhoneNumber, the first three
			// and last three characters are kept around five stars, e.g. 13812345678 becomes
			// 138*****678.
			String phone = user.getPhone();
			if(PhoneAccountActivity.isPhoneNumber(phone))
				phone = phone.substring(0, 3)+"*****"+phone.substring(phone.length()-3, phone.length());
			bindPhoneText.setText(phone);
			if(user.getBindingGet()!=null&&user.getBindingGet().equals("1")){//已经领取完毕
				if(bindBtn.getVisibility()!=View.GONE)
					bindBtn.setVisibility(View.GONE);
			}else{
				if(bindBtn.getVisibility()!=View.VISIBLE)
					bindBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void updateEveryDayShare(){
		EveryShare share = user.getShareInfo();
		// Without a title or URL, the button is greyed out and made unclickable, and the task
		// texts keep their previous values.
		if(share == null || share.getTitle() == null || share.getUrl() == null){
			everyDayBtn.setBackgroundResource(R.drawable.gray_fillet_unclick);
			everyDayBtn.setClickable(false);
			return;
		}
		everyDayBtn.setClickable(true);
		everyDayBtn.setBackgroundResource(R.drawable.btn_red_fillet_small_setector);
		// getStatusCode supplies the number of points in the tip, and the tip stays unchanged when
		// it is null.
		if(share.getStatusCode()!=null)
			everyDayTipText.setText(String.format("(每天分享龙虎榜教程可获取%1s积分)", share.getStatusCode()));
		everyDayTitleText.setText(share.getTitle());
		everyDayProgressText.setText(share.getContent());
		// The content text "已完成" signals completion. If completed and not yet claimed, the button
		// reads "领取奖励", and onClick matches that exact label to claim "6".
		if(share.getContent().equals("已完成")){//已完成
			everyDayProgressText.setTextColor(getResources().getColor(R.color.text_select));
			if(!share.isShared()){//没领取
				everyDayBtn.setText("领取奖励");
			}else{//领取完毕
				everyDayBtn.setText("分 享");
			}
		}else{//未完成
			everyDayBtn.setText("分 享");
			everyDayProgressText.setTextColor(getResources().getColor(R.color.text_no_select));
		}
	}
	
	/**更新数据**/
	public void updateInviteData() {
		// Any exception, for example a non-numeric score, stops the remaining updates and is
		// reported under this tag. Views already updated before the failure keep their new values.
		try {
			inviteNumText.setText(user.getInviteCode());//邀请码
			scoreHelper.setScore(Integer.valueOf(user.getLongHuB()), false);//显示积分
			setTextIfChanged(myInviteText, Html.fromHtml(String.format("<font color=\"#db3430\">%1$s</font>/%2$s 人　(累计已邀请%3$s人)", user.getTodayInviteNum(),user.getSysInviteNum(),user.getInviteNum())));
			setTextIfChanged(getMoneyText, Html.fromHtml(String.format("<font color=\"#db3430\">%1$s</font>　(已领取%2$s分)", formatCoin(user.getCoinInviteCount()),formatCoin(user.getCoinInviteCounted())))	);
				
			// A non-empty token means an inviter's code was accepted. The input layouts are then
			// hidden and the token is shown as the inviter.
			String token = user.getInviteUser();
				
			//下面是输入邀请码界面，如果邀请码不为空则显式，否则输入邀请码按钮
			if(!TextUtils.isEmpty(token)){
				inviteInputLayout.setVisibility(View.GONE);
				nameHintLayout.setVisibility(View.GONE);
				userInputLayout.setVisibility(View.GONE);
				setTextIfChanged(beInviteUserText,token);
			}else{
				inviteInputLayout.setVisibility(View.VISIBLE);
				nameHintLayout.setVisibility(View.VISIBLE);
				userInputLayout.setVisibility(View.GONE);
			}
			
			//邀请好友
			String userId = user.getUserId();
			// getInvitePoint is used as the points per invite and getSysInviteNum as the daily
			// limit. getSysInviteNum is also the denominator in myInviteText.
			setTextIfChanged(((TextView)findViewById(R.id.index_setting_invite_tip)), String.format("每邀请1位朋友注册龙虎大师，填入您的邀请码后可领取%1$s积分(每天最多可领取%2$s次)", user.getInvitePoint(),user.getSysInviteNum()));//邀请好友数
			setTextIfChanged(((TextView)findViewById(R.id.index_setting_name_tip)), String.format("输入邀请码确认后可获得%1s积分",user.getInvitePoint()));

			//调试信息
			TextView tv = (TextView) findViewById(R.id.index_setting_test);
			inviteNumText.setText(user.getInviteCode());
			// The debug panel shows when userId is non-null in the test environment, or when
			// userId is "5" or "492". Otherwise it stays hidden.
			if((userId!=null && Urls.isTestEnvironment())||"5".equals(userId)||"492".equals(userId)){
				StringBuffer sb = new StringBuffer();
				sb.append("域名 = ").append("https://page.app.example/w10\n");
				sb.append("is Test = ").append(Urls.isTestEnvironment()).append("\n");
				sb.append("ChannelID=").append(Config.channel).append("\n");
				sb.append("LogPHP=").append(Urls.logUrl);
				tv.setText(sb.toString());
				tv.setVisibility(View.VISIBLE);
			}else{
				tv.setVisibility(View.GONE);
			}

			// These three run only if nothing above threw an exception.
			updateEveryDayShare();//每天分享
			updatePhoneBindState();//手机绑定UI
			updateUserProfile();
		} catch (Exception e) {
			e.printStackTrace();
			UpLoadCarsh.reportCrash(e, "MyFragment_setInviteData");
		}
	}
	
	public void updateUserProfile(){
		if(user.getName()!=null)
			userNameText.setText(user.getName());
		if(user.getIntro()!=null)
			userIntroText.setText(user.getIntro());//用户经验
		
		// The cached round bitmap is shown first, so the header has an image even when no fetch
		// starts.
		if(MyApplication.userBitmap != null){
			userHeadImage.setImageBitmap(MyApplication.userBitmap);//用户头像
		}
		/**用户头像**/
		if(!TextUtils.isEmpty(user.getIconUrl()) && !user.getIconUrl().equals(lastHeadUrl)){//地址不相等
			// With a URL, the avatar is fetched on the first call after onCreate and whenever the
			// URL changed since the previous call. The 115 result path sets lastHeadUrl to the
			// current URL first, so that call shows the cached bitmap the edit screen has just
			// replaced.
			ImageLoader.getInstance().displayImage(user.getIconUrl(), userHeadImage,
 					new DisplayImageOptions.Builder()
 					.cacheInMemory(false).cacheOnDisk(true)
 					.displayer(new CircleBitmapDisplayer())
 					.build(), new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							if(loadedImage != null){
								// The loaded image is made round, stored in
								// MyApplication.userBitmap for later renders and shown.
								MyApplication.userBitmap = ImageUtils.toCircleBitmap(loadedImage);
								userHeadImage.setImageBitmap(MyApplication.userBitmap);
							}
						}
			});
		}
		// The URL is recorded after the check, so the next call compares against this one.
		lastHeadUrl = user.getIconUrl();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Only RESULT_OK refreshes the page. The user is read again from the application so that
		// changes saved there by the edit or bind screen are shown.
		if(resultCode==RESULT_OK){
			user = MyApplication.getInstance().getUserInfo();
			switch (requestCode) {
			// 115 returns from the user edit screen and also refreshes the profile header. 114
			// returns from the bind phone screen. Both redraw the binding state and the score.
			case 115:
				lastHeadUrl=user.getIconUrl();//记录当前头像地址
				updateUserProfile();
				
				updatePhoneBindState();//手机绑定UI
				scoreHelper.setScore(Integer.valueOf(user.getLongHuB()),true);//显示积分
				break;
			case 114:
				updatePhoneBindState();//手机绑定UI
				scoreHelper.setScore(Integer.valueOf(user.getLongHuB()),true);//显示积分
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_setting_view:
			Intent settingIntent  = new Intent(this,SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.my_setting_user_layout://用户编辑
			startActivityForResult(new Intent(this,UserEditActivity.class), 115);
			break;
		case R.id.index_setting_share:
			// The StatService events are tagged with the user id.
			StatService.onEvent(this, "shareInvitationCode","ID:"+user.getUserId());
			ShareController shareController= new ShareController(this);
			shareController.showShareDialog();
			break;
		case R.id.index_setting_receive:
			claimReward("4");
			break;
		case R.id.index_setting_invite_btn:
			submitUserInput(2, inviteEdit.getText().toString().trim(),view);//这里进行了输入邀请码并保存
			break;
		case R.id.index_setting_every_day_title://每天分享
			EveryShare share = user.getShareInfo();
			if(share!=null&&share.getUrl()!=null){
				JsJump jump=new JsJump();
				jump.setParams("内容详情");
				// "?View=1" is appended to the share URL before the details screen opens it.
				jump.setAction(share.getUrl()+"?View=1");
				Intent jumpIntent = new Intent(this,TopicDeatilsActivity.class);
				jumpIntent.putExtra("jump",jump);
				startActivity(jumpIntent);
			}
			break;
		case R.id.index_setting_every_day_btn:
			// Branches on the button label set by updateEveryDayShare and claimReward.
			if(everyDayBtn.getText().toString().equals("领取奖励")){//领取
				claimReward("6");
				StatService.onEvent(this, "receiveReward","ID:"+user.getUserId());
			}else{//分享
				StatService.onEvent(this, "dailyShare","ID:"+user.getUserId());
				// Share details come from the application's user, not from the user field.
				EveryShare everyShare = MyApplication.getInstance().getUserInfo().getShareInfo();
				ShareParams params=new ShareParams();
				params.setImageUrl(everyShare.getImageUrl());
				params.setPush(everyShare.isShared());
				params.setUrl(everyShare.getUrl());
				params.setTitle(everyShare.getTitle());
				ShareDownDialog shareDownDialog=new ShareDownDialog(this, new ShareDownDialog.Callback() {
					@Override
					public void onParamsReady(ShareParams params) {
						// The flag is set when the share parameters are ready, so onResume reloads
						// the task progress. Push is forced to true whatever everyShare.isShared
						// returned.
						shouldRefreshOnResume = true;
						params.setPush(true);
						new SharePaltfromImpl(MySettingActivity.this,params);
					}
				});
				shareDownDialog.show(params);
			}
			break;
		case R.id.my_setting_bind_btn:
			claimReward("7");
			break;
		case R.id.my_setting_no_bind_btn:
			Intent bindIntent  = new Intent(this,BindPhoneActivity.class);
			startActivityForResult(bindIntent,114);
			break;
		default:
			break;
		}
	}
}
