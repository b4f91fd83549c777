/*
 * Downloads images named by content packs into app-private storage and reads them back as
 * textures. downloadGallery runs one outer task on the thread pool, which starts one inner task
 * per gallery URL and blocks on a shared counter until each has reported, then runs the callback;
 * file names and errors go into lists the caller owns. downloadSingleTexture does one download and
 * hands the file name to the handler, also from its exception path. Files are named from the
 * dataset and trackable names, so loadTexture can open them later by that name.
 */
package com.seltatix.VideoAR;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.VideoAR.networking.DownloadException;
import com.seltatix.VideoAR.networking.Networker;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.androidutils.BetterAsyncTask;
import com.seltatix.androidutils.CancellableToken;
import com.seltatix.androidutils.DebugLog;
import com.google.common.io.ByteStreams;
import com.google.inject.Inject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Downloads trackable content from our server.
 */
public class NetworkContentProvider implements IContentProvider {
    @Inject private Networker networker;
    @Inject private Application app;
    @Inject private ApkContentConfig config;

    /** Images only */
    public void downloadGallery(final ContentPackGallery packGallery, final CancellableToken cancellable, final List<String> imageLocators, final List<Exception> exceptions,
            final Runnable runnable ) {
        DebugLog.info("NetworkContentProvider.downloadGallery "+packGallery.getTrackableName());

        final BetterAsyncTask<Void> task = new BetterAsyncTask<Void>()
        {
            @Override
            protected Void onBackground() throws Exception {
                // One-element array that serves as both counter and lock: each inner task
                // increments it and notifies, and the loop below waits until it reaches the URL
                // count.
                final int latch[] = new int[1];

                int i=0;
                for (String imageUrl: packGallery.getGalleryUrls()) {
                    final String url = imageUrl;
                    // Copy of the loop index for the inner class; it makes each file name unique
                    // within the gallery, e.g. dataset D, trackable T and the third URL give
                    // D_T_2.jpg.
                    final int localIndex = i;

                    BetterAsyncTask<Void> task = new BetterAsyncTask<Void>() {
                        @Override
                        protected Void onBackground() throws DownloadException {
                            final String imageName =  config.getConfig().getDatasetName()+"_"+packGallery.getTrackableName()+"_"+localIndex+".jpg";

                            // When cancelled the download is skipped, but the name is still added
                            // to imageLocators and the task still counts toward the latch.
                            if (!cancellable.isCancelled()) {
                                downloadTexture(url, imageName);
                            }

                            // Reached only if downloadTexture did not throw, so a failed image
                            // leaves an entry in exceptions and no locator. The list is appended
                            // outside the latch lock.
                            imageLocators.add(imageName);

                            return null;
                        }

                        @Override
                        protected void onException() {
                            // Both catch branches do the same thing: the exception is added to the
                            // caller's list and logged.
                            try {
                                rethrowExceptions();
                            }
                            catch (DownloadException e) {
                                exceptions.add(e);
                                DebugLog.error(e);
                            }
                            catch (Exception e) {
                                exceptions.add(e);
                                DebugLog.error(e);
                            }
                        }
                        @Override
                        protected void onFinally() {
                            // The outer wait depends on this increment happening once for each
                            // inner task, whatever its outcome; a missing increment would block
                            // the outer task forever.
                            synchronized (latch) { latch[0]++;  latch.notifyAll(); }
                        }
                    };
                    task.execute();

                    i++;
                }

                //wait for all textures to be downloaded
                for( boolean wait=true;wait;)
                {
                    // The count is read again under the lock before each wait, so a notify that
                    // arrives between checks is not lost; with an empty URL list the loop ends at
                    // once.
                    synchronized(latch) {
                        wait = latch[0]<packGallery.getGalleryUrls().size();
                        if(wait)
                            latch.wait();
                    }
                }
                return null;
            }


            @Override
            protected void onException() {
                try {
                    rethrowExceptions();
                }
                catch (Exception e) {
                    DebugLog.error(e);
                }
            }

            @Override
            protected void onGuiThread(Void result) {
                runnable.run();
            }
        };

        // The outer task runs on the thread pool executor because it blocks until the inner tasks
        // finish.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void downloadSingleTexture(final String url, final String trackableName, final SingleLocatorResultHandler runnable ) {
        DebugLog.info("NetworkContentProvider.downloadSingleTexture "+url);
        // No index in the name, so a later download for the same trackable replaces this file in
        // private storage.
        final String fileName =  config.getConfig().getDatasetName()+"_"+trackableName+".jpg";

        BetterAsyncTask<Void> task = new BetterAsyncTask<Void>() {
            @Override
            protected Void onBackground() throws Exception {
                downloadTexture(url, fileName);
                return null;
            }

            @Override
            protected void onException() {
                try {
                    rethrowExceptions();
                }
                catch (Exception e) {
                    DebugLog.error(e);
                }
                // The caller still gets the locator; loading it then fails over to its error image.
                runnable.handle(fileName);
            }

            @Override
            protected void onGuiThread(Void result) {
                runnable.handle(fileName);
            }
        };
        task.execute();
    }

    /**
     * Streams the response straight into the private file of that name, replacing any earlier
     * file. Request, missing-file and other I/O failures all leave as DownloadException.
     */
    private void downloadTexture(String url, String fileName) throws DownloadException {
        DebugLog.info("NetworkContentProvider.downloadTexture "+fileName);

        try {
            InputStream imageData = networker.getData(url);
            FileOutputStream outPut = app.openFileOutput(fileName, Context.MODE_PRIVATE);
            ByteStreams.copy(imageData, outPut);
            outPut.close();
            imageData.close();
        }
        catch (RequestException e) {
            throw new DownloadException(e);
        } catch (FileNotFoundException e) {
            throw new DownloadException(e);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }
    
    /** Loads from file.
     *@throws IOException */
    public Texture loadTexture(String fileName) throws IOException {
        DebugLog.info("TextureDownloader.loadTextureFromPrivateFile");
        
        // A missing file throws from openFileInput before the try; once it is open, the stream is
        // closed in finally whether or not decoding succeeds.
        FileInputStream str = app.openFileInput(fileName);
        try {
            return Texture.loadTexture(str);
        } finally {
            str.close();
        }
    }

    @Override
    public String getSourceType() {
        return "Network";
    }

}
