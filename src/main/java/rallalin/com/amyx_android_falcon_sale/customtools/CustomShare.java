/*
 * Starts Android share intents. Local shares a file, exposed through a FileProvider URI, together
 * with a caption, and targets the WhatsApp package only; the MIME type is picked from the file
 * name. Web shares plain text, the message followed by a link, through the system chooser.
 * ShorterLink returns the link unchanged. Errors in either path are recorded through CustomError
 * and are not rethrown.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class CustomShare {

    public static void Local(Activity pActivity, String pContent, File pFile)
    {
        try
        {
            // getUriForFile throws if the file lies outside the paths configured for this
            // authority; the catch below logs that.
            Uri fileUri = FileProvider.getUriForFile(pActivity.getApplicationContext(),"rallalin.com.amyx_android_falcon_sale.provider",pFile);

            Intent _Intent = new Intent();
            _Intent.setAction(Intent.ACTION_SEND);

            if(pFile.getName().toUpperCase().contains(".PDF"))
            {
                _Intent.setType("application/pdf");
            }
            else if(pFile.getName().toUpperCase().contains(".JPEG"))
            {
                _Intent.setType("image/jpeg");
            }
            else if(pFile.getName().toUpperCase().contains(".PNG"))
            {
                _Intent.setType("image/png");
            }
            else if(pFile.getName().toUpperCase().contains(".JPG"))
            {
                _Intent.setType("image/jpg");
            }
            else if(pFile.getName().toUpperCase().contains(".MP4"))
            {
                _Intent.setType("video/mp4");
            }
            else
            {
                _Intent.setType("*/*");
            }
            _Intent.putExtra(Intent.EXTRA_TEXT, pContent);
            _Intent.putExtra(Intent.EXTRA_STREAM,fileUri);
            // Restricting the intent to one package makes startActivity throw when that app is not
            // installed. The exception lands in the catch block and is logged.
            _Intent.setPackage("com.whatsapp");
            pActivity.startActivity(_Intent);
        }
        catch (Exception ex)
        {
            CustomError _CustomError=new CustomError(pActivity.getApplicationContext(),"CustomShare");
            _CustomError.RegError(ex,"Local");
        }
    }

    public static void Web(Activity pActivity, String pMessage, String pShortUrl)
    {
        try
        {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            // ShorterLink currently returns its input, so the raw link is appended as is.
            String mShortenerURL = ShorterLink(pActivity, pShortUrl);

            String shareBodyText = pMessage + " " + mShortenerURL;
            i.putExtra(Intent.EXTRA_SUBJECT, "Falcon App");
            i.putExtra(Intent.EXTRA_TEXT, shareBodyText);

            // The chooser lets the user pick any app that accepts plain text.
            pActivity.startActivity(Intent.createChooser(i,"Compartir vía"));
        }
        catch (Exception ex)
        {
            CustomError _CustomError=new CustomError(pActivity.getApplicationContext(),"CustomShare");
            _CustomError.RegError(ex,"Web");
        }
    }

    /**
     * Returns the given URL unchanged; the activity argument is not used.
     */
    public static String ShorterLink(Activity pActivity, String pLongUrl)
    {
        return pLongUrl;
    }


}
