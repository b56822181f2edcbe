/*
 * Shows the user's devices with a product icon, a nickname and a checkbox reflecting online state,
 * plus one special entry drawn as an add-device button. Each bind sets every view's visibility, so
 * a recycled row switches cleanly between the add entry and a normal device. Taps on any row, the
 * add entry included, are forwarded by position to the listener captured when each holder is
 * created.
 */
package com.xh.starloop.mvp.usercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity;

import java.util.List;

public class UserCenterDeviceAdapter  extends RecyclerView.Adapter<UserCenterDeviceAdapter.ViewHolder>{
    Context context;
    List<DeviceEntity.MyDevice> myList;

    OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public UserCenterDeviceAdapter(List<DeviceEntity.MyDevice> list, Context context) {
        this.myList = list;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_center_device_item_layout, parent, false);
        return new ViewHolder(view,clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // a placeholder entry with this serial represents the "add device" item
        if(myList.get(position).getDevice_sn().equals("110add110")){
            // The add entry shows only the add icon and a localized label in the accent colour,
            // with the product icon and checkbox hidden.
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.name.setText(R.string.add_device);
            holder.name.setTextColor(Color.parseColor("#21a3f3"));
        }else{
            holder.addIcon.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            // This is a substring match: a series containing Soundbar or Sbar gets the bar icon,
            // and every other series gets the box icon. The series must be non-null.
            if(myList.get(position).getGoods_series().contains("Soundbar")||myList.get(position).getGoods_series().contains("Sbar")) {
                holder.icon.setImageResource(R.mipmap.user_sbar_icon);
            }else{
                holder.icon.setImageResource(R.mipmap.user_sbox_icon);
            }
            holder.name.setText(myList.get(position).getNickname());
            // The colour is reset to black because a recycled row may have been the add entry in
            // the accent colour.
            holder.name.setTextColor(Color.parseColor("#000000"));
            holder.checkBox.setVisibility(View.VISIBLE);
            // Only "1" counts as online. The checked state is written in both branches, so a
            // recycled row never keeps an old state.
            if (myList.get(position).is_online().equals("1")){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    //接口回调
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener clickListener;

        //构造方法，参数是我们的接口
        public ViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);

            name = itemView.findViewById(R.id.user_center_device_item_name);
            icon = itemView.findViewById(R.id.user_center_device_item_icon);
            addIcon = itemView.findViewById(R.id.user_center_device_item_add);
            checkBox = itemView.findViewById(R.id.user_center_device_item_check);
        }
        TextView name;
        ImageView icon;
        ImageView addIcon;
        CheckBox checkBox;

        //点击事件
        @Override
        public void onClick(View v) {
            // The listener receives only the position and has to look up the entry itself to tell
            // the add entry from a real device.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
