/*
 * Lists selectable device types as an image, a name and a button; the button opens the next setup
 * screen, chosen by the type's code. Each bind replaces the button's click handler, so a recycled
 * row acts on the entry it was bound to most recently.
 */
package com.xh.starloop.mvp.usercenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.model.dto.DeviceTypeEntity;
import com.xh.starloop.mvp.usercenter.ui.activity.NetworkingModeActivity;
import com.xh.starloop.mvp.usercenter.ui.activity.ScanBindDeviceActivity;

import java.util.List;

public class DeviceTypeAdapter extends RecyclerView.Adapter<DeviceTypeAdapter.DeviceTypeHolder> {
    List<DeviceTypeEntity> list;
    Context context;

    public DeviceTypeAdapter(List<DeviceTypeEntity> list, Context context) {
        this.list = list;
        this.context=context;
    }



    @Override
    public DeviceTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_device_type_layout, parent, false);
        return new DeviceTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceTypeHolder holder, final int position) {
        holder.textView.setText(list.get(position).getName());
        // The image id is boxed to Integer so Glide loads it as a resource id rather than as a
        // string path.
        Glide.with(context).load(Integer.valueOf(list.get(position).getImageId())).into(holder.imageView);
        // The handler keeps the position from bind time and reads whatever entry sits at that
        // index in the list when the button is tapped.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types 0 and 1 both open ScanBindDeviceActivity and type 2 opens
                // NetworkingModeActivity; any other value makes the tap do nothing. Activities are
                // started from the stored context, so it needs to be one that can start
                // activities, such as an Activity.
                switch (list.get(position).getType()){
                    case 0:
                        context.startActivity(new Intent(context, ScanBindDeviceActivity.class));
                        break;
                    case 1:
                        context.startActivity(new Intent(context, ScanBindDeviceActivity.class));
                        break;
                    case 2:
                        context.startActivity(new Intent(context, NetworkingModeActivity.class));
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class DeviceTypeHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        Button button;

        public DeviceTypeHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.choose_device_type_item_img);
            textView = itemView.findViewById(R.id.choose_device_type_name);
            button = itemView.findViewById(R.id.choose_device_type_btn);
        }
    }
}
