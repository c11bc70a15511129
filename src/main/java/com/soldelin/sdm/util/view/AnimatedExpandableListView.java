package com.soldelin.sdm.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose child rows grow from their top when a group opens and shrink to it
 * before the group closes. The rows come from an AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int ANIMATION_DURATION = 300;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expands the group; its rows bound within the animation time grow in.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (getExpandableListAdapter() instanceof AnimatedExpandableListAdapter) {
            final AnimatedExpandableListAdapter adapter = (AnimatedExpandableListAdapter) getExpandableListAdapter();
            adapter.expandingGroup = groupPos;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.expandingGroup = -1;
                }
            }, ANIMATION_DURATION);
        }
        return expandGroup(groupPos);
    }

    /**
     * Shrinks the group's visible rows, then collapses it. With no row visible it collapses at
     * once.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        final List<View> rows = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos)
                rows.add(getChildAt(i));
        }
        if (rows.isEmpty())
            return collapseGroup(groupPos);
        for (View row : rows)
            row.startAnimation(createScale(false));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The rows are recycled, so they lose the shrunk state before the collapse.
                for (View row : rows)
                    row.clearAnimation();
                collapseGroup(groupPos);
            }
        }, ANIMATION_DURATION);
        return true;
    }

    private static Animation createScale(boolean grow) {
        Animation animation = new ScaleAnimation(1f, 1f, grow ? 0f : 1f, grow ? 1f : 0f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setFillAfter(!grow);
        return animation;
    }

    /**
     * Subclasses give their rows through getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private int expandingGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == expandingGroup && view != null)
                view.startAnimation(createScale(true));
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
