/*
 * Shows the details of one video cover and lets the user pick an episode to send to a hardware
 * control screen. onCreate reads an INT_TYPE code and a serialized item from the "BUNDLE" extra
 * and derives the cover id cid from them. It then asks VideoPresenter for the cover basics, for
 * page 0 of the cover's videos and, when a user is stored, for the collection state. The presenter
 * answers through the VideoContract.IView callbacks: getCoverBasicSuccess fills the page and a
 * preview row, getCoverVideosSuccess stores a page of videos, and the collect callbacks set
 * isCollect and the heart icon. showVideoCount builds the bottom-dialog picker from the shared
 * fields videoCount, page and coverVideosDto, and every episode choice ends in
 * gotoHardwareActivity with videoId set first.
 */
package com.xh.starloop.mvp.video.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.hedgehog.ratingbar.RatingBar
import com.xh.starloop.GlideApp
import com.xh.starloop.R
import com.xh.starloop.common.LogOperation
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.hardware.ui.activity.HardwareControlActivity
import com.xh.starloop.mvp.login.ui.activity.LoginActivity
import com.xh.starloop.mvp.music.model.dto.CodeMessageDto
import com.xh.starloop.mvp.usercenter.model.dto.CollectionListDto
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.ChannelDto
import com.xh.starloop.mvp.video.model.dto.CoverBasicDto
import com.xh.starloop.mvp.video.model.dto.CoverVideosDto
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.model.dto.VideoDto
import com.xh.starloop.mvp.video.model.dto.VideoPushDto
import com.xh.starloop.mvp.video.model.dto.VideoRecommendDto
import com.xh.starloop.mvp.video.model.dto.VideoSearchDto
import com.xh.starloop.mvp.video.model.dto.VideoSpecialDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter
import com.xh.starloop.util.FastBlur
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.CircleRelativeLayout
import com.xh.starloop.view.DyncLayout
import com.xh.starloop.view.RoundImageView
import es.dmoral.toasty.Toasty

/**
 * Acts as its own click listener for the back, play, episode-count and heart views, and as the
 * view side of VideoContract, so presenter results land on the methods below; the callbacks this
 * screen does not use are left empty.
 */
class VideoDetailsActivity : BaseAppCompatActivity(), View.OnClickListener,
    VideoContract.IView {

    /**
     * Built at field initialization with this activity as its view, so it exists before onCreate
     * sends the first requests.
     */
    private var presenter: VideoPresenter = VideoPresenter(this)

    /**
     * Set only when INT_TYPE is 0 or 9, where its value field serves as the cover id; being
     * lateinit, reading it under any other code throws.
     */
    private lateinit var recommendVideo: VideoRecommendDto.VideoRecommend.Video

    /**
     * Set only when INT_TYPE is 1, where its id field is the cover id.
     */
    private lateinit var video: VideoDto.Videos.Video

    /**
     * Zero-based index of the 100-episode page last requested; onCreate asks for page 0, and a tab
     * click in the picker sets it to that tab's index, which also offsets the grid labels.
     */
    private var page = 0
    /**
     * Total episode count that drives the picker tabs and header; set from episode_all in
     * getCoverBasicSuccess for episode covers.
     */
    private var videoCount = 0
    /**
     * Cover id used by every presenter request and log call; it stays empty when INT_TYPE matches
     * no branch, and then no cover request is sent.
     */
    private var cid = ""
    /**
     * Null until getCoverBasicSuccess runs; play, the hardware push data and the picker's
     * updated-episode label each check it first.
     */
    private var coverBasicDto: CoverBasicDto? = null
    /**
     * Set only by a getCoverVideosSuccess with ret == 0; until then the picker counts episode_all
     * and shows no episodes.
     */
    private lateinit var coverVideosDto: CoverVideosDto
    /**
     * Stored login read from shared preferences; null means logged out, which skips the collection
     * request and logging and sends a heart click to LoginActivity.
     */
    private var userModel: UserModel? = null
    /**
     * Collection state as the collect callbacks last set it; the heart click reads it to choose
     * between collect and collectionCancel.
     */
    private var isCollect = false
    /**
     * v_id of the episode to push; each caller sets it just before gotoHardwareActivity reads it.
     */
    private var videoId = ""
    /**
     * Created in onCreate before any request goes out, because getCoverVideosSuccess reads
     * isShowing, and reading an uninitialized lateinit throws.
     */
    private lateinit var bottomDialog: Dialog
    /**
     * Passed to showVideoCount as isLoad: true when the picker is opened, so the dialog is shown;
     * false after a tab click, so a page reply only rebuilds the dialog that is already showing.
     */
    private var isFirstLoad = true
    /**
     * Loading dialog shown in onCreate and dismissed either when the blurred backdrop is set or
     * when onError runs.
     */
    var pd: ProgressDialog? = null

    /**
     * Sets up the loading dialog, the user, the picker dialog and the first requests, in that
     * order; the click listeners are registered only after the requests are sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_video_details_layout)
        val bottomDialog = Dialog(this, R.style.BottomDialog)
        this.bottomDialog=bottomDialog
        // A missing stored object leaves userModel null and puts the screen in logged-out mode.
        userModel=SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
         pd= ProgressDialog(this)
        pd!!.show()
        // Each code carries a different serialized class under the same "BUNDLE" key. The branch
        // casts it, takes the cover id from that class's own field, and requests the basics and
        // page 0 of the videos.
        when (intent.getBundleExtra("BUNDLE").getInt("INT_TYPE")) {
            1 -> {
                // Kept in a field because the heart click later reads video.id again.
                this.video = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoDto.Videos.Video
                presenter.get_cover_basic(video.id)
                cid = video.id
                presenter.getCoverVideos(cid, page)
            }
            2 -> {
                presenter.get_cover_basic((intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSpecialDto.VideoSpical).video_id)
                cid = (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSpecialDto.VideoSpical).video_id
                presenter.getCoverVideos(cid, page)
            }
            3 -> {
                presenter.get_cover_basic((intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSearchDto.VideoSearch.Video).cover_id)
                cid = (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSearchDto.VideoSearch.Video).cover_id
                presenter.getCoverVideos(cid, page)
            }
            4 -> {
                presenter.get_cover_basic((intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as CollectionListDto.CollectionList).video.video_id)
                cid = (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as CollectionListDto.CollectionList).video.video_id
                presenter.getCoverVideos(cid, page)
            }
            5 ->{
                // A TypeList passed with code 5 must carry a value; the !! assertion throws
                // otherwise.
                presenter.get_cover_basic((intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as TypeListDto.TypeList).value!!)
                cid = (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as TypeListDto.TypeList).value!!
                presenter.getCoverVideos(cid, page)
            }
            // Codes 0 and 9 share one branch, and both expect a VideoRecommend.Video whose value
            // is the cover id.
            0, 9 -> {
                this.recommendVideo = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoRecommendDto.VideoRecommend.Video
                presenter.get_cover_basic(recommendVideo.value)
                cid = recommendVideo.value
                presenter.getCoverVideos(cid, page)
            }
        }
        // The collection state is requested only for a logged-in user, so a logged-out user sees
        // the heart icon the layout starts with.
        if (userModel != null)
            presenter.isCollected(userModel?.id.toString(), "video", cid)

        // Registers this activity for the back, play, episode-count and heart views; onClick tells
        // them apart by comparing the tapped view with fresh findViewById lookups.
        initClickListener()

    }

    private fun initClickListener() {
        findViewById<ImageView>(R.id.activity_video_details_play).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.activity_video_details_update_count_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.activity_video_deatils_layout_back_img).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.activity_video_details_update_count_ll).setOnClickListener(this)
        findViewById<ImageView>(R.id.activity_video_deatils_layout_heart).setOnClickListener(this)
    }

    /**
     * Builds the episode picker into bottomDialog and shows it only when isLoad is true. A new
     * content view is inflated on every call and replaces the old one, so a later call redraws the
     * tabs and grid from the current page, videoCount and coverVideosDto. The top row holds one
     * tab per block of 100 episodes, and the grid holds one square button per loaded video.
     */
    @SuppressLint("NewApi", "ClickableViewAccessibility")
    private fun showVideoCount(isLoad: Boolean) {

        var contentView =
            LayoutInflater.from(this).inflate(R.layout.video_details_show_dialog_layout, null) as RelativeLayout

        contentView.layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        contentView.setPadding(0, ScreenUtils.dip2px(this, 29.482f), 0, 0)

        val slview = contentView.findViewById<ScrollView>(R.id.slview)
        val btn_update_text = contentView.findViewById<TextView>(R.id.btn_update_text)

        val dyncLayout = slview.findViewById<DyncLayout>(R.id.item_video_details_show_dialog_ll)
        dyncLayout.parent.requestDisallowInterceptTouchEvent(true)

        dyncLayout.removeAllViews()

        val video_count = contentView.findViewById<TextView>(R.id.video_count)
        val count_ll = contentView.findViewById<LinearLayout>(R.id.count_ll)

        // The dialog's count comes from rsp_num, not episode_all, once the cover videos have loaded.
        if (this::coverVideosDto.isInitialized) {
            videoCount = coverVideosDto.data.rsp_num
        }

        // Integer division gives the last tab index, and the loop runs 0..num_count inclusive, so
        // there is one more tab than full hundreds: 80 episodes give num_count 0 and one tab, and
        // 250 give num_count 2 and three tabs.
        val num_count = videoCount / 100
        if (num_count >= 0) {

            var type_count = 0

            for (i in 0..num_count) {

                val viewItem =
                    LayoutInflater.from(this).inflate(R.layout.item_video_details_show_dialog_layout, null)

                // The tab's view id equals its position in count_ll, which lets the click handler
                // below match v.id against the child index j.
                viewItem.id = i

                count_ll.addView(viewItem)

                val item_video_count_text = viewItem.findViewById<TextView>(R.id.item_video_count_text)

                // 每页 100 集，标签为上一页结尾 +1 到本页结尾
                val start = type_count + 1
                // With fewer than 100 episodes the single tab ends at videoCount, so 80 episodes
                // read "1-80". Otherwise tab i ends at (i + 1) * 100 and starts one past the
                // previous end, so tab 1 reads "101-200".
                type_count = videoCount
                if (type_count >= 100) {
                    type_count = (i + 1) * 100
                }

                item_video_count_text.text = start.toString() + "-" + type_count
                // The first tab is given the selected colour each time the picker is built.
                val childAt = count_ll.getChildAt(0) as LinearLayout
                val viewById = childAt.findViewById<TextView>(R.id.item_video_count_text)
                viewById.setTextColor(resources.getColor(R.color.blue009dfe))
                // A tab click records the page, requests that page's videos and clears
                // isFirstLoad. The tab colours change at once, but the grid is redrawn only later,
                // by getCoverVideosSuccess.
                viewItem.setOnClickListener(object : View.OnClickListener {
                    @SuppressLint("ResourceType")
                    override fun onClick(v: View) {
                        page = i
                        presenter.getCoverVideos(cid, i)
                        isFirstLoad = false
                        // Walks every tab so that only the one whose id matches the tapped view
                        // turns blue and all the others turn grey.
                        val childCount = count_ll.childCount
                        for (j in 0 until childCount) {
                            if (v.id == j) {
                                val viewById = count_ll.getChildAt(j).findViewById<TextView>(R.id.item_video_count_text)
                                viewById.setTextColor(resources.getColor(R.color.blue009dfe))
                            } else {
                                val viewById = count_ll.getChildAt(j).findViewById<TextView>(R.id.item_video_count_text)
                                viewById.setTextColor(resources.getColor(R.color.color99999))
                            }
                        }
                    }
                })
            }
        }
        // The header range always starts at 1 and ends at videoCount, after rsp_num has replaced
        // it when a page has loaded.
        video_count.text = ("1-" + videoCount)

        // Shows episode_updated in parentheses once the cover basics exist; until then the
        // layout's own text stays.
        if (coverBasicDto != null) {
            btn_update_text.text = "(${coverBasicDto?.data?.episode_updated})"
        }

        // The grid shows the loaded page of 100: button i is episode page * 100 + i and reads
        // videos[i - 1].
        val videos = if (this::coverVideosDto.isInitialized) coverVideosDto.data.videos else listOf()
        // Uses a 1-based index; an empty or not yet loaded page leaves the grid empty, because
        // 1..0 is an empty range.
        for (i in 1..videos.size) {
            val itemLayout = layoutInflater.inflate(R.layout.item_video_detail_video_count_layout, null)
            val item_video_detail_video_count_text =
                itemLayout.findViewById<TextView>(R.id.item_video_detail_video_count_text)
            // The screen width minus a fixed dp margin is split six ways and used for both sides,
            // so each button is square; on a 1080 px screen where the margin converts to 324 px,
            // each button is 126 px.
            val width = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 108.104f)) / 6
            item_video_detail_video_count_text.layoutParams = LinearLayout.LayoutParams(width, width)
            item_video_detail_video_count_text.gravity = Gravity.CENTER
            // Returning true for every event keeps this button receiving the gesture after
            // ACTION_DOWN, so ACTION_UP arrives. Down paints the selected look, cancel and up
            // restore the normal one, and only up pushes the episode.
            item_video_detail_video_count_text.setOnTouchListener(View.OnTouchListener { v, event ->
                when (event.action) {
                    //触摸取消
                    MotionEvent.ACTION_CANCEL -> {
                        item_video_detail_video_count_text.background =
                            resources.getDrawable(R.drawable.item_video_shape_nomal)
                        item_video_detail_video_count_text.setTextColor(resources.getColor(R.color.black))
                    }
                    //手指按下
                    MotionEvent.ACTION_DOWN -> {
                        item_video_detail_video_count_text.setTextColor(resources.getColor(R.color.white))
                        item_video_detail_video_count_text.background =
                            resources.getDrawable(R.drawable.item_video_shape_select)
                    }
                    //手指抬起
                    MotionEvent.ACTION_UP -> {
                        item_video_detail_video_count_text.background =
                            resources.getDrawable(R.drawable.item_video_shape_nomal)
                        item_video_detail_video_count_text.setTextColor(resources.getColor(R.color.black))
                        // Grid button i maps to videos[i - 1] of the loaded page; the dialog
                        // closes after the hardware screen has been started.
                        videoId = videos[i - 1].v_id
                        gotoHardwareActivity()
                        bottomDialog.dismiss()
                    }
                }
                true
            })
            // The label is offset by the page: on page 1 the third button reads 103.
            item_video_detail_video_count_text.text = (page * 100 + i).toString()
            dyncLayout.addView(itemLayout)
        }
        // The width is forced to the full display width after setContentView, and the window is
        // pinned to the bottom of the screen.
        bottomDialog.setContentView(contentView)
        val layoutParams = contentView.layoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        contentView.layoutParams = layoutParams
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        // When isLoad is false the dialog is only redrawn; a dialog that is already showing stays
        // up with the new content.
        if (isLoad) {
            bottomDialog.show()
        }

    }

    /**
     * Opens HardwareControlActivity with control type 1 and, as JSON push data, the cover's c_id
     * and the current videoId; it then logs the push for a logged-in user. The caller must set
     * videoId first.
     */
    private fun gotoHardwareActivity() {
        val hardwareIntent = Intent(this, HardwareControlActivity::class.java)
        hardwareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        hardwareIntent.putExtra("control_type", 1)
        // Without cover basics the intent carries only the control type and no push data.
        if (coverBasicDto != null) {
            hardwareIntent.putExtra(
                "push_data_string",
                VideoPushDto.VideoPush(coverBasicDto!!.data.c_id, videoId).coverToJson()
            )
        }
        startActivity(hardwareIntent)
        // Logging uses the fixed source name "VideoSpecialActivity" and is skipped for logged-out
        // users.
        if (userModel != null)
            LogOperation.writeLogs(
                this@VideoDetailsActivity,
                "VideoSpecialActivity", "push_play_video",
                videoId, userModel?.id.toString()
            )
    }

    /**
     * VideoContract.IView callbacks this screen does not use; each one ignores its result.
     */
    override fun getChannelSuccess(channelDto: ChannelDto) {

    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {

    }

    override fun getFilterSuccess(filterDto: FilterDto) {

    }

    override fun getVideoListSuccess(videoDto: VideoDto) {

    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {

    }

    override fun getVideoSpecialContentSuccess(videoSpecialDto: VideoSpecialDto) {

    }

    override fun getVideoSearchSuccess(videoSearchDto: VideoSearchDto) {

    }

    /**
     * Stores the cover basics and fills in the score, poster, blurred backdrop, title, rating,
     * directors, episode section, cast and description. For episode covers it also sets videoCount
     * and builds the preview row. It runs again after each heart click, because that click
     * re-requests the basics.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    override fun getCoverBasicSuccess(coverBasicDto: CoverBasicDto) {
        this.coverBasicDto = coverBasicDto
        val activity_video_details_score = findViewById<TextView>(R.id.activity_video_details_score)
        activity_video_details_score.text = coverBasicDto.data.score
        // The poster shows the app icon both while it loads and when loading fails.
        GlideApp.with(this)
            .load(coverBasicDto.data.ver_pic_url)
            .error(R.mipmap.common_starloop_icon)
            .placeholder(R.mipmap.common_starloop_icon)
            .into(findViewById<RoundImageView>(R.id.activity_video_details_cover))


        // The horizontal picture is loaded as a bitmap, blurred through FastBlur and set as the
        // backdrop. On success only this callback closes the loading dialog, so a backdrop that
        // never loads leaves the dialog up unless onError runs.
        Glide.with(this)
            .asBitmap()
            .load(coverBasicDto.data.hori_pic_url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val rsBlur = FastBlur.rsBlur(this@VideoDetailsActivity, resource, 40, 0.125f)
                    findViewById<ImageView>(R.id.igm).setImageBitmap(rsBlur)
                    runOnUiThread {
                        if (pd!=null)
                            if (pd!!.isShowing) {
                                pd!!.dismiss()
                            }
                    }
                }
            })

        val activity_video_details_title = findViewById<TextView>(R.id.activity_video_details_title)
        activity_video_details_title.text = coverBasicDto.data.title.toString()

        val score = coverBasicDto.data.score

        // An empty score skips the rating bar. A non-empty score must parse as a float, and
        // halving maps it onto five stars, so "8.6" shows 4.3 stars.
        val length = score.length
        if (length > 0) {
            val stars = score.toFloat() / 2
            findViewById<RatingBar>(R.id.activity_video_details_ratingbar).setStarCount(5)
            findViewById<RatingBar>(R.id.activity_video_details_ratingbar).setStar(stars)
        }

        // Director names are appended one after another with no separator between them.
        val director = coverBasicDto.data.directors
        if (director != null && !director.isEmpty()) {
            var directorNames = ""
            for (name in director) {
                directorNames += name
            }
            val activity_video_details_director = findViewById<TextView>(R.id.activity_video_details_director)
            activity_video_details_director.text = "导演:$directorNames"
        }


        // Only cover types 2, 3 and 10 get the updated-episode label, the picker count and the
        // preview row; every other type hides the count row and the xj label.
        when (coverBasicDto.data.c_type) {
            2, 3, 10 -> {
                val episode_updated = coverBasicDto.data.episode_updated
                // An empty episode_updated hides the arrow image jt but keeps the count row
                // itself.
                if (episode_updated.isNotEmpty()) {
                    val activity_video_details_update_count =
                        findViewById<TextView>(R.id.activity_video_details_update_count)
                    activity_video_details_update_count.text = "($episode_updated)"
                } else {
                    val activity_video_details_update_img = findViewById<ImageView>(R.id.jt)
                    activity_video_details_update_img.visibility = View.INVISIBLE
                }

                val episode_all = coverBasicDto.data.episode_all
                if (episode_all.isNotEmpty()) {
                    // showVideoCount overwrites this with rsp_num once the cover videos have
                    // loaded.
                    videoCount = episode_all.toInt()
                }

                // Removes three fixed text fragments from episode_updated so that the remaining
                // digits parse with toInt; any other leftover text makes toInt throw.
                val updatedCount = coverBasicDto.data.episode_updated.replace("更新至", "").replace("集", "").replace("全", "")
                if (updatedCount.isNotEmpty()) {
                    // Cleared first because this method runs again after every heart click and
                    // would otherwise append a second row.
                    findViewById<LinearLayout>(R.id.activity_video_details_xj_ll).removeAllViews()
                    var count = updatedCount.toInt()
                    // The preview row is capped at 10 buttons: an update count of 24 shows buttons
                    // 1 to 10.
                    if (count >= 10) {
                        count = 10
                    }
                    for (index in 0 until count) {
                        val item_video_detail_jx_layout = layoutInflater.inflate(R.layout.item_video_detail_jx_layout, null)
                        val item_video_detail_xj_text = item_video_detail_jx_layout.findViewById<TextView>(R.id.item_video_detail_xj_text)
                        // The id is set to the index, but the touch handler below reads the
                        // captured index, not the id.
                        item_video_detail_xj_text.id = index
                        item_video_detail_xj_text.text = (index + 1).toString()
                        item_video_detail_xj_text.setOnTouchListener(object :View.OnTouchListener{
                            @SuppressLint("ResourceAsColor")
                            override fun onTouch(v: View, event: MotionEvent): Boolean {
                                when (event.action) {
                                    //触摸取消
                                    MotionEvent.ACTION_CANCEL -> {
                                        item_video_detail_xj_text.background = resources.getDrawable(R.drawable.item_video_shape_nomal)
                                        item_video_detail_xj_text.setTextColor(resources.getColor(R.color.black))
                                    }
                                    //手指按下
                                    MotionEvent.ACTION_DOWN -> {
                                        item_video_detail_xj_text.setTextColor(resources.getColor(R.color.white))
                                        item_video_detail_xj_text.background = resources.getDrawable(R.drawable.item_video_shape_select)
                                    }
                                    //手指抬起
                                    MotionEvent.ACTION_UP -> {
                                        item_video_detail_xj_text.background = resources.getDrawable(R.drawable.item_video_shape_nomal)
                                        item_video_detail_xj_text.setTextColor(resources.getColor(R.color.black))
                                        // A preview button plays coverBasicDto.data.videos[index],
                                        // taken from the cover basics rather than from the paged
                                        // coverVideosDto; there is no dialog to dismiss here.
                                        videoId  =coverBasicDto.data.videos[index].v_id
                                        gotoHardwareActivity()
                                    }
                                }
                                // Consuming every event is what lets ACTION_UP reach this listener
                                // after ACTION_DOWN.
                                return true
                            }
                        })
                        findViewById<LinearLayout>(R.id.activity_video_details_xj_ll).addView(item_video_detail_jx_layout)
                    }

                } else {
                    val xj = findViewById<TextView>(R.id.xj)
                    xj.visibility = View.GONE
                }
            }
            else -> {
                // Made invisible rather than gone, so the row keeps its space in the layout.
                val activity_video_details_update_count_ll =
                    findViewById<LinearLayout>(R.id.activity_video_details_update_count_ll)
                activity_video_details_update_count_ll.visibility = View.INVISIBLE
                val xj = findViewById<TextView>(R.id.xj)
                xj.visibility = View.GONE
            }
        }

        // With no cast, the cast label and its scroller are hidden; the row is still cleared
        // below.
        if (coverBasicDto.data.star_infos.size == 0) {
            val yy = findViewById<TextView>(R.id.yy)
            yy.visibility = View.GONE
            val hsv_star = findViewById<HorizontalScrollView>(R.id.hsv_star)
            hsv_star.visibility = View.GONE
        }
        // Cleared before adding, so a repeated getCoverBasicSuccess does not duplicate the cast.
        findViewById<LinearLayout>(R.id.activity_video_details_star_ll).removeAllViews()
        for (i in 0 until coverBasicDto.data.star_infos.size) {
            val item_video_detail_star_layout = layoutInflater.inflate(R.layout.item_video_detail_star_layout, null)
            val item_video_detail_star = item_video_detail_star_layout.findViewById<CircleRelativeLayout>(R.id.item_video_detail_star)
            val item_video_detail_star_name =
                item_video_detail_star_layout.findViewById<TextView>(R.id.item_video_detail_star_name)
            Glide.with(this)
                .load(coverBasicDto.data.star_infos[i].face_url)
                .into(item_video_detail_star)
            item_video_detail_star_name.text = coverBasicDto.data.star_infos[i].star_name
            findViewById<LinearLayout>(R.id.activity_video_details_star_ll).addView(item_video_detail_star_layout)
        }
        val activity_video_details_desc = findViewById<TextView>(R.id.activity_video_details_desc)
        activity_video_details_desc.text = coverBasicDto.data.c_description
    }

    /**
     * Shows the error text and closes the loading dialog if it is still up; nothing else is reset,
     * so the fields keep their last values.
     */
    override fun onError(errorMsg: String) {
        ToastUtils.showToast(this, errorMsg);
        if (pd!=null)
            if (pd!!.isShowing)
                pd!!.dismiss()
    }

    /**
     * Picks the action by comparing the tapped view with the view found under each id.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<LinearLayout>(R.id.activity_video_deatils_layout_back_img) -> {
                super.onBackPressed()
            }
            findViewById<ImageView>(R.id.activity_video_details_play) -> {
                // Play needs cover basics with at least one video and then starts the first one;
                // otherwise it only shows a toast.
                if (coverBasicDto == null || coverBasicDto!!.data == null || coverBasicDto!!.data.videos.size<=0) {
                    Toast.makeText(this, "获取的数据异常,无法播放", Toast.LENGTH_SHORT).show();
                    return;
                }

                videoId = coverBasicDto!!.data.videos[0].v_id;
                gotoHardwareActivity();
            }
            // Opening the picker sets isFirstLoad so that showVideoCount shows the dialog, built
            // from whatever page is already loaded.
            findViewById<LinearLayout>(R.id.activity_video_details_update_count_ll) -> {
                isFirstLoad = true;
                showVideoCount(isFirstLoad);
            }
            // Logged-out users are sent to LoginActivity. For logged-in users the steps run in
            // this order: the cover basics and collection state are re-requested, then the action
            // follows the isCollect value held before that reply arrives, then the action is
            // logged with the current cid.
            findViewById<ImageView>(R.id.activity_video_deatils_layout_heart) -> {
                if (userModel == null) {
                    val intent = Intent(this, LoginActivity::class.java);
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                    startActivity(intent);
                } else {
                    // Only code 1 also re-requests the current page of videos; code 5 reuses the
                    // cid set in onCreate.
                    when (intent.getBundleExtra("BUNDLE").getInt("INT_TYPE")) {
                        1 -> {
                            this.video = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoDto.Videos.Video
                            presenter.get_cover_basic(video.id)
                            cid = video.id
                            presenter.getCoverVideos(cid, page)
                            presenter.isCollected(userModel?.id.toString(), "video", video.id)
                        }
                        2 -> {
                            presenter.get_cover_basic((intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSpecialDto.VideoSpical).video_id)
                            cid = (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSpecialDto.VideoSpical).video_id
                            presenter.isCollected(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSpecialDto.VideoSpical).video_id)
                        }
                        3 -> {
                            presenter.get_cover_basic((intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSearchDto.VideoSearch.Video).cover_id)
                            cid = (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSearchDto.VideoSearch.Video).cover_id
                            presenter.isCollected(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSearchDto.VideoSearch.Video).cover_id)
                        }
                        4 -> {
                            presenter.get_cover_basic((intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as CollectionListDto.CollectionList).video.video_id)
                            cid = (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as CollectionListDto.CollectionList).video.video_id
                            presenter.isCollected(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as CollectionListDto.CollectionList).video.video_id)
                        }
                        5 -> {
                            presenter.get_cover_basic(cid)
                            presenter.isCollected(userModel?.id.toString(), "video", cid)
                        }
                        0, 9 -> {
                            this.recommendVideo = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoRecommendDto.VideoRecommend.Video
                            presenter.get_cover_basic(recommendVideo.value)
                            cid = recommendVideo.value
                            presenter.isCollected(userModel?.id.toString(), "video", recommendVideo.value)
                        }
                    }
                    // Calls collectionCancel when isCollect is true and collect otherwise, each
                    // with the same id the re-request above used.
                    if (isCollect) {
                        when (intent.getBundleExtra("BUNDLE").getInt("INT_TYPE")) {
                            1 -> {
                                this.video = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoDto.Videos.Video
                                presenter.collectionCancel(userModel?.id.toString(), "video", video.id)
                            }
                            2 -> {
                                presenter.collectionCancel(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSpecialDto.VideoSpical).video_id)
                            }
                            3 -> {
                                presenter.collectionCancel(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSearchDto.VideoSearch.Video).cover_id)
                            }
                            4 -> {
                                presenter.collectionCancel(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as CollectionListDto.CollectionList).video.video_id)
                            }
                            5 -> presenter.collectionCancel(userModel?.id.toString(), "video", cid)
                            0, 9 -> {
                                this.recommendVideo = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoRecommendDto.VideoRecommend.Video
                                presenter.collectionCancel(userModel?.id.toString(), "video", recommendVideo.value)
                            }
                        }
                        if (userModel != null)
                            LogOperation.writeLogs(
                                this@VideoDetailsActivity,
                                "VideoSpecialActivity", "cancel_collected_video",
                                cid, userModel?.id.toString()
                            )
                    } else {
                        when (intent.getBundleExtra("BUNDLE").getInt("INT_TYPE")) {
                            1 -> {
                                this.video = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoDto.Videos.Video
                                presenter.collect(userModel?.id.toString(), "video", video.id)
                            }
                            2 -> {
                                presenter.collect(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSpecialDto.VideoSpical).video_id)
                            }
                            3 -> {
                                presenter.collect(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoSearchDto.VideoSearch.Video).cover_id)
                            }
                            4 -> {
                                presenter.collect(userModel?.id.toString(), "video", (intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as CollectionListDto.CollectionList).video.video_id)
                            }
                            5 -> presenter.collect(userModel?.id.toString(), "video", cid)
                            0, 9 -> {
                                this.recommendVideo = intent.getBundleExtra("BUNDLE").getSerializable("BUNDLE") as VideoRecommendDto.VideoRecommend.Video
                                if (userModel != null)
                                    presenter.collect(userModel?.id.toString(), "video", recommendVideo.value)
                            }
                        }
                        if (userModel != null)
                            LogOperation.writeLogs(
                                this@VideoDetailsActivity,
                                "VideoSpecialActivity", "collected_video",
                                cid, userModel?.id.toString()
                            )
                    }
                }

            }
        }
    }

    /**
     * Reply code 0 is read as not collected and shows heart_off; any other code is read as
     * collected and shows heart_on.
     */
    override fun isCollectedSuccess(codeMessage: CodeMessageDto) {
        if (codeMessage.code == 0) {
            isCollect = false;
            val activity_video_deatils_layout_heart = findViewById<ImageView>(R.id.activity_video_deatils_layout_heart)
            activity_video_deatils_layout_heart.setImageResource(R.mipmap.heart_off)
        } else {
            val activity_video_deatils_layout_heart = findViewById<ImageView>(R.id.activity_video_deatils_layout_heart)
            activity_video_deatils_layout_heart.setImageResource(R.mipmap.heart_on)
            isCollect = true;
        }
    }

    /**
     * Reply code 0 sets isCollect to true with heart_on; any other code sets it to false with
     * heart_off and a toast.
     */
    override fun collectedCancelSuccess(codeMessageDto: CodeMessageDto) {
        if (codeMessageDto.code == 0) {
            isCollect = true;
            val activity_video_deatils_layout_heart = findViewById<ImageView>(R.id.activity_video_deatils_layout_heart)
            activity_video_deatils_layout_heart.setImageResource(R.mipmap.heart_on)
        } else {
            isCollect = false;
            val activity_video_deatils_layout_heart = findViewById<ImageView>(R.id.activity_video_deatils_layout_heart)
            activity_video_deatils_layout_heart.setImageResource(R.mipmap.heart_off)
            Toasty.success(this, "取消收藏", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Reply code 0 sets isCollect to false with heart_off; any other code sets it to true with
     * heart_on and a toast.
     */
    override
    fun collectSuccess(codeMessageDto: CodeMessageDto) {
        if (codeMessageDto.code == 0) {
            isCollect = false;
            val activity_video_deatils_layout_heart = findViewById<ImageView>(R.id.activity_video_deatils_layout_heart)
            activity_video_deatils_layout_heart.setImageResource(R.mipmap.heart_off)
        } else {
            val activity_video_deatils_layout_heart = findViewById<ImageView>(R.id.activity_video_deatils_layout_heart)
            activity_video_deatils_layout_heart.setImageResource(R.mipmap.heart_on)
            isCollect = true;
            Toasty.success(this, "收藏成功", Toast.LENGTH_SHORT, true).show();
        }
    }

    override
    fun getCoverVideosSuccess(coverVideosDto: CoverVideosDto) {
        // Replies with a non-zero ret are dropped, so the previous page stays and the picker keeps
        // reading the old rsp_num.
        if (coverVideosDto.result.ret == 0) {
            this.coverVideosDto = coverVideosDto
            // The picker is redrawn only while it is open; a closed dialog is rebuilt the next
            // time it is opened.
            if (bottomDialog.isShowing)
                showVideoCount(isFirstLoad)
        }
    }

    /**
     * Unused here; the home recommendation list is ignored.
     */
    override
    fun getVideoHomeSuccess(types: List<VideoRecommendDto.VideoRecommend>) {

    }
}
