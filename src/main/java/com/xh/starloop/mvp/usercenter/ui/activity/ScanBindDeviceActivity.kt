/*
 * Shows a screen for binding a device by scanning a QR code. The next button runs the permission
 * check; once the camera can be used, it opens the zxing CaptureActivity with request code 100.
 * onActivityResult reads the "login" query parameter from the scanned text and calls scanQR with
 * the cached user id. scanQR builds a timestamped, MD5-signed parameter map, sends it through
 * Network.service, and on code 1 raises two device-update flags on StarLoopApplication and
 * finishes. Permission results go through EasyPermissions, which calls back onPermissionsGranted
 * or onPermissionsDenied.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.xh.starloop.io_main
import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.model.UserModel
import com.xh.starloop.net.Network
import com.xh.starloop.util.CheckPermissionUtils
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import java.util.HashMap
import org.devio.takephoto.app.TakePhotoActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 类: [ScanBindDeviceActivity]
 * 功能描述:扫描二维码绑定设备
 */
open class ScanBindDeviceActivity : TakePhotoActivity(), EasyPermissions.PermissionCallbacks {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_bind_device)
        // Runs after setContentView, so the status bar flags apply to the window that was just
        // filled.
        setTranslucentStatus()  //状态栏全屏
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.scan_bind_device_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

        findViewById<View>(R.id.scan_bind_device_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Passing true makes the permission check also launch the scanner when the camera
                // is already granted.
                initPermission(true)
            }

        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * 状态栏全屏
     */
    private fun setTranslucentStatus() {
        // The when takes the first branch that matches, so Lollipop and newer get a gray status
        // bar drawn over by the layout, KitKat gets only the translucent flag, and older versions
        // get nothing.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                window.apply {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = Color.GRAY
                }
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
    }

    /**
     * 权限问题
     */
    private fun initPermission(isScan: Boolean) {
        // Any permission that CheckPermissionUtils reports as denied is requested first with code
        // 100; the camera is checked only once that list is empty.
        val deniedPermissions = CheckPermissionUtils.checkPermission(this)
        if (deniedPermissions.isEmpty()) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                if (isScan)
                    // Code 100 is the value that onActivityResult matches to read the scan.
                    startActivityForResult(Intent(application, CaptureActivity::class.java), 100)
            } else
                EasyPermissions.requestPermissions(this, resources.getString(R.string.need_camera_permission), 101, Manifest.permission.CAMERA)
        } else
            ActivityCompat.requestPermissions(this, deniedPermissions, 100)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied for both request codes.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A plain denial does nothing; only a permanent denial opens the dialog that sends the
        // user to the app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .setRationale(resources.getString(R.string.need_camera_go_setting))
                    .setTitle(resources.getString(R.string.permission_application))
                    .setPositiveButton(resources.getString(R.string.sure))
                    .setNegativeButton(resources.getString(R.string.cancle))
                    .setRequestCode(101)
                    .build().show()
        }
    }

    /**
     * 获取扫描结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to TakePhoto first, including the scan result.
        getTakePhoto().onActivityResult(requestCode, resultCode, data)
        if (requestCode === 100) {
            if (data != null) {
                // A result with no extras is ignored.
                val bundle = data.extras ?: return
                if (bundle.getInt(CodeUtils.RESULT_TYPE) === CodeUtils.RESULT_SUCCESS) {
                    // The scanned text is parsed as a URI; text whose query contains login=abc
                    // yields "abc", and text with no such parameter yields null.
                    val qr = Uri.parse(bundle.getString(CodeUtils.RESULT_STRING)).getQueryParameter("login")
                    scanQR(SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java).id,qr)
                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) === CodeUtils.RESULT_FAILED)
                    ToastUtils.showToast(this, resources.getString(R.string.get_data_fail))
            }
        }
    }

    /**
     * The scanner opens only for request code 100 and only when both camera and storage are
     * granted; otherwise the camera is asked for again with code 101.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (requestCode === 100)
                startActivityForResult(Intent(application, CaptureActivity::class.java), 100)
        } else {
            EasyPermissions.requestPermissions(this, resources.getString(R.string.need_camera_permission), 101, Manifest.permission.CAMERA)
        }
    }

    fun scanQR(userId:Int,encryptString:String?){
        // The same timestamp goes into the "time" field and into the signature, so the two must
        // come from this single value.
        var timeStamp = System.currentTimeMillis()
        var map = HashMap<String,Any?>()
        map["app_key"] = "YOUR_APP_KEY"
        map["time"] = timeStamp
        map["encrypt_string"] = encryptString
        map["user_id"] = userId
        // The signed text is "user_id=<id>&encrypt_string=<value>", for example id 7 and "abc"
        // give "user_id=7&encrypt_string=abc"; a null value is written as "null".
        map["sign"] = Encryption.getMd5("user_id=${userId}&encrypt_string=${encryptString}", timeStamp)!!
        Network.service.scanQR(userId,encryptString,map)
                .io_main()
                .subscribe ({
                    // The server's message is shown whatever the code; only code 1 counts as a
                    // successful bind.
                    ToastUtils.showToast(this, it.message)
                    if (it.code == 1){
                        // Both flags are left set for other screens to read, and then this screen
                        // closes.
                        StarLoopApplication.USER__DEVICE_UPDATE  = true
                        StarLoopApplication.DEVICEUPDATE = true
                        finish()
                    }
                },{
                    // A transport or parsing error shows a generic network message and leaves the
                    // screen open for another try.
                    it.printStackTrace()
                    ToastUtils.showToast(this, resources.getString(R.string.net_error_info))
                })

    }

}
