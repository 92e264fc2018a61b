/*
 * Converts images between Base64 text and Bitmap, checks whether an image file can be decoded, and
 * saves a bitmap to disk. Encoding and saving always use lossless PNG at quality 100. Decoding
 * tolerates a data-URL style prefix. A failed save is rethrown as the Azure storage library's
 * StorageException, with the cause attached and the method name added to the message.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.StorageExtendedErrorInformation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CustomImageUtil {
    public static Bitmap convert(String pBase64) throws IllegalArgumentException {
        // Everything up to and including the first comma is dropped, so
        // "data:image/png;base64,AAAA" becomes "AAAA". With no comma, indexOf gives -1, and the
        // whole string is kept.
        String _Temp=pBase64.substring(pBase64.indexOf(",")+1);
        // Flag 0 is Base64.DEFAULT. Malformed input makes decode throw IllegalArgumentException,
        // which this method declares.
        byte[] decodedByte = Base64.decode(_Temp, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
    public static String convert(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), 0);
    }

    public static boolean ExistImage(String pPath,String pImageName)
    {
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Only the image header is read and no pixel memory is allocated. A missing or undecodable
        // file leaves the dimensions non-positive, so the method returns false.
        options.inJustDecodeBounds=true;
        try {
            BitmapFactory.decodeFile(pPath+"/"+pImageName, options);
            if( options.outWidth >0 && options.outHeight >0 )
                return true;
            else
                return false;
        }
        catch (Exception e)
        {

            return false;
        }
    }

    public static void CreateImage(Bitmap pBitMap, String pPath,String pImageName) throws Exception {
        File _TempFile=null;
        OutputStream _OutPutStream;
        try {
            // A null bitmap is silently ignored: no file is created and nothing is thrown.
            if (pBitMap!= null)
            {
                _TempFile = new File(pPath,pImageName);// the File to save to
                _OutPutStream= new FileOutputStream(_TempFile);
                pBitMap.compress(Bitmap.CompressFormat.PNG, 100, _OutPutStream);
                _OutPutStream.flush();
                _OutPutStream.close();
            }
        }
        catch (Exception ex)
        {
            throw new StorageException("","CreateImage > " + ex.getMessage(),0,new StorageExtendedErrorInformation(), ex);
        }

    }
}
