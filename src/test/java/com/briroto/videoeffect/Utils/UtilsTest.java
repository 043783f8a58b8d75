/*
 * Checks Utils' time formatting and the saved video-list format, with '#' between records and '&'
 * between fields.
 */
package com.briroto.videoeffect.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void formattedTimeShowsHoursOnlyFromOneHourAndDropsMilliseconds() {
        // 65999 ms truncates to 65 s, shown as 01:05.
        assertEquals("01:05", Utils.getFomattedTime(65999));
        // 3725000 ms is 1 h 2 min 5 s, so the hour field appears.
        assertEquals("01:02:05", Utils.getFomattedTime(3725000));
    }

    @Test
    public void savedLineSplitsIntoEntriesAndShortOrEmptyRecordsKeepNoFields() {
        List<ContentInfo> videos = new ArrayList<ContentInfo>();
        Utils.SetReadInfo("", videos);
        assertEquals(0, videos.size());

        Utils.SetReadInfo("a.mp4&date&00:03&a.jpg#b.mp4&date", videos);
        assertEquals(2, videos.size());
        assertEquals("a.jpg", videos.get(0).strThumb);
        // The second record has two of four fields, so it keeps none and writes back as bare
        // separators.
        assertEquals("", videos.get(1).strFile);
        assertEquals("a.mp4&date&00:03&a.jpg#&&&", Utils.GetWriteInfo(videos));
    }
}
