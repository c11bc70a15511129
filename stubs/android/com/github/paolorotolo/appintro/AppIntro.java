// Stand-in for the AppIntro library (com.github.paolorotolo.appintro), which no registry serves:
// an activity that shows the added slides one after another in a pager that the user swipes, with
// a next/done button (and a skip button where it is shown); done, or skip, calls onDonePressed
// with the current slide.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, skip calls onDonePressed where the library calls onSkipPressed, and there is
 * no page indicator. Slides must be added before onPostCreate, which sets the pager's adapter
 * once: a later addSlide does not update the pager, while the library's addSlide notifies its
 * adapter.
 */
public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button progressButton;
    private Button skipButton;
    private CharSequence doneText = "Done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateProgressButton();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(slides.get(pager.getCurrentItem()));
            }
        });
        progressButton = new Button(this);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                if (position < slides.size() - 1)
                    pager.setCurrentItem(position + 1);
                else
                    onDonePressed(slides.get(position));
            }
        });
        buttons.addView(skipButton);
        buttons.addView(progressButton);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (pager.getAdapter() == null) {
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return slides.get(position);
                }

                @Override
                public int getCount() {
                    return slides.size();
                }
            });
            updateProgressButton();
        }
    }

    private void updateProgressButton() {
        progressButton.setText(pager.getCurrentItem() == slides.size() - 1 ? doneText : "Next");
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void showSkipButton(boolean show) {
        skipButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setDoneText(CharSequence text) {
        doneText = text;
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
