/*
 * Shows one music special passed in the launching intent: its cover, a blurred background, its
 * title and description, a paged list of its tracks, and a heart toggle for collecting it.
 * Requests go out through MusicPresenter, and results come back through the MusicContract.IView
 * callbacks; here only the content, error and three collection callbacks act. initData must run
 * after baseSetContentView in onCreate, because it reaches the layout's synthetic views. page and
 * size are shared by the first request, the refresh action and the numbering of items. isCollect
 * and the heart icon are set together by each collection callback, and the next heart tap reads
 * isCollect.
 */
package com.xh.starloop.mvp.music.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import cn.lemon.view.adapter.Action

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.login.ui.activity.LoginActivity
import com.xh.starloop.mvp.music.adapter.MusicSpecialDetailsAdapter
import com.xh.starloop.mvp.music.contract.MusicContract
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.music.model.dto.MusicRecommenDto
import com.xh.starloop.mvp.music.model.dto.MusicSearchResultDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialContentDto
import com.xh.starloop.mvp.music.model.dto.MusicSpecialImageResponBean
import com.xh.starloop.mvp.music.presenter.MusicPresenter
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.util.FastBlur
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.music_spical_detail_activity_layout.*

class CollectionMusicSpecialActivity : BaseAppCompatActivity(), View.OnClickListener, MusicContract.IView {
    // Items are numbered on from the pages before, so page 2 of 12 gets pos 13 to 24, and they are
    // appended to the adapter. An empty batch adds nothing and only dismisses the refresh
    // indicator.
    override fun onGetMusicSpecialContentSucess(musicSpecialContets: List<MusicSpecialContentDto.MusicSpecialContent>) {
        if (musicSpecialContets.size > 0) {
            for (i in musicSpecialContets.indices) {
                musicSpecialContets[i].pos = (page - 1) * size + i + 1
                adapter?.add(musicSpecialContets[i])
            }
            // Scrolling back to the top after appending keeps the view at the first row, even when
            // a later page grows the list.
            music_spical_detail_rv.dismissSwipeRefresh()
            music_spical_detail_rv.recyclerView.scrollToPosition(0)
        } else {
            music_spical_detail_rv.dismissSwipeRefresh()
        }
    }

    override fun onGetMusicTypesSucess(musicTypeBeans: List<TypeDto.Type>) {
    }

    override fun onGetMusicRecommendationSucess(recommendationResponBeans: List<MusicRecommenDto.MusicRecommen>) {
    }

    override fun onGetMusicTypeListSucess(musicTypeLists: List<TypeListDto.TypeList>) {
    }

    override fun onGetSpecialImageSucess(musicSpecialImg: MusicSpecialImageResponBean.MusicSpecialImage) {
    }

    // Dismissing the refresh indicator here keeps a failed content request from leaving the
    // spinner running.
    override fun error(errorMsg: String?) {
        music_spical_detail_rv.dismissSwipeRefresh()
        ToastUtils.showToast(this, errorMsg)
    }


    // Created in initData before it is set on the list, so the later adds and the !! at setAdapter
    // find it non-null.
    private var adapter: MusicSpecialDetailsAdapter? = null
    private var musicTypeList: TypeListDto.TypeList? = null
    private val presenter = MusicPresenter(this)
    // Starts at 1 so the first request and the item numbering in onGetMusicSpecialContentSucess
    // both treat the initial batch as page 1, giving pos 1 to 12.
    private var page: Int = 1
    private var size: Int = 12
    private var modelUser: UserModel? = null
    // Stays false until isCollectedSucess reports otherwise, so a signed-out user or a pending
    // check shows the heart off.
    private var isCollect = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.music_spical_detail_activity_layout)
        initData()
    }


    override fun searchMusicSucess(musicSearchResults: List<MusicSearchResultDto.MusicSearchResult>) {

    }

    private fun initData() {
        adapter = MusicSpecialDetailsAdapter(this)
        // The launching intent must carry a bundle under "BUNDLE" holding a serializable
        // TypeListDto.TypeList under the same key, or this cast fails.
        musicTypeList = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as TypeListDto.TypeList
        // Each of img and img_x fills in for the other when it is empty, so the cover and the
        // blurred background load the same URL when only one is set.
        if (musicTypeList?.img.isNullOrEmpty()) {
            musicTypeList?.img = musicTypeList?.img_x!!
        }
        Glide.with(this).load(musicTypeList?.img).into(music_detail_img)
        if (musicTypeList?.img_x.isNullOrEmpty()) {
            musicTypeList?.img_x = musicTypeList?.img!!
        }
        Glide.with(this)
                .asBitmap()
                .load(musicTypeList?.img_x)
                .into(object : SimpleTarget<Bitmap>() {
                    // The bitmap is blurred before display, so music_bg shows a softened copy of
                    // img_x rather than the image itself.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val blurBitmap = FastBlur.rsBlur(this@CollectionMusicSpecialActivity, resource, 50, 0.125f)
                        music_bg.setImageBitmap(blurBitmap)
                    }
                })
        music_detail_name.text = musicTypeList!!.title
        music_detail_msg.text = musicTypeList!!.description
        toolbar_layout_back_img.visibility = View.VISIBLE
        toolbar_layout_back_img_img.setImageResource(R.mipmap.white_back_home)
        toolbar_layout_back_img_img.visibility = View.VISIBLE
        toolbar_layout_title.text = musicTypeList!!.title
        toolbar_layout_heart.visibility = View.VISIBLE
        toolbar_layout_heart.setImageResource(R.mipmap.heart_off)
        toolbar_layout_heart.setOnClickListener(this)
        toolbar_layout_back_img.setOnClickListener(this)
        toolbar_layout_back_img_img.setOnClickListener(this)
        // The stored user decides both whether the collection state is checked now and, in
        // onClick, whether a heart tap collects or opens login.
        modelUser = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        if (modelUser != null) {
            presenter.isCollected(modelUser!!.id.toString(), "music_special", musicTypeList!!.value!!)
        }
        // The first page is fetched here, and getData fetches later pages. value is parsed to an
        // Int for this call but is passed as a string to the collection calls.
        presenter.getMusicSpecialContent(page.toString(), size.toString(), Integer.parseInt(musicTypeList?.value))
        music_spical_detail_rv.setSwipeRefreshColors(-0xbc87bb, -0x1bb068, -0xd053df)
        val layoutManager = GridLayoutManager(this, 1)
        layoutManager.setAutoMeasureEnabled(true)
        music_spical_detail_rv.setLayoutManager(layoutManager)
        music_spical_detail_rv.setAdapter(adapter!!)
        // Pulling to refresh calls getData(true), which requests the next page, not the first one
        // again.
        music_spical_detail_rv.addRefreshAction(object : Action {
            override fun onAction() {
                getData(true)
            }
        })
    }

    override fun onClick(v: View?) {
        if (v === toolbar_layout_back_img || v == toolbar_layout_back_img_img) {
            super.onBackPressed()
        } else if (v === toolbar_layout_heart) {
            //收藏
            if (modelUser == null) {
                // With no stored user, a heart tap opens LoginActivity with
                // FLAG_ACTIVITY_CLEAR_TOP instead of calling the presenter.
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                // The stored flag chooses the call: true sends collectionCancel, false sends
                // collect. Each answer comes back through its own callback, which resets the flag.
                if (isCollect) {
                    presenter.collectionCancel(modelUser!!.id.toString(), "music_special", musicTypeList?.value!!)
                } else {
                    presenter.collect(modelUser!!.id.toString(), "music_special", musicTypeList?.value!!)
                }
            }
        }
    }

    // Each refresh action moves page forward by one before asking for it.
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page++
            presenter.getMusicSpecialContent(page.toString(), size.toString(), Integer.parseInt(musicTypeList?.value))
        }
    }

    // A code of 0 here means not collected, and any other code means collected; the icon and flag
    // are updated together.
    override fun isCollectedSucess(codeMessage: CodeMessageDto) {
        if (codeMessage.code == 0) {
            isCollect = false
            toolbar_layout_heart.setImageResource(R.mipmap.heart_off)
        } else {
            toolbar_layout_heart.setImageResource(R.mipmap.heart_on)
            isCollect = true
        }
    }

    // This callback maps code 0 to collected and any other code to not collected, then shows the
    // matching toast.
    override fun collectedCancelSucess(codeMessageDto: CodeMessageDto) {
        if (codeMessageDto.code == 0) {
            isCollect = true
            toolbar_layout_heart.setImageResource(R.mipmap.heart_on)
            Toasty.success(this, "收藏成功", Toast.LENGTH_SHORT, true).show()
        } else {
            toolbar_layout_heart.setImageResource(R.mipmap.heart_off)
            isCollect = false
            Toasty.success(this, "取消收藏", Toast.LENGTH_SHORT, true).show()
        }
    }

    // This callback maps code 0 to not collected and any other code to collected, the same way
    // isCollectedSucess reads the code.
    override fun collectSucess(codeMessageDto: CodeMessageDto) {
        if (codeMessageDto.code == 0) {
            isCollect = false
            toolbar_layout_heart.setImageResource(R.mipmap.heart_off)
            Toasty.success(this, "取消收藏", Toast.LENGTH_SHORT, true).show()
        } else {
            toolbar_layout_heart.setImageResource(R.mipmap.heart_on)
            isCollect = true
            Toasty.success(this, "收藏成功", Toast.LENGTH_SHORT, true).show()
        }
    }


}
