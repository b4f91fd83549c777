/*
 * Callback interface receiving either a swipe direction or a click on a View.
 */
package com.seltatix.VideoAR.content.input;

import android.view.View;

public interface OnSwipeTouchListener {
    public void onSwipe( Swipe direction );

    public void onClick( View v );
}
