/*
 * Keeps a local zip of the tracking dataset in step with the server. The MD5 of the current copy
 * is sent with the request, and a returned stream replaces the zip, which is then extracted into
 * app storage. A null stream leaves the existing file untouched, and request and I/O failures
 * leave as DownloadException.
 */
package com.seltatix.VideoAR;

import android.app.Application;
import android.content.Context;

import com.seltatix.VideoAR.networking.DownloadException;
import com.seltatix.VideoAR.networking.Networker;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.other.IDatasetProvider;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.MD5Util;
import com.seltatix.androidutils.ZipExtractor;
import com.google.common.io.ByteStreams;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads QCAR dataset from our server.
 */
public class NetworkDatasetProvider implements IDatasetProvider {
    @Inject private Networker networker;
    @Inject private Application app;
    @Inject private ApkContentConfig config;

    /**
     * @throws DownloadException */
    public void downloadDataset(String datasetName) throws DownloadException {
        DebugLog.info("NetworkContentProvider.downloadDataset");
        try {
            final String destFileName = datasetName+".zip";
            File fileDescr = app.getFileStreamPath(destFileName);
            
            final String checksum;
            // With no local copy, "0" is sent in place of an MD5 digest.
            if (!fileDescr.exists()) {
                DebugLog.info("Old file does not exist.");
                checksum = "0";
            } else {
                FileInputStream str = app.openFileInput(destFileName);
                checksum = MD5Util.getMD5Checksum(str);
                DebugLog.info("Old file exists. Checksum: " + checksum);
                str.close();
            }

            // A null result is treated as no update, in the else branch below.
            final InputStream stream = networker.getDataset(checksum);

            if (stream != null) {
                // The zip is written in full and closed before it is reopened for extraction and
                // again for the new checksum.
                FileOutputStream outPut = app.openFileOutput(destFileName, Context.MODE_PRIVATE);
                //Save file from dataset
                ByteStreams.copy(stream, outPut);
                outPut.close();
                stream.close();

                //Unzip the file
                FileInputStream in = app.openFileInput(destFileName);
                ZipExtractor.extract(app, in);
                in.close();

                // The new checksum is only logged, not stored.
                FileInputStream str = app.openFileInput(destFileName);
                final String newChecksum = MD5Util.getMD5Checksum(str);
                str.close();
                DebugLog.info("New dataset extracted to: " + destFileName + " checksum: " + newChecksum);
            }
            else {
                DebugLog.error("Received null stream. File not updated. ");
            }
        }
        catch (RequestException e) {
            throw new DownloadException(e);
        } catch (FileNotFoundException e) {
            throw new DownloadException(e);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

}
