/*
 * Binds one recommendation group: its title plus a horizontal list of apps drawn by
 * AppGridImageAdapter. The inner layout manager and adapter are rebuilt on every setData, while
 * the divider is added only once per holder. Tapping an app opens AppDetailActivity with a
 * shared-element transition from nhc and, when a user was stored, writes a click log.
 */
package com.xh.starloop.mvp.app.viewholder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lemon.view.adapter.BaseViewHolder

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.common.LogOperation
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.app.adapter.AppGridImageAdapter
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.ui.activity.AppDetailActivity
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.view.MyDividerItemDecoration

import java.io.Serializable

class AppRecommendViewHolder(parent: ViewGroup, private var ctx: Context, private var nhc: ImageView)
    : BaseViewHolder<AppRecommendationDto.AppRecommendation>(parent, R.layout.adapter_app_recommon_layout) {
    private lateinit var title: TextView
    private lateinit var rv: RecyclerView
    /**
     * Read once when the holder is built, so a user stored later is not seen by this holder; a
     * null value skips the click log.
     */
    private var userModel: UserModel? = SharedPreferencesUtils.getObject("USER_MODEL", UserModel::class.java)

    override fun onInitializeView() {
        super.onInitializeView()
        title = findViewById(R.id.adapter_app_recommend_name)
        rv = findViewById(R.id.adapter_app_recommend_rv)
    }

    override fun setData(data: AppRecommendationDto.AppRecommendation) {
        super.setData(data)
        title.text = data.title
        val manager = LinearLayoutManager(ctx)
        manager.orientation = RecyclerView.HORIZONTAL
        rv.layoutManager = manager
        val adapter = AppGridImageAdapter(ctx, data.apps, data.img_style.toString())
        //复用时只添加一次分割线
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(MyDividerItemDecoration(ctx, 0, 40, R.color.white))
        }
        rv.adapter = adapter
        // Caches as many item views as there are apps, so a row of 8 apps keeps all 8 views
        // instead of rebinding them when scrolled back.
        rv.setItemViewCacheSize(data.apps.size)
        //点击打开应用详情页，带过渡动画
        adapter.setItemClickListener(object : AppGridImageAdapter.MyItemClickListener {
            override fun onItemClick(view: View, position: Int, app: AppRecommendationDto.AppRecommendation.App) {
                val intent = Intent(ctx, AppDetailActivity::class.java)
                val bundle = Bundle()
                // The detail screen gets the app under BUNDLE and INT_TYPE as 1, wrapped in a
                // bundle that is itself put under the BUNDLE extra.
                bundle.putSerializable("BUNDLE", app as Serializable)
                bundle.putInt("INT_TYPE", 1)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("BUNDLE", bundle)
                // ctx is cast to Activity here, so this holder must be built with an Activity
                // context or the click throws ClassCastException.
                EasyTransition.startActivity(intent, EasyTransitionOptions.makeTransitionOptions(ctx as Activity, nhc))
                if (userModel != null) {
                    LogOperation.writeLogs(ctx, "AppRecommendViewHolder"
                            , "click", app.toString(), userModel?.id.toString())
                }
            }
        })
    }

    override fun onItemViewClick(data: AppRecommendationDto.AppRecommendation) {
        super.onItemViewClick(data)
    }
}
