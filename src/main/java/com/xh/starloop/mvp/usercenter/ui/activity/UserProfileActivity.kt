/*
 * Shows the signed-in user's profile, read from SharedPreferences, and lets each field be changed.
 * Nickname, introduction and signature open a shared edit screen with a type code, and area opens
 * its own screen; onResume reloads the stored objects, so changes made there show on return. Sex
 * and birthday are edited in place through two pickers built in onCreate. Each picker re-reads
 * USER_INFO and sends every field to the presenter with only its own field replaced. The presenter
 * answers through editInfoSuccess or onError, and editInfoSuccess writes the result back to
 * storage so the next edit starts from it.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.usercenter.contract.UserCenterContract
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.usercenter.presenter.UserCenterPresenter
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as the presenter's view, so the presenter calls back into this activity; callbacks this
 * screen has no use for are left empty.
 */
class UserProfileActivity : BaseAppCompatActivity(), View.OnClickListener, UserCenterContract.IView {

    /**
     * Loaded in onResume; its id is required for every edit, and a null value makes both pickers
     * show the log-in toast instead of sending anything.
     */
    private var userModel: UserModel? = null
    private var userInfo: UserInfoDto.UserInfo? = null
    /**
     * The activity passes itself in, so presenter results arrive in the override methods below.
     */
    private val presenter = UserCenterPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_user_profile_layout)
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = "个人资料"
        findViewById<RelativeLayout>(R.id.user_profile_nickname_rl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.user_profile_singture_rl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.user_profile_sex_rl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.user_profile_area_rl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.user_profile_birthday_rl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.user_profile_introduce_rl).setOnClickListener(this)
        // initLunarPicker reads the stored birthday only here, so the date the picker first shows
        // is fixed when the activity is created.
        initLunarPicker()
        initCustomOptionPicker()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each resume so values saved by the edit and area screens appear when the user
        // comes back.
        userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        userInfo = SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo::class.java)
        if (userInfo != null) {
            findViewById<TextView>(R.id.user_profile_nickname).text = userInfo?.name
            findViewById<TextView>(R.id.user_profile_area).text = userInfo?.region
            findViewById<TextView>(R.id.user_profile_birthday).text = userInfo?.birthday
            findViewById<TextView>(R.id.user_profile_introduce).text = userInfo?.introduction
            // "male" shows 男 and "female" shows 女; any other value, null included, shows 保密.
            findViewById<TextView>(R.id.user_profile_sex).text = if (userInfo?.gender == "male") "男" else if (userInfo?.gender == "female") "女" else "保密"
            // A null signature sets null text, which leaves the row empty.
            findViewById<TextView>(R.id.user_profile_singture).text = userInfo?.signature ?: null
        }
    }

    override fun onClick(v: View?) {
        // The three text rows share one edit screen and differ only in the type extra below.
        if (v == findViewById<RelativeLayout>(R.id.user_profile_nickname_rl) ||
            v == findViewById<RelativeLayout>(R.id.user_profile_introduce_rl) ||
            v == findViewById<RelativeLayout>(R.id.user_profile_singture_rl)
        ) {
            val jumpIntent = Intent(this, UserProfileEditNameActivity::class.java)
            // Type code: nickname 0, introduction 1, signature 2.
            jumpIntent.putExtra(
                "type",
                if (v == findViewById<RelativeLayout>(R.id.user_profile_nickname_rl)) 0 else if (v == findViewById<RelativeLayout>(
                        R.id.user_profile_introduce_rl
                    )
                ) 1 else 2
            )
            jumpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            EasyTransition.startActivity(
                jumpIntent,
                EasyTransitionOptions.makeTransitionOptions(this, findViewById<ImageView>(R.id.newHomeControl))
            )
        } else if (v == findViewById<RelativeLayout>(R.id.user_profile_sex_rl)) {
            // Safe to call because onCreate has already built the picker before any click can
            // arrive.
            sexPickerView.show()
        } else if (v == findViewById<RelativeLayout>(R.id.user_profile_area_rl)) {
            val jumpIntent = Intent(this, AreaActivity::class.java)
            jumpIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            EasyTransition.startActivity(
                jumpIntent,
                EasyTransitionOptions.makeTransitionOptions(this, findViewById<ImageView>(R.id.newHomeControl))
            )

        } else if (v == findViewById<RelativeLayout>(R.id.user_profile_birthday_rl)) {
            timePickerView.show()
        } else if (v == findViewById<LinearLayout>(R.id.toolbar_layout_back_img)) {
            super.onBackPressed()
        }
    }

    lateinit var sexPickerView: OptionsPickerView<String>
    /**
     * Picker rows in display order; onOptionsSelect maps the chosen index back through this list,
     * so the labels here must match those it compares against.
     */
    val cardItem = ArrayList<String>(listOf("男", "女", "保密"))

    /**
     * 自定义选项
     * 注意：使用自定义布局之Button按钮点击时，必须手动调用 returnData();  dismiss();
     */
    private fun initCustomOptionPicker() {
        //条件选择器初始化，自定义布局
        sexPickerView =
            OptionsPickerBuilder(this, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Example: the middle row gives options1 = 1, cardItem[1] is 女, so "female" is
                    // sent; any label other than 男 or 女 sends "secret".
                    var sex = if (cardItem.get(options1) == "男") (
                            "male")
                    else if (cardItem.get(options1) == "女") (
                            "female"
                            ) else "secret"
                    // Re-read from storage rather than reusing the onResume copy, so fields saved
                    // since then are sent unchanged; null fields are sent as empty strings.
                    userInfo =
                        SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo::class.java)
                    // Both the stored user info and the user model must be present; otherwise the
                    // toast asks the user to log in.
                    if (userInfo != null && userModel != null) {
                        presenter.editUserInfo(
                            userModel!!.id, userInfo?.name ?: "",
                            userInfo?.introduction ?: "",
                            sex, userInfo?.birthday ?: "", userInfo?.signature ?: "", userInfo?.region ?: ""
                        )
                    } else {
                        ToastUtils.showToast(this@UserProfileActivity, "请登录后再操作")
                    }
                }
            })
                .setLayoutRes(
                    R.layout.sex_pickerview_layout
                ) { v ->
                    val tvFinish = v.findViewById<TextView>(R.id.tv_finish)
                    // The add button only sets the same three options again and does not add a new
                    // row.
                    val tvAdd = v.findViewById<TextView>(R.id.tv_add)
                    val ivCancel = v.findViewById<ImageView>(R.id.iv_cancel)
                    tvFinish.setOnClickListener {
                        // returnData is what fires onOptionsSelect with the current row;
                        // dismissing without it, as the cancel icon does, sends nothing.
                        sexPickerView.returnData()
                        sexPickerView.dismiss()
                    }
                    ivCancel.setOnClickListener { sexPickerView.dismiss() }
                    tvAdd.setOnClickListener {
                        sexPickerView.setPicker(cardItem)
                    }
                }
                .build()

        // Gives the picker its rows at build time so it has options before the first show.
        sexPickerView.setPicker(cardItem)
    }

    lateinit var timePickerView: TimePickerView

    private fun initLunarPicker() {
        userInfo =
            SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo::class.java)
        // A null or blank birthday leaves selectedDate at the current date.
        var birthday = userInfo?.birthday
        val selectedDate = Calendar.getInstance()

        if (!birthday.isNullOrBlank()) {
            // birthday is stored as yyyy-MM-dd
            val split = birthday.split('-')
            // Calendar months start at zero, so "1995-07-20" becomes set(1995, 6, 20); a value not
            // in three numeric dash-separated parts makes get or toInt throw here, during
            // onCreate.
            selectedDate.set(split.get(0).toInt(), split.get(1).toInt() - 1, split.get(2).toInt())
        }

        val startDate = Calendar.getInstance()
        // The selectable range runs from 1 January 1900 to 31 December 2069; month 11 is December
        // because months start at zero.
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2069, 11, 31)
        // Follows the same flow as the sex picker but replaces only the birthday; a missing gender
        // is sent as "secret".
        timePickerView = TimePickerBuilder(this, OnTimeSelectListener { date: Date?, v: View? ->
            userInfo =
                SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo::class.java)
            if (userModel != null && userInfo != null) {
                presenter.editUserInfo(
                    userModel!!.id, userInfo?.name ?: "",
                    userInfo?.introduction ?: "",
                    userInfo?.gender ?: "secret", getTime(date!!), userInfo?.signature ?: "", userInfo?.region ?: ""
                )
            } else {
                ToastUtils.showToast(this@UserProfileActivity, "请登录后再操作")
            }
        })
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLayoutRes(R.layout.pickerview_custom_lunar) { v: View ->
                val tvFinish = v.findViewById<TextView>(R.id.tv_finish)
                val ivCancel = v.findViewById<ImageView>(R.id.iv_cancel)
                tvFinish.setOnClickListener {
                    // returnData delivers the chosen date to the listener above; the cancel icon
                    // only closes the picker.
                    timePickerView.returnData()
                    timePickerView.dismiss()
                }
                ivCancel.setOnClickListener { timePickerView.dismiss() }
            }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isCenterLabel(false)
            .setDividerColor(Color.RED)
            .build()
    }

    /**
     * Produces the same yyyy-MM-dd shape that initLunarPicker splits, e.g. a date in July 1995
     * becomes "1995-07-20".
     */
    private fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    override fun getInfoSuccess(userInfo: UserInfoDto.UserInfo) {
    }

    override fun getMessageSuccess(messageDto: MessageDto) {
    }

    override fun editPhotoSuccess(photoImgDto: PhotoImgDto) {
    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {
    }

    /**
     * Saving the returned user info lets the next picker edit read the updated fields; only
     * birthday and sex labels are refreshed because those are the fields edited on this screen.
     */
    override fun editInfoSuccess(uinfo: UserInfoDto.UserInfo) {
        SharedPreferencesUtils.putObject("USER_INFO", uinfo)
        findViewById<TextView>(R.id.user_profile_birthday).text = uinfo.birthday
        findViewById<TextView>(R.id.user_profile_sex).text =
            if (uinfo.gender == "male") "男" else if (uinfo.gender == "female") "女" else "保密"
    }

    /**
     * Presenter failures are shown to the user as a toast with the message as given.
     */
    override fun onError(errorMsg: String) {
        ToastUtils.showToast(this, errorMsg)
    }

    override fun getCollectionListSuccess(isVideo: Boolean, collectionList: List<CollectionListDto.CollectionList>) {
    }

    override fun scanQR(scanQRDto: ScanQRDto) {
    }
}
