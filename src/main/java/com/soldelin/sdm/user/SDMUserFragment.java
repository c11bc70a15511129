/*
 * Shows the logged-in user's profile: image, full name, membership duration and a two-page pager.
 * open() pushes this fragment with the shared user, or shows the login screen instead. The
 * fragment registers with the dispatcher in onCreateView and unregisters in onDestroy. Meanwhile
 * each dispatched SDMUser calls updateUI, which leads back to bindEntity. The view holder and
 * pager adapter are built on the first bind and dropped when the view detaches, so a recreated
 * view gets fresh ones.
 */
package com.soldelin.sdm.user;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class SDMUserFragment extends SDMEntityFragment {

    /**
     * Public methods
     */
    public static synchronized void open() {
        // Logged out: the login screen is shown and no fragment is created.
        if (SDMShared.isLogin()) {
            SDMEntityFragment userFragment = new SDMUserFragment();
            userFragment.setEntity(SDMShared.getUser(), false, true);
            SDMShared.getMainActivity().addBaseContent(userFragment, true);
        }
        else
            SDMShared.showLogin(null);
    }

    public static synchronized View.OnClickListener createOpenClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        };
    }

    private ViewHolder viewHolder = null;
    private SDMUserPagerAdapter pagerAdapter = null;

    @Override
    public boolean bindEntity(View view, SDMEntity entity) {
        // Nothing is bound until the entity is full, which matches the check handed to
        // inflateView.
        if (view == null || !entity.isFull())
            return false;

        // Initialize view data
        if (this.viewHolder == null) {
            this.viewHolder = new ViewHolder();
            this.viewHolder.views.put("userImage", view.findViewById(R.id.user_image));
            this.viewHolder.views.put("userName", view.findViewById(R.id.user_first_name));
            this.viewHolder.views.put("userDuration", view.findViewById(R.id.user_duration));
            this.viewHolder.views.put("profileEditButton", view.findViewById(R.id.btn_profile_edit));
        }
        ImageView userImage = (ImageView)this.viewHolder.views.get("userImage");
        TextView userName = (TextView)this.viewHolder.views.get("userName");
        TextView userDuration = (TextView)this.viewHolder.views.get("userDuration");
        ImageView profileEditButton = (ImageView)this.viewHolder.views.get("profileEditButton");
        // The header reads SDMShared.getUser(), not the entity parameter, so it always reflects
        // the current shared user.
        SDMUser user = SDMShared.getUser();
        SDMImageDisplay.displayImage(user, userImage, false);

        // First and last names are joined with one space, for example "Ana" and "Ruiz" give "Ana
        // Ruiz".
        userName.setText(user.getFirstName() + " " + user.getLastName());
        // The text is the sdm_member_from string, the formatted elapsed time since created, then
        // the sdm_time_before string, separated by spaces.
        long seconds = SdmUtils.secondsElapsed(user.getCreated());
        String durationText = getResources().getString(R.string.sdm_member_from) + " "
                + SdmUtils.formatDuration(seconds, false, getContext()) + " "
                + getResources().getString(R.string.sdm_time_before);
        userDuration.setText(durationText);

        // Hide profile edit button
        profileEditButton.setVisibility(View.GONE);

        // The status animation stops once real data is bound.
        stopStatusAnimation();

        // Update UI elements' layout
        updateHeaderLayout();

        // Display page
        if (this.pagerAdapter == null) {
            // The pager is created only once per view, because a second attachPager on the same
            // ViewPager would rebuild its pages on every rebind.
            this.pagerAdapter = new SDMUserPagerAdapter(SDMUserFragment.this);
            View pageIndicator = view.findViewById(R.id.page_indicator);
            pageIndicator.setVisibility(View.VISIBLE);
            this.pagerAdapter.attachPager((ViewPager)view.findViewById(R.id.info_pager), pageIndicator);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update UI elements' layout
        updateHeaderLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registration is paired with unregister in onDestroy, so the subscription outlives the
        // view between onViewDetached and destruction.
        SDMShared.getDispatcher().register(this);
        View view = this.inflateView(inflater, container, R.layout.sdm_user, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity.isFull();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDMShared.getDispatcher().unregister(SDMUserFragment.this);
    }

    // Refreshes the UI when an updated user is dispatched
    @SDMSubscribe(type = SDMUser.class)
    public synchronized void onUserDispatched(SDMUser user) {
        // Synchronized on the fragment, so concurrent dispatches run updateUI one at a time.
        updateUI();
    }

    @Override
    public void onViewDetached(View view) {
        super.onViewDetached(view);
        // Clearing both caches forces the next bindEntity to look up views and attach a pager on
        // the new view.
        this.viewHolder = null;
        this.pagerAdapter = null;
    }

    private void updateHeaderLayout() {
        // getView is null before the view exists or after it is destroyed, in which case the
        // layout is left alone.
        View v = this.getView();
        if (v != null) {
            View header = v.findViewById(R.id.user_header);
            View pageIndicator = v.findViewById(R.id.page_indicator);
            SDMViewUtils.adjustViewVisibility(getHostActivity(), header, pageIndicator);
        }
    }
}
