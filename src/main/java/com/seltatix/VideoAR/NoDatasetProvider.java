/*
 * Dataset provider whose download does nothing and never throws, leaving any local dataset as it
 * is.
 */
package com.seltatix.VideoAR;

import com.seltatix.VideoAR.networking.DownloadException;
import com.seltatix.VideoAR.other.IDatasetProvider;

public class NoDatasetProvider implements IDatasetProvider {
    @Override public void downloadDataset(String datasetName) throws DownloadException {}
}
