/*
 * Holds one saved video entry (file path, date text, duration text, thumbnail path) and converts
 * it to and from a single line with its fields joined by '&'.
 */
package com.briroto.videoeffect.Utils;

public class ContentInfo {

    public String strFile;
    public String strDate;
    public String strDuration;
    public String strThumb;

    ContentInfo(){
        strFile = "";
        strDate = "";
        strDuration = "";
        strThumb = "";
    }

    public String GetWriteInfo(){
        return strFile +
                "&" + strDate +
                "&" + strDuration +
                "&" + strThumb;
    }

    /**
     * Fields are replaced only when at least four parts come back; otherwise the earlier values,
     * empty from the constructor, remain.
     */
    public void SetReadInfo(String strData){
        String[] Datas = strData.split("&");
        if(Datas.length >= 4){
            strFile = Datas[0];
            strDate = Datas[1];
            strDuration = Datas[2];
            strThumb = Datas[3];
        }
    }
}
