/*
 * Manages the app's output folder and the persisted list of finished videos. initWorkspase creates
 * the folder, loads m_videos from data.db and builds m_templates from a fixed table. The edit flow
 * passes files by fixed names: prepareFrame writes frame.jpg, saveTempVideo renames temp.mp4 to
 * work.mp4, and saveWorkVideo gives work.mp4 a timestamp name, builds a thumbnail from frame.jpg
 * and records the entry. Every add or remove rewrites data.db as one line of '#'-separated
 * records.
 */
package com.briroto.videoeffect.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import com.briroto.videoeffect.MainActivity;
import com.briroto.videoeffect.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * Mirrors data.db in memory; it stays null until LoadInfos runs, so initWorkspase must come
     * before any read, add or share.
     */
    public static List<ContentInfo> m_videos;
    /**
     * Path of the latest working or saved video, set by saveTempVideo and saveWorkVideo.
     */
    public static String m_strVideo = "";
    /**
     * Path of the frame image written by prepareFrame and decoded by saveWorkVideo for the
     * thumbnail; empty until prepareFrame runs.
     */
    public static String m_strFrame = "";

    public static String OUT_FOLDER_PATH = "/sdcard/MickeyVideoEffect";
    public static String m_keygalleryIndex = "GalleryIndex";


    /**
     * Each row is file name, thumbnail name, duration text and title, in the column order
     * initTemplate reads.
     */
    static String[][] m_templateInfo = {{"apachi", "thumb0", "00:08", "Apachi"},
            {"drohne", "thumb1", "00:05", "Drohne Attack1"},
            {"drohne2", "thumb2", "00:05", "Drohne Attack2"},
            {"f15", "thumb3", "00:05", "F15"},
            {"machine_gun", "thumb4", "00:03", "Machine Gun"},
            {"nuclear_explosion", "thumb5", "00:08", "Nuclear Explosion"},
            {"rocket_launcher", "thumb6", "00:03", "Rocket"}};

    public static List<TemplateInfo> m_templates;

    /**
     * Creates the folder first so data.db and the working files have a place, then loads saved
     * entries and builds the template list.
     */
    public static void initWorkspase(){
        File extdir = new File(OUT_FOLDER_PATH);
        if(!extdir.exists()) extdir.mkdirs();

        LoadInfos();
        initTemplate();
    }

    public static String IntToString(int nValue){
        return String.format("%d", nValue);
    }

    /**
     * Unparsable text and negative numbers both give 0, e.g. "abc" and "-5" each return 0.
     */
    public static int StringToInt(String strValue){
        int myNum = 0;
        try {
            myNum = Integer.parseInt(strValue);
        } catch(NumberFormatException nfe) {}
        if(myNum  < 0) myNum = 0;

        return myNum;
    }

    /**
     * Turns milliseconds into HH:MM:SS, or MM:SS under an hour; e.g. 3725000 ms gives 3725 s, 1 h,
     * 2 min, 5 s, so "01:02:05", while 125000 gives "02:05". Minutes subtract the hours' share to
     * stay within 0-59.
     */
    public static String getFomattedTime(long nDuration)
    {
        int nSec = (int)(nDuration / 1000);
        int nHor = nSec / 3600;
        int nMin = nSec / 60 - nHor * 60;
        int nSec1 = nSec - (nHor * 3600 + nMin * 60);

        String strRet = String.format("%02d:%02d:%02d", nHor, nMin, nSec1);
        if(nHor == 0) {
            strRet = String.format("%02d:%02d", nMin, nSec1);
        }

        return strRet;
    }


    public static String getTempVideoName(){
        return String.format("%s/temp.mp4", OUT_FOLDER_PATH);
    }

    /**
     * An old frame.jpg is deleted first so a stale frame cannot be picked up later; false is
     * returned only when the delete or VideoThumb throws.
     */
    public static boolean prepareFrame(String strVideoPath){
        boolean bRet = true;
        try {
            m_strFrame = String.format("%s/frame.jpg", OUT_FOLDER_PATH);
            File file = new File(m_strFrame);
            if(file.exists()) file.delete();

            MainActivity.VideoThumb(strVideoPath, m_strFrame);
        }catch (Exception e){
            bRet = false;
        }
        return bRet;
    }

    /**
     * Deletes any existing work.mp4 before renaming, since renameTo may not replace an existing
     * target; always returns true.
     */
    public static boolean saveTempVideo(){

        m_strVideo = String.format("%s/work.mp4", OUT_FOLDER_PATH);
        File from_Path = new File(String.format("%s/temp.mp4", OUT_FOLDER_PATH));
        File to_Path = new File(m_strVideo);
        if(to_Path.exists()) to_Path.delete();

        from_Path.renameTo(to_Path);

        return  true;
    }


    /**
     * The rename happens before the thumbnail step, so when frame.jpg cannot be decoded the video
     * already has its final name, yet no entry is recorded, an error is shown and false is
     * returned.
     */
    public static boolean saveWorkVideo(){
        boolean bRet = true;

        m_strVideo = String.format("%s/%s.mp4", OUT_FOLDER_PATH, getHashString());
        File from_Path = new File(String.format("%s/work.mp4", OUT_FOLDER_PATH));
        File to_Path = new File(m_strVideo);
        if(to_Path.exists()) to_Path.delete();

        from_Path.renameTo(to_Path);

        String strDuration = getDuration(m_strVideo);

        Bitmap bitmap = BitmapFactory.decodeFile(m_strFrame);

        if(bitmap != null) {
            // getHashString is called again here, so the thumbnail's timestamp can differ from the
            // video's if the second changes between calls.
            String strThumb = String.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, getHashString());
            CreateThumb(bitmap, strThumb);
            bitmap.recycle();
            AddInfo(m_strVideo, strThumb, strDuration, m_videos);
        }
        else{
            MainActivity.m_instance.ShowErrorMessage();
            bRet = false;
        }
        return bRet;
    }


    /**
     * Stamps the entry with the current time and persists; SaveInfos always writes m_videos, so
     * the file only reflects this add when array is that list.
     */
    static void AddInfo(String strPath, String strThumb, String strDuration, List<ContentInfo> array){

        ContentInfo Info = new ContentInfo();
        Info.strFile = strPath;
        Info.strDate = getCurTimeString();
        Info.strDuration = strDuration;
        Info.strThumb = strThumb;
        array.add(Info);

        SaveInfos();
    }

    /**
     * The name is relative to the output folder; a missing file is ignored.
     */
    public static void RemoveFile(String strFileName){
        String strPath = String.format("%s/%s", OUT_FOLDER_PATH, strFileName);
        File file = new File(strPath);
        if(file.exists())file.delete();
    }

    /**
     * Deletes the video and thumbnail files before dropping the entry and rewriting data.db; an
     * out-of-range nIndex makes get throw before anything changes.
     */
    public static void RemoveInfo(int nIndex, List<ContentInfo> array){

        File file = new File(array.get(nIndex).strFile);
        if(file.exists())file.delete();
        file = new File(array.get(nIndex).strThumb);
        if(file.exists())file.delete();

        array.remove(nIndex);
        SaveInfos();
    }

    /**
     * Starts from an empty list, so a missing or unreadable data.db leaves no entries; only the
     * first line is parsed because SaveInfos writes everything on one line.
     */
    static void LoadInfos(){
        m_videos = new ArrayList<ContentInfo>();
        try {
            String strPath = String.format("%s/data.db", OUT_FOLDER_PATH);
            BufferedReader in = new BufferedReader(new FileReader(strPath));

            String str;
            int nIndex = 0;
            while ((str = in.readLine()) != null) {
                if(nIndex == 0) SetReadInfo(str, m_videos);
                nIndex ++;
            }
            in.close();
        }
        catch (Exception e){
        }
    }

    /**
     * Rewrites data.db from scratch with all of m_videos on one line; write errors are ignored.
     */
    public static void SaveInfos(){

        String strPath = String.format("%s/data.db", OUT_FOLDER_PATH);
        File file = new File(strPath);
        if(file.exists()) file.delete();

        try {
            BufferedWriter outputWriter = new BufferedWriter(new FileWriter(strPath));
            String strWrite = GetWriteInfo(m_videos);
            outputWriter.write(strWrite);
            outputWriter.newLine();
            outputWriter.flush();
            outputWriter.close();
        }
        catch (Exception e){
        }
    }

    // Entries are separated by '#', the fields of each entry by '&'
    static void SetReadInfo(String strData, List<ContentInfo> array){

        // Without this check, splitting an empty line would yield one record with all fields
        // empty.
        if(strData.equals("")) return;

        String[] readDatas = strData.split("#");

        for(int i = 0; i < readDatas.length; i ++){
            ContentInfo newInfo = new ContentInfo();
            newInfo.SetReadInfo(readDatas[i]);
            array.add(newInfo);
        }
    }

    /**
     * Joins entries with '#' and no leading or trailing separator, e.g. two entries give
     * "a&d&t&p#b&e&u&q"; an empty list gives "", which SetReadInfo skips.
     */
    static String GetWriteInfo(List<ContentInfo> array){
        String strResult = "";

        for (int i = 0; i < array.size(); i ++){

            if(strResult.equals(""))strResult = array.get(i).GetWriteInfo();
            else{
                strResult = strResult + "#" + array.get(i).GetWriteInfo();
            }
        }

        return strResult;
    }


    /**
     * Formats the current time as yyyyMMdd_HHmmss for file names, so two saves in the same second
     * share a name and saveWorkVideo deletes the older file.
     */
    public static String getHashString(){
        final DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        dateFormatter.setLenient(false);
        Date today = new Date();

        return dateFormatter.format(today);
    }

    /**
     * Display date for an entry, on a 12-hour clock with no AM/PM marker.
     */
    public static String getCurTimeString(){
        final DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy   hh:mm:ss");
        dateFormatter.setLenient(false);
        Date today = new Date();

        return dateFormatter.format(today);
    }

    /**
     * Scales to a fixed 320x240 regardless of aspect ratio and recycles the source bitmap, so
     * callers must not draw it afterwards. Returns whole kilobytes, e.g. 51200 bytes gives "50Kb",
     * or "0Kb" when writing throws.
     */
    static String CreateThumb(Bitmap bitmap, String strOutPath){
        long nSize = 0;
        Bitmap destBitmap = Bitmap.createScaledBitmap(bitmap, 320, 240, false);

        File thumb_file = new File(strOutPath);
        try {
            FileOutputStream fOut = new FileOutputStream(thumb_file);

            destBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            bitmap.recycle();
            destBitmap.recycle();

            nSize = thumb_file.length();
        }
        catch (Exception e){}

        destBitmap.recycle();
        nSize /= 1024;

        return String.format("%dKb", nSize);
    }

    /**
     * Shares the stored video at nIndex through the system chooser with a file URI built from its
     * path.
     */
    public static void shareVideo(int nIndex){

        String strVideo = m_videos.get(nIndex).strFile;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));

        File media = new File(strVideo);
        Uri uri = Uri.fromFile(media);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_video)));
    }

    /**
     * Returns "00:00" when the file cannot be opened or prepared; the player is released on both
     * paths.
     */
    public static String getDuration(String videoFile){
        MediaPlayer mp = new MediaPlayer();

        int duration = 0;
        try {
            mp.setDataSource(videoFile);
            mp.prepare();
            duration = mp.getDuration();

        } catch (Exception e) {
            return getFomattedTime(0);
        } finally {
            mp.release();
        }

        return getFomattedTime(duration);
    }

    /**
     * Rebuilds the list from m_templateInfo, mapping columns 0 to 3 onto file, thumb, duration and
     * title; strSound stays empty.
     */
    public static void initTemplate(){
        m_templates = new ArrayList<TemplateInfo>();

        for(int i = 0; i < m_templateInfo.length; i ++) {
            TemplateInfo newInfo = new TemplateInfo();
            newInfo.strFile = m_templateInfo[i][0];
            newInfo.strThumb = m_templateInfo[i][1];
            newInfo.strDuration = m_templateInfo[i][2];
            newInfo.strTitle = m_templateInfo[i][3];
            m_templates.add(newInfo);
        }
    }
}
