package com.seltatix.VideoAR.networking;

/**
 * Class for the JSON client data
 */
public class ClientJson {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
