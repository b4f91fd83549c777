/*
 * Manages a cache folder under the external storage root. clearCache empties it, and ensureFile
 * copies a stream into a named file there unless that file already exists. Both methods first
 * create the folder if it is missing. saveFile copies in 8 KB chunks and closes its output streams
 * but not the input. Write failures surface as FileNotSavedInCacheException, and a failure while
 * closing becomes a RuntimeException.
 */
package com.seltatix.androidutils;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileAccess {

	public static void clearCache(String fileCachePath )throws FileNotSavedInCacheException {
		File sdcard = Environment.getExternalStorageDirectory();
		
		File cacheDir = new File (sdcard,  fileCachePath);
		
		// mkdirs returning false means the missing folder could not be created.
		if(!cacheDir.exists())
			if(!cacheDir.mkdirs())
			{
				throw new FileNotSavedInCacheException("could not create dir: "+cacheDir.getAbsolutePath());
			}
			
		// Only direct children are removed; File.delete returns false for a non-empty subfolder,
		// which raises the exception.
		File[] files = cacheDir.listFiles();
		
		// Stops at the first file that cannot be deleted and leaves the later files in place.
		for(File file : files)
		{
			if(!file.delete())
			{
				throw new FileNotSavedInCacheException("file not deleted: "+file.getAbsolutePath());				
			}
		}
	}
	
	public static String ensureFile(String fileCachePath, InputStream in,    
            String name) throws FileNotSavedInCacheException {
         
		File sdcard = Environment.getExternalStorageDirectory();
		
		File cacheDir = new File (sdcard,  fileCachePath);
		
		if(!cacheDir.exists())
			if(!cacheDir.mkdirs())
			{
				throw new FileNotSavedInCacheException("directories not created: "+cacheDir.getAbsolutePath());					
			}
		
		File cacheItem = new File(cacheDir, name);
		// An existing file is returned as it is, and the stream is not read.
		if(!cacheItem.exists())
		{
			try 
			{
				DebugLog.debug("createNewFile "+cacheItem.getAbsolutePath());
				cacheItem.createNewFile();
				saveFile(in, cacheItem);	
			}
			catch (FileNotSavedInCacheException e)
			{
				// Removes the partly written file so that a later call does not treat it as
				// complete.
				cacheItem.delete();
				throw e;
			}
			catch (IOException e) 	
			{
				throw new FileNotSavedInCacheException(e);
			}	
		}
		// The absolute path is returned whether the file was written now or already existed.
		return cacheItem.getAbsolutePath();

    }

	public static void saveFile(InputStream in, File cacheItem)
			throws FileNotSavedInCacheException {
		OutputStream out = null;
		FileOutputStream fos = null;
         try {
         	 fos = new FileOutputStream(cacheItem);
             out = new BufferedOutputStream(fos, 8192);
             byte[] buffer = new byte[8192];
             int bytesRead = -1;
             // read returns -1 at the end of the stream; each write copies only the bytesRead
             // bytes that were filled.
             while ((bytesRead = in.read(buffer)) != -1) {
                 out.write(buffer, 0, bytesRead);
             }
         }
         catch (FileNotFoundException exc) 	{
        	 throw new FileNotSavedInCacheException(exc);
         }
         catch(IOException e)	{
        	 throw new FileNotSavedInCacheException(e);
         } 
         finally {		               
             try {
				 // Closing out flushes the last buffered bytes and also closes fos.
				 if (out != null) {
				     out.close();
				 }
				 if (fos != null) {
				     fos.close();
				 }
			} 
         	catch (IOException e) 
         	{			
				throw new RuntimeException(e);
			}
         }
	}	

}
