/*
 * Binds one user-centre row, keeps its eight vertical seek bars disabled, and on tap opens either
 * the voice screen or the hardware control screen, depending on the saved Wi-Fi connection state.
 * On construction it loads the saved user and sends a UDP request through UdpSingleton, after
 * registering a listener for that request's action. The listener parses the reply's JSON payload
 * into feedBackDto. onItemViewClick later reads feedBackDto, so the sound-effect value passed to
 * VoiceActivity depends on whether a reply arrived before the tap.
 */
package com.xh.starloop.mvp.usercenter.viewholder

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.lemon.view.adapter.BaseViewHolder

import com.google.gson.Gson
import com.xh.starloop.R
import com.xh.starloop.StarLoopApplication
import com.xh.starloop.UdpSingleton
import com.xh.starloop.common.LogOperation
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.mvp.hardware.model.FeedBackDto
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.usercenter.model.dto.CenterDto
import com.xh.starloop.mvp.usercenter.ui.activity.VoiceActivity
import com.xh.starloop.util.BytesUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.WifiManagerUtils
import com.xh.starloop.view.VerticalSeekBar

import java.net.DatagramPacket
import java.net.InetAddress

class CenterViewholder(parent: ViewGroup, private val ctx: Context) :
    BaseViewHolder<CenterDto>(parent, R.layout.adapter_usercenter_layout) {

    private var title: TextView? = null

    private var seekBar1: VerticalSeekBar? = null
    private var seekBar2: VerticalSeekBar? = null
    private var seekBar3: VerticalSeekBar? = null
    private var seekBar4: VerticalSeekBar? = null
    private var seekBar5: VerticalSeekBar? = null
    private var seekBar6: VerticalSeekBar? = null
    private var seekBar7: VerticalSeekBar? = null
    private var seekBar8: VerticalSeekBar? = null

    private var author: TextView? = null
    private var imgCheck: ImageView? = null

    /**
     * This is passed to UdpSingleton.setIp before each request, and nothing in this class assigns
     * it any other value.
     */
    private var sendIpAddress = ""

    /**
     * It is loaded once at construction. When it is null, clicks still navigate but no log entry
     * is written.
     */
    private var user: UserModel? = null
    /**
     * The UDP reply listener fills this in. It stays null until a reply longer than 20 characters
     * is parsed, and a later shorter reply keeps the previous value.
     */
    private var feedBackDto: FeedBackDto? = null

    /**
     * This runs for each holder created, so each new row sends its own request and registers a
     * listener under the same action.
     */
    init {
        user = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        sendVoiceOrder(ActionDto(204), StarLoopApplication.protocolVersion)
    }

    override fun setData(data: CenterDto) {
        super.setData(data)

        // Every bind turns the eight seek bars off, so they only display levels and never take
        // touch input. The null checks cover bars that the inflated layout lacks.
        if (seekBar1 != null)
            seekBar1!!.setEnabled(false)
        if (seekBar2 != null)
            seekBar2!!.setEnabled(false)
        if (seekBar3 != null)
            seekBar3!!.setEnabled(false)
        if (seekBar4 != null)
            seekBar4!!.setEnabled(false)
        if (seekBar5 != null)
            seekBar5!!.setEnabled(false)
        if (seekBar6 != null)
            seekBar6!!.setEnabled(false)
        if (seekBar7 != null)
            seekBar7!!.setEnabled(false)
        if (seekBar8 != null)
            seekBar8!!.setEnabled(false)
    }


    /**
     * The row's views are looked up once per holder, and setData relies on the seek-bar fields set
     * here.
     */
    override fun onInitializeView() {
        super.onInitializeView()
        title = itemView.findViewById(R.id.adapter_center_name)
        seekBar1 = itemView.findViewById(R.id.seekBar1)
        seekBar2 = itemView.findViewById(R.id.seekBar2)
        seekBar3 = itemView.findViewById(R.id.seekBar3)
        seekBar4 = itemView.findViewById(R.id.seekBar4)
        seekBar5 = itemView.findViewById(R.id.seekBar5)
        seekBar6 = itemView.findViewById(R.id.seekBar6)
        seekBar7 = itemView.findViewById(R.id.seekBar7)
        seekBar8 = itemView.findViewById(R.id.seekBar8)
        author = itemView.findViewById(R.id.adapter_center_author)
        imgCheck = itemView.findViewById(R.id.adapter_center_imgcheck)

    }

    override fun onItemViewClick(data: CenterDto) {
        super.onItemViewClick(data)

        // Both values are stored under a key named after the current Wi-Fi network, so the
        // connection state is kept per network.
        val name =
            SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(ctx), "connect_name");
        val flag = SharedPreferencesUtils.getBoolean(WifiManagerUtils.getWifiName(ctx), "IS_CONNECT")

        // Only a network marked connected with a non-empty connect_name goes to VoiceActivity.
        // Anything else falls through to HardwareControlActivity.
        if (flag && name != "") {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is not an Activity context.
            var intent =
                Intent(ctx, VoiceActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            intent.putExtra("isFromhd", false)
            // This uses arg1 from the last parsed reply, and 10 is sent when no reply has been
            // parsed yet.
            if (feedBackDto != null)
                intent.putExtra("voicepztype", feedBackDto!!.arg1)
            else
                intent.putExtra("voicepztype", 10);

            ctx.startActivity(intent)

            if (user != null)
                LogOperation.writeLogs(
                    ctx,
                    "CenterViewholder",
                    "click",
                    "VoiceActivity",
                    user!!.id.toString() + ""
                )
        } else {
            var intent =
                Intent(ctx, HardwareControlActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The control screen opens with an empty push payload and control type 0.
            intent.putExtra("push_data_string", "")
            intent.putExtra("control_type", 0)
            ctx.startActivity(intent)

            if (user != null)
                LogOperation.writeLogs(
                    ctx,
                    "CenterViewholder",
                    "click",
                    "HardwareControlActivity",
                    user!!.id.toString() + ""
                )
        }
    }

    /**
     * 请求音效配置
     */
    private fun sendVoiceOrder(
        actionDto: ActionDto,
        version: Byte
    ) {
        // The user is read again here rather than taken from the user field, and its name goes out
        // with the request.
        val mUser = SharedPreferencesUtils.getObject(
            "USER_MODEL",
            UserModel::class.java
        )
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress));
        // The listener is keyed by the request's action code, so the reply to this request is
        // routed back here.
        UdpSingleton.SINGLETON.registListener(
            actionDto.action,
            object : UdpSingleton.ReturnDatagramPacketListener {
                override fun returnData(datagramPacket: DatagramPacket?) {
                    val data = datagramPacket?.data ?: return
                    // At least five bytes are needed: offset 0 plus the four length bytes at
                    // offsets 1 to 4.
                    if (data.size < 5) return
                    val messageLength = BytesUtils.bytesToInt2(
                        data.copyOfRange(
                            1,
                            5
                        ), 0
                    )
                    // A frame is 71 bytes of fixed fields (19 + 31 + 21) plus the payload, so a
                    // length that would run past the received buffer is rejected.
                    if (messageLength < 0 || messageLength > data.size - (19 + 31 + 21)) return

                    // For example, a messageLength of 100 keeps the first 171 bytes. The payload
                    // is then bytes 50 up to 150: exactly messageLength bytes between the 50-byte
                    // head and the 21-byte tail.
                    val messageBytes = data
                        .copyOfRange(
                            0,
                            messageLength + 19 + 31 + 21
                        )
                    val voice = messageBytes.copyOfRange(
                        50,
                        messageBytes.size - 21
                    )
                    // The bytes are decoded with the platform default charset. Replies of 20
                    // characters or fewer are not treated as a configuration.
                    val s = String(voice, 0, voice.size)
                    Log.e("TAG", "获取音效配置 > " + s)
                    if (s.length > 20) {
                        feedBackDto = Gson().fromJson(s, FeedBackDto::class.java)
                    }
                }
            })

        // The request is sent only after the listener is registered, so a quick reply still finds
        // its handler.
        UdpSingleton.SINGLETON.sendMessage(
            actionDto,
            mUser?.name
        )
    }
}
