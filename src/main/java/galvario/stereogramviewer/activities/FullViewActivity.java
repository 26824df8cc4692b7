/*
 * Pager showing full-size previews of the gallery's images, starting at the tapped one. The list
 * of GridItem entries and the start position arrive as intent extras. The adapter builds a
 * FullPreviewFragment for each page from just the image's file name, and adds one extra page at
 * the end that receives null. The help button plays the bundled how_to GIF over the pager for
 * GIF_TIME milliseconds, then hides it and fades the button back in.
 */
package galvario.stereogramviewer.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.fragments.FullPreviewFragment;
import galvario.stereogramviewer.model.GridItem;
import galvario.stereogramviewer.model.StereoImage;
import galvario.stereogramviewer.utils.Constants;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class FullViewActivity extends BaseActivity implements FullPreviewFragment.OnFragmentInteractionListener, View.OnClickListener {
    ViewPager viewPager;
    AppCompatButton btnHelp;
    AppCompatImageView imgHowTo;
    int totalImagesCount;

    private ArrayList<GridItem> listGridItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_view);

        viewPager = findViewById(R.id.viewPager);
        btnHelp = findViewById(R.id.btnHelp);
        imgHowTo = findViewById(R.id.imgHowTo);

        // The gallery's "list" (sent as a Serializable) gives the pages. "position" selects the
        // starting page.
        listGridItem = (ArrayList<GridItem>) getIntent().getSerializableExtra("list");
        // The count is read once and the adapter uses it for every page. Without a "list" extra,
        // listGridItem is null and this line throws.
        totalImagesCount = listGridItem.size();
        btnHelp.setOnClickListener(this);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        // The help overlay starts hidden, and the image is cleared.
        imgHowTo.setImageResource(0);
        // The overlay is shown only by loadTwoDots and hidden again by its delayed runnable.
        imgHowTo.setVisibility(View.GONE);
    }


    public void loadTwoDots() {
        imgHowTo.setVisibility(View.VISIBLE);
        Glide.with(this).asGif().load(R.raw.how_to).into(imgHowTo);
        // A Handler built with no looper uses the current thread's looper, so when started from
        // onClick the runnable runs on the main thread after GIF_TIME ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnHelp.setVisibility(View.VISIBLE);
                // Fades the button back from the alpha 0 set in onClick. Setting a new listener
                // replaces the one that hides the button, since a view's animator keeps its
                // listener between animations; without it the button would vanish again after
                // fading in.
                btnHelp.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                imgHowTo.setVisibility(View.GONE);
                imgHowTo.setImageResource(0);
            }
        }, Constants.GIF_TIME);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHelp) {
            loadTwoDots();
            // The button fades out over one second and is then set to GONE, while the GIF plays in
            // its place.
            btnHelp.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    btnHelp.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Counts and page fragments both come from the activity's listGridItem and totalImagesCount.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position p below the count shows the file of the list's item p. The last position gets
         * null.
         */
        @Override
        public Fragment getItem(int position) {
            // Only the file name is passed on: for a path ending in 18.jpg, the StereoImage
            // receives "18.jpg".
            return FullPreviewFragment.newInstance(
                    position < totalImagesCount ? new StereoImage(new File(listGridItem.get(position).getImagePath()).getName()) : null);
        }

        @Override
        public int getCount() {
            // One page more than the list holds; that last page is the null-image page described
            // above.
            return totalImagesCount + 1;
        }
    }
}
