/*
 * Binds each message's read marker, title, HTML content, creation time and image, the image loaded
 * with Glide. A row tap first calls the listener, then after two seconds swaps that row's marker
 * to the read icon. Only the view changes; the message's is_read field is not touched here, and
 * the adapter never changes the list.
 */
package com.xh.starloop.mvp.usercenter.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.xh.starloop.R
import com.xh.starloop.mvp.usercenter.model.dto.MessageDto
import com.xh.starloop.view.RoundImageView

 class MessageAdapter(val context: Context, val list:List<MessageDto.Message> ):RecyclerView.Adapter<MessageAdapter.ViewHolder>(){
     private var onItemClickListener: MessageAdapter.OnItemClickListener? = null


     inner class ViewHolder(itemview: View):RecyclerView.ViewHolder(itemview){
        internal var title:TextView?=itemview.findViewById(R.id.item_message_title)
        internal var img:ImageView?=itemview.findViewById(R.id.item_message_img)
        internal var desc:TextView?=itemview.findViewById(R.id.item_message_desc)
        internal var icon:RoundImageView?=itemview.findViewById(R.id.item_message_icon)
        internal var time:TextView?=itemview.findViewById(R.id.item_message_time)
        internal var messageReadIcon:ImageView?=itemview.findViewById(R.id.message_read_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view=LayoutInflater.from(parent.context).inflate(R.layout.item_message_adapter_layout,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only is_read equal to 1 shows the read icon; 0 or any other value shows the unread dot.
        if (list[position].is_read==1){
            holder?.messageReadIcon!!.setBackgroundResource(R.mipmap.message_isread_icon)
        }else{
            // the layout's unread dot, for a recycled row that showed a read message
            holder?.messageReadIcon!!.setBackgroundColor(Color.parseColor("#FF3B30"))
        }
        holder?.title?.text=list?.get(position)?.message_title
        // Null content becomes an empty string, so fromHtml always gets text; tags in the content
        // render as styled text.
        holder?.desc?.text=Html.fromHtml(if (null != list[position]?.message_content) list[position]?.message_content else "")
        holder?.time?.text=list?.get(position)?.created_at
        // The image view is force-unwrapped, so the layout must contain item_message_img.
        Glide.with(context).load(list?.get(position)?.message_img).into(holder?.img!!)
        if (onItemClickListener != null)
            // Rows bound while no listener is set get no click handler.
            holder.itemView.setOnClickListener(MyOnClickListener(position, list[position]))
    }

    override fun getItemCount(): Int {
        return list.size
    }


    fun setOnItemClickListener(onItemClickListener: MessageAdapter.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    // 自己的OnItemClickListener
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: MessageDto.Message)
    }

    inner  class MyOnClickListener(private val position: Int,private val data: MessageDto.Message) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClickListener!!.onItemClick(v, position, data)
            // A Handler built without arguments uses the looper of the calling thread, which for a
            // click is the main thread, so the delayed view change runs on it.
            var handle=Handler()
            // mark the item as read shortly after it was opened
            handle.postDelayed({
                // v is the clicked row's root view, so the lookup finds that row's marker.
                v.findViewById<ImageView>(R.id.message_read_icon).setBackgroundResource(R.mipmap.message_isread_icon)
            }, 2000L)
        }
    }
}
