/*
 * Shows the logged-in user's system messages as a single-column list and opens one message in
 * MessageDetailsActivity when tapped. On creation the layout is set, the views are wired, and then
 * the stored user is read to ask UserCenterPresenter for that user's messages. The presenter
 * answers through the UserCenterContract.IView callbacks: getMessageSuccess fills the list and
 * moves the LoadingView to done or empty, and onError shows a toast. Tapping an unread item asks
 * the presenter to mark it read, then starts the details screen with the message serialized into a
 * nested bundle.
 */
package com.xh.starloop.mvp.usercenter.ui.message.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.usercenter.adapter.MessageAdapter
import com.xh.starloop.mvp.usercenter.contract.UserCenterContract
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.usercenter.presenter.UserCenterPresenter
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView
import com.xh.starloop.view.MyDividerItemDecoration

class MessageActivity : BaseAppCompatActivity(), View.OnClickListener, UserCenterContract.IView {

    /**
     * Null until the first successful response; each successful response replaces it with a new
     * list.
     */
    private var messages: MutableList<MessageDto.Message>? = null
    private var messageAdapter: MessageAdapter? = null
    /**
     * Set in getData; the item click handler also reads it, and skips the read-status update when
     * it is null.
     */
    private var userInfo: UserModel? = null
    /**
     * Built with this activity as its view, so results come back through the IView callbacks
     * below.
     */
    private val presenter = UserCenterPresenter(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews and getData, because both look up views in this layout.
        baseSetContentView(R.layout.activity_message_layout)
        initViews()
        getData()
    }

    /**
     * Matches by comparing the clicked view with the back button view found again by id.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> {
                onBackPressed()
            }
        }
    }

    override fun getMessageSuccess(messageDto: MessageDto) {
        if (messageDto.code != 200) {
            findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.empty)
            return
        }
        messages = ArrayList()
        if (messageDto.data.size > 0) {
            messages!!.addAll(messageDto.data)
        } else {
            findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.empty)
        }
        if (messages!!.size > 0) {
            findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
            // Each successful response creates a new adapter, replacing the one already on the
            // RecyclerView.
            messageAdapter = MessageAdapter(this, messages!!)
            findViewById<RecyclerView>(R.id.message_rv).adapter = messageAdapter
            messageAdapter?.setOnItemClickListener(object : MessageAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, data: MessageDto.Message) {
                    // Only messages whose is_read is not 1 are sent with status 1; the local item
                    // is not changed here.
                    if (data.is_read != 1) {
                        if (userInfo != null) {
                            presenter.updateMessageStatus(userInfo!!.id, data.id, 1)
                        }
                    }
                    val intent = Intent(this@MessageActivity, MessageDetailsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val bundle = Bundle()
                    // The same "BUNDLE" key names both the extra and the message inside it;
                    // MessageDetailsActivity reads both keys back.
                    bundle.putSerializable("BUNDLE", data)
                    intent.putExtra("BUNDLE", bundle)
                    // 配置Intent的转场动画参数
                    val options = EasyTransitionOptions.makeTransitionOptions(this@MessageActivity, findViewById<ImageView>(R.id.newHomeControl))
                    EasyTransition.startActivity(intent, options)
                }

            })
        } else {
            findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.empty)
        }
    }

    /**
     * When no user is stored, no request is made and the LoadingView is not changed.
     */
    private fun getData() {
        userInfo = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
        if (userInfo != null) {
            findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
            presenter.getMessage(userInfo!!.id)
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = getString(R.string.sys_msg)
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        // A span count of 1 lays the items out as one vertical column.
        findViewById<RecyclerView>(R.id.message_rv).layoutManager = GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.message_rv).addItemDecoration(MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 20, R.color.white))
    }

    /**
     * Only a toast is shown; the LoadingView keeps its current state, which after getData is the
     * loading state.
     */
    override fun onError(errorMsg: String) {
        ToastUtils.showToast(this, errorMsg)
    }

    /**
     * The remaining IView callbacks are empty, since this screen only issues message requests.
     */
    override fun editInfoSuccess(userInfo: UserInfoDto.UserInfo) {
    }

    override fun editPhotoSuccess(photoImgDto: PhotoImgDto) {
    }

    override fun scanQR(scanQRDto: ScanQRDto) {
    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {
    }

    override fun getInfoSuccess(userInfo: UserInfoDto.UserInfo) {
    }

    override fun getCollectionListSuccess(isVideo: Boolean, collectionList: List<CollectionListDto.CollectionList>) {
    }
}
