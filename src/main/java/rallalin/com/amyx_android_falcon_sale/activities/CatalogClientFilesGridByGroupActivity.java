/*
 * Shows in a grid the files (photos) stored locally for the client currently selected to buy,
 * filtered by the signed-in user, the company and a date range, and lets the user take a new photo
 * or start a sync. On creation the range is set to the last N days from the account settings, and
 * a FillClientFilesByUser task loads the records in the background into
 * SessionManager.clientFilesByUsers. Back on the UI thread, that task adds the pending-upload
 * count to the title and binds the grid. The range dialog edits the activity's beginDate and
 * endDate and starts a new load on Search. A camera capture is named by a GUID kept in
 * ParameterManager between the launch and onActivityResult; onActivityResult makes a thumbnail,
 * stores the record, and then either reloads from the local database or syncs.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientFileByUserAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomImage;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientFileByUserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientFileByUser;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Screen state is the date-range fields at the bottom plus the most recently started load task;
 * the loaded list itself lives in SessionManager, not in this activity.
 */
public class CatalogClientFilesGridByGroupActivity extends AppCompatActivity {

    /**
     * The static task class below also uses this tag, so the activity and its loads log under one
     * name.
     */
    private static final String LOG_TAG = "CatalogClientFilesGridByGroupActivity";
    CustomError log;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is swapped for the one CustomLocaleHelper.onAttach returns for "es"
        // before the activity uses it, so resources are resolved through that context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(base, "es"));
    }

    /**
     * Set once in onCreate; it picks the phone or tablet layout for both the screen and the
     * date-range dialog, and decides the portrait lock.
     */
    private boolean isPhone=false;
    /**
     * Only the last started load is kept here, so onDestroy can cancel only that one.
     */
    private FillClientFilesByUser fillClientFilesByUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The logger is built before super.onCreate so that the catch at the end can report a
            // failure anywhere in setup.
            log = new CustomError(getApplicationContext(), LOG_TAG);
            super.onCreate(savedInstanceState);
            isPhone= SessionManager.isPhone(getApplicationContext());
            if(isPhone) {
                // Phones are locked to portrait before the layout is inflated; tablets keep free
                // rotation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.catalog_main_client_files_by_user_grid_by_group_activity_phone);
            }else{
                setContentView(R.layout.catalog_main_client_files_by_user_grid_by_group_activity);
            }
            SessionManager.setActivityTitle(this, getSupportActionBar());

            //Inicializando las fechas
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            AccountSettingDefault asd=new AccountSettingDefault(this, AccountManager.AccountId(getApplicationContext()));
            // Multiplying by -1 moves the calendar back. Example: with 7 days and a current time
            // of 10 March 14:30, beginDate becomes 3 March 14:30 and endDate is the current
            // moment; the time of day is kept until the user picks dates in the dialog.
            cal.add(Calendar.DATE, asd.getCatalogMain_clientFileByUser_totalsByDays()*-1);
            this.beginDate = cal.getTime();
            this.endDate = new Date();

            //Instanciando los elementos del menú de navegación
            btnDates = (Button) findViewById(R.id.catalogMainClientFilesByUserGridByGroupActivity_btnDates);
            // The button is looked up by id and checked for null, so a layout without it simply
            // offers no range dialog.
            if(btnDates!=null) {
                btnDates.setBackgroundColor(SessionManager.CatalogSettingDefault(this).getCatalogMain_menuNavigatorBackgroundColor());
                btnDates.setTextSize(SessionManager.CatalogSettingDefault(this).getCatalogMain_menuNavigatorTextSize());
                btnDates.setTextColor(SessionManager.CatalogSettingDefault(this).getCatalogMain_menuNavigatorTextColor());
                btnDates.setTypeface(SessionManager.CatalogSettingDefault(this).getGeneralSetting_typeFaceFormat());
                btnDates.setVisibility(View.VISIBLE);
                // The label is the period text, the begin date, the "to" text and the end date,
                // joined by spaces; the same string is rebuilt in the Search and Leave handlers,
                // so a format change has to be made in all three places.
                btnDates.setText(getString(R.string.catalogClientFilesGridByGroupActivity_msg_period) + " " + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + " " + getString(R.string.catalogClientFilesGridByGroupActivity_msg_to) + " " + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                btnDates.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            popUpDateRangePickerSection();
                        } catch (Exception ex) {
                            log.RegError(ex, "btnDates.onClick");
                        }
                    }
                });
            }

            // The refresh flag is reset each time the screen is created, so a flag left over from
            // an earlier sync does not carry into this one.
            SessionManager.clientFileGridByGroupActivity_refreshInfo=false; //Valor por defecto del listado
            FillClientFilesByUser();
        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

    /**
     * Each call starts a new task with the current beginDate and endDate and overwrites the field;
     * a load already running is not stopped and still fills the grid when it ends.
     */
    private void FillClientFilesByUser(){
        try {
            (fillClientFilesByUser = new FillClientFilesByUser(this, beginDate, endDate)).execute();
        }catch (Exception ex){
            log.RegError(ex, "FillStocks");
        }
    }

    /**
     * A load still running is cancelled, and its progress dialog, which a failed load keeps up
     * for three more seconds, is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        if (fillClientFilesByUser != null) {
            // cancel(false) does not interrupt the database query, but a cancelled AsyncTask skips
            // onPostExecute, so neither the grid nor the dialog timers touch the destroyed screen;
            // that is why the dialog is dismissed here.
            fillClientFilesByUser.cancel(false);
            if (fillClientFilesByUser.progressDialog != null && fillClientFilesByUser.progressDialog.isShowing())
                fillClientFilesByUser.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_back_show_client_files_by_user, menu);
        }catch (Exception ex){
            log.RegError(ex, "onCreateOptionsMenu");
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Request code for the camera intent; onActivityResult handles only results carrying this
     * code.
     */
    public static int TAKE_PICTURE = 1;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
        switch (item.getItemId()) {
            case R.id.ClientFilesByUserGridActivityMenu_BackMenu:
                onBackPressed();
                break;
            case R.id.ClientFilesByUserGridActivityMenu_imgPhotoCamera:
                try {
                    // A new GUID is made for every capture and kept in ParameterManager rather
                    // than in a field; onActivityResult reads it back from there to find the file
                    // and to use it as the record id.
                    ParameterManager.SetValue(ParameterManager.Enum.GuidImageCaptured, getApplicationContext(), UUID.randomUUID().toString());

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //Se coloca la uri donde almacenar la imagen
                    File photo = new File(new ConfigSetting(getApplicationContext()).GetExternalStorageCompanyDirectory(AccountManager.CompanyId(getApplicationContext()), CustomAzureStorageManager.ClientFileByUser) + ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, getApplicationContext()) + ".png");

                    Uri imageUri;
                    // On Android 11 (API 30) and later the camera gets a content Uri from
                    // FileProvider; the authority, package name plus ".provider", has to match the
                    // provider declared in the manifest, or getUriForFile throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        imageUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photo);
                    } else {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        imageUri = Uri.fromFile(photo);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The camera writes the full-size image to EXTRA_OUTPUT, and control returns
                    // in onActivityResult with TAKE_PICTURE.
                    startActivityForResult(intent, TAKE_PICTURE);
                } catch (Exception ex) {
                    CustomError log = new CustomError(getApplicationContext(), LOG_TAG);
                    log.RegError(ex, "onOptionsItemSelected");
                }
                break;
            case R.id.ClientFilesByUserGridActivityMenu_imgSync:
                //Validando si está conectado al internet, sino se muestra una advertencia
                if (!CustomNetwork.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.loginActivity_msg_internetConextionNotFound), Toast.LENGTH_LONG).show();
                }else{
                    // Before the sync starts, the refresh flag and the current range are put in
                    // SessionManager; this class itself only resets the flag and never reads the
                    // range back.
                    SessionManager.clientFileGridByGroupActivity_refreshInfo = true;
                    SessionManager.clientFileGridByGroupActivity_beginDate=beginDate;
                    SessionManager.clientFileGridByGroupActivity_endDate=endDate;
                    SyncActivity.syncClientFileByUsers(this, new CustomTelephonyManager().GetUUID(this), false);
                }
                break;
            case R.id.ClientFilesByUserGridActivityMenu_imgbug:
                startActivity(new Intent(CatalogClientFilesGridByGroupActivity.this, VisorErrorActivity.class));
                break;
            default:
                break;
        }
        }catch (Exception ex){
            CustomError log= new CustomError(getApplicationContext(), LOG_TAG);
            log.RegError(ex, "onOptionsItemSelected");
        }
        // True is returned for every item, unknown ids included, so no selection is passed on to
        // the superclass.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // A cancelled capture and any other request code both fall to the final else branch
            // and are logged as "Imagen no Capturada".
            if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PICTURE) {
                ClientFileByUserProvider repository = new ClientFileByUserProvider(getApplicationContext());
                // The photo is tied to the client currently selected to buy for the company. The
                // record is filled in here, but it is inserted only once the thumbnail check below
                // passes.
                Client client=new ClientProvider(getApplicationContext()).GetSelectedToBuy(AccountManager.CompanyId(getApplicationContext()));

                ClientFileByUser clientFileByUser = new ClientFileByUser();
                // The record id is the same GUID that named the image file; the file name and the
                // database row stay linked only through this value.
                clientFileByUser.setClientFileId(ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, getApplicationContext()));
                clientFileByUser.setClientId(client.getClientId());
                clientFileByUser.setCompanyId(AccountManager.CompanyId(getApplicationContext()));
                clientFileByUser.setUsername(AccountManager.Username(getApplicationContext()));
                clientFileByUser.setDatetime(new Date());

                ConfigSetting configSetting=new ConfigSetting(getApplicationContext());
                CatalogSettingDefault csd=new CatalogSettingDefault(this, AccountManager.CatalogId(getApplicationContext()));

                //Revisando que el guid no esté vacío
                if(ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, getApplicationContext()).equals("")){
                    new CustomError(getApplicationContext(), LOG_TAG).RegInfo(new Exception("Guid no obtenido"), "onActivityResult");
                }else {
                    //Revisando si la imagen existe en el directorio del dispositivo
                    if (CustomImage.ExistThumbnail(configSetting.GetExternalStorageCompanyDirectory(AccountManager.CompanyId(getApplicationContext()), CustomAzureStorageManager.ClientFileByUser), ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, getApplicationContext()) + ".png")) {
                        //Creando un Thumbnail para ser utilizado en la grilla
                        CustomImage.CreateThumbnail(
                                configSetting.GetExternalStorageCompanyDirectory(AccountManager.CompanyId(getApplicationContext()), CustomAzureStorageManager.ClientFileByUser),
                                configSetting.GetExternalStorageCompanyDirectory(AccountManager.CompanyId(getApplicationContext()), CustomAzureStorageManager.ClientFileByUserThumbnail),
                                ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, getApplicationContext()) + ".png",
                                csd.getCatalogMainCategory_stockItemsWidth(),
                                csd.getCatalogMain_qualityToCreateThumbnails());
                    }else{
                        //TODO: La imagen no fue creada en el directorio del teléfono, revisar el evento onActivityResult
                        new CustomError(getApplicationContext(), LOG_TAG).RegInfo(new Exception("Imagen Capturada, pero no se Guardó en el Dispositivo"), "onActivityResult");
                    }

                    //Validando si el Thumbnail existe
                    if (!CustomImage.ExistThumbnail(configSetting.GetExternalStorageCompanyDirectory(AccountManager.CompanyId(getApplicationContext()), CustomAzureStorageManager.ClientFileByUserThumbnail), ParameterManager.Value(ParameterManager.Enum.GuidImageCaptured, getApplicationContext()) + ".png")) {
                        //TODO: El Thumbnail no existe, revisar el evento onActivityResult
                        new CustomError(getApplicationContext(), LOG_TAG).RegInfo(new Exception("Thumbnail no existe"), "onActivityResult");
                    }else {
                        //Guardando la imagen capturada en la base de datos local
                        repository.Insert(clientFileByUser);

                        //Validando si está conectado al internet, sino se muestra una advertencia
                        if (!CustomNetwork.isNetworkAvailable(getApplicationContext())) {
                            // Offline, the missing connection is shown and logged as an error, and
                            // the grid is reloaded from the local database with the current range,
                            // which now includes the new photo.
                            Toast.makeText(getApplicationContext(), getString(R.string.loginActivity_msg_internetConextionNotFound), Toast.LENGTH_LONG).show();
                            log.RegError(new Exception(getString(R.string.loginActivity_msg_internetConextionNotFound)), "onActivityResult");

                            //Actualizando la lista
                            SessionManager.clientFileGridByGroupActivity_refreshInfo = false;
                            FillClientFilesByUser();

                        } else {
                            //Se actualiza la información de las imágenes capturadas desde la nube
                            SessionManager.clientFileGridByGroupActivity_refreshInfo = true;
                            SessionManager.clientFileGridByGroupActivity_beginDate = beginDate;
                            SessionManager.clientFileGridByGroupActivity_endDate = endDate;
                            SyncActivity.syncClientFileByUsers(this, new CustomTelephonyManager().GetUUID(this), false);
                        }
                    }
                }
            } else {
                //TODO: La imagen no fue creada, revisar el evento onActivityResult
                new CustomError(getApplicationContext(), LOG_TAG).RegInfo(new Exception("Imagen no Capturada"), "onActivityResult");
            }
        }catch (Exception ex){
            CustomError log= new CustomError(getApplicationContext(), LOG_TAG);
            log.RegError(ex,"onActivityResult");
        }
    }

    /**
     * The task is static, so it holds no hidden reference to the activity; it keeps the activity
     * explicitly in ac for the dialog, strings and views. Like any AsyncTask, an instance can be
     * executed only once, so each load builds a new one.
     */
    public static class FillClientFilesByUser extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        /**
         * Null means the load succeeded; otherwise it holds the caught exception's message and
         * sends onPostExecute into its error branch.
         */
        private String msgErrors;
        private Activity ac;
        private Context cx;
        Date beginDate;
        Date endDate;
        CustomError log;
        /**
         * Number of records still waiting to be pushed; zero leaves the title without a pending
         * suffix.
         */
        private int total=0;

        //Constructor
        public FillClientFilesByUser(Activity contextAware, Date beginDate, Date endDate) {
            log = new CustomError(contextAware.getApplicationContext(), LOG_TAG);
            this.ac = contextAware;
            cx = contextAware.getApplicationContext();
            this.beginDate=beginDate;
            this.endDate=endDate;
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog is shown as non-indeterminate
         * and non-cancelable, so the back key cannot close it; only the timers in onPostExecute,
         * its catch, or onDestroy dismiss it.
         */
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(this.ac, null,
                    this.ac.getString(R.string.catalogClientFilesGridByGroupActivity_msg_getImagesFromClient), false, false);
        }

        protected Void doInBackground(Void... progress) {
            //Bloqueando los hilos mientras se procesa la información del producto
            synchronized (this) {
                try {
                    ClientFileByUserProvider clientFileByUserProvider=new ClientFileByUserProvider(cx);
                    Client client=new ClientProvider(ac.getApplicationContext()).GetSelectedToBuy(AccountManager.CompanyId(cx));

                    // The list is written to the static SessionManager.clientFilesByUsers, which
                    // Fill later reads on the UI thread. It is filtered by client, the account's
                    // company, the username and the task's date range.
                    SessionManager.clientFilesByUsers = clientFileByUserProvider.GetAll(client.getClientId(), AccountManager.CompanyId(cx), AccountManager.Username(cx), beginDate, endDate);
                    // The pending count uses the selected client's company id, while the list
                    // above uses the account's company id.
                    total=clientFileByUserProvider.GetTotalToPush(client.getCompanyId());
                } catch (Exception e) {
                    log.RegError(e, "FillClientFilesByUser.doInBackground");
                    // Any failure in either query lands here, and the list or count may be left
                    // partly updated.
                    msgErrors = e.getMessage();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, unless the task was cancelled.
         */
        protected void onPostExecute(Void result) {
            try{
                if (msgErrors != null) {
                    // The error text replaces the loading message and stays for 3 seconds before a
                    // plain thread dismisses the dialog; the title and grid are left as they were.
                    progressDialog.setMessage(msgErrors);
                    //Bloqueando el mensaje por unos segundos
                    Thread background = new Thread() {
                        public void run() {
                            //Proceso de bloqueo por 3 segundos
                            SystemClock.sleep(3000); //Thread will sleep for 3 seconds
                            progressDialog.dismiss();
                        }
                    };
                    background.start();
                } else {
                    //Actualizando el título del activity
                    TextView title = (TextView) ac.findViewById(R.id.catalogMainClientFilesByUserGridByGroupActivity_lbTitle);
                    if(title!=null){
                        // Example: with 4 pending records the title reads "<base title> - <pending
                        // text> 4"; with 0 it is just the base title.
                        if (total> 0) {
                            title.setText(ac.getString(R.string.catalog_main_client_files_by_user_grid_by_group_activity_catalogMainClientFilesByUserGridByGroupActivity_lbTitle_text) + " - " + ac.getString(R.string.catalogClientFilesGridByGroupActivity_msg_pendingToSync) + " " + total);
                        } else {
                            title.setText(ac.getString(R.string.catalog_main_client_files_by_user_grid_by_group_activity_catalogMainClientFilesByUserGridByGroupActivity_lbTitle_text));
                        }
                    }

                    //Llenando la grilla con los archivos del cliente
                    Fill();

                    //Cerrando el mensaje
                    Thread background = new Thread() {
                        public void run() {
                            //Thread will sleep for 500 milliseconds
                            SystemClock.sleep(500);
                            progressDialog.dismiss();
                        }
                    };
                    background.start();
                }
            }catch (Exception ex){
                log.RegError(ex, "FillStocks.onPostExecute");
                // If updating the title or grid throws, the dialog is dismissed at once, without
                // the delay.
                progressDialog.dismiss();
            }
        }

        /**
         * Binds whatever list SessionManager.clientFilesByUsers currently holds. If the grid view
         * is not found, the exception is caught and only logged.
         */
        private void Fill() {
            try {
                ExpandableHeightGridView gridView = (ExpandableHeightGridView) ac.findViewById(R.id.catalogMainClientFilesByUserGridByGroupActivity_clientFilesGridView);
                gridView.setExpanded(false);
                // The column count comes from the catalog's stock-item column setting, not from
                // the layout.
                gridView.setNumColumns(SessionManager.CatalogSettingDefault(ac).getCatalogMain_numColumnStockItems());
                // The adapter receives the shared list and the ByDateAndCategory grouping mode,
                // and CustomGridAnimation attaches it to the grid.
                CustomGridAnimation.setAdapter(gridView, new ClientFileByUserAdapter(ac, cx, SessionManager.clientFilesByUsers, CustomTypes.StockGroupItemAdapter.ByDateAndCategory));
            } catch (Exception ex) {
                log.RegError(ex, "Fill");
            }
        }
    }

    //region Section DateRange
    Button btnDates;
    /**
     * The current range that every load reads; onCreate initializes it and the picker listeners
     * overwrite it directly.
     */
    Date beginDate;
    Date endDate;
    /**
     * Snapshot of the range taken each time the dialog opens; the Leave button restores it.
     */
    Date lastBeginDate;
    Date lastEndDate;
    private void popUpDateRangePickerSection() {
        try {
            // The snapshot is needed because the pickers write into beginDate and endDate while
            // the user scrolls, before Search or Leave is pressed.
            lastBeginDate = beginDate;
            lastEndDate = endDate;

            final Dialog dateRangePickerSectionDialog = new Dialog(this);
            dateRangePickerSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dateRangePickerSectionDialog.getWindow().setGravity(Gravity.CENTER);
            if(isPhone){
                dateRangePickerSectionDialog.setContentView(R.layout.date_range_picker_phone);
            }else {
                dateRangePickerSectionDialog.setContentView(R.layout.date_range_picker);
            }
            
            final TextView lbBeginDateSelected = dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_lbBeginDateSelected);
            lbBeginDateSelected.setTypeface(SessionManager.CatalogSettingDefault(this).getGeneralSetting_typeFaceFormat());
            lbBeginDateSelected.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date));

            final TextView lbEndDateSelected = dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_lbEndDateSelected);
            lbEndDateSelected.setTypeface(SessionManager.CatalogSettingDefault(this).getGeneralSetting_typeFaceFormat());
            lbEndDateSelected.setText(CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

            DatePicker beginDatePicker = dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_dpBeginDate);
            Calendar calendarBegin = Calendar.getInstance();
            calendarBegin.setTimeInMillis(System.currentTimeMillis());
            // The picker opens on the current beginDate; setTime replaces the instant set on the
            // line above.
            calendarBegin.setTime(beginDate);
            beginDatePicker.init(calendarBegin.get(Calendar.YEAR), calendarBegin.get(Calendar.MONTH), calendarBegin.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // DatePicker months are zero-based like Calendar's, so they are passed
                        // unchanged. Calendar.getInstance() carries the current time, so the time
                        // fields are zeroed. Example: picking 5 March passes month 2 and gives 5
                        // March 00:00:00.000.
                        calendar.set(year, month, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        beginDate = calendar.getTime();

                        lbBeginDateSelected.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date));
                    } catch (Exception ex) {
                        log.RegError(ex, "popUpDateRangePickerSection.beginDatePicker.onDateChanged");
                    }
                }
            });

            DatePicker endDatePicker = dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_dpEndDate);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTimeInMillis(System.currentTimeMillis());
            calendarEnd.setTime(endDate);
            // The end picker works the same way, so a chosen end date is stored as the start of
            // that day.
            endDatePicker.init(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        endDate = calendar.getTime();
                        lbEndDateSelected.setText(CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                    } catch (Exception ex) {
                        log.RegError(ex, "popUpDateRangePickerSection.endDatePicker.onDateChanged");
                    }
                }
            });

            TextView title = dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_lbTitle);
            title.setTypeface(SessionManager.CatalogSettingDefault(this).getGeneralSetting_typeFaceFormat());

            Button btnSearch = dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_btnSearch);
            btnSearch.setTypeface(SessionManager.CatalogSettingDefault(this).getGeneralSetting_typeFaceFormat());
            btnSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only a begin date strictly after the end date is rejected, and the dialog
                    // stays open. Picking the same day for both gives equal dates, which pass.
                    if (beginDate.after(endDate)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.catalogClientFilesGridByGroupActivity_msg_beginValidation), Toast.LENGTH_LONG).show();
                    } else {
                        dateRangePickerSectionDialog.dismiss();
                        btnDates.setText(getString(R.string.catalogClientFilesGridByGroupActivity_msg_period) + " " + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + " " + getString(R.string.catalogClientFilesGridByGroupActivity_msg_to) + " " + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                        // The new range is loaded with a fresh task; the previous task, if still
                        // running, is not cancelled.
                        FillClientFilesByUser();
                    }
                }
            });

            Button btnLeave = dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_btnLeave);
            btnLeave.setTypeface(SessionManager.CatalogSettingDefault(this).getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dateRangePickerSectionDialog.dismiss();
                    // The snapshot taken when the dialog opened replaces whatever the pickers set,
                    // and no reload is started.
                    beginDate = lastBeginDate;
                    endDate = lastEndDate;

                    btnDates.setText(getString(R.string.catalogClientFilesGridByGroupActivity_msg_period) + " " + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + " " + getString(R.string.catalogClientFilesGridByGroupActivity_msg_to) + " " + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                }
            });

            // Nothing here is blocking; the dialog's buttons carry on the flow after show returns.
            dateRangePickerSectionDialog.show();
        } catch (Exception ex) {
            log.RegError(ex, "popUpDateRangePickerSection");
        }
    }
    //endregion
}
