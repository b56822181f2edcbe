/*
 * Shows the user's collected items, either music specials or videos, in a three-column grid and
 * opens the matching detail screen when one is tapped. The fragment implements
 * UserCenterContract.IView and passes itself to UserCenterPresenter; of its callbacks, only
 * getCollectionListSuccess and onError change the screen, and the rest are empty. On first
 * visibility it reads the "BUNDLE" argument and the stored user, puts the LoadingView into its
 * loading state and requests one page of the collection. The success callback then builds the
 * adapter and its click handler, and attaches them to the RecyclerView that onViewCreated set up.
 */
package com.xh.starloop.mvp.usercenter.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.music.ui.activity.CollectionMusicSpecialActivity
import com.xh.starloop.mvp.usercenter.adapter.CollectionMusicAdapter
import com.xh.starloop.mvp.usercenter.contract.UserCenterContract
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.mvp.usercenter.model.dto.PhotoImgDto
import com.xh.starloop.mvp.usercenter.model.dto.ScanQRDto
import com.xh.starloop.mvp.usercenter.model.dto.UserInfoDto
import com.xh.starloop.mvp.usercenter.presenter.UserCenterPresenter
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView

/**
 * @Description : 我的收藏->我的音乐Fragment
 * @note        : 步骤：
 * @note 1、获取到传过来的arguments判断是音乐还是视频收藏
 * @note 2、然后根据type决定adapter的选择。
 */
class UserCollectionMusicFragment  : BaseFragment(),UserCenterContract.IView {
    /**
     * Assigned only in getCollectionListSuccess when the list is non-empty, so reading it before
     * that throws an uninitialized-property exception.
     */
    private lateinit var collectionMusicAdapter:CollectionMusicAdapter //音乐收藏的adapter
    /**
     * Sent as strings with pageSize, so this request asks for page "1" with "20" items.
     */
    private var page =1 //第一页
    private var pageSize = 20//请求条数
    private var userModel: UserModel? = null //用户实体对象
    /**
     * Built when the fragment is constructed, with this fragment as the view that receives
     * results.
     */
    private val presenter = UserCenterPresenter(this)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        layoutInflater.inflate(R.layout.fragment_user_collection_music_layout,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mRvCollectionMusic = requireView().findViewById<RecyclerView>(R.id.user_collection_music_rv)
        // Three items per row. The adapter is attached later, once data has arrived.
        mRvCollectionMusic.layoutManager = GridLayoutManager(activity, 3)
    }

    /**
     * The list is requested here rather than in onViewCreated, so nothing is fetched until the
     * fragment is first shown.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val bundle = arguments
        if (bundle != null) {
            // getInt returns 0 when the key is missing, so a missing type is treated like 0, the
            // music case.
            val type = bundle.getInt("BUNDLE")
            userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
            //调用获取列表
            requireView().findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.ing)
            // With no stored user no request is made, and the LoadingView stays in its loading
            // state.
            if(userModel != null){
                if (type == 0) {
                    presenter.getCollectionList(userModel!!.id, "music_special", page.toString(), pageSize.toString())
                }else{
                    presenter.getCollectionList(userModel!!.id, "video", page.toString(), pageSize.toString())
                }
            }
        }
    }

    /**
     * 收藏列表调用成功.
     *@param isVideo//是否是视频收藏
     * @param collectionList 收藏列表
     */
    override fun getCollectionListSuccess(isVideo:Boolean,collectionList: List<CollectionListDto.CollectionList>) {
        // The state is set to done before branching, so an empty result moves it on to the empty
        // state.
        requireView().findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
        //recycleView的视频列表
        if (collectionList.size > 0) {//说明有数据
            // 先新建个空的列表.用于保存属于视频的数据.
            val collectionLists: MutableList<CollectionListDto.CollectionList> = mutableListOf<CollectionListDto.CollectionList>()
            //说明返回的值有假数据..删除假数据.这里要分类.备个份.
            for (item in collectionList) {
                //说明不是假数据.就保存在列表中.
                if (item.video != null) {
                    // Only items that carry a video are kept. The filtered list is used only for
                    // video collections; music collections pass the full list unchanged. For
                    // example, 3 items with one null video show 2 tiles in video mode and 3 in
                    // music mode.
                    collectionLists.add(item)
                }
            }
            //如果type=true是视频.否则是音频
            collectionMusicAdapter = CollectionMusicAdapter(activity!!, if (isVideo) collectionLists else collectionList) //加载adapter
            // The listener captures isVideo from this call, so every tap follows the mode of the
            // list that was loaded.
            collectionMusicAdapter.setOnItemClickListener(object :CollectionMusicAdapter.OnItemClickListener{//item点击事件.
                override fun onItemClick(
                    itemView: View,
                    position: Int,
                    data: CollectionListDto.CollectionList
                ) {
                    if(isVideo){//如果是视频.跳转到视频播放界面..这里
                        // In video mode every shown item already has a video, so the toast is only
                        // a guard.
                        if (data.video == null) {
                            ToastUtils.showToast(activity!!, "当前视频信息有误,无法播放")
                        } else {
                            val intent = Intent(context, VideoDetailsActivity::class.java)
                            val bundle = Bundle()
                            bundle.putSerializable("BUNDLE", data)
                            bundle.putInt("INT_TYPE", 4) //4是来自UserCenter的收藏
                            intent.putExtra("BUNDLE", bundle)
                            // The cover view is looked up in the host activity and may be null
                            // when the layout has no such view.
                            val transitionOptions = EasyTransitionOptions.makeTransitionOptions(activity,
                                activity?.findViewById<View>(R.id.video_img_cover)
                            )
                            EasyTransition.startActivity(intent, transitionOptions)
                        }
                    }else{//如果是音乐.需要跳转到音乐界面..在跳转时候将数据转换为TypeListDto.TypeList然后传给CollectionMusicSpecialActivity,
                        // Maps the collected music special into the TypeList shape the next screen
                        // reads. A null img_x becomes an empty string, and two of the fields are
                        // always passed as empty strings.
                        val typeListDto = TypeListDto.TypeList(data.music_special.id,
                            data.music_special.title,
                            data.type,
                            "",
                            data.value,
                            data.music_special.description,
                            data.music_special.img,
                            data.music_special.img_x?:"",
                            "",
                            data.music_special.sort)
                        val intent = Intent(context, CollectionMusicSpecialActivity::class.java)
                        val bundle = Bundle()
                        bundle.putSerializable("BUNDLE", typeListDto)
                        // img_style is not one of the TypeList constructor arguments, so it
                        // travels as a separate extra in the same bundle.
                        bundle.putInt("imgStyle",data.music_special.img_style)
                        intent.putExtra("BUNDLE", bundle)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        val transitionOptions = EasyTransitionOptions.makeTransitionOptions(activity,
                            activity?.findViewById<View>(R.id.video_img_cover)
                        )
                        EasyTransition.startActivity(intent, transitionOptions)
                    }
                }
            })
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.user_collection_music_rv)
            // A new adapter replaces any earlier one on each successful load.
            recyclerView.adapter = collectionMusicAdapter
        }else{//没有数据
            requireView().findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.empty)
        }
    }


    override fun editInfoSuccess(userInfo: UserInfoDto.UserInfo) {

    }

    override fun editPhotoSuccess(photoImgDto: PhotoImgDto) {

    }

    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {
    }

    override fun getInfoSuccess(userInfo: UserInfoDto.UserInfo) {
    }

    override fun getMessageSuccess(messageDto: MessageDto) {
    }

    /**
     * The view is touched only while an activity is attached. The loading view is set to done
     * rather than empty, and the message is shown as a toast.
     */
    override fun onError(errorMsg: String) {
        if (activity!=null){
            requireView().findViewById<LoadingView>(R.id.loadingview).notifyDataChanged(LoadingView.State.done)
            ToastUtils.showToast(activity!!,errorMsg)
        }
    }

    override fun scanQR(scanQRDto: ScanQRDto) {
    }
}
