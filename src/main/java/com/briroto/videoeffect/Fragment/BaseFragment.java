package com.briroto.videoeffect.Fragment;

import android.support.v4.app.Fragment;

/**
 * Base for the app's screens; BaseActivity hands Back to the current screen's onBackPressed.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Screens also call this from their own back buttons, so both paths lead to the same place.
     */
    public abstract void onBackPressed();
}
