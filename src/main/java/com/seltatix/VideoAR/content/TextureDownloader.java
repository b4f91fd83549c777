/*
 * Loads one texture at a time from an IContentProvider and holds it for a caller, guarded by a
 * one-permit semaphore. requestFileTexture takes the permit, loads, stores the texture and
 * notifies the handler. After success the permit stays taken until reportTextureUsed clears the
 * texture and releases it. A request made while the permit is taken is logged and dropped.
 */
package com.seltatix.VideoAR.content;

import com.seltatix.VideoAR.Texture;
import com.seltatix.VideoAR.networking.Networker;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.androidutils.DebugLog;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class TextureDownloader {

    private Texture texture ;
    @Inject private final Networker networker;

    private Semaphore textureLock;

    public void cancelRequest(String trackableName) {
    }

    @Inject
    public TextureDownloader( Networker networker ){
        this.networker = networker;
        textureLock = new Semaphore(1);
    }

    public void requestFileTexture(final String trackableName, final String imageUrl,  IContentProvider contentProvider,  final UpdateHandler updateHandler ) throws IOException {
        DebugLog.info("TextureDownloader.requestFileTexture " + trackableName );

        // tryAcquire does not block, so an overlapping request returns at once without loading or
        // notifying the handler.
        if( !textureLock.tryAcquire() ){
            DebugLog.info("TextureDownloader: failed to acqiure lock. " + trackableName );
            return;
        }

        try {
            texture = contentProvider.loadTexture(imageUrl);
            updateHandler.handleUpdate( trackableName );
        }
        catch ( IOException e ){
            // On a failed load the permit is released before rethrowing, because no texture exists
            // for a caller to report as used.
            textureLock.release();
            throw e;
        }
        catch ( OutOfMemoryError e ){
            textureLock.release();
            throw e;
        }

    }

    /**
     * Returns the one stored texture whatever name is passed, and throws once it has been cleared
     * or before any load has succeeded.
     */
    public Texture getTexture(String trackableName) {

        if( texture == null )
            throw new RuntimeException("(texture == null");

        return texture;
    }

    /**
     * Call after done using Texture to release lock
     */
    public void reportTextureUsed(){
        DebugLog.info("TextureDownloader.reportTextureUsed");
        texture = null;
        textureLock.release();
    }


    public interface UpdateHandler {
        void handleUpdate( String trackableName );
    }
}
