package galvario.stereogramviewer.viewer;

import galvario.stereogramviewer.AppStart;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.GalleryActivity;
import galvario.stereogramviewer.activities.MainActivity;
import galvario.stereogramviewer.service.MyDownloadService;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Steps the viewer's tests share: start the app, open screens, let time pass, run downloads. */
final class Viewer {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The launcher after its splash, with what it started so far forgotten. */
    static MainActivity startMenu() throws Exception {
        MainActivity main = (MainActivity) AppStart.startLauncher();
        shadowOf(app()).clearNextStartedActivities();
        return main;
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
        return shadowOf(app()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layOut(activity);
        return activity;
    }

    static void layOut(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    static GalleryActivity openGallery() throws Exception {
        return open(GalleryActivity.class, click(startMenu(), R.id.btnGallery));
    }

    static RecyclerView grid(GalleryActivity gallery) {
        layOut(gallery);
        return gallery.findViewById(R.id.recyclerView);
    }

    /** Taps the Load-more row, lets the video (if any) and the sign-in run, then each started download. */
    static void loadMore(GalleryActivity gallery) {
        RecyclerView grid = grid(gallery);
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.tvLoadMore).performClick();
        idle(1000);
        Intent download;
        while ((download = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(MyDownloadService.class, download).create().startCommand(0, 1);
        }
        idle(1000);
    }

    /** Whether Glide, on its own threads, has loaded an image into the view. */
    static boolean loads(View view) throws InterruptedException {
        for (int i = 0; i < 100 && ((ImageView) view).getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((ImageView) view).getDrawable() != null;
    }

    /** Whether the view shows, and Glide has loaded into it, the how-to GIF. */
    static boolean playsGif(View view) throws InterruptedException {
        return loads(view) && view.getVisibility() == View.VISIBLE && ((ImageView) view).getDrawable() instanceof GifDrawable;
    }

    /** Nobody signed in, as on a new install. */
    static void signOut() throws Exception {
        Field instance = FirebaseAuth.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
