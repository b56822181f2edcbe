/*
 * Stand-in for the RefreshRecyclerView library (cn.lemon.view, served by no registry), in the customised
 * form this app calls (the shared view nhc, getData): a RecyclerView adapter over a list of items that binds
 * each one to its BaseViewHolder. With a load-more action from RefreshRecyclerView a footer row ends the
 * list; when it comes into view it runs the action once, until new items arrive, and after showNoMore() it
 * reads 没有更多了 and runs nothing.
 */
package cn.lemon.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private final List<T> data = new ArrayList<>();
    protected Context mContext;
    protected ImageView nhc;
    private Action loadMoreAction;
    private boolean loading;
    private boolean noMore;

    public RecyclerAdapter(Context context) {
        this(context, null);
    }

    public RecyclerAdapter(Context context, ImageView nhc) {
        mContext = context;
        this.nhc = nhc;
    }

    public abstract BaseViewHolder<T> onCreateBaseViewHolder(ViewGroup parent, int viewType);

    public void add(T item) {
        data.add(item);
        changed();
    }

    public void addAll(List<T> items) {
        if (items != null) data.addAll(items);
        changed();
    }

    public void clear() {
        data.clear();
        noMore = false;
        changed();
    }

    public List<T> getData() {
        return data;
    }

    private void changed() {
        loading = false;
        notifyDataSetChanged();
    }

    // the three below are RefreshRecyclerView's side of the load-more footer
    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
        notifyDataSetChanged();
    }

    public void showNoMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    public boolean isFooter(int position) {
        return loadMoreAction != null && !data.isEmpty() && position == data.size();
    }

    @Override
    public int getItemCount() {
        return data.size() + (isFooter(data.size()) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) return onCreateBaseViewHolder(parent, viewType);
        TextView footer = new TextView(parent.getContext());
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder<>(footer);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        if (!isFooter(position)) {
            holder.setData(data.get(position));
            return;
        }
        ((TextView) holder.itemView).setText(noMore ? "没有更多了" : "加载中…");
        if (!noMore && !loading) {
            // the footer is in view: the list is at its end. Run the action after this layout pass.
            loading = true;
            final Action action = loadMoreAction;
            new Handler(Looper.getMainLooper()).post(action::onAction);
        }
    }
}
