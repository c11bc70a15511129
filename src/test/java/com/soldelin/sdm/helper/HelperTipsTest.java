package com.soldelin.sdm.helper;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.soldelin.sdm.user.UserSettings;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import Com.valreto.soldelin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelperTipsTest extends ScreenTest {
    private MainActivity main;

    @Test
    public void aTipShowsOnceAndIsRemembered() {
        main = home(paid(null));
        // From the start, home shows the tip on ordering the competitions; one "got it" ends it.
        assertEquals(main.getString(R.string.sdm_competition_priority_desc), tipText());
        final SDMHelperFragment tip = (SDMHelperFragment) main.findFragment(SDMHelperFragment.class);
        waitUntil("the tip's description", new Callable<Boolean>() {
            public Boolean call() {
                return tip.getView().findViewById(R.id.description_card).isShown() && tip.getView().findViewById(R.id.gotit_button).isEnabled();
            }
        });
        tip.getView().findViewById(R.id.gotit_button).performClick();
        idle();
        assertNull(main.findFragment(SDMHelperFragment.class));

        // Home again, after the competitions: its competitions show with no tip.
        final Fragment home = main.findFragment(SDMMatchesFragment.class);
        main.getNavigationView().setCurrentItem(3);
        main.getNavigationView().setCurrentItem(4);
        waitUntil("home again", new Callable<Boolean>() {
            public Boolean call() {
                Fragment again = main.findFragment(SDMMatchesFragment.class);
                return again != null && again != home && again.getView() != null && visibleTexts(again.getView()).contains("Pro League");
            }
        });
        idle();
        assertNull(main.findFragment(SDMHelperFragment.class));

        // The settings saved as the app goes to the background tell a new process so.
        new Instrumentation().callActivityOnPause(main);
        assertTrue(new UserSettings(main).isCompetitionPriorityHelperVisited());
    }

    /** Once the tip has grown, a redraw dims the screen as the draw before it did, no darker. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tipDimsTheSameOnEachRedraw() {
        main = home(paid(null));
        tipText();
        final View tip = main.findFragment(SDMHelperFragment.class).getView();
        waitUntil("the tip grown", new Callable<Boolean>() {
            public Boolean call() {
                return tip.findViewById(R.id.description_card).isShown();
            }
        });
        assertTrue(draw(tip).sameAs(draw(tip)));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The description of the tip over the screen, once it has focused its view. */
    private String tipText() {
        final TextView[] text = new TextView[1];
        waitUntil("a tip", new Callable<Boolean>() {
            public Boolean call() {
                SDMHelperFragment tip = (SDMHelperFragment) main.findFragment(SDMHelperFragment.class);
                text[0] = tip == null ? null : (TextView) tip.getView().findViewById(R.id.description_text);
                return text[0] != null && text[0].getText().length() > 0;
            }
        });
        return text[0].getText().toString();
    }
}
