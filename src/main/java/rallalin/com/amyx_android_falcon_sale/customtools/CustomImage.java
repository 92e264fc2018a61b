/*
 * Loads, downsamples, scales and saves bitmaps that are addressed as a directory plus a file name.
 * Loading takes two passes: a bounds-only decode reads the size, and a second decode applies an
 * inSampleSize. The scale helpers then set the exact target size, and the result is written as
 * JPEG or PNG. Most failures are rethrown as StorageException with a short message and the
 * original cause.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageExtendedErrorInformation;

import java.io.File;
import java.io.FileOutputStream;

public class CustomImage {

    /**
     * Keeps the aspect ratio and truncates the other side: 800x600 at width 200 gives factor 0.25
     * and a 200x150 bitmap.
     */
    private static Bitmap scaleToFitWidth(Bitmap b, int width) {
        float factor = width / (float) b.getWidth();
        return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * factor), true);
    }

    /**
     * Mirror of scaleToFitWidth: 600x800 at height 200 gives 150x200.
     */
    private static Bitmap scaleToFitHeight(Bitmap b, int height) {
        float factor = height / (float) b.getHeight();
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factor), height, true);
    }

    /**
     * Only images taller than size are changed: they overwrite their own file as JPEG at quality
     * 90 whatever the original format, and the scaled bitmap is returned. Others are decoded at
     * full size and returned untouched, or null if they cannot be decoded.
     */
    public static Bitmap GetOrResizeImage(String path, String imageName, int size) throws Exception {

        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path + "/" + imageName, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            Bitmap bitmapResized = null;

            if(imageHeight>size){
                Bitmap bitmap = GetImage(path, imageName, size);
                if(bitmap!=null)bitmapResized = scaleToFitHeight(bitmap,size);
            }

            if(bitmapResized!=null){
                File outFile = new File(path, imageName);
                FileOutputStream outStream = new FileOutputStream(outFile);
                bitmapResized.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                outStream.flush();
                outStream.close();
                return  bitmapResized;
            }else{
                Bitmap bitmap = GetImage(path, imageName);
                return  bitmap;
            }

        }
        catch (Exception ex)
        { throw new StorageException("","No se logr\u00f3 realizar el resize a la im\u00e1gen",0,new StorageExtendedErrorInformation(),ex); }

    }

    /**
     * True only when the bounds decode finds a positive width and height; a missing or undecodable
     * file leaves them non-positive and gives false.
     */
    public static boolean ExistThumbnail(String path, String imageName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int width = 0, height = 0;

        try
        {
            BitmapFactory.decodeFile(path + "/" + imageName, options);
            width = options.outWidth;
            height = options.outHeight;
            if(width>0 && height>0) return true;
        }
        catch (Exception ex)
        { return false; }
        return false;
    }

    /**
     * Scales to exactly sizeWidth wide, keeping the ratio, and writes a PNG under the same name in
     * destPath. If the image cannot be decoded, nothing is written and no error is raised.
     */
    public static void CreateThumbnail(String pathFile, String destPath, String imageName,
                                       int sizeWidth, int quality) throws Exception {

        try
        {
            Bitmap bitmap = GetImage(pathFile,imageName, sizeWidth);

            if(bitmap!=null){
                Bitmap bmScaled = scaleToFitWidth(bitmap,sizeWidth);
                File outFile = new File(destPath, imageName);
                FileOutputStream outStream = new FileOutputStream(outFile);
                bmScaled.compress(Bitmap.CompressFormat.PNG, quality, outStream);
                outStream.flush();
                outStream.close();
            }
            return;

        }
        catch (Exception ex)
        { throw new StorageException("","CreateThumbnail > " + ex.getMessage(),0,new StorageExtendedErrorInformation(),ex); }
    }

    public static void CreateThumbnail(String pathFile, String destPath, String imageName,
                                       int sizeHeight, int sizeWidth, int quality) throws Exception {

        // Decoded outside the try, so a decode failure surfaces with GetImage's message rather
        // than the thumbnail one.
        Bitmap bitmap = GetImage(pathFile,imageName,sizeHeight,sizeWidth);

        if(bitmap!=null){

            try
            {
                Bitmap bmScaled = null;

                // The larger requested side decides the fit: 300 high by 200 wide fits the height
                // to 300, and equal sides fit the width.
                if (sizeHeight > sizeWidth) {
                    bmScaled = scaleToFitHeight(bitmap,sizeHeight);
                } else {
                    bmScaled = scaleToFitWidth(bitmap,sizeWidth);
                }

                File outFile = new File(destPath, imageName);
                FileOutputStream outStream = new FileOutputStream(outFile);
                bmScaled.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
                outStream.flush();
                outStream.close();

            }
            catch (Exception ex)
            { throw new StorageException("","No se logr\u00f3 realizar la im\u00e1gen Thumbnail",0,new StorageExtendedErrorInformation(),ex); }
        }
    }

    /**
     * Full-size decode; any failure, including a missing file, yields null instead of an
     * exception.
     */
    public static Bitmap GetImage(String pathFile, String imageName){

        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeFile(pathFile + "/" + imageName);
            return bitmap;
        }
        catch (Exception ex)
        { return null; }
    }

    public static Bitmap GetImage(String pathFile, String imageName, int maxSize) throws Exception {

        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathFile + "/" + imageName, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int scale = 1;

            // The sample factor is the height ratio rounded to nearest, and the decoder rounds it
            // down to a power of two: height 1000 with maxSize 300 gives 3, decoded as 2, so 500
            // high. Height 450 gives 2 and 225 high, below maxSize, which the callers then scale
            // back up.
            if (imageHeight > maxSize) {
                scale = Math.round((float) imageHeight / maxSize);
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            options2.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(pathFile + "/" + imageName, options2);

            return bitmap;
        }
        catch (Exception ex)
        { throw new StorageException("","No se logr\u00f3 obtener la im\u00e1gen",0,new StorageExtendedErrorInformation(),ex); }
    }

    public static Bitmap GetImage(String pathFile, String imageName, int maxHeight, int maxWidth) throws Exception {

        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathFile + "/" + imageName, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int scale = 1;

            // The longer side picks the ratio: 2000 wide by 1000 high with both limits at 400
            // gives 5, decoded as 4, so 500 by 250; square images use the height.
            if (imageHeight > maxHeight || imageWidth > maxWidth) {

                if(imageWidth>imageHeight) scale = Math.round((float) imageWidth / maxWidth);
                else scale = Math.round((float) imageHeight / maxHeight);
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            options2.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(pathFile + "/" + imageName, options2);

            return bitmap;
        }
        catch (Exception ex)
        { throw new StorageException("","No se logr\u00f3 realizar la im\u00e1gen Thumbnail",0,new StorageExtendedErrorInformation(),ex); }
    }
}
