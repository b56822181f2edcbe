/*
 * Shows one message passed in by MessageActivity, with the message title in the toolbar and the
 * body in a WebView. The message is read from a Serializable stored under the key "BUNDLE" inside
 * a bundle extra that is also named "BUNDLE". If the message has a url, the WebView is configured
 * and loads that address. Otherwise message_content is rendered as inline HTML with the WebView's
 * default settings.
 */
package com.xh.starloop.mvp.usercenter.ui.message.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.starloop.R
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity

class MessageDetailsActivity : BaseAppCompatActivity(), View.OnClickListener {

    private var message: MessageDto.Message? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_message_details_layout)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        // The !! throws if the bundle extra is missing, and the cast throws if the stored object
        // is not a MessageDto.Message.
        message = intent.getBundleExtra("BUNDLE")!!.getSerializable("BUNDLE") as MessageDto.Message
        findViewById<TextView>(R.id.toolbar_layout_title).text = message!!.message_title
        // Only the URL path calls setWebView, so the inline-HTML path runs with default settings,
        // which leave JavaScript off.
        if (message!!.url != null) {
            setWebView()
            findViewById<WebView>(R.id.message_details_webview).loadUrl(message!!.url)
        } else {
            findViewById<WebView>(R.id.message_details_webview).visibility = View.VISIBLE
            // The MIME type carries the charset so that non-ASCII content decodes as UTF-8.
            findViewById<WebView>(R.id.message_details_webview).loadData(message!!.message_content, "text/html; charset=UTF-8", "UTF-8")
        }
    }


    private fun setWebView() {
        findViewById<WebView>(R.id.message_details_webview).visibility = View.VISIBLE
        val webSettings: WebSettings = findViewById<WebView>(R.id.message_details_webview).settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        // Uses cached content whenever it exists, even if it is stale, and goes to the network
        // only otherwise.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        findViewById<WebView>(R.id.message_details_webview).webChromeClient = object : WebChromeClient() {}
        findViewById<WebView>(R.id.message_details_webview).webViewClient = object : WebViewClient() {
            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of passing them to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> {
                onBackPressed()
            }
        }
    }
}
