/*
 * Checks MainActivity itself: the home screen and its startup work, and the rate button's choice
 * between a store app and the web. It also checks Back on home, and ProcessVideo, whose ffmpeg
 * commands run in the background and report completion through the callback given to setCallback.
 */
package com.briroto.videoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.widget.Button;

import com.briroto.videoeffect.Fragment.MainFragment;
import com.briroto.videoeffect.Utils.ComType;
import com.briroto.videoeffect.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

public class MainActivityTest extends AppTest {
    /**
     * The last destination the callback reported. It is reset to null before each later call, so
     * waitFor sees a new report.
     */
    String m_completed;

    @Before
    public void setUp() {
        launch();
    }

    @Test
    public void startShowsHomeScreenWithThreeButtons() {
        assertTrue(screen() instanceof MainFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        // Startup asks for permissions with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Startup creates the output folder that launch pointed at the temporary folder.
        assertTrue(new File(Utils.OUT_FOLDER_PATH).isDirectory());
        assertEquals(7, Utils.m_templates.size());
        assertEquals("Choose a video", ((Button) activity.findViewById(R.id.btn_choose)).getText());
        assertEquals("My videos", ((Button) activity.findViewById(R.id.btn_gallery)).getText());
        assertEquals("Rate the app", ((Button) activity.findViewById(R.id.btn_rate)).getText());
    }

    @Test
    public void rateOpensMarketAndFallsBackToWeb() {
        // With activity checks on, startActivity succeeds only for intents some registered
        // activity resolves, so the rate button's choice depends on which viewers exist.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // With only an https viewer the store intent cannot resolve, so the web address is started
        // instead.
        addViewer(packageManager, "browser", "https");
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.briroto.videoeffect",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Once a market viewer exists, the store intent is the one started.
        addViewer(packageManager, "market", "market");
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.briroto.videoeffect", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    void addViewer(ShadowPackageManager packageManager, String name, String scheme) {
        ComponentName component = new ComponentName(name, name + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed for an implicit intent to match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void backOnHomeFinishes() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void processVideoThumbAndCropWriteOutputFailureReportsErrorAndEmptyCommandStartsNothing() throws Exception {
        File video = video("source.mp4");
        // The callback gets the source and the destination; only the destination is kept.
        activity.setCallback((strFrom, strTo) -> m_completed = strTo);

        File thumb = new File(folder.getRoot(), "thumb.jpg");
        // TYPE_THUMB takes the source and the destination image; true means the command was
        // started.
        assertTrue(activity.ProcessVideo(ComType.TYPE_THUMB, new String[]{video.getPath(), thumb.getPath()}));
        waitFor(() -> m_completed != null);
        // The thumbnail keeps the source's 160-pixel width.
        assertEquals(160, BitmapFactory.decodeFile(thumb.getPath()).getWidth());

        m_completed = null;
        File crop = new File(folder.getRoot(), "crop.mp4");
        // The probe below reads 80 by 60, the first two numbers after the paths.
        assertTrue(activity.ProcessVideo(ComType.TYPE_CROP, new String[]{video.getPath(), crop.getPath(), "80", "60", "10", "20"}));
        waitFor(() -> m_completed != null);
        assertEquals("80,60", probe(crop, "stream=width,height"));

        m_completed = null;
        // A missing input is still started, but the command fails, and the callback gets the
        // string Error in place of a path.
        assertTrue(activity.ProcessVideo(ComType.TYPE_THUMB, new String[]{folder.getRoot() + "/missing.mp4", thumb.getPath()}));
        waitFor(() -> m_completed != null);
        assertEquals("Error", m_completed);

        m_completed = null;
        // With no arguments ProcessVideo returns false, and no callback arrives even after a 200
        // ms wait and an idle.
        assertFalse(activity.ProcessVideo(ComType.TYPE_THUMB, new String[0]));
        Thread.sleep(200);
        idle();
        assertEquals(null, m_completed);
    }
}
