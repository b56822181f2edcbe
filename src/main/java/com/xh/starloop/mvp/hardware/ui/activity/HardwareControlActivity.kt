/*
 * Turns the phone into a remote for a device reached over UDP. Each command is an ActionDto sent
 * through UdpSingleton to sendIpAddress, which is read from preferences keyed by the current Wi-Fi
 * name. Buttons and the joystick send press (arg2 = 0) and release (arg2 = 1) pairs. The joystick
 * adds a Handler-driven auto-repeat that waits about 1.9 s and then fires every 20 ms while the
 * stick is held in one direction. The talk button records 16 kHz PCM on an io thread and streams
 * each buffer as a raw datagram on the activity's own socket. In onResume the activity registers a
 * listener for reply type 201; its parsed FeedBackDto is later handed to the advanced tuning
 * screen.
 */
package com.xh.starloop.mvp.hardware.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.UdpSingleton
import com.xh.starloop.common.LogOperation
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.mvp.hardware.model.FeedBackDto
import com.xh.starloop.mvp.login.ui.activity.LoginActivity
import com.xh.starloop.mvp.usercenter.ui.activity.KugouLoginActivity
import com.xh.starloop.mvp.usercenter.ui.activity.SimpleVoiceActivity
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceActivity
import com.xh.starloop.util.BytesUtils
import com.xh.starloop.util.CheckPermissionUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.util.WifiManagerUtils
import com.xh.starloop.view.JoystickView

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements OnClickListener for the toolbar and heart, OnTouchListener for the press/release
 * buttons, and PermissionCallbacks for the microphone permission flow.
 */
class HardwareControlActivity : Activity(), View.OnClickListener, View.OnTouchListener, EasyPermissions.PermissionCallbacks {
    /**
     * Created on first use by popup(). Also checked by dismiss(), so dismiss() does nothing before
     * the menu has been shown once.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Read from the "control_type" extra. Only 1, 2 and 5 trigger a startup push in onCreate; any
     * other value sends nothing.
     */
    private var controlType: Int = 0
    /**
     * Payload taken from the "push_data_string" extra and used as obj of the pushed video or music
     * action.
     */
    private var controlDataString: String? = null
    /**
     * Plays the click sound on joystick direction changes and taps. The loaded sample is played by
     * ID 1, the first ID a new SoundPool hands out.
     */
    private var soundPool: SoundPool? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout has to be set before any findViewById call below, including those in
        // initView().
        setContentView(R.layout.control_activity_layout)

        this@HardwareControlActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // ================加入音频=========
        soundPool = SoundPool(10, AudioManager.STREAM_MUSIC, 0)

        // The sample loads asynchronously, so a play(1, …) that comes before loading finishes may
        // make no sound.
        soundPool?.load(this, R.raw.ka, 1)
        player = MediaPlayer()

        setTranslucentStatus()

        // Order matters: setBg uses these indices, so 0 is top, 1 is left, 2 is right and 3 is
        // bottom. Any other index, such as the 5 used to clear, matches none of them.
        arrs.add(findViewById<RelativeLayout>(R.id.top_rl))
        arrs.add(findViewById<RelativeLayout>(R.id.left_rl))
        arrs.add(findViewById<RelativeLayout>(R.id.right_rl))
        arrs.add(findViewById<RelativeLayout>(R.id.bottom_rl))

        // ============收藏按钮
        findViewById<View>(R.id.toolbar_layout_heart).setOnClickListener(this)
        // Reuses the shared toolbar: the divider is hidden, and the heart slot shows a source icon
        // and opens the collected-device list.
        findViewById<View>(R.id.toolbar_line).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.toolbar_layout_heart_click).setImageResource(R.mipmap.control_source)
        findViewById<ImageView>(R.id.toolbar_layout_heart_click).visibility = View.VISIBLE
        findViewById<View>(R.id.toolbar_layout_heart).visibility = View.VISIBLE

        // ================标题
        findViewById<TextView>(R.id.toolbar_layout_title).text = "遥控器"
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        // ===============返回按钮
        findViewById<View>(R.id.toolbar_layout_back_img_click).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.toolbar_layout_back_img_click).setImageResource(R.mipmap.close_yellow_icon)
        findViewById<View>(R.id.toolbar_layout_back_img).setOnClickListener(this)

        findViewById<View>(R.id.control_tool).setOnClickListener(this)

        val window = this.window
        // Kept in params so popup() and dismiss() can write the alpha back. Because params is
        // lateinit, this assignment must come before either is called.
        params = window.attributes

        // Wires the joystick listeners. It runs before the intent extras are read, so the joystick
        // is live even when a push follows.
        initView()

        // 按钮
        findViewById<View>(R.id.hw_btn_back).setOnTouchListener(this)
        findViewById<View>(R.id.hw_btn_home).setOnTouchListener(this)
        findViewById<View>(R.id.hw_btn_source).setOnTouchListener(this)
        findViewById<View>(R.id.hw_btn_power).setOnTouchListener(this)
        findViewById<View>(R.id.hw_btn_menu).setOnTouchListener(this)
        findViewById<View>(R.id.control_voice).setOnTouchListener(this)
        findViewById<View>(R.id.vol_down).setOnTouchListener(this)
        findViewById<View>(R.id.vol_mute).setOnTouchListener(this)
        findViewById<View>(R.id.vol_up).setOnTouchListener(this)

        findViewById<View>(R.id.control_virtual_surround).setOnTouchListener(this)

        controlType = intent.getIntExtra("control_type", 0)
        controlDataString = intent.getStringExtra("push_data_string")
        // The device address is stored per Wi-Fi network. It is read again in onResume, because
        // the network or the saved device may change while this screen is paused.
        sendIpAddress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this), "send_address")


        // Types 1 and 2 both push a video (action 400). Type 5 first sends action 301 and then, if
        // a payload exists, action 300 with arg1 = 0, always in that order.
        when (controlType) {
            2 ->
                // 播放视频
                if (controlDataString != null) {
                    val videoControl = ActionDto(400)
                    videoControl.obj = controlDataString!!
                    pushVideo(videoControl)
                }
            1 ->
                // 播放视频
                if (controlDataString != null) {
                    val videoControl = ActionDto(400)
                    videoControl.obj = controlDataString!!
                    pushVideo(videoControl)
                }
            5 -> {
                // Sent even when no payload came with the intent, so the 301 request does not
                // depend on controlDataString.
                val playSongsString = ActionDto(301)
                getPlayList(playSongsString)

                if (controlDataString != null) {
                    val musicControl = ActionDto(300)
                    musicControl.arg1 = 0
                    musicControl.obj = controlDataString!!
                    pushMusic(musicControl)
                }
            }
        }


    }

    /**
     * Each time the screen returns, it refreshes the target address and the title. The voice
     * request goes out at most once per activity instance.
     */
    override fun onResume() {
        super.onResume()

        this@HardwareControlActivity.sendIpAddress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "send_address")


        // Both this flag and "connect_name" are stored under the current Wi-Fi name. A non-empty
        // name is required before the device counts as connected.
        val isConnect = SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "IS_CONNECT")

        if (isConnect && SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "connect_name") != "") {
            findViewById<TextView>(R.id.toolbar_layout_title).text = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "connect_name")
            // isGetVoice is never reset, so the listener is registered and action 204 is sent only
            // once even across many resumes. onDestroy undoes the registration.
            if (!isGetVoice) {
                isGetVoice = true
                sendVoiceOrder(ActionDto(204), StarLoopApplication.protocolVersion)
            }

        } else {
            findViewById<TextView>(R.id.toolbar_layout_title).text = "遥控器"
        }

    }

    /**
     * Highlights one of the four direction pads with the ring drawable and clears the others.
     * Passing 5 clears all four, because arrs holds only indices 0 to 3.
     */
    private fun setBg(type: Int) {
        for (i in arrs.indices) {
            if (i == type) {
                arrs[i].background = resources.getDrawable(R.drawable.ring_shape)
            } else {
                arrs[i].background = null
            }
        }

    }

    /**
     * Sends the key's press on ACTION_DOWN and its release on ACTION_UP, and swaps in the pressed
     * or raised image. Only ACTION_UP writes a usage log. Other actions are ignored, and returning
     * true consumes every event, so these views never receive clicks.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            // Each branch finds the view again by id and compares it with v, so adding a button
            // means adding both a DOWN branch and an UP branch with the same arg1.
            MotionEvent.ACTION_DOWN ->
                if (v == findViewById<ImageView>(R.id.hw_btn_back)) {
                    findViewById<ImageView>(R.id.hw_btn_back).setImageResource(R.mipmap.control_back_down)
                    val backControl = ActionDto(100)
                    backControl.arg1 = 4
                    backControl.arg2 = 0
                    sendOrder(backControl)

                } else if (v == findViewById<ImageView>(R.id.hw_btn_home)) {
                    val homeControl = ActionDto(100)
                    homeControl.arg1 = 3
                    homeControl.arg2 = 0
                    sendOrder(homeControl)
                    findViewById<ImageView>(R.id.hw_btn_home).setImageResource(R.mipmap.control_home_down)


                } else if (v == findViewById<ImageView>(R.id.hw_btn_source)) {
                    val sourceControl = ActionDto(100)
                    sourceControl.arg1 = 170
                    sourceControl.arg2 = 0
                    sendOrder(sourceControl)
                    findViewById<ImageView>(R.id.hw_btn_source).setImageResource(R.mipmap.control_source_down)

                } else if (v == findViewById<ImageView>(R.id.hw_btn_menu)) {
                    val menuControl = ActionDto(100)
                    menuControl.arg1 = 82
                    menuControl.arg2 = 0
                    sendOrder(menuControl)
                    findViewById<ImageView>(R.id.hw_btn_menu).setImageResource(R.mipmap.control_menu_down)

                } else if (v == findViewById<ImageView>(R.id.hw_btn_power)) {
                    val powerControl = ActionDto(100)
                    powerControl.arg1 = 26
                    powerControl.arg2 = 0
                    sendOrder(powerControl)
                    findViewById<ImageView>(R.id.hw_btn_power).setImageResource(R.mipmap.control_power_down)

                } else if (v == findViewById<LottieAnimationView>(R.id.control_voice)) {
                    //说话按钮
                    initPermission()

                } else if (v == findViewById<ImageView>(R.id.vol_down)) {
                    findViewById<ImageView>(R.id.vol_down).setImageResource(R.mipmap.control_vol_down_down)
                    val voldownControl = ActionDto(100)
                    voldownControl.arg1 = 25
                    voldownControl.arg2 = 0
                    sendOrder(voldownControl)

                } else if (v == findViewById<ImageView>(R.id.vol_up)) {
                    findViewById<ImageView>(R.id.vol_up).setImageResource(R.mipmap.control_vol_up_down)
                    val volupControl = ActionDto(100)
                    volupControl.arg1 = 24
                    volupControl.arg2 = 0
                    sendOrder(volupControl)
                } else if (v == findViewById<ImageView>(R.id.vol_mute)) {
                    findViewById<ImageView>(R.id.vol_mute).setImageResource(R.mipmap.control_mute_down)
                    val vmControl = ActionDto(100)
                    vmControl.arg1 = 164
                    vmControl.arg2 = 0
                    sendOrder(vmControl)

                } else if (v == findViewById<ImageView>(R.id.control_virtual_surround)) {
                    findViewById<ImageView>(R.id.control_virtual_surround).setImageResource(R.mipmap.control_sound_down)
                    val vsControl = ActionDto(100)
                    vsControl.arg1 = 222
                    vsControl.arg2 = 0
                    sendOrder(vsControl)

                }
            // Mirrors the DOWN branch with arg2 = 1. The talk button is the exception: it ends
            // recording and sends action 101, arg1 7, arg2 1, which pairs with the arg2 0 start
            // sent in initPermission.
            MotionEvent.ACTION_UP ->
                if (v == findViewById<ImageView>(R.id.hw_btn_back)) {
                    val backControl = ActionDto(100)
                    backControl.arg1 = 4
                    backControl.arg2 = 1
                    sendOrder(backControl)
                    findViewById<ImageView>(R.id.hw_btn_back).setImageResource(R.mipmap.control_back_up)
                    // user is loaded once when the activity is built, so a login done while this
                    // screen is open is not seen here.
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "ontouch_up", "KEYCODE_BACK", user!!.id.toString() + "")
                    }
                } else if (v == findViewById<ImageView>(R.id.hw_btn_home)) {
                    val homeControl = ActionDto(100)
                    homeControl.arg1 = 3
                    homeControl.arg2 = 1
                    sendOrder(homeControl)
                    findViewById<ImageView>(R.id.hw_btn_home).setImageResource(R.mipmap.control_home_up)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "ontouch_up", "KEYCODE_HOME", user!!.id.toString() + "")
                    }

                } else if (v == findViewById<ImageView>(R.id.hw_btn_source)) {
                    val sourceControl = ActionDto(100)
                    sourceControl.arg1 = 170
                    sourceControl.arg2 = 1
                    sendOrder(sourceControl)
                    findViewById<ImageView>(R.id.hw_btn_source).setImageResource(R.mipmap.control_source_up)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "ontouch_up", "KEYCODE_TV", user!!.id.toString() + "")
                    }

                } else if (v == findViewById<ImageView>(R.id.hw_btn_menu)) {
                    val menuControl = ActionDto(100)
                    menuControl.arg1 = 82
                    menuControl.arg2 = 1
                    sendOrder(menuControl)
                    findViewById<ImageView>(R.id.hw_btn_menu).setImageResource(R.mipmap.control_menu_up)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "ontouch_up", "KEYCODE_MENU", user!!.id.toString() + "")
                    }

                } else if (v == findViewById<ImageView>(R.id.hw_btn_power)) {
                    val powerControl = ActionDto(100)
                    powerControl.arg1 = 26
                    powerControl.arg2 = 1
                    sendOrder(powerControl)
                    findViewById<ImageView>(R.id.hw_btn_power).setImageResource(R.mipmap.control_power_up)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "ontouch_up", "KEYCODE_POWER", user!!.id.toString() + "")
                    }

                } else if (v == findViewById<LottieAnimationView>(R.id.control_voice)) {
                    //取消说话动画，填充遥控器图片
                    findViewById<RelativeLayout>(R.id.control_bottom_rl2).visibility = View.GONE
                    // Restores the static microphone image after the talk animation, which was
                    // shown through control_bottom_rl2 and control_voice_layout.
                    findViewById<LottieAnimationView>(R.id.control_voice).cancelAnimation()
                    findViewById<LottieAnimationView>(R.id.control_voice).setImageResource(R.mipmap.control_mic)

                    //说话按钮
                    isRecording = false
                    // Clearing isRecording ends the io thread's read loop at its next check.
                    // stopRecord here also stops and releases the recorder from the UI thread.
                    stopRecord()

                    val actionDto = ActionDto(101)
                    actionDto.arg1 = 7
                    actionDto.arg2 = 1

                    sendOrder(actionDto)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "record_voice", "record_voice", user!!.id.toString() + "")
                    }

                } else if (v == findViewById<ImageView>(R.id.vol_down)) {
                    findViewById<ImageView>(R.id.vol_down).setImageResource(R.mipmap.control_vol_down_up)
                    val actionDto = ActionDto(100)
                    actionDto.arg1 = 25
                    actionDto.arg2 = 1
                    sendOrder(actionDto)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "click", "KEYCODE_VOLUME_DOWN", user!!.id.toString() + "")
                    }
                } else if (v == findViewById<ImageView>(R.id.vol_up)) {
                    findViewById<ImageView>(R.id.vol_up).setImageResource(R.mipmap.control_vol_up_up)
                    val actionDto = ActionDto(100)
                    actionDto.arg1 = 24
                    actionDto.arg2 = 1
                    sendOrder(actionDto)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "click", "KEYCODE_VOLUME_UP", user!!.id.toString() + "")
                    }

                } else if (v == findViewById<ImageView>(R.id.vol_mute)) {
                    findViewById<ImageView>(R.id.vol_mute).setImageResource(R.mipmap.control_mute_up)
                    val actionDto = ActionDto(100)
                    actionDto.arg1 = 164
                    actionDto.arg2 = 1
                    sendOrder(actionDto)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "click", "KEYCODE_VOLUME_MUTE", user!!.id.toString() + "")
                    }
                } else if (v == findViewById<ImageView>(R.id.control_virtual_surround)) {
                    findViewById<ImageView>(R.id.control_virtual_surround).setImageResource(R.mipmap.control_sound_up)
                    val actionDto = ActionDto(100)
                    actionDto.arg1 = 222
                    actionDto.arg2 = 1
                    sendOrder(actionDto)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "click", "KEYCODE_MEDIA_AUDIO_TRACK", user!!.id.toString() + "")
                    }
                }
        }
        // Returning true makes this listener the sole consumer of the gesture for these buttons.
        return true
    }

    /**
     * Finger position on the joystick at ACTION_DOWN. It is compared with currentX and currentY to
     * decide whether a touch held for 200 ms still counts as a press of the centre key.
     */
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var currentX: Float = 0.toFloat()
    private var currentY: Float = 0.toFloat()
    /**
     * True once a direction has been entered. While true, later angle updates inside the same band
     * schedule repeats instead of sending a new press.
     */
    private var isFirstArrive = false
    private var isUp = false
    private var isDown = false
    private var isLeft = false
    private var isRight = false

    /**
     * Last angle from the joystick listener. runnableRepeat reads it to choose which direction
     * message to post.
     */
    private var currentAngle: Double = 0.toDouble()

    /**
     * Direction currently held, with 1 up, 2 down, 3 left, 4 right and 0 none. It is used as the
     * Handler message code and to know which key to release when the direction changes or the
     * finger lifts.
     */
    private var type = 0
    private var mAudioSource = MediaRecorder.AudioSource.MIC//音频源
    private var mSampleRateInHz = 16000//采样率
    private var mChannelConfig = AudioFormat.CHANNEL_IN_MONO//音频通道(单声道)
    private var mAudioFormat = AudioFormat.ENCODING_PCM_16BIT//音频格式
    /**
     * Filled by initRecord from AudioRecord.getMinBufferSize. It is also the size of each chunk
     * read and sent in startRecord.
     */
    private var mBufferSizeInBytes: Int? = 0
    /**
     * File path on external storage. initRecord creates it as a directory, and startRecord deletes
     * it and recreates it as a file.
     */
    private var mPathName = Environment.getExternalStorageDirectory().absolutePath + "/AudiioRecordFile"
    private var mFileRoot: File? = null
    private var mAudioRecord: AudioRecord? = null

    /**
     * Set by ACTION_MOVE and by entering a direction. At ACTION_UP it separates a drag (release
     * the direction) from a tap (centre press and release).
     */
    private var isMove: Boolean = false
    /**
     * True while the stick rests in one of the gaps between direction bands. A finger lifted there
     * sends no centre tap.
     */
    private var isValidate: Boolean = false
    private var okDownTime: Long = 0
    private var okTime: Long = System.currentTimeMillis()
    /**
     * Time of the last repeat that fired. Its start value of 300 is far below
     * System.currentTimeMillis(), so the first comparison in runnableRepeat passes.
     */
    private var firstTime: Long = 300
    /**
     * Set to 1900 ms on first arrival in a direction, giving the hold delay before auto-repeat.
     * runnableRepeat then sets it to 20 ms for the repeat interval.
     */
    private var delayTime = 20L
    /**
     * Host string resolved by InetAddress.getByName before every send. Empty until a device
     * address has been saved for the current Wi-Fi name.
     */
    private var sendIpAddress = ""
    /**
     * The four direction pads in top, left, right, bottom order, filled in onCreate and used only
     * by setBg.
     */
    private val arrs = ArrayList<RelativeLayout>()
    private var player: MediaPlayer? = null
    /**
     * Written by the UI thread and read by the io thread in startRecord's loop. The loop keeps
     * reading as long as it is true.
     */
    private var isRecording: Boolean = false// 设置正在录制的状态
    private var mDataOutputStream: FileOutputStream? = null
    /**
     * Guards the single voice request in onResume.
     */
    private var isGetVoice = false

    private var currentTime: Long = 0

    /**
     * Last feedback parsed by listener, or null until a reply with a long enough payload arrives.
     * Passed to VoiceActivity by the advanced tuning button.
     */
    private var feedBackDto: FeedBackDto? = null

    /**
     * Read from preferences at construction. When it is null, logs are skipped, sendVoiceOrder
     * returns early and the tuning buttons open LoginActivity instead.
     */
    private var user: UserModel? = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)

    /**
     * Long-press check for the centre key, posted 200 ms after the finger touches the joystick.
     * lazy delays building it until the first ACTION_DOWN, after mhd exists.
     */
    private val runnable: Runnable by lazy { Runnable {
        if (isMove) {
            // Example: down at (100, 100) and now at (180, 110) gives |dx| = 80 > 70, so this
            // counts as a drag and no centre press is sent.
            if (Math.abs(currentX - downX) > 70 || Math.abs(currentY - downY) > 70) {
                return@Runnable
            }
        }
        val actionDto = ActionDto(100)
        actionDto.arg1 = 23
        actionDto.arg2 = 0
        sendOrder(actionDto)

        // Drops any copy still queued, so the press fires at most once per scheduling.
        mhd.removeCallbacks(runnable)
    } }

    /**
     * One step of the auto-repeat loop. It throttles to delayTime and posts a Handler message
     * whose what is the direction. The Handler sends the press and posts this runnable again, so
     * the loop runs until isMove is false, the callbacks are removed or the angle leaves every
     * band.
     */
    private var runnableRepeat: Runnable = Runnable {
        if (isMove) {
            delayTime = 20
            isFirstArrive = true
            currentTime = System.currentTimeMillis()
            // Example: last fire at 1000 ms and this run at 1021 ms gives 21 > 20, so the step
            // fires and firstTime becomes 1021. A run within 20 ms of the last one does nothing.
            if (currentTime - firstTime > delayTime) {
                firstTime = currentTime


                // Same bands as the angle listener: 340–20 right, 70–110 down, 160–190 left,
                // 250–290 up. Anything else gives 0, which the Handler ignores, ending the repeat
                // loop.
                type = if (currentAngle >= 340 || currentAngle <= 20) {
                    4
                } else if (currentAngle >= 70 && currentAngle <= 110) {
                    2
                } else if (currentAngle >= 160 && currentAngle <= 190) {
                    3
                } else if (currentAngle >= 250 && currentAngle <= 290) {
                    1
                } else {
                    0
                }

                // The message arrives about 20 ms later. Because that delay exceeds delayTime, the
                // reposted runnable normally passes the throttle again.
                mhd.sendEmptyMessageDelayed(type, delayTime)
            }

        }
    }
    /**
     * A separate UDP socket, created with the activity, used only to stream microphone audio in
     * startRecord.
     */
    private var sendSocket: DatagramSocket? = DatagramSocket()
    /**
     * Resolved again from sendIpAddress for every audio packet.
     */
    private var serverAddress: InetAddress? = null

    /**
     * Created on the thread that builds the activity, so every message and posted runnable runs
     * there. Codes 1 to 4 send a fresh press for that direction and restart runnableRepeat.
     */
    private var mhd: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Code 0 comes from an angle outside every band. It sends nothing and does not
                // repost, so repeating stops.
                0 -> {
                }
                1 -> {
                    val up = ActionDto(100)
                    up.arg1 = 19
                    up.arg2 = 0
                    sendOrder(up)

                    // Removing before posting keeps at most one queued copy of runnableRepeat from
                    // this path.
                    removeCallbacks(runnableRepeat)
                    post(runnableRepeat)
                }
                2 -> {
                    val down = ActionDto(100)
                    down.arg1 = 20
                    down.arg2 = 0
                    sendOrder(down)
                    removeCallbacks(runnableRepeat)
                    post(runnableRepeat)
                }
                3 -> {
                    val left = ActionDto(100)
                    left.arg1 = 21
                    left.arg2 = 0
                    sendOrder(left)
                    removeCallbacks(runnableRepeat)
                    post(runnableRepeat)
                }
                4 -> {
                    val right = ActionDto(100)
                    right.arg1 = 22
                    right.arg2 = 0
                    sendOrder(right)
                    removeCallbacks(runnableRepeat)
                    post(runnableRepeat)
                }
            }
        }
    }

    // 解析设备回传的数据包，取出音效配置
    val listener: UdpSingleton.ReturnDatagramPacketListener = object : UdpSingleton.ReturnDatagramPacketListener {
        // Reads a fixed frame: the frame is len + 71 bytes, where len is the int
        // BytesUtils.bytesToInt2 reads from bytes 1 to 4. The text payload starts at byte 50, and
        // 21 trailing bytes are excluded.
        override fun returnData(datagramPacket: DatagramPacket) {
            val bytes = datagramPacket.data
            // datagramPacket.data is the whole receive buffer, which may be longer than the bytes
            // received. Only the length field bounds the frame.
            if (bytes.size < 71) {
                return
            }
            val len = BytesUtils.bytesToInt2(bytes.copyOfRange(1, 5), 0)
            // Rejects a negative or oversized length before slicing, so copyOfRange below cannot
            // go out of bounds.
            if (len < 0 || len > bytes.size - 71) {
                return
            }
            // Example: len = 100 keeps bytes 0 to 170, and the payload range below is 50 until
            // 150, exactly len bytes.
            val data: ByteArray = datagramPacket.data.copyOfRange(0, len + 71)

            val voiceString =
                    String(
                            data.copyOfRange(50, data.size - 21),
                            Charsets.UTF_8
                    )

            // Payloads of 20 characters or fewer are treated as carrying no feedback and leave
            // feedBackDto unchanged.
            if (voiceString.length > 20) {
                feedBackDto = Gson().fromJson(voiceString, FeedBackDto::class.java)
                // obj is a Base64 string. Its decoded bytes go to BytesUtils.btoi.
                val strBase64 = feedBackDto?.obj
                val bytePzz = Base64.decode(strBase64, Base64.DEFAULT)
                val voicepzzt = BytesUtils.btoi(bytePzz)
            }
        }
    }


    /**
     * Turns joystick angles into direction keys. On first entry into a band it releases the
     * previous direction, sends a press for the new one and waits 1900 ms. Further updates in the
     * same band post runnableRepeat. The touch listener handles the centre tap, the long-press
     * check and the final release.
     */
    private fun initView() {
        val joystick = findViewById<JoystickView>(R.id.joystick_control)
        joystick.setAngleUpdateListener(object : JoystickView.OnAngleUpdateListener {
            override fun onAngleUpdate(angle: Double, movePower: Int) {
                // movePower -1 is handled as the stick being let go: highlights clear and
                // repeating stops. The held key's release is sent by the touch listener's
                // ACTION_UP.
                if (movePower == -1) {
                    setBg(5)
                    isFirstArrive = false
                    if (runnableRepeat != null) {
                        mhd.removeCallbacks(runnableRepeat)
                    }

                } else {

                    currentAngle = angle
                    //向右
                    if (angle >= 340 || angle <= 20) {
                        // Inside a direction band, so lifting the finger here is not a centre tap.
                        isValidate = false
                        setBg(2)

                        // The gaps between bands reset isFirstArrive, so moving from one direction
                        // to another always passes through this first-arrival path.
                        if (!isFirstArrive) {

                            // Plays sample ID 1 at full volume on both channels, once, at normal
                            // rate.
                            soundPool?.play(1, 1f, 1f, 0, 0, 1f);

                            // Sends a release for whichever other direction type still holds
                            // before the new press, so the device never sees two directions held
                            // at once.
                            when (type) {
                                3 -> {

                                    val left = ActionDto(100)
                                    left.arg1 = 21
                                    left.arg2 = 1
                                    sendOrder(left)
                                }
                                2 -> {

                                    val down = ActionDto(100)
                                    down.arg1 = 20
                                    down.arg2 = 1
                                    sendOrder(down)
                                }
                                1 -> {

                                    val up = ActionDto(100)
                                    up.arg1 = 19
                                    up.arg2 = 1
                                    sendOrder(up)


                                }
                                else -> {
                                }
                            }
                            isMove = true
                            isUp = false
                            isDown = false
                            isLeft = false
                            isRight = true

                            // type must be updated before the press so runnableRepeat and
                            // ACTION_UP act on the new direction.
                            type = 4
                            val right = ActionDto(100)
                            right.arg1 = 22
                            right.arg2 = 0
                            sendOrder(right)

                            isFirstArrive = true
                            // The first repeat waits 1.9 s. Once it runs, runnableRepeat sets
                            // delayTime to 20 and the repeats come about every 20 ms.
                            delayTime = 1900L
                        } else {
                            type = 4
                            // Every angle update inside the band posts another copy. The firstTime
                            // check in runnableRepeat throttles these copies to one message per
                            // interval.
                            mhd.postDelayed(runnableRepeat, delayTime)

                        }

                        // 向下
                    } else if (angle >= 70 && angle <= 110) {
                        isValidate = false

                        // Same steps as the right band with down (type 2, arg1 20) and the bottom
                        // pad highlighted.
                        if (!isFirstArrive) {
                            soundPool?.play(1, 1f, 1f, 0, 0, 1f);
                            when (type) {
                                3 -> {
                                    val left = ActionDto(100)
                                    left.arg1 = 21
                                    left.arg2 = 1
                                    sendOrder(left)
                                }
                                1 -> {
                                    val up = ActionDto(100)
                                    up.arg1 = 19
                                    up.arg2 = 1
                                    sendOrder(up)


                                }
                                4 -> {
                                    val right = ActionDto(100)
                                    right.arg1 = 22
                                    right.arg2 = 1
                                    sendOrder(right)
                                }
                                else -> {
                                }
                            }

                            isUp = false
                            isDown = true
                            isLeft = false
                            isRight = false
                            isMove = true
                            setBg(3)

                            type = 2
                            val down = ActionDto(100)
                            down.arg1 = 20
                            down.arg2 = 0
                            sendOrder(down)

                            isFirstArrive = true
                            delayTime = 1900L
                        } else {
                            type = 2
                            mhd.postDelayed(runnableRepeat, delayTime)

                        }

                        //向左
                    } else if (angle >= 160 && angle <= 190) {
                        isValidate = false

                        // Same steps with left (type 3, arg1 21) and the left pad highlighted.
                        if (!isFirstArrive) {
                            soundPool?.play(1, 1f, 1f, 0, 0, 1f);

                            when (type) {
                                4 -> {
                                    val right = ActionDto(100)
                                    right.arg1 = 22
                                    right.arg2 = 1
                                    sendOrder(right)
                                }
                                1 -> {
                                    val up = ActionDto(100)
                                    up.arg1 = 19
                                    up.arg2 = 1
                                    sendOrder(up)

                                }
                                2 -> {
                                    val down = ActionDto(100)
                                    down.arg1 = 20
                                    down.arg2 = 1
                                    sendOrder(down)
                                }
                                else -> {
                                }
                            }
                            setBg(1)
                            isUp = false
                            isDown = false
                            isLeft = true
                            isRight = false
                            isMove = true

                            type = 3
                            val left = ActionDto(100)
                            left.arg1 = 21
                            left.arg2 = 0
                            sendOrder(left)

                            isFirstArrive = true
                            delayTime = 1900L
                        } else {
                            type = 3
                            mhd.postDelayed(runnableRepeat, delayTime)


                        }

                        //向上
                    } else if (angle >= 250 && angle <= 290) {
                        isValidate = false

                        if (!isFirstArrive) {
                            soundPool?.play(1, 1f, 1f, 0, 0, 1f);
                            // Same steps with up (type 1, arg1 19) and the top pad highlighted.
                            // This when also lists type 1, so a release for up is sent before the
                            // new up press.
                            when (type) {

                                1 -> {
                                    val up = ActionDto(100)
                                    up.arg1 = 19
                                    up.arg2 = 1
                                    sendOrder(up)
                                }
                                4 -> {
                                    val right = ActionDto(100)
                                    right.arg1 = 22
                                    right.arg2 = 1
                                    sendOrder(right)
                                }
                                2 -> {
                                    val down = ActionDto(100)
                                    down.arg1 = 20
                                    down.arg2 = 1
                                    sendOrder(down)
                                }
                                3 -> {
                                    val left = ActionDto(100)
                                    left.arg1 = 21
                                    left.arg2 = 1
                                    sendOrder(left)
                                }
                                else -> {
                                }
                            }
                            setBg(0)
                            isUp = true
                            isDown = false
                            isLeft = false
                            isRight = false
                            isMove = true

                            type = 1
                            val up = ActionDto(100)
                            up.arg1 = 19
                            up.arg2 = 0
                            sendOrder(up)

                            isFirstArrive = true
                            delayTime = 1900L
                        } else {
                            type = 1
                            mhd.postDelayed(runnableRepeat, delayTime)

                        }

                    } else {
                        // Angles in the gaps, for example 45°, clear the highlight and re-arm
                        // first arrival. Marking the position as not valid keeps a lift here from
                        // sending a centre tap.
                        setBg(5)
                        isValidate = true
                        isFirstArrive = false
                    }
                }
            }
        })
        // Returns false, so JoystickView still gets every event to track the stick and report
        // angles. This listener only adds the key logic on top.
        joystick.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) {
                    return false
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Starts a touch: resets type and the drag state and arms the 200 ms
                        // centre long-press check.
                        okDownTime = System.currentTimeMillis()
                        isValidate = false

                        downX = event.x
                        downY = event.y
                        type = 0


                        mhd.removeCallbacks(runnable)
                        mhd.postDelayed(runnable, 200)
                    }
                    // A drag that reached a direction releases that direction's key and stops the
                    // repeat loop.
                    MotionEvent.ACTION_UP -> if (isMove && type != 0) {
                        if (runnableRepeat != null) {
                            mhd.removeCallbacks(runnableRepeat)
                        }

                        when (type) {
                            3 -> {
                                val left = ActionDto(100)
                                left.arg1 = 21
                                left.arg2 = 1
                                sendOrder(left)
                            }
                            1 -> {
                                val up = ActionDto(100)
                                up.arg1 = 19
                                up.arg2 = 1
                                sendOrder(up)


                            }
                            4 -> {
                                val right = ActionDto(100)
                                right.arg1 = 22
                                right.arg2 = 1
                                sendOrder(right)
                            }
                            2 -> {
                                val down = ActionDto(100)
                                down.arg1 = 20
                                down.arg2 = 1
                                sendOrder(down)
                            }
                            else -> {
                            }
                        }

                        // Resets the gesture so the next touch starts with no direction held and
                        // first arrival armed.
                        isMove = false

                        type = 0

                        currentX = event.x
                        currentY = event.y
                        isFirstArrive = false

                        mhd.removeCallbacks(runnable)

                    } else {

                        // Any other lift is taken as a tap unless the stick rests in a gap. This
                        // includes a drag that never entered a band, which sends a centre press
                        // and a release 100 ms apart.
                        if (!isValidate) {
                            soundPool?.play(1, 1f, 1f, 0, 0, 1f);
                            mhd.removeCallbacks(runnable)

                            val center = ActionDto(100)
                            center.arg1 = 23
                            center.arg2 = 0
                            sendOrder(center)
                            // Blocks the calling thread for 100 ms between the press and the
                            // release.
                            Thread.sleep(100)
                            val centerRelease = ActionDto(100)
                            centerRelease.arg1 = 23
                            centerRelease.arg2 = 1
                            sendOrder(centerRelease)
                            isMove = false
                            type = 0
                            currentX = event.x
                            currentY = event.y
                            isFirstArrive = false
                        }

                    }
                    // Marks the gesture as a drag and updates the point the long-press check
                    // compares with downX and downY.
                    MotionEvent.ACTION_MOVE -> {
                        isMove = true
                        currentY = event.y
                        currentX = event.x
                    }
                }
                return false
            }
        })
    }

    /**
     * Matches the clicked view by id: the back control closes the screen, the tool icon opens the
     * popup menu and the heart opens the collected-device list.
     */
    override fun onClick(v: View) {
        when {
            v == findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> this@HardwareControlActivity.finish()
            v == findViewById<ImageView>(R.id.control_tool) -> popup()
            v == findViewById<LinearLayout>(R.id.toolbar_layout_heart) -> {
                val intent = Intent(this@HardwareControlActivity, DeviceCollectActivity::class.java)
                // FLAG_ACTIVITY_NEW_TASK is set on this and the other screens opened from here.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                if (user != null) {
                    LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "click_collected_device", "DeviceCollectActivity", user!!.id.toString() + "")
                }
            }
        }

    }

    /**
     * Builds the menu once and reuses it. Window alpha is reset to 1 before the menu is shown at
     * the bottom of control_main.
     */
    private fun popup() {
        if (this.popupWindow == null) {
            initPopup()
        }
        this.params.alpha = 1f
        this.window.attributes = this.params

        this.popupWindow?.showAtLocation(findViewById<View>(R.id.control_main), Gravity.BOTTOM, 0, 0)
    }

    private fun initPopup() {
        val view = View.inflate(this, R.layout.control_popwindow, null)
        // Full width, with the height taken from the inflated layout.
        this.popupWindow = PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        this.popupWindow?.isTouchable = true
        this.popupWindow?.isOutsideTouchable = true
        // A non-null background drawable, even one with no bitmap, is what lets the
        // outside-touchable setting dismiss the window on older platform versions.
        this.popupWindow?.setBackgroundDrawable(BitmapDrawable(resources, null as Bitmap?))
        this.popupWindow?.animationStyle = R.style.DialogAnimation


        //酷狗登录
        view.findViewById<View>(R.id.kg_login).setOnClickListener {
            // The music login only opens while the current Wi-Fi network's saved device is marked
            // connected. Otherwise a toast asks the user to connect first.
            if (SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "IS_CONNECT")) {
                val intent = Intent(this@HardwareControlActivity, KugouLoginActivity::class.java)
                intent.putExtra("isFromHard", true)
                startActivity(intent)
            } else {
                ToastUtils.showToast(this, "请先连接设备!")
            }

        }
        //截屏按钮
        view.findViewById<View>(R.id.btnCutScreen).setOnClickListener {

            // Action 101 with arg1 5 and arg2 left at its default, sent once and not as a
            // press/release pair.
            val actionDto = ActionDto(101)
            actionDto.arg1 = 5
            sendOrder(actionDto)
            dismiss()
            if (user != null) {
                LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "cutScreen", "cutScreen", user!!.id.toString() + "")
            }
        }
        // The mic entry has an empty handler, so tapping it does nothing and does not close the
        // menu.
        view.findViewById<View>(R.id.btnMic).setOnClickListener {  }
        //文件管理
        view.findViewById<View>(R.id.btnFileManager).setOnClickListener {
            // Sends a press/release pair of key 64, 100 ms apart on the calling thread. The
            // application store button below does the same with key 207.
            val file = ActionDto(100)
            file.arg1 = 64
            file.arg2 = 0
            sendOrder(file)
            Thread.sleep(100)
            val fileRelease = ActionDto(100)
            fileRelease.arg1 = 64
            fileRelease.arg2 = 1
            sendOrder(fileRelease)
            dismiss()
            if (user != null) {
                LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "open", "FileManager", user!!.id.toString() + "")
            }
        }
        //应用商店
        view.findViewById<View>(R.id.btnApplications).setOnClickListener {
            val apps = ActionDto(100)
            apps.arg1 = 207
            apps.arg2 = 0
            sendOrder(apps)
            Thread.sleep(100)
            val appsRelease = ActionDto(100)
            appsRelease.arg1 = 207
            appsRelease.arg2 = 1
            sendOrder(appsRelease)
            dismiss()
            if (user != null) {
                LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "open", "FileManager", user!!.id.toString() + "")
            }
        }
        //高级声音调节
        view.findViewById<View>(R.id.btnAdvancedTuning).setOnClickListener {
            // Without a logged-in user, this opens LoginActivity and closes the remote.
            if (user == null) {
                val intent = Intent(this@HardwareControlActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val isConnect = SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "IS_CONNECT")
                if (isConnect && SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "connect_name") != "") {
                    val intent = Intent(this@HardwareControlActivity, VoiceActivity::class.java)
                    intent.putExtra("isFromhd", true)
                    // Passes the last device feedback when it has arrived. Otherwise voicepztype
                    // is 10 and no data extra is set.
                    if (feedBackDto != null) {
                        intent.putExtra("voicepztype", feedBackDto!!.arg1)
                        intent.putExtra("data", feedBackDto)
                    } else {
                        intent.putExtra("voicepztype", 10)
                    }

                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "set_voice", "VoiceActivity", user!!.id.toString() + "")
                    }
                } else {
                    // With no connected device, the user is sent to pick one from the
                    // collected-device list.
                    val intent = Intent(this@HardwareControlActivity, DeviceCollectActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "collected_device", "DeviceCollectActivity", user!!.id.toString() + "")
                    }
                }

            }
        }
        //简单声音调节
        view.findViewById<View>(R.id.btnSimpleTuning).setOnClickListener {
            // Same login and connection checks as the advanced tuning button, but it opens
            // SimpleVoiceActivity with no feedback extras.
            if (user == null) {
                val intent = Intent(this@HardwareControlActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val isConnect = SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "IS_CONNECT")
                if (isConnect && SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this@HardwareControlActivity), "connect_name") != "") {
                    val intent = Intent(this@HardwareControlActivity, SimpleVoiceActivity::class.java)

                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "set_voice", "VoiceActivity", user!!.id.toString() + "")
                    }
                } else {
                    val intent = Intent(this@HardwareControlActivity, DeviceCollectActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    if (user != null) {
                        LogOperation.writeLogs(this@HardwareControlActivity, "HardwareControlActivity", "collected_device", "DeviceCollectActivity", user!!.id.toString() + "")
                    }
                }

            }
        }
    }

    /**
     * Closes the menu if it exists and resets window alpha. Safe to call before the menu was ever
     * built, as onPause does.
     */
    private fun dismiss() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            this.params.alpha = 1f
            this@HardwareControlActivity.window.attributes = this.params
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("HardwareControl", "ondestory")

        // Undoes the registration made in sendVoiceOrder so the singleton stops calling this
        // activity's listener.
        UdpSingleton.SINGLETON.unregistListener(201, listener)

    }

    /**
     * On Lollipop and later, content is laid out under a gray status bar. On KitKat the status bar
     * is made translucent. Older versions are left unchanged.
     */
    private fun setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.GRAY
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Assigned in onCreate from the window's attributes. popup() and dismiss() write alpha into it
     * and apply it back to the window.
     */
    lateinit var params: WindowManager.LayoutParams

    /**
     * Resolves sendIpAddress and stores it in the shared singleton before each send, so the
     * command goes to the address this screen last read even if other code changed the singleton's
     * ip. getPlayList, pushVideo and pushMusic follow the same steps.
     */
    private fun sendOrder(actionDto: ActionDto) {
        UdpSingleton.SINGLETON.ip = InetAddress.getByName(sendIpAddress)
        // Sends with the user's name, or null when nobody is logged in.
        UdpSingleton.SINGLETON.sendMessage(actionDto, user?.name)
    }

    private fun getPlayList(action: ActionDto) {
        UdpSingleton.SINGLETON.ip = InetAddress.getByName(sendIpAddress)
        UdpSingleton.SINGLETON.sendMessage(action, user?.name)
    }

    private fun pushVideo(video: ActionDto) {
        UdpSingleton.SINGLETON.ip = InetAddress.getByName(sendIpAddress)
        UdpSingleton.SINGLETON.sendMessage(video, user?.name)
    }

    private fun pushMusic(music: ActionDto) {
        UdpSingleton.SINGLETON.ip = InetAddress.getByName(sendIpAddress)
        UdpSingleton.SINGLETON.sendMessage(music, user?.name)
    }

    /**
     * Leaving the screen clears isRecording, which stops any active audio stream, and closes the
     * menu.
     */
    override fun onPause() {
        super.onPause()
        stopRecord()
        dismiss()
        Log.d("HardwareControl", "onpause")

    }

    // 录音并将音频数据通过 UDP 发送到设备
    private fun startRecord() {

        // 设置正在录制的状态: set here, before the io thread starts, so that a touch up coming
        // before that thread gets going clears it for good.
        isRecording = true
        // Emits one item on an io thread, and the whole recording loop runs in onNext on that
        // thread, so nothing here may touch views.
        Observable.create(ObservableOnSubscribe<String> { integerObservableEmitter ->
            integerObservableEmitter.onNext("")
        }).subscribeOn(Schedulers.io()).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(s: String) {

                initRecord()

                // getMinBufferSize returns -2 (ERROR_BAD_VALUE) or -1 (ERROR) when the format is
                // not supported. Recording cannot proceed in that case.
                if (-2 == mBufferSizeInBytes || -1 == mBufferSizeInBytes) {
                    throw RuntimeException("Unable to getMinBufferSize")
                }

                mRecordingFile = File(mPathName)
                if (mRecordingFile.exists()) {
                    mRecordingFile.delete()
                }
                try {
                    mRecordingFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    // 建立一个可存取字节的文件
                    this@HardwareControlActivity.mDataOutputStream = FileOutputStream(mRecordingFile)
                    // One read fills at most this many bytes. At 16 kHz mono 16-bit the stream is
                    // 32,000 bytes per second, spread over these chunks.
                    val tempBuffer = ByteArray(mBufferSizeInBytes!!)
                    // Builds a new recorder when the one from initRecord did not initialise.
                    if (this@HardwareControlActivity.mAudioRecord?.state == AudioRecord.STATE_UNINITIALIZED) {
                        initRecord()
                    }
                    this@HardwareControlActivity.mAudioRecord?.startRecording()
                    var size: Int? = 0
                    while (isRecording) {
                        // Blocks until audio is available. size is the byte count read, or a
                        // negative error code.
                        size = this@HardwareControlActivity.mAudioRecord?.read(tempBuffer, 0, this@HardwareControlActivity.mBufferSizeInBytes!!)
                        if (size!! > 0) {
                            serverAddress = InetAddress.getByName(sendIpAddress)
                            // Sends each chunk as one datagram of raw PCM to the device on port
                            // 44655. The address is resolved again each time, so a change to
                            // sendIpAddress takes effect mid-stream.
                            val packet = DatagramPacket(tempBuffer, size, serverAddress, 44655)
                            sendSocket?.send(packet)
                        }
                    }
                    // Releases the recorder this thread made, also when touch up came before it.
                    stopRecord()
                    this@HardwareControlActivity.mDataOutputStream?.close()
                } catch (e: Exception) {
                    // Any failure, including a failed send, ends recording and releases the
                    // recorder.
                    stopRecord()
                }

            }

            // Empty, so errors that reach the observer are dropped.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })


    }

    /**
     * Assigned in startRecord's onNext before it is used.
     */
    private lateinit var mRecordingFile: File

    /**
     * Runs on talk-button press. When the checked permissions are granted, it shows the talk
     * animation, starts streaming and sends action 101 with arg1 7, arg2 0 to tell the device that
     * recording has begun. Otherwise it asks for the permissions.
     */
    private fun initPermission() {
        val permissions = CheckPermissionUtils.checkPermission(this@HardwareControlActivity)
        // An empty result from CheckPermissionUtils is treated as all its permissions granted.
        // RECORD_AUDIO is still checked separately below.
        if (permissions.size == 0) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                findViewById<RelativeLayout>(R.id.control_bottom_rl2).visibility = View.VISIBLE
                //说话动画
                findViewById<LottieAnimationView>(R.id.control_voice_layout).setAnimation("voice.json")
                findViewById<LottieAnimationView>(R.id.control_voice_layout).playAnimation()
                //开启录音
                startRecord()

                //发送开启录音设备的命令
                val voiceControl = ActionDto(101)
                voiceControl.arg1 = 7
                voiceControl.arg2 = 0
                sendOrder(voiceControl)

            }else{
                // Request code 102 is the code onPermissionsGranted and onPermissionsDenied
                // receive through EasyPermissions.
                EasyPermissions.requestPermissions(this@HardwareControlActivity, "需要请录音权限",102, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } else {
            // Request code 100 for the permissions CheckPermissionUtils reported missing. The
            // result is also passed to EasyPermissions in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this@HardwareControlActivity, permissions, 100)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@HardwareControlActivity)
    }
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this@HardwareControlActivity, perms)) {
            // Shown only when a permission was permanently denied. It offers to open the app
            // settings, with request code 102.
            AppSettingsDialog.Builder(this@HardwareControlActivity).setRationale("当前App需要申请录音权限,需要打开设置页面么?")
                    .setTitle("权限申请")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消")
                    .setRequestCode(102)
                    .build()
                    .show()
        }
    }

    /**
     * When RECORD_AUDIO is held, it animates the talk button itself and starts streaming right
     * away. Otherwise it asks again for the microphone alone.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            //说话动画
            findViewById<LottieAnimationView>(R.id.control_voice).setAnimation("voice.json")
            findViewById<LottieAnimationView>(R.id.control_voice).playAnimation()
            //开启录音
            startRecord()
        }else{
            EasyPermissions.requestPermissions(this@HardwareControlActivity, "需要请求录音权限",102, Manifest.permission.RECORD_AUDIO)

        }
    }



    /**
     * Probes the microphone and returns a status code: 1 when recording cannot start, 2 when the
     * recorder is not in the recording state, 3 when a read returns nothing, and 4 when a read
     * succeeds. The recorder is released on every path.
     */
    private fun getRecordState(): Int {
        //检测录音机是否可用
        val minBuffer = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // Opens a 44.1 kHz mono 16-bit recorder with a buffer 100 times the minimum, separate from
        // the 16 kHz recorder used for streaming.
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer * 100)
        val point = ShortArray(minBuffer)
        var readSize = 0
        try {
            audioRecord.startRecording()//如果无法开启录音说明无权限

        } catch (e: Exception) {
            audioRecord.release()
            Log.d("CheckAudioPermission", "无法进入录音初始状态")
            return 1
        }

        if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop()
            audioRecord.release()
            Log.d("CheckAudioPermission", "录音机被占用")
            return 2
        }

        // Reads up to minBuffer samples as shorts. A count of 0 or less is taken as a failed
        // check.
        readSize = audioRecord.read(point, 0, point.size)

        if (readSize <= 0) {
            audioRecord.stop()
            audioRecord.release()
            Log.d("CheckAudioPermission", "录音的结果为空")
            return 3
        }
        audioRecord.stop()
        audioRecord.release()
        return 4


    }



    /**
     * 初始化录音必备要素
     */
    private fun initRecord() {
        // Uses the 16 kHz, mono, 16-bit settings from the fields above. The buffer size is also
        // used as the read chunk size, so changing those fields changes the packet size.
        mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat)
        // Builds a new AudioRecord on each call and stores it in mAudioRecord.
        mAudioRecord = AudioRecord(mAudioSource, mSampleRateInHz, mChannelConfig, mAudioFormat, mBufferSizeInBytes!!)
        // Makes sure mPathName exists before startRecord deletes and recreates it.
        mFileRoot = File(mPathName)
        if (mFileRoot != null && !mFileRoot!!.exists()) {
            mFileRoot!!.mkdirs()
        }

    }


    /**
     * 停止录音
     */
    private fun stopRecord() {
        // Clears the flag first so the io loop exits even when there is no recorder yet.
        isRecording = false
        if (mAudioRecord != null) {
            // AudioRecord.stop throws on an uninitialised recorder, so stop is only called in
            // STATE_INITIALIZED. release is called in every case.
            if (mAudioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord!!.stop()
            }

            mAudioRecord!!.release()//释放资源
        }


    }

    /**
     * Used once from onResume. It registers the feedback listener for reply type 201 and sends the
     * given action to the device. It does nothing without a logged-in user, so no listener is
     * registered in that case.
     */
    private fun sendVoiceOrder(actionDto: ActionDto, protocolVersion: Byte) {
        Log.d("HardwareControl", "user=" + (user == null))

        if (user == null) {
            return
        } else {

            UdpSingleton.SINGLETON.ip = InetAddress.getByName(sendIpAddress)
            // Registered before the request is sent, so the reply cannot arrive while no listener
            // is registered.
            UdpSingleton.SINGLETON.registListener(201, listener)
            UdpSingleton.SINGLETON.sendMessage(actionDto, user?.name)
        }
    }

}
