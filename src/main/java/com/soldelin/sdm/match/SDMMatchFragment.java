/*
 * Match header screen: shows both teams, the result, the date and the minute, plus a follow
 * widget. Once the match is full and isLoadingExperienced holds, it also shows a pager of detail
 * tabs. While the match is playing, it polls every ten seconds by loading a non-full copy, and
 * onResume triggers the same single light reload. View lookups are cached in viewHolder and the
 * pager in pagerAdapter; both are dropped in onViewDetached so that a new view rebuilds them.
 * desiredTab survives recreation through saved state and is handed to the pager adapter when that
 * adapter is created.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.team.SDMTeamFragment;
import com.soldelin.sdm.util.Callback;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.AnimationHelper;
import com.soldelin.sdm.util.view.SDMLikeFollowWidget;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class SDMMatchFragment extends SDMEntityFragment implements Callback {

    /**
     * Maps string keys to views found once per root view. It is cleared in onViewDetached because
     * the stored views belong to that root.
     */
    private ViewHolder viewHolder = null;
    private SDMMatchPagerAdapter pagerAdapter = null;
    /**
     * Created lazily on the first loaded playing match and reused afterwards. onStop removes its
     * pending refresh.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable;
    /**
     * Stays -1 until setDesiredTab or the saved state sets it.
     */
    private int desiredTab=-1;

    /**
     * Visibility of the header and page indicator is delegated to SDMViewUtils, which also
     * receives the advertise view. It runs on every bind and on every configuration change.
     */
    private void adjustHeaderVisibility() {
        View convertView = getView();
        if (convertView != null) {
            View headerLayout = convertView.findViewById(R.id.match_header);
            View indicator = convertView.findViewById(R.id.page_indicator);
            SDMViewUtils.adjustViewVisibility(getHostActivity(), headerLayout,
                    indicator, getAdvertiseView());
        }
    }
    @Override
    public boolean bindEntity(View convertView, SDMEntity entity) {
        // Only isReady is required here. Team and result views bind for a partial match, while the
        // pager waits for a full one.
        if (convertView != null && entity.isReady()) {
            SDMMatch match = (SDMMatch) entity;
            if (viewHolder == null) {
                viewHolder = new ViewHolder();

                // The home team uses the right-hand views and the away team the left-hand ones.
                View home = convertView.findViewById(R.id.right);
                View away = convertView.findViewById(R.id.left);
                viewHolder.views.put("home", home);
                viewHolder.views.put("away", away);
                viewHolder.views.put("homeImage", home.findViewById(R.id.image_right));
                viewHolder.views.put("homeName", home.findViewById(R.id.text_right));
                viewHolder.views.put("awayImage", away.findViewById(R.id.image_left));
                viewHolder.views.put("awayName", away.findViewById(R.id.text_left));
                viewHolder.views.put("minute", convertView.findViewById(R.id.minute));
                viewHolder.views.put("result", convertView.findViewById(R.id.result));
                viewHolder.views.put("date", convertView.findViewById(R.id.date));
                viewHolder.views.put("updateIndicator", convertView.findViewById(R.id.update_indicator));
                viewHolder.views.put("follow", convertView.findViewById(R.id.follow));
            }
            View homeView = viewHolder.views.get("home");
            View awayView = viewHolder.views.get("away");
            ImageView homeImage = (ImageView) viewHolder.views.get("homeImage");
            TextView homeName = (TextView) viewHolder.views.get("homeName");
            ImageView awayImage = (ImageView) viewHolder.views.get("awayImage");
            TextView awayName = (TextView) viewHolder.views.get("awayName");
            DonutProgress minuteView = (DonutProgress) viewHolder.views.get("minute");
            TextView resultView = (TextView) viewHolder.views.get("result");
            TextView dateView = (TextView) viewHolder.views.get("date");
            SDMLikeFollowWidget followWidget = (SDMLikeFollowWidget) viewHolder.views.get("follow");

            // The widget is configured on the first full bind, or later whenever the match reports
            // a followedFrom that is not -1 and differs from the widget's. For example, widget 0
            // and match 5 reconfigures it. A match value of -1 only configures it through the
            // first-bind case.
            boolean initialize=match.isFull() && !followWidget.isInitialized();
            long followedFrom=followWidget.getFollowedFrom();
            long followedFromNew=match.getFollowedFrom();
            if(initialize || (followedFromNew!=-1 && followedFromNew!=followedFrom)){
                followWidget.configure("match",match.getId(),View.GONE,-1,
                        match.isPending()? View.VISIBLE : View.GONE, match.getFollowedFrom(), this);
                // Each time the widget is configured for a pending match, the follow tip is shown
                // anchored to the follow button.
                if(match.isPending()){
                    HelperTips.showMatchFollowTip(followWidget.getFollowButton());
                }
            }

            SDMTeam home;
            // A non-positive team id counts as no team, and so does an id SDMShared cannot
            // resolve. Both fall back to the shield image, an empty name and no click handler.
            if (match.getHomeTid() > 0) {
                home = SDMShared.getTeam(match.getHomeTid());
            } else {
                home = null;
            }
            if (home != null) {
                SDMImageDisplay.displayImage(home, homeImage, true);
                homeName.setText(home.getShortName(100));
                homeView.setOnClickListener(createOpenListener(SDMTeamFragment.class, home));
            } else {
                homeImage.setImageResource(R.drawable.sdm_shield);
                homeName.setText("");
                homeView.setOnClickListener(null);
            }
            SDMTeam away;
            if (match.getAwayTid() > 0) {
                away = SDMShared.getTeam(match.getAwayTid());
            } else {
                away = null;
            }
            if (away != null) {
                SDMImageDisplay.displayImage(away, awayImage, true);
                awayName.setText(away.getShortName(100));
                awayView.setOnClickListener(createOpenListener(SDMTeamFragment.class, away));
            } else {
                awayImage.setImageResource(R.drawable.sdm_shield);
                awayName.setText("");
                awayView.setOnClickListener(null);
            }
            match.bindMatchViews(null, match.getCompetition(), resultView, dateView,
                    true, minuteView, getContext());
            adjustHeaderVisibility();
            // The pager is built once per view, and only when the match is full and
            // isLoadingExperienced holds. Until both hold, the status animation keeps running.
            if (match.isFull() && isLoadingExperienced()) {
                if (this.pagerAdapter == null) {
                    this.pagerAdapter = new SDMMatchPagerAdapter(this, desiredTab);
                    View pageIndicator = convertView
                            .findViewById(R.id.page_indicator);
                    pageIndicator.setVisibility(View.VISIBLE);
                    this.pagerAdapter.attachPager(
                            (ViewPager) convertView.findViewById(R.id.info_pager),
                            pageIndicator);
                }
                stopStatusAnimation();
            }
            return true;
        }
        return false;
    }

    public void setDesiredTab(int desiredTab){
        this.desiredTab=desiredTab;
    }

    @Override
    public void call(Object obj) {
        // A string starting with "follow" carries a new followedFrom value, read by
        // SdmUtils.parseLeadingInt and stored on the current match. Other objects, null included,
        // and a null entity are ignored.
        if(obj instanceof String && ((String) obj).startsWith("follow") && getEntity()!=null){
            ((SDMMatch)getEntity()).setFollowedFrom(SdmUtils.parseLeadingInt(obj.toString()));
        }
    }

    @Override
    public void onEntityLoaded(){
        ImageView updateIndicator=null;
        if(viewHolder!=null) {
            updateIndicator = (ImageView) viewHolder.views.get("updateIndicator");
        }
        // The indicator starts blinking only when it goes from hidden to shown, so repeated loads
        // during play don't restart its animation.
        if (((SDMMatch) getEntity()).isPlaying()) {
            if(updateIndicator!=null && updateIndicator.getVisibility()==View.GONE) {
                Animation blinkAnimation = new AnimationHelper().createBlinkAnimation(1000);
                updateIndicator.startAnimation(blinkAnimation);
                updateIndicator.setVisibility(View.VISIBLE);
            }
            // The handler and its runnable are created once. The runnable loads a copy marked not
            // full, the same light reload that onResume uses.
            if (this.refreshHandler == null) {
                refreshHandler = new Handler();
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        SDMEntity copy = getEntity().copy();
                        copy.setFull(false);
                        loadEntity(copy);
                    }
                };
            }
            // Each call posts one run 10 seconds (10 × 1000 ms) ahead, so every call made while
            // playing adds another run. onStop removes all pending ones.
            refreshHandler.postDelayed(refreshRunnable, DateUtils.SECOND_IN_MILLIS*10);
        } else {
            // Once the match stops playing, the blinking indicator is stopped and hidden, and no
            // further refresh is posted.
            if(updateIndicator!=null && updateIndicator.getVisibility()==View.VISIBLE) {
                updateIndicator.clearAnimation();
                updateIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustHeaderVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            desiredTab=savedInstanceState.getInt("desiredTab",-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SDMEntityCheck entityCheck = new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity checkedEntity) {
                return checkedEntity.isReady();
            }
        };
        Log.d(SDMMatchFragment.class.getSimpleName(),"match is ready");
        return inflateView(inflater, container, R.layout.sdm_match, entityCheck);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a load is in progress or before isLoadingExperienced holds. Otherwise a
        // non-full copy is loaded, so returning to the screen refreshes the match.
        if (!isMiddleOfLoading() && isLoadingExperienced()) {
            Log.d(SDMMatchFragment.class.getSimpleName(),"onResume: Reload light ");
            SDMEntity entity = getEntity().copy();
            entity.setFull(false);
            loadEntity(entity);
        }
        else{
            Log.d(SDMMatchFragment.class.getSimpleName(),"onResume: nothing (notLoading:"+!isMiddleOfLoading()+",loadedOnce:"+isLoadingExperienced()+") " );
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("desiredTab",desiredTab);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing pending callbacks stops the playing-match polling while stopped. Posting only
        // happens in onEntityLoaded, so polling resumes only through a later call to it.
        if(this.refreshHandler!=null)
            refreshHandler.removeCallbacks(refreshRunnable);
        if(this.viewHolder!=null) {
            // The blink is also stopped so that a later playing load can start it again, since
            // onEntityLoaded starts it only when the indicator is gone.
            ImageView updateIndicator = (ImageView) viewHolder.views.get("updateIndicator");
            updateIndicator.clearAnimation();
            updateIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewDetached(View rootView) {
        super.onViewDetached(rootView);
        // Dropped so the next view gets a fresh holder and pager; otherwise they would keep
        // pointing at views of the detached root.
        viewHolder=null;
        pagerAdapter=null;
    }
}
