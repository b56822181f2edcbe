/*
 * Turns messages posted to it into screen changes on the VoiceActivity it wraps: dismissing the
 * activity's pd dialog, setting the toolbar title and isMax, showing or hiding groups of views,
 * registering layout listeners, and showing a toast, a retry dialog or a password dialog. The
 * message's what picks the action; for what 0, the arg1 of the activity's feedBackDto picks one of
 * six layouts, not the message's own arg1. The handler reads and writes the activity's fields pd,
 * feedBackDto, isMax and isGetInfos directly, and passes itself to the listeners it constructs.
 * Because it uses the no-argument Handler constructor, it runs on the thread that created it,
 * which must have a Looper and, since views are touched, should be the main thread.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.xh.starloop.R
import com.xh.starloop.util.ToastUtils

/**
 * Holds a strong reference to the activity, so messages still queued after the activity closes are
 * handled against that same instance. Only the what 2 and what 3 paths check isFinishing or
 * isDestroyed before showing a dialog.
 */
class VoiceHandler  constructor(private val voiceActivity: VoiceActivity):Handler()
{
    /**
     * Read-only access to the wrapped activity for code that is given this handler, such as each
     * listener below that is constructed with this, so that code does not need its own activity
     * reference.
     */
    val activity: VoiceActivity get() = voiceActivity

    /**
     * Runs one message at a time on the handler's thread. The codes 0 to 3 are handled below; any
     * other what value falls through the when and does nothing.
     */
    override fun handleMessage(msg: Message) {
        // Handler's base handleMessage does nothing by default, so this call adds no behaviour
        // here.
        super.handleMessage(msg)
        // Codes: 0 rebuilds the layout from feedBackDto, 1 shows a failure toast, 2 offers a retry
        // unless isGetInfos is set, and 3 asks for a password. Every code that reaches its dialog
        // or toast step dismisses pd first, if it is showing.
        when (msg.what) {
        // 音效数据正常，刷新界面
            0 -> {
                // With no feedBackDto the whole message is ignored, including the pd dismissal
                // below, so a what 0 message sent before feedBackDto is set leaves any progress
                // dialog showing.
                if (voiceActivity.feedBackDto != null) {
                    // Kotlin's == on Any? calls equals, so the dialog is dismissed only when obj
                    // is the String "1". A null obj, or the Int 1, is not equal to it, and the
                    // layout is then refreshed while pd stays up, if it is showing.
                    if (msg.obj == "1"){
                        if (voiceActivity.pd != null) {
                            if (voiceActivity.pd!!.isShowing) voiceActivity.pd!!.dismiss()
                        }
                    }
                    // arg1 picks one of six layouts. Even values 0, 2 and 4 set isMax false and
                    // odd values 1, 3 and 5 set it true. A null feedBackDto at this point, or any
                    // value outside 0 to 5, reaches the empty else and changes nothing. Each
                    // branch sets visibility only on the view groups it names; the others keep
                    // whatever state the layout file or an earlier message left them in.
                    when (voiceActivity.feedBackDto?.arg1) {
                        // Shows the t1/ysd3/zsd3/zz3 group and hides the front, sdhr and hhr
                        // groups with INVISIBLE. Only the voic_dyp layout listener is registered.
                        // Layout listeners run after the next layout pass, when view sizes and
                        // positions are known.
                        0 -> {
                            voiceActivity.findViewById<TextView>(R.id.toolbar_layout_title).text = "3.1调音"
                            // isMax is written here and read elsewhere in the activity; it is the
                            // only mode flag this handler sets.
                            voiceActivity.isMax = false
                            // 左h
                            voiceActivity.findViewById<TextView>(R.id.t1).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.ysd3_left_star_text).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.t2).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.zsd3_left_star_text).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.zsd3).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.ysd3).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.zz3).visibility = View.VISIBLE
                            // 左前
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_left).visibility = View.INVISIBLE
                            // INVISIBLE hides a view but keeps its space in the layout, so the
                            // siblings around these groups do not move. GONE, used in the Max
                            // branches, removes the space as well.
                            voiceActivity.findViewById<LinearLayout>(R.id.l5).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_left_star_text).visibility = View.INVISIBLE
                            // 右前
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l6).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_right_star_text).visibility = View.INVISIBLE
                            // 左sd
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l2).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_sdhr_left_star_text).visibility = View.INVISIBLE
                            // 右sd
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l4).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_sdhr_right_star_text).visibility = View.INVISIBLE
                            // 左h
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l7).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_left_star_text).visibility = View.INVISIBLE
                            // 右h
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l8).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_right_star_text).visibility = View.INVISIBLE
                            // 圆盘
                            voiceActivity.findViewById<ImageView>(R.id.voic_dyp).viewTreeObserver.addOnGlobalLayoutListener(Dyp31LayoutListener(this))
                        }
                        // The 3.1 Max layout hides the front and hhr groups and removes the
                        // t1/ysd3 group with GONE. It leaves the sdhr groups untouched and
                        // registers layout listeners on voice_sdhr_left, voice_sdhr_right and
                        // voic_dyp.
                        1 -> {
                            voiceActivity.findViewById<TextView>(R.id.toolbar_layout_title).text = "3.1Max调音"
                            voiceActivity.isMax = true
                            // Only the Max branches (1, 3 and 5) make the activity the click
                            // target of voice_sbar. The even branches do not clear a listener set
                            // by an earlier message.
                            voiceActivity.findViewById<ImageView>(R.id.voice_sbar).setOnClickListener(voiceActivity)
                            // 左前
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l5).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_left_star_text).visibility = View.INVISIBLE
                            // 右前
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l6).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_right_star_text).visibility = View.INVISIBLE
                            // 左h
                            voiceActivity.findViewById<TextView>(R.id.t1).visibility = View.GONE
                            // GONE is used here, so this group takes no layout space in Max mode.
                            // The non-Max branches set it back to VISIBLE.
                            voiceActivity.findViewById<TextView>(R.id.ysd3_left_star_text).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.t2).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.zsd3_left_star_text).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.zsd3).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.ysd3).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.zz3).visibility = View.GONE
                            // 左hh
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l7).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_left_star_text).visibility = View.INVISIBLE
                            // 右hh
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l8).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_right_star_text).visibility = View.INVISIBLE
                            // 左sd代表线
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_left).viewTreeObserver.addOnGlobalLayoutListener(SdhrLeftLayoutListener(this))
                            // 右sd代表线
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_right).viewTreeObserver.addOnGlobalLayoutListener(SdhrRightLayoutListener(this))
                            // 圆盘
                            voiceActivity.findViewById<ImageView>(R.id.voic_dyp).viewTreeObserver.addOnGlobalLayoutListener(Dyp31MaxLayoutListener(this))
                        }
                        // The 5.1 layout differs from 3.1 in that it does not touch the front
                        // group's visibility. That group keeps its previous state.
                        2 -> {
                            voiceActivity.findViewById<TextView>(R.id.toolbar_layout_title).text = "5.1调音"
                            voiceActivity.isMax = false
                            // 左h
                            voiceActivity.findViewById<TextView>(R.id.t1).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.ysd3_left_star_text).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.t2).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.zsd3_left_star_text).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.zsd3).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.ysd3).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.zz3).visibility = View.VISIBLE
                            // 左sd
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l2).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_sdhr_left_star_text).visibility = View.INVISIBLE
                            // 右sd
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l4).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_sdhr_right_star_text).visibility = View.INVISIBLE
                            // 左h
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l7).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_left_star_text).visibility = View.INVISIBLE
                            // 右h
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l8).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_right_star_text).visibility = View.INVISIBLE
                            // 圆盘
                            voiceActivity.findViewById<ImageView>(R.id.voic_dyp).viewTreeObserver.addOnGlobalLayoutListener(Dyp51LayoutListener(this))
                        }
                        // The 5.1 Max layout leaves the front and sdhr groups untouched. It hides
                        // only the hhr group and the t1/ysd3 group, then registers the voic_dyp
                        // listener.
                        3 -> {
                            voiceActivity.findViewById<TextView>(R.id.toolbar_layout_title).text = "5.1Max调音"
                            voiceActivity.isMax = true
                            voiceActivity.findViewById<ImageView>(R.id.voice_sbar).setOnClickListener(voiceActivity)
                            // 左h
                            voiceActivity.findViewById<TextView>(R.id.t1).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.ysd3_left_star_text).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.t2).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.zsd3_left_star_text).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.zsd3).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.ysd3).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.zz3).visibility = View.GONE
                            // 左hh
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l7).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_left_star_text).visibility = View.INVISIBLE
                            // 右hh
                            voiceActivity.findViewById<ImageView>(R.id.voice_hhr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l8).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_hhr_right_star_text).visibility = View.INVISIBLE
                            // 圆盘
                            voiceActivity.findViewById<ImageView>(R.id.voic_dyp).viewTreeObserver.addOnGlobalLayoutListener(Dyp51MaxLayoutListener(this))
                        }
                        // 7.1 hides only the sdhr groups. Instead of setting visibility on the
                        // front group, it registers separate layout listeners on voice_sbar, both
                        // front star texts, voice_hr_left, voice_hr_right, l5 and l6, all created
                        // with this handler.
                        4 -> {
                            voiceActivity.findViewById<TextView>(R.id.toolbar_layout_title).text = "7.1调音"
                            voiceActivity.isMax = false
                            // 左h
                            voiceActivity.findViewById<TextView>(R.id.t1).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.ysd3_left_star_text).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.t2).visibility = View.VISIBLE
                            voiceActivity.findViewById<TextView>(R.id.zsd3_left_star_text).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.zsd3).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.ysd3).visibility = View.VISIBLE
                            voiceActivity.findViewById<ImageView>(R.id.zz3).visibility = View.VISIBLE
                            // 左sd
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_left).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l2).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_sdhr_left_star_text).visibility = View.INVISIBLE
                            // 右sd
                            voiceActivity.findViewById<ImageView>(R.id.voice_sdhr_right).visibility = View.INVISIBLE
                            voiceActivity.findViewById<LinearLayout>(R.id.l4).visibility = View.INVISIBLE
                            voiceActivity.findViewById<TextView>(R.id.voice_sdhr_right_star_text).visibility = View.INVISIBLE
                            // 圆盘
                            voiceActivity.findViewById<ImageView>(R.id.voic_dyp).viewTreeObserver.addOnGlobalLayoutListener(Dyp71LayoutListener(this))
                            // 全景声图标
                            voiceActivity.findViewById<ImageView>(R.id.voice_sbar).viewTreeObserver.addOnGlobalLayoutListener(SbarRemoveListener(this))
                            // 左前声道说明
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_left_star_text).viewTreeObserver.addOnGlobalLayoutListener(LeftStarTextLayoutListener(this))
                            // 左前代表线
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_left).viewTreeObserver.addOnGlobalLayoutListener(HrLeftLayoutListener(this))
                            // 左前音量控制调节栏
                            voiceActivity.findViewById<LinearLayout>(R.id.l5).viewTreeObserver.addOnGlobalLayoutListener(L5LayoutListener(this))
                            // 右前声道说明
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_right_star_text).viewTreeObserver.addOnGlobalLayoutListener(RightStarTextLayoutListener(this))
                            // 右前代表线
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_right).viewTreeObserver.addOnGlobalLayoutListener(HrRightLayoutListener(this))
                            // 右前音量控制调节栏
                            voiceActivity.findViewById<LinearLayout>(R.id.l6).viewTreeObserver.addOnGlobalLayoutListener(L6LayoutListener(this))
                        }
                        // 7.1 Max removes only the t1/ysd3 group. It then registers Max-variant
                        // listeners on voic_dyp and on the same six front views as branch 4, but
                        // none on voice_sbar.
                        5 -> {
                            voiceActivity.findViewById<TextView>(R.id.toolbar_layout_title).text = "7.1Max调音"
                            voiceActivity.isMax = true
                            voiceActivity.findViewById<ImageView>(R.id.voice_sbar).setOnClickListener(voiceActivity)
                            // 左h
                            voiceActivity.findViewById<TextView>(R.id.t1).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.ysd3_left_star_text).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.t2).visibility = View.GONE
                            voiceActivity.findViewById<TextView>(R.id.zsd3_left_star_text).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.zsd3).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.ysd3).visibility = View.GONE
                            voiceActivity.findViewById<ImageView>(R.id.zz3).visibility = View.GONE
                            // 圆盘
                            voiceActivity.findViewById<ImageView>(R.id.voic_dyp).viewTreeObserver.addOnGlobalLayoutListener(Dyp71MaxLayoutListener(this))
                            // 左前声道说明
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_left_star_text).viewTreeObserver.addOnGlobalLayoutListener(LeftStarTextMaxLayoutListener(this))
                            // 左前代表线
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_left).viewTreeObserver.addOnGlobalLayoutListener(HrLeftMaxLayoutListener(this))
                            // 左前音量控制调节栏
                            voiceActivity.findViewById<LinearLayout>(R.id.l5).viewTreeObserver.addOnGlobalLayoutListener(L5MaxLayoutListener(this))
                            // 右前声道说明
                            voiceActivity.findViewById<TextView>(R.id.voice_hr_right_star_text).viewTreeObserver.addOnGlobalLayoutListener(RightStarTextMaxLayoutListener(this))
                            // 右前代表线
                            voiceActivity.findViewById<ImageView>(R.id.voice_hr_right).viewTreeObserver.addOnGlobalLayoutListener(HrRightMaxLayoutListener(this))
                            // 右前音量控制调节栏
                            voiceActivity.findViewById<LinearLayout>(R.id.l6).viewTreeObserver.addOnGlobalLayoutListener(L6MaxLayoutListener(this))
                        }
                        else -> {
                        }
                    }
                }
            }
        // 音效数据异常，弹出错误提示
            1 -> {
                // A failed configuration load ends the wait in the same way as a successful one,
                // by closing pd if it is showing, before the toast.
                if (voiceActivity.pd != null) {
                    if (voiceActivity.pd!!.isShowing) voiceActivity.pd!!.dismiss()
                }
                // The toast is the only feedback here. Unlike what 2, no retry is offered.
                ToastUtils.showToast(voiceActivity, "获取音效配置失败")
            }
            2 ->
            {
            // 获取音效失败
                if (!voiceActivity.isGetInfos) {
                    // The whole retry path is skipped while isGetInfos is true, so neither pd nor
                    // the dialog is touched in that case.
                    if (voiceActivity.pd != null) {
                        if (voiceActivity.pd!!.isShowing) {
                            voiceActivity.pd!!.dismiss()
                        }
                    }
                // A dialog shown on a finishing activity cannot attach to its window. This check
                // skips the dialog in that case, but pd was already dismissed above.
                if (!voiceActivity.isFinishing) {
                        // The negative button uses RetryCancelClickListener as a single value
                        // without construction. The positive button gets a new RetryClickListener
                        // bound to this handler.
                        AlertDialog.Builder(voiceActivity)
                        .setTitle("音效获取失败")
                               .setMessage("是否重新获取音效配置?")
                               .setNegativeButton("取消", RetryCancelClickListener)
                               .setPositiveButton("确定", RetryClickListener(this)).create().show()
                    }
                }
            }
        // 弹出密码输入框
            3 -> {
                // The dismissal happens before the lifecycle check, so a closing activity still
                // has its progress dialog closed.
                if (voiceActivity.pd != null) {
                    if (voiceActivity.pd!!.isShowing) {
                        voiceActivity.pd!!.dismiss()
                    }
                }
                // Returns before building anything if the activity is going away, because showing
                // the dialog would fail on a window that is no longer valid.
                if (voiceActivity.isDestroyed || voiceActivity.isFinishing) {
                    return
                }
                // The EditText is built in code and passed to both the dialog and the click
                // listener, so the listener reads the text the user typed.
                val editText = EditText(voiceActivity)
                // 不可取消的对话框
                val dialog = AlertDialog.Builder(voiceActivity).setMessage("请输入验证密码!").setView(editText).setCancelable(false)
                    .setPositiveButton("确定", null)
                    .setNegativeButton("取消", FinishClickListener(this)).show()
                // A null listener is given to setPositiveButton, and a listener is attached after
                // show(). Buttons set through the builder dismiss the dialog automatically; a
                // listener set directly on the button does not, so the dialog stays open until the
                // listener closes it. getButton returns the button only once the dialog has been
                // shown, which is why this follows show().
                val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                // PasswordClickListener receives the handler, the input field and the dialog, so
                // it can read the input and close the dialog itself. Because the dialog cannot be
                // cancelled, this button and FinishClickListener are the only ways out of it.
                btn.setOnClickListener(PasswordClickListener(this, editText, dialog))
            }
        }
    }
}
