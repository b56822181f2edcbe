/*
 * Stand-in for the RefreshRecyclerView library (cn.lemon.view, served by no registry): the callback that
 * RefreshRecyclerView runs on a pull to refresh or when the list is scrolled to its load-more footer.
 */
package cn.lemon.view.adapter;

public interface Action {
    void onAction();
}
