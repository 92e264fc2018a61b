/*
 * Builds server address strings from the default SharedPreferences, falling back to in-class
 * values when a stored one is missing or empty, and finds or creates local media folders. Folder
 * methods join a storage root, the fixed /FalconSale segment and a subpath GetLocalPath picks by
 * media type id, run mkdirs when the folder is absent and return it with a trailing slash. The
 * root is an SD card path when AccountManager reports the card active and one is found, otherwise
 * an API-level-dependent external location; failures are logged through CustomError and rethrown.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ConfigSetting {
    public static final String LOG_TAG = "ConfigSettingsEntity";

    // Default server, used when no value is stored in the preferences
    private String SERVER_IP = "sales-backend.example";
    /**
     * Instance fields, not constants; each is returned only when the matching KEY_SERVER_*
     * preference is missing or holds an empty string.
     */
    private String SERVER_PROTOCOL = "http";
    private String SERVER_PORT = "80";
    private String SERVER_VIRTUAL_PATH = "";

    /**
     * Appended straight after the storage root, so it must start with a slash; a root of
     * /storage/emulated/0 gives /storage/emulated/0/FalconSale.
     */
    private String LOCAL_SERVICE_FILES = "/FalconSale";

    private CustomError log;
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Caches the default SharedPreferences once, so every getter below reads the same store; the
     * context is also kept for the storage lookups.
     */
    public ConfigSetting(Context context) {
        log = new CustomError(context, LOG_TAG);
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public String Uri(){
        return GetProtocol() + "://" + GetServerIP();
    }

    public String UriFiles(){
        // Reads the four KEY_SERVER_FILE_* keys with no fallbacks. When all are empty the result
        // is "://:/", exactly 5 characters, so the length test returns an empty string; any single
        // non-empty part makes it longer and the joined string is returned as is.
        String uri = sharedPreferences.getString("KEY_SERVER_FILE_PROTOCOL", "") + "://" + sharedPreferences.getString("KEY_SERVER_FILE_IP", "") + ":" + sharedPreferences.getString("KEY_SERVER_FILE_PORT", "") + "/" + sharedPreferences.getString("KEY_SERVER_FILE_VIRTUAL_PATH", "");
        return uri.length() > 5 ? uri : "";
    }

    private String GetServerIP(){
        String serverIP = sharedPreferences.getString("KEY_SERVER_IP", "");
        return !serverIP.equals("") ? serverIP : SERVER_IP;
    }

    public String GetServerPort(){
        String serverPort = sharedPreferences.getString("KEY_SERVER_PORT", "");
        return !serverPort.equals("") ? serverPort : SERVER_PORT;
    }

    private String GetProtocol(){
        String serverProtocol = sharedPreferences.getString("KEY_SERVER_PROTOCOL", "");
        return !serverProtocol.equals("") ? serverProtocol : SERVER_PROTOCOL;
    }

    public String GetServerVirtualPath() {
        String virtualPath = sharedPreferences.getString("KEY_SERVER_VIRTUAL_PATH", "");
        return !virtualPath.equals("") ? virtualPath : SERVER_VIRTUAL_PATH;
    }

    private String GetExternalStorageDirectory() {
        File file;
        // The SD card path is tried only when the account setting allows it; when none is found it
        // drops to the same API-level split as the else branch.
        if(AccountManager.IsSDCardActivated(context)){
            List<String> sdCardRoute = getSdCardPaths(context);
            if(sdCardRoute != null && sdCardRoute.size() > 0){
                file = new File(sdCardRoute.get(0) + AccountManager.SDCardDefaultPath(context));
            } else {
                if(Build.VERSION.SDK_INT >= 30){
                    file = context.getExternalFilesDir(null);
                } else {
                    file = Environment.getExternalStorageDirectory();
                }
            }
        } else {
            if(Build.VERSION.SDK_INT >= 30){
                file = context.getExternalFilesDir(null);
            } else {
                file = Environment.getExternalStorageDirectory();
            }
        }

        // getExternalFilesDir can return null when shared storage is unavailable; requireNonNull
        // then throws NullPointerException, which the folder methods below catch.
        return Objects.requireNonNull(file).getAbsolutePath();
    }

    public static List<String> getSdCardPaths(Context context) {
        // Index 0 is the primary storage entry and later ones are secondary volumes; any entry may
        // be null.
        File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
        if(externalCacheDirs.length == 0){
            return null;
        }

        // A single entry counts as an SD card only if it is mounted and primary storage is not
        // emulated; otherwise null is returned.
        if(externalCacheDirs.length == 1){
            if(externalCacheDirs[0] == null){
                return null;
            }
            String storageState = EnvironmentCompat.getStorageState(externalCacheDirs[0]);
            if(!Environment.MEDIA_MOUNTED.equals(storageState)){
                return null;
            }
            if(Environment.isExternalStorageEmulated()){
                return null;
            }
        }
        List<String> result = new ArrayList<>();
        if(externalCacheDirs.length == 1){
            result.add(getRootOfInnerSdCardFolder(externalCacheDirs[0]));
        }
        // The loop starts at 1 so the primary entry is skipped when secondary volumes exist; e.g.
        // [emulated primary, mounted card] gives one path, from index 1.
        for (int i = 1; i < externalCacheDirs.length; ++i) {
            File file = externalCacheDirs[i];
            if(file == null){
                continue;
            }
            String storageState = EnvironmentCompat.getStorageState(file);
            if(Environment.MEDIA_MOUNTED.equals(storageState)){
                result.add(getRootOfInnerSdCardFolder(externalCacheDirs[i]));
            }
        }
        if(result.isEmpty()){
            return null;
        }
        return result;
    }

    /**
     * Walks up from the cache folder while each parent reports the same total space, stopping at
     * the top folder of that volume; e.g. /storage/sdcard1/Android/data/pkg/cache climbs to
     * /storage/sdcard1 when /storage reports a different total.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if(file == null){
            return null;
        }
        long totalSpace = file.getTotalSpace();
        while (true) {
            File parentFile = file.getParentFile();
            if(parentFile == null || parentFile.getTotalSpace() != totalSpace){
                break;
            }
            file = parentFile;
        }

        return file.getAbsolutePath();
    }

    public String GetExternalStorageCatalogDirectory(String companyId, String catalogId, int mediaTypeId) throws Exception {
        String catalogPath = null;

        try {
            // Passes companyId then catalogId, so values[0] and values[1] are both set and media
            // types 3 to 11 resolve; e.g. root /r, type 3, ids C1 and K9 give
            // /r/FalconSale/C1/K9/CatalogImages.
            String rootDir = GetExternalStorageDirectory() + LOCAL_SERVICE_FILES + GetLocalPath(mediaTypeId, companyId, catalogId);
            File logDir = new File(rootDir);
            if(!logDir.exists()) {
                if (!logDir.mkdirs()) {
                    throw new Exception("No se pudo crear el directorio local de los catálogos");
                }
            }
            // File.getPath drops the trailing slash of the joined string, so one is added back for
            // callers that append a file name.
            catalogPath = logDir.getPath() + "/";

        }
        catch (Exception ex)
        {
            // Any failure, including a missing storage root or a bad media type, is logged here
            // and replaced by a new Exception without the original as its cause.
            log.RegError(ex, "GetExternalStorageCatalogDirectory");
            throw new Exception("No se pudo obtener el directorio local de los catálogos");
        }

        return catalogPath;
    }

    /**
     * Same as the catalog variant but with only the company id. The mediaTypeId must be one of
     * the ids that need a single value.
     */
    public String GetExternalStorageCompanyDirectory(String companyId, int mediaTypeId) throws Exception {
        String companyPath = null;

        try {
            // Only values[0] is set, so media types 3 to 11 read values[1] and fail in
            // GetLocalPath, which logs and throws; this catch then logs again and rethrows.
            String rootDir = GetExternalStorageDirectory() + LOCAL_SERVICE_FILES + GetLocalPath(mediaTypeId, companyId);
            File logDir = new File(rootDir);
            if(!logDir.exists()){
                if(!logDir.mkdirs()){
                    throw new Exception("No se pudo crear el directorio local de las compañías");
                }
            }
            companyPath = logDir.getPath() + "/";

        } catch (Exception ex) {
            log.RegError(ex, "GetExternalStorageCompanyDirectory");
            throw new Exception("No se pudo obtener el directorio local de las compañías");
        }

        return companyPath;
    }


    public String GetExternalStorageAccountDirectory(String accountId, int mediaTypeId) throws Exception {
        String companyPath = null;

        try {
            // Same single-value rule as the company variant, with accountId as values[0]; failures
            // are logged under the GetExternalStorageCompanyDirectory name.
            String rootDir = GetExternalStorageDirectory() + LOCAL_SERVICE_FILES + GetLocalPath(mediaTypeId, accountId);
            File logDir = new File(rootDir);
            if(!logDir.exists()){
                if(!logDir.mkdirs()){
                    throw new Exception("No se pudo crear el directorio local de las compañías");
                }
            }
            companyPath = logDir.getPath() + "/";

        } catch (Exception ex) {
            log.RegError(ex, "GetExternalStorageCompanyDirectory");
            throw new Exception("No se pudo obtener el directorio local de las compañías");
        }

        return companyPath;
    }

    // Maps a media type id to its subdirectory; unknown ids give an empty path
    private String GetLocalPath(int mediaTypeId, String... values) throws Exception {
        // Starting empty means an unknown id yields the bare /FalconSale folder under the storage
        // root.
        String directoryName = "";

        try {
            switch (mediaTypeId)
            {
                case 1:
                    directoryName = "/" + values[0] + "/CompanyImages/";
                    break;
                case 2:
                    directoryName = "/" + values[0] + "/CompanyFiles/";
                    break;
                case 3:
                    directoryName = "/" + values[0] + "/" + values[1] + "/CatalogImages/";
                    break;
                case 4:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockCategoryImages/";
                    break;
                case 5:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockCategoryImagesThumbnail/";
                    break;
                case 6:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockItemImages/";
                    break;
                case 7:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockItemImagesThumbnail/";
                    break;
                case 8:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockItemFeatureImages/";
                    break;
                case 9:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockItemFeatureImagesThumbnail/";
                    break;
                case 10:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockItemFeatureVideos/";
                    break;
                case 11:
                    directoryName = "/" + values[0] + "/" + values[1] + "/StockItemFeatureFiles/";
                    break;
                case 12:
                    directoryName = "/" + values[0] + "/AccountProfileImages/";
                    break;
                case 13:
                    directoryName = "/" + values[0] + "/ClientFilesByUsers/";
                    break;
                case 14:
                    directoryName = "/" + values[0] + "/ClientFilesByUsersThumbnail/";
                    break;
            }
        } catch (Exception ex){
            // Mainly reached through ArrayIndexOutOfBoundsException when fewer values are passed
            // than the type needs.
            log.RegError(ex, "GetLocalPath");
            throw new Exception("No se pudo obtener la ruta solicitada");
        }

        return directoryName;
    }

    public String GetExternalStorageFalconSaleDirectory(String directory,String fileName) throws GeneralException {
        File file;
        // Skips the SD card check and uses only the API-level split; directory is expected to
        // start with a slash.
        if(Build.VERSION.SDK_INT >= 30){
            file = context.getExternalFilesDir(null);
        } else {
            file = Environment.getExternalStorageDirectory();
        }
        File dirRoot = new File((Objects.requireNonNull(file).getAbsolutePath() + LOCAL_SERVICE_FILES + directory));
        if(!dirRoot.exists()) {
            if (!dirRoot.mkdirs()) {
                throw new GeneralException("No se creo el directorio: " + directory);
            }
        }
        // Only the folder is created; the returned path names a file that may not exist yet.
        return dirRoot.getPath() + "/" + fileName;
    }

}
