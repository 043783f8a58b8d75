package com.briroto.videoeffect.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briroto.videoeffect.Adapters.GalleryAdapter;
import com.briroto.videoeffect.MainActivity;
import com.briroto.videoeffect.R;
import com.briroto.videoeffect.Utils.Utils;

/**
 * Lists the saved videos; a tapped row opens, shares or removes its video, as the mode says.
 */
public class GalleryFragment extends BaseFragment {
    /**
     * True when the tool screen opened the gallery, so that Back returns there; else Back goes
     * home.
     */
    public static boolean m_bShow = false;

    /**
     * Built over Utils.m_videos and refreshed from it after each removal, so rows and indexes stay
     * in step.
     */
    GalleryAdapter m_adapter;
    /**
     * 0 opens, 1 shares, 2 removes; the same values GalleryAdapter takes for the row icons.
     */
    int m_nFlag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(1);
            }
        });
        view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(2);
            }
        });

        // Row positions are indexes into Utils.m_videos, which PlayerFragment and Utils.shareVideo
        // read directly.
        m_adapter = new GalleryAdapter(getActivity(), Utils.m_videos);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(m_nFlag == 0){
                    Bundle args = new Bundle();
                    // PlayerFragment reads the index back under the same key; without these
                    // arguments its getArguments() is null.
                    args.putInt(Utils.m_keygalleryIndex, position);
                    PlayerFragment playerFragment = new PlayerFragment();
                    playerFragment.setArguments(args);
                    // Returning from the player makes a new GalleryFragment, so the mode starts at
                    // open again.
                    MainActivity.m_instance.replaceFragment(playerFragment, 1, false);
                }
                else if(m_nFlag == 1){
                    Utils.shareVideo(position);
                }
                else{
                    // The list is changed first and the adapter refreshed from it after, so a
                    // later tap's position matches the new rows.
                    Utils.RemoveInfo(position, Utils.m_videos);
                    m_adapter.refreshList(Utils.m_videos);
                }
            }
        });
        return view;
    }

    /**
     * A mode button switches to its mode, and pressed again returns to open.
     */
    void setMode(int nFlag){
        // In share mode (1), share again gives 0 and remove gives 2.
        m_nFlag = (m_nFlag == nFlag) ? 0 : nFlag;
        m_adapter.refreshListWithFlag(m_nFlag);
    }

    public void onBackPressed(){
        // m_bShow is static and stays as last set; MainFragment clears it before it opens the
        // gallery.
        if(m_bShow)
            MainActivity.m_instance.replaceFragment(new ToolFragment(), 2, false);
        else
            MainActivity.m_instance.replaceFragment(MainFragment.newInstance(), 2, false);
    }
}
