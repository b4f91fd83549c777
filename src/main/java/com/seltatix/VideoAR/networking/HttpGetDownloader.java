/*
 * Performs the app's HTTP traffic with Apache HttpClient. buildUrl turns a location and parameters
 * into a URI on the configured server; executeGetEntity returns a raw response stream, and
 * executeGetJson and executePostJson return the body as a string. Each request method creates its
 * own client, so no connection state is shared between calls. Status 402 surfaces as
 * UpdateAppNeededException and other failures as RequestException, both checked. The testDisable
 * flag makes all three request methods fail before touching the network.
 */
package com.seltatix.VideoAR.networking;

import android.net.Uri;

import com.seltatix.VideoAR.ApkContentConfig;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.UrlParams;
import com.seltatix.androidutils.Utils;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpGetDownloader {

    /**
     * Field-injected; buildUrl reads the server name and API path from it on every call, so it
     * must be injected before buildUrl runs.
     */
    @Inject private ApkContentConfig config;

    /**
     * The path is plain concatenation of the configured API path and location, so the separator
     * must come from one of them: an API path of "/api/" with location "dataset_rq" gives
     * "/api/dataset_rq". Query parameters are appended in the map's iteration order and encoded by
     * Uri.Builder.
     */
    public URI buildUrl(String schema, String location, UrlParams parameters) {
        Uri.Builder builder = new Uri.Builder();
        builder = builder
                .scheme(schema)
                .authority( config.getConfig().getServerName() )
                .path( config.getConfig().getNetApiPath() + location);

        for ( Map.Entry<String, String> pair : parameters.entrySet())
            builder = builder.appendQueryParameter( pair.getKey(), pair.getValue() );

        try {
            // Converts the Android Uri into a java.net.URI; a syntax error is rethrown unchecked,
            // so callers need not declare it.
            return new URI( builder.build().toString());
        } catch (URISyntaxException e) {

            throw new RuntimeException( e );
        }
    }


    /**
     * Uses a default client with no shutdown at the end, because the returned stream is still read
     * from the open connection after this method returns; the caller reads and closes it.
     */
    public InputStream executeGetEntity( String url ) throws RequestException {

        // With the test switch on, fails as a checked RequestException exactly like a network
        // error, before any client is created.
        if( testDisable ){
            throw new RequestException("Test disable");
        }

        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpGet mHttpGet = new HttpGet( url );

        try
        {
            DebugLog.debug("Execute request entity: " + url );

            HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
            DebugLog.debug("Request status: " + mHttpResponse.getStatusLine().getStatusCode());

            // A 204 response yields null instead of a stream, so callers must check for null
            // before reading.
            if (mHttpResponse.getStatusLine().getStatusCode() == 204){
                return null;
            }
            else if (mHttpResponse.getStatusLine().getStatusCode() == 402){
                // 402 is tested before the general >= 400 branch; in the other order it would
                // surface as a plain RequestException, and callers could not tell that an app
                // update is needed.
                throw new UpdateAppNeededException();
            }
            else if (mHttpResponse.getStatusLine().getStatusCode() >= 400){
                throw new RequestException("Request entity error. status: " + mHttpResponse.getStatusLine().getStatusCode());
            }
            else {
                HttpEntity mHttpEntity = mHttpResponse.getEntity();
                return mHttpEntity.getContent();
            }
        }
        catch (ClientProtocolException e){
            // ClientProtocolException is caught before IOException, its superclass; both are
            // logged and wrapped in RequestException.
            DebugLog.error("Request entity error: ", e);
            throw new RequestException( e );
        }
        catch (IOException e){
            DebugLog.error("Request entity error: ", e);
            throw new RequestException( e );
        }
    }

    public String executePost( URI url ) throws RequestException {


        return "";
    }


    /**
     * Connect and socket timeouts are 5000 each. BasicResponseHandler returns the body as a string
     * for status below 300 and throws HttpResponseException otherwise, so 402 must be checked
     * before it to be reported as UpdateAppNeededException.
     */
    public String executeGetJson(URI url) throws RequestException {
        if( testDisable ){
            throw new RequestException("Test disable");
        }

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout( httpParams, 5000);
        HttpConnectionParams.setSoTimeout( httpParams, 5000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        final HttpGet request = new HttpGet( url );

        request.setHeader("Accept", "application/json; charset=utf-8");
        request.setHeader("Content-type", "application/json; charset=utf-8");

        DebugLog.debug("execute request: " + url.toString() );

        final BasicResponseHandler handler = new BasicResponseHandler();
        HttpResponse httpRsponse = null;

        try{
            httpRsponse = httpClient.execute(request);
            if (httpRsponse.getStatusLine().getStatusCode() == 402){
                throw new UpdateAppNeededException();
            }

            final String result = handler.handleResponse(httpRsponse);
            DebugLog.debug("received response: " + result);

            return result;
        } catch (HttpResponseException e) {
            handleHttpResponseException(e, httpRsponse);
            throw new RequestException( e );
        }
        catch (ClientProtocolException e) {
            DebugLog.error("request error: ", e);
            throw new RequestException( e );
        }
        catch (IOException e) {
            DebugLog.error("request error: ", e);
            throw new RequestException( e );
        }
        finally {
            // The body has already been read into a string, so shutting down the connection
            // manager here loses no data; it also runs when an exception is thrown.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public String executePostJson(URI url, String json) throws RequestException {
        if( testDisable ){
            throw new RequestException("Test disable");
        }

        DebugLog.debug("execute request: " + url.toString() );
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout( params, 5000);
        HttpConnectionParams.setSoTimeout( params, 5000);

        HttpClient httpClient = new DefaultHttpClient( params );
        final BasicResponseHandler handler = new BasicResponseHandler();
        HttpResponse httpResponse = null;
        try
        {
            final HttpPost request;
            request = new HttpPost( url );

            request.setEntity( new StringEntity( json, "UTF-8" ));

            request.setHeader("Accept", "application/json; charset=utf-8");
            request.setHeader("Content-type", "application/json; charset=utf-8");

            httpResponse = httpClient.execute(request);
            if (httpResponse.getStatusLine().getStatusCode() == 402){
                throw new UpdateAppNeededException();
            }

            final String result = handler.handleResponse( httpResponse );

            DebugLog.debug("received response: " + result);

            return result;
        } catch (HttpResponseException e) {
            handleHttpResponseException(e, httpResponse);
            throw new RequestException( e );
        }
        catch (ClientProtocolException e)
        {
            DebugLog.error("request error: ", e);
            throw new RequestException( e );
        }
        catch (IOException e)
        {
            DebugLog.error("request error: ", e);

            throw new RequestException( e );
        }
        finally
        {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Logs the error and then, when a response exists, its whole body: the "\\A" delimiter matches
     * only at the start of input, so next() returns the entire stream as one token. An empty body
     * or an unreadable entity is logged as a warning and swallowed, so this never throws.
     */
    private void handleHttpResponseException( HttpResponseException e,  HttpResponse response){
        DebugLog.error("Request error: ", e);

        if ( response == null )
            return;

        try {
            Scanner s = new Scanner(response.getEntity().getContent()).useDelimiter("\\A");
            String content = s.next();
            DebugLog.error("CONTENT:" + content);
        }
        catch (IllegalStateException|IOException|NoSuchElementException ex){
            DebugLog.warning("HttpResponseException handle error: " + Utils.exceptionToString( e ) );
        }



    }

    /**
     * Checked first by every request method; toggleConnection flips it, so two calls restore
     * normal behavior.
     */
    private boolean testDisable = false;

    public void toggleConnection() {
        testDisable = !testDisable;
    }
}
