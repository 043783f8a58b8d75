/*
 * Home screen logic. The choose button starts the system picker for a video. A good result is
 * turned into a file path, stored in Utils.m_strVideo and passed to Utils.prepareFrame, and then
 * ToolFragment opens. The gallery button clears GalleryFragment.m_bShow before opening the
 * gallery, and the rate button hands off to MainActivity. Screen changes go through
 * MainActivity.m_instance.replaceFragment, and Back on this screen finishes the activity.
 */
package com.briroto.videoeffect.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.videoeffect.MainActivity;
import com.briroto.videoeffect.R;
import com.briroto.videoeffect.Utils.Utils;

/**
 * Home screen: choose a video to edit, open the saved videos, or rate the app.
 */
public class MainFragment extends BaseFragment {

    /**
     * Request code for the picker; onActivityResult compares only its low 16 bits against this
     * value.
     */
    static final int REQUEST_VIDEO = 1;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started from the fragment rather than the activity, so its reply
                // comes back through onActivityResult below.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO);
            }
        });
        view.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag is reset on every opening from home, so a value left over from the
                // tool screen cannot send the gallery's Back there.
                GalleryFragment.m_bShow = false;
                MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
            }
        });
        view.findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.rateApp();
            }
        });
        return view;
    }

    /**
     * MainActivity hands results on as they came, so the support library's fragment index still
     * stands in the upper 16 bits of the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request, or a result without a URI returns here, leaving
        // Utils.m_strVideo and the screen unchanged.
        if((requestCode & 0xffff) != REQUEST_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        String strPath = getPath(data.getData());
        // A content URI whose query finds no row gives null, and then no tool screen is opened.
        if(strPath == null)
            return;
        // The shared path is set first; prepareFrame gets the same path, and the tool screen is
        // created only after prepareFrame returns.
        Utils.m_strVideo = strPath;
        Utils.prepareFrame(Utils.m_strVideo);
        MainActivity.m_instance.replaceFragment(new ToolFragment(), 1, false);
    }

    /**
     * A content URI gives its file through MediaStore's DATA column, a file URI is its own path.
     */
    String getPath(Uri uri) {
        if(!"content".equals(uri.getScheme()))
            return uri.getPath();
        String strPath = null;
        // The projection has one column, so getString(0) below reads the DATA value.
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if(cursor != null) {
            // An empty cursor leaves strPath null, which the caller treats as no pick.
            if(cursor.moveToFirst())
                strPath = cursor.getString(0);
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
        return strPath;
    }

    public void onBackPressed() {
        getActivity().finish();
    }
}
