/*
 * Shows the account's download entries in a list and lets the user put failed or unfinished
 * entries back in the Pending state. Every load goes through the ShowInfo task, which reads the
 * total count and a page of entries on a background thread and hands them to the adapter on the UI
 * thread. Pull-to-refresh, the requeue menu action and the scroll listener all start ShowInfo. The
 * fields totalItems, getNextPage and lastPosition carry paging state between these tasks and the
 * scroll listener. Two further tasks change entry statuses through the provider, and one of them
 * also clears downloaded markers before closing the screen.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.DownloadManagerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class DownloadManagerActivity extends AppCompatActivity {
    private static final String LOG_TAG = "DownloadManagerActivity";
    private static final int ACTION_BAR_BACK = 0;
    private static final int ACTION_BAR_DOWNLOAD = 1;
    private static final int ACTION_BAR_DOWNLOAD_AGAIN = 2;

    private Activity activity;
    private CustomError log;
    private PullToRefreshLayout mPullToRefreshLayout;
    CatalogSettingDefault catalogSettingDefault;

    ListView lvDownloadManager;
    DownloadManagerAdapter downloadManagerAdapter;

    private int totalItems = 0;
    /**
     * Page size for a full load. The first load, pull-to-refresh and the requeue action all pass
     * 50, while a load started by scrolling passes 0.
     */
    private int totalItemsByFirstPage = 50;
    /**
     * True while more rows may exist beyond the loaded page. The scroll listener clears it before
     * starting a load, ShowInfo clears it when the total is below the page size, and full reloads
     * set it back to true.
     */
    private boolean getNextPage = true;

    /**
     * Row the list scrolls to after a successful load: 0 for a full reload, or the last visible
     * row for a load started by scrolling.
     */
    private int lastPosition;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is fixed to Spanish whatever the device setting is, and it is applied here
        // because this runs before the activity loads any resources.
        String language = "es";
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Phones are locked to portrait, while other devices keep any orientation.
            if (SessionManager.isPhone(getApplicationContext()))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.download_manager_activity);

            activity = this;
            log = new CustomError(getApplicationContext(), LOG_TAG);
            // The catalog settings provide the action bar color set just below.
            catalogSettingDefault = new CatalogSettingDefault(this, AccountManager.catalogId);
            SessionManager.setActivityTitle(this, getSupportActionBar());

            if (getSupportActionBar() != null)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(catalogSettingDefault.getGeneralActionBar_backgroundColor()));

            lvDownloadManager = new CustomFindByView(this).getListView(R.id.downloadManagerActivity_lvDownloadManager);
            // The listener field is initialized at its declaration, so it already exists here; it
            // reads the activity field only when a scroll happens, after the assignment above.
            lvDownloadManager.setOnScrollListener(mScrollListener);

            // Create list adapter for populating our ListView
            downloadManagerAdapter = new DownloadManagerAdapter(this, new ArrayList<DownloadManager>(), AccountManager.accountId);
            CustomListAnimation.setAdapter(lvDownloadManager, downloadManagerAdapter);

            // Now find the PullToRefreshLayout and set it up
            mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.downloadManagerActivity_swipeContainer);
            ActionBarPullToRefresh.from(this)
                    .listener(new OnRefreshListener() {
                        @Override
                        public void onRefreshStarted(View view) {
                            // Paging is re-enabled before the full reload, because an earlier
                            // scroll load or a short total may have turned it off.
                            getNextPage = true;
                            new ShowInfo(activity, AccountManager.accountId, totalItemsByFirstPage).execute();
                        }
                    }).setup(mPullToRefreshLayout);

            DefaultHeaderTransformer dht = (DefaultHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
            // Texts for the header's pull, refreshing and release states.
            dht.setPullText(getString(R.string.downloadManagerActivity_msg_fingerDown));
            dht.setRefreshingText(getString(R.string.downloadManagerActivity_msg_updating));
            dht.setReleaseText(getString(R.string.downloadManagerActivity_msg_dropToUpdate));

            // First load. The dialog that ShowInfo opens blocks input until the load ends.
            new ShowInfo(activity, AccountManager.accountId, totalItemsByFirstPage).execute();
        } catch (Exception e) { log.RegError(e, "OnCreate"); Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // This item, with id ACTION_BAR_DOWNLOAD_AGAIN, opens the confirmation dialog. The next
        // item, with id ACTION_BAR_DOWNLOAD, only requeues entries and clears nothing.
        MenuItem mnuDownloadFilesAgain = menu.add(0, ACTION_BAR_DOWNLOAD_AGAIN, 1, getString(R.string.downloadManagerActivity_msg_downloadFilesAgain));
        mnuDownloadFilesAgain.setIcon(R.drawable.ic_action_download);
        mnuDownloadFilesAgain.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem mnuDownloadFilesAgainWithErrors = menu.add(0, ACTION_BAR_DOWNLOAD, 1, getString(R.string.downloadManagerActivity_msg_downloadFilesAgainWithErrors));
        mnuDownloadFilesAgainWithErrors.setIcon(R.drawable.ic_action_refresh);
        mnuDownloadFilesAgainWithErrors.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem mnuBack = menu.add(0, ACTION_BAR_BACK, 1, getString(R.string.downloadManagerActivity_msg_back));
        mnuBack.setIcon(R.drawable.ic_action_back);
        mnuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case ACTION_BAR_BACK: finish(); break;
                case ACTION_BAR_DOWNLOAD:
                    // Error entries and then Process entries are set back to Pending. AsyncTask's
                    // default serial executor runs these two tasks and the ShowInfo below one
                    // after another, in this order, so the list is read only after both updates
                    // have finished.
                    new UpdateDownloadManagerStatus(this, AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Error.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString()).execute();
                    new UpdateDownloadManagerStatus(this, AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Process.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString()).execute();
                    // Paging is re-enabled because this is a full reload from the first page.
                    getNextPage = true;
                    new ShowInfo(this, AccountManager.accountId, totalItemsByFirstPage).execute();
                    break;
                case ACTION_BAR_DOWNLOAD_AGAIN:
                    // show alert dialog
                    AlertDialog alert = new AlertDialog.Builder(this).create();
                    alert.setTitle(getString(R.string.downloadManagerActivity_msg_downloadFilesFromWebAgain));
                    alert.setMessage(getString(R.string.downloadManagerActivity_msg_doYouReallyDownloadFilesAgain));

                    // Local copy captured by the dialog listeners below; it hides the field of the
                    // same name.
                    Activity activity = this;
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.downloadManagerActiviy_msg_downloadImages), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The positive button clears image download markers, and the negative
                            // button clears file markers.
                            try { new UpdateClearDownloadManagerStatus(activity, EnumAndConst.StockFeatureType.IMAGES).execute(); } catch (Exception e) { log.RegError(e, "onOptionsItemSelected.onClick"); }
                        }
                    });
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.downloadManagerActiviy_msg_downloadFiles), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try { new UpdateClearDownloadManagerStatus(activity, EnumAndConst.StockFeatureType.FILES).execute(); } catch (Exception e) { log.RegError(e, "onOptionsItemSelected.onClick"); }
                        }
                    });
                    alert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.downloadManagerActiviy_msg_cancel), new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog.
                        public void onClick(DialogInterface dialog, int id) { }
                    });

                    alert.show();
                    break;
            }
        } catch (Exception e) { log.RegError(e, "onOptionsItemSelected"); Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show(); }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * Loads one page of entries for an account. A positive page size makes it a full reload that
     * returns the list to the top, while 0 makes it a load started by scrolling that keeps the
     * current position. It writes the activity's totalItems and getNextPage from the background
     * thread.
     */
    public class ShowInfo extends AsyncTask<Void, Integer, Void> {
        private Activity activity;
        private Context context;
        private ProgressDialog progressDialog;
        private String msgErrors;

        private String accountId;
        /**
         * Hides the activity field of the same name, so each task uses the value it was given.
         */
        private int totalItemsByFirstPage = 0;

        List<DownloadManager> downloadManagers;

        public ShowInfo(Activity activity, String accountId, int totalItemsByFirstPage) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.totalItemsByFirstPage = totalItemsByFirstPage;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user cannot act on the list during a load;
            // both branches of onPostExecute dismiss it.
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.downloadManagerActivity_msg_GetInfo), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(context);

            try {
                // synchronize
                synchronized (this) {
                    totalItems = downloadManagerProvider.GetTotal(accountId);
                    downloadManagers = downloadManagerProvider.GetAll(accountId, totalItemsByFirstPage);

                    // An empty page counts as an error, so onPostExecute shows a toast instead of
                    // updating the adapter.
                    if (downloadManagers.size() == 0)
                        msgErrors = getString(R.string.downloadManagerActivity_msg_NotFound);

                    // Example: with 30 entries and a page size of 50, 30 < 50 clears getNextPage,
                    // so scrolling to the end starts no load; with 120 entries the flag stays
                    // true. A scroll load passes 0, and because no count is below 0, the flag
                    // keeps the false value the listener set.
                    if (totalItems < totalItemsByFirstPage)
                        getNextPage = false;
                }

            } catch (Exception e) {
                // Any provider failure replaces the not-found message, and downloadManagers may
                // then still be null.
                msgErrors = getString(R.string.downloadManagerActivity_msg_filesNotFound);
                log.RegError(e, "ShowInfo.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (msgErrors != null) {
                // The adapter is removed only when nothing was loaded; the success branch attaches
                // it again on the next good load.
                if (downloadManagers == null || downloadManagers.size() == 0)
                    lvDownloadManager.setAdapter(null);

                progressDialog.dismiss();
                Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
            }
            else {
                // Attaches the adapter again if an earlier empty result removed it.
                if (lvDownloadManager.getAdapter() == null)
                    CustomListAnimation.setAdapter(lvDownloadManager, downloadManagerAdapter);
                downloadManagerAdapter.setData(downloadManagers);
                downloadManagerAdapter.notifyDataSetChanged();

                lastPosition = 0;
                // Example: after a scroll load where the last visible row is 49, lastPosition
                // becomes 49 and the list stays where the user was. A full reload keeps 0 and
                // jumps to the top.
                if (totalItemsByFirstPage == 0) {
                    if (lvDownloadManager != null)
                        lastPosition = lvDownloadManager.getLastVisiblePosition();
                }

                // Posted so the selection is applied after the list lays out the data from
                // notifyDataSetChanged; any failure there is ignored.
                lvDownloadManager.post(new Runnable() {
                    public void run() {
                        try {
                            lvDownloadManager.setSelection(lastPosition);
                        } catch (Exception e) { }
                    }
                });

                progressDialog.dismiss();
            }

            // Runs on both branches so the pull-to-refresh header always stops, even when the load
            // was not started by a pull.
            mPullToRefreshLayout.setRefreshComplete();
        } // onPostExecute ends
    } // ShowInfo ends

    /**
     * Moves the account's entries from one status to another through the provider while a dialog
     * that cannot be cancelled is shown. It does not reload the list itself, so the caller starts
     * ShowInfo after it.
     */
    public class UpdateDownloadManagerStatus extends AsyncTask<Void, Integer, Void> {
        private Activity activity;
        private Context context;
        /**
         * This logger belongs to the task and hides the activity's logger.
         */
        private CustomError log;
        private ProgressDialog progressDialog;
        private String msgErrors;

        private String accountId;
        private String currentStatusId;
        private String newStatusId;

        public UpdateDownloadManagerStatus(Activity activity, String accountId, String currentStatusId, String newStatusId) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.currentStatusId = currentStatusId;
            this.newStatusId = newStatusId;

            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.downloadManagerActivity_msg_prepareFilesToDownload), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DownloadManagerProvider downloadManagerProvider = null;

            try {
                // synchronize
                synchronized (this) {
                    downloadManagerProvider = new DownloadManagerProvider(getApplicationContext());
                    // Both status values are enum names, turned into strings by the caller.
                    downloadManagerProvider.UpdateAllStatus(accountId, currentStatusId, newStatusId);
                }
            } catch (Exception e) {
                msgErrors = getString(R.string.downloadManagerActivity_msg_dontGetFilesToDownload);
                log.RegError(e, "UpdateDownloadManagerStatus.doInBackground");
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // On failure the dialog shows the error text for about two seconds before a separate
            // thread dismisses it. On success it closes at once.
            if (msgErrors != null) {
                progressDialog.setMessage(msgErrors);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();
                    }
                };
                t.start();
            }
            else
                progressDialog.dismiss();
        } // onPostExecute ends
    } // UpdateDownloadManagerStatus ends

    /**
     * Clears the downloaded state of images or of files so they are fetched again, then requeues
     * failed and unfinished entries. On success it closes the activity.
     */
    public class UpdateClearDownloadManagerStatus extends AsyncTask<Void, Integer, Void> {
        private Activity activity;
        private Context context;
        private CustomError log;
        private ProgressDialog progressDialog;
        private String msgErrors;

        private EnumAndConst.StockFeatureType stockFeatureType;

        public UpdateClearDownloadManagerStatus(Activity activity, EnumAndConst.StockFeatureType stockFeatureType) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);

            this.stockFeatureType = stockFeatureType;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.downloadManagerActivity_msg_prepareFilesToDownloadAgain), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // synchronize
                synchronized (this) {
                    switch (stockFeatureType) {
                        case IMAGES:
                            // Queues two Pending entries for the current account: one for the
                            // catalog image, keyed by catalogId, and one for the company logo,
                            // keyed by companyId.
                            new DownloadManagerProvider(context).Insert(new SqlProvider(context), new DownloadManager(AccountManager.catalogId, EnumAndConst.DownloadManagerTypes.CatalogImages, AccountManager.accountId, AccountManager.companyId, AccountManager.catalogId, AccountManager.catalogImage, EnumAndConst.DownloadManagerStatus.Pending));
                            new DownloadManagerProvider(context).Insert(new SqlProvider(context), new DownloadManager(AccountManager.companyId, EnumAndConst.DownloadManagerTypes.CompanyImages, AccountManager.accountId, AccountManager.companyId, "", AccountManager.companyLogo, EnumAndConst.DownloadManagerStatus.Pending));

                            // Clears the downloaded markers on categories and items so their
                            // images are fetched again.
                            new StockCategoryProvider(context).UpdateClearDownloadedInfo();
                            new StockItemProvider(context).UpdateClearDownloadedInfo();
                            break;
                        // FILES clears only the item feature markers. Any other type skips the
                        // switch and goes straight to the status reset below.
                        case FILES: new StockItemFeatureProvider(context).UpdateClearDownloadedInfo(); break;
                    }

                    // Both types end with the same reset as the ACTION_BAR_DOWNLOAD menu action:
                    // Error entries, then Process entries, go back to Pending.
                    new DownloadManagerProvider(getApplicationContext()).UpdateAllStatus(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Error.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString());
                    new DownloadManagerProvider(getApplicationContext()).UpdateAllStatus(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Process.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString());
                }
            } catch (Exception e) {
                msgErrors = getString(R.string.downloadManagerActivity_msg_dontGetFilesToDownloadAgain);
                log.RegError(e, "UpdateClearDownloadManagerStatus.doInBackground");
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            if (msgErrors != null) {
                progressDialog.setMessage(msgErrors);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();
                    }
                };
                t.start();
            }
            else {
                // Success closes this screen, and the dialog is dismissed right after.
                activity.finish();
                progressDialog.dismiss();
            }
        } // onPostExecute ends
    } // UpdateClearDownloadManagerStatus ends

    /**
     * Starts the next page when the user reaches the end of the list.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)  {
            try {
                // A last visible position of 0 or below is skipped, so a list whose only visible
                // row is the first never starts a load.
                if (view != null && view.getLastVisiblePosition() > 0) {
                    // Matches when the last row is on screen. Example: with 50 rows loaded, last
                    // visible position 49 + 1 equals totalItemCount 50.
                    if ((view.getLastVisiblePosition() + 1) == totalItemCount) {
                        if (getNextPage) {
                            // The flag is cleared before the task starts, because onScroll fires
                            // many times while the list moves and only one load should begin.
                            getNextPage = false;

                            // 0 loads the next page without a first-page limit
                            new ShowInfo(activity, AccountManager.accountId, 0).execute();
                        }
                    }
                }
            }
            catch (Exception e) { }
        }
    };
}
