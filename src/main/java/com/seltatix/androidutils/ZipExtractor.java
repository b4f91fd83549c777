/*
 * Writes each zip entry to a path under the files folder built from the entry's name.
 */
package com.seltatix.androidutils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip stream into the app's files folder, replacing files of the same name.
 */
public class ZipExtractor {

	public static void extract(Context context, InputStream in) throws IOException {
		File root = context.getFilesDir();
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buffer = new byte[8192];
		// Entries are written in stream order, so a later entry with the same name overwrites the
		// earlier file.
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			File file = new File(root, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Makes the parent folders even when the zip has no directory entries for them.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				// zip.read returns -1 at the end of the current entry, not at the end of the
				// archive.
				for (int n; (n = zip.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			} finally {
				// Only the output file is closed here. The input stream stays open for the caller.
				out.close();
			}
		}
	}
}
