package com.xh.starloop.home.ui.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.app.ui.activity.AppSearchActivity
import com.xh.starloop.mvp.app.ui.fragment.AppFragment
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.login.ui.activity.LoginActivity
import com.xh.starloop.mvp.music.ui.activity.MusicSearchActivity
import com.xh.starloop.mvp.music.ui.fragment.MusicFragment
import com.xh.starloop.mvp.usercenter.model.UserCenterModel
import com.xh.starloop.mvp.usercenter.ui.fragment.SmartHomeFragment
import com.xh.starloop.mvp.usercenter.ui.fragment.UserCenterFragment
import com.xh.starloop.mvp.video.ui.activity.VideoSearchActivity
import com.xh.starloop.mvp.video.ui.fragment.VideoFragment
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import org.devio.takephoto.app.TakePhotoActivity
import org.devio.takephoto.model.TResult
import java.io.File

/**
 * The tab host. NewMainActivity and UserCenterFragment open it with extra "btnId", the view id of the
 * tab to show: apps, music, smart home, the user's own page and video. While nobody is logged in the
 * user tab is the login screen. It opens the search screen of the tab shown, scans the TV box's login
 * code and takes the avatar photo for the user page.
 */
class HomeActivity : TakePhotoActivity(), View.OnClickListener {
    private val tabs = intArrayOf(R.id.navigation_app, R.id.navigation_music, R.id.navigation_smart_home,
            R.id.navigation_user, R.id.navigation_video)
    private val fragments = HashMap<Int, Fragment>()
    private var currentTab = 0

    /** Implemented by the user page: the picked photo and the scanned login code go to it. */
    interface UserCenterFragmentListener {
        fun onResult(imageUrl: String)
        fun scanQR(encrypt_string: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        for (id in tabs + intArrayOf(R.id.newHomeControl, R.id.mHomeBack_IV, R.id.home_search, R.id.home_scan)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        val btnId = intent.getIntExtra("btnId", R.id.navigation_smart_home)
        if (btnId == R.id.navigation_user && SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java) == null) {
            // Only the login screen was asked for: back from it returns to the home screen.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        selectTab(btnId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.newHomeControl -> {
                val intent = Intent(this, HardwareControlActivity::class.java)
                intent.putExtra("control_type", 0)
                intent.putExtra("push_data_string", "")
                startActivity(intent)
            }
            R.id.mHomeBack_IV -> (fragments[R.id.navigation_smart_home] as SmartHomeFragment).backView()
            R.id.home_search -> startActivity(Intent(this, when (currentTab) {
                R.id.navigation_music -> MusicSearchActivity::class.java
                R.id.navigation_video -> VideoSearchActivity::class.java
                else -> AppSearchActivity::class.java
            }))
            R.id.home_scan -> startActivityForResult(Intent(this, CaptureActivity::class.java), 100)
            else -> selectTab(v.id)
        }
    }

    private fun selectTab(id: Int) {
        val userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        if (id == R.id.navigation_user && userModel == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        val fragment = fragments[id]
        if (fragment != null) {
            showTab(id, fragment)
        } else if (id == R.id.navigation_user) {
            // The user page shows a dot while messages are unread.
            val time = System.currentTimeMillis()
            val map = HashMap<String, String>()
            map["app_key"] = "starloop_android_phone"
            map["time"] = time.toString()
            map["user_id"] = userModel.id.toString()
            map["sign"] = Encryption.getMd5("user_id=" + userModel.id, time)
            UserCenterModel().getMessages(userModel.id, map).subscribe({
                showTab(id, UserCenterFragment().apply { arguments = Bundle().apply { putString("is_read", it.is_read_status) } })
            }, {
                it.printStackTrace()
                showTab(id, UserCenterFragment())
            })
        } else {
            showTab(id, when (id) {
                R.id.navigation_app -> AppFragment()
                R.id.navigation_music -> MusicFragment()
                R.id.navigation_video -> VideoFragment()
                else -> SmartHomeFragment()
            })
        }
    }

    private fun showTab(id: Int, fragment: Fragment) {
        if (isFinishing || isDestroyed) return
        val transaction = supportFragmentManager.beginTransaction()
        fragments[currentTab]?.let { transaction.hide(it) }
        if (fragments.put(id, fragment) == null) transaction.add(R.id.home_container, fragment)
        transaction.show(fragment).commit()
        currentTab = id
        for (tab in tabs) {
            findViewById<TextView>(tab).setTextColor(if (tab == id) Color.parseColor("#1E88E5") else Color.parseColor("#333333"))
        }
        findViewById<View>(R.id.home_search).visibility =
                if (id == R.id.navigation_app || id == R.id.navigation_music || id == R.id.navigation_video) View.VISIBLE else View.GONE
        findViewById<View>(R.id.home_scan).visibility = if (id == R.id.navigation_user) View.VISIBLE else View.GONE
        setBack()
    }

    /** The back arrow shows while the smart home page can go back. */
    fun setBack() {
        val smartHome = fragments[R.id.navigation_smart_home] as SmartHomeFragment?
        findViewById<View>(R.id.mHomeBack_IV).visibility =
                if (currentTab == R.id.navigation_smart_home && smartHome?.view != null && smartHome.canGoBack()) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        val smartHome = fragments[R.id.navigation_smart_home] as SmartHomeFragment?
        if (currentTab == R.id.navigation_smart_home && smartHome?.view != null && smartHome.backView()) return
        super.onBackPressed()
    }

    /** false picks from the gallery, true takes a photo with the camera. */
    fun takePhoto(isCamera: Boolean) {
        if (isCamera) {
            takePhoto.onPickFromCapture(Uri.fromFile(File(cacheDir, "avatar_" + System.currentTimeMillis() + ".jpg")))
        } else {
            takePhoto.onPickFromGallery()
        }
    }

    override fun takeSuccess(result: TResult) {
        (fragments[R.id.navigation_user] as UserCenterFragmentListener?)?.onResult(result.image.originalPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code of CaptureActivity: the code's "login" parameter logs the TV box in.
        val bundle = data?.extras ?: return
        if (requestCode == 100 && bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
            val login = Uri.parse(bundle.getString(CodeUtils.RESULT_STRING)).getQueryParameter("login")
            if (login != null) {
                (fragments[R.id.navigation_user] as UserCenterFragmentListener?)?.scanQR(login)
            }
        }
    }
}
