/*
 * Shows scanned Bluetooth devices as rows with the device name and serial, and reports row taps by
 * adapter position to a single listener. setList swaps the whole list and redraws every row. Taps
 * call the adapter's listener field directly, so that listener must be set before the user can tap
 * a row.
 */
package com.xh.starloop.mvp.usercenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.model.dto.ScanBlutoothBean;

import java.util.ArrayList;

public class BluetoothPopAdapter extends RecyclerView.Adapter<BluetoothPopAdapter.BluetoothHolder> {

    ArrayList<ScanBlutoothBean> list;

    /**
     * Replaces the list reference and rebinds all rows at once. There is no diffing, so any change
     * in size is handled by the full refresh.
     */
    public   void  setList( ArrayList<ScanBlutoothBean> list){
        this.list=list;
        notifyDataSetChanged();
    }

    public BluetoothPopAdapter(ArrayList<ScanBlutoothBean> list) {
        this.list = list;
    }

    OnItemOnclickListener listener;

    public void setListener(OnItemOnclickListener listener) {
        this.listener = listener;
    }

    @Override
    public BluetoothHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_pop_item_layout, parent, false);
        return new BluetoothHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(BluetoothHolder holder, int position) {
        // The name comes from the wrapped device object and the serial from the bean itself.
        holder.name.setText(list.get(position).getDevice().getName());
        holder.deviceSn.setText(list.get(position).getDeviceSn());


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class BluetoothHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemOnclickListener mListener;
        TextView name;
        TextView deviceSn;

        public BluetoothHolder(View itemView, OnItemOnclickListener mListener) {
            super(itemView);
            this.mListener = mListener;
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.device_name);
            deviceSn = itemView.findViewById(R.id.device_sn);
        }

        @Override
        public void onClick(View view) {
            // This reads the adapter's current listener field, not the copy passed into the
            // holder. A listener set after the holders were built still receives the taps.
            listener.onItemClick(view, getAdapterPosition());
        }

    }

    public interface OnItemOnclickListener {
        void onItemClick(View view, int position);
    }
}
