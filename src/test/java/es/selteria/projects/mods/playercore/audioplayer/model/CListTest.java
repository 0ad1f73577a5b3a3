/*
 * Tests CList against real views in a Robolectric activity. Three views start GONE, VISIBLE and
 * INVISIBLE and are changed through setVisibilityWithAnimation, and the main looper is advanced so
 * the 300 ms animations finish before the final states are checked. Then one click listener set
 * through CList must fire once for each of the three views.
 */
package es.selteria.projects.mods.playercore.audioplayer.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CListTest {

    @Test
    public void fadesInAndOutAndClicksEveryView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        View gone = new View(activity);
        View visible = new View(activity);
        View invisible = new View(activity);
        gone.setVisibility(View.GONE);
        invisible.setVisibility(View.INVISIBLE);
        layout.addView(gone);
        layout.addView(visible);
        layout.addView(invisible);
        activity.setContentView(layout);

        new CList(gone, invisible).setVisibilityWithAnimation(View.VISIBLE, 300);
        new CList(visible).setVisibilityWithAnimation(View.GONE, 300);
        // Right after the call, a view being shown is INVISIBLE and a view being hidden is still
        // VISIBLE; the target state applies only when the animation ends.
        assertEquals(View.INVISIBLE, gone.getVisibility());
        assertEquals(View.VISIBLE, visible.getVisibility());
        // 600 ms covers both 300 ms animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, gone.getVisibility());
        assertEquals(View.GONE, visible.getVisibility());
        assertEquals(View.INVISIBLE, invisible.getVisibility());

        // A one-element array, so the lambda can increment the count.
        int[] clicks = {0};
        new CList(gone, visible, invisible).setOnClickListener(v -> clicks[0]++);
        gone.performClick();
        visible.performClick();
        invisible.performClick();
        assertEquals(3, clicks[0]);
    }
}
