package com.seltatix.fn;

import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;

/**
 * Base of the tabbed screen: a Sherlock action bar with support fragments, injected by RoboGuice.
 */
public class RoboSherlockActivity extends RoboSherlockFragmentActivity {
}
