/*
 * Lists the cities of one area and saves the picked one as the user's location through
 * UserCenterPresenter. The area object and a prefix name arrive in the nested "BUNDLE" extra. The
 * stored user model and user info supply the other profile fields, which are sent back unchanged.
 * When the presenter reports success through editInfoSuccess, the new info is cached and the
 * screen returns to UserProfileActivity. Errors are shown as a toast.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.LocationModel
import com.xh.starloop.mvp.usercenter.adapter.CityAdapter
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
import com.xh.starloop.view.MyDividerItemDecoration

class CityActivity : BaseAppCompatActivity(), View.OnClickListener, UserCenterContract.IView {

    private lateinit var city: LocationModel.Province.Area
    private lateinit var name: String
    private lateinit var areaAdapter: CityAdapter
    private lateinit var userModle: UserModel
    private lateinit var userInfo: UserInfoDto.UserInfo

    private var presenter: UserCenterPresenter = UserCenterPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_area_layout)

        // Both casts require that a user model and user info were stored earlier. If either lookup
        // returns null, the cast throws and onCreate fails.
        userModle = SharedPreferencesUtils.getObject(
            "USER_MODEL",
            UserModel::class.java
        ) as UserModel
        userInfo = SharedPreferencesUtils.getObject(
            "USER_INFO",
            UserInfoDto.UserInfo::class.java
        ) as UserInfoDto.UserInfo

        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_commplent).text = ""
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        // The Serializable area and the "CITY" string are read from the inner bundle. A missing
        // bundle or key makes the cast or the !! throw.
        city = intent.getBundleExtra("BUNDLE")?.get("BUNDLE") as LocationModel.Province.Area
        name = intent.getBundleExtra("BUNDLE")?.getString("CITY")!!
        // If the area has no name, toString gives the text "null".
        findViewById<TextView>(R.id.toolbar_layout_title).text = city.name.toString()

        areaAdapter = CityAdapter(this, city.children)
        findViewById<RecyclerView>(R.id.area_rv).layoutManager =
            GridLayoutManager(this, 1)

        findViewById<RecyclerView>(R.id.area_rv).addItemDecoration(
            MyDividerItemDecoration(
                this,
                RecyclerView.VERTICAL, 1,
                R.color.line_color
            )
        )

        findViewById<RecyclerView>(R.id.area_rv).adapter = areaAdapter
        areaAdapter.setOnItemClickListener(object : CityAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
                data: LocationModel.Province.Area.City
            ) {
                // Every other field is resent as stored, with defaults for missing ones, gender
                // "secret" included, so only the location changes. For example, name "A" and city
                // "B" give the location "A B".
                presenter.editUserInfo(
                    userModle.id!!, userInfo.name ?: "",
                    userInfo.introduction ?: "", userInfo.gender ?: "secret",
                    userInfo.birthday ?: "", userInfo.signature ?: "", "$name ${data.name}"
                )
            }
        })
    }


    override fun onClick(v: View?) {
        when (v) {
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * These contract callbacks are not needed on this screen, so they are left empty.
     */
    override fun getInfoSuccess(userInfo: UserInfoDto.UserInfo) {

    }

    override fun editInfoSuccess(userInfo: UserInfoDto.UserInfo) {
        // The returned info replaces the cached copy, so later reads of USER_INFO see the new
        // location.
        SharedPreferencesUtils.putObject("USER_INFO", userInfo)

        val intent = Intent(this, UserProfileActivity::class.java)
        // CLEAR_TOP brings an existing UserProfileActivity forward and finishes the activities
        // stacked above it in the same task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        EasyTransition.startActivity(
            intent,
            EasyTransitionOptions.makeTransitionOptions(this, findViewById<ImageView>(R.id.newHomeControl))
        )
        // Also finishes this screen, so it closes even when no profile instance was on the stack.
        super.onBackPressed()
    }

    override fun getCollectionListSuccess(
        isVideo: Boolean,
        collectionList: List<CollectionListDto.CollectionList>
    ) {
    }

    override fun scanQR(scanQRDto: ScanQRDto) {

    }

    override fun getMessageSuccess(messageDto: MessageDto) {

    }

    override fun editPhotoSuccess(photoImgDto: PhotoImgDto) {

    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {

    }

    override fun onError(errorMsg: String) {
        // Shows the presenter's error text. The list stays open, so another city can be picked.
        ToastUtils.showToast(this, errorMsg)
    }
}
