package com.briroto.videoeffect.Utils;

/**
 * Implemented by callers that want to be told when an FFMpeg job has finished, with the source and
 * output paths.
 */
public interface FFMpegCallback {
    public void FFMpegCompleted(String strFrom, String strTo);
}
