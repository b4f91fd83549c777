/*
 * Holds the fields of the ping sent when a trackable is detected. Each of the ten private fields
 * is written by its own setter. The class has no getters, so the values leave the object only
 * through code that reads the fields themselves.
 */
package com.seltatix.VideoAR.networking;

/**
 * Class for the JSON ping sent when a trackable is detected
 */
public class PingJson {

    private String applicationName;
    private String clientName;
    /**
     * Stays 0 if its setter is never called. test likewise stays false and the strings stay null.
     */
    private int platformVersion;
    private String deviceModel;
    private String deviceOS;
    private String deviceOSVersion;
    private String guid;
    private boolean test;
    /**
     * Kept as a string in whatever format the caller passes.
     */
    private String triggerTime;
    private String triggerName;

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setPlatformVersion(int platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }
}
