/*
 * Shows an intro pager of title and description pages, with a row of page dots and Skip and Next
 * buttons. The "infoShown" extra picks the flow. On a first run, leaving the pager opens
 * TutorialActivity and the last page's button reads tutorial. Otherwise it reads got-it and the
 * screen just closes. Every exit returns RESULT_OK with infoShown set to true. Each page change
 * rebuilds the dots and updates the button labels.
 */
package galvario.stereogramviewer.quiz.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.fragments.InfoFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

//fragment interactions
public class InfoActivity extends BaseActivity implements InfoFragment.OnFragmentInteractionListener {

    ViewPager viewPager;
    ViewpagerAdapter viewpagerAdapter;
    LinearLayout dotsLayout;
    /**
     * When true, the last page shows got-it and leaving does not start the tutorial.
     */
    boolean infoShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Defaults to false, so a caller that omits the extra gets the first-run flow that opens
        // the tutorial.
        infoShown = getIntent().getBooleanExtra("infoShown", false);
        viewPager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.layoutDots);
        dotsLayout.setVisibility(View.VISIBLE);
        viewpagerAdapter = new ViewpagerAdapter(getSupportFragmentManager());
        // Pages appear in call order: the app description first, then the four modes, for a count
        // of five.
        viewpagerAdapter.addTitleDescription(getString(R.string.app_name), getString(R.string.game_description));
        viewpagerAdapter.addTitleDescription(getString(R.string.mode1), getString(R.string.mode1Description));
        viewpagerAdapter.addTitleDescription(getString(R.string.mode2), getString(R.string.mode2Description));
        viewpagerAdapter.addTitleDescription(getString(R.string.mode3), getString(R.string.mode3Description));
        viewpagerAdapter.addTitleDescription(getString(R.string.mode4), getString(R.string.mode4Description));
        viewPager.setAdapter(viewpagerAdapter);
        findViewById(R.id.layoutButtonsSkipNext).setVisibility(View.VISIBLE);
        // Draws the dots for page 0 directly, since the listener below is added only after the
        // adapter is set and does not fire for the first page.
        addBottomDots(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the last page (position 4 of five) Skip is hidden and Next is relabelled. The
                // new label is tutorial or got-it, depending on infoShown.
                findViewById(R.id.btnSkip).setVisibility(position == viewpagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
                if (!infoShown) {
                    ((Button) findViewById(R.id.btnNext)).setText(position == viewpagerAdapter.getCount() - 1 ? getString(R.string.tutorial) : getString(R.string.next));
                } else {
                    ((Button) findViewById(R.id.btnNext)).setText(position == viewpagerAdapter.getCount() - 1 ? getString(R.string.gotIt) : getString(R.string.next));
                }
                addBottomDots(position);
            }
        });
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * On the last page this ends the flow. On any other page it advances by one, which triggers
     * onPageSelected to refresh the dots and labels.
     */
    public void next(View view) {
        if (viewPager.getCurrentItem() == viewpagerAdapter.getCount() - 1) {
            if (!infoShown) {
                startActivity(new Intent(getContext(), TutorialActivity.class));
            }
            // The result tells the caller the intro has been seen, however it was left.
            setResult(RESULT_OK, new Intent().putExtra("infoShown", true));
            finish();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Ends the flow the same way Next does on the last page, but from any page.
     */
    public void skip(View view) {
        if (!infoShown) {
            startActivity(new Intent(getContext(), TutorialActivity.class));
        }
        setResult(RESULT_OK, new Intent().putExtra("infoShown", true));
        finish();
    }

    //to add dots
    private void addBottomDots(int currentPage) {
        // Rebuilds every dot on each call. The old views are removed, then one square view per
        // page is added, sized by one dimension and spaced by another. Only the current page's dot
        // uses the active drawable.
        View[] dots = new View[viewpagerAdapter.getCount()];
        int colorsActive = R.drawable.active_dot;
        int colorsInactive = R.drawable.inactive_dot;
        dotsLayout.removeAllViews();
        int margin = getResources().getDimensionPixelOffset(R.dimen._3sdp);
        int marginValue = getResources().getDimensionPixelOffset(R.dimen._5sdp);
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(marginValue, marginValue);
            params.setMargins(margin, 0, margin, 0);
            dots[i].setLayoutParams(params);
            dots[i].setBackgroundResource(i == currentPage ? colorsActive : colorsInactive);
            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * Titles and descriptions sit in two parallel lists that addTitleDescription fills together,
     * so index i in each belongs to page i. getItem builds a new InfoFragment from that pair.
     */
    class ViewpagerAdapter extends FragmentPagerAdapter {

        ArrayList<String> listTitles = new ArrayList<>(), listDescriptions = new ArrayList<>();

        public ViewpagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTitleDescription(String title, String msg) {
            listTitles.add(title);
            listDescriptions.add(msg);
        }

        @Override
        public Fragment getItem(int position) {
            return InfoFragment.newInstance(listTitles.get(position), listDescriptions.get(position));
        }

        @Override
        public int getCount() {
            // The description count equals the title count because the two lists are only filled
            // together.
            return listDescriptions.size();
        }
    }
}
