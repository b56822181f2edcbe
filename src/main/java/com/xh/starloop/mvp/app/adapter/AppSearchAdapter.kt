/*
 * Shows app search results as rows with a title, a description and an icon, using the app type row
 * layout. The results are a fixed list read by position. Icons load through one FinalBitmap
 * instance made from the adapter's context and shared by every row. The click listener is checked
 * as each row binds, and the attached handler passes the view, the position and the whole result
 * object to it.
 */
package com.xh.starloop.mvp.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.xh.starloop.R
import com.xh.starloop.mvp.app.model.dto.AppSearchDto
import com.xh.starloop.view.RoundImageView

import net.tsz.afinal.FinalBitmap

/**
 * 应用搜索
 */
class AppSearchAdapter(
    val context: Context,
    private val searchResults: List<AppSearchDto.AppSearch>
) : RecyclerView.Adapter<AppSearchAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Created once per adapter, so every bind reuses the same loader instead of building a new
     * one.
     */
    private val finalBitMap: FinalBitmap = FinalBitmap.create(context)

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppSearchAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_type_layout, parent, false))
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    override fun onBindViewHolder(holder: AppSearchAdapter.ViewHolder, position: Int) {
        holder.name?.text = searchResults[position].title
        holder.desc?.text = searchResults[position].description
        // Loads the result's icon into the round image view through the shared FinalBitmap
        // instance.
        finalBitMap.display(holder.img, searchResults[position].icon)
        val index = holder.adapterPosition
        //添加点击事件
        if (onItemClickListener != null)
            // Each bind replaces the row's earlier handler, so a recycled row reports its current
            // result. A listener set after a row binds takes effect only when that row binds
            // again.
            holder.itemView.setOnClickListener(
                AppSearchOnClickListener(position, searchResults[index])
            )
    }

    override fun getItemCount() = searchResults.size

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: AppSearchDto.AppSearch)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var name = itemView.findViewById<TextView>(R.id.app_type_name)
        internal var img = itemView.findViewById<RoundImageView>(R.id.app_type_img)
        internal var desc = itemView.findViewById<TextView>(R.id.app_type_desc)

        internal var downloadButton = itemView.findViewById<Button>(R.id.app_type_install)
    }

    /**
     * 定义一个点击事件
     */
    private inner class AppSearchOnClickListener(
        private val position: Int,
        private val data: AppSearchDto.AppSearch
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClickListener!!.onItemClick(v, position, data)
        }
    }
}
