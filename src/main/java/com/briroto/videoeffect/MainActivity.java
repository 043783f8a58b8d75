/*
 * Hosts the app's single fragment container and exposes native crop, mix and thumbnail routines,
 * running them off the UI thread. A caller registers an FFMpegCallback with setCallback and starts
 * work with ProcessVideo. FFMpegTask then calls one native method on a background thread and
 * reports its return code to that callback on the UI thread. ShowProgress and HideProgress drive a
 * separate modal progress pie. The static m_instance lets other classes reach the running
 * activity, and m_bAgreeAccess records whether storage write permission was held or granted.
 */
package com.briroto.videoeffect;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.briroto.videoeffect.Fragment.MainFragment;
import com.briroto.videoeffect.ProgressBar.ACProgressConstant;
import com.briroto.videoeffect.ProgressBar.ACProgressPie;
import com.briroto.videoeffect.Utils.ComType;
import com.briroto.videoeffect.Utils.FFMpegCallback;
import com.briroto.videoeffect.Utils.Utils;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends BaseActivity {
    public static MainActivity m_instance;
    public FFMpegCallback m_callback;
    /**
     * Set by verifyStoragePermissions and by a granted permission result; being static, it
     * outlives this activity instance.
     */
    static boolean m_bAgreeAccess;

    ACProgressPie mlDialog;
    /**
     * Volatile so the progress thread, which polls it, sees the write made by HideProgress.
     */
    volatile boolean m_bProgressing;
    int m_nProgress;

    public native static int VideoCrop(String input_video, String outStr, String strOpt1, String strOpt2, String strOpt3, String strOpt4);
    public native static int VideoMix(String input_video1, String input_video2, String outStr, String strOpt1, String strOpt2, String strOpt3);
    public native static int VideoThumb(String input_video, String outStr);

    static {
        // Runs once when the class is first initialised, so every listed library is in memory
        // before any of the three native methods can be called; the libraries load in the order
        // listed.
        System.loadLibrary("mp3lame");
        System.loadLibrary("x264_148");
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("sfftranscoder");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        verifyStoragePermissions(this);

        // Set before the first fragment is installed, since TemplateAdapter and ProcessVideo read
        // this field.
        m_instance = this;

        // Called even while permission is still pending; onRequestPermissionsResult calls it again
        // once write access is granted.
        Utils.initWorkspase();

        //加入StartApp模块
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        replaceFragment(MainFragment.newInstance(), 0, false);
    }

    public void rateApp() {
        try {
            // Tries the store app's market URI first and falls back to the web page when no
            // activity can handle it.
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // NEW_DOCUMENT exists only from Lollipop on, so older releases get CLEAR_WHEN_TASK_RESET
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    public void ShowErrorMessage(){
        Toast.makeText(this, "There is problem in sound's codec.", Toast.LENGTH_SHORT).show();
        replaceFragment(MainFragment.newInstance(), 2, false);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the current fragment, which onCreate sets by installing
        // MainFragment through replaceFragment.
        m_currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void setCallback(FFMpegCallback callback){
        m_callback = callback;
    }

    public boolean ProcessVideo(int type, String[] strCommand){
        boolean bRet = false;
        // An empty command array starts nothing and returns false. Otherwise true means only that
        // the task was started; the outcome arrives later through m_callback, which must be set by
        // then.
        if(strCommand.length != 0){
            FFMpegTask asyncTask = new FFMpegTask(m_instance, type, strCommand);
            asyncTask.execute();
            bRet = true;
        }
        return bRet;
    }

    public void ShowProgress(){
        if(mlDialog == null){
            mlDialog = new ACProgressPie.Builder(this).ringColor(Color.WHITE).pieColor(Color.WHITE)
                    .updateType(ACProgressConstant.PIE_MANUAL_UPDATE).build();
            mlDialog.setCancelable(false);
        }
        // Each call resets the pie to 0 and starts a new updater thread, which runs until
        // HideProgress clears m_bProgressing.
        m_bProgressing = true;
        mlDialog.show();

        m_nProgress = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every 200 ms the pie shows the current percent and the count rises by one,
                // stopping at 97. It therefore reaches 97% after about 97 × 0.2 = 19.4 seconds and
                // holds there until the work ends; the loop body runs at least once.
                do{
                    m_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mlDialog.setPiePercentage(m_nProgress / 100.0f);
                            if(m_nProgress < 97) {
                                m_nProgress++;
                            }
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }while (m_bProgressing);
            }
        }).start();
    }

    public void HideProgress(){
        if(mlDialog != null && mlDialog.isShowing()) {
            mlDialog.dismiss();
        }
        // Clearing the flag lets the updater thread exit after its current sleep.
        m_bProgressing = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Access is agreed only when write access, the first permission asked for, is granted.
        if(requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            m_bAgreeAccess = true;
            Utils.initWorkspase();
        }
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        m_bAgreeAccess = false;
        // Only write permission is checked; when it is already granted, camera and read
        // permissions are not requested here.
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                    },
                    100
            );
        }
        else{
            m_bAgreeAccess = true;
        }
    }

    private static class FFMpegTask extends AsyncTask<Void, Integer, Void> {

        MainActivity m_activity;
        String[] m_strCommand;
        String m_strID;
        int m_type;
        int m_nResult;

        FFMpegTask(MainActivity pContext, int type, String[] strCommand){
            m_activity = pContext;
            m_type = type;
            m_strCommand = strCommand;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Crop and mix read six entries of m_strCommand, and thumbnail reads two. A type that
            // matches none of these calls nothing and leaves m_nResult at 0.
            if(m_type == ComType.TYPE_CROP){
                m_nResult = MainActivity.VideoCrop(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4], m_strCommand[5]);
            }
            else if(m_type == ComType.TYPE_THUMB){
                m_nResult = MainActivity.VideoThumb(m_strCommand[0], m_strCommand[1]);
            }
            else if(m_type == ComType.TYPE_MIX_VIDEO) {
                m_nResult = MainActivity.VideoMix(m_strCommand[0], m_strCommand[1], m_strCommand[2], m_strCommand[3], m_strCommand[4], m_strCommand[5]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Reports the native return code as the ID, and "OK" only when it is 0.
            m_strID = Utils.IntToString(m_nResult);
            m_activity.m_callback.FFMpegCompleted(m_strID, m_nResult == 0 ? "OK" : "Error");
        }
    }
}
