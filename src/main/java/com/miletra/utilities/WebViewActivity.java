/*
 * Shows the URL passed in the "NoticeUrl" extra in a WebView laid out as a window scaled to the
 * screen width, with a close button that finishes the activity. Every size comes from one factor,
 * screen width over 1344, applied to fixed design sizes. Links followed inside the page load in
 * the same WebView.
 */
package com.miletra.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class WebViewActivity extends Activity {
	
	private WebView m_WebView;
	private Button m_Close;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		
		Bundle _bundle = getIntent().getExtras();
		String _path = _bundle.getString("NoticeUrl");
		
        m_WebView = findViewById(R.id.webView);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 以1344宽为基准按屏幕宽度缩放
        float _scaleX = dm.widthPixels / 1344.0f;
        // E.g. a 2688-pixel-wide screen gives 2.0, so the window is 1964×1120 and the button
        // 360×144.
        int _webViewW = (int)(_scaleX * 982.0f);
        int _webViewH = (int)(_scaleX * 560.0f);
        // Window and WebView get the same size, so the WebView fills the window.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = _webViewW;
        p.height = _webViewH;
        getWindow().setAttributes(p);
        
        // Keeps the layout's margins, then centres the view in its RelativeLayout parent.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(m_WebView.getLayoutParams());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        layoutParams.width = _webViewW;
        layoutParams.height = _webViewH;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        m_WebView.setLayoutParams(layoutParams);
        
        m_WebView.loadUrl(_path);
        WebSettings _webSettings = m_WebView.getSettings();
        _webSettings.setJavaScriptEnabled(true);

        // Returning true after loadUrl keeps every navigation in this WebView; the
        // WebResourceRequest overload serves API 24 and up, the String one older versions.
        m_WebView.setWebViewClient(new WebViewClient() {
        	@Override  
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        		view.loadUrl(url);  
        		return true;  
        	}  
        	
        	@TargetApi(24)  
        	@Override  
        	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {  
        		view.loadUrl(request.getUrl().toString());  
        		return true;

        	}  
        });
        
        m_Close = findViewById(R.id.webView_btn_close);
        ViewGroup.MarginLayoutParams _margin = new ViewGroup.MarginLayoutParams(m_Close.getLayoutParams());
        RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(_margin);
        _params.width = (int)(_scaleX * 180.0f);
        _params.height = (int)(_scaleX * 72.0f);
        // Margins count from the WebView's bottom-right corner because of the ALIGN rules below.
        _params.rightMargin = (int)(_scaleX * 250.0f);
        _params.bottomMargin = (int)(_scaleX * 10.0f);
        _params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.webView);
        _params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.webView);

        m_Close.setLayoutParams(_params);
        
        m_Close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				WebViewActivity.this.finish();
			}
		});
	}
}
