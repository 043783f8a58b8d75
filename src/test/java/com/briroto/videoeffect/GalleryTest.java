/*
 * Checks the gallery. setUp writes two entries into data.db in the app's own format, launches the
 * app, and opens the gallery through its home button. The tests cover the listed dates and
 * lengths, opening a row in the player with play, share and back, the share and remove modes,
 * removal that persists through a new launch, and where Back leads depending on
 * GalleryFragment.m_bShow.
 */
package com.briroto.videoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoeffect.Fragment.GalleryFragment;
import com.briroto.videoeffect.Fragment.MainFragment;
import com.briroto.videoeffect.Fragment.PlayerFragment;
import com.briroto.videoeffect.Fragment.ToolFragment;
import com.briroto.videoeffect.Utils.Utils;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class GalleryTest extends AppTest {
    File m_video1, m_thumb1, m_video2;

    /** Two saved entries in data.db, as the app writes them, then the app starts and opens "My videos". */
    @Before
    public void setUp() throws Exception {
        m_video1 = folder.newFile("20260101_100000.mp4");
        m_thumb1 = folder.newFile("thumb_20260101_100000.jpg");
        m_video2 = folder.newFile("20260102_200000.mp4");
        // Each entry is file, date text, length and thumbnail joined by &, entries are joined by
        // #, and the text ends in a newline. Only the first thumbnail exists on disk, so its
        // removal can be seen.
        Files.write(new File(folder.getRoot(), "data.db").toPath(), (m_video1 + "&01/01/2026   10:00:00&00:03&" + m_thumb1 + "#"
                + m_video2 + "&01/02/2026   08:00:00&00:05&" + m_video2 + ".jpg\n").getBytes());
        launch();
        activity.findViewById(R.id.btn_gallery).performClick();
        screen();
    }

    ListView list() {
        idle();
        // idle first, so a refresh caused by a tap is applied before the list is read.
        return (ListView) activity.findViewById(R.id.listView);
    }

    String text(int position, int id) {
        // Builds a fresh row view for the position and reads one text field from it.
        return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(id)).getText().toString();
    }

    @Test
    public void listsSavedVideosWithDatesAndLengths() {
        assertTrue(screen() instanceof GalleryFragment);
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("01/01/2026   10:00:00", text(0, R.id.txtDate));
        assertEquals("00:05", text(1, R.id.txtLength));
    }

    @Test
    public void openedRowPlaysInPlayerWhichSharesAndGoesBack() {
        // Position 1 is the second entry, so the player must point at m_video2.
        list().performItemClick(null, 1, 0);
        assertTrue(screen() instanceof PlayerFragment);
        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        assertEquals(m_video2.getPath(), shadowOf(video).getVideoPath());
        // The player starts playback as soon as it opens.
        assertTrue(video.isPlaying());
        activity.findViewById(R.id.btn_play).performClick();
        assertFalse(video.isPlaying());

        activity.findViewById(R.id.btn_share).performClick();
        assertEquals(Uri.fromFile(m_video2), sharedUri());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(screen() instanceof GalleryFragment);
    }

    Uri sharedUri() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes out as a chooser wrapping another intent; the file URI sits in that inner
        // intent's EXTRA_STREAM.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareAndRemoveModesActOnTappedRowAndRemovalSurvivesRestart() throws Exception {
        // One press turns on share mode, so the next tap shares the row instead of opening it.
        activity.findViewById(R.id.btn_share).performClick();
        list().performItemClick(null, 0, 0);
        assertEquals(Uri.fromFile(m_video1), sharedUri());

        // A second press toggles back to open mode, so the same tap now opens the player.
        activity.findViewById(R.id.btn_share).performClick();
        list().performItemClick(null, 0, 0);
        assertTrue(screen() instanceof PlayerFragment);
        // Back from the player creates a new gallery screen, which starts again in open mode.
        activity.onBackPressed();
        idle();

        // In remove mode, a tap deletes the video and its thumbnail file, drops the row and
        // rewrites data.db without it.
        activity.findViewById(R.id.btn_remove).performClick();
        list().performItemClick(null, 0, 0);
        assertFalse(m_video1.exists());
        assertFalse(m_thumb1.exists());
        assertEquals(1, list().getAdapter().getCount());
        assertFalse(new String(Files.readAllBytes(new File(folder.getRoot(), "data.db").toPath())).contains(m_video1.getPath()));

        // Launching again reads data.db anew, showing that the removal was saved to disk.
        launch();
        assertEquals(1, Utils.m_videos.size());
        assertEquals(m_video2.getPath(), Utils.m_videos.get(0).strFile);
    }

    @Test
    public void backGoesHomeOrToToolScreenAsShowFlagSaysAndToolScreenBackGoesHome() {
        // m_bShow is still false from the home button, so Back goes home.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(screen() instanceof MainFragment);

        // The tool screen is opened directly here, so the chosen video is set in Utils first.
        Utils.m_strVideo = m_video1.getPath();
        activity.replaceFragment(new ToolFragment(), 1, false);
        screen();
        // The tool screen's list button sets m_bShow before opening the gallery.
        activity.findViewById(R.id.btn_list).performClick();
        assertTrue(GalleryFragment.m_bShow);
        assertTrue(screen() instanceof GalleryFragment);
        // The activity's Back is handed to the current screen, so it follows the flag back to the
        // tool screen.
        activity.onBackPressed();
        assertTrue(screen() instanceof ToolFragment);
        activity.onBackPressed();
        assertTrue(screen() instanceof MainFragment);
    }
}
