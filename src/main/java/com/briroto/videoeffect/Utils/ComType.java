/*
 * Holds three static integer codes for the thumb, crop and mix-video job kinds.
 */
package com.briroto.videoeffect.Utils;

public class ComType {

    public static int TYPE_THUMB = 0;
    public static int TYPE_CROP = 1;
    public static int TYPE_MIX_VIDEO = 7;
}
