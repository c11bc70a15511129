/*
 * Main screen on top of SDMMainActivity. It turns advertising off by default, inflates a layout
 * with a toolbar and a bottom navigation bar, and sends tab taps to content screens. The five tabs
 * are added in reverse order, so index 0 is notifications and index 4 is home, and home is
 * selected at start. NavigationBadgeManager reaches the bar through getNavigationView to draw the
 * notification count on POSITION_NOTIFICATION.
 */
package com.soldelin.sdm.g;

import Com.valreto.soldelin.R;

import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.node.NodeListsFragment;
import com.soldelin.sdm.notification.NotificationController;

public class MainActivity extends SDMMainActivity {


    /**
     * Index of the notifications tab. It is 0 because item5 is added first, and
     * NavigationBadgeManager draws its badge at this index.
     */
    public static final int POSITION_NOTIFICATION = 0;

    @Override
    protected boolean shouldShowRateDialog() {
        return false;
    }

    @Override
    protected void onCreate(boolean isFirstActivityCreate) {
        super.onCreate(isFirstActivityCreate);
    }

    @Override
    public void initializeGlobalVariables(){
        SDMShared.setAdvertiseByDefault(false);
    }

    @Override
    public void prepareContentView() {
        setContentView(R.layout.main_with_navigation);

        //Preparing layout views
        setSupportActionBar((Toolbar) findViewById(R.id.sdm_toolbar));
        // The title is cleared so the toolbar shows no text. getSupportActionBar can return null,
        // so it is checked first.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");

        prepareNavigationBar();
    }

    private AHBottomNavigation prepareNavigationBar(){
        AHBottomNavigation navigation = getNavigationView();
        // Create items
        AHBottomNavigationItem item1, item2, item3, item4, item5;
        item1 = new AHBottomNavigationItem(R.string.sdm_results, R.drawable.nav_home_black, R.color.sdm_black_light);
        item2 = new AHBottomNavigationItem(R.string.sdm_competitions, R.drawable.nav_competition, R.color.sdm_black_light);
        item3 = new AHBottomNavigationItem(R.string.sdm_news, R.drawable.nav_news, R.color.sdm_black_light);
        item4 = new AHBottomNavigationItem(R.string.sdm_video, R.drawable.nav_video, R.color.sdm_black_light);
        item5 = new AHBottomNavigationItem(R.string.sdm_notification, R.drawable.nav_bell_menu, R.color.sdm_black_light);

        // Add items
        navigation.addItem(item5);
        // Items are added in reverse of their declaration order. The position numbers in the tab
        // listener depend on this order.
        navigation.addItem(item4);
        navigation.addItem(item3);
        navigation.addItem(item2);
        navigation.addItem(item1);

        // Five items give 5 - 1 = 4, which is item1, the home tab.
        navigation.setCurrentItem(navigation.getItemsCount() - 1);

        // Set background color
        navigation.setDefaultBackgroundColor(getResources().getColor(R.color.sdm_white));
        // Change colors
        navigation.setAccentColor(getResources().getColor(R.color.primary));
        navigation.setInactiveColor(getResources().getColor(R.color.sdm_grey_500));
        navigation.setNotificationBackgroundColor(getResources().getColor(R.color.primary));
        navigation.setNotificationTextColor(getResources().getColor(R.color.primary_text));

        navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        navigation.setBehaviorTranslationEnabled(true);

        navigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Reselecting a tab does nothing, except the notifications tab, which shows its
                // fragment again on each tap.
                if (wasSelected && position != POSITION_NOTIFICATION)
                    return true;
                // Users who are not subscribed get no navigation from any tab.
                if (!SDMShared.isUserSubscribed()) return true;
                Log.d(MainActivity.class.getSimpleName(), "Tab selected: " + position);
                // The cases follow the reversed item order: 1 is video, 2 is news, 3 is
                // competitions and 4 is home.
                switch (position){
                    case POSITION_NOTIFICATION: {
                        NotificationController notificationManager = SDMShared.getNotificationManager();
                        // If SDMShared has no notification manager, the tap has no effect.
                        if(notificationManager != null) notificationManager.showFragment();
                        break;
                    }
                    case 1:{
                        goToNewsOrVideos("video");
                        break;
                    }
                    case 2:{
                        goToNewsOrVideos("news");
                        break;
                    }
                    case 3:{
                        goToCompetitions();
                        break;
                    }
                    case 4:{
                        goToHome();
                        break;
                    }
                }
                return true;
            }
        });

        return navigation;
    }

    public AHBottomNavigation getNavigationView() {
        // The bar is looked up on every call. It is null until prepareContentView has set the
        // layout.
        return (AHBottomNavigation) findViewById(R.id.navigation);
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled back, so an override of matchNavigationWithContent
        // sees the content that remains.
        matchNavigationWithContent();
    }

    public synchronized void matchNavigationWithContent(){

    }

    public void goToNewsOrVideos(String type) {
        // Navigate content
        popAllFragmentTransitions();
        NodeListsFragment listsFragment = new NodeListsFragment();
        // The type comes from the tab listener: "video" for position 1 and "news" for position 2.
        listsFragment.withNodeType(type);
        listsFragment.show(new SDMEntity(), false);
    }
}
