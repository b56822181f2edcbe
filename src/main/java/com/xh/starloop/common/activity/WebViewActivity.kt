/*
 * Shows a single web page, whose URL is passed in by the starting intent, inside the app's toolbar
 * layout. onCreate shows the toolbar title and back button, configures the WebView through
 * setWebview, and only then reads the URL and loads it, so the settings and clients apply from the
 * first page on. The toolbar starts with a fixed label, which is replaced by the page title once
 * the chrome client receives one.
 */
package com.xh.starloop.common.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.starloop.R
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity

class WebViewActivity: BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_webview_layout)
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = "通用网页"
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        setWebview()
        // Calls the base class's back handling directly, so the WebView's page history is never
        // consulted and any back override in this class is bypassed.
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener {
            super.onBackPressed()
        }

        // The caller must put a Bundle under the extra key "BUNDLE" that holds the URL string
        // under the same key "BUNDLE".
        val url = intent.getBundleExtra("BUNDLE").getString("BUNDLE")
        findViewById<WebView>(R.id.common_webview).loadUrl(url)
    }


    private fun setWebview(){
        findViewById<WebView>(R.id.common_webview).visibility = View.VISIBLE
        // 获取WebSettings

        val webSettings: WebSettings =  findViewById<WebView>(R.id.common_webview).settings

        // 是否支持JS
        webSettings.javaScriptEnabled = true

        // 设置是否支持ViewPort
        webSettings.useWideViewPort = true

        //当webview加载页面的时候,让页面大小自适应手机屏幕。
        // 设置是否使用overview mode加载页面
        webSettings.loadWithOverviewMode = true

        //设置WebView支持缩放
        webSettings.setSupportZoom(true)
        //设置WebView支持缩放
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false//是否显示缩放按钮
        // File access is turned off here, including file-scheme URLs reaching other files or other
        // origins, so only network pages are expected.
        webSettings.allowFileAccess = false //启用或禁止WebView访问文件数据
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.loadsImagesAutomatically = true //支持自动加载图片
        webSettings.defaultTextEncodingName = "utf-8"//设置编码格式

        // 用网页标题作为工具栏标题
        findViewById<WebView>(R.id.common_webview).webChromeClient = object :WebChromeClient(){
            // Fires for each page loaded in this view, so the toolbar follows navigation inside
            // the page.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                findViewById<TextView>(R.id.toolbar_layout_title).text = title
            }
        }

        findViewById<WebView>(R.id.common_webview).webViewClient = object : WebViewClient(){
            // Returning true after loading the URL in the same view keeps every link inside this
            // WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url)
                return true
            }
        }
    }
}
