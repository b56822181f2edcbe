/*
 * Lets the user tune one sound channel with sliders: a maximum output level, a compression value
 * in dB, and 10 band gains (8 low bands when type is 2). onCreate reads the opening values and the
 * 128-int save array from the intent, then builds one slider row per band. Moving a slider only
 * updates its label and a cached field; releasing it sends an ActionDto(200) through UdpSingleton
 * and writes the value into saveArray. finish() Base64-encodes saveArray and stores it under the
 * current Wi-Fi name. Sends rely on onResume having loaded the target address first.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.xh.starloop.R
import com.xh.starloop.UdpSingleton
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.hardware.model.ActionDto
import com.xh.starloop.util.BytesUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.WifiManagerUtils
import com.xh.starloop.view.VerticalSeekBar

import java.net.DatagramSocket
import java.net.InetAddress

import kotlin.text.Charsets

/**
 * 详情（频率补偿，动态范围等）二级页面
 */
class VoiceDetailsActivity : BaseAppCompatActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Always five times the distance slider's progress, so it moves in steps of 5. It is sent and
     * stored only when the slider is released.
     */
    private var distanceProgressValue: Int = 0   //最大声输出值
    /**
     * Ranges from -20 to 20, as worked out in onProgressChanged. It stays 0 until the slider first
     * reports a change, because its listener is attached only after the opening position is set.
     */
    private var dpProgressValue: Int = 0 //压缩DP值
    /**
     * Ranges from -10 to 10. Every band row reads and writes this one field, so it holds whichever
     * band last reported a change.
     */
    private var eqProgressValue: Int = 0 //压缩EQ值
    private var serverAddr: InetAddress? = null
    private var sendSocket: DatagramSocket? = null
    /**
     * Takes a value from 1 to 10. It picks the arg1 target of each message and the saveArray block
     * that edits go to. A value of 2 builds the 8 low bands and any other value in range builds 10
     * bands; a value outside 1..10 builds no rows and sends nothing.
     */
    private var type: Int = 1  //详情界面
    /**
     * Read only when type is 1: each edit is then also sent to targets 1 and 3 and stored in their
     * blocks.
     */
    private var isMax: Boolean = false
    private var title:String = ""
    /**
     * Starts false, so the first tap sends "on".
     */
    private var isOpen: Boolean = false//噪音的开启关闭
    /**
     * Filled in onResume and used by every send to set the UDP target.
     */
    private var sendIpAddress: String = ""   //发送的ip地址
    /**
     * The opening values: [0] is the output level, [1] the compression in dB, and [2] onward the
     * band gains in dB. The 10-band layout reads up to index 11.
     */
    private var intArray = IntArray(12)
    /**
     * The target's number at block start +0, then output level, compression and one slot per band.
     * Blocks: target 1 at 0, 2 at 13, 3 at 26, 4 at 39 (8 bands, so 11 slots), then 5 at 50 and
     * each further target 13 slots later, up to 10 at 115, whose last band lands on 127.
     */
    private var saveArray = IntArray(128)
    /** The band rows' slider listeners in row order, so that the reset can send and store each band. */
    private val bandListeners = ArrayList<SeekBar.OnSeekBarChangeListener>()


    /**
     * Sets up the toolbar and the two fixed sliders, stamps the block header for this type, and
     * inflates the band rows into dyll. Each row gets its own listener, added to bandListeners in
     * row order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_details_layout)

        // Each of the three !! lines below throws if the intent lacks that extra, so callers must
        // always pass them.
        type =intent.getIntExtra("INT_TYPE",1)
        title = intent.getStringExtra("title_name")!!
        isMax = intent.getBooleanExtra("is_max",false)
        intArray = intent.getIntArrayExtra("int_bytes")!!
        saveArray = intent.getIntArrayExtra("savearr")!!
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = title

        findViewById<TextView>(R.id.toolbar_layout_commplent).text  = "重置"
        findViewById<LinearLayout>(R.id.toolbar_layout_heart).visibility  = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).visibility  = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).setTextColor(resources.getColor(R.color.gray_000000))
        findViewById<TextView>(R.id.toolbar_layout_commplent).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        // The listener is attached before setProgress, so onProgressChanged fills in distance_text
        // and distanceProgressValue. Example: intArray[0] = 83 gives progress 16 and the value 80,
        // because of integer division.
        findViewById<VerticalSeekBar>(R.id.distance_seekbar).setOnSeekBarChangeListener(this)
        findViewById<VerticalSeekBar>(R.id.distance_seekbar)!!.setProgress(intArray[0]/5)
        // Example: intArray[1] = -8 gives 50 + (-20) = 30. toInt truncates toward zero, so 3 gives
        // 50 + 7 = 57. The listener is not attached yet, so the label is set by hand on the next
        // line.
        findViewById<VerticalSeekBar>(R.id.ddp_seekBar)!!.setProgress(50+(intArray[1]*2.5).toInt())
        findViewById<TextView>(R.id.ddp_buttom_text).setText(intArray[1].toString()+"db")
        findViewById<VerticalSeekBar>(R.id.ddp_seekBar).setOnSeekBarChangeListener(this)
        findViewById<TextView>(R.id.txt_open_noise).setOnClickListener(this)
        Log.e("TAG",type.toString()+" > "+isMax)

        // Writes the target's own number into the first slot of its saveArray block. For type 1
        // with isMax, it also stamps the blocks of targets 1 and 3, which its edits will fill as
        // well.
        when(type){
            1 ->{
                saveArray[13] = 2
                if(isMax){
                    saveArray[0] = 1
                    saveArray[26] = 3
                }

            }
            2 ->{
                saveArray[39] = 4

            }
            3 ->{
                saveArray[0] = 1

            }
            4 ->{
                saveArray[26] = 3

            }
            5 ->{
                saveArray[50] = 5

            }
            6 ->{
                saveArray[63] = 6

            }
            7 ->{
                saveArray[76] = 7

            }
            8 ->{
                saveArray[89] = 8

            }
            9 ->{
                saveArray[102] = 9

            }
            10 ->{
                saveArray[115] = 10

            }

        }

        // Only types 1 to 10 get rows; any other type leaves dyll empty.
        when(type){
            1,3,4,5,6,7,8,9,10 ->{
                var view1: View
                for (pos in 0..9) {
                    view1 = layoutInflater.inflate(R.layout.item_voice_details_layout, null)
                    val seekbar = view1.findViewById<VerticalSeekBar>(R.id.item_seekbar)
                    val top_textview = view1.findViewById<TextView>(R.id.item_top_text)
                    val buttom_textview = view1.findViewById<TextView>(R.id.item_button_text)
                    top_textview.text = "0db"
                    // The listener is attached only after this call, so the label is written by
                    // hand below. Example: a gain of -4 gives progress 30, and a gain of 3 gives
                    // 65.
                    seekbar.setProgress(50 + intArray[pos+2] *5)  //增益值对应的进度
                    buttom_textview.text = intArray[pos+2].toString()+"db"
                    when(pos){
                        0 ->{top_textview.setText("125Hz")}
                        1 ->{top_textview.setText("250Hz")}
                        2 ->{top_textview.setText("500Hz")}
                        3 ->{top_textview.setText("700Hz")}
                        4 ->{top_textview.setText("1000Hz")}
                        5 ->{top_textview.setText("1400Hz")}
                        6 ->{top_textview.setText("2000Hz")}
                        7 ->{top_textview.setText("4000Hz")}
                        8 ->{top_textview.setText("8000Hz")}
                        9 ->{top_textview.setText("16000Hz")}

                    }

                    // Each row gets its own listener that captures its own pos. eqProgressValue is
                    // shared by all rows, so the end of a touch first takes it from its own slider.
                    seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                        // Below the midpoint, the result is a fifth of progress minus 10; above
                        // it, a fifth of (progress − 50). Example: 30 → 6 → -4, and 65 → 3. 50
                        // gives 0 on either side. Integer gains in steps of 5 always map back to
                        // themselves.
                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            if (progress <= 50) {
                                var pro = (0.2 * progress).toInt()
                                buttom_textview.text = (if (pro == 0) "-10db" else (pro - 10).toString() + "db")
                                eqProgressValue  = (if (pro == 0) -10 else pro -10)
                            }else{
                                var pro2 = (0.2 * (progress-50)).toInt()
                                buttom_textview.text = pro2.toString()+"db"
                                eqProgressValue  = pro2
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {}
                        // Sends band pos+1 (arg4 is 1-based) with arg2 = 1 to the type's target,
                        // then stores it in that block at start + 3 + pos. Example: type 5, pos 0
                        // → saveArray[53].
                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            onProgressChanged(seekBar, seekBar.progress, false)
                            when(type){
                                1 ->{
                                    var setActionDto = ActionDto(200)
                                    setActionDto.arg1 =2
                                    setActionDto.arg2 = 1
                                    setActionDto.arg3 = eqProgressValue
                                    setActionDto.arg4 = pos+1
                                    setEQ(setActionDto)
                                    saveArray[pos+16] = eqProgressValue
                                    // The same gain also goes to targets 1 and 3 and into their
                                    // blocks at 3 + pos and 29 + pos.
                                    if(isMax){
                                        var setActionDto1 = ActionDto(200)
                                        setActionDto1.arg1 =1
                                        setActionDto1.arg2 = 1
                                        setActionDto1.arg3 = eqProgressValue
                                        setActionDto1.arg4 = pos+1
                                        setEQ(setActionDto1)
                                        saveArray[pos+3] = eqProgressValue

                                        var setActionDto11 = ActionDto(200)
                                        setActionDto11.arg1 =3
                                        setActionDto11.arg2 = 1
                                        setActionDto11.arg3 = eqProgressValue
                                        setActionDto11.arg4 = pos+1
                                        setEQ(setActionDto11)
                                        saveArray[pos+29] = eqProgressValue
                                    }

                                }
                                3 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 1
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+3] = eqProgressValue
                                }
                                4 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 3
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+29] = eqProgressValue

                                }
                                5 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 5
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+53] = eqProgressValue

                                }
                                6 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 6
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+66] = eqProgressValue

                                }
                                7 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 7
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+79] = eqProgressValue

                                }
                                8 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 8
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+92] = eqProgressValue

                                }
                                9 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 9
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+105] = eqProgressValue

                                }
                                10 ->{
                                    var setActionDto1 = ActionDto(200)
                                    setActionDto1.arg1 = 10
                                    setActionDto1.arg2 = 1
                                    setActionDto1.arg3 = eqProgressValue
                                    setActionDto1.arg4 = pos+1
                                    setEQ(setActionDto1)
                                    saveArray[pos+118] = eqProgressValue

                                }

                            }

                        }
                    }.also { bandListeners.add(it) })
                    findViewById<LinearLayout>(R.id.dyll).addView(view1)
                }
            }
            // The 8-row layout covers 20 Hz to 125 Hz and uses the same mapping from progress to
            // dB as the rows above.
            2 ->{
                var view1: View
                for (pos in 0..7) {
                    view1 = layoutInflater.inflate(R.layout.item_voice_details_layout, null)
                    val seekbar = view1.findViewById<VerticalSeekBar>(R.id.item_seekbar)
                    val top_textview = view1.findViewById<TextView>(R.id.item_top_text)
                    val buttom_textview = view1.findViewById<TextView>(R.id.item_button_text)
                    top_textview.text = "0db"
                    seekbar.setProgress(50 + intArray[pos+2] *5)  //增益值对应的进度
                    buttom_textview.text = intArray[pos+2].toString()+"db"

                    when(pos){
                        0 ->{top_textview.setText("20Hz")}
                        1 ->{top_textview.setText("31Hz")}
                        2 ->{top_textview.setText("40Hz")}
                        3 ->{top_textview.setText("50Hz")}
                        4 ->{top_textview.setText("63Hz")}
                        5 ->{top_textview.setText("80Hz")}
                        6 ->{top_textview.setText("100Hz")}
                        7 ->{top_textview.setText("125Hz")}

                    }

                    seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                            if (progress <= 50) {
                                var pro = (0.2 * progress).toInt()
                                buttom_textview.text = (if (pro == 0) "-10db" else (pro - 10).toString() + "db")
                                eqProgressValue  = (if (pro == 0) -10 else pro -10)
                            }else{
                                var pro2 = (0.2 * (progress-50)).toInt()
                                buttom_textview.text = pro2.toString()+"db"
                                eqProgressValue  = pro2
                            }
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {}
                        // These rows always send to target 4 and store in its block, which starts
                        // at 39, so band pos goes to 42 + pos.
                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            onProgressChanged(seekBar, seekBar.progress, false)
                            var setActionDto2 = ActionDto(200)
                            setActionDto2.arg1 = 4
                            setActionDto2.arg2 = 1
                            setActionDto2.arg3 = eqProgressValue
                            setActionDto2.arg4 = pos+1
                            setEQ(setActionDto2)
                            saveArray[pos+42] = eqProgressValue
                        }
                    }.also { bandListeners.add(it) })
                    findViewById<LinearLayout>(R.id.dyll).addView(view1)
                }
            }
        }

    }

    /**
     * Saving happens here, so an exit through finish() persists saveArray. The back button and
     * onBackPressed also reach this method.
     */
    override fun finish() {
        super.finish()
        // BytesUtils.itob turns the int array into bytes; Base64 makes them a string for
        // SharedPreferences. The key is the current Wi-Fi name and "save_base64_data".
        var s = String(Base64.encode(BytesUtils.itob(saveArray), Base64.DEFAULT), Charsets.UTF_8)
        SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(this@VoiceDetailsActivity), "save_base64_data", s)
    }

    /**
     * Handles three taps: back saves and closes; reset restores the opening values and sends them;
     * the noise label toggles noise on the device.
     */
    override fun onClick(v: View) {
        if (v == findViewById<LinearLayout>(R.id.toolbar_layout_back_img)) {
            var s = String(Base64.encode(BytesUtils.itob(saveArray), Base64.DEFAULT), Charsets.UTF_8)
            SharedPreferencesUtils.putString(WifiManagerUtils.getWifiName(this@VoiceDetailsActivity), "save_base64_data", s)
            finish()

        } else if (v == findViewById<TextView>(R.id.toolbar_layout_commplent)) {
            // setProgress fires onProgressChanged, which refreshes the labels and the cached
            // values. Each slider's stop handler then sends its opening value to the device and
            // writes it into saveArray, as the end of a drag does.
            findViewById<VerticalSeekBar>(R.id.distance_seekbar)!!.setProgress(intArray[0]/5)
            // Setting the text by hand keeps the label exact even where the slider position
            // rounds. Example: 3 dB lands on 57, which reads back as 2.
            findViewById<VerticalSeekBar>(R.id.ddp_seekBar)!!.setProgress(50+(intArray[1]*2.5).toInt())
            findViewById<TextView>(R.id.ddp_buttom_text).setText(intArray[1].toString()+"db")
            // Set directly because setProgress on an unchanged position fires no callback, leaving
            // 0 if the slider was never dragged. It also keeps the sent value at intArray[1]: for
            // 3 the callback would have left 2.
            dpProgressValue = intArray[1]
            // Calling the activity's own release handler sends both fixed values and writes them
            // into this type's block, as a real release would.
            onStopTrackingTouch(findViewById<VerticalSeekBar>(R.id.distance_seekbar))
            onStopTrackingTouch(findViewById<VerticalSeekBar>(R.id.ddp_seekBar))
            // Re-stamps the block header, the same way onCreate does.
            when(type){
            1 ->{
                saveArray[13] = 2
                if(isMax){
                    saveArray[0] = 1
                    saveArray[26] = 3
                }

            }
            2 ->{
                saveArray[39] = 4

            }
            3 ->{
                saveArray[0] = 1

            }
            4 ->{
                saveArray[26] = 3

            }
            5 ->{
                saveArray[50] = 5

            }
            6 ->{
                saveArray[63] = 6

            }
            7 ->{
                saveArray[76] = 7

            }
            8 ->{
                saveArray[89] = 8

            }
            9 ->{
                saveArray[102] = 9

            }
            10 ->{
                saveArray[115] = 10

            }

        }

            when(type){
                1,3,4,5,6,7,8,9,10 ->{
                    for (pos in 0..9) {
                        // Relies on dyll holding the band rows as its children in order from index
                        // 0, as onCreate added them.
                        var ligview = findViewById<LinearLayout>(R.id.dyll).getChildAt(pos)
                        val seekbar = ligview.findViewById<VerticalSeekBar>(R.id.item_seekbar)
                        val buttom_textview = ligview.findViewById<TextView>(R.id.item_button_text)
                        seekbar.setProgress(50 + intArray[pos+2] *5)  //增益值对应的进度
                        buttom_textview.text = intArray[pos+2].toString()+"db"
                        // The row's own listener first re-reads the slider through
                        // onProgressChanged, so eqProgressValue matches this band before it is
                        // sent and stored.
                        bandListeners[pos].onStopTrackingTouch(seekbar)

                    }
                }
                2 ->{
                    for (pos in 0..7) {
                        var ligview = findViewById<LinearLayout>(R.id.dyll).getChildAt(pos)
                        val seekbar = ligview.findViewById<VerticalSeekBar>(R.id.item_seekbar)
                        val buttom_textview = ligview.findViewById<TextView>(R.id.item_button_text)
                        seekbar.setProgress(50 + intArray[pos+2] *5)  //增益值对应的进度
                        buttom_textview.text = intArray[pos+2].toString()+"db"
                        bandListeners[pos].onStopTrackingTouch(seekbar)

                    }
                }
            }

        }else if(v == findViewById<TextView>(R.id.txt_open_noise)){   //噪音
            // The noise message uses code 202 with arg3 = 1 and arg2 as the switch. For types 1 to
            // 6, arg1 matches the slider messages; types 7, 8, 9 and 10 send 1, 3, 7 and 8.
            var setActionDto = ActionDto(202)
            setActionDto.arg3 = 1
            // When noise is on, this tap sends arg2 = 0, relabels the button "开启噪音" and clears the
            // flag.
            if(isOpen){
                setActionDto.arg2 = 0
                when(type){
                    1 ->{
                        setActionDto.arg1 = 2
                        setDP(setActionDto)
                    }
                    2 ->{
                        setActionDto.arg1 = 4
                        setDP(setActionDto)
                    }
                    3 ->{
                        setActionDto.arg1 = 1
                        setDP(setActionDto)
                    }
                    4 ->{
                        setActionDto.arg1 = 3
                        setDP(setActionDto)
                    }
                    5 ->{
                        setActionDto.arg1 = 5
                        setDP(setActionDto)
                    }
                    6 ->{
                        setActionDto.arg1 = 6
                        setDP(setActionDto)
                    }
                    7 ->{
                        setActionDto.arg1 = 1
                        setDP(setActionDto)
                    }
                    8 ->{
                        setActionDto.arg1 = 3
                        setDP(setActionDto)
                    }
                    9 ->{
                        setActionDto.arg1 = 7
                        setDP(setActionDto)
                    }
                    10 ->{
                        setActionDto.arg1 = 8
                        setDP(setActionDto)
                    }
                }
                findViewById<TextView>(R.id.txt_open_noise).setText("开启噪音")
                isOpen = false
            }else{
                // When noise is off, this tap sends arg2 = 1 and relabels the button "关闭噪音".
                setActionDto.arg2 = 1
                when(type){
                    1 ->{
                        setActionDto.arg1 = 2
                        setDP(setActionDto)
                    }
                    2 ->{
                        setActionDto.arg1 = 4
                        setDP(setActionDto)
                    }
                    3 ->{
                        setActionDto.arg1 = 1
                        setDP(setActionDto)
                    }
                    4 ->{
                        setActionDto.arg1 = 3
                        setDP(setActionDto)
                    }
                    5 ->{
                        setActionDto.arg1 = 5
                        setDP(setActionDto)
                    }
                    6 ->{
                        setActionDto.arg1 = 6
                        setDP(setActionDto)
                    }
                    7 ->{
                        setActionDto.arg1 = 1
                        setDP(setActionDto)
                    }
                    8 ->{
                        setActionDto.arg1 = 3
                        setDP(setActionDto)
                    }
                    9 ->{
                        setActionDto.arg1 = 7
                        setDP(setActionDto)
                    }
                    10 ->{
                        setActionDto.arg1 = 8
                        setDP(setActionDto)
                    }
                }
                findViewById<TextView>(R.id.txt_open_noise).setText("关闭噪音")
                isOpen = true
            }


        }
    }

    override fun onResume() {
        super.onResume()
        // Throws if no address was saved for this Wi-Fi name. Because reading happens on every
        // resume, a change made elsewhere is picked up on return.
        sendIpAddress = SharedPreferencesUtils.getString(WifiManagerUtils.getWifiName(this), "send_address")!!

    }

    /**
     * Shared by the two fixed sliders; it tells them apart by comparing with the views found by
     * id. It only updates the labels and cached fields; nothing is sent until release.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar == findViewById<VerticalSeekBar>(R.id.distance_seekbar)) {
            findViewById<TextView>(R.id.distance_text).setText((5 * progress).toString())
            distanceProgressValue = 5*progress

        }else if(seekBar == findViewById<VerticalSeekBar>(R.id.ddp_seekBar)){
            // The same split as the band rows, but at 0.4 per step, so the range is -20 to 20.
            // Example: 30 → 12 → -8, 70 → 8, and 50 → 0.
            if (progress <= 50) {
                var pro = (0.4 * progress).toInt()
                findViewById<TextView>(R.id.ddp_buttom_text).setText(if (pro == 0) "-20db" else (pro - 20).toString() + "db")
                dpProgressValue =  if (pro == 0) -20 else pro -20
            }else{
                var pro2 = (0.4 * (progress-50)).toInt()
                findViewById<TextView>(R.id.ddp_buttom_text).setText(pro2.toString()+"db")
                dpProgressValue =  pro2
            }
        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    /**
     * On release, sends the cached value and stores it in the type's block: the output level at
     * start + 1 with arg2 = 2, the compression at start + 2 with arg2 = 0. Example: type 6 stores
     * at 64 or 65.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar == findViewById<VerticalSeekBar>(R.id.distance_seekbar)) {
            var setActionDto = ActionDto(200)
            setActionDto.arg2 = 2
            setActionDto.arg3 = distanceProgressValue
            when(type){
                1 ->{
                    setActionDto.arg1 = 2
                    setDP(setActionDto)
                    saveArray[14] = distanceProgressValue
                    // With isMax, targets 1 and 3 also get the level, stored at 1 and 27.
                    if(isMax){
                        var setActionDto1 = ActionDto(200)
                        setActionDto1.arg1 =1
                        setActionDto1.arg2 = 2
                        setActionDto1.arg3 = distanceProgressValue
                        setDP(setActionDto1)
                        saveArray[1] = distanceProgressValue

                        var setActionDto2 = ActionDto(200)
                        setActionDto2.arg1 =3
                        setActionDto2.arg2 = 2
                        setActionDto2.arg3 = distanceProgressValue
                        setDP(setActionDto2)
                        saveArray[27] = distanceProgressValue
                    }


                }
                2 ->{
                    setActionDto.arg1 = 4
                    setDP(setActionDto)
                    saveArray[40] = distanceProgressValue
                }
                3 ->{
                    setActionDto.arg1 = 1
                    setDP(setActionDto)
                    saveArray[1] = distanceProgressValue
                }
                4 ->{
                    setActionDto.arg1 = 3
                    setDP(setActionDto)
                    saveArray[27] = distanceProgressValue
                }
                5 ->{
                    setActionDto.arg1 = 5
                    setDP(setActionDto)
                    saveArray[51] = distanceProgressValue
                }
                6 ->{
                    setActionDto.arg1 = 6
                    setDP(setActionDto)
                    saveArray[64] = distanceProgressValue
                }
                7 ->{
                    setActionDto.arg1 = 7
                    setDP(setActionDto)
                    saveArray[77] = distanceProgressValue
                }
                8 ->{
                    setActionDto.arg1 = 8
                    setDP(setActionDto)
                    saveArray[90] = distanceProgressValue
                }
                9 ->{
                    setActionDto.arg1 = 9
                    setDP(setActionDto)
                    saveArray[103] = distanceProgressValue
                }
                10 ->{
                    setActionDto.arg1 = 10
                    setDP(setActionDto)
                    saveArray[116] = distanceProgressValue
                }

            }


        }else if(seekBar == findViewById<VerticalSeekBar>(R.id.ddp_seekBar)){
            var setActionDto = ActionDto(200)
            // arg2 = 0 marks the compression value, which has no band index.
            setActionDto.arg2 = 0
            setActionDto.arg3 = dpProgressValue
            when(type){
                1 ->{
                    setActionDto.arg1 = 2
                    setDP(setActionDto)
                    saveArray[15] = dpProgressValue
                    // With isMax, targets 1 and 3 also get the compression, stored at 2 and 28.
                    if(isMax){
                        var setActionDto1 = ActionDto(200)
                        setActionDto1.arg1 =1
                        setActionDto1.arg2 = 0
                        setActionDto1.arg3 = dpProgressValue
                        setDP(setActionDto1)
                        saveArray[2] = dpProgressValue

                        var setActionDto2 = ActionDto(200)
                        setActionDto2.arg1 =3
                        setActionDto2.arg2 = 0
                        setActionDto2.arg3 = dpProgressValue
                        setDP(setActionDto2)
                        saveArray[28] = dpProgressValue
                    }

                }
                2 ->{
                    setActionDto.arg1 = 4
                    setDP(setActionDto)
                    saveArray[41] = dpProgressValue
                }
                3 ->{
                    setActionDto.arg1 = 1
                    setDP(setActionDto)
                    saveArray[2] = dpProgressValue
                }
                4 ->{
                    setActionDto.arg1 = 3
                    setDP(setActionDto)
                    saveArray[28] = dpProgressValue
                }
                5 ->{
                    setActionDto.arg1 = 5
                    setDP(setActionDto)
                    saveArray[52] = dpProgressValue
                }
                6 ->{
                    setActionDto.arg1 = 6
                    setDP(setActionDto)
                    saveArray[65] = dpProgressValue
                }
                7 ->{
                    setActionDto.arg1 = 7
                    setDP(setActionDto)
                    saveArray[78] = dpProgressValue
                }
                8 ->{
                    setActionDto.arg1 = 8
                    setDP(setActionDto)
                    saveArray[91] = dpProgressValue
                }
                9 ->{
                    setActionDto.arg1 = 9
                    setDP(setActionDto)
                    saveArray[104] = dpProgressValue
                }
                10 ->{
                    setActionDto.arg1 = 10
                    setDP(setActionDto)
                    saveArray[117] = dpProgressValue
                }

            }


        }

    }


    /**
     * The default handling already finishes the activity; the second finish() call runs the save
     * again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Always sends noise off as the screen goes away, whether or not it was turned on. It uses the
     * same type-to-arg1 choice as the toggle.
     */
    override fun onDestroy() {
        super.onDestroy()
        var setActionDto = ActionDto(202)
        setActionDto.arg3 = 1
        setActionDto.arg2 = 0
        when(type){
            1 ->{
                setActionDto.arg1 = 2
                setDP(setActionDto)
            }
            2 ->{
                setActionDto.arg1 = 4
                setDP(setActionDto)
            }
            3 ->{
                setActionDto.arg1 = 1
                setDP(setActionDto)
            }
            4 ->{
                setActionDto.arg1 = 3
                setDP(setActionDto)
            }
            5 ->{
                setActionDto.arg1 = 5
                setDP(setActionDto)
            }
            6 ->{
                setActionDto.arg1 = 6
                setDP(setActionDto)
            }
            7 ->{
                setActionDto.arg1 = 1
                setDP(setActionDto)
            }
            8 ->{
                setActionDto.arg1 = 3
                setDP(setActionDto)
            }
            9 ->{
                setActionDto.arg1 = 7
                setDP(setActionDto)
            }
            10 ->{
                setActionDto.arg1 = 8
                setDP(setActionDto)
            }
        }
    }

    /**
     * Reads the saved user model on each send and passes its name, or null if none is stored. The
     * shared UdpSingleton's target is set right before each message, because another screen may
     * have changed it.
     */
    private fun setDP(dataDto: ActionDto) {
        val userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress))
        UdpSingleton.SINGLETON.sendMessage(dataDto, userModel?.name)
    }

    /**
     * Behaves the same as setDP; the two names only tell band sends apart from the rest at the
     * call sites.
     */
    fun setEQ(dataDto: ActionDto) {
        val userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        UdpSingleton.SINGLETON.setIp(InetAddress.getByName(sendIpAddress))
        UdpSingleton.SINGLETON.sendMessage(dataDto, userModel?.name)

    }



}
