/*
 * Drives the edit flow from picking a video to saving a result. choose presses the home button,
 * answers the recorded pick request through the shadow activity, and returns the tool screen. The
 * tests cover a content URI resolved by the Media provider, template preview, applying a template
 * with a progress pie until the player opens, and the failure toasts. Each test starts with a
 * fresh three-second source from setUp.
 */
package com.briroto.videoeffect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoeffect.Fragment.MainFragment;
import com.briroto.videoeffect.Fragment.PlayerFragment;
import com.briroto.videoeffect.Fragment.ToolFragment;
import com.briroto.videoeffect.ProgressBar.ACProgressPie;
import com.briroto.videoeffect.Utils.ContentInfo;
import com.briroto.videoeffect.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class EditTest extends AppTest {
    /**
     * The picked source. The failure test deletes it and then makes it again.
     */
    File m_video;

    @Before
    public void setUp() throws Exception {
        launch();
        m_video = video("chosen.mp4");
    }

    /** Chooses m_video on the home screen, as the picker returns it under the given URI. */
    ToolFragment choose(Uri uri) {
        activity.findViewById(R.id.btn_choose).performClick();
        // This takes the intent MainFragment started for a result, so the reply carries the same
        // request code back.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // RESULT_OK with the URI as data passes every check in onActivityResult.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return (ToolFragment) screen();
    }

    /**
     * A file URI skips the content resolver; MainFragment uses its path as it is.
     */
    ToolFragment choose() {
        return choose(Uri.fromFile(m_video));
    }

    /** The media store's answer for a picked video: its file in the DATA column. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test must set it
         * before the pick is answered.
         */
        static String s_strPath;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The columns follow the caller's projection, so the single DATA column MainFragment
            // asks for reads back s_strPath.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{s_strPath});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void pickedContentUriOpensToolScreenWithTemplatesAndCancelledPickChangesNothing() throws Exception {
        String strBefore = Utils.m_strVideo;
        activity.findViewById(R.id.btn_choose).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result must neither change the chosen video nor leave the home screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen() instanceof MainFragment);
        assertEquals(strBefore, Utils.m_strVideo);

        Media.s_strPath = m_video.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        choose(Uri.parse("content://media/external/video/media/7"));
        assertEquals(m_video.getPath(), Utils.m_strVideo);
        // prepareFrame must leave a frame file at Utils.m_strFrame.
        assertTrue(new File(Utils.m_strFrame).exists());
        VideoView video = (VideoView) activity.findViewById(R.id.videoView);
        assertEquals(m_video.getPath(), shadowOf(video).getVideoPath());
        // Play is checked as a toggle of whatever state the tool screen started in.
        boolean bPlaying = video.isPlaying();
        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(!bPlaying, video.isPlaying());
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // Seven rows, the same count MainActivityTest expects in Utils.m_templates; row 6 is the
        // last.
        assertEquals(7, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(6, null, listView);
        assertEquals("Rocket", ((TextView) row.findViewById(R.id.txtTitle)).getText());
        // The length column shows 00:03 for the three-second source.
        assertEquals("00:03", ((TextView) row.findViewById(R.id.txtLength)).getText());

        // the host tells the video is ready, which starts the time poller; it ends with the screen
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // ShadowMediaPlayer needs media info registered for this path, here with a 3000 ms
        // duration, before setDataSource accepts it.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(m_video.getPath());
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // Waits until the poller thread started by onPrepared is running.
        waitFor(EditTest::polling);
        // Destroying the activity must end that thread, which the second wait shows.
        controller.pause().stop().destroy();
        waitFor(() -> !polling());
    }

    /**
     * Scans every live thread's stack for a frame from ToolFragment. startsWith also matches its
     * inner classes, whose names extend the outer name with a dollar sign.
     */
    static boolean polling() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(ToolFragment.class.getName()));
    }

    @Test
    public void previewCopiesAndPlaysTemplateClipAndCancelHidesIt() throws Exception {
        choose();
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // Tapping a template row opens its preview rather than applying it.
        listView.performItemClick(null, 3, 0);
        VideoView preview = (VideoView) activity.findViewById(R.id.prevideo);
        File example = new File(folder.getRoot(), "example.mp4");
        // The template clip is copied to example.mp4 in the output folder and played from there.
        assertEquals(example.getPath(), shadowOf(preview).getVideoPath());
        assertTrue(preview.isPlaying());
        // A byte-for-byte match with the asset shows the whole clip was copied.
        assertArrayEquals(activity.getAssets().open("f15.mp4").readAllBytes(), Files.readAllBytes(example.toPath()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_preview).getVisibility());

        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lay_preview).getVisibility());
        // Cancel both hides the preview panel and stops its playback.
        assertFalse(preview.isPlaying());
    }

    @Test
    public void applyingSavesResultWithThumbnailAndOpensPlayer() throws Exception {
        ToolFragment tool = choose();
        // The start time is set directly on the screen. At 1000 the effect begins one second in,
        // so the frame at 0.5 s stays blue and the one at 2 s shows red.
        tool.m_seekValue = 1000;
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        activity.findViewById(R.id.btn_done).performClick();
        // The latest dialog shown is the progress pie, and it stays up while the mix runs in the
        // background.
        ACProgressPie pie = (ACProgressPie) ShadowDialog.getLatestDialog();
        assertTrue(pie.isShowing());

        waitFor(() -> screen() instanceof PlayerFragment);
        assertFalse(pie.isShowing());
        assertEquals(1, Utils.m_videos.size());
        ContentInfo saved = Utils.m_videos.get(0);
        File result = new File(saved.strFile);
        // The result is named with eight digits, an underscore, six digits and .mp4, and is saved
        // in the output folder.
        assertTrue(result.getName().matches("\\d{8}_\\d{6}\\.mp4"));
        assertEquals(folder.getRoot(), result.getParentFile());
        // The thumbnail is written 320 pixels wide, twice the width of the 160-pixel source.
        assertEquals(320, BitmapFactory.decodeFile(saved.strThumb).getWidth());
        // data.db is plain text and must now hold the saved path, which is what lets the entry
        // survive a restart.
        assertTrue(new String(Files.readAllBytes(new File(folder.getRoot(), "data.db").toPath())).contains(saved.strFile));
        assertEquals(saved.strFile, shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());

        // the source is blue; drohne's red square stands in its middle from the chosen second on
        assertEquals("3.000000", probe(result, "format=duration"));
        assertNear(Color.BLUE, centre(result, "0.5"));
        assertNear(Color.RED, centre(result, "2"));
    }

    static void assertNear(int expected, int colour) {
        // The summed channel differences must stay under 100 to allow for encoding drift; blue
        // decoded as (0, 0, 230) differs by 25 and passes.
        assertTrue(Math.abs(Color.red(expected) - Color.red(colour)) + Math.abs(Color.green(expected) - Color.green(colour))
                + Math.abs(Color.blue(expected) - Color.blue(colour)) < 100);
    }

    /** The colour in the middle of the frame at the given second. */
    int centre(File video, String strTime) throws Exception {
        File frame = new File(folder.getRoot(), "at" + strTime + ".png");
        // -ss before -i seeks in the input; one frame is written out as a PNG.
        run("ffmpeg", "-v", "error", "-ss", strTime, "-i", video.getPath(), "-frames:v", "1", frame.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
        // Reads the pixel at the centre of the decoded frame.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void failedMixOrUndecodableFrameShowsCodecToastAndStaysHome() throws Exception {
        choose();
        // Without its source file the mix fails, which gives the first toast.
        m_video.delete();
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);

        // A fresh source and a second pick reset the state for the other failure.
        m_video = video("chosen.mp4");
        choose();
        // Three bytes are not an image, so the frame cannot be decoded.
        Files.write(new File(Utils.m_strFrame).toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.btn_done).performClick();

        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("There is problem in sound's codec.", ShadowToast.getTextOfLatestToast());
        // Both failures end on the home screen with nothing added to Utils.m_videos.
        assertTrue(screen() instanceof MainFragment);
        assertEquals(0, Utils.m_videos.size());
    }
}
