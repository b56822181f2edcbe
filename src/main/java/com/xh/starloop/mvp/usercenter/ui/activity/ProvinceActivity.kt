/*
 * Lets the user pick the next level of a location and saves the chosen place into their profile.
 * onCreate loads the cached user model and user info from shared preferences, and reads the
 * Province and the place text built so far from the intent's "BUNDLE" bundle. If the province has
 * sub-areas they are listed: tapping an area that has its own children opens CityActivity one
 * level deeper, and tapping one without children sends editUserInfo with the full place text. A
 * province with no sub-areas is saved straight away from onCreate. The presenter reports back
 * through editInfoSuccess, which caches the result and returns to UserProfileActivity, or through
 * onError, which shows a toast.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.LocationModel.Province
import com.xh.starloop.mvp.usercenter.adapter.ProvinceAdapter
import com.xh.starloop.mvp.usercenter.contract.UserCenterContract
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto.CollectionList
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto.UserInfo
import com.xh.starloop.mvp.usercenter.presenter.UserCenterPresenter
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.MyDividerItemDecoration

/**
 * 类: [ProvinceActivity]
 * 功能描述:选择城市页面
 */
class ProvinceActivity : BaseAppCompatActivity(), View.OnClickListener, UserCenterContract.IView {


    private lateinit var province:Province //省份
    /**
     * Place text passed in by the earlier screen; each level adds a space and its own name, so "A"
     * plus area "B" gives "A B".
     */
    private lateinit var name:String //名称
    private lateinit var userInfo: UserInfo
    private lateinit var userModle: UserModel
    /**
     * The presenter is given this activity as its view, so its results arrive in the IView
     * callbacks below.
     */
    private val presenter = UserCenterPresenter(this)!!
    private lateinit var areaAdapter:ProvinceAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_area_layout)
        // Precondition: both "USER_MODEL" and "USER_INFO" must already be cached, otherwise the !!
        // throws a NullPointerException.
        userModle = SharedPreferencesUtils.getObject("USER_MODEL",UserModel::class.java)!!
        userInfo = SharedPreferencesUtils.getObject("USER_INFO", UserInfo::class.java)!!
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).text = ""
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        // The caller must put a bundle under "BUNDLE" that holds a serializable Province under the
        // same key and a "CITY" string.
        province = intent.getBundleExtra("BUNDLE")!!.get("BUNDLE") as Province
        name =  intent.getBundleExtra("BUNDLE")!!.getString("CITY")!!
        findViewById<TextView>(R.id.toolbar_layout_title).text = province.name.toString() //标题文字
        if (province.children != null){
            val context = this
            areaAdapter = ProvinceAdapter(context, province.children)
            // A grid with a span count of 1 lays the areas out as a single column.
            findViewById<RecyclerView>(R.id.area_rv).layoutManager = GridLayoutManager(context, 1)
            findViewById<RecyclerView>(R.id.area_rv).addItemDecoration(MyDividerItemDecoration(context, LinearLayoutManager.VERTICAL, 1, R.color.line_color))
            findViewById<RecyclerView>(R.id.area_rv).adapter = areaAdapter
            areaAdapter.setOnItemClickListener(object : ProvinceAdapter.OnItemClickListener{
                override fun onItemClick(view: View, position: Int, data: Province.Area) {
                    // An area with children needs another level, so its name is appended and the
                    // choice continues in CityActivity.
                    if (data.children != null){
                        val intent = Intent(this@ProvinceActivity, CityActivity::class.java)
                        val bundle = Bundle()
                        bundle.putSerializable("BUNDLE", data)
                        bundle.putString("CITY", "$name ${data.name}")
                        intent.putExtra("BUNDLE",bundle)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        EasyTransition.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(this@ProvinceActivity, findViewById(R.id.newHomeControl)))
                    }else{
                        // Leaf area: every other profile field is resent as it is, with null
                        // turned into "" (or "secret" for gender), so that only the place text
                        // changes.
                        presenter.editUserInfo(userModle.id,
                                userInfo.name?:"",
                                userInfo.introduction?:"",
                                userInfo.gender?:"secret",
                                if (userInfo.birthday != null) userInfo.birthday else "",
                                if (userInfo.signature != null) (userInfo.signature?:"") else "",
                                "$name ${data.name}")
                    }
                }
            })
        } else {
            // A province with no sub-areas has nothing to list, so its name is appended and saved
            // as soon as the screen opens.
            presenter.editUserInfo(userModle.id,
                    if (userInfo.name != null) userInfo.name else "",
                    if (userInfo.introduction != null) userInfo.introduction else "",
                    if (userInfo.gender != null) userInfo.gender else "secret",
                    if (userInfo.birthday != null) userInfo.birthday else "",
                    if (userInfo.signature != null) (userInfo.signature?:"") else "",
                    "$name ${province.name}")
        }
    }

    /**
     * 点击事件
     *
     * @param v 点击的view
     */
    override fun onClick(v: View) {
        when (v) {
            // Only the toolbar back button is wired to this listener; it closes the screen.
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img) ->  super.onBackPressed()
        }
    }

    override fun getInfoSuccess(userInfo: UserInfo) {

    }

    override fun editInfoSuccess(userInfo: UserInfo) {
        // The returned info replaces the cached "USER_INFO", so later reads see the new place
        // text.
        SharedPreferencesUtils.putObject("USER_INFO", userInfo) //保存到本地
        val intent = Intent(this, UserProfileActivity::class.java)
        // CLEAR_TOP brings back an existing UserProfileActivity and closes every activity above
        // it, including any CityActivity opened along the way.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        EasyTransition.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(this, findViewById(R.id.newHomeControl)))
        super.onBackPressed()
    }

    override fun editPhotoSuccess(photoImgDto: PhotoImgDto) {

    }

    override fun getCollectionListSuccess(isVideo: Boolean, collectionList: List<CollectionList>) {

    }

    override fun getMessageSuccess(messageDto: MessageDto) {

    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {

    }
    override fun scanQR(scanQRDto: ScanQRDto){

    }
    override fun onError(errorMsg: String) {
        // Any failed presenter request just shows its message, and the user stays on the list.
        ToastUtils.showToast(this,errorMsg)
    }
}
