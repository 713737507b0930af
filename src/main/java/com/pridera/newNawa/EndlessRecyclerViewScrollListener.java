package com.pridera.newNawa;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for lists that load further pages on demand. Once the last visible row comes
 * within VISIBLE_THRESHOLD rows of the end, onLoadMore is called with the next page number and
 * the number of rows shown so far. It is not called again until the list has grown (the caller's
 * rows arrived); if the list shrinks, for example because the caller replaced it with a fresh
 * first page, the page count starts over.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // How many rows may remain below the last visible one before the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE_INDEX = 0;

    private final LinearLayoutManager layoutManager;

    private int currentPage = STARTING_PAGE_INDEX;
    // Row count seen after the last load finished.
    private int previousTotalItemCount = 0;
    // True while waiting for a requested page (or for the first rows) to arrive.
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // The list got shorter: it was replaced, so start counting pages again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        // The list grew: the page being waited for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Near the end and not already waiting: ask for the next page.
        if (!loading && totalItemCount > 0
                && lastVisibleItemPosition + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Forgets the pages counted so far, for callers that clear their list themselves.
     */
    public void resetState() {
        currentPage = STARTING_PAGE_INDEX;
        previousTotalItemCount = 0;
        loading = true;
    }

    /**
     * Called when more rows should be loaded.
     *
     * @param page            number of the page wanted, counting from 1
     * @param totalItemsCount rows in the list when the call was made
     * @param view            the list being scrolled
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
