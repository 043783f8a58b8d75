/*
 * Lets the user pick an effect template and mix it into the current video. The main video view
 * plays Utils.m_strVideo with a play/pause button, a seek bar and time labels, which a poller
 * thread keeps current once the player is prepared. Tapping a template copies its example clip
 * from assets and previews it in an overlay. Done copies the template's rgb, alpha and sound
 * assets to the output folder and passes six parameters to MainActivity for the mix, whose result
 * comes back through FFMpegCompleted. The back and list buttons stop the poller before swapping
 * fragments.
 */
package com.briroto.videoeffect.Fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.briroto.videoeffect.Adapters.TemplateAdapter;
import com.briroto.videoeffect.MainActivity;
import com.briroto.videoeffect.R;
import com.briroto.videoeffect.Utils.ComType;
import com.briroto.videoeffect.Utils.FFMpegCallback;
import com.briroto.videoeffect.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ToolFragment extends BaseFragment implements FFMpegCallback{

    Button m_btnPlay;
    TextView m_txtPlayTime, m_txtTotalTime;
    SeekBar m_seekbar;
    VideoView m_video;

    ListView m_listView;
    LinearLayout m_layPreview;
    VideoView m_preVideo;
    /**
     * Controls the poller thread started in onPrepared; clearing it before leaving, starting a mix
     * or losing the view lets that thread end after its next 30 ms sleep.
     */
    volatile boolean m_running = false;

    /**
     * Last seek bar progress, which is a position in milliseconds because the bar's max is the
     * player's duration; both user drags and poller updates refresh it, and it is passed formatted
     * as the fifth mix parameter.
     */
    public long m_seekValue =0;

    /**
     * Index into Utils.m_templates of the template last tapped; showDialog sets it and the Done
     * button mixes it.
     */
    int m_nSelTemplate = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_tool, null);
    }

    @Override
    public void onDestroyView() {
        m_running = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    /**
     * Registers this fragment with MainActivity as the FFmpeg callback so mix results reach
     * FFMpegCompleted, wires every control, and ends by loading and starting the main video.
     */
    void setupFragment(View parent){
        MainActivity.m_instance.setCallback(this);
        ImageView btnBack = parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        ImageView btnList = parent.findViewById(R.id.btn_list);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the poller before the gallery replaces this fragment.
                m_running = false;
                GalleryFragment.m_bShow = true;
                MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
            }
        });

        TemplateAdapter templateAdapter = new TemplateAdapter(getActivity(), Utils.m_templates);
        m_listView = parent.findViewById(R.id.listView);
        m_listView.setOnItemClickListener(CellClickListener);
        m_listView.setAdapter(templateAdapter);


        m_video = parent.findViewById(R.id.videoView);
        m_btnPlay = parent.findViewById(R.id.btn_play);
        m_btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        m_txtPlayTime = parent.findViewById(R.id.txt_playtime);
        m_txtTotalTime = parent.findViewById(R.id.txt_totaltime);
        m_seekbar = parent.findViewById(R.id.progress_play);
        m_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the poller's own setProgress calls arrive with
                // fromUser false and just record the value, so they never feed back into seekTo.
                // Pausing first leaves the video on the chosen frame with the play icon shown.
                if(fromUser){
                    if(m_video.isPlaying()){
                        m_video.pause();
                        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
                    }
                    m_video.seekTo(progress);
                }
                m_seekValue = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {    }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {    }
        });


        m_layPreview = parent.findViewById(R.id.lay_preview);
        m_preVideo = parent.findViewById(R.id.prevideo);
        // The preview overlay starts hidden; only showDialog makes it visible.
        m_layPreview.setVisibility(View.GONE);

        Button btnCancel = parent.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the overlay and stops the preview without starting a mix; the
                // selected template stays recorded.
                m_preVideo.setVisibility(View.GONE);
                m_layPreview.setVisibility(View.GONE);
                if(m_preVideo.isPlaying()){
                    m_preVideo.pause();
                }
            }
        });
        Button btnDone = parent.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_preVideo.setVisibility(View.GONE);
                m_layPreview.setVisibility(View.GONE);
                if(m_preVideo.isPlaying()){
                    m_preVideo.pause();
                }
                // Done closes the preview and mixes the template that was last previewed.
                MakeCommand(m_nSelTemplate);
            }
        });
        initFragment();
    }

    /**
     * Loads the video, then toggles playback once right away and again 500 ms later on the main
     * thread; each playVideo call flips state based on isPlaying at that moment.
     */
    void initFragment() {
        prepareVideo(Utils.m_strVideo);
        m_video.seekTo(0);
        playVideo();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    /**
     * Pauses and shows the play icon if the video is playing, otherwise starts it and shows the
     * pause icon.
     */
    void playVideo(){
        if(m_video.isPlaying()){
            m_video.pause();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);

        }else {
            m_video.start();
            m_btnPlay.setBackgroundResource(R.drawable.btn_video_pause);
        }
    }

    /**
     * Rewinds to the start and shows the play icon, so the next tap plays from the beginning.
     */
    void completeVideo(){
        m_video.seekTo(0);

        m_btnPlay.setBackgroundResource(R.drawable.btn_video_play);
    }

    /**
     * Registers the prepared and completion listeners before setVideoPath, so they are in place
     * when preparation finishes.
     */
    void prepareVideo(String strFilePath){
        if(m_video.isPlaying()){
            m_video.seekTo(0);
        }

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Each preparation sets m_running again and starts a fresh poller thread.
                m_running = true;
                int duration = m_video.getDuration();
                // The seek bar's range is the duration in milliseconds, so its progress values are
                // positions in ms.
                m_seekbar.setMax(mp.getDuration());
                m_txtTotalTime.setText(Utils.getFomattedTime(duration));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every 30 ms posts a UI-thread update of the time label and seek bar from
                        // the current position; the do-while runs at least once and stops after
                        // the first pass that sees m_running false.
                        do{
                            m_txtPlayTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    m_txtPlayTime.setText(Utils.getFomattedTime(m_video.getCurrentPosition()));
                                    m_seekbar.setProgress(m_video.getCurrentPosition());
                                }
                            });
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }while (m_running);
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });
        m_video.setVideoPath(strFilePath);
        // onPrepared overwrites this label once the real duration is known.
        m_txtTotalTime.setText(Utils.getFomattedTime(m_video.getDuration()));
    }

    /**
     * Tapping a template row opens its preview instead of mixing right away.
     */
    private AdapterView.OnItemClickListener CellClickListener  = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showDialog(position);
            return;
        }
    };

    /**
     * Derives three asset names from the template's base name; for example, base "fire" gives
     * fire_rgb.mp4, fire_alpha.mp4 and fire.mp3. Each is copied to a fixed temp name in
     * Utils.OUT_FOLDER_PATH. The && chain stops at the first failed copy, and then no progress is
     * shown and no mix starts. Parameter order: source video, temp output name, alpha, rgb,
     * formatted seek position, sound.
     */
    public void MakeCommand(int nIndex){
        String strRBG = String.format("%s_rgb.mp4", Utils.m_templates.get(nIndex).strFile);
        String strAlpha = String.format("%s_alpha.mp4", Utils.m_templates.get(nIndex).strFile);
        String strSound = String.format("%s.mp3", Utils.m_templates.get(nIndex).strFile);

        if(copyAssetsToSdcard(strRBG, "temp_rgb.mp4") == true && copyAssetsToSdcard(strAlpha, "temp_alpha.mp4") == true
                && copyAssetsToSdcard(strSound, "temp_sound.mp3") == true) {
            MainActivity.m_instance.ShowProgress();

            String[] strParam = new String[6];
            strParam[0] = Utils.m_strVideo;
            strParam[1] = Utils.getTempVideoName();
            strParam[2] = String.format("%s/temp_alpha.mp4", Utils.OUT_FOLDER_PATH);
            strParam[3] = String.format("%s/temp_rgb.mp4", Utils.OUT_FOLDER_PATH);

            strParam[4] = Utils.getFomattedTime(m_seekValue);
            strParam[5] = String.format("%s/temp_sound.mp3", Utils.OUT_FOLDER_PATH);
            // Stops the poller before handing off to the mix.
            m_running = false;
            MainActivity.m_instance.ProcessVideo(ComType.TYPE_MIX_VIDEO, strParam);
        }
    }

    /**
     * Deletes the temp overlays and hides progress; a failed mix shows the codec message and goes
     * home. Only when the result is saved into the gallery does it open the player on the newest
     * gallery entry (last index).
     */
    public void FFMpegCompleted(String strReturnID, String error) {
        Utils.RemoveFile("temp_alpha.mp4");
        Utils.RemoveFile("temp_rgb.mp4");
        MainActivity.m_instance.HideProgress();
        if(!error.equals("OK")){
            MainActivity.m_instance.ShowErrorMessage();
        }
        else if(Utils.saveTempVideo() == true && Utils.saveWorkVideo() == true){
            Bundle args = new Bundle();
            args.putInt(Utils.m_keygalleryIndex, Utils.m_videos.size() - 1);
            PlayerFragment playerFragment = new PlayerFragment();
            playerFragment.setArguments(args);
            MainActivity.m_instance.replaceFragment(playerFragment, 1, false);
        }
    }

    /**
     * Copies an asset into Utils.OUT_FOLDER_PATH under the given name in 1 KB chunks, deleting any
     * existing file there first. Any exception, such as a missing asset, returns false; true is
     * returned only after the whole stream has been written and closed.
     */
    boolean copyAssetsToSdcard(String strAsset, String strSdcard) {
        try {
            InputStream myInput;
            myInput = getContext().getAssets().open(strAsset);

            // Path of the output file in the output folder
            String outFileName = String.format("%s/%s", Utils.OUT_FOLDER_PATH, strSdcard);

            File file = new File(outFileName);
            if (file.exists()){
                file.delete();
            }
            // Open the output file as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the asset to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Records the template before copying, so Done mixes it even if the example copy fails. The
     * overlay is shown either way, but playback starts only after a successful copy.
     * setZOrderOnTop places the preview's surface above the window.
     */
    public void showDialog(int nPos) {
        m_nSelTemplate = nPos;
        String strExample = String.format("%s.mp4", Utils.m_templates.get(nPos).strFile);
        if(copyAssetsToSdcard(strExample,"example.mp4") == true){
            m_preVideo.setVideoPath(String.format("%s/example.mp4", Utils.OUT_FOLDER_PATH));
            m_preVideo.start();
        }
        m_preVideo.setVisibility(View.VISIBLE);
        m_preVideo.setZOrderOnTop(true);
        m_layPreview.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the poller and returns to MainFragment.
     */
    void backTo(){
        m_running = false;
        MainActivity.m_instance.replaceFragment(new MainFragment(), 2, false);
    }

    /**
     * The system back key acts the same as the on-screen back button.
     */
    public void onBackPressed(){
        backTo();
    }
}
