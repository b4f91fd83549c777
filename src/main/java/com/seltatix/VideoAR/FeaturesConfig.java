/*
 * Holds two feature switches, automatic minimize and automatic fullscreen, both false until set;
 * the accessors do no validation or synchronization.
 */
package com.seltatix.VideoAR;

public class FeaturesConfig  {
    private boolean autoMinimize;
    private boolean autoFullscreen;

    public boolean isAutoMinimize() {
        return autoMinimize;
    }

    public void setAutoMinimize(boolean autoMinimize) {
        this.autoMinimize = autoMinimize;
    }

    public boolean isAutoFullscreen() {
        return autoFullscreen;
    }

    public void setAutoFullscreen(boolean autoFullscreen) {
        this.autoFullscreen = autoFullscreen;
    }
    
}
