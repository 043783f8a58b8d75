/*
 * Activity that runs only the default onCreate and sets no content view.
 */
package com.briroto.videoeffect.ProgressBar;

import android.app.Activity;
import android.os.Bundle;

public class Example extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
