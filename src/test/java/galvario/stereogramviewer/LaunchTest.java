/*
 * Checks that starting the app through its launcher ends on the main menu, with the splash layout
 * gone and each of the eight menu buttons visible at full opacity.
 */
package galvario.stereogramviewer;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheMenuAfterTheSplash() throws Exception {
        Activity activity = AppStart.startLauncher();
        assertTrue(activity instanceof galvario.stereogramviewer.activities.MainActivity);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
        for (int id : new int[]{R.id.btnGallery, R.id.btnTutorial, R.id.btnShare, R.id.btnRate,
                R.id.btnMoreApps, R.id.btnExit, R.id.btnGenerator, R.id.btnQuiz}) {
            View button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // Zero tolerance means a button that is visible but still partly transparent fails.
            assertEquals(1f, button.getAlpha(), 0f);
        }
    }
}
