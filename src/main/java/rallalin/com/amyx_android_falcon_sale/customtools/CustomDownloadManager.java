/*
 * Queues file downloads with the system DownloadManager, tagging each one with a fixed
 * description, and later polls the manager for unfinished downloads that carry that tag. Enqueue
 * and isFinish are independent calls linked only by that description string. Enqueue uses its own
 * local manager, while isFinish caches one in the static downloadManager field on first use. Query
 * errors are logged through CustomError rather than thrown.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CustomDownloadManager {
    public static DownloadManager downloadManager;
    public static boolean isActive = true;
    public static Activity activitySync;

    private static String LOGTAG = "CustomDownloadManager" ;

    public static class DownloadStatus {
        public static String Pending = "Pendiente";
        public static String Downloading = "Descargando";
        public static String Downloaded = "Descarga completa";
        public static String WaitingToDownload = "En espera de descarga";
    }
    public static class TypeProcess{
        /**
         * Written as the request description by Enqueue and matched exactly by isFinish; changing
         * it breaks the link between the two.
         */
        public static String DownloadFilesByFalcon = "Download Files by Falcon";
    }

    public static void Enqueue(Context context, String keyUrl, String BaseUrl, String CarpetaDestino, String nameFile){

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);


        // Only spaces in the file name are escaped; the base URL is used as given, and the
        // destination keeps the unescaped name.
        Uri uri = Uri.parse(BaseUrl + "/" + nameFile.replace(" ","%20"));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setTitle( keyUrl );
        request.setDescription(TypeProcess.DownloadFilesByFalcon);
        // Saves under the public external directory named by CarpetaDestino, with keyUrl as the
        // download title.
        request.setDestinationInExternalPublicDir(CarpetaDestino, nameFile);
        downloadManager.enqueue(request);
    }

    /**
     * Returns false if any pending, paused or running download has the tag description; successful
     * and failed downloads are not checked. If a query throws, the error is logged and that status
     * counts as having no matches.
     */
    public static boolean isFinish(Context context) {
        boolean isFinish = true;
        DownloadManager.Query q = new DownloadManager.Query();

        // setFilterByStatus replaces the previous filter, so the one Query object serves three
        // separate queries.
        q.setFilterByStatus(DownloadManager.STATUS_PENDING);
        try
        {
            if(downloadManager==null) downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);

            Cursor cursor = downloadManager.query(q);
            try {
            if (cursor.moveToFirst()) {
                do{
                    String desc = cursor.getString( cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION) );
                    // A row with a null description throws here, which ends the scan for this
                    // status through the catch below.
                    if(desc.equals(TypeProcess.DownloadFilesByFalcon))isFinish = false;

                }while (cursor.moveToNext());
            }
            } finally { cursor.close(); }
        }
        catch (Exception ex)
        { new CustomError(context, LOGTAG ).RegError(ex, "isFinish" ); }

        q.setFilterByStatus(DownloadManager.STATUS_PAUSED);
        try
        {
            if(downloadManager==null) downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);

            Cursor cursor = downloadManager.query(q);
            try {
            if (cursor.moveToFirst()) {
                do{
                    String desc = cursor.getString( cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION) );
                    if(desc.equals(TypeProcess.DownloadFilesByFalcon))isFinish = false;

                }while (cursor.moveToNext());
            }
            } finally { cursor.close(); }
        }
        catch (Exception ex)
        { new CustomError(context, LOGTAG ).RegError(ex, "isFinish" ); }

        q.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        try
        {
            if(downloadManager==null) downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(context.DOWNLOAD_SERVICE);

            Cursor cursor = downloadManager.query(q);

            try {
            if (cursor.moveToFirst()) {
                do{
                    String desc = cursor.getString( cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION) );
                    if(desc.equals(TypeProcess.DownloadFilesByFalcon))isFinish = false;

                }while (cursor.moveToNext());
            }
            } finally { cursor.close(); }
        }
        catch (Exception ex)
        { new CustomError(context, LOGTAG ).RegError(ex, "isFinish" ); }

        return isFinish;
    }

}
