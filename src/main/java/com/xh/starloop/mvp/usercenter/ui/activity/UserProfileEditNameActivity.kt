/*
 * Lets the user edit one text field of their profile (nickname, introduction or signature), chosen
 * by the "type" intent extra. onCreate reads the cached user info and user model from
 * SharedPreferences under "USER_INFO" and "USER_MODEL", sets the toolbar title and prefills the
 * single EditText. Tapping the toolbar's complete button checks the text and sends all profile
 * fields through the presenter, with the edited field swapped in. editInfoSuccess then stores the
 * returned info under "USER_INFO" and closes the screen, while onError shows the message and
 * leaves the screen open.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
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

/**
 * 个人资料修改：昵称、自我介绍、个性签名
 */
class UserProfileEditNameActivity: BaseAppCompatActivity(),UserCenterContract.IView, View.OnClickListener {
    /**
     * Only its id is used, as the user_id of the edit request; null is treated as not logged in.
     */
    private var userModle: UserModel?=null
    /**
     * Fields that are not being edited are copied from this cached object into the request, so a
     * stale cache would send stale values back.
     */
    private var userInfo: UserInfoDto.UserInfo? = null  //编辑前用户信息
    private val presenter= UserCenterPresenter(this)
    /**
     * Read once in onCreate, defaulting to 0 when the extra is missing.
     */
    private var type:Int=0 //0编辑姓名 1编辑介绍 2 个性签名

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_user_profile_edit_nick_name_layout)
        userInfo = SharedPreferencesUtils.getObject("USER_INFO", UserInfoDto.UserInfo::class.java)
        type = intent.getIntExtra("type", 0)
        userModle= SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility= View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.toolbar_layout_heart).visibility=View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).visibility=View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).setOnClickListener(this)
        findViewById<TextView>(R.id.toolbar_layout_title).visibility=View.VISIBLE
        // There is no else branch, so a type outside 0..2 leaves the title and the field as the
        // layout defines them.
        when(type){
            0->{
                findViewById<TextView>(R.id.toolbar_layout_title).text="昵称"
                findViewById<EditText>(R.id.user_center_edit_profile_edit_name).setText(userInfo?.name)
            }1->{
                findViewById<TextView>(R.id.toolbar_layout_title).text="自我介绍"
                findViewById<EditText>(R.id.user_center_edit_profile_edit_name).setText(userInfo?.introduction)
            }2->{
                findViewById<TextView>(R.id.toolbar_layout_title).text="个性签名"
                findViewById<EditText>(R.id.user_center_edit_profile_edit_name).setText(userInfo?.signature)
            }
        }
        findViewById<ImageView>(R.id.user_profile_edit_delet_img).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The clicked view is matched against fresh findViewById lookups; these return the same
        // view instances, so the branches match the tapped widget.
        when(v){
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img)->{
                super.onBackPressed()
            }
            findViewById<ImageView>(R.id.user_profile_edit_delet_img)->{
                findViewById<EditText>(R.id.user_center_edit_profile_edit_name).setText("")
            }
            findViewById<TextView>(R.id.toolbar_layout_commplent)->{
                // If either cached object is missing, only a login prompt is shown and no request
                // is sent.
                if (userModle == null || userInfo == null) {
                    ToastUtils.showToast(this, "请先登录后再操作")
                } else {
                    // Only a zero-length text is refused; text made only of spaces passes this
                    // check.
                    if (findViewById<EditText>(R.id.user_center_edit_profile_edit_name).text.toString().isEmpty()) {
                        Toast.makeText(this@UserProfileEditNameActivity,
                                "修改资料不能为空",
                                Toast.LENGTH_SHORT).show()
                    } else {
                        if (userInfo == null) {
                            return
                        }
                        if (userInfo == null) {
                            return
                        }
                        // The 20-character limit applies only to the nickname, and length counts
                        // UTF-16 units, so an emoji outside the basic plane counts as 2.
                        if(type ==0){
                            if(findViewById<EditText>(R.id.user_center_edit_profile_edit_name).text.toString().length>20){
                                Toast.makeText(this@UserProfileEditNameActivity,"用户名最长不能超过20个字符",Toast.LENGTH_SHORT).show()
                                return
                            }
                        }
                        // All six fields are always sent. Nulls in the cache become "", except
                        // gender, which becomes "secret", and name, which is passed as it is. For
                        // example, with type 1 and a cached signature of null, the request carries
                        // the new introduction and an empty signature.
                        presenter.editUserInfo(user_id = userModle!!.id,
                                name = if (type == 0) findViewById<EditText>(R.id.user_center_edit_profile_edit_name).text.toString() else userInfo!!.name,
                                introduction = if (type == 1) findViewById<EditText>(R.id.user_center_edit_profile_edit_name).text.toString() else if (userInfo!!.introduction != null) userInfo!!.introduction else "",
                                gender = if (userInfo!!.gender != null) userInfo!!.gender else "secret",
                                birthday = if (userInfo!!.birthday != null) userInfo!!.birthday else "",
                                signature = if (type == 2) findViewById<EditText>(R.id.user_center_edit_profile_edit_name).text.toString() else if (userInfo!!.signature != null) userInfo!!.signature else "",
                                region = if (userInfo!!.region != null) userInfo!!.region else "")
                    }
                }
            }
        }
    }

    override fun getInfoSuccess(userInfo: UserInfoDto.UserInfo) {

    }

    /**
     * The server's copy replaces the cache before closing, so screens that later read "USER_INFO"
     * see the new value.
     */
    override fun editInfoSuccess(userInfo: UserInfoDto.UserInfo) {
        SharedPreferencesUtils.putObject("USER_INFO", userInfo)
        super.onBackPressed()
    }

    override fun editPhotoSuccess(photoImgDto: PhotoImgDto) {

    }

    override fun getMessageSuccess(messageDto: MessageDto) {

    }

    override fun getCollectionListSuccess(isVideo : Boolean,collectionList: List<CollectionListDto.CollectionList>) {

    }

    override fun scanQR(scanQRDto: ScanQRDto) {
    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {

    }

    /**
     * On failure the screen stays open with the typed text intact, so the user can try again.
     */
    override fun onError(errorMsg: String) {
        ToastUtils.showToast(this@UserProfileEditNameActivity, errorMsg)
    }
}
