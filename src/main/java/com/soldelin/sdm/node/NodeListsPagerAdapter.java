/*
 * Supplies a fixed set of 16 node-list tabs to a ViewPager, all for the one node type given at
 * construction. Positions are mirrored, so the last position is tab index 0; getItem and
 * getPageTitle both convert with getCount() - position - 1 and must stay in step with
 * getCategoryId. getItem builds a new NodeListFragment on each call, with a NodeList filter. Index
 * 0 has no extra filter, index 1 asks for hot nodes, and indexes 2 to 15 filter by one tag id.
 * reloadFragments goes through the base class setupTabs and reloads fragments that have not loaded
 * yet.
 */
package com.soldelin.sdm.node;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMEntityPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;

public class NodeListsPagerAdapter extends SDMEntityPagerAdapter implements Serializable {

    /**
     * Every tab's NodeList filters on this single type.
     */
    private String nodeType;

    public NodeListsPagerAdapter(Fragment parent, String nodeType) {
        super(parent);
        this.nodeType = nodeType;
    }

    public void reloadFragments(ViewPager pager, View customView) {
        super.setupTabs(new SDMFunction<SDMEntityFragment, Void>() {
            @Override
            public Void apply(SDMEntityFragment fragment) {
                // Null entries and fragments already marked as having loaded are skipped. The
                // others reload the entity they already hold.
                if ((fragment != null) && (!fragment.isLoadingExperienced()))
                    fragment.loadEntity(fragment.getEntity());
                return null;
            }
        }, pager, customView, getCount() - 1);
    }

    @Override
    public Fragment getItem(int position) {
        // Tabs are laid out in reverse order
        int tabIndex = getCount() - position - 1;
        Fragment currentFragment = null;
        NodeList entity = null;

        currentFragment = new NodeListFragment();
        ((NodeListFragment)currentFragment).setLoadAdvertise(SDMShared.isAdvertiseByDefault());
        NodeList nodeList = new NodeList();
        ArrayList<String> types = new ArrayList<String>(1);
        types.add(nodeType);
        nodeList.setTypes(types);

        // Indexes 2 to 15 each take a single tag from getCategoryId. Index 1 sets the hot flag
        // instead, and index 0 keeps only the type filter.
        if ((tabIndex != 0) && (tabIndex != 1)) {
            ArrayList<Integer> tags = new ArrayList<Integer>(1);
            tags.add(getCategoryId(tabIndex));
            nodeList.setTags(tags);

        } else if (tabIndex == 1) {
            nodeList.setHot(true);
        }
        nodeList.setImageStyle("thumbnail");

        entity = nodeList;

        // Only position 15, which is tab index 0, is passed as the first tab to setEntity.
        boolean isFirstTab = (position == (getCount() - 1));
        ((NodeListFragment)currentFragment).setLargePreview(false);
        ((SDMEntityFragment)currentFragment).setEntity(entity, isFirstTab, false);
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        // Mirrored the same way as in getItem, so each title matches the fragment built for that
        // position; for example, position 0 becomes case 15.
        position = getCount() - position - 1;
        Context context = getHostFragment().getActivity();
        switch (position) {
            case 0 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_latest), 2, context);
                break;
            case 1 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_hotest), 2, context);
                break;
            case 2 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_gishe), 2, context);
                break;
            case 3 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_world_cup), 2, context);
                break;
            case 4 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_transfers), 2, context);
                break;
            case 5 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_iran), 2, context);
                break;
            case 6 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_foreign), 2, context);
                break;
            case 7 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_persian_gulf), 2, context);
                break;
            case 8 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_laliga), 2, context);
                break;
            case 9 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_premier_leage), 2, context);
                break;
            case 10 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_serie_a), 2, context);
                break;
            case 11 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_bondesliga), 2, context);
                break;
            case 12 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_loshampione), 2, context);
                break;
            case 13 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_europe_championship), 2, context);
                break;
            case 14 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_asia_championship), 2, context);
                break;
            case 15 :
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.node_tab_europe_league), 2, context);
                break;
            default:
                title = SDMViewUtils.styledText(context.getResources().getString(R.string.sdm_next_week), 2, context);
                break;
        }
        return title;
    }

    /**
     * Maps a tab index to the tag id that getItem puts in the NodeList, for indexes 2 to 15. Any
     * other index gives -1.
     */
    private int getCategoryId(int position) {
        switch (position){
            case 2:
                return 11642;

            case 3:
                return 1151;

            case 4:
                return 1310;

            case 5:
                return 996;

            case 6:
                return 995;

            case 7:
                return 1028;

            case 8:
                return 1003;

            case 9:
                return 1007;

            case 10:
                return 1005;

            case 11:
                return 1009;

            case 12:
                return 1011;

            case 13:
                return 1038;

            case 14:
                return 1037;

            case 15:
                return 1039;

            default:
                return -1;

        }
    }

    @Override
    public int getCount() {
        // Fixed at 16. getItem, getPageTitle and getCategoryId all assume indexes 0 to 15, so
        // changing this count needs matching cases in them.
        return 16;
    }

}
