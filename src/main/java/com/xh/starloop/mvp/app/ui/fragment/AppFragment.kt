/*
 * Shows the app section as a row of tab labels above a ViewPager of pages. Once the view exists it
 * asks AppPresenter for the "app"/"mobile" types. getTypesSuccess then builds one
 * CommonTypeFragment per type behind a leading AppRecFragment, adds one tab view per page, and
 * wires tab clicks and page changes so both stay in step. currentIndex, commonTextView and offset
 * are shared with AppFragmentPageChangeListener and SelectedTabScrollRunnable, which read and
 * write them directly.
 */
package com.xh.starloop.mvp.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.xh.starloop.R
import com.xh.starloop.common.LogOperation
import com.xh.starloop.common.adapter.CommendFragmentAdapter
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.model.UserModel
import com.xh.starloop.model.dto.TypeDto
import com.xh.starloop.model.dto.TypeListDto
import com.xh.starloop.mvp.app.contract.AppContract
import com.xh.starloop.mvp.app.model.dto.AppContentDto
import com.xh.starloop.mvp.app.model.dto.AppDto
import com.xh.starloop.mvp.app.model.dto.AppRecommendationDto
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.mvp.app.presenter.AppPresenter
import com.xh.starloop.mvp.video.ui.fragment.CommonTypeFragment
import com.xh.starloop.util.SharedPreferencesUtils
import com.xh.starloop.util.ToastUtils

class AppFragment : BaseFragment(), AppContract.IView {
    private lateinit var fragments: MutableList<Fragment>
    /**
     * Built with this fragment as its view, so results come back through the AppContract.IView
     * callbacks below.
     */
    private var appPresenter: AppPresenter = AppPresenter(this)
    /**
     * Holds whichever tab TextView a restyling loop touched last; SelectedTabScrollRunnable
     * measures its width to compute the scroll.
     */
    lateinit var commonTextView: TextView
    /**
     * Horizontal scroll position of the tab strip, written by SelectedTabScrollRunnable before it
     * scrolls.
     */
    var offset = 0
    var typeList = ArrayList<TypeDto.Type>()
    /**
     * Selected page index, kept on the instance so that a reload in getTypesSuccess reopens the
     * same page.
     */
    var currentIndex = 0
    /**
     * Read once when the fragment is constructed; when it is null, tab-change logging is skipped.
     */
    var userModel = SharedPreferencesUtils.getObject("USER_MODEL",UserModel::class.java)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_application, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before any view exists, so getTypesSuccess always has a list to clear and
        // fill.
        fragments = ArrayList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAdded) {
            appPresenter.getTypes("app", "mobile")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The type list asked for in onViewCreated no longer reaches a view that is gone.
        appPresenter.detachView()
    }

    override fun onError(errorMsg: String) {
        activity?.let { ToastUtils.showToast(it, errorMsg) }
    }

    /**
     * Replaces the pages and tabs with one page per type plus a leading recommendation page, then
     * attaches the adapter. For types A and B the result is pages [AppRecFragment, page A, page B]
     * and three tabs with ids 0, 1 and 2.
     */
    override fun getTypesSuccess(types: List<TypeDto.Type>) {
        // drop the pages and tabs left from an earlier load
        if (types.isNotEmpty()) {
            fragments.clear()
            typeList.clear()
            requireView().findViewById<LinearLayout>(R.id.app_ll).removeAllViews()
        }

        types.indices.forEach {
            typeList.add(types[it])
            val commonFragment = CommonTypeFragment()
            val bundle = Bundle()
            // Each type also goes into typeList, and img_style is set to 3 on that same object
            // before it is stored in the page arguments.
            bundle.putSerializable("BUNDLE", typeList[it].apply { this.img_style = 3 })
            commonFragment.arguments = bundle
            fragments.add(commonFragment)
        }
        val appRecFragment = AppRecFragment()
        // The recommendation page goes first, and a matching entry is put at the front of types,
        // so index i of types and index i of fragments name the same page.
        fragments.add(0, appRecFragment)
        (types as MutableList).add(0, TypeDto.Type(0, "推荐", "", "", "", 0, "", "", ""))

        types.indices.forEach {
            //标签
            val bundle = Bundle()
            bundle.putSerializable("BUNDLE", types[it])
            // Re-sets every page's arguments from the shifted list: index 0 gives AppRecFragment
            // the inserted entry, and each later index gives its page the type it already carried.
            fragments[it].arguments = bundle
            val view = layoutInflater.inflate(R.layout.common_app_layout, null)
            // The tab's id is its page index; the click handler uses it to pick the pager item and
            // the highlighted tab.
            view.id = it
            val textView = view.findViewById<TextView>(R.id.common_text)
            val layoutParams = textView.layoutParams
            textView.layoutParams = layoutParams as LinearLayout.LayoutParams
            textView.text = types[it].title
            textView.setTextColor(resources.getColor(R.color.color99999))

            // After each tab is added, the first child is styled as selected, so tab 0 starts out
            // highlighted.
            requireView().findViewById<LinearLayout>(R.id.app_ll).addView(view)
            (requireView().findViewById<LinearLayout>(R.id.app_ll).getChildAt(0) as LinearLayout)
                .findViewById<TextView>(R.id.common_text).setTextColor(android.graphics.Color.WHITE)
            (requireView().findViewById<LinearLayout>(R.id.app_ll).getChildAt(0) as LinearLayout)
                .findViewById<TextView>(R.id.common_text)
                .setBackgroundResource(R.drawable.common_button_select)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A click switches the pager, then restyles every tab: the clicked one as
                    // selected and the rest as plain.
                    currentIndex = view.id

                    if(userModel != null){
                        LogOperation.writeLogs(activity, "AppFragment","click_change_tab_index",currentIndex.toString(),userModel?.id.toString())
                    }

                    requireView().findViewById<ViewPager>(R.id.app_viewPager).currentItem = view.id

                    for (index in 0 until requireView().findViewById<LinearLayout>(R.id.app_ll).childCount) {
                        commonTextView = (requireView().findViewById<LinearLayout>(R.id.app_ll)
                            .getChildAt(index) as LinearLayout).findViewById<TextView>(
                            R.id.common_text
                        )

                        if (view.id == index) {
                            commonTextView.setTextColor(android.graphics.Color.WHITE)
                            commonTextView.setBackgroundResource(R.drawable.common_button_select)
                            commonTextView.isPressed = true
                        } else {
                            commonTextView.setBackgroundResource(R.drawable.common_button_style)
                            commonTextView.setTextColor(R.drawable.main_txt_style)
                            commonTextView.isPressed = false
                            commonTextView.setTextColor(resources.getColor(R.color.color99999))
                        }
                    }
                }
            })
        }

        // Swipes are routed to AppFragmentPageChangeListener, which does the same restyling and
        // also scrolls the strip.
        requireView().findViewById<ViewPager>(R.id.app_viewPager)
            .addOnPageChangeListener(AppFragmentPageChangeListener(this))


        requireView().findViewById<ViewPager>(R.id.app_viewPager)!!.adapter =
            CommendFragmentAdapter(childFragmentManager, fragments)
        // Returns to the page chosen before the reload.
        requireView().findViewById<ViewPager>(R.id.app_viewPager).currentItem = currentIndex

    }


    /**
     * Only getTypes is requested by this fragment, so the other presenter callbacks do nothing.
     */
    override fun getAppSuccess(apps: List<AppDto.App>) {
    }

    override fun searchAppSuccess(apps: List<AppSearchDto.AppSearch>) {
    }

    override fun getAppContentSuccess(appContent: AppContentDto.AppContent) {
    }

    override fun getTypeListSuccess(typeLists: List<TypeListDto.TypeList>) {
    }

    override fun getAppRecommendationSuccess(appRecommendations: List<AppRecommendationDto.AppRecommendation>) {

    }


}
