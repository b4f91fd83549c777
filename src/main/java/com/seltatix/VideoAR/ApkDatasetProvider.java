/*
 * Serves trackable content and the tracking dataset from files packaged in the APK. Content lookup
 * goes to the injected ApkContentConfig and fails with an unchecked exception when no pack exists.
 * The dataset asset named after the dataset plus ".zip" is copied into private app storage, then
 * reopened from there and unpacked by ZipExtractor.
 */
package com.seltatix.VideoAR;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.networking.DownloadException;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.other.IDatasetProvider;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.ZipExtractor;
import com.google.common.io.ByteStreams;
import com.google.inject.Inject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkDatasetProvider implements IDatasetProvider, ITrackableProvider {

	@Inject
	private Application app;
	
	@Inject
	private ApkContentConfig config;
	
	@Override
	public ContentPack getContent(String trackableName) throws RequestException {
		DebugLog.info("ApkDatasetProvider.getContent: " + trackableName);
		ContentPack content = config.getContent(trackableName);
		if (content == null) {
			// Thrown as a RuntimeException, not a RequestException, so callers that catch only
			// RequestException will not intercept a missing pack.
			throw new RuntimeException("Content for: " + trackableName  + " does not exist.");
		}
		return content;
	}

	@Override
	public void downloadDataset(String name) throws DownloadException {
		DebugLog.info("ApkDatasetProvider.downloadDataset");
		try {
			// For example, the name "targets" opens the asset "targets.zip" and writes a private
			// file of the same name, which is then reopened for extraction.
			String assetName = name + ".zip";
			InputStream assetStream = app.getAssets().open(assetName, AssetManager.ACCESS_BUFFER);
			if (assetStream != null) {
				FileOutputStream fos = app.openFileOutput(assetName, Context.MODE_PRIVATE);
				ByteStreams.copy(assetStream, fos);
				fos.close();
				assetStream.close();
				FileInputStream fis = app.openFileInput(assetName);
				ZipExtractor.extract(app, fis);
			}
		} catch (FileNotFoundException e) {
			// A missing asset and any read or write failure both surface to the caller as
			// DownloadException.
			throw new DownloadException(e);
		} catch (IOException e) {
			throw new DownloadException(e);
		}
	}

}
