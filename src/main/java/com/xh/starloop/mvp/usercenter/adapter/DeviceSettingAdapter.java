/*
 * Renders device setting rows, each with a name, a function title and an optional arrow, and
 * forwards row taps with their position to one click listener. Each holder copies the listener
 * when it is created. setClickListener must therefore run before the RecyclerView builds its rows,
 * or those rows report to a null listener.
 */
package com.xh.starloop.mvp.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceSettingItemEntity;

import java.util.List;

public class DeviceSettingAdapter extends RecyclerView.Adapter<DeviceSettingAdapter.SettingHolder> {
    Context context;
    List<DeviceSettingItemEntity> list;

    OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DeviceSettingAdapter(Context context, List<DeviceSettingItemEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_setting_item_layout, parent, false);
        return new SettingHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(SettingHolder holder, int position) {
        // INVISIBLE, unlike GONE, keeps the arrow's space, so the text stays aligned whether or
        // not the arrow shows.
        if( list.get(position).isShowRight()){
            holder.img.setVisibility(View.VISIBLE);
        }else{
            holder.img.setVisibility(View.INVISIBLE);
        }

        String name = list.get(position).getTitle();
        // A null or empty title is written as an empty string, so a recycled row never keeps the
        // previous row's name.
        if (name != null && name.length() > 0) {
            holder.name.setText(name);
        } else {
            holder.name.setText("");
        }

        // The second label comes from the entry's function object, not from the entry's own title.
        holder.title.setText(list.get(position).getFuntion().getTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    //接口回调
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class SettingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener clickListener;
        TextView name;
        TextView title;
        ImageView img;


        //构造方法，参数是我们的接口
        public SettingHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);

            img= itemView.findViewById(R.id.device_setting_item_arrow);
            name = itemView.findViewById(R.id.device_setting_item_name);
            title = itemView.findViewById(R.id.device_setting_item_title);
        }

        //点击事件
        @Override
        public void onClick(View v) {
            // This reports the holder's position at tap time, which can differ from the position
            // it had when bound if items have moved since.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
