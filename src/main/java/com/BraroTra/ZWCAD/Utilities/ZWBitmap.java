/*
 * Decodes an image file scaled down to fit a target width and height, optionally turned upright by
 * its EXIF orientation. getResizedBitmap reads only the bounds first and picks a whole-number
 * reduction ratio. It then decodes with a power-of-two sample size from fixSampleSize and uses a
 * Matrix to scale away the rest of the ratio and apply the rotation.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ZWBitmap {
	
	public static Bitmap getResizedBitmap(String path, float dstWidth, float dstHeight, boolean ignoreRotation) {
	    BitmapFactory.Options  options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);

	    Bitmap resizedBitmap = null;

	    if ((options.outWidth != 0) && (options.outHeight != 0)) {
	        int inWidth = options.outWidth;
	        int inHeight = options.outHeight;
	        
	        int rotate = ignoreRotation ? 0 : getImageRotateDegree(path);
	        // A quarter turn swaps the axes, so the ratio is measured against the upright shape
	        // rather than the stored one.
	        if (rotate == 90 || rotate == 270) {
				inWidth = options.outHeight;
				inHeight =  options.outWidth;	        	
	        }

	        int ratio = 1;
	        // Example: 4000 wide into 1000 gives 4. The ratio stays 1 unless either axis exceeds the
	        // target.
	        int xRatio = (int) Math.ceil(inWidth / dstWidth);
	        int yRatio = (int) Math.ceil(inHeight / dstHeight);

	        if ((xRatio > 1) || (yRatio > 1))
	            ratio = (xRatio > yRatio) ? xRatio : yRatio;

	        if (ratio > 1) {
	            // fixSampleSize gives a power of two no larger than the ratio, so the decoder
	            // shrinks by at most the ratio. Example: ratio 5 gives a sample size of 4.
	            options.inSampleSize = fixSampleSize(ratio);
	        } else {
	            options.inSampleSize = 1;
	        }

	        options.inJustDecodeBounds = false;
	        Bitmap sampledBitmap = BitmapFactory.decodeFile(path, options);

	        // Scales the sampled bitmap the rest of the way. With sample 4 and ratio 5 the factor
	        // is 0.8, so the total reduction is 5. With no reduction both are 1 and the factor is
	        // 1.
	        float factor = (float)options.inSampleSize / (float)ratio;
	        
	        Matrix matrix = new Matrix();
	        matrix.postScale(factor, factor);
	        matrix.postRotate(rotate);
	        
	        // After the full decode, outWidth and outHeight describe the sampled bitmap, so the
	        // whole of it is passed through the matrix.
	        if ((options.outWidth != 0) && (options.outHeight != 0))
	        	resizedBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);  
	    }

	    // Null when the first pass could not read the image bounds.
	    return resizedBitmap;
	}
	
	/**
	 * Doubles from 1 while the next doubling still fits, with at least one doubling. Example: 5
	 * gives 2, then 4, and stops because 8 > 5, returning 4. Both 2 and 3 return 2.
	 */
	private static int fixSampleSize(int sampleSize) {
	    int i = 1;

	    do {
	        i <<= 1;
	    }
	    while ((i << 1) <= sampleSize);
	    return i;
	}
	
	/**
	 * Only the three rotate orientations map to degrees. A missing tag (-1), any other orientation
	 * value, or a read failure gives 0.
	 */
	private static int getImageRotateDegree(String path) {  
        int rotateDegree = 0;  
        try {  
            int degree = new ExifInterface(path).getAttributeInt(  
                    ExifInterface.TAG_ORIENTATION, -1);
            switch (degree) {  
            case ExifInterface.ORIENTATION_ROTATE_90:  
                rotateDegree = 90;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_180:  
                rotateDegree = 180;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_270:  
                rotateDegree = 270;  
                break;  
            }  
        } catch (IOException e) {  
        }  
        return rotateDegree;  
    }  
}
