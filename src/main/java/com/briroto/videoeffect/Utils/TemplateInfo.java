/*
 * Holds one built-in effect template's file, title, duration, thumbnail and sound strings, all
 * empty until set.
 */
package com.briroto.videoeffect.Utils;

public class TemplateInfo {

    public String strFile;
    public String strTitle;
    public String strDuration;
    public String strThumb;
    public String strSound;

    TemplateInfo(){
        strFile = "";
        strTitle = "";
        strDuration = "";
        strThumb = "";
        strSound = "";
    }
}
