/*
 * Lists the user's devices by nickname in a pop-up. The device whose serial equals the chosen
 * serial gets a visible icon and a highlight colour, and the rest are greyed. setChoooseSn moves
 * the mark and redraws all rows only when the serial actually changes. Taps go to the listener
 * captured when each holder is created.
 */
package com.xh.starloop.mvp.usercenter.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceEntity;

import java.util.List;

public class PopDeviceAdapter extends RecyclerView.Adapter<PopDeviceAdapter.ViewHolder> {
    private List<DeviceEntity.MyDevice> myDevices;
    private String choooseSn;


    public void setChoooseSn(String choooseSn) {
        // A repeated serial returns early and skips a full refresh. The stored serial is
        // dereferenced here, so it must be non-null from construction on.
        if(this.choooseSn.equals(choooseSn)){
            return;
        }
        this.choooseSn = choooseSn;
        notifyDataSetChanged();
    }

    public PopDeviceAdapter(String choooseSn, List<DeviceEntity.MyDevice> myDevices) {
        this.choooseSn=choooseSn;
        this.myDevices = myDevices;
    }

    OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pop_device_item_layout, parent, false);
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(myDevices.get(position).getNickname());
        // Rows are matched by serial, not nickname, so two devices with the same nickname are
        // still told apart. Each entry needs a non-null serial for this comparison.
        if(myDevices.get(position).getDevice_sn().equals(choooseSn)){
            holder.icon.setVisibility(View.VISIBLE);
            holder.name.setTextColor(Color.parseColor("#49a2eb"));
        }else{
            // Both branches set visibility and colour, so a recycled row never keeps a previous
            // highlight.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.name.setTextColor(Color.parseColor("#999999"));
        }
    }

    @Override
    public int getItemCount() {
        return myDevices.size();
    }


    //接口回调
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        OnItemClickListener clickListener;
        TextView name;
        ImageView icon;
        //构造方法，参数是我们的接口
        public ViewHolder(View view, OnItemClickListener clickListener) {
            super(view);
            this.clickListener = clickListener;
            view.setOnClickListener(this);

            name = view.findViewById(R.id.pop_device_item_name);
            icon = view.findViewById(R.id.pop_device_item_icon);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the row is tapped, so it follows later inserts and
            // removals. It can be RecyclerView.NO_POSITION while the row is being removed.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
