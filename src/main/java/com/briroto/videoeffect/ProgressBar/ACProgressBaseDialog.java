/*
 * Base for progress dialogs with a transparent window background; the default constructor applies
 * the ACPLDialog style. Subclasses can size themselves from the screen's shorter side.
 */
package com.briroto.videoeffect.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.briroto.videoeffect.R;

public abstract class ACProgressBaseDialog extends Dialog {

	protected ACProgressBaseDialog(Context context) {
		super(context, R.style.ACPLDialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	protected ACProgressBaseDialog(Context context, int theme) {
		super(context, theme);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Returns the smaller of screen width and height in pixels, using getSize on API 13 and later
	 * and the older getWidth/getHeight otherwise.
	 */
	protected int getMinimumSideOfScreen(Context context) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			return Math.min(size.x, size.y);
		}
		return Math.min(display.getWidth(), display.getHeight());
	}
}
