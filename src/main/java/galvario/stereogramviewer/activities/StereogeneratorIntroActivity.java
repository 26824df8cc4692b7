/*
 * Shows a three-page swipeable intro, each page an image with a title and description, and three
 * dot views that mark the current page. The pager's page-change listener and the Continue button
 * both end up in addBottomDots, which keeps the dots in step with the visible page. Continue moves
 * forward one page, and on the last page it leaves for MainStereogramActivity. A saved
 * GENERATOR_TUTORIAL_SHOWN flag is set on leaving and checked in onCreate, so once the intro has
 * been finished it is skipped.
 */
package galvario.stereogramviewer.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class StereogeneratorIntroActivity extends BaseActivity implements View.OnClickListener {
    ViewPager viewPager;
    LinearLayout dotsLayout;
    View dot1, dot2, dot3;

    SectionAdapter sectionAdapter;
    AppCompatButton btnContinue;
    private View[] dots;

    /**
     * Sets the page count: getCount returns its length, and titles and descriptions are indexed by
     * the same position, so each of those arrays needs at least three entries.
     */
    int[] images = {R.drawable.sample_depthmask, R.drawable.sample_pattern, R.drawable.sample_stereogram};
    String[] titles;
    String[] descriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stereogenerator_intro);

        // Loaded before the adapter is attached, because getItem reads both arrays whenever the
        // pager asks for a page.
        titles = getResources().getStringArray(R.array.titles);
        descriptions = getResources().getStringArray(R.array.descriptions);

        sectionAdapter = new SectionAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnContinue = findViewById(R.id.btnContinue);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);

        viewPager.setAdapter(sectionAdapter);
        // Only onPageSelected does work, so the dots follow both user swipes and the
        // setCurrentItem calls made from onClick.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Marks the first page's dot before any page change has happened.
        addBottomDots(0);

        btnContinue.setOnClickListener(this);

        // When the tutorial was seen before, the intro goes straight to the generator screen and
        // finishes, so it never appears.
        if (getUtils().getReadPref().getBooleanValue(Constants.GENERATOR_TUTORIAL_SHOWN))
            launchStereogramGeneratorScreen();
    }

    /**
     * The array length comes from images.length, but only the three dot views fill it. This holds
     * only while images has exactly three entries. Every dot is reset to inactive first, so only
     * one active dot remains.
     */
    private void addBottomDots(int currentPage) {
        dots = new View[images.length];

        dots[0] = dot1;
        dots[1] = dot2;
        dots[2] = dot3;

        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(R.drawable.dot_inactive);
        }

        // currentPage must be a valid dot index, 0 to 2.
        if (dots.length > 0)
            dots[currentPage].setBackgroundResource(R.drawable.dot_active);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnContinue) {
            // The last index is getCount() - 1 = 2. On page 1, Continue moves to page 2; on page 2
            // it launches the generator.
            if (viewPager.getCurrentItem() == sectionAdapter.getCount() - 1)
                launchStereogramGeneratorScreen();
            else
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    public void launchStereogramGeneratorScreen() {
        // The flag is saved before leaving so the next onCreate skips the intro. finish removes
        // the intro from the back stack.
        getUtils().getSavedPref().saveBoolean(Constants.GENERATOR_TUTORIAL_SHOWN, true);
        startActivity(new Intent(this, MainStereogramActivity.class));
        finish();
    }

    /**
     * Builds each page's fragment from its position, using the three parallel arrays.
     */
    public class SectionAdapter extends FragmentStatePagerAdapter {
        public SectionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return IntroFragment.newInstance(images[position], titles[position], descriptions[position]);
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }

    /**
     * Static, so the framework can recreate it without an outer instance. Its content travels in
     * the arguments bundle, which survives recreation.
     */
    public static class IntroFragment extends Fragment {
        public static IntroFragment newInstance(@DrawableRes int drawable, String title, String description) {
            IntroFragment introFragment = new IntroFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("drawable", drawable);
            bundle.putString("title", title);
            bundle.putString("description", description);
            introFragment.setArguments(bundle);
            return introFragment;
        }

        ImageView imageView;
        TextView tvTitle, tvDescription;

        int drawable;
        String title, description;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.welcome_slide, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            imageView = view.findViewById(R.id.image);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDescription = view.findViewById(R.id.tvDescription);

            // The keys must match those written in newInstance.
            Bundle bundle = getArguments();
            drawable = bundle.getInt("drawable");
            title = bundle.getString("title");
            description = bundle.getString("description");

            imageView.setImageResource(drawable);
            tvTitle.setText(title);
            tvDescription.setText(description);
        }
    }
}
