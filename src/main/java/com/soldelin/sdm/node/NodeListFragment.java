/*
 * Shows a NodeList in a RecyclerView and loads older pages as the user nears the end. Each page is
 * requested with a copy of the list whose upper time bound is the oldest time already loaded.
 * updateEntity merges the result into the held list and passes that list on. A loading error
 * clears the loading bar, and one particular status marks the list full to stop paging.
 */
package com.soldelin.sdm.node;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.view.SDMEntityFragment;

public class NodeListFragment extends SDMEntityFragment {

    public static String LARGE_PREVIEW_KEY = "largePreview";
    private NodeListAdapter nodeListAdapter;
    /**
     * Read only when the adapter is built; a setLargePreview call after that takes effect once the
     * view is recreated.
     */
    private boolean largePreview = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            largePreview = savedInstanceState.getBoolean(LARGE_PREVIEW_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LARGE_PREVIEW_KEY, largePreview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.node_list, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity != null && entity.isReady();
            }
        });
    }

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        if (view == null || !entity.isReady()) {
            return false;
        }
        // Later binds only refresh the existing adapter instead of rebuilding the RecyclerView
        // setup.
        if (nodeListAdapter != null) {
            nodeListAdapter.notifyDataSetChanged();
            return true;
        }
        final NodeList list = (NodeList) entity;
        nodeListAdapter = new NodeListAdapter(list, largePreview, getContext());
        RecyclerView nodeList = (RecyclerView) view.findViewById(R.id.node_list);
        nodeList.setAdapter(nodeListAdapter);
        nodeList.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        nodeList.setLayoutManager(layoutManager);
        stopStatusAnimation();
        nodeList.setVisibility(View.VISIBLE);
        nodeList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy >= 0) {
                    // Counts the items past the last visible one: 20 items, 5 on screen and the
                    // first visible at 13 give 2, which is enough to load.
                    int remainingItems = layoutManager.getItemCount() - layoutManager.getChildCount() - layoutManager.findFirstVisibleItemPosition();
                    // Paging stops once the oldest loaded time has reached the lower bound.
                    boolean pagerSwipeLimited = list.getCreatedFrom() <= list.getLowerBound();
                    if (remainingItems <= 2 && !isMiddleOfLoading() && !list.isFull() && !pagerSwipeLimited) {
                        AnimationHelper.showImage(getView(), R.id.loading_bar);
                        NodeList nextPageList = (NodeList) list.copy();
                        // The next page ends at the oldest node already held.
                        nextPageList.setCreatedUntil(list.getCreatedFrom());
                        loadEntity(nextPageList);
                        Analytics.trackAction("NodeList", "scroll");
                    }
                }
            }
        });
        return true;
    }

    @Override
    public synchronized void updateEntity(SDMEntity entity) {
        NodeList newList = (NodeList) entity;
        NodeList mergedList = (NodeList) getEntity();
        if (newList != null) {
            // New nodes are merged into the entity already held rather than replacing it; a null
            // result leaves it unchanged.
            mergedList.addNodes(newList.getNodes());
        }
        super.updateEntity(mergedList);
        AnimationHelper.hideImage(getView(), R.id.loading_bar);
    }

    @Override
    public void onLoadingError(int httpStatusCode, TextView errorView) {
        AnimationHelper.hideImage(getView(), R.id.loading_bar);
        // Restores readiness after the failed load.
        getEntity().setReady(true);
        // This status is treated as the end of the list: the list is marked full, which the scroll
        // listener checks before paging, and a toast tells the user.
        if (httpStatusCode == 123455) {
            Log.d(NodeListFragment.class.getSimpleName(), "End of NodeList");
            getEntity().setFull(true);
            SdmUtils.showToastResource(R.string.sdm_list_ended, getContext());
        }
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        nodeListAdapter = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLoading(false);
    }

    public void setLargePreview(boolean largePreview) {
        this.largePreview = largePreview;
    }

}
