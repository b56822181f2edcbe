/*
 * Stand-in for all-base-adapter (com.mcxtzhang.commonadapter, served by no registry): the row holder of
 * CommonAdapter, which sets text and click listeners on the row's views by id.
 */
package com.mcxtzhang.commonadapter.rv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        itemView.findViewById(viewId).setOnClickListener(listener);
        return this;
    }

    /** The same, for callers that name the view's type: setOnClickListener<View>(id, listener). */
    public <V extends View> ViewHolder setOnClickListener(Integer viewId, View.OnClickListener listener) {
        return setOnClickListener(viewId.intValue(), listener);
    }
}
