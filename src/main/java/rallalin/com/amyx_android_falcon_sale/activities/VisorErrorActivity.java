/*
 * Shows the app's stored log entries in a list and offers actions on them. Entries are read
 * through LogProvider for the source named in the launching intent's "Source" extra. A ShowErrors
 * task loads them when the screen opens, passing a page size of 50. Pull-to-refresh repeats that
 * load, and scrolling to the last row starts one more load; both are gated by the shared
 * getNextPage flag. Tapping a row opens its full text with a copy-to-clipboard button. The action
 * bar can delete every entry, close the screen, pull account setting values from the server, or
 * back up, compress and upload the local database through DoBackupCompressAndUploadDataBase.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.VisorErrorAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.VisorErrorTemplate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.LogDataEntity;
import rallalin.com.amyx_android_falcon_sale.entities.Table;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class VisorErrorActivity extends AppCompatActivity {

    /**
     * *: Inicio Clases de la vista/plantilla
     */

    //region Constantes

    private static final String LOG_TAG = VisorErrorActivity.class.getSimpleName();
    /**
     * Menu item ids passed to menu.add in onCreateOptionsMenu and matched by the switch in
     * onOptionsItemSelected, so the four values only need to differ from one another.
     */
    private static final int ACTION_CLEAR_INFO = 1;
    private static final int ACTION_BACK = 2;
    private static final int ACTION_UPLOAD_DATABASE = 0;
    private static final int ACTION_SYNC_ACCOUNT_SETTING_VALUES = 3;

    //endregion

    //region Declaración de objetos de la forma/controles

    private CustomError log;
    Activity activity;
    ListView listView;
    CatalogSettingDefault catalogSettingDefault;
    /**
     * Count of entries for the current source; every ShowErrors run overwrites it, and it is
     * compared with totalItemsByFirstPage to decide whether scrolling may load more.
     */
    private int totalItems = 0;
    /**
     * Gate for the scroll-triggered load. The scroll listener clears it before starting a load,
     * and ShowErrors clears it when fewer than 50 entries exist. Only pull-to-refresh sets it back
     * to true, so scrolling loads at most once between refreshes.
     */
    private boolean getNextPage = true;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Page size passed to ShowErrors for the opening load and for pull-to-refresh, and the
     * threshold ShowErrors uses to turn off further scroll loads.
     */
    private int totalItemsByFirstPage = 50;
    /**
     * Detects when the user reaches the bottom of the list and starts a ShowErrors run with a page
     * size of 0, which also makes that run restore the scroll position afterwards.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Any exception raised while checking positions is swallowed, so a scroll event never
            // interrupts the UI.
            try {
                if (view != null) {
                    // Requiring a last visible position above 0 means a list showing only its
                    // first row never triggers a load.
                    if (view.getLastVisiblePosition() > 0) {
                        // With 50 rows loaded, the last row sits at position 49, and 49 + 1 == 50
                        // makes this true. The flag check stops the many onScroll calls that
                        // follow from each starting another task.
                        if ((view.getLastVisiblePosition() + 1 == totalItemCount) && (getNextPage)) {
                            // handle bottom-reached
                            getNextPage = false;
                            new ShowErrors(activity, 0).execute();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };
    /**
     * Row position that ShowErrors saves before replacing the adapter and reselects afterwards; it
     * is 0 for every load except the scroll-triggered one.
     */
    private int lastPosition;

    //endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through CustomLocaleHelper.onAttach with "es" before the
        // superclass attaches it, so every resource this activity resolves later comes from the
        // returned context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    /**
     * *:Ciclo de vida de la activity
     */

    //region Evento Oncreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; other devices keep the default orientation.
        if (SessionManager.isPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.visorerror_activity);

        // The activity reference is stored before any ShowErrors task is created, because the
        // listeners and the tasks read this field.
        activity = this;
        log = new CustomError(getApplicationContext(), LOG_TAG);

        // Any failure while wiring the screen is logged and its message is shown as a toast,
        // leaving the activity open in whatever state it reached.
        try {
            //.Inicializamos los objetos
            catalogSettingDefault = new CatalogSettingDefault(this, AccountManager.catalogId);

            //.Aplicamos varias configuraciones del tema al form
            SessionManager.setActivityTitle(this, getSupportActionBar());
            // The action bar may be absent depending on the theme, so the catalog background color
            // is applied only when one exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(catalogSettingDefault.getGeneralActionBar_backgroundColor()));
            }

            listView = findViewById(R.id.visorErrorActivity_lvError);

            mPullToRefreshLayout = findViewById(R.id.visorErrorActivity_swipeContainer);
            // A pull re-enables scroll paging and reloads with the page size of 50; ShowErrors
            // calls setRefreshComplete when it finishes, ending the spinner.
            ActionBarPullToRefresh.from(this).listener(new OnRefreshListener() {
                @Override
                public void onRefreshStarted(View view) {
                    getNextPage = true;
                    new ShowErrors(activity, totalItemsByFirstPage).execute();
                }
            }).setup(mPullToRefreshLayout);

            // Customize the DefaultHeaderTransformer
            DefaultHeaderTransformer transformer = (DefaultHeaderTransformer) mPullToRefreshLayout.getHeaderTransformer();
            // Labels for the pull, refreshing and release states of the pull-to-refresh header.
            transformer.setPullText(getString(R.string.visorErrorActivity_msg_pullDownToUpdate));
            transformer.setRefreshingText(getString(R.string.visorErrorActivity_msg_updating));
            transformer.setReleaseText(getString(R.string.visorErrorActivity_msg_dropToUpdate));

            //.Se establece el primer binding y el tamaño por defecto
            new ShowErrors(activity, totalItemsByFirstPage).execute();

            // The scroll listener is attached after the first load has started; onScroll still
            // checks getNextPage, so that initial load stays the only one until the list is filled
            // and scrolled to the bottom.
            listView.setOnScrollListener(mScrollListener);
            // Each row holds a VisorErrorTemplate built by ShowErrors: line1 carries the log id
            // and date, and line2 carries the log text.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                    //.Creo clase con los datos de la fila
                    VisorErrorTemplate temp = (VisorErrorTemplate) parent.getItemAtPosition(position);

                    //.Mostramos el error detallado
                    String title = temp.getLine1();
                    String detail = temp.getLine2();
                    // The dialog message is a localized header, a line break, the id/date line,
                    // another line break and the full log text; the same text is what gets copied.
                    final CharSequence msg = getString(R.string.visorErrorActivity_msg_errorDetail)
                            + " \n" + title + "\n" + detail;

                    AlertDialog.Builder builder = new AlertDialog.Builder(VisorErrorActivity.this);
                    builder.setMessage(msg);
                    builder.setPositiveButton(activity.getString(R.string.visorErrorActivity_msg_copyClipboard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation toast is shown before the copy itself runs.
                            Toast.makeText(VisorErrorActivity.this, getString(R.string.visorErrorActivity_msg_copiedToClipboar), Toast.LENGTH_LONG).show();

                            //.se copia al clipboard
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The clip label is the localized error word followed by " - ", and
                            // the clip body is the full dialog message.
                            ClipData clip = ClipData.newPlainText(getString(R.string.visorErrorActivity_msg_error) + " - ", msg);
                            clipboard.setPrimaryClip(clip);
                        }
                    });
                    builder.show();
                }
            });
        } catch (Exception e) {
            // Failures are recorded through CustomError with the tag of this method.
            log.RegError(e, "OnCreate");
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    /**
     * *: Inicio del proceso para la creación de los items del Menu Options (que se encuentra en la parte superior de la pantalla)
     */

    //region ActionBar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // All four items share order 1 and are always shown as action bar icons; each id is one of
        // the constants handled in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, ACTION_SYNC_ACCOUNT_SETTING_VALUES, 1, R.string.visorErrorActivity_msg_action_sync_account_setting_values);
        item.setIcon(R.drawable.ic_action_refresh);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, ACTION_UPLOAD_DATABASE, 1, R.string.syncActivity_msg_action_bar_uploadDataBase);
        item.setIcon(R.drawable.ic_action_backup_db);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, ACTION_CLEAR_INFO, 1, getString(R.string.visorErrorActivity_msg_deleteHistory));
        item.setIcon(R.drawable.ic_action_trash);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        item = menu.add(Menu.NONE, ACTION_BACK, 1, getString(R.string.visorErrorActivity_msg_back));
        item.setIcon(R.drawable.ic_action_reply);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handle item selection
            int id = item.getItemId();
            // Every branch returns true, including the default, so this method reports every menu
            // selection as handled.
            switch (id) {
                case ACTION_CLEAR_INFO:
                    // Deletes every stored log entry and then detaches the adapter so the list
                    // shows no rows. Scroll paging stays in whatever state it was in.
                    new LogProvider(this).DeleteAll();
                    Toast.makeText(this, getString(R.string.visorErrorActivity_msg_deletedRecords), Toast.LENGTH_SHORT).show();

                    ListView lv = findViewById(R.id.visorErrorActivity_lvError);
                    lv.setAdapter(null);

                    return true;
                case ACTION_BACK:
                    finish();
                    return true;
                case ACTION_UPLOAD_DATABASE:
                    new CustomNetwork();
                    // The upload path checks for a network first, then for a selected account, and
                    // asks for confirmation only when both checks pass; each failed check shows
                    // its own message.
                    if (CustomNetwork.isNetworkAvailable(getApplicationContext())) {
                        if (AccountManager.accountId == null) {
                            CustomMsg.showMsg(activity, activity.getString(R.string.visorErrorActivity_msg_sendDataBaseTitle),
                                    activity.getString(R.string.visorErrorActivity_msg_thereIsNotAccountSelected));
                        } else {
                            new android.app.AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.visorErrorActivity_msg_sendDataBaseUpperTitle))
                                    .setMessage(activity.getString(R.string.visorErrorActivity_msg_sendDataBaseQuestion))
                                    .setPositiveButton(activity.getString(R.string.visorErrorActivity_msg_yes), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // The task creates a progress dialog on this
                                                // activity, so it is started from the dialog's
                                                // UI-thread callback.
                                                new DoBackupCompressAndUploadDataBase(activity).execute();
                                            } catch (Exception ex) {
                                                new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "onOptionsItemSelected.onClick");
                                            }
                                        }
                                    })
                                    .setNegativeButton(activity.getString(R.string.visorErrorActivity_msg_no), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // do nothing
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        CustomMsg.showMsg(activity, activity.getString(R.string.visorErrorActivity_msg_sendDataBaseTitle),
                                activity.getString(R.string.visorErrorActivity_msg_thereIsNotConexion));
                    }

                    return true;

                case ACTION_SYNC_ACCOUNT_SETTING_VALUES:
                    try {
                        // GetUUID can throw GeneralException, whose message is shown in a
                        // configuration dialog instead of going to the generic handler below.
                        CustomTelephonyManager ctm = new CustomTelephonyManager();
                        syncAccountSettingValues(activity, ctm.GetUUID(activity));
                    } catch (GeneralException e) {
                        CustomMsg.showMsg(activity, getString(R.string.falcon_msg_configuration), e.getMessage());
                    }
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            // Any other failure in a menu action is logged and shown as a toast, and the selection
            // still counts as handled.
            log.RegError(e, "onOptionsItemSelected");
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return true;
        }
    }

    //endregion

    /**
     * *: Inicio de los metodos auxiliares all de la activity
     */

    //region Otros Métodos

    // *** Métodos ***

    public void syncAccountSettingValues(Activity activity, String UUID) {
        // Queues a pull of the AccountSettingValues table for the current account, identified to
        // the server by the given UUID.
        AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
        try {
            // The account setting decides the transport: file-based sync goes through
            // PullAzureFiles with a Table that carries the account id, and otherwise a plain Pull
            // receives a Table built from the table name alone.
            if (accountSettingDefault.getFalcon_isSyncByFiles()) {
                ObjectList<Table> Tables = new ObjectList<>();
                //.Sync account setting values
                Table TbAccountSettingValues = new Table(true, AccountManager.accountId, EnumAndConst.TablesToSync.AccountSettingValues);
                Tables.getList().add(TbAccountSettingValues);
                // The five false flags are passed through to PullAzureFiles unchanged, as are the
                // four on the Pull call below.
                APISyncProvider.PullAzureFiles pullByFiles = new APISyncProvider.PullAzureFiles(activity, Tables, UUID, false, false, false, false, false);
                pullByFiles.execute();
            } else {
                ObjectList<Table> Tables = new ObjectList<>();
                //.Sync account setting values
                Table TbAccountSettingValues = new Table(EnumAndConst.TablesToSync.AccountSettingValues);
                Tables.getList().add(TbAccountSettingValues);
                APISyncProvider.Pull pull = new APISyncProvider.Pull(activity, Tables, UUID, false, false, false, false);
                pull.execute();
            }
        } catch (Exception ex) {
            // Errors raised while building or starting the pull are only logged; the user is not
            // told.
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncAccountSettingValues");
        }
    }

    /**
     * Backs up the local database and compresses the copy on a background thread, showing each
     * stage in a non-cancelable progress dialog. After a success it starts the upload on a
     * separate thread, so the user is released before the transfer finishes.
     */
    public class DoBackupCompressAndUploadDataBase extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        private String msgSync;
        CustomAzureStorageManager customAzureStorageManager;
        String outDataBase, localZipFile;

        public DoBackupCompressAndUploadDataBase(Activity activity) {
            this.activity = activity;
            context = activity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is non-cancelable, so the user must wait for the backup and
            // compression to finish.
            progressDialog = ProgressDialog.show(activity, getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_title),
                    getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_titleMsg),
                    false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // SYNCHRONIZED PART
                synchronized (this) {
                    // The storage manager is kept in a field because onPostExecute later reuses it
                    // for the upload.
                    customAzureStorageManager = new CustomAzureStorageManager(getApplicationContext(), "00-database-files");
                    // Stage markers are written to the log through RegInfo, wrapped in Exception
                    // objects that carry the stage text.
                    new CustomError(context, LOG_TAG).RegInfo(new Exception("Respaldo de Base de Datos Iniciado"), "DoBackupCompressAndUploadDataBase");
                    // msgSync is set before publishProgress so that onProgressUpdate, running on
                    // the UI thread, shows the stage that is starting. The progress value is
                    // always 1.
                    msgSync = getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_backupInProgress);
                    publishProgress(1);

                    // DoBackup returns the path of the backup copy; the next stage compresses it,
                    // and the upload later needs both paths.
                    outDataBase = customAzureStorageManager.DoBackup();
                    new CustomError(context, LOG_TAG).RegInfo(new Exception("Compresión de Base de Datos Iniciado"), "DoBackupCompressAndUploadDataBase");
                    msgSync = getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_dataBaseCompressInProgress);
                    publishProgress(1);

                    // The zip path is stored in a field for the upload started in onPostExecute.
                    localZipFile = customAzureStorageManager.DoCompressDataBase(outDataBase);
                }

                // END - SYNCHRONIZED PART
            } catch (Exception ex) {
                // Setting msgErrors makes onPostExecute show the general error and skip the
                // upload.
                msgErrors = getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_generalError);
                log.RegError(ex, "DoBackupCompressAndUploadDataBase.doInBackground");
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the constant 1 from doInBackground; the visible change here is the stage
            // message.
            progressDialog.setProgress(progress[0]);
            progressDialog.setMessage(msgSync);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Both branches dismiss the dialog first. Only the success branch announces completion
            // and starts the upload.
            if (msgErrors != null) {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_customMsgTitle), msgErrors);
            } else {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_customMsgTitle),
                        getString(R.string.visorErrorActivity_mgs_doBackupCompressAndUploadDataBase_finished));
                // La subida del archivo se hace en segundo plano
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The upload runs on a plain thread after the completion message is
                            // already shown. A failure is only logged with RegInfo, so the user is
                            // never told it failed.
                            customAzureStorageManager.UploadDataBaseFile(activity, outDataBase, localZipFile);
                        } catch (Exception ex) {
                            new CustomError(activity.getApplicationContext(), LOG_TAG).RegInfo(ex, "DoBackupCompressAndUploadDataBase.onPostExecute");
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Loads log entries for the intent's "Source" extra into VisorErrorTemplate rows off the UI
     * thread, then replaces the list adapter. A page size of 0 marks the scroll-triggered load,
     * which also restores the scroll position.
     */
    public class ShowErrors extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        ArrayList<VisorErrorTemplate> data;
        List<LogDataEntity> logDataEntities;
        private int totalByFirstPage;

        /**
         * totalByFirstPage is the value handed to LogProvider.GetAll; the screen passes 50 for the
         * opening and refresh loads and 0 for the scroll load.
         */
        public ShowErrors(Activity activity, int totalByFirstPage) {
            this.activity = activity;
            context = activity.getApplicationContext();
            this.totalByFirstPage = totalByFirstPage;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be canceled and stays up until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.visorErrorActivity_msg_getErrors), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The row list starts empty on every run, so rows from earlier runs are never carried
            // over into this adapter.
            data = new ArrayList<>();

            try {
                // SYNCHRONIZED PART
                synchronized (this) {
                    LogProvider logProvider = new LogProvider(activity);
                    // The source filter comes from the extra that launched the activity, so every
                    // load for this screen uses the same source.
                    String ListTypeStr = getIntent().getStringExtra("Source");
                    // The total is read before the page, and the last step of this block compares
                    // it with the page size.
                    totalItems = logProvider.GetTotal(ListTypeStr);
                    logDataEntities = logProvider.GetAll(ListTypeStr, this.totalByFirstPage);
                    // An empty result is reported through msgErrors, so onPostExecute leaves the
                    // current adapter in place.
                    if (logDataEntities.size() > 0) {
                        for (LogDataEntity item : logDataEntities) {
                            try {
                                String line1, line2;
                                // An entry without a date still gets a row, with a localized "date
                                // not recognized" text after its id.
                                if (item.get_Datetime() != null) {
                                    line1 = getString(R.string.visorErrorActivity_msg_logId) + item.get_LogID() + " - " + CustomDate.ConvertDateToString(item.get_Datetime(), CustomDate.DateType.Datetime);
                                } else {
                                    line1 = getString(R.string.visorErrorActivity_msg_logId) + item.get_LogID() + " - " + getString(R.string.visorErrorActivity_msg_dateNotReconigze);
                                }

                                line2 = item.get_Text();

                                // Add to Array
                                data.add(new VisorErrorTemplate(R.drawable.misc_bug_icon, line1, line2));
                            } catch (Exception ex1) {
                                // A failure on a single entry is rethrown and aborts the whole
                                // load, which then reports the generic query error.
                                throw new Exception(ex1);
                            }
                        }
                    } else {
                        // This message is shown as a toast when the source has no entries.
                        msgErrors = getString(R.string.visorErrorActivity_msg_noRecords);
                    }

                    // The check uses the screen's page size of 50 and not this task's value. For
                    // example, 30 stored entries turn off scroll loading, while 80 leave it as it
                    // was.
                    if (totalItems < totalItemsByFirstPage) {
                        getNextPage = false;
                    }
                }
                // END - SYNCHRONIZED PART
            } catch (Exception ex) {
                // Any failure in the query or in building rows replaces the message with the
                // generic error, and the list is left unchanged.
                msgErrors = getString(R.string.visorErrorActivity_msg_dontConsultingBugs);
                log.RegError(ex, "ShowErrors.doInBackground");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On an error or empty result only a toast appears. Either way, the refresh spinner is
            // ended at the bottom of this method.
            if (msgErrors != null) {
                progressDialog.dismiss();
                Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
            } else {

                // Font and text size are read once per load from the catalog settings created in
                // onCreate, and every row reuses them.
                Typeface generalTypeFace = catalogSettingDefault.getGeneralSetting_typeFaceFormat();
                int generalListTextSize = catalogSettingDefault.getGeneralSettingDefault_textGridSmallTextSize();

                //.Almacenamos la posición actual

                lastPosition = 0;

                // Only the scroll-triggered load (page size 0) remembers the last visible row;
                // other loads reopen the list at the top.
                if ( totalByFirstPage==0 &&  listView != null) {
                    lastPosition = listView.getLastVisiblePosition();
                }

                //.Se carga el adaptador
                VisorErrorAdapter adapter = new VisorErrorAdapter(activity, R.layout.visorerror_template, data) {
                    // Fills each row view with the template's icon, id/date line and text line,
                    // applying the shared font and size to both lines.
                    @Override
                    public void onListViewRows(Object item, View fila) {
                        //.Acedemos a los datos
                        VisorErrorTemplate temp = (VisorErrorTemplate) item;

                        //.Creamos los datos dinamicos y lo insertamos en el layout
                        ImageView imgLogo = fila.findViewById(R.id.downloadManagerTemplate_imgStatus);
                        // The icon is always the bug drawable set when the rows were built.
                        imgLogo.setImageResource(temp.get_Imagen());

                        //.Line1
                        TextView textView = fila.findViewById(R.id.listView_Line1);
                        textView.setText(temp.getLine1());
                        textView.setTextSize(generalListTextSize);
                        textView.setTypeface(generalTypeFace);

                        //.Line2
                        textView = fila.findViewById(R.id.listView_Line2);
                        textView.setText(temp.getLine2());
                        textView.setTextSize(generalListTextSize);
                        textView.setTypeface(generalTypeFace);
                    }
                };

                //.se le asigna el adapter
                CustomListAnimation.setAdapter(listView, adapter);

                // Posting the selection defers it until the list has processed the new adapter, so
                // the restored position applies to the new rows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception while selecting the row is ignored, leaving the list
                            // wherever it ended up.
                            listView.setSelection(lastPosition);
                        } catch (Exception ignored) {
                        }
                    }
                });

                progressDialog.dismiss();
            }

            // Called after both branches, so a pull-to-refresh always ends its spinner, even when
            // the load failed or found nothing.
            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    //endregion
}
