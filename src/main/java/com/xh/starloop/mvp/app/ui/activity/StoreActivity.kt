/*
 * Builds the store screen: a toolbar with a back button, and a vertical list whose rows show each
 * item's picture, title, details and date. onCreate fetches the items with one signed request; the
 * result fills the adapter or raises a toast, and the subscription is kept so onDestroy can cancel
 * it.
 */
package com.xh.starloop.mvp.app.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lemon.view.adapter.BaseViewHolder
import cn.lemon.view.adapter.RecyclerAdapter
import com.bumptech.glide.Glide
import com.xh.starloop.R
import com.xh.starloop.io_main
import com.xh.starloop.model.StoreItemBean
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.net.Network
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.ToastUtils
import io.reactivex.disposables.Disposable

/**
 * The store: pictures with their title, details and date, from api/v1/phoneApp/getImageDetailsList.
 */
class StoreActivity : BaseAppCompatActivity() {
    /**
     * Holds the one list request so it can be cancelled in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_store)
        findViewById<TextView>(R.id.toolbar_layout_title).text = "商城"
        findViewById<View>(R.id.toolbar_layout_back_img).setOnClickListener { finish() }
        val adapter = object : RecyclerAdapter<StoreItemBean>(this) {
            override fun onCreateBaseViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<StoreItemBean> {
                return object : BaseViewHolder<StoreItemBean>(parent, R.layout.item_store_layout) {
                    override fun setData(data: StoreItemBean) {
                        // Glide.with(itemView) ties each picture load to the view's host, and
                        // into() replaces the old load when a recycled row gets new data.
                        Glide.with(itemView).load(data.image).into(itemView.findViewById<ImageView>(R.id.store_item_image))
                        itemView.findViewById<TextView>(R.id.store_item_title).text = data.title
                        itemView.findViewById<TextView>(R.id.store_item_details).text = data.details
                        itemView.findViewById<TextView>(R.id.store_item_created_at).text = data.created_at
                    }
                }
            }
        }
        val list = findViewById<RecyclerView>(R.id.store_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // Signed like the home banner: no fields, only the time.
        val time = System.currentTimeMillis()
        val map = HashMap<String, String>()
        map["app_key"] = "starloop_android_phone"
        map["time"] = "$time"
        map["sign"] = Encryption.getMd5("", time)
        // io_main runs the call on the io scheduler and delivers on the main thread, so the
        // adapter and the toasts are touched on the UI thread.
        disposable = Network.service.getImageDetailsList(map).io_main()
            .subscribe({
                // Code 1 means success; any other code shows the server's message and leaves the
                // list empty.
                if (it.code == 1) {
                    adapter.addAll(it.data)
                } else {
                    ToastUtils.showToast(this, it.message)
                }
            }, {
                it.printStackTrace()
                ToastUtils.showToast(this, "网络状态不稳定,请稍后再试")
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late reply from touching the destroyed activity's views.
        disposable?.dispose()
    }
}
