/*
 * Stand-in for the RefreshRecyclerView library (cn.lemon.view, served by no registry): the row holder of
 * RecyclerAdapter. It inflates its layout, lets the subclass look up its views in onInitializeView(), keeps
 * the bound item and hands it to onItemViewClick() when the row is tapped.
 */
package cn.lemon.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T mData;

    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutRes) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        onInitializeView();
    }

    BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (mData != null) onItemViewClick(mData);
        });
    }

    /** Called once from the constructor, after the layout is inflated. */
    public void onInitializeView() {
    }

    public void setData(T data) {
        mData = data;
    }

    public void onItemViewClick(T data) {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) itemView.findViewById(id);
    }
}
