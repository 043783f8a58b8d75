package com.briroto.videoeffect.Utils;

/**
 * Implemented by callers that want to be told when an FFMpeg job has finished, with the native
 * return code and "OK", or "Error" when that code is not 0.
 */
public interface FFMpegCallback {
    public void FFMpegCompleted(String strFrom, String strTo);
}
