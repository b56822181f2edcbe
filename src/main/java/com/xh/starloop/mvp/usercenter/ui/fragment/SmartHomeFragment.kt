/*
 * Shows a smart-device web page in a WebView and lets the hosting HomeActivity drive back
 * navigation through it. onCreateView reads the stored user model. onViewCreated waits 500 ms and
 * then runs setWebview, which configures the WebView and its clients and loads a URL signed with
 * the user id and the current time. Each finished page load calls HomeActivity.setBack. backView
 * and canGoBack let the host step back through the WebView history before it leaves the page.
 */
package com.xh.starloop.mvp.usercenter.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.home.ui.activity.HomeActivity
import com.xh.starloop.model.UserModel
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils

class SmartHomeFragment : BaseFragment() {
    /**
     * Nullable. With no stored user, string concatenation turns the id into "null", so the sign
     * input becomes "userId=null" and the URL ends with "&userId=null".
     */
    private var userModel: UserModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read here, so a recreated view always picks up the user that is currently stored.
        userModel =
            SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        return inflater.inflate(R.layout.fragment_smart_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // postDelayed on the WebView runs the setup on the main thread 500 ms later.
        requireView().findViewById<WebView>(R.id.smart_webview).postDelayed({
            // The page may have been left within the half second: then there is no view to set up.
            if (this.view != null) setWebview()
        }, 500)
    }

    private fun setWebview() {
        requireView().findViewById<WebView>(R.id.smart_webview).visibility = View.VISIBLE
        val mWebSettings = requireView().findViewById<WebView>(R.id.smart_webview).settings
        mWebSettings.javaScriptEnabled = true
        // The wide viewport and overview mode fit the page to the screen width; pinch zoom works,
        // but no on-screen zoom buttons are drawn.
        mWebSettings.useWideViewPort = true
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.setSupportZoom(true)
        mWebSettings.builtInZoomControls = true
        mWebSettings.displayZoomControls = false
        mWebSettings.allowFileAccess = false
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings.loadsImagesAutomatically = true
        mWebSettings.defaultTextEncodingName = "utf-8"
        requireView().findViewById<WebView>(R.id.smart_webview).webChromeClient = object :
            WebChromeClient() {}
        requireView().findViewById<WebView>(R.id.smart_webview).webViewClient =
            object : WebViewClient() {
                // Loads every navigation into this same WebView. Returning true tells the WebView
                // the app has handled the URL, so links never leave the app.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String?
                ): Boolean {
                    //这里返回true
                    view.loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // activity is null once the fragment is detached. The cast throws
                    // ClassCastException if the host is not a HomeActivity.
                    if (activity != null) {
                        (activity as HomeActivity).setBack()
                    }
                }
            }
        // Signed request: the sign is built from the user id and the current time
        val currentTime = System.currentTimeMillis()
        // currentTime goes both into the sign and into the time parameter, so the two stay the
        // same value.
        val sign = Encryption.getMd5("userId=" + userModel?.id, currentTime)
        val url =
            "https://user.app-service.example/smart/IntelligentDevice/index?app_key=APP_KEY_PLACEHOLDER&sign=" + sign + "&time=" + currentTime + "&userId=" + userModel?.id

        requireView().findViewById<WebView>(R.id.smart_webview).loadUrl(url)
    }

    fun backView(): Boolean {
        // Returns true when it used the back press to go back one page in the history; false tells
        // the caller to handle back itself.
        return if (requireView().findViewById<WebView>(R.id.smart_webview).canGoBack()) {
            requireView().findViewById<WebView>(R.id.smart_webview).goBack()
            true

        } else {
            false
        }
    }

    fun canGoBack(): Boolean {
        // Returns false when the inflated layout has no smart_webview. requireView still needs the
        // fragment's view to exist when this is called.
        return if (requireView().findViewById<WebView>(R.id.smart_webview) == null) {
            false
        } else {
            requireView().findViewById<WebView>(R.id.smart_webview).canGoBack()
        }
    }
}
