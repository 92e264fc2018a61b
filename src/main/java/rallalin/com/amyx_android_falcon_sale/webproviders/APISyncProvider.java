/*
 * Keeps the device's local database in step with the server and makes the single calls of the
 * /Sync service for the app's screens. Every request is a credentials JSONObject built by
 * Credentials, with the call's own keys added, sent through Post; Post unwraps the ObjectResult
 * envelope or throws a GeneralException carrying the server's description. A table sync runs in a
 * SyncTablesTask: for each Table it first pushes the rows made on the device (PushRows), then
 * pulls the server's rows, either page by page from /Sync/Pull (Pull) or file by file from storage
 * (PullAzureFiles). Both pull paths feed WriteRows and save their progress in a SyncTable row
 * through SaveSyncState. TotalFilesToSync reuses the same file listing to size the sync screen's
 * buttons, and DownloadProcessor works through the DownloadManager table while ShowDownloadStatus
 * keeps that screen's counters current.
 */
package rallalin.com.amyx_android_falcon_sale.webproviders;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.AccountFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.AccountLoginActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogClientFilesGridByGroupActivity;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainBaseActivity;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceClientsFragment;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralNotFoundException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDownloadManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomHttpHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomImage;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AdministratorProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.BranchOfficeProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CashBoxProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogStatisticsProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientByUserToDoProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientFileByUserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileByUserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileTypeProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CreditLineProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByClientByStockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByInvoiceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProcessProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.EmailToSendStockProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.OrderProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PaymentTypeByCompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PreliminaryListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ShippingCostByInvoiceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemHeaderFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceDetailProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPricesByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemRelationalProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.SyncHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.SyncTableProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.TransportProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseByUserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseDetailProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.Administrator;
import rallalin.com.amyx_android_falcon_sale.entities.AdministratorsByUsers;
import rallalin.com.amyx_android_falcon_sale.entities.CashBox;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogStatistic;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByStockItemCompare;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByUserToDo;
import rallalin.com.amyx_android_falcon_sale.entities.ClientFileByUser;
import rallalin.com.amyx_android_falcon_sale.entities.ClientSummary;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByUser;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFile;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFileByUser;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFileType;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.Consignment;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByClientByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByInvoice;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;
import rallalin.com.amyx_android_falcon_sale.entities.EmailToSendStock;
import rallalin.com.amyx_android_falcon_sale.entities.FileInfo;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetailHistory;
import rallalin.com.amyx_android_falcon_sale.entities.OrderIntegrationStatus;
import rallalin.com.amyx_android_falcon_sale.entities.OrderNumber;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;
import rallalin.com.amyx_android_falcon_sale.entities.PreliminaryListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.ShippingCostByInvoice;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonus;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusParamObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemCommissionByUser;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemFeature;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceByClient;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceDetail;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemRelational;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemReturnParamObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemTopSale;
import rallalin.com.amyx_android_falcon_sale.entities.SyncTable;
import rallalin.com.amyx_android_falcon_sale.entities.Table;
import rallalin.com.amyx_android_falcon_sale.entities.TransportAndBranchOffice;
import rallalin.com.amyx_android_falcon_sale.entities.User;
import rallalin.com.amyx_android_falcon_sale.entities.UserScheduleByClient;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;
import rallalin.com.amyx_android_falcon_sale.entities.Warehouse;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseByUser;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseDetail;
import rallalin.com.amyx_android_falcon_sale.objectresults.EmailToSendStockResult;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectFileFirstTimeResult;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectResult;
import rallalin.com.amyx_android_falcon_sale.objectresults.OrderResult;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The data sync with the server and the per-screen calls of the /Sync service. Every call is a
 * JSON POST to ConfigSetting.Uri() + "/Sync/<Member>" carrying the AccountManager credentials and
 * the device uuid, answered in the ObjectResult envelope. The wire contract is kept apart from
 * the code, in the project's sync contract note.
 */
public class APISyncProvider {
    /**
     * CustomError files every failure of this class under this tag; the second argument of each
     * RegError call names the method or step that failed.
     */
    private static final String LOG_TAG = "APISyncProvider";

    /**
     * GetServiceURI puts this segment between ConfigSetting.Uri() and a method constant without
     * adding any separator, so both values carry their own leading slash.
     */
    private static final String CONTROLLER = "/Sync";

    /**
     * Every method constant starts with a slash; Post logs a refusal under method.substring(1), so
     * a constant written without the slash would lose its first letter in the error log.
     */
    private static final String METHOD_Clear = "/Clear";
    private static final String METHOD_Pull = "/Pull";
    private static final String METHOD_PushOrders = "/PushOrders";
    private static final String METHOD_PushClients = "/PushClients";
    private static final String METHOD_PushClientsByEmail = "/PushClientsByEmail";
    private static final String METHOD_PushUserTrackByClients = "/PushUserTrackByClients";
    private static final String METHOD_PushCashBoxes = "/PushCashBoxes";
    private static final String METHOD_PushPreliminaryListPrices = "/PushPreliminaryListPrices";
    private static final String METHOD_PushEmailToSendStocks = "/PushEmailToSendStocks";
    private static final String METHOD_PushClientsByUsersToDo = "/PushClientsByUsersToDo";
    private static final String METHOD_PushClientFilesByUsers = "/PushClientFilesByUsers";
    private static final String METHOD_PushCatalogStatistics = "/PushCatalogStatistics";
    private static final String METHOD_SendEmailError = "/SendEmailError";
    private static final String METHOD_SendOrderEmail = "/SendOrderEmail";
    private static final String METHOD_SendClientByStockItemCompare = "/SendClientByStockItemCompare";
    private static final String METHOD_GetTransportAndBranchOffices = "/GetTransportAndBranchOffices";
    private static final String METHOD_GetHistory = "/GetHistory";
    private static final String METHOD_GetOrderHistoryByClient = "/GetOrderHistoryByClient";
    private static final String METHOD_GetOrderHistorySuggestedByClient = "/GetOrderHistorySuggestedByClient";
    private static final String METHOD_GetConsignmentByClient = "/GetConsignmentByClient";
    private static final String METHOD_SendConsignmentEmail = "/SendConsignmentEmail";
    private static final String METHOD_GetClientByStockItemCompares = "/GetClientByStockItemCompares";
    private static final String METHOD_GetCustomerBalance = "/GetCustomerBalance";
    private static final String METHOD_GetStockItemCommissionByUser = "/GetStockItemCommissionByUser";
    private static final String METHOD_GetStockItemBonuses = "/GetStockItemBonuses";
    private static final String METHOD_IsValidToReturnProducts = "/IsValidToReturnProducts";
    private static final String METHOD_GetStockItemTopSales = "/GetStockItemTopSales";
    private static final String METHOD_GetOrderReturnAndSamples = "/GetOrderReturnAndSamples";
    private static final String METHOD_GetIntegrationStatus = "/GetIntegrationStatus";
    private static final String METHOD_DownloadOrder = "/DownloadOrder";

    // Sync files: <Table.id>/SyncTables/<TableId>/01-FirstTime(.json) and /<yyyyMMdd>/<group>/<file>.json
    private static final String SYNC_DIRECTORY = "/SyncTables/";
    /**
     * Names both the snapshot's index file (FIRST_TIME + ".json", read for its total file count
     * and its date) and the directory holding the numbered snapshot files, as GetFilesToSync
     * builds the two paths.
     */
    private static final String FIRST_TIME = "01-FirstTime";
    /**
     * Four-digit zero padding used for group directories and file names alike; group 3 becomes
     * "0003" and file 12 becomes "0012.json".
     */
    private static final String FILE_NUMBER_FORMAT = "%04d";

    /**
     * Tables that are only created on the device: a list built without ids (the web sync lists)
     * pushes them and never pulls them.
     */
    private static final List<EnumAndConst.TablesToSync> PUSH_ONLY_TABLES = Arrays.asList(
            EnumAndConst.TablesToSync.ClientsByUsersToDo, EnumAndConst.TablesToSync.Orders,
            EnumAndConst.TablesToSync.OrderPreforms, EnumAndConst.TablesToSync.PreliminaryListPrices,
            EnumAndConst.TablesToSync.UserTrackByClients, EnumAndConst.TablesToSync.EmailToSendStocks,
            EnumAndConst.TablesToSync.ClientFilesByUsers, EnumAndConst.TablesToSync.CatalogStatistic);

    /**
     * Holds no state: GetIntegrationStatus and the two download starters are instance methods, so
     * callers create an instance for them, while every other member is static.
     */
    public APISyncProvider() {
    }

    // region ServiceURI's

    private static String GetServiceURI(Context context, String method) {
        // A new ConfigSetting is built on each call rather than kept here; with method "/Pull" the
        // result is Uri() + "/Sync/Pull".
        return new ConfigSetting(context).Uri() + CONTROLLER + method;
    }

    /**
     * The link that shares an order: a GET page served by the sync service, not called by the app.
     */
    public static String GetServiceURIDownloadOrder(Context context, String accountId, String orderId) throws Exception {
        // Both query values are URL-encoded as UTF-8, so an id holding '&', '=' or a space stays a
        // single parameter; the base URI itself is appended as it is.
        return GetServiceURI(context, METHOD_DownloadOrder) + "?accountId=" + URLEncoder.encode(accountId, "UTF-8")
                + "&orderId=" + URLEncoder.encode(orderId, "UTF-8");
    }

    // endregion

    // region Request helpers

    /**
     * The keys every /Sync request carries: the account credentials, the device uuid, and the
     * current company and user.
     */
    private static JSONObject Credentials(String accountId, String password, String uuid) throws Exception {
        // companyId and username are always filled from AccountManager's static fields; calls that
        // need another company or user overwrite those keys afterwards with put, which replaces
        // the earlier value.
        JSONObject param = new JSONObject();
        param.put("accountId", accountId);
        param.put("password", password);
        param.put("uuid", uuid);
        param.put("companyId", AccountManager.companyId);
        param.put("username", AccountManager.username);
        return param;
    }

    /**
     * For calls made by the logged-in account: accountId and password are read from AccountManager
     * when the request is built, so those fields must already be set.
     */
    private static JSONObject Credentials(String uuid) throws Exception {
        return Credentials(AccountManager.accountId, AccountManager.passwordAccount, uuid);
    }

    /**
     * Entities go out with the dates in the request format.
     */
    private static JSONArray ToJSONArray(Object list) throws Exception {
        // A GsonBuilder is made per call so dates serialize in the LongUrlDateTimeRequest format
        // instead of Gson's default; the JSON text is then parsed into an org.json JSONArray so it
        // can be put into the request object. Gson writes a null list as "null", which the
        // JSONArray constructor rejects with an exception.
        Gson gsonDate = new GsonBuilder()
                .setDateFormat(CustomDate.GetDateFormat(CustomDate.DateType.LongUrlDateTimeRequest)).create();
        return new JSONArray(gsonDate.toJson(list));
    }

    /**
     * The same conversion for a single entity, giving a JSONObject; SendClientByStockItemCompare
     * sends its comparison this way.
     */
    private static JSONObject ToJSONObject(Object entity) throws Exception {
        Gson gsonDate = new GsonBuilder()
                .setDateFormat(CustomDate.GetDateFormat(CustomDate.DateType.LongUrlDateTimeRequest)).create();
        return new JSONObject(gsonDate.toJson(entity));
    }

    /**
     * Posts to /Sync/method and returns the answer's data. A refusal is logged and thrown as a
     * GeneralException with the server's description, which the callers show as it is; transport
     * failures keep CustomHttpHelper's localized message.
     */
    private static <T> T Post(Context context, String method, JSONObject param, Type type) throws Exception {
        // The CustomError is made before the request so a refusal can be logged under this class's
        // tag.
        CustomError customError = new CustomError(context, LOG_TAG);
        // CustomHttpHelper.post does the round trip; its answer is turned into text and Gson reads
        // it into the envelope the caller's TypeToken describes, so that type must match the data
        // shape of the method called.
        String response = CustomHttpHelper.post(context, param, GetServiceURI(context, method)).toString();
        ObjectResult<T> result = new Gson().fromJson(response, type);
        // On a refusal the log entry joins description and descriptionDetail and names the call
        // without its slash, such as "PushOrders", while the thrown exception carries only
        // description, the text the callers show to the user.
        if (!result.isSuccessful()) {
            customError.RegError(new Exception("API: " + result.getDescription() + " - " + result.getDescriptionDetail()), method.substring(1));
            throw new GeneralException(result.getDescription());
        }
        // Returns data as Gson read it; it is null when the answer carries none, a case
        // GetStockItemBonuses and the order and email pushes check for before use.
        return result.getData();
    }

    private static void PostString(Context context, String method, JSONObject param) throws Exception {
        // For calls whose data is text or absent: the data is dropped, so the caller only learns
        // success or, through the thrown GeneralException, a refusal.
        Post(context, method, param, new TypeToken<ObjectResult<String>>() {}.getType());
    }

    /**
     * Puts "\n" between lines only, with none at the end; ["a", "b"] gives "a\nb" and an empty
     * list gives "".
     */
    private static String JoinLines(List<String> lines) {
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            if (builder.length() > 0) builder.append("\n");
            builder.append(line);
        }
        return builder.toString();
    }

    // endregion

    // region WebServices Calls

    /**
     * First account login on this device: the server forgets what it already sent to the device,
     * so the next Authenticate and sync bring everything.
     */
    public static void Clear(Context context, String accountId, String password, String uuid) throws Exception {
        // A refusal arrives as a GeneralException already holding the server's text for the user,
        // so it is rethrown untouched; any other failure, such as no network or an unreadable
        // answer, is logged and replaced by the localized customHtmlHelper_msg_dontInfoToServer
        // message.
        try {
            PostString(context, METHOD_Clear, Credentials(accountId, password, uuid));
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            new CustomError(context, LOG_TAG).RegError(ex, "Clear");
            throw new GeneralException(context.getString(R.string.customHtmlHelper_msg_dontInfoToServer));
        }
    }

    /**
     * The overload without an order number passes null, so the request carries no orderNumber key
     * at all.
     */
    public static List<OrderDetailHistory> GetOrderHistoryByClient(Context context, String clientId, String name, String code, Date beginDate, Date endDate, String uuid) throws Exception {
        return GetOrderHistoryByClient(context, clientId, name, code, beginDate, endDate, uuid, null);
    }

    /**
     * orderNumber narrows the history to one order (product return); null leaves it out.
     */
    public static List<OrderDetailHistory> GetOrderHistoryByClient(Context context, String clientId, String name, String code, Date beginDate, Date endDate, String uuid, String orderNumber) throws Exception {
        JSONObject param = Credentials(uuid);
        param.put("clientId", clientId);
        param.put("name", name);
        param.put("code", code);
        // A null begin or end date is sent as JSON null, so both keys are always present; a date
        // is sent as text in the LongUrlDateTimeRequest format, the same format ToJSONArray uses
        // for entity dates.
        param.put("beginDate", beginDate == null ? JSONObject.NULL : CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.LongUrlDateTimeRequest));
        param.put("endDate", endDate == null ? JSONObject.NULL : CustomDate.ConvertDateToString(endDate, CustomDate.DateType.LongUrlDateTimeRequest));
        // Unlike the dates, orderNumber is only put when given, because org.json's put with a null
        // value removes the key instead of storing null.
        if (orderNumber != null) param.put("orderNumber", orderNumber);

        // The data is an ObjectList; only its list is returned and its total is not used here.
        ObjectList<OrderDetailHistory> data = Post(context, METHOD_GetOrderHistoryByClient, param,
                new TypeToken<ObjectResult<ObjectList<OrderDetailHistory>>>() {}.getType());
        return data.getList();
    }

    /**
     * Sends the same filter keys as GetConsignmentByClient, without any dates, and returns the
     * data's list as the server gave it.
     */
    public static List<OrderDetailHistory> GetOrderHistorySuggestedByClient(Activity activity, String clientId, String name, String code, String uuid) throws Exception {
        JSONObject param = Credentials(uuid);
        param.put("clientId", clientId);
        param.put("name", name);
        param.put("code", code);

        ObjectList<OrderDetailHistory> data = Post(activity.getApplicationContext(), METHOD_GetOrderHistorySuggestedByClient, param,
                new TypeToken<ObjectResult<ObjectList<OrderDetailHistory>>>() {}.getType());
        return data.getList();
    }

    /**
     * clientId, name and code are put as received; a null one is left out of the request, since
     * org.json's put with null removes the key.
     */
    public static List<Consignment> GetConsignmentByClient(Context context, String clientId, String name, String code, String uuid) throws Exception {
        JSONObject param = Credentials(uuid);
        param.put("clientId", clientId);
        param.put("name", name);
        param.put("code", code);

        ObjectList<Consignment> data = Post(context, METHOD_GetConsignmentByClient, param,
                new TypeToken<ObjectResult<ObjectList<Consignment>>>() {}.getType());
        return data.getList();
    }

    /**
     * The password always comes from AccountManager and uuid is sent as an empty string; the
     * username and companyId passed in replace the values Credentials read from AccountManager,
     * and the consignments travel with request-format dates.
     */
    public static void SendConsignmentEmail(Context context, String accountId, String username, String companyId, String clientId, List<Consignment> consignments) throws Exception {
        JSONObject param = Credentials(accountId, AccountManager.passwordAccount, "");
        param.put("username", username);
        param.put("companyId", companyId);
        param.put("clientId", clientId);
        param.put("consignments", ToJSONArray(consignments));

        PostString(context, METHOD_SendConsignmentEmail, param);
    }

    /**
     * Takes the client id before the context, unlike the other calls here, and returns the data's
     * list.
     */
    public static List<ClientByStockItemCompare> GetClientByStockItemCompares(String clientId, Context context, String uuid) throws Exception {
        JSONObject param = Credentials(uuid);
        param.put("clientId", clientId);

        ObjectList<ClientByStockItemCompare> data = Post(context, METHOD_GetClientByStockItemCompares, param,
                new TypeToken<ObjectResult<ObjectList<ClientByStockItemCompare>>>() {}.getType());
        return data.getList();
    }

    /**
     * Sends nothing beyond the credentials, so the only filters are the account, company, user and
     * uuid from AccountManager and the caller.
     */
    public static List<ClientSummary> GetCustomerBalance(Context context, String uuid) throws Exception {
        ObjectList<ClientSummary> data = Post(context, METHOD_GetCustomerBalance, Credentials(uuid),
                new TypeToken<ObjectResult<ObjectList<ClientSummary>>>() {}.getType());
        return data.getList();
    }

    /**
     * The username parameter replaces AccountManager.username after Credentials, so the
     * commissions can be asked for a user other than the logged-in one.
     */
    public static List<StockItemCommissionByUser> GetStockItemCommissionByUser(Context context, String name, String code, String uuid, String username) throws Exception {
        JSONObject param = Credentials(uuid);
        param.put("username", username);
        param.put("name", name);
        param.put("code", code);

        ObjectList<StockItemCommissionByUser> data = Post(context, METHOD_GetStockItemCommissionByUser, param,
                new TypeToken<ObjectResult<ObjectList<StockItemCommissionByUser>>>() {}.getType());
        return data.getList();
    }

    public static StockItemBonus GetStockItemBonuses(Activity activity, String uuid, List<StockItemBonusParamObjectInfo> stockItems) throws Exception {
        JSONObject param = Credentials(uuid);
        // The catalog always comes from AccountManager.catalogId, and the items are serialized
        // with request-format dates.
        param.put("catalogId", AccountManager.catalogId);
        param.put("stockItems", ToJSONArray(stockItems));

        StockItemBonus stockItemBonus = Post(activity.getApplicationContext(), METHOD_GetStockItemBonuses, param,
                new TypeToken<ObjectResult<StockItemBonus>>() {}.getType());
        // A null answer and a null bonus list are both turned into empty objects, so callers can
        // walk getBonusesResult without checking for null.
        if (stockItemBonus == null) stockItemBonus = new StockItemBonus();
        if (stockItemBonus.getBonusesResult() == null) stockItemBonus.setBonusesResult(new ArrayList<>());
        return stockItemBonus;
    }

    /**
     * Returns normally when the return is valid; a refusal arrives as a GeneralException with the
     * server's reason.
     */
    public static void IsValidToReturnProducts(Activity activity, String uuid, String clientId, String invoiceNumber, List<StockItemReturnParamObjectInfo> stockItems) throws Exception {
        JSONObject param = Credentials(uuid);
        param.put("clientId", clientId);
        param.put("invoiceNumber", invoiceNumber);
        // An empty item list is sent as an empty JSON array rather than left out.
        param.put("stockItems", ToJSONArray(stockItems));

        PostString(activity.getApplicationContext(), METHOD_IsValidToReturnProducts, param);
    }

    /**
     * Sends the client's id and code next to the description and code filters, and returns the
     * data's list as the server gave it.
     */
    public static List<StockItemTopSale> GetStockItemTopSales(Context context, String clientId, String clientCode, String description, String code, String uuid) throws Exception {
        JSONObject param = Credentials(uuid);
        param.put("clientId", clientId);
        param.put("clientCode", clientCode);
        param.put("description", description);
        param.put("code", code);

        ObjectList<StockItemTopSale> data = Post(context, METHOD_GetStockItemTopSales, param,
                new TypeToken<ObjectResult<ObjectList<StockItemTopSale>>>() {}.getType());
        return data.getList();
    }

    public static List<InvoiceHistory> GetOrderReturnAndSamples(Context context, String accountId, String password, String companyId, String uuid, String username) throws Exception {
        // Credentials already fills companyId and username from AccountManager; the two puts that
        // follow replace them with the caller's values.
        JSONObject param = Credentials(accountId, password, uuid);
        param.put("companyId", companyId);
        param.put("username", username);

        ObjectList<InvoiceHistory> data = Post(context, METHOD_GetOrderReturnAndSamples, param,
                new TypeToken<ObjectResult<ObjectList<InvoiceHistory>>>() {}.getType());
        return data.getList();
    }

    /**
     * The answer is matched to the asked orders by orderId and returned in the order they were
     * asked; an order the server does not report keeps the entry it was asked with.
     */
    public List<OrderIntegrationStatus> GetIntegrationStatus(Context context, List<OrderIntegrationStatus> orders, String accountId, String password, String companyId, String uuid) throws Exception {
        // An instance method, unlike its neighbours, so callers need an APISyncProvider object for
        // it.
        JSONObject param = Credentials(accountId, password, uuid);
        param.put("companyId", companyId);
        param.put("orders", ToJSONArray(orders));

        ObjectList<OrderIntegrationStatus> data = Post(context, METHOD_GetIntegrationStatus, param,
                new TypeToken<ObjectResult<ObjectList<OrderIntegrationStatus>>>() {}.getType());

        // The answer is indexed by orderId; if the server repeats an orderId, the entry listed
        // later wins.
        Map<String, OrderIntegrationStatus> byOrderId = new HashMap<>();
        for (OrderIntegrationStatus status : data.getList()) {
            byOrderId.put(status.getOrderId(), status);
        }
        List<OrderIntegrationStatus> result = new ArrayList<>();
        // Walks the asked list, not the answer: asking for [A, B] when the server reports only B
        // gives [A as it was sent, B from the server], and an order the server adds that was not
        // asked for is dropped.
        for (OrderIntegrationStatus order : orders) {
            OrderIntegrationStatus status = byOrderId.get(order.getOrderId());
            result.add(status != null ? status : order);
        }
        return result;
    }

    // endregion

    // region Sync of tables (shared by Pull and PullAzureFiles)

    /**
     * The id a table's sync state and files are kept under: the Table id, or else (lists built
     * without ids) its catalog, its company or the account.
     */
    private static String ScopeId(Table table) {
        // The order of checks decides which SyncTable row and which storage prefix a table uses: a
        // Table with id "" and catalogId "c1" is kept under "c1", and one with neither id, catalog
        // nor company is kept under the account id.
        if (table.getId() != null && !table.getId().equals("")) return table.getId();
        if (!table.getCatalogId().equals("")) return table.getCatalogId();
        if (!table.getCompanyId().equals("")) return table.getCompanyId();
        return AccountManager.accountId;
    }

    /**
     * When the Table carries no company, the catalog-level tables listed here write under
     * AccountManager.companyId and all others use the scope id; StockItems with no company gives
     * AccountManager.companyId, Clients with scope id "x" gives "x".
     */
    private static String CompanyIdOf(Table table, String id) {
        if (!table.getCompanyId().equals("")) return table.getCompanyId();
        switch (table.getTableId()) {
            case AccountSettingValues:
            case Administrators:
            case StockCategories:
            case StockItems:
            case StockItemRelationals:
            case StockItemHeaderFeatures:
            case StockItemFeatures:
            case DiscountByStockItems:
            case StockItemListPrices:
            case StockItemListPriceDetails:
            case StockItemListPricesByClients:
            case CatalogStatistic:
                return AccountManager.companyId;
            default:
                return id;
        }
    }

    /**
     * A Table from a list built with ids carries its own pull flag; one built without ids is
     * pulled unless PUSH_ONLY_TABLES lists it.
     */
    private static boolean IsTableToPull(Table table) {
        if (table.getId() != null) return table.isTableToPull();
        return !PUSH_ONLY_TABLES.contains(table.getTableId());
    }

    /**
     * A GeneralException from GetByPK is taken as "no row yet": a new SyncTable in first-time mode
     * is returned, and nothing is written until SaveSyncState. Missing dates become the epoch, so
     * the day search and the last-sync comparisons start from the earliest possible time.
     */
    private static SyncTable GetSyncTable(Context context, String id, Table table) throws Exception {
        SyncTable syncTable;
        try {
            syncTable = new SyncTableProvider(context).GetByPK(id, table.getTableId().toString());
        } catch (GeneralException ex) {
            syncTable = new SyncTable(id, table.getTableId().toString());
            syncTable.setFirstTime(true);
        }
        if (syncTable.getLastDateSync() == null) syncTable.setLastDateSync(new Date(0));
        if (syncTable.getLastDateSyncDirectory() == null) syncTable.setLastDateSyncDirectory(new Date(0));
        return syncTable;
    }

    /**
     * Update inserts a missing row without its directory date, so the indexes and the date are
     * written again on the row that now exists.
     */
    private static void SaveSyncState(Context context, SyncTable syncTable) throws Exception {
        SyncTableProvider syncTableProvider = new SyncTableProvider(context);
        syncTableProvider.Update(syncTable);
        syncTableProvider.UpdateLastDateSyncDirectoryAndIndex(syncTable, syncTable.getLastDateSyncDirectory());
    }

    private static String ActionOf(JsonElement row) throws Exception {
        // The action is read from the raw JSON row, not from the entity Gson builds; a row that is
        // not a JSON object makes getAsJsonObject throw, and a missing or null action aborts the
        // table while rows written before it stay written.
        JsonElement action = row.getAsJsonObject().get("action");
        if (action == null || action.isJsonNull()) throw new GeneralException("Registro sin acci\u00f3n");
        return action.getAsString();
    }

    /**
     * The TypeToken carries the element type through generics, so Gson builds the table's entity
     * class for each row rather than generic maps.
     */
    private static <T> List<T> ListOf(JsonArray rows, TypeToken<List<T>> typeToken) {
        return new Gson().fromJson(rows, typeToken.getType());
    }

    /**
     * Hands the pulled rows of one table to the writer of that table. Pull and PullAzureFiles
     * both write through here.
     */
    private static void WriteRows(Context context, Table table, String id, JsonArray rows) throws Exception {
        // An empty page or file returns before any provider is made, so even a table without a
        // writer here does not fail when the server sends nothing for it.
        if (rows.size() == 0) return;
        Gson gson = new Gson();
        // The account always comes from AccountManager, while the company follows CompanyIdOf for
        // this table and scope.
        String accountId = AccountManager.accountId;
        String companyId = CompanyIdOf(table, id);

        switch (table.getTableId()) {
            case AccountSettingValues:
                new AccountSettingValueProvider(context).Sync(ListOf(rows, new TypeToken<List<AccountSettingValue>>() {}));
                break;
            case Administrators:
                new AdministratorProvider(context).Sync(ListOf(rows, new TypeToken<List<Administrator>>() {}));
                break;
            case AdministratorsByUsers:
                new AdministratorProvider(context).SyncByUsers(ListOf(rows, new TypeToken<List<AdministratorsByUsers>>() {}));
                break;
            case Users:
                new UserProvider(context).Sync(ListOf(rows, new TypeToken<List<User>>() {}));
                break;
            case UsersScheduleByClients:
                new UserProvider(context).SyncScheduleByClients(ListOf(rows, new TypeToken<List<UserScheduleByClient>>() {}));
                break;
            case Clients:
                new ClientProvider(context).Sync(ListOf(rows, new TypeToken<List<Client>>() {}));
                break;
            case ClientsByEmail:
                new ClientProvider(context).SyncByEmails(ListOf(rows, new TypeToken<List<ClientsByEmail>>() {}), companyId);
                break;
            case ClientsByUser:
                new ClientProvider(context).SyncByUsers(ListOf(rows, new TypeToken<List<ClientsByUser>>() {}));
                break;
            // Tables written row by row: each row's action picks Insert, Update or Delete on its
            // own provider call; a row whose action is any other text is skipped without an error.
            case DiscountByClientsByStockItems: {
                DiscountByClientByStockItemProvider provider = new DiscountByClientByStockItemProvider(context);
                for (JsonElement row : rows) {
                    DiscountByClientByStockItem entity = gson.fromJson(row, DiscountByClientByStockItem.class);
                    String action = ActionOf(row);
                    if (action.equals("Insert")) provider.Insert(entity);
                    else if (action.equals("Update")) provider.Update(entity);
                    else if (action.equals("Delete")) provider.Delete(entity);
                }
                break;
            }
            case CompanyFiles:
                // The download queue row of each file is kept under the account.
                new CompanyFileProvider(context).Sync(ListOf(rows, new TypeToken<List<CompanyFile>>() {}), accountId);
                break;
            case CompanyFilesByUsers:
                new CompanyFileByUserProvider(context).Sync(ListOf(rows, new TypeToken<List<CompanyFileByUser>>() {}));
                break;
            case CompanyFileTypes:
                new CompanyFileTypeProvider(context).Sync(ListOf(rows, new TypeToken<List<CompanyFileType>>() {}));
                break;
            case DiscountByInvoice:
                new DiscountByInvoiceProvider(context).Sync(ListOf(rows, new TypeToken<List<DiscountByInvoice>>() {}));
                break;
            case DiscountByStockCategoriesByClients:
                new DiscountByStockCategoryByClientProvider(context).Sync(ListOf(rows, new TypeToken<List<DiscountByStockCategoryByClient>>() {}));
                break;
            case ShippingCostByInvoice:
                new ShippingCostByInvoiceProvider(context).Sync(ListOf(rows, new TypeToken<List<ShippingCostByInvoice>>() {}));
                break;
            case Warehouses:
                new WarehouseProvider(context).Sync(ListOf(rows, new TypeToken<List<Warehouse>>() {}));
                break;
            case WarehousesDetails:
                new WarehouseDetailProvider(context).Sync(ListOf(rows, new TypeToken<List<WarehouseDetail>>() {}));
                break;
            case WarehousesByUsers:
                new WarehouseByUserProvider(context).Sync(ListOf(rows, new TypeToken<List<WarehouseByUser>>() {}));
                break;
            case CashBoxes:
                new CashBoxProvider(context).Sync(ListOf(rows, new TypeToken<List<CashBox>>() {}));
                break;
            case CreditLines:
                new CreditLineProvider(context).Sync(ListOf(rows, new TypeToken<List<CreditLine>>() {}));
                break;
            case PaymentTypesByCompanies:
                new PaymentTypeByCompanyProvider(context).Sync(ListOf(rows, new TypeToken<List<PaymentTypeByCompany>>() {}));
                break;
            case StockCategories: {
                StockCategoryProvider provider = new StockCategoryProvider(context);
                for (JsonElement row : rows) {
                    StockCategory entity = gson.fromJson(row, StockCategory.class);
                    String action = ActionOf(row);
                    // Categories are inserted and updated under the account and company, while a
                    // delete needs only the company and the category's id.
                    if (action.equals("Insert")) provider.Insert(accountId, companyId, entity);
                    else if (action.equals("Update")) provider.Update(accountId, companyId, entity);
                    else if (action.equals("Delete")) provider.Delete(companyId, entity.getStockCategoryId());
                }
                break;
            }
            case StockItems:
                new StockItemProvider(context).Sync(ListOf(rows, new TypeToken<List<StockItem>>() {}), accountId, companyId);
                break;
            case StockItemRelationals: {
                StockItemRelationalProvider provider = new StockItemRelationalProvider(context);
                for (JsonElement row : rows) {
                    StockItemRelational entity = gson.fromJson(row, StockItemRelational.class);
                    String action = ActionOf(row);
                    if (action.equals("Insert")) provider.Insert(entity);
                    else if (action.equals("Update")) provider.Update(entity);
                    else if (action.equals("Delete")) provider.Delete(entity.getStockItemRelationalId());
                }
                break;
            }
            case StockItemHeaderFeatures:
                new StockItemHeaderFeatureProvider(context).Sync(ListOf(rows, new TypeToken<List<StockItemHeaderFeature>>() {}));
                break;
            case StockItemFeatures:
                // Features also receive the account, the company and the scope id, unlike the
                // other list writers.
                new StockItemFeatureProvider(context).Sync(ListOf(rows, new TypeToken<List<StockItemFeature>>() {}), accountId, companyId, id);
                break;
            case DiscountByStockItems:
                new DiscountByStockItemProvider(context).Sync(ListOf(rows, new TypeToken<List<DiscountByStockItem>>() {}));
                break;
            case StockItemListPrices:
                new StockItemListPriceProvider(context).Sync(ListOf(rows, new TypeToken<List<StockItemListPrice>>() {}));
                break;
            case StockItemListPriceDetails:
                new StockItemListPriceDetailProvider(context).Sync(ListOf(rows, new TypeToken<List<StockItemListPriceDetail>>() {}));
                break;
            case StockItemListPricesByClients:
                new StockItemListPricesByClientProvider(context).Sync(ListOf(rows, new TypeToken<List<StockItemListPriceByClient>>() {}));
                break;
            default:
                // A table in a pull list without a writer here fails with GeneralException once it
                // has rows; SyncTablesTask logs it and reports it for that table while the other
                // tables carry on.
                throw new GeneralException("La tabla no se sincroniza desde el servidor: " + table.getTableId().toString());
        }
    }

    /**
     * Posts the rows the device made for a table under the given key, a batch at a time, and
     * confirms each batch, until the provider has none left to push.
     */
    private static void PushBatches(Context context, Table table, String companyId, String uuid, String key, String method,
                                    Callable<List<?>> nextBatch) throws Exception {
        // The loop ends only when nextBatch returns an empty list, so each ConfirmSync must make
        // the next call return rows not yet sent, or the same batch is posted again. A refused or
        // failed post throws out of the loop before ConfirmSync, so that batch is not recorded.
        while (true) {
            List<?> rows = nextBatch.call();
            if (rows.size() == 0) break;
            // Each batch builds a fresh request, so the companyId from CompanyIdOf replaces the
            // one Credentials read from AccountManager.
            JSONObject param = Credentials(uuid);
            param.put("companyId", companyId);
            param.put(key, ToJSONArray(rows));
            PostString(context, method, param);
            new SyncHistoryProvider(context).ConfirmSync(table.getTableId().toString(), companyId, uuid);
        }
    }

    /**
     * Sends the rows created on the device for this table, batch by batch, and records each
     * accepted batch. Messages for the user (an email the server could not send) go to infos.
     */
    private static void PushRows(Context context, Table table, String id, String uuid, List<String> infos) throws Exception {
        // The company comes from CompanyIdOf, so tables that carry their own company push under it
        // and not under AccountManager's.
        String companyId = CompanyIdOf(table, id);
        SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(context);

        switch (table.getTableId()) {
            case Orders:
            case OrderPreforms: {
                // Orders and order preforms share one path; isOrder both filters what the provider
                // returns and tells the server which kind the batch holds.
                boolean isOrder = table.getTableId() == EnumAndConst.TablesToSync.Orders;
                OrderProvider orderProvider = new OrderProvider(context);
                while (true) {
                    List<Order> orders = orderProvider.GetToPush(companyId, uuid, isOrder, true);
                    if (orders.size() == 0) break;
                    JSONObject param = Credentials(uuid);
                    param.put("companyId", companyId);
                    param.put("isOrder", isOrder);
                    param.put("orders", ToJSONArray(orders));
                    // Unlike the other pushes, orders read the answer's data as an OrderResult
                    // that carries server order numbers and the email outcome.
                    OrderResult result = Post(context, METHOD_PushOrders, param, new TypeToken<ObjectResult<OrderResult>>() {}.getType());
                    if (result != null) {
                        if (result.getOrderNumberResults() != null) {
                            // Order numbers given by the server are written back onto the local
                            // orders by orderId.
                            for (OrderNumber orderNumber : result.getOrderNumberResults()) {
                                orderProvider.UpdateOrderNumber(orderNumber.getOrderId(), orderNumber.getOrderNumber());
                            }
                        }
                        // An email the server could not send does not fail the push: its
                        // description goes to infos and is shown after the sync message; an empty
                        // description adds nothing.
                        if (!result.isSendingEmail() && result.getSendingEmailDescription() != null && !result.getSendingEmailDescription().equals("")) {
                            infos.add(result.getSendingEmailDescription());
                        }
                    }
                    // Both the order status update and ConfirmSync must happen before the next
                    // GetToPush, which is the loop's only way out; a failed post skips both for
                    // that batch.
                    orderProvider.UpdateStatus(orders);
                    syncHistoryProvider.ConfirmSync(table.getTableId().toString(), companyId, uuid);
                }
                break;
            }
            case Clients:
                // The plain tables share PushBatches, each with its own request key, method and
                // provider query.
                PushBatches(context, table, companyId, uuid, "clients", METHOD_PushClients, () -> new ClientProvider(context).GetToPush(companyId, uuid));
                break;
            case ClientsByEmail:
                PushBatches(context, table, companyId, uuid, "clientsByEmail", METHOD_PushClientsByEmail, () -> new ClientProvider(context).GetEmailsToPush(companyId, uuid));
                break;
            case UserTrackByClients:
                PushBatches(context, table, companyId, uuid, "userTrackByClients", METHOD_PushUserTrackByClients, () -> new UserTrackByClientProvider(context).GetToPush(companyId, uuid));
                break;
            case CashBoxes:
                PushBatches(context, table, companyId, uuid, "cashBoxes", METHOD_PushCashBoxes, () -> new CashBoxProvider(context).GetToPush(companyId, uuid));
                break;
            case PreliminaryListPrices:
                PushBatches(context, table, companyId, uuid, "preliminaryListPrices", METHOD_PushPreliminaryListPrices, () -> new PreliminaryListPriceProvider(context).GetToPush(companyId, uuid));
                break;
            // Pushed in batches like orders, but the rows themselves are not updated; only
            // ConfirmSync marks each accepted batch before the next query.
            case EmailToSendStocks: {
                EmailToSendStockProvider provider = new EmailToSendStockProvider(context);
                while (true) {
                    List<EmailToSendStock> emails = provider.GetToPush(companyId, uuid);
                    if (emails.size() == 0) break;
                    JSONObject param = Credentials(uuid);
                    param.put("companyId", companyId);
                    param.put("emailToSendStocks", ToJSONArray(emails));
                    EmailToSendStockResult result = Post(context, METHOD_PushEmailToSendStocks, param,
                            new TypeToken<ObjectResult<EmailToSendStockResult>>() {}.getType());
                    if (result != null && !result.isSendingEmail() && result.getSendingEmailDescription() != null && !result.getSendingEmailDescription().equals("")) {
                        infos.add(result.getSendingEmailDescription());
                    }
                    syncHistoryProvider.ConfirmSync(table.getTableId().toString(), companyId, uuid);
                }
                break;
            }
            // One query and one post, with no loop: the provider's SyncConfirm then marks the same
            // rows that were sent, so rows added during the post wait for the next sync.
            case ClientsByUsersToDo: {
                ClientByUserToDoProvider provider = new ClientByUserToDoProvider(context);
                List<ClientByUserToDo> toDos = provider.GetToPush(companyId);
                if (toDos.size() > 0) {
                    JSONObject param = Credentials(uuid);
                    param.put("companyId", companyId);
                    param.put("clientsByUsersToDo", ToJSONArray(toDos));
                    PostString(context, METHOD_PushClientsByUsersToDo, param);
                    provider.SyncConfirm(toDos);
                }
                break;
            }
            case ClientFilesByUsers: {
                ClientFileByUserProvider provider = new ClientFileByUserProvider(context);
                List<ClientFileByUser> files = provider.GetToPush(companyId);
                if (files.size() > 0) {
                    JSONObject param = Credentials(uuid);
                    param.put("companyId", companyId);
                    param.put("clientFilesByUsers", ToJSONArray(files));
                    PostString(context, METHOD_PushClientFilesByUsers, param);
                    provider.SyncConfirm(files);
                }
                break;
            }
            // Statistics are selected by the scope id, sent as catalogId, and deleted from the
            // device once the server accepts them instead of being marked as sent.
            case CatalogStatistic: {
                CatalogStatisticsProvider provider = new CatalogStatisticsProvider(context);
                List<CatalogStatistic> statistics = provider.GetToSync(id);
                if (statistics.size() > 0) {
                    JSONObject param = Credentials(uuid);
                    param.put("catalogId", id);
                    param.put("catalogStatistics", ToJSONArray(statistics));
                    PostString(context, METHOD_PushCatalogStatistics, param);
                    provider.Delete(id);
                }
                break;
            }
            // Tables that only pull have nothing to send.
            default:
                break;
        }
    }

    /**
     * Rows waiting on the device to be sent for this table (0 for tables that only pull).
     */
    private static int TotalToPush(Context context, Table table, String id, String uuid) throws Exception {
        // The counts come from three sources, matching how PushRows sends each table:
        // SyncHistoryProvider for the batch tables, each single-shot table's own provider, and the
        // statistics by scope id; Warehouses, for example, gives 0.
        String companyId = CompanyIdOf(table, id);
        switch (table.getTableId()) {
            case Orders:
            case OrderPreforms:
            case Clients:
            case ClientsByEmail:
            case UserTrackByClients:
            case CashBoxes:
            case PreliminaryListPrices:
            case EmailToSendStocks:
                return new SyncHistoryProvider(context).GetTotalToPush(table.getTableId().toString(), companyId, uuid);
            case ClientsByUsersToDo:
                return new ClientByUserToDoProvider(context).GetTotalToPush(companyId);
            case ClientFilesByUsers:
                return new ClientFileByUserProvider(context).GetTotalToPush(companyId);
            case CatalogStatistic:
                return new CatalogStatisticsProvider(context).GetTotalToSync(id);
            default:
                return 0;
        }
    }

    /**
     * Locale.US keeps ASCII digits whatever the device language; 7 gives "0007.json".
     */
    private static String FileName(int number) {
        return String.format(java.util.Locale.US, FILE_NUMBER_FORMAT, number) + ".json";
    }

    /**
     * The full name is directory + "/" + name; the length from storage stays 0 here, which
     * ReadSyncFile takes as "ask storage for the size first".
     */
    private static FileInfo NewFileInfo(String directory, int groupIndex, int index, boolean isFirstTime) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFullDirectory(directory);
        fileInfo.setName(FileName(index));
        fileInfo.setFullName(directory + "/" + fileInfo.getName());
        fileInfo.setGroupIndexFile(groupIndex);
        fileInfo.setIndexFile(index);
        fileInfo.setFirstTime(isFirstTime);
        return fileInfo;
    }

    /**
     * Drops the time of day by formatting to yyyyMMdd and parsing back, so two times of the same
     * day compare equal with equals.
     */
    private static Date DayOf(Date date) throws Exception {
        return CustomDate.ConvertStringToDate(CustomDate.ConvertDateToString(date, CustomDate.DateType.yyyyMMdd), CustomDate.DateType.yyyyMMdd);
    }

    /**
     * The sync files of a table still to be read, in the order they must be applied: the rest of
     * the first-time snapshot while the table has not finished it, then every group and file of the
     * day directories since the last day read, resuming after the last file applied. The snapshot
     * day is left in syncTable (memory only).
     */
    private static List<FileInfo> GetFilesToSync(CustomAzureStorageManager storage, Table table, String id, SyncTable syncTable) throws Exception {
        // With scope id "c1" and table StockItems the prefix is "c1/SyncTables/StockItems", under
        // which lie the snapshot and the day directories.
        String prefix = id + SYNC_DIRECTORY + table.getTableId().toString();
        List<FileInfo> files = new ArrayList<>();
        Date fromDay = syncTable.getLastDateSyncDirectory();
        // Taken before the snapshot branch changes syncTable: only a table already past its first
        // time resumes inside its last day read, while a new table reads each of its day
        // directories from group 1, file 1.
        boolean resumeDay = !syncTable.isFirstTime();

        if (syncTable.isFirstTime()) {
            FileInfo infoFile = new FileInfo();
            infoFile.setFullDirectory(prefix);
            infoFile.setName(FIRST_TIME + ".json");
            infoFile.setFullName(prefix + "/" + infoFile.getName());
            try {
                // The snapshot index file is sized and read before its numbered files; its absence
                // shows as the FileNotFoundException that ReadSyncFile throws for a NotFound
                // download.
                infoFile.setLengthFileFromAzure(storage.DownloadFilePropertiesFromAzureDirectory(CustomAzureStorageManager.SyncTables, infoFile.getFullName()));
                ObjectFileFirstTimeResult firstTime = new Gson().fromJson(ReadSyncFile(storage, infoFile), ObjectFileFirstTimeResult.class);
                // Resumes after the last snapshot file applied: with indexFile 3 and totalFiles 5
                // it lists files 4 and 5, and file 5 is flagged as the last one; with indexFile 5
                // it lists none.
                for (int index = syncTable.getIndexFile() + 1; index <= firstTime.getTotalFiles(); index++) {
                    FileInfo fileInfo = NewFileInfo(prefix + "/" + FIRST_TIME, 0, index, true);
                    fileInfo.setLastFileWhenIsFirstTime(index == firstTime.getTotalFiles());
                    files.add(fileInfo);
                }
                // The day directories are read from the snapshot's day on, and that day is stored
                // in syncTable so PullAzureFiles saves it along with the first file it applies.
                fromDay = DayOf(firstTime.getDate());
                syncTable.setLastDateSyncDirectory(fromDay);
            } catch (FileNotFoundException ex) {
                // With no snapshot, every day directory from the epoch onward is listed.
                fromDay = new Date(0);
            }
        }

        List<String> directories = storage.GetDirectoriesToSyncFromBlob(fromDay, prefix + "/");
        // Day directories are named yyyyMMdd, so sorting them as strings also sorts them by day,
        // the order in which their files must be applied.
        java.util.Collections.sort(directories);
        for (String directory : directories) {
            // The trailing slash is trimmed so the text after the last slash is the day itself.
            if (directory.endsWith("/")) directory = directory.substring(0, directory.length() - 1);
            Date day = CustomDate.ConvertStringToDate(directory.substring(directory.lastIndexOf("/") + 1), CustomDate.DateType.yyyyMMdd);
            boolean isLastDayRead = resumeDay && day.equals(DayOf(syncTable.getLastDateSyncDirectory()));
            int totalGroups = storage.GetTotalDirectoryGroupsFromBlob(directory + "/");
            // On the last day read, groups resume from the saved group, never below 1; other days
            // start at group 1. Saved group 2, index 5 on that day gives group 2 from file 6, then
            // groups 3 and up from file 1.
            for (int group = isLastDayRead ? Math.max(1, syncTable.getGroupIndexFile()) : 1; group <= totalGroups; group++) {
                String groupDirectory = directory + "/" + String.format(java.util.Locale.US, FILE_NUMBER_FORMAT, group);
                int lastRead = (isLastDayRead && group == syncTable.getGroupIndexFile()) ? syncTable.getIndexFile() : 0;
                int lastFile;
                try {
                    // Storage gives the highest file index in the group, looking from lastRead
                    // with the last sync time; a group with no file to read comes back as
                    // FileNotFoundException and is skipped.
                    lastFile = storage.GetLastFileIndexFromBlob(lastRead, groupDirectory + "/", syncTable.getLastDateSync());
                } catch (FileNotFoundException ex) {
                    continue;
                }
                // Lists files lastRead + 1 through lastFile; when lastFile is not above lastRead
                // nothing is added for the group.
                for (int index = lastRead + 1; index <= lastFile; index++) {
                    files.add(NewFileInfo(groupDirectory, group, index, false));
                }
            }
        }
        return files;
    }

    /**
     * Downloads one sync file to its local place, reads it and deletes the local copy.
     */
    private static String ReadSyncFile(CustomAzureStorageManager storage, FileInfo fileInfo) throws Exception {
        // A length of 0 means the size was not fetched yet, so it is asked for first; the storage
        // download then receives the FileInfo with that length set.
        if (fileInfo.getLengthFileFromAzure() == 0)
            fileInfo.setLengthFileFromAzure(storage.DownloadFilePropertiesFromAzureDirectory(CustomAzureStorageManager.SyncTables, fileInfo.getFullDirectory() + "/" + fileInfo.getName()));
        EnumAndConst.FileLengthProperties status = storage.DownloadFileFromAzureDirectory(CustomAzureStorageManager.SyncTables, fileInfo);
        // NotFound becomes FileNotFoundException, which GetFilesToSync catches to treat a missing
        // snapshot index as "no snapshot"; any other status but Complete is a GeneralException
        // that stops the table.
        if (status == EnumAndConst.FileLengthProperties.NotFound)
            throw new FileNotFoundException(fileInfo.getFullDirectory() + "/" + fileInfo.getName());
        if (status != EnumAndConst.FileLengthProperties.Complete)
            throw new GeneralException("El archivo no se descarg\u00f3 en su totalidad: " + fileInfo.getFullDirectory() + "/" + fileInfo.getName());
        File file = new File(CustomAzureStorageManager.GetLocalPath(fileInfo));
        // The whole file is read into memory in 8192-byte chunks before being decoded.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        FileInputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) text.write(buffer, 0, read);
        } finally {
            // Closed in finally so a failed read does not leave the input stream open.
            input.close();
        }
        // The local copy is removed once its text is in memory, before the text is returned.
        file.delete();
        return text.toString("UTF-8");
    }

    /**
     * The sync of a list of tables behind a progress dialog: for each table, first the rows made
     * on the device are pushed, then (tables to pull) the server's rows are written. Pull and
     * PullAzureFiles differ only in where the rows come from (PullRows).
     * Flags, as the callers pass them: isSyncToSend resets the application when done (order and
     * visit flows), isSyncToUpload closes the calling screen when done (invoice to order, price
     * proposal, product return), isRefreshInvoiceClients reloads the invoice client list, and
     * isAccountLogin opens the account screen (first account login).
     */
    private abstract static class SyncTablesTask extends AsyncTask<Void, String, Void> {
        /**
         * The activity is kept for strings, dialogs and navigation; context, its application
         * context, serves the providers, logging and toasts.
         */
        protected final Activity activity;
        protected final Context context;
        protected final ObjectList<Table> tables;
        protected final String uuid;
        private final boolean isSyncToSend;
        private final boolean isSyncToUpload;
        private final boolean isRefreshInvoiceClients;
        private final boolean isAccountLogin;
        private final CustomError log;
        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs only
         * after doInBackground has returned.
         */
        private final List<String> errors = new ArrayList<>();
        private final List<String> infos = new ArrayList<>();
        /**
         * Made in onPreExecute; onProgressUpdate and onPostExecute use it, so those run only after
         * it exists.
         */
        private ProgressDialog progressDialog;

        /**
         * Each flag is kept as given, except isAccountLogin, which is also set when the sync
         * starts from AccountLoginActivity.
         */
        SyncTablesTask(Activity activity, ObjectList<Table> tables, String uuid, boolean isSyncToSend, boolean isSyncToUpload, boolean isRefreshInvoiceClients, boolean isAccountLogin) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.tables = tables;
            this.uuid = uuid;
            this.isSyncToSend = isSyncToSend;
            this.isSyncToUpload = isSyncToUpload;
            this.isRefreshInvoiceClients = isRefreshInvoiceClients;
            // The first sync after an account login (users only, or all) ends on the account screen.
            this.isAccountLogin = isAccountLogin || activity instanceof AccountLoginActivity;
            this.log = new CustomError(context, LOG_TAG);
        }

        /**
         * Writes the server's rows of one table and saves its SyncTable; an exception stops only
         * that table, which doInBackground reports and then moves on.
         */
        protected abstract void PullRows(Table table, String id) throws Exception;

        /**
         * Lets the subclasses post a message to the dialog from the background thread through
         * publishProgress.
         */
        protected void Progress(String message) {
            publishProgress(message);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, neither by the back key nor by touch, because both
            // last arguments are false.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles),
                    activity.getString(R.string.apiSyncProvider_msg_syncInProgress), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Locks on the task object itself while every table is processed.
            synchronized (this) {
                // The pause between tables comes from the account's setting, read once per run.
                int waitBetweenTables = new AccountSettingDefault(activity, AccountManager.accountId).getFalcon_millisecondsToWaitInSyncProcess();
                for (Table table : tables.getList()) {
                    String description = table.getTableDescription(activity);
                    // Each table is pushed before it is pulled; a push failure skips that table's
                    // pull, and the next table starts anyway.
                    try {
                        String id = ScopeId(table);
                        Progress(activity.getString(R.string.apiSyncProvider_msg_syncInProgress) + " " + description);
                        PushRows(context, table, id, uuid, infos);
                        if (IsTableToPull(table)) PullRows(table, id);
                    } catch (Exception ex) {
                        // The full exception goes to the log, while only the table's description
                        // and the exception's message are kept for the user.
                        log.RegError(ex, "SyncTablesTask.doInBackground." + table.getTableId());
                        errors.add(description + ": " + ex.getMessage());
                    }
                    // The pause also follows a table that failed, and only a positive setting
                    // pauses.
                    if (waitBetweenTables > 0) SystemClock.sleep(waitBetweenTables);
                }
                // The first full sync of the account (the sync-all list) marks it, so later logins
                // are no longer treated as the first one.
                if (errors.size() == 0 && IsFullSync()) {
                    // Failing to mark the account is logged but does not add to errors, so the
                    // user still sees the sync as finished.
                    try {
                        new AccountProvider(context).UpdateISyncByFirstTime(AccountManager.accountId);
                        SessionManager.isTheFirstTimeLoginAccount = false;
                    } catch (Exception ex) {
                        log.RegError(ex, "SyncTablesTask.UpdateISyncByFirstTime");
                    }
                }
            }
            return null;
        }

        /**
         * True only when the list holds both Administrators and AccountSettingValues; a list with
         * either one alone is not taken as the full sync.
         */
        private boolean IsFullSync() {
            boolean administrators = false, settings = false;
            for (Table table : tables.getList()) {
                if (table.getTableId() == EnumAndConst.TablesToSync.Administrators) administrators = true;
                if (table.getTableId() == EnumAndConst.TablesToSync.AccountSettingValues) settings = true;
            }
            return administrators && settings;
        }

        @Override
        protected void onProgressUpdate(String... messages) {
            // Only the first message of each update is shown.
            progressDialog.setMessage(messages[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Dismissed only when still showing, so a dialog already closed does not throw
                // here.
                if (progressDialog.isShowing()) progressDialog.dismiss();

                // With errors, their lines follow the finished-with-errors text; a Clients failure
                // adds a line such as the Clients description followed by ": " and the exception's
                // message, and infos are appended after everything.
                String message = errors.size() == 0
                        ? activity.getString(R.string.apiSyncProvider_msg_syncFinished)
                        : activity.getString(R.string.apiSyncProvider_msg_syncFinishedWithErrors) + "\n" + JoinLines(errors);
                if (infos.size() > 0) message = message + "\n" + JoinLines(infos);

                // When the screen is about to close or change, the result goes into a Toast on the
                // application context; otherwise a dialog on the calling activity shows it.
                boolean isLeaving = isSyncToSend || isSyncToUpload || isAccountLogin;
                if (isLeaving) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                else CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles), message);

                // The refresh and the download counters run before any navigation, while the
                // calling activity is still in place.
                RefreshCallingScreen();
                ShowDownloadStatus(activity, AccountManager.accountId);

                // isAccountLogin wins over isSyncToUpload, and isSyncToSend resets the application
                // after either of them.
                if (isAccountLogin) {
                    activity.startActivity(new Intent(activity, AccountFragmentActivity.class));
                    activity.finish();
                } else if (isSyncToUpload) {
                    activity.finish();
                }
                if (isSyncToSend) SessionManager.resetApplication(activity);
            } catch (Exception ex) {
                // Runs on the UI thread: a failure here is only logged, so the sync result is not
                // reported twice.
                log.RegError(ex, "SyncTablesTask.onPostExecute");
            }
        }

        /**
         * Lists that asked for a refresh after the sync (their flags are set before the sync
         * starts) are loaded again.
         */
        private void RefreshCallingScreen() throws Exception {
            // Each refresh also depends on its SessionManager state; the file grid's flag is
            // cleared before it reloads, while the to-do flag is left as it is.
            if (isRefreshInvoiceClients && SessionManager.invoiceClientListView != null) {
                new InvoiceClientsFragment.loadClients(activity, "", InvoiceClientsFragment.clientTypeSearch).execute();
            }
            if (SessionManager.clientFileGridByGroupActivity_refreshInfo && activity instanceof CatalogClientFilesGridByGroupActivity) {
                SessionManager.clientFileGridByGroupActivity_refreshInfo = false;
                new CatalogClientFilesGridByGroupActivity.FillClientFilesByUser(activity,
                        SessionManager.clientFileGridByGroupActivity_beginDate, SessionManager.clientFileGridByGroupActivity_endDate).execute();
            }
            if (SessionManager.clientByUserToDoActivity_refreshInfo && activity instanceof CatalogMainBaseActivity) {
                // The to-do list reloads for the client currently selected to buy in
                // AccountManager's company.
                Client client = new ClientProvider(context).GetSelectedToBuy(AccountManager.companyId);
                new CatalogMainBaseActivity.loadClientByUserToDo(activity, "", SessionManager.clientByUserToDoActivity_typSearch, client).execute();
            }
        }
    }

    /**
     * The sync through the web service: each table's rows since its last sync come from
     * /Sync/Pull, page by page.
     */
    public static class Pull extends SyncTablesTask {

        public Pull(Activity activity, ObjectList<Table> tables, String uuid, boolean isSyncToSend, boolean isSyncToUpload, boolean isRefreshInvoiceClients, boolean isAccountLogin) {
            super(activity, tables, uuid, isSyncToSend, isSyncToUpload, isRefreshInvoiceClients, isAccountLogin);
        }

        @Override
        protected void PullRows(Table table, String id) throws Exception {
            SyncTable syncTable = GetSyncTable(context, id, table);
            // The time is taken before the first page is asked for, and it becomes the next
            // lastDateSync once every page is written.
            Date startedAt = new Date();
            Type type = new TypeToken<ObjectResult<ObjectList<JsonElement>>>() {}.getType();
            int pageIndex = 1, totalRead = 0, total, pageSize;

            do {
                JSONObject param = Credentials(uuid);
                param.put("tableId", table.getTableId().toString());
                param.put("id", id);
                param.put("catalogId", table.getCatalogId());
                // A table in first-time mode sends null so the server sends everything; otherwise
                // the last sync time goes as UTC text.
                param.put("lastDateSync", syncTable.isFirstTime() ? JSONObject.NULL : CustomDate.getUTCdatetimeAsString(syncTable.getLastDateSync()));
                // Pages are numbered from 1, and the index advances after it is put.
                param.put("pageIndex", pageIndex++);

                ObjectList<JsonElement> page = Post(context, METHOD_Pull, param, type);
                JsonArray rows = new JsonArray();
                // The rows are copied into a JsonArray, the form WriteRows takes from both Pull
                // and PullAzureFiles.
                for (JsonElement row : page.getList()) rows.add(row);
                WriteRows(context, table, id, rows);

                // The loop ends on an empty page or once totalRead reaches the server's total:
                // with total 250 and pages of 100 it shows 100/250 and 200/250, and the third page
                // of 50 ends it.
                pageSize = rows.size();
                totalRead += pageSize;
                total = page.getTotalList();
                if (totalRead < total) Progress(table.getTableDescription(activity) + " " + totalRead + "/" + total);
            } while (pageSize > 0 && totalRead < total);

            // The state is saved only after the last page; a failure midway leaves the SyncTable
            // row as it was, so the next sync asks again from the old time while the pages already
            // written stay written.
            syncTable.setFirstTime(false);
            syncTable.setLastDateSync(startedAt);
            SaveSyncState(context, syncTable);
        }
    }

    /**
     * The sync through the files the server leaves in storage (see GetFilesToSync). isDownloadFiles
     * (the sync-all and the buttons of tables with images or files) starts the download of the
     * files those tables queued, when the catalog licence of the account is linked.
     */
    public static class PullAzureFiles extends SyncTablesTask {
        /**
         * Given by the caller; only onPostExecute reads it to decide on starting the downloads.
         */
        private final boolean isDownloadFiles;
        private CustomAzureStorageManager storage;

        public PullAzureFiles(Activity activity, ObjectList<Table> tables, String uuid, boolean isSyncToSend, boolean isSyncToUpload, boolean isRefreshInvoiceClients, boolean isAccountLogin, boolean isDownloadFiles) {
            super(activity, tables, uuid, isSyncToSend, isSyncToUpload, isRefreshInvoiceClients, isAccountLogin);
            this.isDownloadFiles = isDownloadFiles;
        }

        @Override
        protected void PullRows(Table table, String id) throws Exception {
            // The storage manager is made on the first table that pulls and reused for the rest of
            // the run.
            if (storage == null) storage = new CustomAzureStorageManager(context, AccountManager.accountId);
            SyncTable syncTable = GetSyncTable(context, id, table);
            List<FileInfo> files = GetFilesToSync(storage, table, id, syncTable);
            String description = table.getTableDescription(activity);

            // Each file is written and its progress saved before the next one, so a failure stops
            // just after the last file recorded and the next sync resumes from there.
            for (int i = 0; i < files.size(); i++) {
                FileInfo fileInfo = files.get(i);
                Progress(description + " " + (i + 1) + "/" + files.size());
                WriteRows(context, table, id, JsonParser.parseString(ReadSyncFile(storage, fileInfo)).getAsJsonArray());

                // A snapshot file saves its index; the last one ends first-time mode and zeroes
                // group and index so the day files start from the beginning, while the snapshot
                // day set by GetFilesToSync is saved here too.
                if (fileInfo.isFirstTime()) {
                    syncTable.setIndexFile(fileInfo.getIndexFile());
                    if (fileInfo.isLastFileWhenIsFirstTime()) {
                        syncTable.setFirstTime(false);
                        syncTable.setGroupIndexFile(0);
                        syncTable.setIndexFile(0);
                    }
                } else {
                    // A day file lives in a group directory whose parent is the day:
                    // "c1/SyncTables/StockItems/<yyyyMMdd>/0002" gives the parent
                    // ".../<yyyyMMdd>", whose last segment is parsed as the day read.
                    String directory = fileInfo.getFullDirectory().substring(0, fileInfo.getFullDirectory().lastIndexOf("/"));
                    syncTable.setFirstTime(false);
                    syncTable.setGroupIndexFile(fileInfo.getGroupIndexFile());
                    syncTable.setIndexFile(fileInfo.getIndexFile());
                    syncTable.setLastDateSyncDirectory(CustomDate.ConvertStringToDate(directory.substring(directory.lastIndexOf("/") + 1), CustomDate.DateType.yyyyMMdd));
                }
                // The last sync time moves to now after every file, not only at the end of the
                // table.
                syncTable.setLastDateSync(new Date());
                SaveSyncState(context, syncTable);
            }

            // A table without a snapshot whose day files were all read is no longer new.
            if (syncTable.isFirstTime() && files.size() == 0) {
                syncTable.setFirstTime(false);
                syncTable.setLastDateSync(new Date());
                SaveSyncState(context, syncTable);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // The base class first closes the dialog, shows the result and navigates; only then is
            // the download start decided.
            super.onPostExecute(result);
            try {
                // The downloads start only when asked for, the catalog licence is linked, files
                // are Pending and no downloader runs; RUNNING is set first because
                // DownloadProcessor's loop runs only while the process is marked RUNNING.
                if (isDownloadFiles && IsCatalogApplicationLinked(context)
                        && new DownloadManagerProvider(context).GetTotal(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Pending.toString()) > 0
                        && !new DownloadManagerProcessProvider(context).IsDownloaderRunning()) {
                    new DownloadManagerProcessProvider(context).Update(EnumAndConst.DownloadManagerProcessStatus.RUNNING.toString(),
                            activity.getString(R.string.apiSyncProvider_msg_downloadingFilesProcessStart));
                    new DownloadProcessor(activity, AccountManager.accountId,
                            new AccountSettingDefault(activity, AccountManager.accountId).getFalcon_isNewDownloadProcessActivated()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ShowDownloadStatus(activity, AccountManager.accountId);
                }
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "PullAzureFiles.onPostExecute");
            }
        }
    }

    /**
     * An account with no catalog licence counts as not linked; any other failure goes to the
     * caller, which in PullAzureFiles is logged.
     */
    private static boolean IsCatalogApplicationLinked(Context context) throws Exception {
        try {
            return new LicenseProvider(context).GetByApplication(new EnumAndConst().catalogApplication, AccountManager.accountId).isLinked();
        } catch (GeneralNotFoundException ex) {
            return false;
        }
    }

    /**
     * Counts, for the sync screen, what each group of tables has to bring (the size of its sync
     * files) and to send (rows waiting on the device), and shows it under the group's button.
     */
    public static class TotalFilesToSync extends AsyncTask<Void, Integer, Void> {
        private final Activity activity;
        private final Context context;
        private final ObjectList<Table> tables;
        private final String uuid;
        private final CustomError log;

        public TotalFilesToSync(Activity activity, ObjectList<Table> tables, String uuid) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.tables = tables;
            this.uuid = uuid;
            this.log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected Void doInBackground(Void... params) {
            synchronized (this) {
                // A storage manager that cannot be made is logged; push counts are still taken for
                // every table, but no pull totals are counted.
                CustomAzureStorageManager storage = null;
                try {
                    storage = new CustomAzureStorageManager(context, AccountManager.accountId);
                } catch (Exception ex) {
                    log.RegError(ex, "TotalFilesToSync.doInBackground");
                }
                for (Table table : tables.getList()) {
                    try {
                        String id = ScopeId(table);
                        // Each table is counted in its own try, so one failure does not stop the
                        // others.
                        table.setTotalToPush(TotalToPush(context, table, id, uuid));
                        if (storage != null && IsTableToPull(table)) {
                            // GetSyncTable saves nothing, and the copy GetFilesToSync changes in
                            // memory is thrown away, so counting never moves any table's sync
                            // progress.
                            List<FileInfo> files = GetFilesToSync(storage, table, id, GetSyncTable(context, id, table));
                            for (FileInfo fileInfo : files) {
                                // The size of every listed file is fetched and the list is kept on
                                // the Table.
                                fileInfo.setLengthFileFromAzure(storage.DownloadFilePropertiesFromAzureDirectory(CustomAzureStorageManager.SyncTables, fileInfo.getFullName()));
                            }
                            table.setFilesInfo(files);
                            // The pull total is the number of files, not their size.
                            table.setTotalToPull(files.size());
                        }
                    } catch (Exception ex) {
                        log.RegError(ex, "TotalFilesToSync.doInBackground." + table.getTableId());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                Map<EnumAndConst.GroupTablesToSync, Double> totals = new HashMap<>();
                for (Table table : tables.getList()) {
                    // Tables without a group are left out; the others add up getTotalToSync per
                    // group.
                    if (table.getGroupTableId() == null) continue;
                    Double total = totals.get(table.getGroupTableId());
                    totals.put(table.getGroupTableId(), (total == null ? 0 : total) + table.getTotalToSync());
                }
                for (Map.Entry<EnumAndConst.GroupTablesToSync, Double> entry : totals.entrySet()) {
                    // A group whose label is not on the current screen is skipped.
                    TextView label = (TextView) activity.findViewById(GroupLabelId(entry.getKey()));
                    if (label == null) continue;
                    // The label's own text is kept in its tag, so each count replaces the last one.
                    if (label.getTag() == null) label.setTag(label.getText().toString());
                    // The total is shown as a short file size under the label's own text, such as
                    // the label, a line break and the size in parentheses.
                    label.setText(label.getTag() + "\n(" + Formatter.formatShortFileSize(context, entry.getValue().longValue()) + ")");
                }
            } catch (Exception ex) {
                log.RegError(ex, "TotalFilesToSync.onPostExecute");
            }
        }

        /**
         * Any group not listed, Warehouses among them, falls to the warehouses label.
         */
        private static int GroupLabelId(EnumAndConst.GroupTablesToSync group) {
            switch (group) {
                case Users: return R.id.syncActivity_lblBtnUsers;
                case Clients: return R.id.syncActivity_lblBtnClients;
                case Files: return R.id.syncActivity_lblCompanyFiles;
                case Emails: return R.id.syncActivity_lblBtnEmailToSendStocks;
                case Invoices: return R.id.syncActivity_lblBtnOrderInvoices;
                case Categories: return R.id.syncActivity_lblBtnStockCategories;
                case StockItems: return R.id.syncActivity_lblBtnStockItems;
                case StockItemFeatures: return R.id.syncActivity_lblBtnFeatures;
                case StockItemListPrices: return R.id.syncActivity_lblBtnStockItemListPrices;
                default: return R.id.syncActivity_lblBtnWarehouses;
            }
        }
    }

    // endregion

    // region Single calls with a progress dialog

    /**
     * Sends the latest errors of the log (LogProvider.GetErrorToSend) to the server. With
     * isShowMessage (the user's menu) a dialog shows the progress and the result; without it (after
     * the database upload) it runs silently.
     */
    public static class SendEmailError extends AsyncTask<Void, Integer, Void> {
        private final Activity activity;
        private final Context context;
        private final String uuid;
        private final boolean isShowMessage;
        private ProgressDialog progressDialog;
        private String msgErrors;

        public SendEmailError(Activity activity, String uuid, boolean isShowMessage) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.uuid = uuid;
            this.isShowMessage = isShowMessage;
        }

        @Override
        protected void onPreExecute() {
            // Only the menu run shows a dialog, and onPostExecute only touches it in that case.
            if (isShowMessage)
                progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.apiSyncProvider_msg_sendingInfo), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    JSONObject param = Credentials(uuid);
                    // The errors to send come from the log, serialized with request-format dates.
                    param.put("errors", ToJSONArray(new LogProvider(context).GetErrorToSend()));
                    PostString(context, METHOD_SendEmailError, param);
                }
            } catch (GeneralException ex) {
                msgErrors = ex.getMessage();
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "SendEmailError.doInBackground");
                msgErrors = context.getString(R.string.customHtmlHelper_msg_dontInfoToServer);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The silent run shows nothing, not even a failure.
            if (!isShowMessage) return;
            try {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles),
                        msgErrors != null ? msgErrors : activity.getString(R.string.apiSyncProvider_msg_infoSent));
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "SendEmailError.onPostExecute");
            }
        }
    }

    /**
     * Asks the server to email an order to the given address.
     */
    public static class SendOrderEmail extends AsyncTask<Void, Integer, Void> {
        private final Activity activity;
        private final Context context;
        private final Order order;
        private final String email;
        private ProgressDialog progressDialog;
        private String msgResult;

        public SendOrderEmail(Activity activity, Order order, String email) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.order = order;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.apiSyncProvider_msg_sendingInfo), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    // The uuid is read from the device when the email is sent, not passed in by
                    // the caller.
                    JSONObject param = Credentials(new CustomTelephonyManager().GetUUID(activity));
                    param.put("orderId", order.getOrderId());
                    param.put("email", email);
                    EmailToSendStockResult result = Post(context, METHOD_SendOrderEmail, param,
                            new TypeToken<ObjectResult<EmailToSendStockResult>>() {}.getType());
                    // The server's text is shown only when it reports the email as not sent and
                    // gives a description; in every other case, including no data, the sent
                    // message is shown.
                    if (result != null && !result.isSendingEmail() && result.getSendingEmailDescription() != null)
                        msgResult = result.getSendingEmailDescription();
                    else
                        msgResult = context.getString(R.string.apiSyncProvider_msg_infoSent);
                }
            } catch (GeneralException ex) {
                // A refusal shows the server's text; other failures are logged and shown as the
                // generic could-not-send message.
                msgResult = ex.getMessage();
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "SendOrderEmail.doInBackground");
                msgResult = context.getString(R.string.customHtmlHelper_msg_dontInfoToServer);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles), msgResult);
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "SendOrderEmail.onPostExecute");
            }
        }
    }

    /**
     * Sends a price comparison made at a client; the comparison dialog closes once the server has
     * it, and stays open (with the reason shown) otherwise.
     */
    public static class SendClientByStockItemCompare extends AsyncTask<Void, Integer, Void> {
        private final Activity activity;
        private final Context context;
        private final Dialog dialog;
        private final String uuid;
        private final ClientByStockItemCompare clientByStockItemCompare;
        private ProgressDialog progressDialog;
        private String msgErrors;

        public SendClientByStockItemCompare(Activity activity, Dialog dialog, String uuid, ClientByStockItemCompare clientByStockItemCompare) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.dialog = dialog;
            this.uuid = uuid;
            this.clientByStockItemCompare = clientByStockItemCompare;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.apiSyncProvider_msg_sendingInfo), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    JSONObject param = Credentials(uuid);
                    // The comparison goes as a single JSON object with request-format dates, not
                    // as a list.
                    param.put("clientByStockItemCompare", ToJSONObject(clientByStockItemCompare));
                    PostString(context, METHOD_SendClientByStockItemCompare, param);
                }
            } catch (GeneralException ex) {
                msgErrors = ex.getMessage();
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "SendClientByStockItemCompare.doInBackground");
                msgErrors = context.getString(R.string.customHtmlHelper_msg_dontInfoToServer);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
                // With a failure the comparison dialog stays open behind the message; on success
                // it is closed and a Toast confirms.
                if (msgErrors != null) {
                    CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles), msgErrors);
                } else {
                    if (dialog != null) dialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.apiSyncProvider_msg_infoSent), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "SendClientByStockItemCompare.onPostExecute");
            }
        }
    }

    /**
     * Replaces the transports and branch offices of the current company with the server's lists.
     */
    public static class UpdatedTransportAndBranchOffices extends AsyncTask<Void, Integer, Void> {
        private final Activity activity;
        private final Context context;
        private ProgressDialog progressDialog;
        private String msgResult;

        public UpdatedTransportAndBranchOffices(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.apiSyncProvider_msg_updatingTransportAndBranchOffices), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    // The company is read once before the request, so the deletes and inserts all
                    // use the same id.
                    String companyId = AccountManager.companyId;
                    TransportAndBranchOffice data = Post(context, METHOD_GetTransportAndBranchOffices,
                            Credentials(new CustomTelephonyManager().GetUUID(activity)),
                            new TypeToken<ObjectResult<TransportAndBranchOffice>>() {}.getType());

                    // One transaction covers both replacements: endTransaction in finally commits
                    // only when setTransactionSuccessful was reached, so a failure rolls back and
                    // leaves the old transports and branch offices.
                    SqlProvider sqlProvider = new SqlProvider(context);
                    try {
                        sqlProvider.sQLiteDatabase.beginTransaction();
                        TransportProvider transportProvider = new TransportProvider(context);
                        BranchOfficeProvider branchOfficeProvider = new BranchOfficeProvider(context);
                        transportProvider.Delete(sqlProvider, companyId);
                        // A null list leaves that kind empty for the company, because its delete
                        // already ran.
                        if (data.getTransports() != null)
                            for (ObjectInfo transport : data.getTransports()) transportProvider.Insert(sqlProvider, companyId, transport);
                        branchOfficeProvider.Delete(sqlProvider, companyId);
                        if (data.getBranchOffices() != null)
                            for (ObjectInfo branchOffice : data.getBranchOffices()) branchOfficeProvider.Insert(sqlProvider, companyId, branchOffice);
                        sqlProvider.sQLiteDatabase.setTransactionSuccessful();
                    } finally {
                        sqlProvider.sQLiteDatabase.endTransaction();
                        sqlProvider.Close();
                    }
                    msgResult = context.getString(R.string.apiSyncProvider_msg_transportAndBranchOfficesUpdated);
                }
            } catch (GeneralException ex) {
                msgResult = ex.getMessage();
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "UpdatedTransportAndBranchOffices.doInBackground");
                msgResult = context.getString(R.string.apiSyncProvider_msg_dontUpdateTransportAndBranchOffices);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles), msgResult);
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "UpdatedTransportAndBranchOffices.onPostExecute");
            }
        }
    }

    /**
     * Brings the user's past orders from the server into the order history of the device.
     */
    public static class GetHistoryFromWeb extends AsyncTask<Void, Integer, Void> {
        private final Activity activity;
        private final Context context;
        private final String username;
        private ProgressDialog progressDialog;
        private String msgResult;

        public GetHistoryFromWeb(Activity activity, String username) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.apiSyncProvider_msg_gettingHistory), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    JSONObject param = Credentials(new CustomTelephonyManager().GetUUID(activity));
                    param.put("username", username);
                    ObjectList<Order> orders = Post(context, METHOD_GetHistory, param,
                            new TypeToken<ObjectResult<ObjectList<Order>>>() {}.getType());
                    // The server's orders are added to the local history, and the message ends
                    // with how many arrived.
                    new OrderProvider(context).InsertHistories(orders.getList());
                    msgResult = context.getString(R.string.apiSyncProvider_msg_historyReceived) + " " + orders.getList().size();
                }
            } catch (GeneralException ex) {
                msgResult = ex.getMessage();
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "GetHistoryFromWeb.doInBackground");
                msgResult = context.getString(R.string.apiSyncProvider_msg_dontGetHistory);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles), msgResult);
            } catch (Exception ex) {
                new CustomError(context, LOG_TAG).RegError(ex, "GetHistoryFromWeb.onPostExecute");
            }
        }
    }

    // endregion

    // region Download manager

    public void DownloadManagerProcessorStart(SyncActivity syncActivity, String accountId) throws Exception {
        // Does not mark the process RUNNING itself; DownloadProcessor's loop runs only while it
        // is, so callers set it first.
        new DownloadProcessor(syncActivity, accountId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The same queue, but the files that can be fetched by a plain link (a file server is
     * configured and the file's place is in shared storage) go through Android's download
     * service. isStartedBySync marks the process as running itself (the sync screen's buttons mark
     * it before calling).
     */
    public void DownloadManagerNewProcessorStart(SyncActivity syncActivity, String accountId, boolean isStartedBySync) throws Exception {
        // With isStartedBySync the process is marked RUNNING before the task starts, the state
        // DownloadProcessor's loop needs.
        if (isStartedBySync)
            new DownloadManagerProcessProvider(syncActivity.getApplicationContext()).Update(EnumAndConst.DownloadManagerProcessStatus.RUNNING.toString(),
                    syncActivity.getString(R.string.apiSyncProvider_msg_downloadingFilesProcessStart));
        new DownloadProcessor(syncActivity, accountId, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Works through the DownloadManager table: each file is fetched by its type into its local
     * place (with the thumbnail the screens use), then marked done, or marked Error with the
     * reason. It stops when the process is set to STOP and, at the end, sets it to STOP itself. It
     * runs on the thread pool, so the other tasks of the app do not wait behind it.
     */
    private static class DownloadProcessor extends AsyncTask<Void, Integer, Void> {
        private final Activity activity;
        private final Context context;
        private final String accountId;
        private final boolean isNewProcess;
        private final CustomError log;
        /**
         * Catalog settings are cached per catalog id, so thumbnail sizes are read once per catalog
         * during a run.
         */
        private final Map<String, CatalogSettingDefault> catalogSettings = new HashMap<>();

        DownloadProcessor(Activity activity, String accountId, boolean isNewProcess) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.isNewProcess = isNewProcess;
            this.log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected Void doInBackground(Void... params) {
            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(context);
            DownloadManagerProcessProvider processProvider = new DownloadManagerProcessProvider(context);
            List<DownloadManager> enqueued = new ArrayList<>();
            try {
                CustomAzureStorageManager storage = new CustomAzureStorageManager(context, accountId);
                ConfigSetting configSetting = new ConfigSetting(context);
                // The process state is checked before each item, so a STOP set elsewhere ends the
                // loop after the current item; a null item means the queue is empty.
                while (processProvider.IsDownloaderRunning()) {
                    DownloadManager item = downloadManagerProvider.GetItemToDownload(accountId);
                    if (item == null) break;
                    try {
                        // In the new process a file goes to Android's download service when
                        // Enqueue accepts it; otherwise it is fetched from storage and finished at
                        // once.
                        if (isNewProcess && Enqueue(configSetting, item)) {
                            enqueued.add(item);
                        } else {
                            Download(storage, item);
                            Finish(configSetting, item);
                        }
                    } catch (Exception ex) {
                        // A failed item is marked Error with the exception's message and the loop
                        // goes on to the next item.
                        downloadManagerProvider.UpdateDownload(item.getId(), EnumAndConst.DownloadManagerStatus.Error.toString(), ex.getMessage());
                    }
                    // The number sent is not used; each update refreshes the sync screen's
                    // counters.
                    publishProgress(0);
                }

                // Files handed to Android's download service are checked once it has finished them.
                while (enqueued.size() > 0 && !CustomDownloadManager.isFinish(context) && processProvider.IsDownloaderRunning()) {
                    // Polls every two seconds until the service has finished, the process is
                    // stopped, or nothing was enqueued.
                    SystemClock.sleep(2000);
                }
                // Each enqueued file is checked by Finish after the wait; one that is missing, for
                // example because the process was stopped, is marked Error.
                for (DownloadManager item : enqueued) {
                    try {
                        Finish(configSetting, item);
                    } catch (Exception ex) {
                        downloadManagerProvider.UpdateDownload(item.getId(), EnumAndConst.DownloadManagerStatus.Error.toString(), ex.getMessage());
                    }
                }
            } catch (Exception ex) {
                log.RegError(ex, "DownloadProcessor.doInBackground");
            } finally {
                // STOP is always written at the end, even after a failure, so the sync screen then
                // shows the play icon.
                try {
                    processProvider.Update(EnumAndConst.DownloadManagerProcessStatus.STOP.toString(),
                            context.getString(R.string.apiSyncProvider_msg_downloadingFilesProcessFinished));
                } catch (Exception ex) {
                    log.RegError(ex, "DownloadProcessor.doInBackground");
                }
            }
            return null;
        }

        /**
         * The storage type of the file, and of its thumbnail (-1 when it has none).
         */
        private static int[] Directories(DownloadManager item) throws Exception {
            // valueOf throws for a type name that matches no constant, and the default branch
            // covers constants not listed; StockItemsImages gives its images and their thumbnails,
            // videos, files and catalog and company kinds give -1 for the thumbnail.
            switch (EnumAndConst.DownloadManagerTypes.valueOf(item.getTypeId())) {
                case StockCategoriesImages: return new int[]{CustomAzureStorageManager.StockCategoryImages, CustomAzureStorageManager.StockCategoryImagesThumbnail};
                case StockItemsImages: return new int[]{CustomAzureStorageManager.StockItemImages, CustomAzureStorageManager.StockItemImagesThumbnail};
                case StockItemFeatureImages: return new int[]{CustomAzureStorageManager.StockItemFeatureImages, CustomAzureStorageManager.StockItemFeatureImagesThumbnail};
                case StockItemFeatureVideos: return new int[]{CustomAzureStorageManager.StockItemFeatureVideos, -1};
                case StockItemFeatureFiles: return new int[]{CustomAzureStorageManager.StockItemFeatureFiles, -1};
                case CatalogImages: return new int[]{CustomAzureStorageManager.CatalogImages, -1};
                case CompanyImages: return new int[]{CustomAzureStorageManager.CompanyImages, -1};
                case CompanyFiles: return new int[]{CustomAzureStorageManager.CompanyFiles, -1};
                default: throw new GeneralException("Tipo de archivo no soportado: " + item.getTypeId());
            }
        }

        /**
         * Company images and company files are kept per company; every other kind is kept per
         * company and catalog.
         */
        private static boolean IsCompanyLevel(int directory) {
            return directory == CustomAzureStorageManager.CompanyImages || directory == CustomAzureStorageManager.CompanyFiles;
        }

        private static String LocalDirectory(ConfigSetting configSetting, DownloadManager item, int directory) throws Exception {
            return IsCompanyLevel(directory)
                    ? configSetting.GetExternalStorageCompanyDirectory(item.getCompanyId(), directory)
                    : configSetting.GetExternalStorageCatalogDirectory(item.getCompanyId(), item.getCatalogId(), directory);
        }

        /**
         * A video has a second file, its thumbnail, named url plus the videos thumbnail suffix;
         * every other kind has only the url.
         */
        private static List<String> FileNames(DownloadManager item) {
            List<String> names = new ArrayList<>();
            names.add(item.getUrl());
            if (EnumAndConst.DownloadManagerTypes.StockItemFeatureVideos.toString().equals(item.getTypeId()))
                names.add(item.getUrl() + new EnumAndConst().stockItemFeatureVideosThumbnail);
            return names;
        }

        /**
         * Each name is fetched into the company or catalog place, as the kind of directory
         * decides.
         */
        private static void Download(CustomAzureStorageManager storage, DownloadManager item) throws Exception {
            int directory = Directories(item)[0];
            for (String name : FileNames(item)) {
                if (IsCompanyLevel(directory)) storage.DownloadFileFromCompanyDirectory(directory, item.getCompanyId(), name);
                else storage.DownloadFileFromCatalogDirectory(directory, item.getCompanyId(), item.getCatalogId(), name);
            }
        }

        /**
         * Hands the file to Android's download service when it can fetch it by a plain link into
         * the file's local place; false leaves the file to the storage download.
         */
        private boolean Enqueue(ConfigSetting configSetting, DownloadManager item) throws Exception {
            String uriFiles = configSetting.UriFiles();
            String publicRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            int directory = Directories(item)[0];
            String localDirectory = LocalDirectory(configSetting, item, directory);
            // Left to storage when no file server is set or when the local place is not under the
            // external storage root.
            if (uriFiles.equals("") || !localDirectory.startsWith(publicRoot + "/")) return false;

            // The remote path is account/company/, then catalog/ for catalog-level kinds, then the
            // last segment of the local directory.
            String remoteDirectory = accountId + "/" + item.getCompanyId() + "/"
                    + (IsCompanyLevel(directory) ? "" : item.getCatalogId() + "/")
                    + new File(localDirectory).getName();
            // The destination is the local directory relative to the external storage root: root
            // "/storage/x" and local "/storage/x/A/B" give "A/B".
            String destination = localDirectory.substring(publicRoot.length() + 1);
            for (String name : FileNames(item)) {
                // Any old copy is deleted first, so Finish's existence check later passes only for
                // a file the new download wrote.
                new File(localDirectory, name).delete();
                CustomDownloadManager.Enqueue(context, item.getId(), uriFiles + "/" + remoteDirectory, destination, name);
            }
            return true;
        }

        /**
         * A file that reached its local place gets its thumbnail and is marked done.
         */
        private void Finish(ConfigSetting configSetting, DownloadManager item) throws Exception {
            int[] directories = Directories(item);
            String localDirectory = LocalDirectory(configSetting, item, directories[0]);
            for (String name : FileNames(item)) {
                // Every name must exist locally; a missing one throws a FileNotFoundException with
                // the localized message, which the caller writes into the Error status.
                if (!new File(localDirectory, name).exists())
                    throw new FileNotFoundException(context.getString(R.string.customAzureStorageManager_msg_theFile) + " [" + name + "] "
                            + context.getString(R.string.customAzureStorageManager_msg_dontExists));
            }
            // Kinds with a thumbnail directory get one made from the downloaded file, sized and
            // compressed by the catalog's settings.
            if (directories[1] != -1) {
                CatalogSettingDefault catalogSetting = catalogSettings.get(item.getCatalogId());
                if (catalogSetting == null) {
                    catalogSetting = new CatalogSettingDefault(activity, item.getCatalogId());
                    catalogSettings.put(item.getCatalogId(), catalogSetting);
                }
                CustomImage.CreateThumbnail(localDirectory, LocalDirectory(configSetting, item, directories[1]), item.getUrl(),
                        catalogSetting.getCatalogMain_stockItemsWidth(), catalogSetting.getCatalogMain_qualityToCreateThumbnails());
            }

            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(context);
            SqlProvider sqlProvider = new SqlProvider(context);
            try {
                // Each kind has its own success update; the feature kinds also mark every other
                // item of the same catalog with the same url and kind as done.
                switch (EnumAndConst.DownloadManagerTypes.valueOf(item.getTypeId())) {
                    case StockCategoriesImages:
                        downloadManagerProvider.UpdateDownloadStockCategorySuccessfully(sqlProvider, item.getId());
                        break;
                    case StockItemsImages:
                        downloadManagerProvider.UpdateDownloadStockItemSuccessfully(sqlProvider, item.getId());
                        break;
                    case StockItemFeatureImages:
                    case StockItemFeatureVideos:
                    case StockItemFeatureFiles:
                        downloadManagerProvider.UpdateDownloadStockItemFeatureSuccessfully(sqlProvider, item.getId());
                        downloadManagerProvider.UpdateDownloadStockItemFeatureSuccessfullyAllSimilarUrls(sqlProvider, item.getCatalogId(), item.getUrl(),
                                EnumAndConst.DownloadManagerTypes.valueOf(item.getTypeId()));
                        break;
                    case CatalogImages:
                        downloadManagerProvider.UpdateDownloadCatalogSuccessfullyByProcess(sqlProvider, item.getId());
                        break;
                    case CompanyImages:
                        downloadManagerProvider.UpdateDownloadCompanySuccessfullyByProcess(sqlProvider, item.getId());
                        break;
                    case CompanyFiles:
                        downloadManagerProvider.UpdateDownloadCompanyFileSuccessfully(sqlProvider, item.getId());
                        break;
                    default:
                        break;
                }
            } finally {
                // The database helper is closed in finally, whether or not the update succeeds.
                sqlProvider.Close();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Each processed item refreshes the counts and the play/pause icon.
            ShowDownloadStatus(activity, accountId);
        }

        @Override
        protected void onPostExecute(Void result) {
            ShowDownloadStatus(activity, accountId);
        }
    }

    /**
     * The pending and error counts and the play/pause icon of the sync screen's download area.
     */
    private static void ShowDownloadStatus(Activity activity, String accountId) {
        // Only the sync screen has these views; pending counts both Pending and Process items,
        // each view is checked for null, and failures are logged instead of thrown.
        if (!(activity instanceof SyncActivity)) return;
        Context context = activity.getApplicationContext();
        try {
            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(context);
            int pending = downloadManagerProvider.GetTotal(accountId, EnumAndConst.DownloadManagerStatus.Pending.toString())
                    + downloadManagerProvider.GetTotal(accountId, EnumAndConst.DownloadManagerStatus.Process.toString());
            int errors = downloadManagerProvider.GetTotal(accountId, EnumAndConst.DownloadManagerStatus.Error.toString());
            TextView txtPending = (TextView) activity.findViewById(R.id.syncActivity_txtPending);
            if (txtPending != null) txtPending.setText(String.valueOf(pending));
            TextView txtErrors = (TextView) activity.findViewById(R.id.syncActivity_txtErrors);
            if (txtErrors != null) txtErrors.setText(String.valueOf(errors));
            ImageView imgPlay = (ImageView) activity.findViewById(R.id.syncActivity_imgPlayDownloadManagerProcess);
            if (imgPlay != null)
                imgPlay.setImageResource(new DownloadManagerProcessProvider(context).IsDownloaderRunning() ? R.drawable.ic_pause_white : R.drawable.ic_play_arrow_white);
        } catch (Exception ex) {
            new CustomError(context, LOG_TAG).RegError(ex, "ShowDownloadStatus");
        }
    }

    // endregion
}
