/*
 * Runs the user-center tab: it loads the logged-in user's profile through the presenter and shows
 * it, and lists the user's devices in a horizontal strip whose first entry adds a new device. It
 * also routes taps on each row to other screens. The user model is read from shared preferences in
 * onViewCreated before initView and the first getDevices call, because both need its id. Device
 * lists come from a signed request built here, while profile, QR and avatar results come back
 * through the UserCenterContract.IView callbacks. A Wi-Fi dialog passes the current SSID, BSSID
 * and a typed password to SCLibrary, whose MsgHandler reports the outcome and closes the progress
 * dialog.
 */
package com.xh.starloop.mvp.usercenter.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.realtek.simpleconfiglib.SCLibrary
import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.common.LogOperation
import com.xh.starloop.common.activity.WebViewActivity
import com.xh.starloop.download.ApkUtils
import com.xh.starloop.home.ui.activity.HomeActivity
import com.xh.starloop.io_main
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.login.ui.activity.LoginStepTwoActivity
import com.xh.starloop.mvp.usercenter.adapter.UserCenterAdapter
import com.xh.starloop.mvp.usercenter.adapter.UserCenterDeviceAdapter
import com.xh.starloop.mvp.usercenter.contract.UserCenterContract
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.usercenter.presenter.UserCenterPresenter
import com.xh.starloop.mvp.usercenter.ui.activity.AboutActivity
import com.xh.starloop.mvp.usercenter.ui.activity.ChooseDeviceActivity
import com.xh.starloop.mvp.usercenter.ui.activity.DeviceActivity
import com.xh.starloop.mvp.usercenter.ui.activity.DeviceSettingActivity
import com.xh.starloop.mvp.usercenter.ui.activity.UserCollectionActivity
import com.xh.starloop.mvp.usercenter.ui.activity.UserProfileActivity
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceBagActivity
import com.xh.starloop.mvp.usercenter.ui.message.activity.MessageActivity
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.net.Network
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView
import com.xh.starloop.view.MyDividerItemDecoration
import com.xh.starloop.view.RoundImageView

import io.reactivex.functions.Consumer

import java.io.File
import java.io.Serializable
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_user_center_layout.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.devio.takephoto.app.TakePhotoFragment
import org.devio.takephoto.model.TResult

/**
 * Acts as the click listener for every row wired in onViewCreated and as the view of
 * UserCenterPresenter, which is built with this fragment when the fragment is constructed;
 * TakePhotoFragment supplies the takeSuccess, takeFail and takeCancel hooks overridden below.
 */
class UserCenterFragment : TakePhotoFragment(), View.OnClickListener, UserCenterContract.IView, HomeActivity.UserCenterFragmentListener {
    private var adapter: UserCenterAdapter? = null

    /**
     * Assigned from "USER_MODEL" in onViewCreated; any method that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userModel: UserModel
    private val presenter = UserCenterPresenter(this)
    /**
     * Latest profile, set by getInfoSuccess or reloaded from "USER_INFO" in onResume; the
     * edit-profile click writes it back under that key before opening the editor.
     */
    private var userInfo: UserInfoDto.UserInfo? = null

    /**
     * Backing list handed to mAdapter as the same instance, so every change here must be followed
     * by a notify call on mAdapter to reach the screen.
     */
    private var myDeviceList: ArrayList<DeviceEntity.MyDevice>? = null
    private lateinit var mAdapter: UserCenterDeviceAdapter
    /**
     * Last device list that came from the server with data, sent whole as the "list" extra to
     * DeviceSettingActivity; it stays null until such a response arrives and keeps its old value
     * when a later response has no data.
     */
    private var serverDevices: List<DeviceEntity.MyDevice>? = null
    /**
     * One SimpleConfig instance per fragment: it is initialised in onViewCreated, used by the
     * Wi-Fi dialog and released in onDestroyView.
     */
    private val SCLib = SCLibrary()
    /**
     * Kept in a field rather than a local so MsgHandler, which runs later, can dismiss the
     * progress dialog.
     */
    private var connectDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base TakePhotoFragment gets its own onCreateView call, but its return value is
        // discarded in favour of this fragment's layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_user_center_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the library is initialised and given MsgHandler before WifiInit, so that
        // any configuration started later from the Wi-Fi dialog reports to this fragment's
        // handler.
        SCLib.rtk_sc_init();
        SCLib.TreadMsgHandler = MsgHandler();
        SCLib.WifiInit(activity);

        user_center_edit_profile.setOnClickListener(this)
        user_center_lyout_change_pwd.setOnClickListener(this)
        user_center_lyout_collection.setOnClickListener(this)
        user_center_lyout_message.setOnClickListener(this)
        user_center_lyout_star_intelligence.setOnClickListener(this)
        user_center_take_photo.setOnClickListener(this)
        user_center_layout_devices.setOnClickListener(this)
        user_center_layout_voice_bag.setOnClickListener(this)
        user_center_lyout_version.setOnClickListener(this)
        user_center_lyout_connectnet.setOnClickListener(this)
        btnLogout.setOnClickListener(this)
        // Must run before initView, which ends by calling getDevices(userModel.id).
        userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        this.initView()
        // The loading view stays in its busy state until getInfoSuccess or onError switches it to
        // done.
        loadingview.notifyDataChanged(LoadingView.State.ing)
        presenter.getUserInfo(userModel.id)
        // Only the exact string "1" shows the unread dot; any other value, and missing arguments,
        // hide it as INVISIBLE, which keeps its layout space.
        if (arguments?.getString("is_read") == "1") {
            user_center_message_red.visibility = View.VISIBLE
        } else {
            user_center_message_red.visibility = View.INVISIBLE
        }
        user_center_refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light)
        // Pull-to-refresh reloads the device strip only, not the profile; both getDevices
        // consumers turn the spinner off again.
        user_center_refresh.setOnRefreshListener {
            if (userModel != null) {
                getDevices(userModel.id)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Reading "USER_INFO" here lets edits saved under that key by the profile screen show on
        // return without a network call.
        userInfo = SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo::class.java)
        if (userInfo != null) {

            user_center_layout_name.text = userInfo!!.name
            user_center_layout_signature.text = userInfo!!.signature
            user_center_personal_desc.text = userInfo!!.introduction

        }
        // Global flag set outside this class; it is cleared right after the refresh is requested,
        // so each setting triggers one reload.
        if (StarLoopApplication.USER__DEVICE_UPDATE) {
            getDevices(userModel.id)
            StarLoopApplication.USER__DEVICE_UPDATE = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this the library is released; a recreated view runs onViewCreated again and
        // re-initialises it.
        SCLib.rtk_sc_exit()
    }

    private fun initView() {
        //用户设备
        version_name_text.text = ApkUtils.getVersionName(activity)
        // The list starts with only the add-device placeholder, so that entry is visible before
        // the first network answer.
        myDeviceList = ArrayList()
        myDeviceList!!.add(DeviceEntity.MyDevice("110add110", "", "", "", "", "", "", "", "", ""))


        mAdapter = UserCenterDeviceAdapter(myDeviceList, activity)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        user_center_recy.layoutManager = linearLayoutManager
        // Horizontal spacing comes from the px40dp dimension and is drawn in white.
        user_center_recy.addItemDecoration(MyDividerItemDecoration(activity,
                LinearLayoutManager.HORIZONTAL, resources.getDimension(R.dimen.px40dp).toInt(),
                R.color.white))
        user_center_recy.itemAnimator = DefaultItemAnimator()
        user_center_recy.adapter = mAdapter
        mAdapter.setClickListener(object : UserCenterDeviceAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The placeholder is recognised by its device_sn, not by position; tapping it
                // opens ChooseDeviceActivity.
                if (myDeviceList!![position].device_sn.equals("110add110")) {
                    val intent = Intent(activity, ChooseDeviceActivity::class.java)
                    startActivity(intent)
                } else {
                    // Real devices only enter the list in the same step that assigns
                    // serverDevices, so serverDevices is non-null whenever this branch runs.
                    val intent = Intent(activity, DeviceSettingActivity::class.java)
                    intent.putExtra("data", myDeviceList!![position] as Serializable)
                    intent.putExtra("list", serverDevices as Serializable)
                    startActivity(intent)
                }
            }
        })
        getDevices(userModel.id)
    }

    /**
     * Builds a signed request and merges the answer into myDeviceList. The signature is
     * Encryption.getMd5 over "user_id=<id>" with the same time value sent in the "time" field. For
     * example, user 42 at time 1000 sends user_id "42", time "1000" and sign getMd5("user_id=42",
     * 1000).
     */
    fun getDevices(user_id: Int) {
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map.put("app_key", "YOUR_APP_KEY")
        map.put("time", "" + time)
        map.put("user_id", user_id.toString())
        map.put("sign", Encryption.getMd5("user_id=" + user_id, time))

        // The first consumer handles a parsed response and the second handles any error; the
        // subscription is not stored.
        io_main(Network.getService().getNewDevices(map))
                .subscribe(Consumer { deviceEntity: DeviceEntity ->
                    // The screen may have been left before the answer came: then there is no view.
                    view?.findViewById<SwipeRefreshLayout>(R.id.user_center_refresh)?.isRefreshing = false
                    // Any code other than 200 leaves the list and adapter as they were; only the
                    // spinner has been stopped.
                    if (deviceEntity.code == 200) {
                        // Index 0 always holds the "110add110" placeholder that opens
                        // ChooseDeviceActivity. A size of 1 means only the placeholder is
                        // present, so nothing needs clearing. Otherwise the list is rebuilt
                        // around a fresh placeholder here, when the answer comes, so that
                        // overlapping refreshes list each device once and a failed one keeps
                        // the strip as it was.
                        if (myDeviceList!!.size > 1) {
                            myDeviceList!!.clear()
                            myDeviceList!!.add(DeviceEntity.MyDevice("110add110", "", "", "", "", "", "", "", "", ""))
                        }
                        // When data is null, the list is left with only the placeholder (if it
                        // held more), and serverDevices keeps its previous value.
                        if (deviceEntity.data != null && !deviceEntity.data.equals("[]")) {
                            serverDevices = deviceEntity.data

                            // Server devices are appended after the placeholder, so list positions
                            // are offset by one from serverDevices.
                            myDeviceList!!.addAll(deviceEntity.data)

                        }
                        // A full notify is used because the list can both shrink and grow in one
                        // response.
                        mAdapter.notifyDataSetChanged()
                    }

                }, Consumer { throwable: Throwable ->
                    view?.findViewById<SwipeRefreshLayout>(R.id.user_center_refresh)?.isRefreshing = false
                    throwable.printStackTrace()
                    // The toast needs a context, so it is skipped once the fragment is detached
                    // and activity is null.
                    if (activity != null) {
                        ToastUtils.showToast(activity!!, resources.getString(R.string.net_error_info))
                    }
                })


    }

    /**
     * A code of 1 shows a fixed success toast and reloads the device strip; any other code shows
     * the server's message.
     */
    override fun scanQR(scanQRDto: ScanQRDto) {
        if (scanQRDto?.code!! != 1) {
            ToastUtils.showToast(activity!!, scanQRDto?.message.toString())
        } else {
            ToastUtils.showToast(activity!!, "登录成功")
            getDevices(userModel.id)
        }
    }

    /**
     * Sends the scanned string together with the user id to the presenter; its answer comes back
     * through scanQR(ScanQRDto).
     */
    override fun scanQR(encrypt_string: String) {
        presenter.scanQR(userModel.id, encrypt_string)
    }

    /**
     * Uploads the file at imageUrl as multipart part "avatar" with type image/png, the same way
     * takeSuccess does; the result arrives in editPhotoSuccess.
     */
    override fun onResult(imageUrl: String) {
        val file = File(imageUrl)
        val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
        val body = MultipartBody.Part.createFormData("avatar", file.name, requestFile)
        // Appending "" turns the id into its plain decimal text, for example 42 becomes "42".
        presenter.updatePhotoImg((userModel.id).toString() + "", body)
    }

    override fun getInfoSuccess(userInfo: UserInfoDto.UserInfo) {
        // Checked because the profile answer can arrive after the view is gone.
        if (loadingview != null) {
            loadingview.notifyDataChanged(LoadingView.State.done)
        }
        // Stored so the edit-profile click can save the fresh profile under "USER_INFO".
        this.userInfo = userInfo

        if (userInfo.avatar != null && activity != null) {
            // Loaded as a bitmap into a SimpleTarget; when it is ready the image view is found
            // again through view?, so a bitmap that arrives after the view is destroyed is
            // dropped.
            Glide.with(activity!!)
                    .asBitmap()
                    .load(userInfo.avatar)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            view?.findViewById<RoundImageView>(R.id.user_center_layout_head_img)?.setImageBitmap(resource)
                        }
                    })
        }
        user_center_layout_name.text = userInfo.name
        user_center_layout_signature.text = userInfo.signature
        user_center_personal_desc.text = userInfo.introduction

    }

    /**
     * Profile edits are handled elsewhere, so this callback does nothing.
     */
    override fun editInfoSuccess(userInfo: UserInfoDto.UserInfo) {

    }


    /**
     * Finds the tapped row by comparing identity with each view looked up in the root view; the
     * first match wins, and a view matching no branch is ignored.
     */
    override fun onClick(view: View) {
        when {
            view == requireView().findViewById<ImageView>(R.id.user_center_edit_profile) -> {
                val mainIntent = Intent(activity, UserProfileActivity::class.java)
                // Saves the current profile first, so the editor and the later onResume read work
                // from the same "USER_INFO" value.
                SharedPreferencesUtils.putObject("USER_INFO", userInfo)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The activity's newHomeControl view is the shared element for EasyTransition; if
                // the activity has no such view, a NullPointerException is thrown before anything
                // starts.
                EasyTransition.startActivity(mainIntent,
                        EasyTransitionOptions.makeTransitionOptions(activity, activity?.findViewById<View>(R.id.newHomeControl)
                                ?: throw NullPointerException()))
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "editProfile", "UserProfileActivity", userModel!!.id.toString() + "")
                }
            }
            view == requireView().findViewById<RelativeLayout>(R.id.user_center_lyout_version) -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            view == requireView().findViewById<RelativeLayout>(R.id.user_center_layout_voice_bag) -> {
                val mainIntent = Intent(activity, VoiceBagActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                EasyTransition.startActivity(mainIntent,
                        EasyTransitionOptions.makeTransitionOptions(activity, activity?.findViewById<View>(R.id.newHomeControl)
                                ?: throw NullPointerException()))
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "voicebag", "VoiceBagActivity", userModel!!.id.toString() + "")
                }
            }

            view == requireView().findViewById<RelativeLayout>(R.id.user_center_lyout_change_pwd) -> {
                val intent = Intent(activity, LoginStepTwoActivity::class.java)
                // Opens LoginStepTwoActivity with IS_REST_PSW set to true and the stored phone
                // number as extras.
                intent.putExtra("IS_REST_PSW", true)
                intent.putExtra("PHONE_NUMBER", userModel?.phone)
                startActivity(intent)
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "editPassword", "LoginStepTwoActivity", userModel!!.id.toString() + "")
                }
            }
            view == requireView().findViewById<RelativeLayout>(R.id.user_center_lyout_collection) -> {
                if (userModel == null) {
                    ToastUtils.showToast(activity!!.baseContext, "请先登录账号再操作")
                    return
                }

                val mainIntent = Intent(activity, UserCollectionActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                EasyTransition.startActivity(mainIntent,
                        EasyTransitionOptions.makeTransitionOptions(activity, activity?.findViewById<View>(R.id.newHomeControl)
                                ?: throw NullPointerException()))
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "collect", "UserCollectionActivity", userModel!!.id.toString() + "")
                }

            }
            view == requireView().findViewById<RelativeLayout>(R.id.user_center_lyout_message) -> {
                if (userModel == null) {
                    ToastUtils.showToast(activity!!.baseContext, "请先登录账号再操作")
                    return
                }

                val mainIntent = Intent(activity, MessageActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                EasyTransition.startActivity(mainIntent,
                        EasyTransitionOptions.makeTransitionOptions(activity, activity?.findViewById<View>(R.id.newHomeControl)
                                ?: throw NullPointerException()))
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "message", "MessageActivity", userModel!!.id.toString() + "")
                }
            }
            view == requireView().findViewById<RelativeLayout>(R.id.user_center_lyout_star_intelligence) -> {
                val intent = Intent(activity, WebViewActivity::class.java)
                val bundle = Bundle()
                val time = System.currentTimeMillis()
                // Reads USER_MODEL from preferences again instead of the field. The page address
                // is signed like getDevices, but over "userId=<id>" and with the userId query key,
                // and it travels as the "BUNDLE" string inside a Bundle extra also named "BUNDLE".
                val user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
                bundle.putString("BUNDLE", "https://user.app-host.example/api/v1/" + "IntelligentDevice/index?app_key=YOUR_APP_KEY&sign=" + Encryption.getMd5("userId=" + user.id, time) + "&time=" + time + "&userId=" + user.id)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("BUNDLE", bundle)
                EasyTransition.startActivity(intent,
                        EasyTransitionOptions.makeTransitionOptions(activity, activity?.findViewById<View>(R.id.newHomeControl)
                                ?: throw NullPointerException()))
                if (user != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "intelligence", "WebViewActivity", user!!.id.toString() + "")
                }
            }
            view == requireView().findViewById<RelativeLayout>(R.id.user_center_layout_devices) -> {
                val mainIntent = Intent(activity, DeviceActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                EasyTransition.startActivity(mainIntent,
                        EasyTransitionOptions.makeTransitionOptions(activity, activity?.findViewById<View>(R.id.newHomeControl)
                                ?: throw NullPointerException()))
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "devices", "DeviceActivity", userModel!!.id.toString() + "")
                }
            }
            view == requireView().findViewById<ImageView>(R.id.user_center_take_photo) -> {
                showPhotoDialog()
            }
            view == requireView().findViewById<RelativeLayout>(R.id.user_center_lyout_connectnet) -> {
                this.showConnectWifiDialog()
            }
            view == requireView().findViewById<Button>(R.id.btnLogout) -> {
                // Asks for confirmation first. OK removes both stored keys, restarts HomeActivity
                // with btnId set to navigation_user and finishes the current activity; cancel only
                // closes the dialog.
                AlertDialog.Builder(activity!!).setMessage(R.string.tip_logout)
                        .setPositiveButton(R.string.ok, { dialog, which ->
                            SharedPreferencesUtils.remove("USER_MODEL");
                            SharedPreferencesUtils.remove("USER_INFO");
                            val mIntent = Intent(activity, HomeActivity::class.java)
                            mIntent.putExtra("btnId", R.id.navigation_user)
                            startActivity(mIntent)
                            activity!!.finish()
                        })
                        .setNegativeButton(R.string.cancle, null)
                        .show()
            }
        }
    }

    /**
     * Prefills the SSID of the current connection and starts SimpleConfig once a long enough
     * password is entered. Android returns the SSID in double quotes when it is UTF-8 text, so
     * quotes are stripped: "\"HomeNet\"" becomes HomeNet.
     */
    private fun showConnectWifiDialog() {
        val wifiDialog = Dialog(activity!!, R.style.BottomDialog)
        val inflater = LayoutInflater.from(activity!!)
        val inflate = inflater.inflate(R.layout.connectnet_dialog_layout, null)
        val rootView = inflate as RelativeLayout
        val wifi_name = rootView.findViewById<EditText>(R.id.wifi_name)
        val wifi_password = rootView.findViewById<EditText>(R.id.wifi_password)
        val wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        var wifiId = ""
        var wifiBId = ""
        val wifiInfo = wifiManager.getConnectionInfo()
        if (wifiInfo != null) {
            wifiId = wifiInfo.getSSID()
            // The BSSID can be null when there is no connection, so it falls back to an empty
            // string before the replace calls below.
            wifiBId = wifiInfo.getBSSID() ?: ""
            wifi_password.requestFocus()
        }
        // The SSID sent later comes from wifiId, captured when the dialog opens, not from this
        // field.
        wifi_name.setText(wifiId.replace("\"", ""))
        wifiDialog.setContentView(rootView)
        wifiDialog.show()
        val window = wifiDialog.window
        val params = window!!.attributes
        // The height comes from the px560dp dimension and is applied after show().
        params.height = activity!!.getResources().getDimension(R.dimen.px560dp).toInt()
        window.attributes = params

        rootView.findViewById<Button>(R.id.wifi_connect_dialog_sure).setOnClickListener {
            Log.d("devtag", "setOnClickListener")
            // An empty password and one of 1 to 7 characters each show their own toast and stop.
            // For example, "abc" (length 3) stops at the second check, while 8 or more characters
            // go on.
            if (wifi_password.text.toString().length == 0) {
                ToastUtils.showToast(activity!!,"请输入密码");
                return@setOnClickListener
            } else if (wifi_password.text.toString().length < 8) {
                ToastUtils.showToast(activity!!,"请输入8位以上的密码");
                return@setOnClickListener
            }

            // The timing settings are static fields on SCLibrary, so they apply to every instance.
            // The run lasts 60000 ms in total, with 0 ms of old mode and one profile round spaced
            // 1000 ms apart. Each packet is sent once with no gap, except on the Samsung G9008,
            // which gets a 10 ms gap.
            SCLib.rtk_sc_set_packet_type(true);
            SCLibrary.TotalConfigTimeMs = 60000;
            SCLibrary.OldModeConfigTimeMs = 0;
            SCLibrary.ProfileSendRounds = 1;
            SCLibrary.ProfileSendTimeIntervalMs = 1000;
            SCLibrary.PacketSendTimeIntervalMs = 0;
            if (Build.MANUFACTURER.equals("Samsung", ignoreCase = true) && Build.MODEL.equals("G9008", ignoreCase = true)) {
                SCLibrary.PacketSendTimeIntervalMs = 10
            }

            SCLibrary.EachPacketSendCounts = 1;

            // Reset comes first so values from an earlier run do not carry over; then the pins,
            // SSID, BSSID and password are set, and rtk_sc_start begins sending.
            SCLib.rtk_sc_reset();
            SCLib.rtk_sc_set_default_pin("57289961");
            SCLib.rtk_sc_set_pin("");
            SCLib.rtk_sc_set_ssid(wifiId.replace("\"", ""));
            SCLib.rtk_sc_set_bssid(wifiBId.replace("\"", ""));
            SCLib.rtk_sc_set_password(wifi_password.text.toString());
            SCLib.rtk_sc_start("", "");
            // The progress dialog opens before the input dialog closes; MsgHandler closes the
            // progress dialog when a result arrives.
            showConnectDialog(wifiId.replace("\"", ""))
            wifiDialog.dismiss()
        }
    }

    /**
     * Stores the dialog in connectDialog for MsgHandler. The title is the wifi string followed by
     * the name in quotes. The size is 80% of the screen width and 30% of its height; a 1080x1920
     * screen gives 864x576.
     */
    private fun showConnectDialog(name: String) {
        connectDialog = Dialog(activity!!, R.style.BottomDialog)
        val inflater = LayoutInflater.from(activity!!)
        val inflate = inflater.inflate(R.layout.connect_dialog_layout, null)
        val rootView = inflate as RelativeLayout
        val wifi_name = rootView.findViewById<TextView>(R.id.wifi_name)
        val wifi_connect_dialog_sure = rootView.findViewById<Button>(R.id.connect_dialog_sure)
        wifi_name.text = activity?.getString(R.string.wifi) + "\"" + name + "\""
        connectDialog?.setContentView(rootView)
        connectDialog?.show()
        val window = connectDialog?.window ?: throw NullPointerException()
        val params = window.attributes
        val mDisplayMetrics = activity!!.getResources().getDisplayMetrics()
        params.width = (0.8 * mDisplayMetrics.widthPixels).toInt()
        params.height = (0.3 * mDisplayMetrics.heightPixels).toInt()
        window.attributes = params

        // Closes only the dialog; rtk_sc_stop is not called from here.
        wifi_connect_dialog_sure.setOnClickListener {
            connectDialog?.dismiss()
        }
    }


    /**
     * Together with the next two callbacks, this is part of the contract the presenter calls; none
     * of them changes this screen.
     */
    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {

    }

    override fun getCollectionListSuccess(isVideo: Boolean, collectionList: List<CollectionListDto.CollectionList>) {
    }

    override fun getMessageSuccess(messageDto: MessageDto) {
    }

    /**
     * Cancel and failure are passed straight to TakePhotoFragment with no extra handling here.
     */
    override fun takeCancel() {
        super.takeCancel()
    }

    /**
     * Only runs while attached: it ends the loading state and shows the presenter's message.
     */
    override fun onError(errorMsg: String) {
        if (activity != null) {
            loadingview.notifyDataChanged(LoadingView.State.done)
            ToastUtils.showToast(activity!!, errorMsg)
        }
    }

    override fun takeFail(result: TResult, msg: String) {
        super.takeFail(result, msg)
    }


    /**
     * Takes the picked image's originalPath and uploads it as the "avatar" part, the same way
     * onResult does.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        val file = File(result?.image?.originalPath)
        val requestFile = RequestBody.create(MediaType.parse("image/png"), file)
        val body = MultipartBody.Part.createFormData("avatar", file.name, requestFile)

        presenter.updatePhotoImg((userModel.id).toString() + "", body)
    }

    /**
     * Bottom sheet whose two buttons call HomeActivity.takePhoto: btn_choose_img passes false and
     * btn_open_camera passes true. The cast fails with ClassCastException if the host is not a
     * HomeActivity.
     */
    private fun showPhotoDialog() {
        val cameraDialog = Dialog(activity!!, R.style.BottomDialog)
        val inflater = LayoutInflater.from(activity!!)
        val inflate = inflater.inflate(R.layout.button_dialog_layout, null)
        val rootView = inflate as LinearLayout
        val homeActivity = activity as HomeActivity
        rootView.findViewById<Button>(R.id.btn_choose_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                homeActivity.takePhoto(false)
                cameraDialog.dismiss()
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "camera", "choseFile", userModel!!.id.toString() + "")
                }
            }
        })
        rootView.findViewById<Button>(R.id.btn_open_camera).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                homeActivity.takePhoto(true)
                cameraDialog.dismiss()
                if (userModel != null) {
                    LogOperation.writeLogs(activity, "UserCenterFragment", "camera", "takePhoto", userModel!!.id.toString() + "")
                }
            }
        })
        cameraDialog.setContentView(rootView)
        val dialogWindow = cameraDialog.window
        // The sheet sits at the bottom at full screen width. Its height comes from measure(0, 0),
        // which passes UNSPECIFIED specs, so the layout's natural height is used.
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.x = 0
        lp.y = 0
        lp.width = resources.displayMetrics.widthPixels
        rootView.measure(0, 0)
        lp.height = rootView.measuredHeight
        lp.alpha = 9f
        dialogWindow.attributes = lp
        cameraDialog.show()
    }


    /**
     * Shows the server message, loads the new avatar into the head image and saves its address
     * into userModel under "USER_MODEL", so later reads of that key see the new picture.
     */
    override fun editPhotoSuccess(photoImgDto: PhotoImgDto) {
        ToastUtils.showToast(activity!!, photoImgDto.message)
        Glide.with(activity!!)
                .load(photoImgDto.data.avatar)
                .into(requireView().findViewById<RoundImageView>(R.id.user_center_layout_head_img))

        this.userModel!!.avatar = photoImgDto.data.avatar
        SharedPreferencesUtils.putObject("USER_MODEL", userModel)

    }

    private fun getData(isRefresh: Boolean) {}

    // Receives the SimpleConfig result: -1 means failure, 0 means the device is configured
    private inner class MsgHandler : Handler() {
        /**
         * Handler() binds to the looper of the thread that creates it, and onViewCreated runs on
         * the main thread, so these toasts and dismissals happen there. Only the 0 case calls
         * rtk_sc_stop; -1 closes the dialog without stopping, and any other code is only logged.
         */
        override fun handleMessage(msg: Message) {
            Log.d("devtag", "msg.what: " + msg.what);
            when (msg.what) {
                -1 -> {
                    connectDialog?.dismiss()
                    ToastUtils.showToast(activity!!, "智能音箱网络连接失败")
                }
                0 -> {
                    SCLib.rtk_sc_stop()
                    connectDialog?.dismiss()
                    ToastUtils.showToast(activity!!, "智能音箱网络连接成功")
                }
                else -> {
                }
            }
        }
    }
}
