/*
 * Shows the app recommendation screen: a single-column RefreshRecyclerView fed by AppPresenter,
 * with a LoadingView over it while a request is in flight. onViewCreated wires up the list, shows
 * the loader and asks for page 1, and each pull-to-refresh raises the page and asks again. Results
 * come back through the AppContract.IView callbacks, which stop the loader, hand the rows to
 * AppRecommendAdapter and end the refresh spinner. The shared AppGridImageAdapter flag is switched
 * on in onResume and off in onPause.
 */
package com.xh.starloop.mvp.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import cn.lemon.view.RefreshRecyclerView
import cn.lemon.view.adapter.Action

import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.app.adapter.AppGridImageAdapter
import com.xh.starloop.mvp.app.adapter.AppRecommendAdapter
import com.xh.starloop.mvp.app.contract.AppContract
import com.xh.starloop.mvp.app.model.dto.AppContentDto
import com.xh.starloop.mvp.app.model.dto.AppDto
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.mvp.app.presenter.AppPresenter
import com.xh.starloop.util.ToastUtils
import com.xh.starloop.view.LoadingView

class AppRecFragment :  BaseFragment(), AppContract.IView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_app_recommend, container, false)
    }

    private var adapter: AppRecommendAdapter? = null//适配器
    /**
     * Raised before each refresh request, so the first pull asks for page 2, the next for page 3,
     * and so on; nothing here ever resets it to 1.
     */
    private var page = 1//初始页码
    private val size = 20//每页大小
    /**
     * Built with this fragment as its view, so results land in the callbacks below until
     * onDestroyView detaches it.
     */
    private val presenter: AppPresenter = AppPresenter(this)

    /**
     * With false nothing happens; with true the page advances, the loader shows its busy state,
     * and the next page of size (20) rows is requested.
     */
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            page++
            requireView().findViewById<LoadingView>(R.id.loadingview).visibility = View.VISIBLE
            requireView().findViewById<LoadingView>(R.id.loadingview)
                    .notifyDataChanged(LoadingView.State.ing)
            presenter.getAppRecommendation(page, size)
        }
    }

    override fun onPause() {
        super.onPause()
        // isContinu is read through the class, so clearing it affects every AppGridImageAdapter
        // while this fragment is paused.
        AppGridImageAdapter.isContinu = false
    }

    override fun onResume() {
        super.onResume()
        // The flag is set back on before starLoop is called, undoing what onPause cleared.
        AppGridImageAdapter.isContinu = true
        AppGridImageAdapter.starLoop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RefreshRecyclerView>(R.id.app_recommend_rv)
                .setSwipeRefreshColors(-0xbc87bb, -0x1bb068, -0xd053df)
        // One span gives a single column of rows; activity!! throws if the fragment is no longer
        // attached.
        val layoutManager = GridLayoutManager(activity!!, 1)
        layoutManager.isAutoMeasureEnabled = true
        requireView().findViewById<RefreshRecyclerView>(R.id.app_recommend_rv)
                .setLayoutManager(layoutManager)
        // The ImageView is looked up in the parent fragment's activity, and the !! throws if there
        // is no parent fragment or that view is missing, so this fragment has to be hosted inside
        // another fragment whose activity holds it.
        adapter = AppRecommendAdapter(activity!!, parentFragment?.activity?.findViewById<ImageView>
        (R.id.nav_header_common_layout)!!)
        requireView().findViewById<RefreshRecyclerView>(R.id.app_recommend_rv)
                .setAdapter(adapter!!)
        requireView().findViewById<LoadingView>(R.id.loadingview).visibility = View.VISIBLE
        requireView().findViewById<LoadingView>(R.id.loadingview)
                .notifyDataChanged(LoadingView.State.ing)
        // The first load always uses page 1; later pages are requested only by getData through the
        // refresh action.
        presenter.getAppRecommendation(page, size)
        //刷新获取数据
        requireView().findViewById<RefreshRecyclerView>(R.id.app_recommend_rv)
                .addRefreshAction(object : Action {
                    override fun onAction() {
                        getData(true)
                    }
                })
    }

    /**
     * Runs for each page the presenter returns: the rows go to addAll, the swipe spinner is
     * dismissed and the list is scrolled back to its first item.
     */
    override fun getAppRecommendationSuccess(appRecommendations: List<AppRecommendationDto.AppRecommendation>) {
        requireView().findViewById<LoadingView>(R.id.loadingview)
                .notifyDataChanged(LoadingView.State.done)
        adapter?.addAll(appRecommendations)
        requireView().findViewById<RefreshRecyclerView>(R.id.app_recommend_rv)
                .dismissSwipeRefresh()
        requireView().findViewById<RefreshRecyclerView>(R.id.app_recommend_rv)
                .recyclerView.scrollToPosition(0)
    }

    override fun getAppContentSuccess(appContent: AppContentDto.AppContent) {

    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {

    }

    override fun getAppSuccess(apps: List<AppDto.App>) {

    }

    override fun searchAppSuccess(apps: List<AppSearchDto.AppSearch>) {

    }

    override fun getTypesSuccess(types: List<TypeDto.Type>) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pages asked for in onViewCreated and on refresh no longer reach a view that is gone.
        presenter.detachView()
    }

    /**
     * Skipped when the fragment has no activity, since the toast needs it as a context; otherwise
     * the loader stops and the message is shown.
     */
    override fun onError(errorMsg: String) {
        activity?.let {
            requireView().findViewById<LoadingView>(R.id.loadingview)
                    .notifyDataChanged(LoadingView.State.done)
            ToastUtils.showToast(it, errorMsg)
        }
    }
}
