/*
 * Search screen for apps that shows either a saved search history or the current results in a pair
 * of horizontal lists, and sends searches through AppPresenter. Typed queries from the SearchView
 * reach onSearch, which updates the comma-separated history held in historyStr and stored under
 * the "apphistory" preference key, then asks the presenter for page 1 with 10 items. Replies come
 * back through searchAppSuccess or onError, and tapping a result opens AppDetailActivity with a
 * transition. historyStr is lateinit and is first filled by initData during onCreate.
 */
package com.xh.starloop.mvp.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.xh.starloop.R
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.app.adapter.AppHistoryAdapter
import com.xh.starloop.mvp.app.adapter.AppSearchAdapter
import com.xh.starloop.mvp.app.contract.AppContract
import com.xh.starloop.mvp.app.model.dto.AppContentDto
import com.xh.starloop.mvp.app.model.dto.AppDto
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.mvp.app.presenter.AppPresenter
import com.xh.starloop.mvp.usercenter.ui.activity.BaseAppCompatActivity
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.SearchView

import java.net.URLEncoder

class AppSearchActivity : BaseAppCompatActivity(), View.OnClickListener, AppContract.IView,
    SearchView.SearchViewListener {
    /**
     * Built with this activity as its view, so every reply lands in the AppContract.IView
     * overrides below.
     */
    private var presenter = AppPresenter(this)
    private lateinit var historyStr: String
    private lateinit var searchAdapter: AppSearchAdapter
    private lateinit var historyAdapter : AppHistoryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.music_search_activity_layout)
        initData()
    }
    /**
     * Picks one of two starting states: with saved history, the history list and delete icon show
     * and the results list hides; without it, only the results list shows.
     */
    private fun initData(){
        findViewById<ImageView>(R.id.toolbar_music_search_layout_back_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.music_search_delete_img).setOnClickListener(this)
        findViewById<SearchView>(R.id.common_searchview).setSearchViewListener(this)
        findViewById<RecyclerView>(R.id.music_search_recyclerview).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.music_search_history_recyclerview).layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        historyStr = SharedPreferencesUtils.getString("apphistory")
        if(historyStr.isNotEmpty()){
            // Entries are split on commas, so "b,a" gives a two-item list with the newest first.
            val history = historyStr.split(",")
            if(history.isNotEmpty()){
                findViewById<RecyclerView>(R.id.music_search_history_recyclerview).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.music_search_recyclerview).visibility = View.GONE
                findViewById<ImageView>(R.id.music_search_delete_img).visibility= View.VISIBLE
                // historyAdapter is lateinit and is assigned only here, so it exists only when
                // history was stored at startup.
                historyAdapter = AppHistoryAdapter(this,history)
                findViewById<RecyclerView>(R.id.music_search_history_recyclerview).adapter = historyAdapter
                historyAdapter.setOnItemClickListener(object : AppHistoryAdapter.OnItemClickListener{
                    override fun onItemClick(view: View, position: Int, data: String) {
                        // Tapping a history entry runs the same search as typing it, but leaves
                        // the stored order unchanged.
                        presenter.searchApp(URLEncoder.encode(data, "UTF-8"),1,10)
                    }

                })
            }else{
                findViewById<ImageView>(R.id.music_search_delete_img).visibility= View.INVISIBLE
                findViewById<RecyclerView>(R.id.music_search_history_recyclerview).visibility = View.GONE
                findViewById<RecyclerView>(R.id.music_search_recyclerview).visibility =View.VISIBLE
            }
        }else{
            findViewById<RecyclerView>(R.id.music_search_history_recyclerview).visibility = View.GONE
            findViewById<RecyclerView>(R.id.music_search_recyclerview).visibility =View.VISIBLE
            findViewById<ImageView>(R.id.music_search_delete_img).visibility= View.INVISIBLE
        }
    }

    /**
     * These callbacks belong to the shared contract and do nothing here; only search results and
     * errors change this screen.
     */
    override fun getAppSuccess(apps: List<AppDto.App>) {

    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {

    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {

    }

    override fun getAppContentSuccess(appContent: AppContentDto.AppContent) {

    }

    override fun getAppRecommendationSuccess(appRecommendations: List<AppRecommendationDto.AppRecommendation>) {

    }

    override fun searchAppSuccess(apps: List<AppSearchDto.AppSearch>) {
        // With no results, both lists hide and the heading switches to the results title, leaving
        // an empty area.
        if(apps.isEmpty()){
            findViewById<RecyclerView>(R.id.music_search_recyclerview).visibility = View.GONE
            findViewById<RecyclerView>(R.id.music_search_history_recyclerview).visibility = View.GONE
            findViewById<TextView>(R.id.music_search_history_tv).text = resources.getString(R.string.search_result)
            findViewById<ImageView>(R.id.music_search_delete_img).visibility = View.INVISIBLE
        }else{
            // A new adapter is built for each reply, so earlier results are replaced rather than
            // appended to.
            searchAdapter = AppSearchAdapter(this,apps)
            searchAdapter.setOnItemClickListener(object : AppSearchAdapter.OnItemClickListener{
                override fun onItemClick(
                    view: View,
                    position: Int,
                    appsearch: AppSearchDto.AppSearch,
                ) {
                    val intent = Intent(this@AppSearchActivity,AppDetailActivity::class.java)
                    val bundle = Bundle()
                    // The detail screen reads a serializable AppRecommendation.App under "BUNDLE",
                    // so the search item's fields are copied into one in constructor order, with
                    // INT_TYPE sent alongside it.
                    bundle.putSerializable("BUNDLE",AppRecommendationDto.AppRecommendation.App(appsearch.id,appsearch.package_name,appsearch.title,appsearch.icon,appsearch.type,appsearch.img_x,appsearch.version,appsearch.lowest_support_version,appsearch.download_url,appsearch.download_num,appsearch.description,appsearch.content,appsearch.size,appsearch.images))
                    bundle.putInt("INT_TYPE",1)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("BUNDLE",bundle)
                    // The transition starts from the view with id newHomeControl, looked up in
                    // this activity's layout.
                    EasyTransition.startActivity( intent, EasyTransitionOptions.makeTransitionOptions(this@AppSearchActivity,
                        findViewById<ImageView>(R.id.newHomeControl)))
                }
            })
            findViewById<RecyclerView>(R.id.music_search_recyclerview).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.music_search_history_recyclerview).visibility = View.GONE
            findViewById<RecyclerView>(R.id.music_search_recyclerview).adapter = searchAdapter
            findViewById<TextView>(R.id.music_search_history_tv).text = resources.getString(R.string.search_result)
            findViewById<ImageView>(R.id.music_search_delete_img).visibility = View.INVISIBLE
        }
    }
    override fun onError(errorMsg: String) {
        ToastUtils.showToast(this, errorMsg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A search still running no longer calls into this screen.
        presenter.detachView()
    }

    override fun onClick(v: View?) {
        // Views are matched by comparing the clicked view with fresh findViewById lookups.
        when (v) {
            findViewById<ImageView>(R.id.toolbar_music_search_layout_back_img) -> finish()
            findViewById<ImageView>(R.id.music_search_delete_img) -> {
                // Deleting clears both the in-memory string and the stored key, so the next search
                // starts a new history.
                historyStr = ""
                SharedPreferencesUtils.remove("apphistory")
                findViewById<RecyclerView>(R.id.music_search_history_recyclerview).visibility = View.GONE
                findViewById<ImageView>(R.id.music_search_delete_img).visibility= View.INVISIBLE
            }
        }
    }

    override fun onRefreshAutoComplete(text: String?) {

    }

    override fun onSearch(query: String?) {
        // An empty query neither changes the history nor sends a request.
        if(query?.isNotEmpty()!!){
            if(historyStr.isEmpty()){
                historyStr = query.toString()
            }else{
                // Duplicates are checked against whole entries.
                if(!historyStr.split(",").contains(query.toString())){
                    // New queries go to the front: with "b,a" stored, searching "c" gives "c,b,a",
                    // while searching "a" leaves it as it is.
                    historyStr = "${query}," + historyStr
                }
            }
            // History is saved before the request, so it keeps the query even if the search fails.
            SharedPreferencesUtils.putString("apphistory", historyStr)
            // The query is URL-encoded before the presenter signs and sends it, so "a b" goes out
            // as "a+b". Results are always requested from page 1, ten at a time.
            presenter.searchApp(URLEncoder.encode(query.toString(), "UTF-8"),1,10)
        }
    }

}
