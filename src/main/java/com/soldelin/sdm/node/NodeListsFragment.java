/*
 * Hosts a ViewPager of node lists for one node type, building its pager adapter once per view and
 * giving it the pager and page indicator. Its check always passes, so it binds without waiting for
 * an entity. The node type is set through withNodeType and saved across state restores, falling
 * back to news.
 */
package com.soldelin.sdm.node;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.view.SDMEntityFragment;

public class NodeListsFragment extends SDMEntityFragment {

    private static final long serialVersionUID = 2944988443362745436L;
    private String nodeType;
    private NodeListsPagerAdapter pagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.node_lists, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return true;
            }
        });
    }

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        // Only a missing view stops binding; the entity is never read.
        if (view == null) {
            return false;
        }
        // Built once per view; onViewDetached clears it so a new view gets a new adapter.
        if (pagerAdapter == null) {
            // getNodeType() just returns nodeType, so the adapter receives the node
            // type.
            pagerAdapter = new NodeListsPagerAdapter(this, getNodeType());
            ViewPager nodeListsPager = (ViewPager) view.findViewById(R.id.node_lists_pager);
            View pageIndicator = view.findViewById(R.id.page_indicator);
            pageIndicator.setVisibility(View.VISIBLE);
            pagerAdapter.reloadFragments(nodeListsPager, pageIndicator);
            stopStatusAnimation();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved state without the key falls back to news.
            nodeType = savedInstanceState.getString("nodeType", "news");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("nodeType", nodeType);
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        pagerAdapter = null;
    }

    public String getNodeType() {
        return nodeType;
    }

    /**
     * Returns this so the type can be set in the same expression that creates the fragment.
     */
    public NodeListsFragment withNodeType(String nodeType) {
        this.nodeType = nodeType;
        return this;
    }
}
