package com.seltatix.VideoAR.networking;

/**
 * Class for the JSON client data
 */
public class ClientJson {
}
