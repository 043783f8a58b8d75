/*
 * Player screen for one saved video. onCreateView reads the gallery index from the arguments,
 * points the VideoView at that entry's file in Utils.m_videos, and starts playback at once. The
 * play button toggles between playing and paused and swaps its own icon to match, and the
 * completion listener restores the play icon when the clip ends. Share passes the same index to
 * Utils.shareVideo, and Back opens a new GalleryFragment.
 */
package com.briroto.videoeffect.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.briroto.videoeffect.MainActivity;
import com.briroto.videoeffect.R;
import com.briroto.videoeffect.Utils.Utils;

/**
 * Plays the saved video whose gallery index comes under Utils.m_keygalleryIndex, and shares it.
 */
public class PlayerFragment extends BaseFragment {

    VideoView m_video;
    Button m_btnPlay;
    /**
     * Read once from the arguments; both the video path and sharing look it up in Utils.m_videos.
     */
    int m_nIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        // Precondition: the creator must set arguments holding this key, as GalleryFragment does;
        // a fragment built without arguments has nothing to read here.
        m_nIndex = getArguments().getInt(Utils.m_keygalleryIndex);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.shareVideo(m_nIndex);
            }
        });
        m_btnPlay = view.findViewById(R.id.btn_play);
        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });

        m_video = view.findViewById(R.id.videoView);
        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback can end without passing through playVideo, so the icon is reset here to
                // offer play again.
                m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
            }
        });
        // The index must lie within Utils.m_videos when the view is built.
        m_video.setVideoPath(Utils.m_videos.get(m_nIndex).strFile);
        // A freshly set path is not playing yet, so this call takes the start branch and shows the
        // pause icon.
        playVideo();
        return view;
    }

    void playVideo(){
        // isPlaying decides the toggle, so the icon always follows the player's real state rather
        // than a separate flag.
        if(m_video.isPlaying()){
            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
        }else {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }
    }

    public void onBackPressed(){
        // Back always opens a new gallery screen, which starts in open mode.
        MainActivity.m_instance.replaceFragment(new GalleryFragment(), 2, false);
    }
}
