/*
 * Drives the running app to its news and video tabs and checks what their node lists show. It
 * checks list order, the premium and video markers, paging until an empty page, and the filtering
 * per tab. It also opens an article and checks its body, image and download link. openTab and page
 * reach the fragments through the pager adapter, waiting with waitUntil until the wanted list is
 * full. titles reads the loaded nodes, and row finds a laid-out card by its title. One test builds
 * a Node straight from JSON to check its empty-video case.
 */
package com.soldelin.sdm.node;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.CssTemplates;

import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import Com.valreto.soldelin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News and video tabs of the running app, their node lists and an article, against the data stand-in (2 nodes a page). */
public class NodeListsTest extends ScreenTest {
    /**
     * Set at the start of each test that uses the screen; openTab reads it from inside its polling
     * callable.
     */
    private MainActivity main;

    /** Taps the bottom navigation item and returns the pager of the node lists shown, once its first tab has loaded to its end. */
    private ViewPager openTab(int item, final String type) {
        main.getNavigationView().setCurrentItem(item);
        // A one-slot array, so the anonymous Callable can hand back the pager it found on the last
        // poll.
        final ViewPager[] pager = new ViewPager[1];
        waitUntil(type + " list", new Callable<Boolean>() {
            public Boolean call() {
                NodeListsFragment lists = (NodeListsFragment) main.findFragment(NodeListsFragment.class);
                // The fragment or its view can still be missing right after the tap, so each step
                // yields null rather than throwing.
                pager[0] = lists == null || lists.getView() == null ? null : (ViewPager) lists.getView().findViewById(R.id.node_lists_pager);
                NodeListFragment latest = pager[0] == null ? null : page(pager[0], 15);
                // The tab count is not enough on its own. A page still holding the previous tab's
                // list would pass, so the loaded list's types must contain the wanted type.
                return latest != null && latest.getEntity().isFull() && ((NodeList) latest.getEntity()).getTypes().contains(type);
            }
        });
        return pager[0];
    }

    private static NodeListFragment page(ViewPager pager, int position) {
        // The adapter returns only fragments it has registered; a page not yet created gives null,
        // which callers must avoid by waiting first.
        return (NodeListFragment) ((NodeListsPagerAdapter) pager.getAdapter()).getRegisteredFragment(position);
    }

    private static List<String> titles(NodeListFragment list) {
        List<String> titles = new ArrayList<>();
        // Every entity of a node list is cast to Node to read its title; the order is the list's
        // own, newest first.
        for (SDMEntity node : ((NodeList) list.getEntity()).getNodes())
            titles.add(((Node) node).getTitle());
        return titles;
    }

    /** The row (card) of the list shown with the title. */
    private static View row(NodeListFragment list, String title) {
        // Only the RecyclerView's attached children are searched, so a card scrolled out of view
        // is not found.
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.node_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View card = rows.getChildAt(i).findViewById(R.id.node_card);
            if (title.equals(((TextView) card.findViewById(R.id.node_title)).getText().toString()))
                return card;
        }
        // An AssertionError naming the title fails the test with a readable message instead of a
        // null pointer later.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void newsAndVideoTabsListTheirNodesNewestFirst() {
        // Starts from the home screen of a paid user, so premium nodes are listed with their
        // marker.
        main = home(paid(null));
        NodeListFragment news = page(openTab(2, "news"), 15);
        View screen = main.getWindow().getDecorView();
        List<String> texts = visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Latest", "Hottest")));
        // visibleTexts gives texts in screen order, so a smaller index means the newer node is
        // drawn above the older one.
        assertTrue(texts.indexOf("Cup quarter-final goes to penalties") < texts.indexOf("Karun beat Alborz with a late penalty"));
        // The premium marker is shown on one node's card and hidden on another's, so it follows
        // each node rather than the list.
        assertTrue(row(news, "Gulf Stars arrive for the group stage").findViewById(R.id.node_premium).isShown());
        assertFalse(row(news, "Cup quarter-final goes to penalties").findViewById(R.id.node_premium).isShown());

        // Tab item 1 reloads the pager with the video type; openTab waits until the list holds
        // "video" among its types.
        NodeListFragment videos = page(openTab(1, "video"), 15);
        assertEquals(Arrays.asList("Zagros City in training", "Highlights: Karun v Alborz"), titles(videos));
        assertTrue(row(videos, "Highlights: Karun v Alborz").findViewById(R.id.node_video_indicator).isShown());
        // The news headline must be gone from the screen once the video list replaces it.
        assertFalse(visibleTexts(screen).contains("Karun beat Alborz with a late penalty"));
    }

    @Test
    public void anArticleShowsItsBodyImageAndDownloadLink() {
        main = home(paid(null));
        NodeListFragment videos = page(openTab(1, "video"), 15);
        // Tapping the card opens the node's article fragment.
        row(videos, "Highlights: Karun v Alborz").performClick();
        final NodeFragment[] article = new NodeFragment[1];
        waitUntil("article", new Callable<Boolean>() {
            public Boolean call() {
                article[0] = (NodeFragment) main.findFragment(NodeFragment.class);
                // The wait holds until the node is full and the image view's tag has been set to
                // Integer 1.
                return article[0] != null && article[0].getView() != null && article[0].getEntity().isFull()
                        && Integer.valueOf(1).equals(article[0].getView().findViewById(R.id.node_image).getTag());
            }
        });
        View view = article[0].getView();
        List<String> texts = visibleTexts(view);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Highlights: Karun v Alborz", "All the goals.", "10 MB")));
        // The body is loaded into a WebView, so its HTML is read back from the shadow's last
        // loadDataWithBaseURL call.
        String html = shadowOf((WebView) view.findViewById(R.id.node_content)).getLastLoadDataWithBaseURL().data;
        // Both the body paragraph and the blockquote CSS must be in the same page, so the body is
        // wrapped with the shared styles.
        assertTrue(html, html.contains("<p>All the goals of Karun FC against Alborz United.</p>") && html.contains(CssTemplates.getBlockquoteStyle()));

        ViewGroup links = (ViewGroup) view.findViewById(R.id.download_link_list);
        assertEquals(1, links.getChildCount());
        // Tapping the single link starts an ACTION_VIEW activity whose data is the file's full
        // URL.
        links.getChildAt(0).findViewById(R.id.download_link_layout).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.newsportal.example/sites/default/files/highlights1.mp4", download.getDataString());
    }

    /** An article whose video field is an empty list has no video and no download link. */
    @Test
    public void anArticleWithAnEmptyVideoFieldHasNoLink() throws Exception {
        // The JSON nests each field under "und" as a list; field_video's list is empty here.
        Node node = new Node(new JSONParser().parse("{\"nid\": 9, \"title\": \"Derby day\", \"body\": {\"und\": [{\"value\": \"<p>Full house.</p>\"}]},"
                + " \"field_video\": {\"und\": []}}"));
        assertEquals("<p>Full house.</p>", node.getContent());
        // An empty field list yields an empty media link rather than an exception.
        assertEquals("", node.getMediaLink());
    }

    /** A page is the newest nodes before the oldest one shown; the list ends when a page comes back empty. */
    @Test
    public void pagingAddsOlderPagesUntilTheListEnds() {
        main = home(paid(null));
        NodeListFragment news = page(openTab(2, "news"), 15);
        // With two nodes a page, these three titles span a full page and a page of one. The ended
        // toast then shows that the empty page after them was reached.
        assertEquals(Arrays.asList("Cup quarter-final goes to penalties", "Karun beat Alborz with a late penalty", "Gulf Stars arrive for the group stage"), titles(news));
        assertEquals(main.getString(R.string.sdm_list_ended), ShadowToast.getTextOfLatestToast());
    }

    /** Hottest lists the hot nodes only; a topic tab lists the nodes with its tag, here none. */
    @Test
    public void eachTabFiltersTheNodesOfItsType() {
        main = home(paid(null));
        ViewPager pager = openTab(2, "news");
        // Each tab is selected and polled until its fragment reports it has loaded, position 14
        // first and then 13.
        for (final int position : new int[]{14, 13}) {
            pager.setCurrentItem(position);
            waitUntil("tab " + position, new Callable<Boolean>() {
                public Boolean call() {
                    return page(pager, position).isLoadingExperienced();
                }
            });
        }
        // Position 14 keeps only the one node of the three news titles.
        assertEquals(Arrays.asList("Karun beat Alborz with a late penalty"), titles(page(pager, 14)));
        assertEquals(0, titles(page(pager, 13)).size());
        // An empty list shows the no-entity text instead of rows.
        assertTrue(visibleTexts(page(pager, 13).getView()).contains(main.getString(R.string.sdm_no_entity)));
    }
}
