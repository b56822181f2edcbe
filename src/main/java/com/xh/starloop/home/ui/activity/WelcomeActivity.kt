/*
 * Shows a fullscreen portrait splash and, when the network is available, opens NewMainActivity and
 * finishes after three seconds. When it is not, a dialog that tapping outside cannot close offers
 * either to finish or to open system settings. onResume checks again on each return to the screen.
 */
package com.xh.starloop.home.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.Window
import android.view.WindowManager

import com.xh.starloop.R
import com.xh.starloop.util.NetworkUtils

class WelcomeActivity : Activity() {
    lateinit var handler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, which this order keeps.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_welcomme_layout)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Any message it receives starts the main screen; the what value is not checked.
        handler = Handler(object : Handler.Callback {
            override fun handleMessage(message: Message): Boolean {
                val intent = Intent(this@WelcomeActivity, NewMainActivity::class.java)
                intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK
                this@WelcomeActivity.startActivity(intent)
                this@WelcomeActivity.finish()
                return true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Coming back from settings calls onResume again, so the check repeats until the network
        // is up or the screen is closed.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            AlertDialog.Builder(this)
                .setTitle("网络设置")
                .setMessage("是否需要进行网络设置?")
                .setPositiveButton("取消",
                    DialogInterface.OnClickListener { di, i ->
                        di.dismiss()
                        // The positive button closes the splash without going on to the main
                        // screen.
                        this@WelcomeActivity.finish()
                    })
                .setNegativeButton("确定",
                    DialogInterface.OnClickListener { di, i ->
                        di.dismiss()
                        this@WelcomeActivity.startActivity(
                            Intent(Settings.ACTION_SETTINGS)
                        )
                    })
                .setCancelable(false).create().show()
        } else handler.sendEmptyMessageDelayed(0, 3000)
    }
}
