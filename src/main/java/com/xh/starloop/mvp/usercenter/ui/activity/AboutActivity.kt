/*
 * Shows the about screen: the current version, entries for messages, tutorial and customer
 * service, and an in-app update flow. checkVersion runs when the screen opens and when the version
 * row is tapped; it asks the server for the latest release, and if that release's version code is
 * higher it offers to install an APK already saved under the external storage folder or to
 * download one. A download first passes through initFilePermission, whose permission requests come
 * back through onRequestPermissionsResult and re-enter it; downloadApkFile then streams the file
 * while updating the progress dialog. Every install goes through installApk, which checks the
 * archive's signatures first; if unknown-source installs are not allowed, the settings screen
 * opens and onActivityResult tries again. The shared fields versionName and downloadUrl tie these
 * steps together, so each step builds the same APK path from them.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.xh.starloop.R
import com.xh.starloop.io_main
import com.xh.starloop.common.LogOperation
import com.xh.starloop.common.activity.WebViewActivity
import com.xh.starloop.download.ApkUtils
import com.xh.starloop.download.FileObserver
import com.xh.starloop.download.FileUtil
import com.xh.starloop.download.ProgressResponseBody
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.usercenter.ui.message.activity.MessageActivity
import com.xh.starloop.net.ApiService
import com.xh.starloop.net.Network
import com.xh.starloop.util.CheckPermissionUtils
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.OkHttpClient
import pub.devrel.easypermissions.EasyPermissions
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Implements View.OnClickListener so the four menu rows share one handler, onClick, which tells
 * them apart by the clicked view.
 */
class AboutActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Authority string passed to FileUtil.openFile together with the APK path when installing.
     */
    private val authority = "com.xh.starloop.fileprovider"

    /**
     * Horizontal progress dialog with a max of 100, built in initDownloadDialog; the download
     * listener writes percentages into it, and it is dismissed on success or on error.
     */
    private var dialog: ProgressDialog? = null

    /**
     * Version string of the newer release from the last check, empty until checkVersion finds one;
     * it names the APK file (versionName + "starloop.apk"), so download, install and the settings
     * callback all build the same path from it.
     */
    private var versionName = ""

    /**
     * downloadUrl and isFromUser are kept as fields so a permission result can resume the download
     * with the same arguments after the system dialog returns.
     */
    private var downloadUrl = ""

    private var isFromUser = false

    /**
     * Logged-in user read from shared preferences; null means no user is stored, which blocks the
     * message entry in onClick.
     */
    private var userModel: UserModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Built before checkVersion runs, because an update started from there shows and updates
        // this dialog.
        initDownloadDialog()

        findViewById<TextView>(R.id.tvCurrentVersion).text = "V" + ApkUtils.getVersionName(this)

        userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)

        checkVersion()

        //消息通知
        findViewById<TextView>(R.id.itemMessage).setOnClickListener(this)
        //联系客服
        findViewById<TextView>(R.id.itemContact).setOnClickListener(this)
        //使用教程
        findViewById<TextView>(R.id.itemTeach).setOnClickListener(this)
        //软件版本
        findViewById<ConstraintLayout>(R.id.itemVersion).setOnClickListener(this)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
    }

    /**
     * 版本检测
     */
    private fun checkVersion() {
        // The same timestamp goes into the request map and into the signature, so both must use
        // this one value.
        val time = System.currentTimeMillis()

        val map = hashMapOf<String, String>()
        map["app_key"] = "YOUR_APP_KEY"
        map["time"] = "$time"
        map["type"] = "1"
        val md5 = Encryption.getMd5("type=1", time)
        map["sign"] = md5

        Network.getService()
                .checkVersion(1, map)
                .io_main()
                .subscribe({
                    // Only a successful response (status_code 0) whose version_code, parsed as an
                    // integer, exceeds the installed one counts as an update; for example, a
                    // server code "12" against an installed 11 shows the dialog, while "11" does
                    // nothing.
                    if (it.status_code == 0 && it.version_code.toInt() > ApkUtils.getVersionCode(this)) {
                        versionName = it.version
                        val file = File("${Environment.getExternalStorageDirectory()}/starloop/${versionName}starloop.apk")
                        // The response can arrive after the user has left, so no views are touched
                        // and no dialog is built for a window that is finishing.
                        if (!isFinishing) {
                            findViewById<TextView>(R.id.tvVersion).text = versionName
                            findViewById<ImageView>(R.id.dot).visibility = View.VISIBLE
                            // The positive button postpones the update; the negative button starts
                            // it.
                            AlertDialog.Builder(this)
                                    .setTitle("版本更新")
                                    .setMessage("${it.content}")
                                    .setPositiveButton("以后再说") { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                    .setNegativeButton("立即更新") { dialog, _ ->
                                        dialog.dismiss()
                                        // A file left by an earlier download of this same version
                                        // is installed directly instead of being fetched again;
                                        // otherwise the URL is stored and the permission check
                                        // leads to the download.
                                        if (file.exists() && file.name == "${versionName}starloop.apk") {
                                            //判断sdk版本
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                // 先判断手机是否有安装未知来源应用的权
                                                val haveInstallPermission = packageManager.canRequestPackageInstalls()
                                                if (haveInstallPermission) {
                                                    //安装应用
                                                    installApk("${Environment.getExternalStorageDirectory()}/starloop/${versionName}starloop.apk")
                                                } else {
                                                    //引导用户到属设置页面中去开启权限
                                                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                                    // From Android 8 (O), installing APKs needs the
                                                    // per-app unknown-sources grant; without it the
                                                    // settings screen opens, and onActivityResult
                                                    // continues with request code 10086.
                                                    startActivityForResult(intent, 10086)
                                                }
                                            } else {
                                                //安装应用
                                                installApk("${Environment.getExternalStorageDirectory()}/starloop/${versionName}starloop.apk")
                                            }
                                        } else {
                                            downloadUrl = it.url
                                            isFromUser = true
                                            initFilePermission(isFromUser, downloadUrl)
                                        }
                                    }.create().show()
                        }
                    }
                }, {
                    // Network and parsing errors are only printed, and the screen stays as it is.
                    it.printStackTrace()
                })
    }

    private fun downloadApkFile(url: String?) {
        // Nothing is downloaded for a null or empty URL, and nothing happens below unless external
        // storage is mounted.
        if (url.isNullOrEmpty()) return
        //创建文件；
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val apkPath = "${Environment.getExternalStorageDirectory()}/starloop/"
            val apkDir = File(apkPath)
            if (!apkDir.exists()) {
                apkDir.mkdirs()
            }
            val apkFile = File(apkDir, "${versionName}starloop.apk")
            // Stops if the resolved file lands outside the download folder, for example when
            // versionName contains "../"; canonical paths resolve such parts before the
            // comparison.
            if (apkFile.canonicalFile.parentFile != apkDir.canonicalFile) return

            // A dedicated client whose network interceptor wraps each response body in
            // ProgressResponseBody, so reading the body reports bytes read against the total
            // length.
            val client = OkHttpClient.Builder()
                    .addNetworkInterceptor { chain ->
                        val originalResponse = chain.proceed(chain.request())
                        originalResponse.newBuilder()
                                .body(ProgressResponseBody(originalResponse.body(), object : ProgressResponseBody.ProgressListener {
                                    override fun onProgress(contentLength: Long, bytesRead: Long) {
                                        // 在这里更新进度条
                                        dialog?.progress = (bytesRead * 100 / contentLength).toInt()
                                    }
                                }))
                                .build()
                    }.build()
            val retrofit = Retrofit.Builder().client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl("https://www.vendor.example/")
                    .build()

            retrofit.create(ApiService::class.java)
                    .downloadApkFile(url)
                    .map {
                        // Saving runs inside map, on the io scheduler set below, so writing the
                        // file stays off the main thread; the value passed on is the saved path.
                        val file = FileUtil.saveFile("${apkPath}${versionName}starloop.apk", it)
                        file.path
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : FileObserver(null) {
                        // The callback receives the saved file, but the install uses the path
                        // rebuilt from apkPath and versionName.
                        override fun onSuccess(it: File?) {
                            dismissDownloadDialog()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // 先判断手机是否有安装未知来源应用的权
                                val haveInstallPermission = packageManager.canRequestPackageInstalls()
                                if (haveInstallPermission) {
                                    //安装应用
                                    installApk("${apkPath}${versionName}starloop.apk")
                                } else {
                                    //引导用户到属设置页面中去开启权限
                                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                    startActivityForResult(intent, 10086)
                                }
                            } else {
                                //安装应用
                                installApk("${apkPath}${versionName}starloop.apk")
                            }
                        }

                        // Any download or save failure closes the dialog and shows the generic
                        // network error text.
                        override fun onError(msg: String?) {
                            dismissDownloadDialog()
                            ToastUtils.showToast(this@AboutActivity, getString(R.string.net_error_info))
                        }
                    })
        }
    }

    /**
     * Every install path comes here; a file that fails the signature check is deleted, so the next
     * attempt downloads again instead of reusing it in checkVersion.
     */
    private fun installApk(path: String) {
        if (!isSignedLikeThisApp(path)) {
            File(path).delete()
            ToastUtils.showToast(this, "安装包校验失败")
            return
        }
        FileUtil.openFile(this, path, authority)
    }

    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(path: String): Boolean {
        // Reads the package name and signatures from the archive itself; null means the file could
        // not be parsed as an APK, such as a partial download.
        val archive = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val archiveSigs = archive.signatures?.toSet() ?: return false
        val installedSigs = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures?.toSet() ?: return false
        // Passes only if the archive has this app's package name and exactly the same non-empty
        // set of signing certificates as the installed app; one different or extra signature fails
        // it.
        return archiveSigs.isNotEmpty() && archiveSigs == installedSigs
    }

    /**
     * 检测文件权限
     * */
    fun initFilePermission(isFromUser: Boolean, url: String?) {
        // CheckPermissionUtils returns the permissions still missing; any of those are requested
        // with code 101, and onRequestPermissionsResult calls back in here once all are granted.
        val ss = CheckPermissionUtils.checkPermission(this@AboutActivity)
        if (ss.isEmpty()) {
            // Even with that list empty, storage write access is checked separately through
            // EasyPermissions and requested with code 103.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The download starts only when isFromUser is true, which checkVersion sets just
                // before asking.
                if (isFromUser) {
                    showDownloadDialog()
                    downloadApkFile(url)
                }
            } else {
                EasyPermissions.requestPermissions(this, "需要请求文件访问权限", 103, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } else {
            ActivityCompat.requestPermissions(this, ss, 101)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 101 / 103: once every permission asked for is granted, the update goes on where it stopped.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) initFilePermission(isFromUser, downloadUrl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10086: back from the unknown-sources setting, the downloaded update is installed once that is allowed.
        if (requestCode == 10086 && packageManager.canRequestPackageInstalls()) installApk("${Environment.getExternalStorageDirectory()}/starloop/${versionName}starloop.apk")
    }

    private fun initDownloadDialog() {
        // The horizontal style and the max of 100 match the percentage computed in the download
        // listener.
        dialog = ProgressDialog(this)
        dialog?.setMessage("新版本下载中...请稍后")
        //设置进度条风格，风格为长形
        dialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        //点击外部不取消
        dialog?.setCanceledOnTouchOutside(false)
        //最大值
        dialog?.max = 100
    }

    fun dismissDownloadDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    private fun showDownloadDialog() {
        if (dialog == null) {
            dialog = ProgressDialog(this)
        }
        // Not cancelable, so Back cannot close it during a download; only dismissDownloadDialog
        // does.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    override fun onClick(v: View?) {
        // when compares v with each view looked up here by equality, which for views is identity,
        // so each branch matches its own row.
        when (v) {
            //消息通知
            findViewById<TextView>(R.id.itemMessage) -> {
                // Without a stored user the message screen is not opened.
                if (userModel == null) {
                    ToastUtils.showToast(this, "请先登录账号再操作")
                    return
                }
                val intent = Intent(this, MessageActivity::class.java)
                startActivity(intent)
                // Logs the visit with the user's id.
                if (userModel != null) {
                    LogOperation.writeLogs(this, "UserCenterFragment", "message", "MessageActivity", userModel?.id.toString())
                }
            }
            //使用教程
            findViewById<TextView>(R.id.itemTeach) -> {
                val intent = Intent(this, WebViewActivity::class.java)
                // WebViewActivity gets the page address inside a nested Bundle, with "BUNDLE" used
                // both as the extra name and as the string key.
                val bundle = Bundle().apply {
                    this.putString("BUNDLE", "http://support.vendor.example/")
                }
                intent.putExtra("BUNDLE", bundle)
                startActivity(intent)
            }
            //软件版本
            findViewById<ConstraintLayout>(R.id.itemVersion) -> {
                checkVersion()
            }
            //联系客服
            findViewById<TextView>(R.id.itemContact) -> {
                AlertDialog.Builder(this)
                        .setTitle("联系客服")
                        .setMessage("呼叫客服（400-000-0000）？")
                        .setPositiveButton("呼叫") { _, _ ->
                            val intent = Intent(Intent.ACTION_DIAL)// 跳到拨号界面
                            intent.data = Uri.parse("tel:4000000000")
                            startActivity(intent)
                        }
                        .setNegativeButton("取消", null)
                        .show()
            }
        }
    }
}
