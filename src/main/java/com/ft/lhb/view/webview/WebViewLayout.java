/*
 * Wraps an inflated WebView layout with a loading animation, an error panel with a retry button,
 * and a 15-second load timeout, and turns page visibility changes into JavaScript hook calls.
 * loadUrl starts the page load and the animation. The inner client then shows the error panel when
 * there is no network or the URL is blocked, and hides the animation when the page finishes. The
 * reloading and pageActive flags are shared across these callbacks and the onResume/onPause pair.
 * destroy releases the app-wide current WebView, asks the page to clean up, then tears the view
 * down after a short delay.
 */
package com.ft.lhb.view.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.utils.LogUtils;
import com.ft.lhb.utils.NetWorkUtil;
import com.ft.lhb.utils.NoticeUtils;

public class WebViewLayout {
	/**
	 * Binds to the looper of the constructing thread, and the timeout it runs changes views, so
	 * the layout should be built on the UI thread.
	 */
	private final Handler handler = new Handler();
	private SystemWebView webView; // H5专用webView
	private LinearLayout errorLayout; // 页面加载失败布局
	private ImageView loadingImg;
	/**
	 * True from startLoading until hideLoading runs; it holds back the onResume/onPause JavaScript
	 * calls and decides whether onPageFinished hides the animation.
	 */
	private boolean reloading;
	private Activity activity;
	private String url;
	private View rootView;
	/**
	 * Set by loadUrl and onResume, cleared by onPause, so PageBackExecute and BeforeLeave
	 * alternate and each fires once per pause/resume cycle.
	 */
	private boolean pageActive;

	public WebViewLayout(Activity ac) {
		this.activity = ac;
		initView();
	}

	@SuppressLint("InflateParams") private void initView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.include_webview, null);
		loadingImg = (ImageView) rootView.findViewById(R.id.webview_loading_img);
		webView = (SystemWebView) rootView.findViewById(R.id.include_content);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setup(activity, this);
		webView.setWebViewClient(new webViewClient());
		webView.setWebChromeClient(new SystemWebChromeClient(activity, webView));
		// 设置当前webview
		MyApplication.getInstance().setWebView(webView);

		errorLayout = (LinearLayout) rootView.findViewById(R.id.include_error_layout);
		rootView.findViewById(R.id.include_error_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retry reloads the current page, then hides the error panel and starts the
				// animation plus a fresh timeout.
				webView.reload();

				startLoading();
			}
		});
	}

	// 开始加载动画
	private void startLoading() {
		// 隐藏错误页
		if (errorLayout.getVisibility() != View.GONE) {
			errorLayout.setVisibility(View.GONE);
		}
		reloading = true;
		loadingImg.setVisibility(View.VISIBLE);
		// The cast expects the image's drawable to be an AnimationDrawable; when it is null, a
		// text message is shown instead of the animation.
		AnimationDrawable animDrawable = (AnimationDrawable) loadingImg.getDrawable();
		if (animDrawable != null) {
			animDrawable.start();
		} else {
			NoticeUtils.showMessage(activity, "重新加载中...");
		}

		// 超时检测
		handler.postDelayed(new LoadTimeout(loadingImg, errorLayout), 15 * 1000);
	}

	// 隐藏加载动画
	private void hideLoading() {
		// Runs when either the flag is set or the image is still visible, so a load that timed out
		// is still reset. The try block absorbs a failed cast or a null drawable.
		if (reloading || loadingImg.getVisibility() != View.GONE) {
			try {
				AnimationDrawable animDrawable = (AnimationDrawable) loadingImg.getDrawable();
				animDrawable.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			reloading = false;
			loadingImg.setVisibility(View.GONE);
			// Clears this layout's timeout; null matches all tokens of its own Handler.
			handler.removeCallbacksAndMessages(null);
		}
	}

	// 显示错误页面
	private void showError() {
		// The panel is shown before hideLoading, so a later onPageFinished sees it visible and
		// leaves the state alone.
		errorLayout.setVisibility(View.VISIBLE);
		hideLoading();
	}

	public View getRootView() {
		return rootView;
	}

	public void loadUrl(String url) {
		this.url = url;

		// With a null URL only the error panel appears. No load starts, no timeout is posted, and
		// pageActive is unchanged.
		if (url == null) {
			NoticeUtils.showMessage(activity, "获取加载链接失败，请按返回键重新进入当前页面");
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			webView.loadUrl(url);
			startLoading();
			pageActive = true;
		}
	}

	public SystemWebView getWebView() {
		return webView;
	}

	public void onResume() {
		// 设置当前webview
		MyApplication.getInstance().setWebView(webView);

		if (!reloading && webView != null && !pageActive) {
			pageActive = true;
			webView.callJsFunction("MainFunction.PageBackExecute()");
		}
	}

	public void onPause() {
		if (!reloading && webView != null && pageActive) {
			pageActive = false;
			webView.callJsFunction("MainFunction.BeforeLeave()");
		}
	}

	public void destroy() {
		try {
			if (reloading) {
				handler.removeCallbacksAndMessages(null);
			}

			// Clears the app-wide reference only while it still points to this view, so a layout
			// that registered later keeps its own.
			if (MyApplication.getInstance().getWebView() != null && MyApplication.getInstance().getWebView() == webView) {
				MyApplication.getInstance().setWebView(null);
			}

			if (webView != null) {
				webView.callJsFunction("APPFunction.other.destoryObject()");
			}

			// Teardown waits 120 ms, giving the page's cleanup call a chance to run before
			// JavaScript is disabled and the view is destroyed.
			webView.postDelayed(new Runnable() {
				@Override public void run() {
					try {
						if (webView != null) {
							webView.getSettings().setJavaScriptEnabled(false);
							webView.setWebChromeClient(null);
							webView.setWebViewClient(null);
							((RelativeLayout) rootView.findViewById(R.id.include_root)).removeAllViews();
							webView.removeAllViews();
							webView.destroy();
							webView = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 120);
		} catch (Exception e) {
			LogUtils.log("WebViewLayout", "webView destroy fail");
		}
	}

	public String getUrl() {
		// Returns an empty string once destroy has nulled the view.
		return webView == null ? "" : webView.getUrl();
	}

	public void stopLoading() {
		hideLoading();
	}

	/**
	 * Idle means neither the animation nor the error panel is showing.
	 */
	public boolean isIdle() {
		return loadingImg.getVisibility() == View.GONE && errorLayout.getVisibility() == View.GONE;
	}

	private final class webViewClient extends WebViewClient {

		@Override public void onPageFinished(WebView view, String url) {
			LogUtils.log("WebViewLayout", "onPageFinished---->" + url);

			// For URLs containing this prefix the animation keeps running. For others it is hidden
			// only when no error panel is up, so an error state is not masked.
			if (!url.contains("https://page.site.example/")) {
				if (reloading && errorLayout.getVisibility() == View.GONE) {
					hideLoading();
				}
			}

			super.onPageFinished(view, url);
		}

		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.log("WebViewLayout", "onPageStarted---->" + url);

			// A network type of -1 counts as offline. The page start is then not passed on to
			// super, and the error panel is shown instead.
			if (NetWorkUtil.getNetworkType(activity) == -1 || WebViewFilterTool.isBlocked(url)) {
				if (WebViewFilterTool.isBlocked(url)) {
					NoticeUtils.showMessage(activity, "加载失败:非官方域名");
				}
				showError();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.log("onReceivedError--->" + description);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			LogUtils.log("onReceivedError--->" + request.getUrl() + " :" + error.toString());

			super.onReceivedError(view, request, error);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			LogUtils.log("onReceivedHttpError--->" + request.getUrl() + " :" + errorResponse.toString());

			super.onReceivedHttpError(view, request, errorResponse);
		}

		@Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			LogUtils.log("onReceivedSslError--->" + error.getUrl() + ":" + error.getClass());
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			if (WebViewFilterTool.isBlocked(request.getUrl().toString())) {
				// A response with null MIME type, encoding and data stream replaces the blocked
				// resource, so its content never loads.
				return new WebResourceResponse(null, null, null);
			}

			return super.shouldInterceptRequest(view, request);
		}

		/**
		 * Older-API variant that filters on the plain URL string in the same way.
		 */
		@Override public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (WebViewFilterTool.isBlocked(url)) {
				return new WebResourceResponse(null, null, null);
			}

			return super.shouldInterceptRequest(view, url);
		}
	}

	// 加载超时后显示错误页并隐藏加载动画
	private static final class LoadTimeout implements Runnable {
		/**
		 * The class is static and holds only these two views, so a pending timeout keeps no
		 * reference to the enclosing layout.
		 */
		private ImageView loadingImg;
		private LinearLayout errorLayout;

		public LoadTimeout(ImageView loadingImg, LinearLayout errorLayout) {
			this.loadingImg = loadingImg;
			this.errorLayout = errorLayout;
		}

		@Override public void run() {
			if (errorLayout != null) {
				errorLayout.setVisibility(View.VISIBLE);
			}

			if (loadingImg != null) {
				loadingImg.clearAnimation();
				loadingImg.setVisibility(View.GONE);
			}
		}
	}
}
