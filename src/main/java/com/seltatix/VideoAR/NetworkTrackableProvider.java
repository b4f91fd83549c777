/*
 * Fetches a trackable's content description from the server and turns it into the ContentPack
 * subtype that matches its content type. For galleries a second request fetches the list of image
 * URLs; for video and image packs the content URL is stored directly on the pack. Any other type
 * ends in RequestException, so callers get either a filled pack or an exception.
 */
package com.seltatix.VideoAR;

import android.app.Application;

import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.VideoAR.content.ContentPackImage;
import com.seltatix.VideoAR.content.ContentPackVideo;
import com.seltatix.VideoAR.content.ContentType;
import com.seltatix.VideoAR.networking.ContentJsonResponse;
import com.seltatix.VideoAR.networking.Networker;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.google.inject.Inject;

import java.util.List;

/**
 * Downloads trackable content from our server.
 */
public class NetworkTrackableProvider implements ITrackableProvider {
    @Inject private Networker networker;
    @Inject private Application app;

    /** Downloads and processes content. */
    public ContentPack getContent(final String trackableName) throws RequestException 
    {
        final ContentJsonResponse result = networker.getTrackableContent(trackableName);

        // For example, a response whose type maps to Video gives a ContentPackVideo whose file
        // name is the response's content URL.
        ContentType type = ContentType.get(result.content_type);
        ContentPack pack;
        if (type==ContentType.Gallery) {
             ContentPackGallery packGallery = new ContentPackGallery(trackableName);
             pack = packGallery;
             final List<String> gallery = networker.getGalleryContent(result.content_url);
             packGallery.setGalleryUrls(gallery);
        }
        else
        if (type==ContentType.Video) {
             ContentPackVideo packVideo = new ContentPackVideo(trackableName);
             pack = packVideo;
             packVideo.setFileName(result.content_url);
        }
        else
        if (type==ContentType.Image) {
            ContentPackImage packImage = new ContentPackImage(trackableName);
            pack = packImage;
            packImage.setImageUrl(result.content_url);
        }
        else {
            throw new RequestException("Unhandled content type: "+type.name());
        }

        return pack;
    }

}
