/*
 * Shows a chat-style record of messages, each placed in a left or right bubble by its send flag. A
 * timestamp appears only on the first message and wherever 30 minutes or more separate a message
 * from the one before it. Gaps are computed from the created_at strings of neighbouring entries,
 * so the list must run oldest first, or gaps come out negative and no time shows. Long presses go
 * to the listener captured when each holder is created.
 */
package com.xh.starloop.mvp.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xh.starloop.R;
import com.xh.starloop.mvp.usercenter.model.dto.VoiceRecordEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {
    Context context;
    List<VoiceRecordEntity.RecordMessage> mlis;

    OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public RecordAdapter(List<VoiceRecordEntity.RecordMessage> mlis, Context context) {
        this.mlis = mlis;
        this.context = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item_layout, parent, false);
        return new ViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The spacer view appears only above the first row.
        if (position==0){
            holder.stance.setVisibility(View.VISIBLE);
        }else{
            holder.stance.setVisibility(View.GONE);
        }
        // The first message always shows its time because it has no predecessor to compare with.
        if (position==0){
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(mlis.get(position).getCreated_at());
        }else {
            // The pattern must match the created_at strings exactly. For example, a previous time
            // of 10:00:00 and a current one of 10:31:00 on the same day give 1,860,000 ms, which
            // reaches 1,800,000, so the time shows; 10:20:00 gives 1,200,000 and hides it.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date prevDate=sdf.parse(mlis.get(position-1).getCreated_at());
                Date curDate=sdf.parse(mlis.get(position).getCreated_at());
                long res=(curDate.getTime()-prevDate.getTime());
                // show the time only when at least 30 minutes passed since the previous message
                if (res>=1000*60*30){
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(mlis.get(position).getCreated_at());
                }else{
                    holder.time.setVisibility(View.GONE);
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
                holder.time.setVisibility(View.GONE);
            }
        }

        // Only the exact string "0" puts the message in the left bubble; any other value goes
        // right. The unused bubble is set to GONE, so a recycled row shows only one.
        if(mlis.get(position).getIs_send().equals("0")){
            holder.leftRl.setVisibility(View.VISIBLE);
            holder.rightRl.setVisibility(View.GONE);
            holder.leftTv.setText(mlis.get(position).getContent());

        }else{
            holder.rightRl.setVisibility(View.VISIBLE);
            holder.leftRl.setVisibility(View.GONE);
            holder.rightTv.setText(mlis.get(position).getContent());
        }
    }

    @Override
    public int getItemCount() {
        return mlis.size();
    }


    //接口回调
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        OnItemClickListener clickListener;
        RelativeLayout leftRl;
        RelativeLayout rightRl;
        TextView leftTv;
        TextView rightTv;
        TextView time;
        View stance;

        //构造方法，参数是我们的接口
        public ViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemView.setOnLongClickListener(this);
            leftRl = itemView.findViewById(R.id.record_item_left_rl);
            stance = itemView.findViewById(R.id.stance);
            rightRl = itemView.findViewById(R.id.record_item_right_rl);

            leftTv = itemView.findViewById(R.id.record_item_left);
            rightTv = itemView.findViewById(R.id.record_item_right);
            time = itemView.findViewById(R.id.record_item_time);
        }

        //点击事件
        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemClick(v, getAdapterPosition());
            // Returning false leaves the long press unconsumed by this handler.
            return false;
        }
    }
}
