/*
 * Builds the app's server requests. Each public method either fills a UrlParams with config and
 * device values or takes a ready URL, hands URL building and HTTP to HttpGetDownloader, and, for
 * JSON endpoints, parses the body with Gson. Stream results are returned unread for the caller to
 * consume and close. RequestException from the downloader propagates from every method except
 * sendPing, which logs it.
 */
package com.seltatix.VideoAR.networking;

import com.seltatix.VideoAR.ApkContentConfig;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.DeviceInfoProvider;
import com.seltatix.androidutils.UrlParams;
import com.seltatix.androidutils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class Networker{

    private final DeviceInfoProvider deviceInfoProvider;
    private HttpGetDownloader httpGetDownloader;
    private final ApkContentConfig config;

    @Inject
    public Networker(DeviceInfoProvider deviceInfoProvider, HttpGetDownloader httpGetDownloader, ApkContentConfig config ){
        this.deviceInfoProvider = deviceInfoProvider;
        this.httpGetDownloader = httpGetDownloader;
        this.config = config;
    }

    private String getGuid(){
        return deviceInfoProvider.getDeviceInfoString();
    }

    /**
     * The stream is null when the server answers 204, which executeGetEntity maps to null.
     */
    public InputStream getDataset(String currentDatasetHash ) throws RequestException {

        UrlParams param = new UrlParams();
        param.put( "dataset_name", config.getConfig().getDatasetName() );
        param.put( "dataset_hash", currentDatasetHash );
        // String.valueOf turns the version into text, since UrlParams entries are string pairs.
        param.put( "application_version",  String.valueOf(config.getConfig().getPlatformVersion()) );
        param.put( "GUID",  getGuid() );

        return executeEntityRequest("http", "dataset_rq", param);
    }

    /**
     * Returns the content request for a trackable name
     */
    public ContentJsonResponse getTrackableContent(String trackableName) throws RequestException {

        UrlParams param = new UrlParams();
        param.put( "dataset_name", config.getConfig().getDatasetName() );
        param.put( "trackable_name", trackableName );
        param.put( "application_version",  String.valueOf(config.getConfig().getPlatformVersion()) );
        param.put( "GUID",  getGuid() );

        String json = executeJsonRequest("http", "content_url_rq", param );

        // Gson returns null for a null or empty body, and keys absent from the JSON leave the
        // matching fields null.
        return new Gson().fromJson( json, ContentJsonResponse.class);
    }

    /**
     * Gets the content for a gallery file
     */
    public List<String> getGalleryContent( String url ) throws RequestException {

        // Uses the given URL as is, not the configured server, through the single-argument
        // overload.
        String json = executeJsonRequest( url );

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<String> element type that erasure would
        // drop from a plain class literal.
        Type listType = new TypeToken< List<String>>(){}.getType();
        return gson.fromJson(json, listType);
    }

    /**
     * Gets a blob of data and returns the inputstream
     */
    public InputStream getData(String url) throws RequestException {
        return httpGetDownloader.executeGetEntity( url );
    }

    private InputStream executeEntityRequest( String scheme, String location, UrlParams parameters ) throws RequestException {
        URI url = httpGetDownloader.buildUrl( scheme, location, parameters );
        return httpGetDownloader.executeGetEntity(url.toString());
    }

    private String executeJsonRequest( String schema, String location, UrlParams parameters ) throws RequestException {
        URI url = httpGetDownloader.buildUrl( schema, location, parameters );
        return httpGetDownloader.executeGetJson( url );
    }

    /**
     * A malformed URL here becomes a checked RequestException, unlike buildUrl, whose syntax
     * errors are unchecked.
     */
    private String executeJsonRequest( String url ) throws RequestException {

        URI uri;
        try {
            uri = new URI( url );
        } catch (URISyntaxException e) {
            throw new RequestException(e);
        }
        return httpGetDownloader.executeGetJson( uri );
    }

    /**
     * Posts the ping as JSON to the content_url_rq path with no query parameters; any
     * RequestException, including UpdateAppNeededException, is logged as a warning and not
     * rethrown.
     */
    public void sendPing( PingJson pingJson ) {
        try {
            UrlParams param = new UrlParams();
            URI url = httpGetDownloader.buildUrl("http", "content_url_rq", param );

            httpGetDownloader.executePostJson( url, new Gson().toJson(pingJson) );
        } catch (RequestException e) {
           DebugLog.warning( Utils.exceptionToString( e ));
        }
    }
}
