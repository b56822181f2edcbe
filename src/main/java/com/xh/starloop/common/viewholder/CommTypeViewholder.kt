/*
 * Binds one TypeListDto.TypeList item to a list row and opens the matching screen when the row is
 * tapped. onInitializeView looks up the row's child views once, and setData relies on those fields
 * to fill the row. setData picks one of four image layouts from img_style, which it reads on every
 * bind from the TypeDto.Type stored in shared preferences under "TYPE_DTO_TYPE". onItemViewClick
 * chooses the target activity from the item's type string and passes the item itself as a
 * Serializable under "BUNDLE", along with an int. The user read from preferences only decides
 * whether the click is logged.
 */
package com.xh.starloop.common.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lemon.view.adapter.BaseViewHolder

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.GlideApp
import com.xh.starloop.R
import com.xh.starloop.common.LogOperation
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.app.ui.activity.AppDetailActivity
import com.xh.starloop.mvp.music.ui.activity.CollectionMusicSpecialActivity
import com.xh.starloop.mvp.video.ui.activity.VideoDetailsActivity
import com.xh.starloop.mvp.video.ui.activity.VideoSpecialActivity
import com.xh.starloop.util.ScreenUtils
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.view.RoundImageView

import java.io.Serializable

class CommTypeViewholder(parent: ViewGroup, private val ctx: Context, private val nhc: ImageView) : BaseViewHolder<TypeListDto.TypeList>(parent, R.layout.item_common_adapter_layout) {

    /**
     * This is read once when the holder is built, so a login that happens later is not seen by
     * holders that already exist.
     */
    private val userModel = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)
    private var title: TextView? = null
    private var img: RoundImageView? = null
    private var imgX: RoundImageView? = null
    private var imgY:RoundImageView? = null
    private var desc: TextView? = null
    private var appImg: RoundImageView? = null
    private var appTitle: TextView? = null
    private var appDesc: TextView? =null
    private var appInstall: Button? = null
    private var appRl: RelativeLayout? =null
    override fun setData(data: TypeListDto.TypeList) {
        super.setData(data)
        title?.text = data.title
        desc?.text = data.description
        // An empty description hides the view instead of leaving a blank line.
        if (data.description != null && data.description != "") {
            desc?.visibility = View.VISIBLE
        } else {
            desc?.visibility = View.GONE
        }
        // This takes the screen width, subtracts 58.965 dp of spacing and splits the rest into
        // three columns. For example, on a 1080 px screen where dip2px returns 177, the width is
        // (1080 - 177) / 3 = 301 px.
        val width = (ScreenUtils.getScreenWidth(ctx) - ScreenUtils.dip2px(ctx, 58.965f)) / 3
       // The stored TypeDto.Type is dereferenced directly, so it must exist before any row is
       // bound.
       val imgStyle: Int = SharedPreferencesUtils.getObject("TYPE_DTO_TYPE", TypeDto.Type::class.java).img_style
        // Only styles 0 to 3 are handled; for any other value, no image view is made visible.
        when(imgStyle){
            //方图
            0 -> {
                img?.visibility = View.VISIBLE
                // Style 0 gives a square image that is width by width.
                val layout: LinearLayout.LayoutParams = LinearLayout.LayoutParams(width,width)
                img?.layoutParams = layout
                GlideApp.with(ctx).load(data.img)
                        .error(R.mipmap.common_starloop_icon)
                        .placeholder(R.mipmap.common_starloop_icon).into(img!!)
            }
            1 -> {
                // Style 1 keeps the size defined in the layout for imgX.
                imgX?.visibility = View.VISIBLE
                GlideApp.with(ctx).load(data.img_x)
                        .error(R.mipmap.common_starloop_icon)
                        .placeholder(R.mipmap.common_starloop_icon).into(imgX!!)
            }
            2 -> {
                // Integer division gives a 2:3 portrait image; with a width of 301 the height is
                // 150 + 301 = 451.
                val height = width/2 + width
                val  layout = LinearLayout.LayoutParams(width, height)
                imgY?.layoutParams = layout
                imgY?.visibility = View.VISIBLE
                GlideApp.with(ctx).load(data.img_y)
                        .error(R.mipmap.common_starloop_icon)
                        .placeholder(R.mipmap.common_starloop_icon).into(imgY!!)
            }
            3 -> {
                // The app style hides the plain title and description set above and shows the app
                // block with its own title and description.
                title?.visibility = View.GONE
                desc?.visibility = View.GONE
                appRl?.visibility = View.VISIBLE
                appTitle?.text = data.title
                appDesc?.text = data.description
                appImg?.visibility = View.VISIBLE
                // The image falls back from img to img_x, and then to the default icon when both
                // are null or empty.
                if (!data.img.isNullOrEmpty()) {
                    GlideApp.with(ctx).load(data.img)
                            .error(R.mipmap.common_starloop_icon)
                            .placeholder(R.mipmap.common_starloop_icon).into(appImg!!)
                } else {
                    if(!data.img_x.isNullOrEmpty()){
                        GlideApp.with(ctx).load(data.img_x)
                                .error(R.mipmap.common_starloop_icon)
                                .placeholder(R.mipmap.common_starloop_icon).into(appImg!!)
                    } else {
                        appImg?.setImageResource(R.mipmap.common_starloop_icon)
                    }

                }
            }
        }
    }

    override fun onInitializeView() {
        super.onInitializeView()
        title = itemView.findViewById(R.id.item_common_adapter_title)
        img = itemView.findViewById(R.id.item_common_adapter_img)
        imgX = itemView.findViewById(R.id.item_common_adapter_img_x)
        imgY = itemView.findViewById(R.id.item_common_adapter_img_y)
        desc = itemView.findViewById(R.id.item_common_adapter_desc)
        appImg = itemView.findViewById(R.id.item_common_adapter_img_app)
        appRl = itemView.findViewById(R.id.apprl)
        appTitle = itemView.findViewById(R.id.app_type_name)
        appDesc = itemView.findViewById(R.id.app_type_desc)
        appInstall = itemView.findViewById(R.id.app_type_install)
    }


    override fun onItemViewClick(data: TypeListDto.TypeList) {
        // Types other than the four listed start nothing, but they still reach the super call
        // below.
        when(data.type){
            "music_special" -> {
                val intent  = Intent(ctx,CollectionMusicSpecialActivity::class.java)
                val bundle = Bundle()
                // The cast requires TypeList to be Serializable, because the receiving screen
                // reads the item back from the bundle.
                bundle.putSerializable("BUNDLE",data as Serializable)
                // The music screen also receives the current img_style, read again from
                // preferences at click time.
                bundle.putInt("imgStyle",SharedPreferencesUtils.getObject("TYPE_DTO_TYPE", TypeDto.Type::class.java).img_style)
                intent.putExtra("BUNDLE",bundle)
                // NEW_TASK is set on every intent, and each one is started through EasyTransition
                // with nhc as the transition view.
                intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
                // The cast requires the holder's context to be an Activity, not an application
                // context.
                val options = EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc)
                EasyTransition.startActivity(intent,options)
                if (userModel != null) {
                    // The log gets the event name, the target screen, the holder's adapter
                    // position and the user id, and it is written only when a stored user exists.
                    LogOperation.writeLogs(ctx, "CommonTypeViewHolder_click_music_special", "CollectionMusicSpecialActivity", this.position.toString(), userModel?.id.toString())
                }
            }
            "app" -> {
               val intent = Intent(ctx,AppDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("BUNDLE",data as Serializable)
                // Each target screen receives its own fixed INT_TYPE value: 2 here, 8 for
                // video_special and 5 for video.
                bundle.putInt("INT_TYPE",2)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("BUNDLE",bundle)
                val options = EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc)
                EasyTransition.startActivity(intent,options)
                if (userModel != null) {
                    LogOperation.writeLogs(ctx, "CommonTypeViewHolder_click_app", "AppDetailActivity", this.position.toString(), userModel?.id.toString())
                }
            }
            "video_special" -> {
                val intent = Intent(ctx,VideoSpecialActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("BUNDLE",data as Serializable)
                bundle.putInt("INT_TYPE",8)
                intent.putExtra("BUNDLE",bundle)
                intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
                val options = EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc)
                EasyTransition.startActivity(intent,options)
                if (userModel != null) {
                    LogOperation.writeLogs(ctx, "CommonTypeViewHolder_click_video_special", "VideoSpecialActivity", this.position.toString(), userModel?.id.toString())
                }
            }
            "video" -> {
                val intent = Intent(ctx,VideoDetailsActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("INT_TYPE",5)
                bundle.putSerializable("BUNDLE",data as Serializable)
                intent.putExtra("BUNDLE",bundle)
                intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK
                val options = EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc)
                EasyTransition.startActivity(intent,options)
                if (userModel != null) {
                    LogOperation.writeLogs(ctx, "CommonTypeViewHolder_click_video", "VideoDetailsActivity", this.position.toString(), userModel?.id.toString())
                }
            }

        }
        // The base click handling runs only after the screen has been started and the click
        // logged.
        super.onItemViewClick(data)
    }
}
