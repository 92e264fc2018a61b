/*
 * Wraps remote file access for one account, either through Azure Blob Storage (the account id
 * names the container) or, when ConfigSetting.UriFiles() is non-empty, through plain URL downloads
 * rooted at that base address. The constructor picks the mode once and sets the static
 * configSetting that every path method and the static GetLocalPath read. Each public download
 * builds a remote path with GetAzurePath and a local path from ConfigSetting, then goes through
 * the private DownloadFileFromAzure and DownloadFilePropertiesFromAzure helpers, which turn
 * storage errors into FileNotFoundException or GeneralUnknownFailureAzureServerException. Other
 * methods list sync directories and numbered JSON files in the container, and copy, zip and upload
 * the local SQLite database.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralUnknownFailureAzureServerException;
import rallalin.com.amyx_android_falcon_sale.customobjects.ZipManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SQLiteManagerDB;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.FileInfo;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlobDirectory;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomAzureStorageManager {
    /**
     * File-type codes, 0 to 15. GetAzurePath maps them to remote folder names, and they are passed
     * to the ConfigSetting directory getters to pick local folders.
     */
    public static final int SyncTables = 0;
    public static final int CompanyImages = 1;
    public static final int CompanyFiles = 2;
    public static final int CatalogImages = 3;
    public static final int StockCategoryImages = 4;
    public static final int StockCategoryImagesThumbnail = 5;
    public static final int StockItemImages = 6;
    public static final int StockItemImagesThumbnail = 7;
    public static final int StockItemFeatureImages = 8;
    public static final int StockItemFeatureImagesThumbnail = 9;
    public static final int StockItemFeatureVideos = 10;
    public static final int StockItemFeatureFiles = 11;
    public static final int AccountImages = 12;
    public static final int ClientFileByUser = 13;
    public static final int ClientFileByUserThumbnail = 14;
    public static final int DataBaseFile = 15;
    private final String LOG_TAG = "CustomAzureStorageManager";
    /**
     * Static, so every instance shares it and each constructor call replaces it; GetLocalPath
     * cannot work before some instance has been constructed.
     */
    private static ConfigSetting configSetting;
    private CloudStorageAccount storageAccount;
    private CloudBlobClient blobClient;
    private CloudBlobContainer container;
    private String accountId;
    private CustomError log;
    /**
     * True selects the blob client and container; false selects URL downloads and makes
     * GetAzurePath prefix paths with accountId.
     */
    private boolean useAzureConfig = true;
    private static final String AzureStorageConnectionString = "DefaultEndpointsProtocol=https;" +
            "AccountName=<ACCOUNT_NAME>;" +
            "AccountKey=<ACCOUNT_KEY>";
    private Context context;

    /**
     * Any failure while reading settings or building the client is logged and rethrown as a
     * localized exception: GeneralException for a bad key, a plain Exception otherwise.
     */
    public CustomAzureStorageManager(Context context, String accountId) throws Exception {
        log = new CustomError(context, LOG_TAG);
        try{
            this.accountId = accountId;
            this.context = context;
            configSetting = new ConfigSetting(this.context);
            // Blob mode is chosen exactly when no file base URI is configured; in URL mode
            // storageAccount, blobClient and container stay null.
            useAzureConfig = (configSetting.UriFiles().equals(""));
            if(useAzureConfig){
                // The storage account comes from the server settings when one is stored there.
                String connectionString = PreferenceManager.getDefaultSharedPreferences(this.context).getString("KEY_SERVER_STORAGE_CONNECTION_STRING", "");
                // Falls back to the built-in connection string only when the preference is missing
                // or empty.
                storageAccount= CloudStorageAccount.parse(!connectionString.equals("") ? connectionString : AzureStorageConnectionString);
                blobClient= storageAccount.createCloudBlobClient();
                // The container name is the account id, so each account's files live in their own
                // container.
                container = blobClient.getContainerReference(this.accountId);}
        }catch(InvalidKeyException ex){
            log.RegError(ex, LOG_TAG);
            throw new GeneralException(context.getString(R.string.customAzureStorageManager_msg_theKeyIsIncorrect));
        }catch (Exception ex) {
            log.RegError(ex, LOG_TAG);
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontInicializeAccess));
        }
    }

    /**
     * Downloads a company file, then returns its remote length in bytes as reported by the
     * properties call.
     */
    public long DownloadFileFromCompanyDirectory(int fileType, String companyId, String fileName) throws Exception {
        String azurePath = "";
        String localPath = "";
        try{
            azurePath = GetAzurePath(fileType, companyId, fileName);
            localPath = configSetting.GetExternalStorageCompanyDirectory(companyId, fileType) + fileName;
            // The download comes first, so a missing remote file fails here before any length is
            // requested.
            DownloadFileFromAzure(azurePath, localPath);
            return DownloadFilePropertiesFromAzure(azurePath, localPath);}
        catch (FileNotFoundException ex){
            throw ex;}
        catch (GeneralUnknownFailureAzureServerException ex){
            throw ex;}
        catch (Exception ex){
            log.RegError(ex, "DownloadFileFromCompanyDirectory");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontDownloadFile));
        }
    }

    /**
     * Same flow as DownloadFileFromCompanyDirectory, but the local file goes into the account
     * directory that ConfigSetting gives for companyId and fileType.
     */
    public long DownloadFileFromAccountDirectory(int fileType, String companyId, String fileName) throws Exception {
        String azurePath = "";
        String localPath = "";
        try{
            azurePath = GetAzurePath(fileType, companyId, fileName);
            localPath = configSetting.GetExternalStorageAccountDirectory(companyId, fileType) + fileName;
            DownloadFileFromAzure(azurePath, localPath);
            return DownloadFilePropertiesFromAzure(azurePath, localPath);}
        catch (FileNotFoundException ex){
            throw ex;}
        catch (GeneralUnknownFailureAzureServerException ex){
            throw ex;}
        catch (Exception ex){
            log.RegError(ex, "DownloadFileFromCompanyDirectory");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontDownloadFile));
        }
    }

    /**
     * Only queries the remote length and downloads nothing; in URL mode the local path is still
     * passed to the properties helper.
     */
    public long DownloadFilePropertiesFromCompanyDirectory(int fileType, String companyId, String fileName) throws Exception {
        try{
            String azurePath = GetAzurePath(fileType, companyId, fileName);
            String localPath = configSetting.GetExternalStorageCompanyDirectory(companyId, fileType) + fileName;
            return DownloadFilePropertiesFromAzure(azurePath, localPath);}
        catch (FileNotFoundException ex){
            throw ex;}
        catch (GeneralUnknownFailureAzureServerException ex){
            throw ex;}
        catch (Exception ex){
            log.RegError(ex, "DownloadFilePropertiesFromCompanyDirectory");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontGetFileSize));
        }
    }

    /**
     * Catalog variant: GetAzurePath receives companyId, catalogId and fileName in that order,
     * giving a remote path such as "C1/K7/CatalogImages/a.png" for CatalogImages.
     */
    public long DownloadFileFromCatalogDirectory(int fileType, String companyId, String catalogId, String fileName) throws Exception {
        String azurePath = "";
        String localPath = "";
        try{
            azurePath = GetAzurePath(fileType, companyId, catalogId, fileName);
            localPath = configSetting.GetExternalStorageCatalogDirectory(companyId, catalogId, fileType) + fileName;
            DownloadFileFromAzure(azurePath, localPath);
            return DownloadFilePropertiesFromAzure(azurePath, localPath);}
        catch (FileNotFoundException ex){
            throw ex;}
        catch (GeneralUnknownFailureAzureServerException ex){
            throw ex;}
        catch (Exception ex){
            log.RegError(ex, "DownloadFileFromCatalogDirectory");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontDownloadFile));
        }
    }

    /**
     * Returns the remote length of a catalog file without downloading it; errors are mapped as in
     * DownloadFilePropertiesFromCompanyDirectory.
     */
    public long DownloadFilePropertiesFromCatalogDirectory(int fileType, String companyId, String catalogId, String fileName) throws Exception {
        try{
            String azurePath = GetAzurePath(fileType, companyId, catalogId, fileName);
            String localPath = configSetting.GetExternalStorageCatalogDirectory(companyId, catalogId, fileType) + fileName;
            return DownloadFilePropertiesFromAzure(azurePath, localPath);}
        catch (FileNotFoundException ex){
            throw ex;}
        catch (GeneralUnknownFailureAzureServerException ex){
            throw ex;}
        catch (Exception ex){
            log.RegError(ex, "DownloadFilePropertiesFromCatalogDirectory");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontGetFileSize));
        }
    }

    /**
     * The url segments are positional: company id, then catalog id for the catalog-level types,
     * then file name. Example: CompanyImages with "C1", "logo.png" gives
     * "C1/CompanyImages/logo.png", and in URL mode "acc/C1/CompanyImages/logo.png" when accountId
     * is "acc".
     */
    private String GetAzurePath(int fileType, String ... url) throws Exception {
        String azureDirectory = "";
        try{
            // DataBaseFile and SyncTables return the first segment as is and skip the accountId
            // prefix below, even in URL mode.
            if(fileType == DataBaseFile) return String.valueOf(url[0]);
            switch (fileType){
                case SyncTables:
                    return String.valueOf(url[0]);
                case CompanyImages:
                    azureDirectory = url[0] + "/CompanyImages/" + url[1];
                    break;
                case CompanyFiles:
                    azureDirectory = url[0] + "/CompanyFiles/" + url[1];
                    break;
                case CatalogImages:
                    azureDirectory = url[0] + "/" + url[1] + "/CatalogImages/" + url[2];
                    break;
                case StockItemImages:
                    azureDirectory = url[0] + "/" + url[1] + "/StockItemImages/" + url[2];
                    break;
                case StockCategoryImages:
                    azureDirectory = url[0] + "/" + url[1] + "/StockCategoryImages/" + url[2];
                    break;
                case StockCategoryImagesThumbnail:
                    azureDirectory = url[0] + "/" + url[1] + "/StockCategoryImagesThumbnail/" + url[2];
                    break;
                case StockItemImagesThumbnail:
                    azureDirectory = url[0] + "/" + url[1] + "/StockItemImagesThumbnail/" + url[2];
                    break;
                case StockItemFeatureImages:
                    azureDirectory = url[0] + "/" + url[1] + "/StockItemFeatureImages/" + url[2];
                    break;
                case StockItemFeatureImagesThumbnail:
                    azureDirectory = url[0] + "/" + url[1] + "/StockItemFeatureImagesThumbnail/" + url[2];
                    break;
                case StockItemFeatureVideos:
                    azureDirectory = url[0] + "/" + url[1] + "/StockItemFeatureVideos/" + url[2];
                    break;
                case StockItemFeatureFiles:
                    azureDirectory = url[0] + "/" + url[1] + "/StockItemFeatureFiles/" + url[2];
                    break;
                case AccountImages:
                    azureDirectory = url[0] + "/AccountProfileImages/" + url[1];
                    break;
            }
            // In blob mode the container already scopes the path to the account, so only the URL
            // mode needs the account id as the first folder.
            if(!useAzureConfig) azureDirectory = accountId + "/" + azureDirectory;
            return azureDirectory;
        }catch (Exception ex){
            log.RegError(ex, "GetAzurePath");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontGetUrl));
        }
    }

    /**
     * Returns the remote file length in bytes. In blob mode localPath is not used; in URL mode
     * both the URL and localPath go to CustomFile.DownloadPropertiesFromUrl.
     */
    private long DownloadFilePropertiesFromAzure (String azurePath, String localPath) throws Exception {
        long lenFile = 0;
        try{
            if(useAzureConfig){
                CloudBlockBlob blob = container.getBlockBlobReference(azurePath);
                // getProperties() only holds the server values after downloadAttributes() has
                // fetched them, so this call must come before getLength().
                blob.downloadAttributes();
                lenFile = blob.getProperties().getLength();
            }else{
                // The URL is the configured base, a slash, and the path from GetAzurePath, which
                // already starts with the account id.
                lenFile = CustomFile.DownloadPropertiesFromUrl(configSetting.UriFiles() + "/" + azurePath, localPath);
            }
        }catch (FileNotFoundException ex){
            throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + azurePath + "] " + context.getString(R.string.customAzureStorageManager_msg_dontExists));
        }catch (StorageException ex){
            // A 404 from storage becomes the same FileNotFoundException that URL mode raises, so
            // callers handle a missing file the same way in both modes. Other storage errors are
            // split by message text: the unknown-failure text becomes its own exception type, and
            // the rest are logged and rethrown unchanged.
            if(ex.getHttpStatusCode() == 404){
                throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + azurePath + "] " + context.getString(R.string.customAzureStorageManager_msg_dontExists));}
            else if(ex.getMessage().toLowerCase().contains("the server encountered an unknown failure"))
                throw new GeneralUnknownFailureAzureServerException(ex.getMessage());
            else{
                log.RegError(ex, "DownloadFileFromAzure");
                throw ex;}
        } catch (Exception ex){
            log.RegError(ex, "DownloadFileFromAzure");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontDownloadFile));
        }
        return lenFile;
    }

    /**
     * Writes the remote file to localPath, using the blob API or a URL download depending on the
     * mode; errors are mapped as in DownloadFilePropertiesFromAzure.
     */
    private void DownloadFileFromAzure(String azurePath, String localPath) throws Exception {
        try{
            if(useAzureConfig){
                CloudBlockBlob blob = container.getBlockBlobReference(azurePath);
                // downloadToFile writes straight to the given local file path.
                blob.downloadToFile(localPath);
            }else{
                CustomFile.DownloadFromUrl(configSetting.UriFiles() + "/" + azurePath, localPath);
            }
        }catch (FileNotFoundException ex){
            throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + azurePath + "] " + context.getString(R.string.customAzureStorageManager_msg_dontExists));
        }catch (StorageException ex){
            if(ex.getHttpStatusCode() == 404){
                throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + azurePath + "] " + context.getString(R.string.customAzureStorageManager_msg_dontExists));}
            else if(ex.getMessage().toLowerCase().contains("the server encountered an unknown failure"))
                throw new GeneralUnknownFailureAzureServerException(ex.getMessage());
            else{
                log.RegError(ex, "DownloadFileFromAzure");
                throw ex;}
        } catch (Exception ex){
            log.RegError(ex, "DownloadFileFromAzure");
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontDownloadFile));
        }
    }

    /**
     * Takes a single path segment, so it only suits types that need one, such as SyncTables or
     * DataBaseFile, whose path is used as given.
     */
    public long DownloadFilePropertiesFromAzureDirectory (int fileType, String url) throws Exception {
        long lenFile = 0;
        try{
            String azurePath = GetAzurePath(fileType, url);
            lenFile = DownloadFilePropertiesFromAzure(azurePath);
        }catch (FileNotFoundException ex){
            throw ex;
        }catch (GeneralUnknownFailureAzureServerException ex){
            throw ex;}
        catch (Exception ex){
            // The anonymous Object subclass is a way to get the name of the enclosing method at
            // run time for the log entry.
            log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontGetFileSize));
        }
        return lenFile;
    }

    /**
     * One-argument form of the length lookup; in URL mode it calls the one-argument
     * DownloadPropertiesFromUrl, and its error mapping matches the two-argument form.
     */
    private long DownloadFilePropertiesFromAzure (String azurePath) throws Exception {
        long lenFile = 0;
        try{
            if(useAzureConfig){
                CloudBlockBlob blob = container.getBlockBlobReference(azurePath);
                blob.downloadAttributes();
                lenFile = blob.getProperties().getLength();
            }else{
                lenFile = CustomFile.DownloadPropertiesFromUrl(configSetting.UriFiles() + "/" + azurePath);
            }
        }catch (FileNotFoundException ex){
            throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + azurePath + "] " + context.getString(R.string.customAzureStorageManager_msg_dontExists));
        }catch (StorageException ex){
            if(ex.getHttpStatusCode() == 404){
                throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + azurePath + "] " + context.getString(R.string.customAzureStorageManager_msg_dontExists));}
            else if(ex.getMessage().toLowerCase().contains("the server encountered an unknown failure"))
                throw new GeneralUnknownFailureAzureServerException(ex.getMessage());
            else{
                log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());
                throw ex;}
        } catch (Exception ex){
            log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontDownloadFile));
        }
        return lenFile;
    }

    /**
     * Downloads one sync file into the local "/00-sync-tables/" tree. A missing remote file is
     * reported as FileLengthProperties.NotFound rather than thrown, so callers can skip it.
     */
    public EnumAndConst.FileLengthProperties DownloadFileFromAzureDirectory(int fileType, FileInfo fileInfo) throws Exception {
        try{
            String localPath = GetLocalPath(fileInfo);
            String azurePath = GetAzurePath(fileType, fileInfo.getFullDirectory() + "/" + fileInfo.getName());
            DownloadFileFromAzure(azurePath, localPath);
            // Confirms the blob still answers after the download; a 404 here also leads to
            // NotFound.
            DownloadFilePropertiesFromAzure(azurePath);
            // The outcome comes from CustomFile.ExistFile, using the local path and the length
            // stored in fileInfo.
            return CustomFile.ExistFile(localPath, fileInfo.getLengthFileFromAzure());
        }catch (FileNotFoundException ex){
            // FileNotFoundException from either helper lands here.
            return EnumAndConst.FileLengthProperties.NotFound;
        }catch (GeneralUnknownFailureAzureServerException ex){
            throw ex;}
        catch (Exception ex){
            log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());
            // Recomputes the remote path only to log it; a failure while doing so is ignored so
            // the localized exception below is still thrown.
            try{
                String azurePath = GetAzurePath(fileType, fileInfo.getFullDirectory() + "/" + fileInfo.getName());
                log.RegError(new Exception(azurePath), new Object(){}.getClass().getEnclosingMethod().getName());
            }catch (Exception ignored){}
            throw new Exception(context.getString(R.string.customAzureStorageManager_msg_dontDownloadFile));
        }
    }

    /**
     * Local path: the sync-tables root followed by the file's full directory and name, as built by
     * ConfigSetting.
     */
    public static String GetLocalPath(FileInfo fileInfo) throws GeneralException {
        return configSetting.GetExternalStorageFalconSaleDirectory("/00-sync-tables/" + fileInfo.getFullDirectory(), fileInfo.getName());
    }

    /**
     * Lists the direct children of the syncItem folder, whose last path segment must be a yyyyMMdd
     * date, and keeps those dated on or after lastSyncDate. Example: a child path
     * "/acc/Orders/<day>/" with accountId "acc" is returned as "Orders/<day>/".
     */
    public List<String> GetDirectoriesToSyncFromBlob(Date lastSyncDate, String syncItem) throws Exception {
        List<String> directories = new ArrayList<>();
        String directory = "";
        try {
            directory = syncItem;
            CloudBlobDirectory cloudBlobDirectory = container.getDirectoryReference(directory);
            for (ListBlobItem blobItem : cloudBlobDirectory.listBlobs("", false, null, null, null)) {
                // Folders whose path contains "01-FirstTime" are never returned by this method.
                if (blobItem.getUri().getPath().contains("01-FirstTime")) continue;
                String[] split = blobItem.getUri().getPath().split("/");
                if (split.length > 0) {
                    // String.split drops trailing empty strings, so for a folder path ending in
                    // "/" the last element is the folder name itself.
                    Date dirDate = CustomDate.ConvertStringToDate(split[split.length - 1], CustomDate.DateType.yyyyMMdd);
                    if(dirDate.compareTo(lastSyncDate) >= 0)
                        directories.add(blobItem.getUri().getPath().replace("/" + accountId + "/", ""));
                }
            }
        }catch (Exception ex){
            try{
                log.RegError(new Exception(syncItem + "/" +
                        CustomDate.ConvertDateToString(lastSyncDate, CustomDate.DateType.yyyyMMdd)), new Object(){}.getClass().getEnclosingMethod().getName());
            }catch (Exception ignored){}
            log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());}
        return directories;
    }

    /**
     * Counts the direct children, blobs and virtual folders alike, under url in the container; on
     * error it logs and rethrows.
     */
    public int GetTotalDirectoryGroupsFromBlob(String url) throws Exception {
        int totalDirectory = 0;
        try {
            CloudBlobDirectory cloudBlobDirectory = container.getDirectoryReference(url);
            // With useFlatBlobListing false, the listing stops at one level, so nested files are
            // not counted.
            for (ListBlobItem blobItem : cloudBlobDirectory.listBlobs("", false, null, null, null)) {
                String[] split = blobItem.getUri().getPath().split("/");
                if (split.length > 0) {
                    totalDirectory ++;
                }
            }
        }catch (Exception ex){
            log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());
            throw ex;}
        return totalDirectory;
    }

    /**
     * Finds the highest N among the "N.json" blobs under url, listing recursively. Every blob name
     * must be a number followed by ".json"; otherwise the catch below returns lastFileNumber
     * unchanged. On success the returned value is always the highest listed number, never
     * lastFileNumber.
     */
    public int GetLastFileIndexFromBlob(int lastFileNumber, String url, Date lastSyncDate) throws Exception {
        // Starting at 0 means a folder with no numbered files ends with result 0, which the check
        // below treats as not found.
        int result = 0;
        try {
            CloudBlobDirectory cloudBlobDirectory = container.getDirectoryReference(url);
            // Flat listing (true), so files in nested folders are read as well.
            for (ListBlobItem blobItem : cloudBlobDirectory.listBlobs("", true, null, null, null)) {
                String[] split = blobItem.getUri().getPath().split("/");
                if (split.length > 0) {
                    // For example, "12.json" gives 12; a name that is not a number throws and goes
                    // to the generic catch.
                    int fileNumber = Integer.valueOf((split[split.length - 1]).replace(".json", ""));
                    if (fileNumber > result) result = fileNumber;
                }
            }
            Date activeDate = new Date();
            long diff = activeDate.getTime() - lastSyncDate.getTime();
            // Whole days since the last sync; integer division drops any partial day.
            int days = (int) (diff / 86400000L);
            // A large gap or a sync older than 30 days restarts from the last file in the blob
            if((lastFileNumber - result) > 1 || days > 30) lastFileNumber = result;
            if(result == 0 || lastFileNumber > result)
                throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_dontExistFile));
        }catch (FileNotFoundException ex){
            throw ex;
        } catch (Exception ex){
            log.RegError(ex, new Object(){}.getClass().getEnclosingMethod().getName());
            result = lastFileNumber;
        }
        return result;
    }

    /**
     * Copies the app's SQLite file into the current company's CompanyFiles directory under the
     * same file name. Returns that path, or "" if it failed before the path was built; errors are
     * logged as info only.
     */
    public String DoBackup(){
        String newpath = "";
        try{
            SQLiteManagerDB dbManager = new SQLiteManagerDB(context);
            String DBPath = dbManager.GetDataBasePath() + "/" + dbManager.getDatabaseName();
            File file = new File(DBPath);
            // Uses the static AccountManager.companyId rather than a parameter, so the target
            // follows whichever company is active.
            newpath = configSetting.GetExternalStorageCompanyDirectory(AccountManager.companyId, CompanyFiles) + dbManager.getDatabaseName();
            CustomFile.Copy(file, new File(newpath));
        }catch (Exception ex) {
            new CustomError(context, LOG_TAG).RegInfo(ex, "DoBackup");
        }
        return newpath;
    }

    /**
     * Zips the single file at dbPath into "FalconSaleDB.zip" in the company's CompanyFiles
     * directory. The path from DoBackup can be passed here, and both paths can then go to
     * UploadDataBaseFile.
     */
    public String DoCompressDataBase(String dbPath){
        String zipLocation = "";
        try{
            String[] fileCompressList = new String[1];
            fileCompressList[0] = dbPath;
            ZipManager zipManager = new ZipManager();
            // A fixed zip name means each run replaces the previous archive at this location.
            zipLocation = configSetting.GetExternalStorageCompanyDirectory(AccountManager.companyId, CompanyFiles) + "FalconSaleDB.zip";
            zipManager.zip(fileCompressList, zipLocation);
        }catch (Exception ex) {
            new CustomError(context, LOG_TAG).RegInfo(ex, "DoCompressDataBase");
        }
        return zipLocation;
    }

    /**
     * Uploads the zip as a blob named after the device UUID in the account container, then deletes
     * the local copy and zip. Errors are only logged.
     */
    public void UploadDataBaseFile (final Activity activity, final String dbPath, final String zipPath) {
        try{
            CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
            // One blob per device: each upload from the same device replaces that device's
            // previous blob.
            CloudBlockBlob blob = container.getBlockBlobReference(customTelephonyManager.GetUUID(activity) + ".zip");
            File zipUpload = new File(zipPath);
            new CustomError(context, LOG_TAG).RegInfo(new Exception("Subida de Base de Datos Iniciada"), "UploadDataBaseFile");
            // The stream is closed in the finally below whether or not the upload succeeds.
            FileInputStream fis = new FileInputStream(zipUpload);
            try{
            blob.upload(fis, zipUpload.length());
            }finally {
            fis.close();}
            // Both local files are deleted only after the upload returns normally; a failed upload
            // leaves them on disk.
            CustomFile.Delete(dbPath);
            CustomFile.Delete(zipPath);
            new CustomError(context, LOG_TAG).RegInfo(new Exception("Proceso de Respaldo y Env\u00edo Finalizado"), "UploadDataBaseFile");
        } catch (Exception ex){
            new CustomError(context, LOG_TAG).RegInfo(ex, "UploadDataBaseFile");
        }finally {
            try{activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{new APISyncProvider.SendEmailError(activity, (new CustomTelephonyManager().GetUUID(activity)), false).execute();
                    }catch (Exception er){ new CustomError(context, LOG_TAG).RegInfo(er, "UploadDataBaseFile");}
                }
            });
            }catch (Exception er){ new CustomError(context, "CustomAzureStorageManager").RegError(er, "UploadDataBaseFile");}
        }
    }
}
