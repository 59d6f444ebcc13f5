/*
 * Adds an in-memory Hashtable of decoded bitmaps, keyed by URL, on top of CMWebImage. getBitmap
 * returns a cached bitmap if there is one; otherwise it calls GetFromUrl and decodes the file at
 * GetFilePath. Only successful decodes are cached. clear recycles every cached bitmap and empties
 * the table. Both methods are synchronized on the instance.
 */
package com.soldenor.mlplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldenor.mlplayer.business.CMWebImage;
import com.soldenor.mlplayer.business.IMCommon;

import java.util.Enumeration;
import java.util.Hashtable;

public class CMWebImageWithCache extends CMWebImage
{
    private Hashtable<String, Bitmap> mImageCache = new Hashtable<String, Bitmap>();

    public CMWebImageWithCache(IMCommon.IMGetImageListener callback)
    {
        super(callback);
    }

    public Bitmap getBitmap(String sUrl)
    {
        return getBitmap(sUrl, null);
    }

    public synchronized Bitmap getBitmap(String sUrl, Bitmap defaultBm)
    {
        // A null or empty URL returns defaultBm without touching the cache or the network.
        if (sUrl == null || sUrl.length() == 0)
        {
            return defaultBm;
        }

        if (mImageCache.containsKey(sUrl))
        {
            return mImageCache.get(sUrl);
        }

        Bitmap imgBm;
        // If the fetch fails or the file does not decode, nothing is cached, so the next call for
        // the same URL tries again.
        if (GetFromUrl(0, sUrl))
        {
            imgBm = BitmapFactory.decodeFile(GetFilePath(sUrl));
            if (imgBm != null)
            {
                mImageCache.put(sUrl, imgBm);
                return imgBm;
            }
            else
            {
                return defaultBm;
            }
        }

        return defaultBm;
    }

    /**
     * Recycled bitmaps can no longer be drawn, so callers must not keep using bitmaps returned
     * earlier once this runs.
     */
    synchronized void clear()
    {
        Enumeration<Bitmap> imgs = mImageCache.elements();

        while (imgs.hasMoreElements())
        {
            Bitmap bm = imgs.nextElement();
            bm.recycle();
        }

        mImageCache.clear();
    }
}
