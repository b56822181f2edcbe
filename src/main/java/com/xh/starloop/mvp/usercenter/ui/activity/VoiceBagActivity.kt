/*
 * Runs the voice bag management screen: a toolbar with back and heart buttons, plus two tabs, r1
 * and r2, that swap a fragment into R.id.container. onCreate wires every click target to this
 * activity and puts VoiceBagFragment in the container. onClick picks its branch by comparing the
 * clicked view with views looked up again by id. onResume reloads the stored user model and user
 * info each time the screen returns to the front. The heart button routes on the saved connection
 * state for the current Wi-Fi network.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.usercenter.ui.fragment.AllVoiceBagFragment
import com.xh.starloop.mvp.usercenter.ui.fragment.VoiceBagFragment
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.WifiManagerUtils

class VoiceBagActivity : BaseAppCompatActivity(), View.OnClickListener {
    private lateinit var userModel: UserModel
    private var userInfo: UserInfoDto.UserInfo? = null
    /**
     * Holds one instance of each tab fragment. Only fragments[0] is touched, for its arguments;
     * the fragments placed in the container are new instances made in each transaction.
     */
    private var fragments: List<Fragment> = arrayListOf(VoiceBagFragment(), AllVoiceBagFragment())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_voice_bag_layout)

        val toolbar = findViewById<LinearLayout>(R.id.toolbar_layout_back_img)
        toolbar.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_heart).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_heart).setOnClickListener(this)
        val completTv = findViewById<TextView>(R.id.toolbar_layout_commplent)
        completTv.visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).setTextColor(resources.getColor(R.color.black))
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = "音效包管理"
        findViewById<TextView>(R.id.toolbar_layout_commplent).text = "新增"
        findViewById<RelativeLayout>(R.id.r1).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.r2).setOnClickListener(this)
        // Starts on VoiceBagFragment, the same fragment the r1 tab shows.
        if (supportFragmentManager.findFragmentByTag("0") == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, VoiceBagFragment()).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // lateinit and first assigned here, after onCreate, so reading userModel before the first
        // onResume throws UninitializedPropertyAccessException.
        userModel =
            SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        userInfo =
            (SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo::class.java)
                    )
    }

    override fun onClick(v: View?) {
        // Compares the clicked view with each looked-up view using equals; a click from any other
        // view matches no branch and does nothing.
        when (v) {
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> {
                super.onBackPressed()
            }
            findViewById<LinearLayout>(R.id.toolbar_layout_heart) -> {
                // Both values are stored under the current Wi-Fi name. VoiceActivity opens only
                // when IS_CONNECT is true and connect_name is non-empty; for example IS_CONNECT
                // true with connect_name "" falls through to HardwareControlActivity.
                if (SharedPreferencesUtils.getBoolean(
                        WifiManagerUtils.getWifiName(this),
                        "IS_CONNECT"
                    ) && SharedPreferencesUtils.getString(
                        WifiManagerUtils.getWifiName(this),
                        "connect_name"
                    ) != ""
                ) {
                    val intent1 = Intent(this, VoiceActivity::class.java)
                    // With FLAG_ACTIVITY_NEW_TASK, the target can open in a separate task when its
                    // task affinity differs from this activity's.
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("isFromhd", false)
                    intent1.putExtra("voicepztype", 10)
                    startActivity(intent1)
                } else {
                    val intent1 = Intent(this, HardwareControlActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("push_data_string", "")
                    intent1.putExtra("control_type", 0)
                    startActivity(intent1)
                }

            }
            // Makes the "my" tab active: its label turns blue, the other label turns grey, and the
            // two underline pairs swap focused and normal visibility.
            findViewById<RelativeLayout>(R.id.r1) -> {
                findViewById<TextView>(R.id.my_voice_bag).setTextColor(resources.getColor(R.color.blue009dfe))
                findViewById<TextView>(R.id.all_voice_bag).setTextColor(resources.getColor(R.color.color_333))
                findViewById<View>(R.id.all_voice_fouces_view).visibility = View.GONE
                findViewById<View>(R.id.all_voice_nomal_view).visibility = View.VISIBLE

                findViewById<View>(R.id.my_voice_fouces_view).visibility = View.VISIBLE
                findViewById<View>(R.id.my_voice_nomal_view).visibility = View.GONE
                // Replaces the container's fragment on each click unless a fragment tagged "0" is
                // already present.
                if (supportFragmentManager.findFragmentByTag("0") == null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, VoiceBagFragment()).commit()
                }
                // Gives fragments[0] an empty Bundle; that instance is not the one committed just
                // above.
                val bundle = Bundle()
                fragments[0].arguments = bundle
            }
            // Mirrors the r1 branch for the "all" tab, but it sets no fragment arguments.
            findViewById<RelativeLayout>(R.id.r2) -> {
                findViewById<TextView>(R.id.all_voice_bag).setTextColor(resources.getColor(R.color.blue009dfe))
                findViewById<TextView>(R.id.my_voice_bag).setTextColor(resources.getColor(R.color.color_333))
                findViewById<View>(R.id.all_voice_fouces_view).visibility = View.VISIBLE
                findViewById<View>(R.id.all_voice_nomal_view).visibility = View.GONE

                findViewById<View>(R.id.my_voice_fouces_view).visibility = View.GONE
                findViewById<View>(R.id.my_voice_nomal_view).visibility = View.VISIBLE
                if (supportFragmentManager.findFragmentByTag("1") == null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, AllVoiceBagFragment()).commit()
                }
            }
        }
    }
}
