/*
 * Downloads a dataset from a given base URL, or throws DownloadException.
 */
package com.seltatix.VideoAR.other;

import com.seltatix.VideoAR.networking.DownloadException;

public interface IDatasetProvider {
	public void downloadDataset(String baseUrl) throws DownloadException;
}
