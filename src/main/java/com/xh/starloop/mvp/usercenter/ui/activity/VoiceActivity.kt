/*
 * Shows a speaker-tuning screen that loads the device's current sound settings, opens one
 * channel's settings in VoiceDetailsActivity, and saves the result as a named sound pack. All
 * settings live in one flat int array, saveArray, whose ten channel blocks start at 0, 13, 26, 39,
 * 50, 63, 76, 89, 102 and 115. initSaveData and onResume slice that array into per-channel arrays;
 * the first slot of each block stays only in saveArray. onCreate sends UDP request 204 through
 * UdpSingleton, and the registered listener parses the reply, refills the arrays and posts
 * what-codes to VoiceHandler, which also gets message 2 after 4000 ms. Saving needs that reply
 * first, then creates the pack on the server and, on success, sends the whole array back to the
 * device over UDP.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.UdpSingleton
import com.xh.starloop.common.LogOperation
import com.xh.starloop.io_main
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.mvp.hardware.model.FeedBackDto
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.usercenter.model.dto.CreateVoiceBagDto
import com.xh.starloop.net.Network
import com.xh.starloop.util.BytesUtils
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.util.WifiManagerUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_voice_layout.*

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * This activity is the click listener for every tuning entry, the back arrow, save and reset; all
 * of them are wired in initToolbarLoginAndLisenter.
 */
class VoiceActivity : BaseAppCompatActivity(), View.OnClickListener {
    /**
     * Built in initHandler, which onCreate calls before anything posts a message to it.
     */
    lateinit var mhd: Handler
    var pd: ProgressDialog? = null

    /**
     * These per-channel slices of saveArray are passed to VoiceDetailsActivity as int_bytes.
     * initSaveData and onResume replace them with new arrays rather than editing them; dyparray
     * then holds 10 values and the others 12.
     */
    private var zzarray = IntArray(12)         //中置调音
    private var zsdarray = IntArray(12)        //左声道调音
    private var zqzsdarray = IntArray(12)      //二轧左声道
    private var ysdarray = IntArray(12)        //右声道调音
    private var zqysdarray = IntArray(12)      //二轧右声道
    private var dyparray = IntArray(12)        //低音炮调音
    private var zhrarray = IntArray(12)        //左环绕
    private var yhrarray = IntArray(12)        //右环绕
    private var lbackzhrarray = IntArray(12)   //左后环绕
    private var rbackyhrarray = IntArray(12)   //右后环绕

    /**
     * The last Base64 string read in onResume from preferences under the current Wi-Fi name. When
     * it is empty, the arrays are left as they are.
     */
    private var base64SaveData = ""

    /**
     * The block at 39 is 11 slots long and every other block is 13. This is the array that the
     * save dialog encodes and that each detail screen receives as savearr.
     */
    private var saveArray = IntArray(128)//此刻声音

    /**
     * Set in initSaveData from the parity of arg1. It decides whether the left and right entries
     * open the blocks at 76 and 89 or those at 0 and 26.
     */
    var isMax = false//是否为2轧

    private val sendSocket = DatagramSocket()
    var feedBackDto: FeedBackDto? = null
    /**
     * Becomes true only when a UDP reply carries JSON longer than 20 characters. Save refuses to
     * work until then, even when the intent supplied data.
     */
    var isGetInfos = false
    private var serverAddr: InetAddress? = null
    /**
     * 10 is the default when the intent has no voicepztype extra, and it selects the branch in
     * onCreate that starts without intent data.
     */
    private var voicepzType = 10
    /**
     * When true, leaving by the back arrow or the back key starts HardwareControlActivity before
     * finishing.
     */
    private var isFromHd = false

    /**
     * Read once when the activity is constructed, so a login after that is not seen by the save
     * check. The two send methods read the user again on every call.
     */
    private var userModel: UserModel? =
            SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)

    /**
     * Device address stored under the current Wi-Fi name; every send resolves it with
     * InetAddress.getByName.
     */
    private var sendIpAddress = ""

    //当前正在调节的声道类型
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_layout)
        initToolbarLoginAndLisenter()
        initHandler()
        voicepzType = intent.getIntExtra("voicepztype", 10)
        isFromHd = intent.getBooleanExtra("isFromhd", false)
        // Both the device address and the stored settings read in onResume are keyed by this Wi-Fi
        // name.
        val ssid = WifiManagerUtils.getWifiName(this)
        // 从SharedPreferencesUtils中取出发送ip地址
        sendIpAddress = SharedPreferencesUtils.getString(ssid, "send_address")
        pd = ProgressDialog(this)
        pd?.setMessage("正在获取音效配置")
        pd?.show()
        // Any value other than 10 means the caller supplies the settings. The FeedBackDto extra
        // "data" is used if present, otherwise a default carrying voicepzType, and the handler
        // gets message 0 with "1". With 10, the default carries 5 and the message carries "0".
        if (voicepzType != 10) {
            feedBackDto = intent.getSerializableExtra("data") as FeedBackDto?
            if (feedBackDto == null) {
                // The default has an empty obj, so initSaveData is skipped and the arrays keep
                // their zeros.
                feedBackDto = FeedBackDto(1, voicepzType, 1, 1, 1, 1, "")
            } else {
                // Fills the channel arrays and sets isMax before the first handler message is
                // posted.
                initSaveData()
            }
            val messagemax = Message()
            messagemax.what = 0
            messagemax.obj = "1"
            mhd.sendMessage(messagemax)
        } else {
            feedBackDto = FeedBackDto(1, 5, 1, 1, 1, 1, "")
            val messagemax = Message()
            messagemax.what = 0
            messagemax.obj = "0"
            mhd.sendMessage(messagemax)
        }
        // Sending also registers the listener for code 201, so the reply to this 204 request
        // reaches returnData. onDestroy removes it. It goes out after the placeholder above, which
        // would otherwise overwrite a quick reply.
        sendVoiceOrder(ActionDto(204), StarLoopApplication.protocolVersion)
        // Fires 4000 ms after the request whether or not a reply came; a reply in between posts
        // its own message first.
        mhd.sendEmptyMessageDelayed(2, 4000)

    }

    private fun initHandler() {
        mhd = VoiceHandler(this)
    }

    override fun onClick(v: View) {
        if (v == toolbar_layout_back_img) {
            if (isFromHd) {
                val intent = Intent(this, HardwareControlActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("push_data_string", "")
                intent.putExtra("control_type", 0)
                startActivity(intent)
                finish()
            } else {
                finish()
            }

        } else if (v == toolbar_layout_commplent) {
            if (userModel == null) {
                ToastUtils.showToast(this, "请登录后再进行操作")
                return
            }
            // A screen opened with intent data still cannot save until the device has answered the
            // 204 request.
            if (!isGetInfos) {
                ToastUtils.showToast(this, "获取音效配置失败,无法保存!")
                return
            }

            val inflater = LayoutInflater.from(this)
            val textEntryView = inflater.inflate(R.layout.layout_rename_dialog, null)
            val mEdit = textEntryView.findViewById<EditText>(R.id.rename_edit)
            mEdit.requestFocus()
            // The confirming action sits on the negative button labelled 确定; the positive button
            // labelled 取消 only dismisses.
            AlertDialog.Builder(this)
                    .setTitle("新增音效包")
                    .setView(textEntryView)
                    .setPositiveButton("取消", DismissClickListener)
                    .setNegativeButton("确定") { dialog, _ ->
                        if (mEdit.text != null && mEdit.text.length >= 1) {
                            // Base64.DEFAULT wraps lines with \n; createBag strips those before
                            // sending and signing.
                            val nb = Base64.encode(BytesUtils.itob(saveArray), Base64.DEFAULT)
                            val base64str = nb.toString(charset = Charsets.UTF_8)
                            val name = mEdit.text.toString()
                            // model is arg1 of the current feedBackDto as text, the same field
                            // whose parity sets isMax.
                            createBag(userModel!!.id, name, base64str, feedBackDto?.arg1.toString())
                            if (userModel != null) {
                                LogOperation.writeLogs(this, "VoiceActivity", "click_save_voice", "save_voice", userModel?.id.toString())
                            }
                            dialog.dismiss()
                        } else {
                            ToastUtils.showToast(this, "请输入音效包名字")
                        }

                    }.create().show()

        } else if (v == voice_sbar) {//中置调音
            // Each channel entry opens VoiceDetailsActivity with its own INT_TYPE, its slice and
            // the whole saveArray. It also records in type which saveArray block onResume copies
            // back. INT_TYPE and type differ: the center entry sends INT_TYPE 1 but sets type 2,
            // which is block 13..25.
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 1)
            intent.putExtra("title_name", "中置调音")
            intent.putExtra("int_bytes", zzarray)
            intent.putExtra("is_max", isMax)
            intent.putExtra("savearr", saveArray)
            // Every entry uses request code 10086, so the request code cannot tell which entry was
            // opened; type is what records that.
            startActivityForResult(intent, 10086)
            // Reset is the path that sets the six entry icons back to normal.
            sbar_icon.setImageResource(R.mipmap.voice_copy_focus)
            type = 2
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_zz", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == voic_dyp) {//低音炮调音
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 2)
            intent.putExtra("title_name", "低音炮调音")
            intent.putExtra("int_bytes", dyparray)
            intent.putExtra("is_max", isMax)
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            voice_dyp_img.setImageResource(R.mipmap.voice_copy_focus)
            type = 4
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_dyp", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == voice_sdhr_left) {//左声道 / 二轧左声道(zqzsdarray)
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // With isMax, the left entry opens block 76..88 as INT_TYPE 7 and type 7; otherwise it
            // opens block 0..12 as INT_TYPE 3 and type 1. The right entry below does the same with
            // 89..101 and 26..38.
            if (isMax) {    //二轧左声道
                intent.putExtra("INT_TYPE", 7)
                type = 7
                intent.putExtra("int_bytes", zqzsdarray)
            } else {
                intent.putExtra("INT_TYPE", 3)
                type = 1
                intent.putExtra("int_bytes", zsdarray)
            }
            intent.putExtra("title_name", "左声道调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            voice_sdhr_left_img.setImageResource(R.mipmap.voice_copy_focus)
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_zsd", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == voice_sdhr_right) {//右声道 / 二轧右声道(zqysdarray)
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (isMax) {    //二轧右声道
                intent.putExtra("INT_TYPE", 8)
                type = 8
                intent.putExtra("int_bytes", zqysdarray)
            } else {
                intent.putExtra("INT_TYPE", 4)
                type = 3
                intent.putExtra("int_bytes", ysdarray)
            }
            intent.putExtra("title_name", "右声道调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            voice_sdhr_right_img.setImageResource(R.mipmap.voice_copy_focus)
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_ysd", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == voice_hr_left) {//左环绕调音
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 5)
            intent.putExtra("title_name", "左环绕调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("int_bytes", zhrarray)//存储调音
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            voice_hr_left_img.setImageResource(R.mipmap.voice_copy_focus)
            type = 5
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_zhr", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == voice_hr_right) {//右环绕调音
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 6)
            intent.putExtra("title_name", "右环绕调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("int_bytes", yhrarray)//存储调音
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            voice_hr_right_img.setImageResource(R.mipmap.voice_copy_focus)
            type = 6
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_rhr", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == zsd3) {//左声道三点式
            // The three-point entries ignore isMax and always open the block at 0 (left), 26
            // (right) or 13 (center), although is_max is still passed.
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 3)
            intent.putExtra("title_name", "左声道调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("int_bytes", zsdarray)//存储调音
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            voice_sdhr_left_img.setImageResource(R.mipmap.voice_copy_focus)
            type = 1
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_3.1_zsd", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == ysd3) {//右声道三点式
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 4)
            intent.putExtra("title_name", "右声道调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("int_bytes", ysdarray)//存储调音
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            voice_sdhr_right_img.setImageResource(R.mipmap.voice_copy_focus)
            type = 3
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_3.1_ysd", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == zz3) {//中置三点式
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 1)
            intent.putExtra("title_name", "中置调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("int_bytes", zzarray)//存储调音
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            sbar_icon.setImageResource(R.mipmap.voice_copy_focus)
            type = 2
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_3.1_zz", "VoiceDetailsActivity", userModel?.id.toString())
            }
        }else if (v == voice_hhr_left) {
            // Both rear entries mark sbar_icon, the center icon, rather than an icon of their own.
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 9)
            intent.putExtra("title_name", "左后环绕调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("int_bytes", lbackzhrarray)//左后环绕调音
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            sbar_icon.setImageResource(R.mipmap.voice_copy_focus)
            type = 9
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_zhhr", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == voice_hhr_right) {
            val intent = Intent(this, VoiceDetailsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("INT_TYPE", 10)
            intent.putExtra("title_name", "右后环绕调音")
            intent.putExtra("is_max", isMax)
            intent.putExtra("int_bytes", rbackyhrarray)//右后环绕调音
            intent.putExtra("savearr", saveArray)
            startActivityForResult(intent, 10086)
            sbar_icon.setImageResource(R.mipmap.voice_copy_focus)
            type = 10
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_yhhr", "VoiceDetailsActivity", userModel?.id.toString())
            }
        } else if (v == voice_reset) {//重置 影院
            sbar_icon.setImageResource(R.mipmap.voice_copy_nomal)
            voice_sdhr_left_img.setImageResource(R.mipmap.voice_copy_nomal)
            voice_dyp_img.setImageResource(R.mipmap.voice_copy_nomal)
            voice_sdhr_right_img.setImageResource(R.mipmap.voice_copy_nomal)
            voice_hr_left_img.setImageResource(R.mipmap.voice_copy_nomal)
            voice_hr_right_img.setImageResource(R.mipmap.voice_copy_nomal)
            // Request 203 also registers the listener, so if the device answers with code 201 the
            // listener parses it the way it parses the 204 reply.
            sendVoiceOrder(ActionDto(203), StarLoopApplication.protocolVersion)
            if (userModel != null) {
                LogOperation.writeLogs(this, "VoiceActivity", "click_reset", "reset", userModel?.id.toString())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 从SharedPreferencesUtils中取出数据与saveArray 进行逐一替换
        val ssid = WifiManagerUtils.getWifiName(this)
        // This also runs right after onCreate, while type is still 0. No block is copied then, but
        // the arrays are re-sliced from saveArray.
        base64SaveData = SharedPreferencesUtils.getString(ssid, "save_base64_data")
        val length = base64SaveData.length
        if (length > 0) {
            // DEFAULT decoding accepts the line-wrapped form produced by Base64.DEFAULT as well as
            // unwrapped text.
            val deBase = Base64.decode(base64SaveData, Base64.DEFAULT)
            val btoi = BytesUtils.btoi(deBase)//savevoicearr
            if (btoi.isNotEmpty()) {
                // Only the block of the channel opened last is taken from the stored array. Types
                // 1 to 5 copy just their block: type 4 copies 39..49, and dyparray then becomes
                // saveArray 40..49. Types 6 to 10 copy from the block start to the end of the
                // stored array, so later blocks are replaced too.
                when (type) {
                    1 ->    //左声道
                        for (i in 0..12) {
                            saveArray[i] = btoi[i]
                        }
                    2 -> //中置调音
                        for (i in 13..25) {
                            saveArray[i] = btoi[i]
                        }
                    3 -> //右声道
                        for (i in 26..38) {
                            saveArray[i] = btoi[i]
                        }
                    4 -> //低音炮调音
                        for (i in 39..49) {
                            saveArray[i] = btoi[i]
                        }
                    5 -> //左环绕
                        for (i in 50..62) {
                            saveArray[i] = btoi[i]
                        }
                    6 -> //右环绕
                        for (i in 63..btoi.size - 1) {
                            saveArray[i] = btoi[i]
                        }
                    7 -> //二轧左声道
                        for (i in 76..btoi.size - 1) {
                            saveArray[i] = btoi[i]
                        }
                    8 -> //二轧右声道
                        for (i in 89..btoi.size - 1) {
                            saveArray[i] = btoi[i]
                        }
                    9 -> //左后环绕
                        for (i in 102..btoi.size - 1) {
                            saveArray[i] = btoi[i]
                        }
                    10 -> //右后环绕
                        for (i in 115..btoi.size - 1) {
                            saveArray[i] = btoi[i]
                        }
                }
                // Re-slicing after the copy keeps the per-channel arrays in step with saveArray.
                // The slices start one past each block start, so slots 0, 13, 26 and the other
                // block starts are in no slice.
                zsdarray = saveArray.copyOfRange(1, 13)          //左声道
                zzarray = saveArray.copyOfRange(14, 26)          //中置
                ysdarray = saveArray.copyOfRange(27, 39)         //右声道
                dyparray = saveArray.copyOfRange(40, 50)         //低音炮
                zhrarray = saveArray.copyOfRange(51, 63)         //左环绕
                yhrarray = saveArray.copyOfRange(64, 76)         //右环绕
                zqzsdarray = saveArray.copyOfRange(77, 89)       //二轧左声道
                zqysdarray = saveArray.copyOfRange(90, 102)      //二轧右声道
                lbackzhrarray = saveArray.copyOfRange(103, 115)  //左后环绕
                rbackyhrarray = saveArray.copyOfRange(116, 128)   //右后环绕
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the code-201 listener that sendVoiceOrder registers on every send.
        UdpSingleton.SINGLETON.unregistListener(201, listener)
    }

    val listener: UdpSingleton.ReturnDatagramPacketListener = object :
            UdpSingleton.ReturnDatagramPacketListener {

        // Frames are read as follows: bytes 1..4 give the payload length, the payload starts at
        // byte 50, and 21 bytes follow it. A frame is therefore 71 plus length bytes, and a buffer
        // under 71 bytes is dropped.
        override fun returnData(datagramPacket: DatagramPacket) {
            //获取数据并解析
            // 取出数据
            val packetData = datagramPacket.data
            if (packetData.size < 71) {
                return
            }
            val lengthBytes = packetData.copyOfRange(1, 5)
            val lengthInt = BytesUtils.bytesToInt2(lengthBytes, 0)
            // Rejects a length that would run past the buffer. For example, length 300 in a
            // 400-byte buffer passes, since 300 is at most 329. datas is then bytes 0..370 and
            // data is bytes 50..349.
            if (lengthInt < 0 || lengthInt > packetData.size - 71) {
                return
            }
            val datas = packetData.copyOfRange(0, 71 + lengthInt)
            // 取出服务器返回的数据
            val data = datas.copyOfRange(50, datas.size - 21)
            val json = data.toString(charset = Charsets.UTF_8)
            // Text of 20 characters or fewer counts as failure and posts message 1. Longer text
            // sets isGetInfos before parsing, so the flag is set even when Gson returns null.
            if (json.length > 20) {
                isGetInfos = true
                feedBackDto = Gson().fromJson(json, FeedBackDto::class.java)
                if (feedBackDto == null) {
                    mhd.sendEmptyMessage(1)
                } else {
                    initSaveData()
                    val messagemax = Message()
                    // arg3 of 0 posts message 0 with "1"; any other value posts message 3.
                    if (feedBackDto!!.arg3 == 0) {
                        messagemax.what = 0
                        messagemax.obj = "1"
                        mhd.sendMessage(messagemax)
                    } else {
                        mhd.sendEmptyMessage(3)
                    }
                }
            } else {
                mhd.sendEmptyMessage(1)
            }
        }
    }

    //UDP Send
    internal fun sendVoiceOrder(actionDto: ActionDto, version: Byte) {
        // Each call points the shared UdpSingleton at sendIpAddress and registers the listener for
        // code 201 again before sending. It sends user?.name, which is null when getObject gives
        // no user.
        val user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        val ip = InetAddress.getByName(sendIpAddress)
        UdpSingleton.SINGLETON.setIp(ip)
        UdpSingleton.SINGLETON.registListener(201, listener)
        UdpSingleton.SINGLETON.sendMessage(actionDto, user?.name)
    }

    //初始化值
    private fun initSaveData() {
        // Odd arg1 sets isMax: arg1 3 gives true and 2 gives false. A negative odd value also
        // gives true, since -3 % 2 is -1.
        isMax = feedBackDto!!.arg1 % 2 != 0
        // obj holds the settings bytes as Base64, and BytesUtils.btoi turns those bytes into ints.
        val btoi = BytesUtils.btoi(Base64.decode(feedBackDto?.obj, Base64.DEFAULT))
        // Shorter data leaves every array unchanged, although isMax has already been updated.
        if (btoi.size >= 128) {
            zsdarray = btoi.copyOfRange(1, 13)          //左声道
            zzarray = btoi.copyOfRange(14, 26)          //中置
            ysdarray = btoi.copyOfRange(27, 39)         //右声道
            dyparray = btoi.copyOfRange(40, 50)         //低音炮
            zhrarray = btoi.copyOfRange(51, 63)         //左环绕
            yhrarray = btoi.copyOfRange(64, 76)         //右环绕
            zqzsdarray = btoi.copyOfRange(77, 89)   //二轧左声道
            zqysdarray = btoi.copyOfRange(90, 102)  //二轧右声道
            lbackzhrarray = btoi.copyOfRange(103, 115)  //左后环绕
            rbackyhrarray = btoi.copyOfRange(116, 128)  //右后环绕
            // saveArray takes the decoded array itself, which is longer than 128 if the data was;
            // the slices above are separate copies.
            saveArray = btoi
        }
    }

    /**
     * InetAddress.getByName throws UnknownHostException when sendIpAddress cannot be resolved.
     */
    @Throws(UnknownHostException::class)
    private fun saveVoiceOrder(save: ActionDto) {
        val user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        val ip = InetAddress.getByName(sendIpAddress)
        UdpSingleton.SINGLETON.setIp(ip)
        // This is the same send path as sendVoiceOrder but registers no listener. A reply reaches
        // the listener only if an earlier sendVoiceOrder registered it.
        UdpSingleton.SINGLETON.sendMessage(save, user?.name)
    }

    /**
     * Sets the save text, makes the toolbar items visible and points every clickable entry at
     * onClick. An entry that is not wired here never reacts.
     */
    private fun initToolbarLoginAndLisenter() {
        val title = findViewById<TextView>(R.id.toolbar_layout_title)
        title.visibility = View.VISIBLE
        val toolbar_comp = findViewById<TextView>(R.id.toolbar_layout_commplent)
        toolbar_comp.text = "保存"
        val toolbar_commlay = findViewById<TextView>(R.id.toolbar_layout_commplent)
        toolbar_commlay.visibility = View.VISIBLE
        val toolbar_heart = findViewById<LinearLayout>(R.id.toolbar_layout_heart)
        toolbar_heart.visibility = View.VISIBLE
        toolbar_layout_commplent.setTextColor(resources.getColor(R.color.gray_000000))
        toolbar_layout_commplent.setOnClickListener(this)
        val toolbar_back_img = findViewById<LinearLayout>(R.id.toolbar_layout_back_img)
        toolbar_back_img.visibility = View.VISIBLE
        toolbar_layout_back_img.setOnClickListener(this)
        voice_sbar.setOnClickListener(this)
        voic_dyp.setOnClickListener(this)
        voice_sdhr_left.setOnClickListener(this)
        voice_sdhr_right.setOnClickListener(this)
        voice_hr_left.setOnClickListener(this)
        voice_hr_right.setOnClickListener(this)
        voice_reset.setOnClickListener(this)
        ysd3.setOnClickListener(this)
        zsd3.setOnClickListener(this)
        zz3.setOnClickListener(this)
        voice_hhr_left.setOnClickListener(this)
        voice_hhr_right.setOnClickListener(this)
    }

    /**
     * The back key takes the same route as the toolbar back arrow. super.onKeyUp still runs after
     * finish, and its result is returned.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromHd) {
                val intent = Intent(this, HardwareControlActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("push_data_string", "")
                intent.putExtra("control_type", 0)
                startActivity(intent)
                finish()
            } else {
                finish()
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Replaces the view's params with RelativeLayout params that carry margins (left, top) and keep
     * the original width and height. The display metrics are read but not used.
     */
    internal fun setViewSize(imageview: ImageView, left: Int, top: Int) {
        val mLp1 = ViewGroup.MarginLayoutParams(imageview.layoutParams)
        mLp1.setMargins(left, top, 0, 0)
        val metric1 = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(metric1)
        // RelativeLayout.LayoutParams built from MarginLayoutParams keeps the margins just set;
        // these params are the kind a RelativeLayout parent reads.
        val lp1 = RelativeLayout.LayoutParams(mLp1)
        lp1.width = imageview.getLayoutParams().width
        lp1.height = imageview.getLayoutParams().height
        imageview.layoutParams = lp1
    }


    /**
     * Same steps as the ImageView overload, for a TextView.
     */
    internal fun setViewSize(textView: TextView, left: Int, top: Int) {
        val mLp1 = ViewGroup.MarginLayoutParams(textView.layoutParams)
        mLp1.setMargins(left, top, 0, 0)
        val metric1 = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(metric1)
        val lp1 = RelativeLayout.LayoutParams(mLp1)
        lp1.width = textView.getLayoutParams().width
        lp1.height = textView.getLayoutParams().height
        textView.layoutParams = lp1
    }

    /**
     * Same steps again, for a LinearLayout.
     */
    internal fun setViewSize(layout: LinearLayout, left: Int, top: Int) {
        val mLp1 = ViewGroup.MarginLayoutParams(layout.layoutParams)
        mLp1.setMargins(left, top, 0, 0)
        val metric1 = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(metric1)
        val lp1 = RelativeLayout.LayoutParams(mLp1)
        lp1.width = layout.getLayoutParams().width
        lp1.height = layout.getLayoutParams().height
        layout.layoutParams = lp1
    }

    private fun createBag(userId: Int, name: String, data: String, model: String) {
        // Removes the line breaks that Base64.DEFAULT added in onClick, so one unbroken string is
        // both sent and signed.
        var parama = data.replace("\n", "")
        val time = System.currentTimeMillis()
        val params = HashMap<String, String>()
        params["app_key"] = "YOUR_APP_KEY"
        params["time"] = time.toString() + ""
        params["name"] = name
        params["data"] = parama
        params["user_id"] = userId.toString()
        params["model"] = model
        // The signed text covers name, user_id, data and model in this fixed order; app_key is not
        // part of it. time is passed to getMd5 separately, and the same value is sent as params
        // time.
        val signStr = StringBuilder()
                .append("name=").append(name)
                .append("&")
                .append("user_id=").append(userId)
                .append("&")
                .append("data=").append(parama)
                .append("&")
                .append("model=").append(model).toString()
        val sign = Encryption.getMd5(signStr, time)
        params["sign"] = sign
        // 获取信息
        io_main(Network.getService().createBag(userId, name, parama, model, params))
                .subscribe(Consumer<CreateVoiceBagDto> { content ->
                    when (content.code) {
                        // Code 1 means the pack was created. saveArray is read again at this point
                        // and sent to the device as Base64 NO_WRAP, without line breaks, in an
                        // ActionDto 0x00C9 with arg1 1. Any other code shows the server's message,
                        // and errors go to ErrorPrinter.
                        1 -> {
                            ToastUtils.showToast(this, "添加成功")
                            val nb = Base64.encode(BytesUtils.itob(saveArray), Base64.NO_WRAP)
                            val base64str = nb.toString(charset = Charsets.UTF_8)
                            val actionDto = ActionDto(0x00C9)
                            actionDto.obj = base64str
                            actionDto.arg1 = 1
                            saveVoiceOrder(actionDto)
                        }
                        else -> {
                            ToastUtils.showToast(this, content.message)
                        }
                    }
                }, ErrorPrinter)

    }
}
