/*
 * Keeps process-wide static state shared by the app's activities: cached catalog settings,
 * screen-size checks, action bar styling, and a timer that turns time spent on each titled screen
 * into catalog statistic records. The timer state (current title, start time and the sleeping and
 * child-activity flags) is driven by activities in order: the navigation flag methods are called
 * before leaving a screen, then the onPause and onResume handlers decide whether to close the
 * current interval or let it keep running. Statistics are only recorded once catalogSettingDefault
 * has been loaded through its getter.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientManagerInvoiceAdapter;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogStatisticsProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogStatistic;
import rallalin.com.amyx_android_falcon_sale.entities.ClientFileByUser;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.Consignment;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManagerEntityStatus;
import rallalin.com.amyx_android_falcon_sale.entities.MainTitle;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    public static List<DownloadManagerEntityStatus> downloadManagerStatusList = new ArrayList<DownloadManagerEntityStatus>();
    public static boolean downloadManagers_isActive;
    public static boolean downloadManagers_isDownloadRunning;
    public static boolean downloadManagers_isStatusRunning;
    public static List<Consignment> consignments = new ArrayList<Consignment>();
    public static boolean isUserScheduleByClientActivated = false;
    public static Date userScheduleByClientDateSelected = new Date();
    public static int shapeButtonStar = 0;
    public static int shapeButtonEnd = 0;
    public static boolean isTheFirstTimeLoginAccountCallBySyncActivity = false;
    public static boolean isTheFirstTimeLoginAccount = false;
    public static int dbVersion = -1;
    public static Activity syncActivity = null;
    public static boolean isShowOrderHistoryInfoByGrid = true;
    public static boolean clientByUserToDoActivity_refreshInfo;
    public static EnumAndConst.ToDoTypeSearch clientByUserToDoActivity_typSearch;
    public static String clientNameToCapture = "";
    public static EnumAndConst.DoInvoiceNextStep doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step01_SetClientName;
    public static boolean showOnlyOffers = false;
    public static boolean isReturnFromClientManagerActivity = false;
    public static ClientManagerInvoiceAdapter invoiceClientAdapter;
    public static ListView invoiceClientListView;
    public static boolean isStockGroupByCategories = false;
    public static boolean isStockGroupByCategoryParents = false;
    public static EnumAndConst.StockOrderBy stockOrderBy = null;
    public static boolean isPanelTabsFullScreen = false;
    public static ImageView imgFullScreenTab360 = null;
    public static PagerSlidingTabStrip pagerSlidingTabStrip = null;
    public static CatalogSettingDefault catalogSettingDefault = null;
    public static ListView catalogMainCategoryStockListView;
    public static ExpandableHeightGridView catalogMainCategoryStockGridView;
    public static boolean invoiceMain_refreshButtonBottomMargin = false;
    public static ExpandableHeightGridView catalogMainStockGridView;
    public static boolean isRefreshStockOnCatalogMainBaseResume = false;
    public static Dialog catalogMainCircleMenuDialog = null;
    public static Dialog invoiceMainCircleMenuDialog = null;
    public static List<MainTitle> catalogMainTitles;
    public static List<StockItem> catalogStockItems = new ArrayList<StockItem>();
    public static List<ClientFileByUser> clientFilesByUsers = new ArrayList<ClientFileByUser>();
    public static List<StockCategory> catalogStockCategories = new ArrayList<StockCategory>();
    public static List<StockCategory> catalogStockCategoriesGroupByItem = new ArrayList<StockCategory>();
    public static int catalogStockCategoriesGroupByItemIndex = 0;
    public static String stockCategoryIdSelected = null;
    public static int stockFeatureIndexSelected = -1;
    public static boolean clientFileGridByGroupActivity_refreshInfo;
    public static Date clientFileGridByGroupActivity_beginDate;
    public static Date clientFileGridByGroupActivity_endDate;

    /**
     * Title whose time is being measured; beginDateTime marks when that measurement started, and
     * both are replaced together whenever an interval is closed.
     */
    private static String fullPathTitle = null;
    private static String fullPathTitleMainStockActivity = null;
    private static Date beginDateTime;
    /**
     * True means a pause should close the current interval; the navigation methods set it false so
     * that moving between stock screens does not split the timing, and the resume handlers set it
     * back to true.
     */
    private static boolean isSleeping = true;
    private static boolean isCallingMainStockChildActivity = false;

    /**
     * Lazily loads and caches the settings for the current catalog; because a failure leaves the
     * cache null, the next call tries the load again.
     */
    public static CatalogSettingDefault CatalogSettingDefault(Activity activity) {
        try {
            if (catalogSettingDefault == null) {
                catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.CatalogId(activity.getApplicationContext()));
            }

        }
        catch (Exception e) {
            catalogSettingDefault = null;
            // The anonymous class gives the error log a class name tied to this method.
            CustomError error = new CustomError(activity.getApplicationContext(), new Object() {}.getClass().getName());
            error.RegError(e, "CatalogSettingDefault");
        }

        return catalogSettingDefault;
    }

    public static boolean isPhone(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Compares only the size bits of screenLayout, so small, normal and undefined sizes count
        // as a phone; for example NORMAL (2) is below LARGE (3) and returns true, while LARGE or
        // XLARGE return false.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Relaunches the app's launch activity with CLEAR_TOP only when the account has automatic
     * invoice closing enabled; otherwise it does nothing.
     */
    public static void resetApplication(Activity activity) {
        AccountSettingDefault setting = new AccountSettingDefault(activity, AccountManager.accountId);
        if (setting.getInvoiceMain_isClosedAutomaticActivated() == true) {
            final Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    }

    public static void setFullPathTitle(String path, Activity activity) {
        setFullPathTitle(path, activity, false);
    }

    // Records the time spent on the current title as a catalog statistic before switching to the new one
    private static void setFullPathTitle(String path, Activity activity, boolean isLog) {
        // With no current title or no cached catalog settings, the new title is only started and
        // no statistic can be written.
        if (fullPathTitle == null || fullPathTitle.equals("") || catalogSettingDefault == null) {
            fullPathTitle = path;
            beginDateTime = new Date();

            return;
        }

        // The same title with isLog false is ignored so that the running interval is not reset;
        // the pause and resume handlers pass isLog true to close the interval while keeping the
        // title.
        if (fullPathTitle.equals(path) && !isLog) {
            return;
        }
        
        String user = "";
        String userType = "";

        // An admin login takes precedence over the normal user, and the statistic is tagged "A" or
        // "U" accordingly.
        if (AccountManager.adminUsername != null) {
            user = AccountManager.adminUsername;
            userType = "A"; // Admin
        }
        else {
            user = AccountManager.username;
            userType = "U"; // User             
        }

        CatalogStatisticsProvider catalogStatisticsProvider = new CatalogStatisticsProvider(activity.getApplicationContext());

        try {

            // Elapsed whole seconds since the interval started; integer division drops the
            // remainder, so 1999 ms becomes 1 second.
            long diff = new Date().getTime() - beginDateTime.getTime();
            long diffSeconds = diff / 1000;

            Integer minute;
            long second;

            // The minimum is set in minutes; with a minimum of 1, a 45-second visit is not stored,
            // yet the title and start time still advance below, so those 45 seconds are dropped.
            if (diffSeconds > 0 && diffSeconds >= (catalogSettingDefault.CatalogStatisticsMinTimeToInclude() * 60)) {
                catalogStatisticsProvider.Insert(new CatalogStatistic(AccountManager.catalogId, fullPathTitle, beginDateTime, new Date(), userType, user, UUID.randomUUID().toString()));
            }

            AccountSettingDefault setting = new AccountSettingDefault(activity, AccountManager.accountId);

            if (setting.getCatalogStatisticDebug_isActive() == true) {
                if (diffSeconds > 60 ) {
                    // Splits the seconds for the debug message, e.g. 125 seconds gives 2 minutes
                    // and 5 seconds; exactly 60 seconds falls to the seconds-only branch.
                    minute = Integer.parseInt(String.valueOf(diffSeconds/60)); // Convierte a entero
                    second = diffSeconds - (minute * 60);

                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sessionManager_msg_minutes) + " " + minute + " " + activity.getString(R.string.sessionManager_msg_seconds) + " " + String.valueOf(second) + " - " + fullPathTitle + " - " + activity.getString(R.string.sessionManager_msg_total) + " " + catalogStatisticsProvider.GetTotalToSync(AccountManager.catalogId).toString(),Toast.LENGTH_LONG).show();
                } else if (diffSeconds > 0){
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sessionManager_msg_seconds) + " " + String.valueOf(diffSeconds) + " - " + fullPathTitle + " - " + activity.getString(R.string.sessionManager_msg_total) + " " + catalogStatisticsProvider.GetTotalToSync(AccountManager.catalogId).toString(),Toast.LENGTH_LONG).show();
                }
            }

            // Runs only if nothing above threw, so after an exception the old title and start time
            // stay and the next call measures from the old start.
            fullPathTitle = path;
            beginDateTime = new Date();
        }
        catch (Exception e) {
            new LogProvider(activity.getApplicationContext()).Insert( "SessionManager > setFullPathTitle > ", "E");
            Toast.makeText(activity.getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Skipped while a navigation flag has set isSleeping false, so time keeps counting across the
     * switch to the next stock screen.
     */
    public static void setFullPathTitleOnPause(Activity activity) {
        if (isSleeping) {
            setFullPathTitle(fullPathTitle, activity, true);
        }
    }

    public static void setFullPathTitleOnResumeWithoutChangeTitle(Activity activity) {
        // A pause was skipped for navigation, so the interval keeps running and only the flag is
        // restored; otherwise the timer restarts on the existing title without recording anything.
        if (!isSleeping && !isCallingMainStockChildActivity) {
            isSleeping = true;
        }
        else {
            AccountSettingDefault setting = new AccountSettingDefault(activity, AccountManager.accountId);

            if (setting.getCatalogStatisticDebug_isActive() == true && fullPathTitle != null) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sessionManager_msg_start) + " " + fullPathTitle,Toast.LENGTH_LONG).show();
            }

            beginDateTime = new Date();

            isCallingMainStockChildActivity = false;
        }
    }

    /**
     * Handles returning to a screen: if a title was saved by isCallingMainStockChildActivity and
     * the child changed it, the child's time is recorded first. Example: main title "A" is saved,
     * the child sets "B" (recording A's time), then on return "B" is recorded, the title goes back
     * to "A" and timing restarts.
     */
    public static void setFullPathTitleOnResume(Activity activity) {
        if (isSleeping || isCallingMainStockChildActivity) {
            if (fullPathTitleMainStockActivity != null && !fullPathTitleMainStockActivity.equals(fullPathTitle)) {
                setFullPathTitle(fullPathTitle, activity, true);
                // The title is restored to the saved main-screen title only when the return was
                // flagged by isBackToMainStockActivityFromLastStockGridActivity.
                if (isCallingMainStockChildActivity) {
                    fullPathTitle = fullPathTitleMainStockActivity;
                }

                beginDateTime = new Date();

                // Clearing the saved title makes the restore happen once per navigation.
                fullPathTitleMainStockActivity = null;
            }

            isCallingMainStockChildActivity = false;
        }

        // After a normal pause, timing restarts on the current title; after a flagged navigation,
        // only isSleeping is restored so the next pause closes the interval again.
        if (isSleeping) {
            AccountSettingDefault setting = new AccountSettingDefault(activity, AccountManager.accountId);

            if (setting.getCatalogStatisticDebug_isActive() == true && fullPathTitle != null) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.sessionManager_msg_start) + " " +  fullPathTitle,Toast.LENGTH_LONG).show();
            }

            beginDateTime = new Date();
        }
        else {
            isSleeping = true;
        }
    }

    public static void setActivityTitle(Activity activity, ActionBar actionBar) {
        SetActivityTitle (activity, actionBar);
    }

    /**
     * Picks the action bar icon in order: application icon, then company logo read from the
     * company images directory, falling back to the launcher icon when no company id is set or the
     * file cannot be decoded, and otherwise a transparent icon. The title follows the same order:
     * app name, company name, then empty.
     */
    private static void SetActivityTitle(Activity activity, ActionBar actionBar) {
        try {
            if (catalogSettingDefault.getGeneralActionBar_showApplicationIcon()) {
                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setIcon(R.drawable.ic_launcher);
                }
            }
            else {
                if (catalogSettingDefault.getGeneralActionBar_showCompanyIcon()) {
                    Bitmap bitmap = null;
                    ConfigSetting configSetting = new ConfigSetting(activity);
                    configSetting.GetExternalStorageCompanyDirectory(AccountManager.companyId, CustomAzureStorageManager.CompanyImages);

                    if (AccountManager.companyId != null)
                    {
                        bitmap = BitmapFactory.decodeFile(configSetting.GetExternalStorageCompanyDirectory(AccountManager.companyId, CustomAzureStorageManager.CompanyImages) + AccountManager.companyLogo);
                    }

                    if (bitmap != null) {
                        BitmapDrawable icon = new BitmapDrawable(activity.getResources(), bitmap);
                        if (actionBar != null) {
                            actionBar.setIcon(icon);
                        }
                    }
                    else {
                        if (actionBar != null) {
                            actionBar.setIcon(activity.getResources().getDrawable(R.drawable.ic_launcher));
                        }
                    }
                } else {
                    if (actionBar != null) {
                        actionBar.setIcon(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(catalogSettingDefault.getGeneralActionBar_backgroundColor()));
            }

            if (catalogSettingDefault.getGeneralActionBar_showApplicationTitle()) {
                activity.setTitle(activity.getString(R.string.app_name));
            } else {
                if (catalogSettingDefault.getGeneralActionBar_showCompanyTitle()) {
                    activity.setTitle(AccountManager.companyName);
                } else {
                    activity.setTitle("");
                }
            }
        }
        catch (Exception e) {}
    }

    public static String getFullPathTitle()
    {
        return fullPathTitle;
    }

    /**
     * Marks a return to the main stock screen so the next pause is skipped and the next resume
     * restores the title saved by isCallingMainStockChildActivity.
     */
    public static void isBackToMainStockActivityFromLastStockGridActivity() {
        isSleeping = false;
        isCallingMainStockChildActivity = true;
    }

    /**
     * Saves the current title so it can be restored when the user comes back, and skips the next
     * pause; it does not set the field of the same name.
     */
    public static void isCallingMainStockChildActivity() {
        isSleeping = false;
        fullPathTitleMainStockActivity = fullPathTitle;
    }

    /**
     * Skips only the next pause, without saving or restoring any title.
     */
    public static void isNavigatingStockChildActivity() {
        isSleeping = false;
    }
}
