/*
 * Wraps a WebView in a RelativeLayout with a thin grey strip along the top that widens with
 * page-load progress, and a centred refresh button that takes the page's place after a failed
 * load. The WebViewClient clears the success flag on an error, and onPageFinished reads that flag
 * to show either the WebView or the message layout; releasing the button sets the flag back to
 * true before retrying. Link navigation and the retry go to a LoadListener when one is set, and
 * otherwise to the WebView itself. The WebChromeClient sizes the strip as a share of the screen
 * width and copies page titles into the view given to setView, which is cast to TextView.
 */
package android.frame.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.drawable.ShapeDrawable;
import android.frame.util.DisplayUtil;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 带进度条的webview，加载失败时显示刷新按钮
 */
public class ProgressWebView extends RelativeLayout{
    /**
     * Height in pixels of the hidden bar and the grey strip, read at construction and on every
     * progress update; it is not final, so a new value reaches views built later and the strip's
     * next resize.
     */
    public static int DEFAULT_BAR_HEIGHT = 8;//默认高度
    /**
     * When null, links load in this WebView and the refresh button reloads it.
     */
    public LoadListener loadListener;
    private WebView mWebView = null;
    private TextView progressText = null;
    /**
     * Highest progress drawn so far in the current load; 100 sets it back to 0 for the next one.
     * It is also the strip's starting width in init, which is 0 px.
     */
    private int currentProgress = 0;

    private Context context;
    /**
     * Screen width captured once in init; the strip is a share of this width, not of this view's
     * own width.
     */
    private int widthPixels;
    private LinearLayout messageLayout;
    /**
     * Starts true, is cleared by onReceivedError and read by onPageFinished; only the refresh
     * button's release sets it back to true.
     */
    private boolean success = true;
    private Button messageBtn;
    private View titleView;

    public ProgressWebView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        init();
    }
    public void setView(View view){
        this.titleView = view;
    }
    @SuppressLint("NewApi")
    private void init(){
        final int themeColor = FrameConfig.getInstance().getThemeColor();
        final ShapeDrawable normalShapeDrawable = new ShapeDrawable(false);
        final ShapeDrawable pressedShapeDrawable = new ShapeDrawable(true);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        DisplayMetrics displayMetrics = DisplayUtil.displayMetrics((Activity)context);
        widthPixels = displayMetrics.widthPixels;

        mWebView = new WebView(context);
        // The WebView is added first, so every later child draws on top of it.
        addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        messageLayout = new LinearLayout(context);
        messageLayout.setVisibility(View.GONE);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        messageParams.gravity = Gravity.CENTER;
        addView(messageLayout, messageParams);

        LinearLayout.LayoutParams messageInnerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout messageInnerLayout = new RelativeLayout(context);
        messageLayout.addView(messageInnerLayout, messageInnerParams);


        RelativeLayout.LayoutParams messageTextParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 70);
        messageTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        messageBtn = new Button(context);
        messageBtn.setTextSize(14);
        messageBtn.setText("刷新");
        messageBtn.setPadding(30, 10,30,10);
        messageBtn.setTextColor(themeColor);
        messageInnerLayout.addView(messageBtn,messageTextParams);
        messageBtn.setBackgroundDrawable(normalShapeDrawable);
        // The pressed look is swapped by hand on down and up; returning false leaves the event to
        // the button's own handling.
        messageBtn.setOnTouchListener(new OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        messageBtn.setBackgroundDrawable(pressedShapeDrawable);
                        messageBtn.setTextColor(Color.WHITE);
                        break;
                    case MotionEvent.ACTION_UP:
                        messageBtn.setBackgroundDrawable(normalShapeDrawable);
                        messageBtn.setTextColor(themeColor);
                        // Reset before retrying, so the next onPageFinished shows the WebView
                        // again unless a new error arrives first.
                        success = true;
                        if(loadListener!=null){
                            // With a listener, the listener alone decides how to retry, and the
                            // WebView is not reloaded here.
                            loadListener.onClickMessage(mWebView);
                        }else{
                            mWebView.reload();
                        }
                        break;
                }
                return false;
            }
        });

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, LayoutParams.MATCH_PARENT, DEFAULT_BAR_HEIGHT);
        progressText = new TextView(context);
        progressText.setBackgroundColor(0xFFDDDDDD);
        // Added last, so the strip sits at the top-left above the WebView and the message layout,
        // DEFAULT_BAR_HEIGHT tall.
        addView(progressText, currentProgress, DEFAULT_BAR_HEIGHT);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(loadListener!=null){
                    loadListener.onLoad(view,url);
                }else{
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading the URL by itself, so with a
                // listener set nothing loads unless the listener does it.
                return true;
            }
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only marks the failure; the swap to the refresh button waits for onPageFinished.
                success = false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(success) {
                    messageLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }else{
                    mWebView.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(titleView!=null){
                    ((TextView)titleView).setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the strip is hidden and the counter is zeroed, so the next load can grow
                // the strip again from its first reported value.
                if (newProgress == 100) {
                    if(progressText!=null){
                        progressText.setVisibility(View.GONE);
                    }
                    currentProgress = 0;
                } else {
                    // Lower values are ignored, so the strip never shrinks during a load.
                    if (currentProgress < newProgress) {
                        progressText.setVisibility(View.VISIBLE);
                        // Math.ceil rounds up, so any progress above 0 gives at least 1 px; for
                        // example, a width of 1080 at 37 gives 399.6, drawn as 400 px.
                        int width = (int) Math.ceil(widthPixels * (newProgress / 100.0));
                        System.out.println(newProgress+" "+width);
                        // A fresh RelativeLayout.LayoutParams with no rules, so the strip stays at
                        // the top-left.
                        LayoutParams params = new LayoutParams(width,DEFAULT_BAR_HEIGHT);
                        progressText.setLayoutParams(params);
                        currentProgress = newProgress;
                    }
                }
            }
        });
    }

    /**
     * 设置点击监听
     */
    public void setOnLoadListener(LoadListener loadListener){
        this.loadListener = loadListener;
    }

    /**
     * 点击监听事件
     */
    public interface LoadListener{
        /**
         * Called for each URL the page navigates to; the implementation must load it, since the
         * WebView will not.
         */
        void onLoad(WebView webView, String url);
        /**
         * Called when the refresh button is released, in place of the default reload.
         */
        void onClickMessage(WebView webView);
    }
    /**
     * 获得webview
     */
    public WebView getWebView(){
        return mWebView;
    }
}
