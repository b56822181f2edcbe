/*
 * Base screen for the user center activities: it draws the content under a see-through status bar,
 * locks the screen to portrait and installs a shared shell layout that subclasses fill with their
 * own layout. A subclass must call super.onCreate first and then baseSetContentView, because the
 * second call looks up baseRl and newHomeControl in the shell that onCreate set. The same call
 * links the floating button to HardwareControlActivity and starts the enter transition that sets
 * finishEnter.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.easytransition.EasyTransition
import com.xh.starloop.R
import com.xh.starloop.common.LogOperation
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.util.SharedPreferencesUtils

open class BaseAppCompatActivity : AppCompatActivity() {

    /**
     * Read from SharedPreferences once, when the activity object is built, so a user saved later
     * is not seen by this instance. A null value only means the click log is skipped.
     */
    private var user: UserModel? =
        SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
    /**
     * Stays false until the enter animation ends.
     */
    var finishEnter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslucentStatus()
        setContentView(R.layout.activity_base)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    fun baseSetContentView(layoutRes: Int) {
        // Inflated without a parent, then added as a child of baseRl in the shell layout.
        val layoutView = layoutInflater.inflate(layoutRes, null)
        findViewById<RelativeLayout>(R.id.baseRl).addView(layoutView)

        findViewById<ImageView>(R.id.newHomeControl).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent =
                        Intent(this@BaseAppCompatActivity, HardwareControlActivity::class.java)
                    intent.putExtra("control_type", 0)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("push_data_string", "")
                    startActivity(intent)

                    // The log is written only when a stored user was found at construction. The
                    // activity above is started either way.
                    user?.let {
                        LogOperation.writeLogs(
                            this@BaseAppCompatActivity, "BaseAppCompatActivity",
                            "click_float_button", "HardwareControlActivity", user?.id.toString()
                        )
                    }
                }
            }
        )

        EasyTransition.enter(this, 0, DecelerateInterpolator(),
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finishEnter = true
                }
            }
        )
    }


    private fun setTranslucentStatus() {
        // From Lollipop on, the content lays out under a gray status bar. On KitKat only the
        // translucent flag is set, and older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.GRAY
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            val window: Window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
