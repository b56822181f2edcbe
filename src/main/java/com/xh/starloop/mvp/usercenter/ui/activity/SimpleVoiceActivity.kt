/*
 * Lets the user set two sound levels on a device over UDP with two vertical sliders, each showing
 * progress minus 20 as decibels. On creation it points UdpSingleton at the address saved for the
 * current Wi-Fi name, registers a listener for type 201 and sends request 204. The listener parses
 * the reply and passes results to MyHandler as message codes, which update sliders, dialogs and
 * toasts on the main thread. cArray and lrArray hold the loaded channel blocks and are the
 * baseline for reset and for the unsaved-changes check on back; saving sends them back as order
 * 201.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.UdpSingleton
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.mvp.hardware.model.FeedBackDto
import com.xh.starloop.util.BytesUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.util.WifiManagerUtils
import com.xh.starloop.view.VerticalSeekBar
import java.lang.ref.WeakReference
import java.net.DatagramPacket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.IntBuffer

/**
 * 声音简单调节
 */
class SimpleVoiceActivity : AppCompatActivity() {
    /**
     * Thirteen-int block for the first slider's channel, filled from a type 2 reply segment; index
     * 0 holds the segment type and index 2 the level in dB.
     */
    private val cArray =  IntArray(13)
    /**
     * Same layout for the second slider, filled from a type 1 segment; on save it is written
     * twice.
     */
    private val lrArray = IntArray(13)
    private lateinit var mHandler: MyHandler;
    private lateinit var progressDialog: ProgressDialog
    /**
     * Read from preferences keyed by the Wi-Fi name and set on UdpSingleton before the first order
     * goes out.
     */
    private lateinit var sendIpAddress: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mHandler = MyHandler(this)
        setContentView(R.layout.activity_simple_tuning_layout)
        val titleText = findViewById<TextView>(R.id.toolbar_layout_title)
        titleText.visibility = View.VISIBLE
        val commpletTV = findViewById<TextView>(R.id.toolbar_layout_commplent)
        commpletTV.visibility = View.VISIBLE

        val historyMessageLL = findViewById<LinearLayout>(R.id.toolbar_layout_heart)
        historyMessageLL.visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).setText(R.string.simple_tuning)
        findViewById<TextView>(R.id.toolbar_layout_commplent).setText(R.string.reset)
        findViewById<TextView>(R.id.toolbar_layout_commplent).setTextColor(Color.BLACK)
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener { finish();  }
        // Restores the sliders from the saved blocks through message 0, then resends the saved
        // levels as orders 2, 1 and 3; the 200 ms sleeps run on the main thread and space the
        // packets apart.
        findViewById<TextView>(R.id.toolbar_layout_commplent).setOnClickListener {
            //重新发送已保存的音效值
            mHandler.sendEmptyMessage(0)
            val actionDto = ActionDto(200)
            actionDto.arg1 = 2
            actionDto.arg2 = 0
            actionDto.arg3 = cArray[2]
            sendVoiceOrder(actionDto)
            Thread.sleep(200)
            val actionDto2 = ActionDto(200)
            actionDto2.arg1 = 1
            actionDto2.arg2 = 0
            actionDto2.arg3 = lrArray[2]
            sendVoiceOrder(actionDto2)
            Thread.sleep(200)
            val actionDto3 = ActionDto(200)
            actionDto3.arg1 = 3
            actionDto3.arg2 = 0
            actionDto3.arg3 = lrArray[2]
            sendVoiceOrder(actionDto3)
        }
        findViewById<VerticalSeekBar>(R.id.ddp_seekBar).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val textView = findViewById<TextView>(R.id.ddp_buttom_text)
                // Progress 0 shows -20db and progress 25 shows 5db; the label follows every move,
                // but nothing is sent until release.
                textView.text = (progress - 20).toString() + "db"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // Sends the level only when the finger lifts, as order 2 with the same minus 20
            // offset.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val actionDto = ActionDto(200)
                actionDto.arg1 = 2
                actionDto.arg2 = 0
                actionDto.arg3 = seekBar.progress - 20
                sendVoiceOrder(actionDto)
            }

        })
        findViewById<VerticalSeekBar>(R.id.ddp_seekBar2).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val textView = findViewById<TextView>(R.id.ddp_buttom_text2)
                textView.text = (progress - 20).toString() + "db"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // This slider drives both order 1 and order 3 with one value, sent 200 ms apart on the
            // main thread.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val actionDto = ActionDto(200)
                actionDto.arg1 = 1
                actionDto.arg2 = 0
                actionDto.arg3 = seekBar.progress - 20
                sendVoiceOrder(actionDto)
                Thread.sleep(200)
                val actionDto2 = ActionDto(200)
                actionDto2.arg1 = 3
                actionDto2.arg2 = 0
                actionDto2.arg3 = seekBar.progress - 20
                sendVoiceOrder(actionDto2)
            }

        })
        val wifiName = WifiManagerUtils.getWifiName(this)
        sendIpAddress = SharedPreferencesUtils.getString(wifiName, "send_address")
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress))
        // The listener stays registered until onDestroy; its replies are the only path that
        // dismisses the progress dialog.
        UdpSingleton.SINGLETON.registListener(201, listener)
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("正在获取音效配置")
        progressDialog.show()
        // Request 204 asks the device for its current settings; the answer is handled by the
        // listener registered for 201.
        val actionDto = ActionDto(204)
        sendVoiceOrder(actionDto)
    }

    override fun onDestroy() {
        super.onDestroy()
        UdpSingleton.SINGLETON.unregistListener(201, listener)
    }

    val listener = object : UdpSingleton.ReturnDatagramPacketListener {
        override fun returnData(data: DatagramPacket) {
            // A reply is a 50-byte header, a JSON body and a 21-byte tail, so under 71 bytes there
            // is no body. Each failure path sends -1 to close the dialog and 1 to show the failure
            // toast.
            if (data.data.size < 71) {
                mHandler.sendEmptyMessage(-1)
                mHandler.sendEmptyMessage(1)
                return
            }
            // The body length is read from bytes 1 to 4 and rejected if negative or larger than
            // the room left after the 71 framing bytes, which keeps both copyOfRange calls in
            // bounds. For length 100 the frame is bytes 0 to 170 and the JSON is bytes 50 to 149.
            val bytesToInt = BytesUtils.bytesToInt2(data.data.copyOfRange(1, 5), 0)
            if (bytesToInt < 0 || bytesToInt > data.data.size - 71) {
                mHandler.sendEmptyMessage(-1)
                mHandler.sendEmptyMessage(1)
                return
            }
            val jsonBytes2 = data.data.copyOfRange(0 , bytesToInt + 71)
            val jsonBytes = jsonBytes2.copyOfRange(50, jsonBytes2.size - 21)
            val jsonStr = String(jsonBytes, 0, jsonBytes.size, Charsets.UTF_8)
            mHandler.sendEmptyMessage(-1)
            // Bodies of 20 characters or fewer count as a failed fetch.
            if (jsonStr.length <= 20) {
                mHandler.sendEmptyMessage(1)
                return
            }
            val gson = Gson()
            val feedBackDto = gson.fromJson(jsonStr, FeedBackDto::class.java)
            if (feedBackDto == null) {
                mHandler.sendEmptyMessage(1)
                return
            }
            // obj is base64 of big-endian ints; asIntBuffer reads them four bytes at a time and
            // ignores any trailing 1 to 3 bytes.
            val base64Str=feedBackDto.obj
            val byteBuffer = ByteBuffer.wrap(Base64.decode(base64Str,Base64.NO_WRAP))
            var next = 0
            val intBuffer = byteBuffer.asIntBuffer()

            // 逐段读取声道配置: 类型4的段长11, 其余段长13
            while (next < intBuffer.limit()) {
                val type = intBuffer.get(next)
                val itemLength = if (type == 4) 11 else 13
                // A segment that would run past the end stops parsing, so a partial block never
                // reaches the arrays. With 39 ints typed 2, 1 and 3, reads start at 0, 13 and 26
                // and the loop ends at 39.
                if (next + itemLength > intBuffer.limit()) {
                    break
                }
                // get(array) copies 13 ints from the current position, which equals next, so index
                // 0 receives the type; other types are only skipped by length, and a repeated type
                // overwrites the earlier copy.
                when (type) {
                    1 -> intBuffer.get(lrArray)
                    2 -> intBuffer.get(cArray)
                }
                next += itemLength
                // Keeps the relative bulk get aligned with next whether the segment was copied or
                // skipped.
                intBuffer.position(next)
            }
            val jsonParam = feedBackDto.arg3
            // A nonzero arg3 asks for a password (message 3) instead of showing the levels, though
            // the arrays are already filled.
            if (jsonParam!= 0) {
                mHandler.sendEmptyMessage(3)
                return
            }
            mHandler.sendEmptyMessage(0)
            return
        }

    }
    /**
     * Leaves at once only when both sliders still match the saved levels; otherwise offers save,
     * reset or ignore.
     */
    override fun onBackPressed() {
        val C_arg3 = findViewById<VerticalSeekBar>(R.id.ddp_seekBar).progress - 20
        val LR_arg3 = findViewById<VerticalSeekBar>(R.id.ddp_seekBar2).progress - 20
        if (C_arg3 == cArray[2] && LR_arg3 == lrArray[2]) {
            super.onBackPressed()
            return
        }
        AlertDialog.Builder(this).setMessage(R.string.save_effct_tip)
            .setPositiveButton(R.string.save) { _, _ ->
                val actionDto = ActionDto(201)
                // Packs three 13-int blocks into 39 ints: cArray, lrArray, then lrArray again
                // tagged as type 3, mirroring the second slider's paired orders 1 and 3. 39 × 4 =
                // 156 bytes, written big-endian.
                actionDto.arg1 = 1
                val iBuffer = IntBuffer.allocate(39)
                cArray[2] = findViewById<VerticalSeekBar>(R.id.ddp_seekBar).progress - 20
                lrArray[2] = findViewById<VerticalSeekBar>(R.id.ddp_seekBar2).progress - 20
                iBuffer.put(cArray)
                iBuffer.put(lrArray)
                // The tag goes into lrArray itself after its first copy was put, so the first
                // block keeps the loaded type.
                lrArray[0] = 3
                iBuffer.put(lrArray)
                val byteBuffer = ByteBuffer.allocate(156)
                for (i in iBuffer.array()){
                    byteBuffer.putInt(i)
                }
                actionDto.obj = Base64.encodeToString(byteBuffer.array(),Base64.NO_WRAP)
                sendVoiceOrder(actionDto)
                finish()
            }
            .setNegativeButton(R.string.reset) { _, _ ->
                findViewById<TextView>(R.id.toolbar_layout_commplent).performClick()
            }
            .setNeutralButton(R.string.ignore) { _, _ ->
                finish()
            }
            .show()
    }

    /**
     * Attaches the stored user's name, or null when no UserModel is saved, to each order sent
     * through UdpSingleton.
     */
    private fun sendVoiceOrder(actionDto: ActionDto, version: Byte = StarLoopApplication.protocolVersion) {
        val userModel: UserModel? = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        UdpSingleton.SINGLETON.sendMessage(actionDto, userModel?.name)
    }

    /**
     * Built in onCreate, so it runs on the main thread's looper and lets the UDP listener reach
     * views; the weak reference keeps queued messages from holding the activity.
     */
    class MyHandler(activity: SimpleVoiceActivity) : Handler() {
        private val wActivity = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = wActivity.get()
            if (activity == null || activity.isDestroyed || activity.isFinishing){
                return
            }
            // Codes: -1 closes the loading dialog, 0 moves the sliders to the saved levels, 1
            // shows the fetch failure toast, 3 asks for a password.
            when (msg.what) {
                -1-> {
                    activity.progressDialog.dismiss()
                }
                0 -> {
                    val C_seekBar = activity.findViewById<VerticalSeekBar>(R.id.ddp_seekBar)
                    // Inverse of the slider offset: a saved 5 dB sets progress 25.
                    C_seekBar.progress = activity.cArray[2] + 20
                    val LR_seekBar = activity.findViewById<VerticalSeekBar>(R.id.ddp_seekBar2)
                    LR_seekBar.progress = activity.lrArray[2] + 20
                }
                1 -> ToastUtils.showToast(activity, "获取音效配置失败")
                3 -> {
                    val editText = EditText(activity)
                    val dialog = AlertDialog.Builder(activity).setMessage("请输入验证密码!").setView(editText).setCancelable(false)
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消") { _, _ -> activity.finish() }.show()
                    // Setting the listener after show replaces the default handler, so tapping OK
                    // no longer closes the dialog by itself; the dialog and input field are passed
                    // along.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(PasswordClickListener(this, editText, dialog))
                }
            }
        }

    }

}
