package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Local file helpers (delete, size checks, open with another app) and the plain HTTP download
 * used by CustomAzureStorageManager when the file server (ConfigSetting.UriFiles) is set. A file
 * the server does not have (HTTP 404) surfaces as FileNotFoundException.
 */
public class CustomFile {
    private static final String LOG_TAG = "CustomFile";

    private Context context;

    public CustomFile(Context context) {
        this.context = context;
    }

    /**
     * Deletes one file. A file that is not there is left as it is.
     */
    public static void Delete(String filePath) throws Exception {
        if (filePath == null || filePath.equals("")) {
            return;
        }
        File file = new File(filePath);
        if (file.exists() && !file.delete()) {
            throw new Exception("No se pudo eliminar el archivo " + filePath);
        }
    }

    /**
     * Copies src into dst in 1 KB chunks; both streams are closed whatever happens.
     */
    public static void Copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes fileName inside directory. An empty file name deletes nothing.
     */
    public static void Delete(String directory, String fileName) throws Exception {
        if (fileName == null || fileName.trim().equals("")) {
            return;
        }
        Delete(new File(directory, fileName).getPath());
    }

    /**
     * Deletes the directory with everything in it. A directory that is not there is left as it
     * is; ConfigSetting creates it again when it is next asked for.
     */
    public void DeleteDirectory(Context context, String directory) throws Exception {
        File root = new File(directory);
        if (!root.exists()) {
            return;
        }
        if (!DeleteRecursive(root)) {
            Exception ex = new Exception("No se pudo eliminar el directorio " + directory);
            new CustomError(context, LOG_TAG).RegError(ex, "DeleteDirectory");
            throw ex;
        }
    }

    private static boolean DeleteRecursive(File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= DeleteRecursive(child);
            }
        }
        return file.delete() && deleted;
    }

    /**
     * Downloads url into localPath, creating its directory when needed. HTTP 404 gives
     * FileNotFoundException; a partly written file is removed on failure.
     */
    public static void DownloadFromUrl(String url, String localPath) throws Exception {
        HttpURLConnection connection = null;
        File target = new File(localPath);
        boolean written = false;
        try {
            connection = OpenConnection(url, "GET");
            CheckResponse(connection, url);

            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("No se pudo crear el directorio " + parent.getPath());
            }

            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            }
            written = true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (!written && target.exists()) {
                target.delete();
            }
        }
    }

    /**
     * The size in bytes of the file at url, from a HEAD request. When the server does not give a
     * Content-Length the body is fetched and counted. HTTP 404 gives FileNotFoundException.
     */
    public static long DownloadPropertiesFromUrl(String url) throws IOException {
        long length = HeadLength(url);
        if (length >= 0) {
            return length;
        }
        return CountLength(url);
    }

    /**
     * Same as DownloadPropertiesFromUrl(url) for the file that is kept at localPath: when the
     * server gives no Content-Length and the local copy exists (it was just downloaded), its size
     * is used instead of fetching the file a second time.
     */
    public static long DownloadPropertiesFromUrl(String url, String localPath) throws IOException {
        long length = HeadLength(url);
        if (length >= 0) {
            return length;
        }
        File local = new File(localPath);
        if (local.isFile()) {
            return local.length();
        }
        return CountLength(url);
    }

    private static long HeadLength(String url) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = OpenConnection(url, "HEAD");
            CheckResponse(connection, url);
            String header = connection.getHeaderField("Content-Length");
            if (header == null || header.trim().equals("")) {
                return -1;
            }
            try {
                return Long.parseLong(header.trim());
            } catch (NumberFormatException ex) {
                return -1;
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static long CountLength(String url) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = OpenConnection(url, "GET");
            CheckResponse(connection, url);
            long length = 0;
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    length += read;
                }
            }
            return length;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Characters not allowed in a URL (spaces, accents) in the file names are escaped before
     * connecting.
     */
    private static HttpURLConnection OpenConnection(String url, String method) throws IOException {
        URL parsed = new URL(url);
        String escaped;
        try {
            escaped = new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(), parsed.getPath(), parsed.getQuery(), parsed.getRef()).toASCIIString();
        } catch (Exception ex) {
            escaped = url;
        }
        EnumAndConst constants = new EnumAndConst();
        HttpURLConnection connection = (HttpURLConnection) new URL(escaped).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(constants.timeOut);
        connection.setReadTimeout(constants.timeOut);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    private static void CheckResponse(HttpURLConnection connection, String url) throws IOException {
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new FileNotFoundException(url);
        }
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + url);
        }
    }

    /**
     * Complete when the file at path has exactly length bytes, Incomplete when it has another
     * size, NotFound when it is not there.
     */
    public static EnumAndConst.FileLengthProperties ExistFile(String path, long length) {
        File file = new File(path);
        if (!file.isFile()) {
            return EnumAndConst.FileLengthProperties.NotFound;
        }
        return file.length() == length ? EnumAndConst.FileLengthProperties.Complete : EnumAndConst.FileLengthProperties.Incomplete;
    }

    public static EnumAndConst.FileLengthProperties ExistFile(String directory, String fileName, long length) {
        return ExistFile(new File(directory, fileName).getPath(), length);
    }

    /**
     * True when the thumbnail fileName exists in directory and is not empty.
     */
    public static boolean ExistThumbnailFile(String directory, String fileName) {
        File file = new File(directory, fileName);
        return file.isFile() && file.length() > 0;
    }

    /**
     * The icon shown for a file by its extension: videos get the play button, any other file the
     * generic file icon.
     */
    public static int GetIconFile(String fileName) {
        switch (GetExtension(fileName)) {
            case "mp4":
            case "3gp":
            case "avi":
            case "mkv":
            case "mov":
            case "wmv":
            case "webm":
            case "m4v":
                return R.drawable.play_button;
            default:
                return R.drawable.ic_action_file;
        }
    }

    /**
     * Opens the file with the app the device has for its type, through the app's FileProvider.
     * A missing file, or no app able to open it, is reported as an IOException whose message is
     * meant for the user.
     */
    public static void OpenFile(Context context, File file) throws IOException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + (file != null ? file.getName() : "") + "] " + context.getString(R.string.customAzureStorageManager_msg_dontExists));
        }

        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException ex) {
            new CustomError(context, LOG_TAG).RegError(ex, "OpenFile");
            throw new IOException(context.getString(R.string.customFile_msg_dontOpenFile));
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(GetExtension(file.getName()));
        if (mimeType == null) {
            mimeType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            throw new IOException(context.getString(R.string.customFile_msg_noApplicationToOpenFile));
        }
    }

    private static String GetExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase();
    }
}
