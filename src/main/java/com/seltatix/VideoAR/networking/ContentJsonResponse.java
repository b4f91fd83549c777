package com.seltatix.VideoAR.networking;

/**
 * Class for the JSON content response
 */
public class ContentJsonResponse {

    /**
     * Name of the content type
     */
    public String content_type;

    /**
     * URL of the content
     */
    public String content_url;


}
