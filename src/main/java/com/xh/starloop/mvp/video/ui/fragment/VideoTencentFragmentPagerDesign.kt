/*
 * Shows a filterable video list: a filter response becomes a stack of horizontal tab rows, one per
 * non-empty filter list, and the chosen tabs are joined into a query string used to reload the
 * list. getFilterSuccess stores thirteen filter lists from the first channel and resets every
 * selected index. Each add* method then picks the entry flagged "1" as its default, the rows are
 * rebuilt under the container's first child, and the first list request is sent. A tab click
 * changes only its own index (and sortby for the order row), then refreshFilter rebuilds the query
 * and startRefresh reloads from page 0. The lists, indices, site, sortby, refreshFilterStr and the
 * paging fields are shared state read by every getVideoList call.
 */
package com.xh.starloop.mvp.video.ui.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.xh.starloop.R
import com.xh.starloop.fragment.BaseFragment
import com.xh.starloop.mvp.video.contract.VideoContract
import com.xh.starloop.mvp.video.model.dto.FilterDto
import com.xh.starloop.mvp.video.presenter.VideoPresenter

class VideoTencentFragment: BaseFragment(), VideoContract.IView, View.OnClickListener {
    /**
     * Built with this fragment as its view. Every list request passes, in order, site, sortby,
     * select_type, refreshFilterStr, page and size, so all of those must be current before a call.
     */
    private val presenter = VideoPresenter(this)
    /**
     * Passed unchanged as the third getVideoList argument; nothing here assigns it another value.
     */
    private var select_type = ""//选择路由
    /**
     * Filled from the first channel's channel_id in getFilterSuccess, so list requests sent before
     * that carry the initial value.
     */
    private var site = ""//筛选条件用
    /**
     * Every reload path here (startRefresh, UpDuration, getFilterSuccess) sets this back to 0
     * before requesting.
     */
    private var page = 0
    /**
     * Page size for list requests; startRefresh writes it back to 18 on each pull-to-refresh
     * reload.
     */
    private var size = 18
    /**
     * Set to true whenever a reload starts from page 0 here, either by a new filter response,
     * UpDuration, or startRefresh called with miss = true.
     */
    private var isFirst = true




    /**
     * Built on first access, which is initView, so the click listener is in place before any item
     * can be shown.
     */
    private val adapter by lazy {

        DisplayVideoAdapter().also {
            it.setOnItemClickListener(object : DisplayVideoAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, type: String) {
                    // The cast needs the fragment to be attached: with a null activity the cast to
                    // non-null Context throws. Only the item's type reaches the router; the
                    // position is not used.
                    RouteUtils.routeCustomer(activity as Context,"",type)
                }
            })
        }
    }

    /**
     * Starts a reload from the first page with the current filters and shows the refresh
     * indicator. It is the path every tab click takes, through refreshFilter.
     */
    private fun startRefresh(miss: Boolean){

        layoutRefreshVideo.isRefreshing = true
        size = 18
        page = 0
        // With miss false the flag keeps its current value; refreshFilter always passes true.
        if (miss) isFirst = true
        presenter.getVideoList(site,sortby, select_type,refreshFilterStr,page,size)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_tencent
    }

    /**
     * Requests a fresh filter set for the given page's pattern. getFilterSuccess, the IView
     * callback, then rebuilds all rows and reloads the list.
     */
    override fun onEvent(page: BasePage) {
        presenter.getFilter(page.pattern)
    }

    /**
     * The adapter must be attached before any data arrives. The initial filter request starts the
     * chain that ends in the first list request.
     */
    override fun initView() {
        rvVideoList.adapter = adapter
        presenter.getFilter(filterPattern)
    }


    /**
     * Holds the query string last built from the selected entries; getFilterSuccess and
     * refreshFilter both overwrite it, and every list request reads it.
     */
    private var refreshFilterStr = ""
    private fun refreshFilter(){
        // Builds the query from the selected entry of every non-empty list, always in the order
        // orderBy, areas, times, vips, types, yearOld, sex, star, foucs, level, hero, commentator,
        // awards. Only orderBy has no leading "&". With orderBy pattern A and areas pattern B, and
        // every other list null or empty, the result is "A&B". If orderBy is null or empty, the
        // string starts with "&". This must stay identical to the builder in getFilterSuccess.
        refreshFilterStr = "${if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else ""}${if (!areas.isNullOrEmpty()) "&${areas!![areasIndex].pattern}" else ""}${if (!times.isNullOrEmpty()) "&${times!![timesIndex].pattern}" else ""}${if (!vips.isNullOrEmpty()) "&${vips!![vipsIndex].pattern}" else ""}${if (!types.isNullOrEmpty()) "&${types!![typesIndex].pattern}" else ""}${if (!yearOld.isNullOrEmpty()) "&${yearOld!![yearOldIndex].pattern}" else ""}${if (!sex.isNullOrEmpty()) "&${sex!![sexIndex].pattern}" else ""}${if (!star.isNullOrEmpty()) "&${star!![starIndex].pattern}" else ""}${if (!foucs.isNullOrEmpty()) "&${foucs!![foucsIndex].pattern}" else ""}${if (!level.isNullOrEmpty()) "&${level!![levelIndex].pattern}" else ""}${if (!hero.isNullOrEmpty()) "&${hero!![heroIndex].pattern}" else ""}${if (!commentator.isNullOrEmpty()) "&${commentator!![commentatorIndex].pattern}" else ""}${if (!awards.isNullOrEmpty()) "&${awards!![awardsIndex].pattern}" else ""}"

        // 更新完成立即刷新
        startRefresh(true)

    }

    /**
     * Each row's content fragment is made once per host fragment, so rows rebuilt after a new
     * filter response get the same instance back.
     */
    private val orderByFra by lazy { SortByFragment() }
    private val areaFra by lazy { AreaFragment() }
    private val typeFra by lazy { TypeFragment() }
    private val vipFra by lazy { VipFragment() }
    private val timeFra by lazy { TimeFragment() }
    private val awardsFra by lazy { AwardsFragment() }
    private val commentatorFra by lazy { CommentatorFragment() }
    private val yearOldFra by lazy { YearOldFragment() }
    private val heroFra by lazy { HeroFragment() }
    private val levelFra by lazy { LevelFragment() }
    private val foucsFra by lazy { FoucsFragment() }
    private val sexFra by lazy { SexFragment() }
    private val starFra by lazy { StarFragment() }
    /**
     * Each index is a position in the list of the same name and is read with [] when the query is
     * built, so it must stay below that list's size. getFilterSuccess zeroes them all, and the
     * add* methods then move each to its default entry.
     */
    private var orderByIndex = 0
    private var areasIndex = 0
    private var typesIndex  = 0
    private var vipsIndex  = 0
    private var timesIndex = 0
    private var awardsIndex = 0
    private var commentatorIndex = 0
    private var yearOldIndex = 0
    private var heroIndex = 0
    private var levelIndex = 0
    private var foucsIndex = 0
    private var sexIndex = 0
    private var starIndex = 0

    /**
     * A null or empty list gets no row and adds nothing to the query string; getFilterSuccess
     * replaces all of them at once.
     */
    private var orderBy : List<FilterDto.Filters.ChannelFilter.Channel>? = null//排序条件
    private var areas : List<FilterDto.Filters.ChannelFilter.Channel>? = null//地区筛选
    private var types : List<FilterDto.Filters.ChannelFilter.Channel>? = null//类型条件
    private var vips : List<FilterDto.Filters.ChannelFilter.Channel>? = null//是否付费条件
    private var times : List<FilterDto.Filters.ChannelFilter.Channel>? = null//时长条件
    private var awards : List<FilterDto.Filters.ChannelFilter.Channel>? = null//奖项
    private var commentator : List<FilterDto.Filters.ChannelFilter.Channel>? = null//解说
    private var yearOld : List<FilterDto.Filters.ChannelFilter.Channel>? = null//年度
    private var hero : List<FilterDto.Filters.ChannelFilter.Channel>? = null//英雄
    private var level : List<FilterDto.Filters.ChannelFilter.Channel>? = null//等级
    private var foucs : List<FilterDto.Filters.ChannelFilter.Channel>? = null//专注
    private var sex : List<FilterDto.Filters.ChannelFilter.Channel>? = null//性别
    private var star : List<FilterDto.Filters.ChannelFilter.Channel>? = null//明星

    /**
     * Taken from the show_order of the selected orderBy entry, or 0 when the orderBy list is null or
     * empty.
     */
    private var sortby = 0//排序
    /**
     * Called only with a non-empty list. The default entry sets both orderByIndex and sortby, and
     * every other entry has its is_default forced to "0".
     */
    private fun addSortByView(filterDto: FilterDto,orderBy : List<FilterDto.Filters.ChannelFilter.Channel> ){
        var i = 0
        // The map result is discarded; it is used only to visit entries in order, with i tracking
        // the position. Example: flags "0","1","0" give orderByIndex = 1 and sortby = the
        // show_order of entry 1. With several "1" flags the last one wins; with none, the index
        // keeps the 0 that getFilterSuccess set.
        orderBy.map {

            if(it.is_default == "1"){
                orderByIndex = i
                sortby = it.show_order
            }else{
                it.is_default = "0"
            }
            i++

        }
        // One adapter per row, fed the whole response, this row's list and this row's lazily
        // created fragment.
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,orderBy,orderByFra)
        // Clears every flag in the list and keeps the choice as an index and its show_order.
        // refreshFilter then rebuilds the query and reloads from page 0.
        h.setRegisterListen { o,index ->

            orderBy.map {
                it.is_default = "0"

            }
            orderByIndex = index
            sortby = orderBy[index].show_order
            refreshFilter()

        }

        // The view pager is created with the activity as its context, so this needs an attached
        // fragment; it is appended before its adapter is set.
        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }

    /**
     * Rows go to the end of the container, so the order of the add* calls in getFilterSuccess is
     * the top-to-bottom order on screen. Each row gets 5 and 5 tab padding and unshortened tab
     * titles.
     */
    private fun addView(viewPager: FlymeViewPager) {

        viewPager.setTabPaddingLeftAndRight(5, 5)

        viewPager.tabEllipsize = false

        videoTxLl.addView(viewPager)
    }

    /**
     * Same flow as addSortByView but for areas: the default sets only areasIndex, and a click sets
     * only areasIndex before refreshing.
     */
    private fun addAreaView(filterDto: FilterDto,areas : List<FilterDto.Filters.ChannelFilter.Channel> ){
        var i = 0
        areas.map {

            if(it.is_default == "1"){
                areasIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,areas,areaFra)
        h.setRegisterListen { o,index ->

            areas.map {

                it.is_default = "0"

            }


            areasIndex = index


            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }

    /**
     * Picks the default types entry into typesIndex and adds a row whose clicks change only
     * typesIndex and then reload.
     */
    private fun addTypes(filterDto: FilterDto,types : List<FilterDto.Filters.ChannelFilter.Channel> ){
        var i = 0
        types.map {

            if(it.is_default == "1"){
                typesIndex = i
            }else{
                it.is_default ="0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,types,typeFra)
        h.setRegisterListen { _,index ->

            types.map {

                it.is_default = "0"

            }


            typesIndex = index


            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }

    /**
     * Same default and click handling for the vips list, kept in vipsIndex.
     */
    private fun addVips(filterDto: FilterDto,vips : List<FilterDto.Filters.ChannelFilter.Channel> ){
        var i = 0
        vips.map {

            if(it.is_default == "1"){
                vipsIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,vips,vipFra)

        h.setRegisterListen { _,index ->

            vips.map {
                it.is_default = "0"
            }
            vipsIndex = index

            refreshFilter()
        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }

    /**
     * Same default and click handling for the times list, kept in timesIndex.
     */
    private fun addTimes(filterDto: FilterDto,times : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        times.map {

            if(it.is_default == "1"){
                timesIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,times,timeFra)
        h.setRegisterListen { _,index ->

            times.map {

                it.is_default = "0"

            }


            timesIndex = index


            refreshFilter()
        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }
    /**
     * Same default and click handling for the awards list; the click's first argument is not used.
     */
    private fun addAwards(filterDto: FilterDto,awards : List<FilterDto.Filters.ChannelFilter.Channel> ){
        var i = 0
        awards.map {

            if(it.is_default == "1"){
                awardsIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,awards,awardsFra)
        h.setRegisterListen { i1, index ->

            awards.map {
                it.is_default = "0"
            }
            awardsIndex = index
            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h

    }
    /**
     * Same default and click handling for the commentator list, kept in commentatorIndex.
     */
    private fun addCommentator(filterDto: FilterDto,commentator : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        commentator.map {

            if(it.is_default == "1"){
                commentatorIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,commentator,commentatorFra)
        h.setRegisterListen { i, index ->

            commentator.map {
                it.is_default = "0"
            }
            commentatorIndex = index

            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }
    /**
     * Same default and click handling for the yearOld list, kept in yearOldIndex.
     */
    private fun addYearOld(filterDto: FilterDto,yearOld : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        yearOld.map {

            if(it.is_default == "1"){
                yearOldIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,yearOld,yearOldFra)
        h.setRegisterListen { i, index ->

            yearOld.map {
                it.is_default = "0"
            }
            yearOldIndex = index

            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }
    /**
     * Same default and click handling for the hero list, kept in heroIndex.
     */
    private fun addHero(filterDto: FilterDto,hero : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        hero.map {

            if(it.is_default == "1"){
                heroIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,hero,heroFra)
        h.setRegisterListen { i, index ->

            hero.map {
                it.is_default = "0"
            }
            heroIndex = index

            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }
    /**
     * Same default and click handling for the level list, kept in levelIndex.
     */
    private fun addLevel(filterDto: FilterDto,level : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        level.map {

            if(it.is_default == "1"){
                levelIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,level,levelFra)
        h.setRegisterListen { i, index ->

            level.map {
                it.is_default = "0"
            }
            levelIndex = index

            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }
    /**
     * Same default and click handling for the foucs list, kept in foucsIndex.
     */
    private fun addFoucs(filterDto: FilterDto,foucs : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        foucs.map {

            if(it.is_default == "1"){
                foucsIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,foucs,foucsFra)
        h.setRegisterListen { i, index ->

            foucs.map {
                it.is_default = "0"
            }
            foucsIndex = index

            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }
    /**
     * Same default and click handling for the sex list, kept in sexIndex.
     */
    private fun addSex(filterDto: FilterDto,sex : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        sex.map {

            if(it.is_default == "1"){
                sexIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,sex,sexFra)
        h.setRegisterListen { i, index ->

            sex.map {
                it.is_default = "0"
            }
            sexIndex = index

            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }
    /**
     * Same default and click handling for the star list, kept in starIndex; it is the last row
     * added before times, areas and vips.
     */
    private fun addStar(filterDto: FilterDto,star : List<FilterDto.Filters.ChannelFilter.Channel>){
        var i = 0
        star.map {

            if(it.is_default == "1"){
                starIndex = i
            }else{
                it.is_default = "0"
            }

            i++


        }
        val h = VideoFragmentAdapter()
        h.setSortData(filterDto,star,starFra)
        h.setRegisterListen { i, index ->

            star.map {
                it.is_default = "0"
            }
            starIndex = index

            refreshFilter()

        }

        val viewPager = FlymeViewPager(activity!!)
        addView(viewPager)
        viewPager.adapter = h
    }

    private var duration = 0
    /**
     * Stores the value and reloads from page 0 with the current site, sortby and query. Unlike
     * startRefresh, it leaves size alone and does not show the refresh indicator.
     */
    private fun UpDuration(duration: Int){
        this.duration = duration
        page = 0
        isFirst = true
        presenter.getVideoList(site,sortby,select_type,refreshFilterStr,page,size)
    }




    /**
     * Handles a filter response. It rebuilds the filter rows and sends a fresh list request.
     */
    override fun getFilterSuccess(filterDto: FilterDto) {
        // Any other ret leaves the lists, rows and list content exactly as they were.
        if(filterDto.result.ret == 0) {
            val manager = GridLayoutManager(activity, 1)
            manager.orientation = GridLayoutManager.HORIZONTAL
            manager.isAutoMeasureEnabled = true

            // Only the first channel is read, so channel_filters must hold at least one entry or
            // indexing throws.
            areas = filterDto.data.channel_filters[0].multi_filter.filter_map.area
            times = filterDto.data.channel_filters[0].multi_filter.filter_map.time
            types = filterDto.data.channel_filters[0].multi_filter.filter_map.type
            vips = filterDto.data.channel_filters[0].multi_filter.filter_map.vip
            orderBy = filterDto.data.channel_filters[0].multi_filter.filter_map.orderBy
            yearOld = filterDto.data.channel_filters[0].multi_filter.filter_map.yearOld
            sex = filterDto.data.channel_filters[0].multi_filter.filter_map.sex
            star = filterDto.data.channel_filters[0].multi_filter.filter_map.star
            foucs = filterDto.data.channel_filters[0].multi_filter.filter_map.foucs
            level = filterDto.data.channel_filters[0].multi_filter.filter_map.level
            hero = filterDto.data.channel_filters[0].multi_filter.filter_map.hero
            commentator = filterDto.data.channel_filters[0].multi_filter.filter_map.commentator
            awards = filterDto.data.channel_filters[0].multi_filter.filter_map.awards

            // Zeroed before the add* calls so each index starts inside its new list. The add*
            // methods then move it to the flagged default.
            areasIndex = 0
            timesIndex  = 0
            typesIndex  = 0
            vipsIndex  = 0
            orderByIndex = 0
            yearOldIndex = 0
            sexIndex  = 0
            starIndex  = 0
            foucsIndex  = 0
            levelIndex  = 0
            heroIndex  = 0
            commentatorIndex  = 0
            awardsIndex  = 0


            // keep the first child, drop the filter rows added before
            val videoTxLl = view!!.findViewById<LinearLayout>(R.id.video_tx_ll)
            // Removes everything after index 0, so rows from an earlier response do not pile up
            // when filters reload.
            if(videoTxLl!!.childCount > 1){
                videoTxLl!!.removeViews(1,videoTxLl!!.childCount-1)
            }
            // Row order on screen is orderBy, yearOld, awards, commentator, hero, level, foucs,
            // star, sex, types, times, areas, vips. This is not the order used in the query
            // string, so the two can be changed independently.
            if(orderBy!=null && orderBy!!.isNotEmpty()){
                addSortByView(filterDto,orderBy!!)
            }
            if(yearOld!=null && yearOld!!.isNotEmpty()){
                addYearOld(filterDto,yearOld!!)
            }
            if(awards!=null && awards!!.isNotEmpty()){
                addAwards(filterDto,awards!!)
            }
            if(commentator!=null && commentator!!.isNotEmpty()){
                addCommentator(filterDto,commentator!!)
            }
            if(hero!=null && hero!!.isNotEmpty()){
                addHero(filterDto,hero!!)
            }
            if(level!=null && level!!.isNotEmpty()){
                addLevel(filterDto,level!!)
            }
            if(foucs!=null && foucs!!.isNotEmpty()){
                addFoucs(filterDto,foucs!!)
            }
            if(star!=null && star!!.isNotEmpty()){
                addStar(filterDto,star!!)
            }
            if(sex!=null && sex!!.isNotEmpty()){
                addSex(filterDto,sex!!)
            }
            if(types!=null && types!!.isNotEmpty()){
                addTypes(filterDto,types!!)
            }
            if(times!=null && times!!.isNotEmpty()){
                addTimes(filterDto,times!!)
            }
            if(areas!=null && areas!!.isNotEmpty()){
                addAreaView(filterDto,areas!!)
            }
            if(vips!=null && vips!!.isNotEmpty()){
                addVips(filterDto,vips!!)
            }
            // Set only here, so later tab clicks keep querying this channel until the next filter
            // response.
            site = filterDto.data.channel_filters[0].channel_id
            // Recomputed after the rows are built so it follows the default order entry that
            // addSortByView picked.
            sortby = if(!orderBy.isNullOrEmpty()){orderBy!![orderByIndex].show_order}else{0}
            // Built with the same builder as refreshFilter. It is inlined here so this initial
            // load goes without the refresh indicator and without resetting size.
            refreshFilterStr = "${if (!orderBy.isNullOrEmpty()) orderBy!![orderByIndex].pattern else ""}${if (!areas.isNullOrEmpty()) "&${areas!![areasIndex].pattern}" else ""}${if (!times.isNullOrEmpty()) "&${times!![timesIndex].pattern}" else ""}${if (!vips.isNullOrEmpty()) "&${vips!![vipsIndex].pattern}" else ""}${if (!types.isNullOrEmpty()) "&${types!![typesIndex].pattern}" else ""}${if (!yearOld.isNullOrEmpty()) "&${yearOld!![yearOldIndex].pattern}" else ""}${if (!sex.isNullOrEmpty()) "&${sex!![sexIndex].pattern}" else ""}${if (!star.isNullOrEmpty()) "&${star!![starIndex].pattern}" else ""}${if (!foucs.isNullOrEmpty()) "&${foucs!![foucsIndex].pattern}" else ""}${if (!level.isNullOrEmpty()) "&${level!![levelIndex].pattern}" else ""}${if (!hero.isNullOrEmpty()) "&${hero!![heroIndex].pattern}" else ""}${if (!commentator.isNullOrEmpty()) "&${commentator!![commentatorIndex].pattern}" else ""}${if (!awards.isNullOrEmpty()) "&${awards!![awardsIndex].pattern}" else ""}"

            // Starts the list from its first page for the new filter set. This is the only list
            // request sent by a filter response.
            page = 0
            isFirst = true
            presenter.getVideoList(site,sortby,select_type,refreshFilterStr,page,size)
        }
    }

    private interface OnDurationListen{
        fun hold()
    }

}
