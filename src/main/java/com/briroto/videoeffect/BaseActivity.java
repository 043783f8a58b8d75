/*
 * Gives activities a shared way to place fragments in the container named by
 * getFragmentContainerId. It also sends the back key to the fragment that replaceFragment set
 * last.
 */
package com.briroto.videoeffect;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.briroto.videoeffect.Fragment.BaseFragment;
import com.startapp.android.publish.adsCommon.StartAppAd;

public abstract class BaseActivity extends AppCompatActivity {
	BaseFragment m_currentFragment;

	public void addFragment(Fragment fragment, boolean isBackStack){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(getFragmentContainerId(), fragment);
		if(isBackStack)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * nDirection 1 and 2 choose left or right slide animations, and any other value, such as 0,
	 * swaps without animation. Only this method, not addFragment, updates m_currentFragment.
	 */
	public void replaceFragment(BaseFragment fragment, int nDirection, boolean isBackStack){
	    m_currentFragment = fragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(nDirection == 1)
			ft.setCustomAnimations(R.anim.fragment_left_in, R.anim.fragment_left_out);
		else if(nDirection == 2)
			ft.setCustomAnimations(R.anim.fragment_right_in, R.anim.fragment_right_out);
		ft.replace(getFragmentContainerId(), fragment);
		if(isBackStack)
			ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// While a fragment is current it handles back entirely, so the ad hook and the default
		// back behaviour run only when none has been set.
		if(m_currentFragment != null){
		    m_currentFragment.onBackPressed();
		}
		else{
			StartAppAd.onBackPressed(this);
			super.onBackPressed();
		}
	}

	public abstract int getFragmentContainerId();
}
