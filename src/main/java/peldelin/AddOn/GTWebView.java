/*
 * Shows a dialog with no title bar whose WebView loads GTActivity.s_sWebViewUrl with JavaScript on
 * and keeps followed links inside itself. The close button and the back key both clear
 * GTActivity.bShowingDialog, queue closedJni on the GL view's thread and dismiss the dialog.
 */
package peldelin.AddOn;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import gts.moc.full.cn.phone.egame.R;

public class GTWebView extends Dialog implements View.OnClickListener
{
	Button[]	aConfirmButton = new Button[2];
	WebView webview;
	
	public GTWebView(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewdialog);
		webview = (WebView) findViewById(R.id.webview1);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptEnabled(true);
		aConfirmButton[0] = (Button) findViewById(R.id.button1);
		webview.loadUrl(GTActivity.s_sWebViewUrl);
		aConfirmButton[0].setOnClickListener(this);
		webview.setWebViewClient(new WebViewClient()
			{
				// Loads the link in the same view and returns true, so the system does not open it
				// elsewhere.
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
					return true;
				}
			});
	}
	
	static native void closedJni();
	public void onClick(View v)
	{
		GTActivity.bShowingDialog = false;
		// queueEvent runs closedJni on the GL rendering thread rather than the UI thread handling
		// this click.
		GTActivity.mGLView.queueEvent(new Runnable() 
		{
			public void run() 
			{
				//关闭当前界面的功能。
				closedJni();
            }
        });
		dismiss();
	}

	//吞掉所有触摸事件。
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true consumes touches the dialog's views don't take, so the default handling,
		// such as closing on an outside touch, never runs.
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			GTActivity.mGLView.queueEvent(new Runnable() 
			{
				public void run() 
				{
					//关闭当前界面的功能。
					closedJni();
	            }
	        });
			GTActivity.bShowingDialog = false;
			dismiss();
			break;
		}
		return super.onKeyDown(keyCode, msg);
	}
}
