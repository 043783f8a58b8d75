/*
 * Base for the Robolectric tests. launch points Utils.OUT_FOLDER_PATH at a temporary folder made
 * for each test before MainActivity is built, so everything the app writes lands there. idle runs
 * the tasks queued on the main looper, and screen does so before reading the fragment in the
 * container. Test videos and their probes come from external ffmpeg and ffprobe processes, which
 * must be found on the PATH.
 */
package com.briroto.videoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.briroto.videoeffect.Utils.Utils;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its host does, with Utils.OUT_FOLDER_PATH in a temporary folder, and runs
 * Debian's ffmpeg for test videos.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void launch() {
        // This is set before the activity is built, because startup creates this folder and reads
        // data.db from it, as MainActivityTest and GalleryTest check.
        Utils.OUT_FOLDER_PATH = folder.getRoot().getPath();
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment screen() {
        idle();
        // idle runs first, so a replaceFragment just requested has taken effect before the
        // container is read.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the condition holds, while the background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1200 tries of 50 ms give up after about a minute; the final assert then fails the test.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A three-second blue video with a tone. */
    protected File video(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Two lavfi inputs: a 160x120 colour source at 10 fps lasting 3 s, and a 3 s sine tone.
        // -shortest stops at the shorter stream, and -y overwrites an earlier file of the same
        // name.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=160x120:r=10:d=3", "-f", "lavfi",
                "-i", "sine=d=3", "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        return file;
    }

    /** Runs a command and returns what it printed. */
    protected static String run(String... command) throws Exception {
        // stderr goes to the test's own output. stdout is read to the end before waitFor, so the
        // child cannot stall on a full pipe.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        // Any non-zero exit code fails the test.
        assertEquals(0, process.waitFor());
        return out;
    }

    protected static String probe(File file, String entries) throws Exception {
        // csv=p=0 prints only the values, comma-separated; for example, a stream's width and
        // height come out as 80,60.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }
}
