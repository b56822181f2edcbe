/*
 * Shows a list of intelligent plugin entries and opens a web page when an entry is tapped.
 * onCreate sets up the toolbar title and back button, gives the RecyclerView a single-column grid
 * with 20-unit dividers in R.color.white, fills it with five identical IntelligenDto entries and
 * attaches IntelligenAdapter. A tap requires a stored UserModel. It then builds a query string
 * signed with the user id and the current time, and starts WebViewActivity with it in a bundle
 * under "BUNDLE".
 */
package com.xh.starloop.mvp.usercenter.ui.message.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xh.starloop.R
import com.xh.starloop.common.activity.WebViewActivity
import com.xh.starloop.model.UserModel
import com.xh.starloop.mvp.usercenter.adapter.IntelligenAdapter
import com.xh.starloop.mvp.usercenter.model.dto.IntelligenDto
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.util.Encryption
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.MyDividerItemDecoration

/**
 * @Description : 用户中心-智能插件列表
 */
class IntelligenActivity : BaseAppCompatActivity(), View.OnClickListener{
    /**
     * Both are assigned in onCreate before any click can reach them.
     */
    private lateinit var intelligenDtos: MutableList<IntelligenDto>
    private lateinit var intelligenAdapter: IntelligenAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_intelligen_layout)
        //titleBar
        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = "智能插件"
        //返回图标的初始化
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        // The activity is its own click listener, and onClick tells the source apart by comparing
        // views.
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)
        //recycleView的列表
        findViewById<RecyclerView>(R.id.intelligen_rv).layoutManager =
            GridLayoutManager(this, 1)
        findViewById<RecyclerView>(R.id.intelligen_rv).addItemDecoration(
            MyDividerItemDecoration(
                this,
                RecyclerView.VERTICAL,
                20,
                R.color.white
            )
        )
        intelligenDtos = mutableListOf()
        // The range 0..4 is inclusive, so five entries with the same text are added.
        for (i in 0..4) {
            val intelligenDto = IntelligenDto("","离线下载","作者 : 某某工作室")
            intelligenDtos.add(intelligenDto)
        }
        intelligenAdapter = IntelligenAdapter(this,intelligenDtos)
        findViewById<RecyclerView>(R.id.intelligen_rv).adapter = intelligenAdapter
        intelligenAdapter.setOnItemClickListener(object :IntelligenAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int, data: IntelligenDto) {
                val intent = Intent(this@IntelligenActivity, WebViewActivity::class.java)
                val bundle = Bundle()
                // One timestamp feeds both the sign and the time parameter, so the two values
                // always match.
                val time = System.currentTimeMillis()
                val userModel: UserModel? = SharedPreferencesUtils.getObject(
                    "USER_MODEL",
                    UserModel::class.java
                )
                // Without a stored user nothing is started. The tap only shows a toast.
                if (userModel == null) {
                    ToastUtils.showToast(this@IntelligenActivity, "请登录后再操作")
                    return
                }
                // sign comes from Encryption.getMd5 over "userId=<id>" and the timestamp. For
                // example, user id 7 at time T gives a sign computed from "userId=7" and T,
                // followed by time=T&userId=7.
                bundle.putString("BUNDLE",
                    "http://user.example/api/v1/IntelligentDevice/index?app_key=YOUR_APP_KEY&sign="+ Encryption.getMd5("userId="+userModel!!.id, time)+"&time="+time+"&userId="+userModel.id)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("BUNDLE", bundle)
                startActivity(intent)

            }
        })
    }

    override fun onClick(v: View?) {
        when(v){
            // Only the back button is handled; clicks on any other view do nothing.
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img)->{
                finish()
            }
        }
     }

    override fun onResume() {
        super.onResume()
    }
}
