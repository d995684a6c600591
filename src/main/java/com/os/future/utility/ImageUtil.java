/*
 * Shrinks an image file on disk. compressImage calls decodeSampledBitmapFromFile, which reads only
 * the bounds, picks a power-of-two sample size with calculateInSampleSize, decodes the downsampled
 * pixels and rotates them by the EXIF orientation. compressImage then encodes that bitmap in the
 * given format and quality to destinationPath and returns a File for that path. The class is
 * package-private with a private constructor, so it is used only through static calls from this
 * package.
 */
package com.os.future.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageUtil {

    private ImageUtil() {
    }

    static File compressImage(File imageFile, int reqWidth, int reqHeight, Bitmap.CompressFormat compressFormat, int quality, String destinationPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        // Missing parent directories are created first, so that the FileOutputStream can open
        // destinationPath.
        File file = new File(destinationPath).getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            fileOutputStream = new FileOutputStream(destinationPath);
            decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight).compress(compressFormat, quality, fileOutputStream);
        } finally {
            // The stream is flushed and closed even when decoding or compressing throws; the
            // exception still propagates to the caller, and the file may then be partly written.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        return new File(destinationPath);
    }

    static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, so
        // calculateInSampleSize can size the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        // A null bitmap means the file could not be decoded, and it is turned into an IOException
        // instead of failing later on a null.
        if (scaledBitmap == null) {
            throw new IOException("Cannot decode " + imageFile.getAbsolutePath());
        }
        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Matrix matrix = new Matrix();
        // The EXIF rotations of 90, 180 and 270 degrees are applied. Any other value leaves the
        // matrix as identity.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        // Passing the matrix returns a rotated bitmap; with filtering on, pixels are interpolated.
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        return scaledBitmap;
    }

    /**
     * The sample size doubles while both half dimensions divided by it stay at least the requested
     * size, so the decoded image is never smaller than the request. For example, 4000x3000 with a
     * 1000x1000 request gives halves 2000 and 1500: size 1 passes and becomes 2, then 1500/2=750
     * fails, so 2 is returned and decodes to 2000x1500. If neither dimension exceeds the request,
     * the result is 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
