/*
 * Decodes an image into a Bitmap scaled down by given factors while keeping memory use low. Each
 * decode first reads only the image bounds and derives an integer reduction ratio from them. It
 * then decodes with the largest power-of-two sample size not above that ratio and applies the
 * remaining scale with a Matrix, so the result is about the original size divided by the ratio.
 * decodeUri opens its source through a ContentResolver or as a file path, two times, or three on
 * Android N and later, where it can also apply the EXIF rotation. decodeFile works from a path and
 * applies no rotation.
 */
package app.error;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.file.FileUtils;

public class BitmapSampler {

    /**
     * Returns the largest power of two not above reduction, but never less than 2; callers only
     * pass values above 1. For reduction 4 the loop goes from 1 to 2, checks 4 <= 4, goes to 4,
     * then stops because 8 > 4. For reduction 3 it stops at 2.
     */
    private static int calculateInSampleSize(int reduction) {
        int inSampleSize = 1;

        do {
            inSampleSize <<= 1;
        } while ((inSampleSize << 1) <= reduction);

        return inSampleSize;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static int readExifRotation(InputStream inputStream) {
        try {
            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                return 180;
            } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                return 270;
            } else {
                return 0;
            }
        } catch (IOException e) {

        }
        return 0;
    }

    public static Bitmap decodeUri(ContentResolver resolver, Uri uri, float widthFactor,
                                   float heightFactor, boolean ignoreExif) {

        Bitmap returnedBitmap;

        try {
            InputStream inputStream;

            if (resolver != null) {
                // Each pass needs a fresh stream because the bounds pass consumes this one.
                inputStream = resolver.openInputStream(uri);
            }
            else {
                inputStream = new FileInputStream(uri.getPath());
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            FileUtils.closeQuietly(inputStream);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // Zero bounds mean the data could not be decoded as an image.
            if ((imageWidth == 0) || (imageHeight == 0)) {
                return null;
            }

            int rotation = 0;
            // ExifInterface built from an InputStream needs API N, so on older releases rotation
            // stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream exifStream;

                if (resolver != null) {
                    exifStream = resolver.openInputStream(uri);
                }
                else {
                    exifStream = new FileInputStream(uri.getPath());
                }
                if (!ignoreExif) {
                    rotation = readExifRotation(exifStream);
                }
                FileUtils.closeQuietly(exifStream);
            }
            // After a quarter turn the output width comes from the source height, so the two sizes
            // are swapped before they are compared with the factors.
            if ((rotation == 90) || (rotation == 270)) {
                int temp = imageWidth;

                imageWidth = imageHeight;
                imageHeight = temp;
            }
            // Float division, rounded up: a 1500-pixel width with widthFactor 1000 gives 2.
            int reductionWidth = (int)Math.ceil(imageWidth / widthFactor);
            int reductionHeight = (int)Math.ceil(imageHeight / heightFactor);
            int reductionRatio;

            // With positive factors both values are at least 1 here, so the larger one wins. For
            // example, a 4000x800 image with both factors 1000 gives 4 and 1, so the ratio is 4.
            if ((reductionWidth >= 1) && (reductionHeight >= 1)) {
                reductionRatio = Math.max(reductionWidth, reductionHeight);
            }
            else {
                reductionRatio = 1;
            }
            if (reductionRatio > 1) {
                options.inSampleSize = calculateInSampleSize(reductionRatio);
            }
            else {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;

            if (resolver != null) {
                inputStream = resolver.openInputStream(uri);
            }
            else {
                inputStream = new FileInputStream(uri.getPath());
            }

            Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            FileUtils.closeQuietly(inputStream);

            Matrix matrix = new Matrix();

            // Sampling already divides the size by inSampleSize, and the matrix scales by the
            // rest. With ratio 3 the image is decoded at half size and then scaled by 2/3, ending
            // at one third. The rotation is applied after the scale.
            matrix.postScale((float)options.inSampleSize / (float)reductionRatio,
                             (float)options.inSampleSize / (float)reductionRatio);
            matrix.postRotate(rotation);
            if ((options.outWidth != 0) && (options.outHeight != 0) && (decodedBitmap != null)) {
                // outWidth and outHeight now hold the sampled size, so the whole decoded bitmap is
                // copied through the matrix, with filtering on for the resize.
                returnedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, options.outWidth, options
                        .outHeight, matrix, true);
            }
            else {
                returnedBitmap = null;
            }
        } catch (FileNotFoundException e) {
            returnedBitmap = null;
        }

        return returnedBitmap;
    }

    public static Bitmap decodeFile(String fileName, float factor) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        if ((imageWidth == 0) || (imageHeight == 0)) {
            return null;
        }

        // One factor limits both sides. Because the float division is rounded up, a 1001-pixel
        // side with factor 1000 already gives 2.
        int reductionWidth = (int)Math.ceil(imageWidth / factor);
        int reductionHeight = (int)Math.ceil(imageHeight / factor);
        int reductionRatio;

        // As in decodeUri, either reduction above 1 reduces. A 4000x800 image with factor 1000 gives
        // 4 and 1, so the ratio is 4.
        if ((reductionWidth > 1) || (reductionHeight > 1)) {
            reductionRatio = Math.max(reductionWidth, reductionHeight);
        }
        else {
            reductionRatio = 1;
        }
        if (reductionRatio > 1) {
            options.inSampleSize = calculateInSampleSize(reductionRatio);
        }
        else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;

        // The second pass reads the file again with the sample size set. Unlike decodeUri, no EXIF
        // rotation is applied.
        Bitmap decodedBitmap = BitmapFactory.decodeFile(fileName, options);

        Matrix matrix = new Matrix();

        matrix.postScale((float)options.inSampleSize / (float)reductionRatio,
                (float)options.inSampleSize / (float)reductionRatio);

        // This check comes after the matrix is built but before it is used, so a failed decode
        // returns null without creating a bitmap.
        if ((options.outWidth == 0) || (options.outHeight == 0) || (decodedBitmap == null)) {
            return null;
        }

        Bitmap returnedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, options.outWidth, options
                .outHeight, matrix, true);


        return returnedBitmap;
    }

}
