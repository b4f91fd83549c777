/*
 * Turns an image, read from an APK asset or from any stream, into a Texture whose pixels sit in a
 * direct buffer as R, G, B, A bytes, row after row from the top. loadTextureFromApk opens the
 * asset and passes the stream to loadTexture. loadTexture decodes the stream with BitmapFactory,
 * reads the ARGB ints and repacks them.
 */
package com.seltatix.VideoAR;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltatix.androidutils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An RGBA image decoded from a bitmap; native code reads mWidth, mHeight and mData.
 */
public class Texture
{
    /**
     * Set only by loadTexture; a Texture made with new keeps 0, 0 and null.
     */
    public int mWidth;
    public int mHeight;
    public ByteBuffer mData;

    /** Returns null, after logging, when the asset cannot be read or decoded. */
    public static Texture loadTextureFromApk(String fileName, AssetManager assets)
    {
        InputStream stream = null;
        try
        {
            stream = assets.open(fileName, AssetManager.ACCESS_BUFFER);
            // A decoding failure inside loadTexture also arrives as an IOException, so it too is
            // logged and gives null.
            return loadTexture(stream);
        } catch (IOException e)
        {
            DebugLog.error("Texture.loadTextureFromApk failed to load " + fileName, e);
            return null;
        } finally
        {
            // The stream is closed on every path. A failing close is ignored because the result is
            // already decided.
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException e)
                {
                    // nothing left to do
                }
            }
        }
    }

    public static Texture loadTexture(InputStream stream) throws IOException
    {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null)
        {
            throw new IOException("Texture.loadTexture: the stream is not a decodable image");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel. A stride of width packs the rows with no gaps.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++)
        {
            int argb = pixels[i];
            // Example: 0x80FF4020 becomes the bytes FF, 40, 20, 80. Each byte cast keeps only the
            // low eight bits of its shift.
            rgba[i * 4] = (byte) (argb >>> 16);
            rgba[i * 4 + 1] = (byte) (argb >>> 8);
            rgba[i * 4 + 2] = (byte) argb;
            rgba[i * 4 + 3] = (byte) (argb >>> 24);
        }

        Texture texture = new Texture();
        texture.mWidth = width;
        texture.mHeight = height;
        texture.mData = ByteBuffer.allocateDirect(rgba.length).order(ByteOrder.nativeOrder());
        // rewind moves the position back to 0 after put, so a reader starts at the first pixel.
        texture.mData.put(rgba).rewind();
        return texture;
    }
}
