/*
 * Keeps static image-selection state alongside a helper that loads a downscaled bitmap from a file
 * path. The static counter, lists and flag belong to the class, so they last for the whole process
 * and every caller sees the same instances.
 */
package net.syrivik.mima96.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {	
    public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>(); 
	public static List<String> drr = new ArrayList<String>();
	public static boolean  act_bool =true;

    /**
     * Reads the file twice: first for its bounds only, then for its pixels with inSampleSize set
     * to the smallest power of two that brings both width and height down to at most 1000. For a
     * 3000x2000 image, i=1 gives 1500x1000, which is still too wide, so i=2 is used and
     * inSampleSize 4 yields about 750x500.
     */
    public static Bitmap revitionImageSize(String path) throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path))); // 获得图片的宽高

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        // halve the sample size until both sides fit within 1000 pixels
        while (true)
        {
            if ((options.outWidth >> i <= 1000)
                    && (options.outHeight >> i <= 1000))
            {
                in = new BufferedInputStream(new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2.0D, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }


}
