/*
 * Stand-in for the RefreshRecyclerView library (cn.lemon.view, served by no registry): a SwipeRefreshLayout
 * around a RecyclerView. A pull runs the refresh actions (pulling is off until one is added); a load-more
 * action puts RecyclerAdapter's footer at the end of the list, which runs it when scrolled into view.
 */
package cn.lemon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import cn.lemon.view.adapter.Action;
import cn.lemon.view.adapter.RecyclerAdapter;

public class RefreshRecyclerView extends SwipeRefreshLayout {
    private final RecyclerView recyclerView;
    private final List<Action> refreshActions = new ArrayList<>();
    private RecyclerAdapter<?> adapter;
    private Action loadMoreAction;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setEnabled(false);
        setOnRefreshListener(() -> {
            for (Action action : new ArrayList<>(refreshActions)) action.onAction();
        });
    }

    public void setSwipeRefreshColors(int... colors) {
        setColorSchemeColors(colors);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        spanFooter();
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerAdapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        if (adapter != null && loadMoreAction != null) adapter.setLoadMoreAction(loadMoreAction);
        spanFooter();
    }

    public RecyclerAdapter<?> getAdapter() {
        return adapter;
    }

    public void addRefreshAction(Action action) {
        refreshActions.add(action);
        setEnabled(true);
    }

    public void setLoadMoreAction(Action action) {
        loadMoreAction = action;
        if (adapter != null) adapter.setLoadMoreAction(action);
    }

    /** Ends loading more: the footer reads 没有更多了 and no longer runs the load-more action. */
    public void showNoMore() {
        if (adapter != null) adapter.showNoMore();
    }

    public void dismissSwipeRefresh() {
        setRefreshing(false);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    // in a grid the footer takes the whole row
    private void spanFooter() {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter != null && adapter.isFooter(position) ? grid.getSpanCount() : 1;
            }
        });
    }
}
