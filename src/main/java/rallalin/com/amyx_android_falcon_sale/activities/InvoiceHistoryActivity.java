/*
 * Shows the current company's local history of records in a list and lets the user filter it by
 * free text and by record kind (all, invoices, orders, product returns, samples). onCreate wires
 * the search box, the search-mode buttons and the kind buttons to loadInvoiceHistory, which
 * queries InvoiceHistoryProvider on the UI thread and binds a new adapter. The first load and the
 * optional integration-status refresh run instead through the ShowInvoices background task behind
 * a progress dialog. Both paths read and replace the shared invoiceHistories field, so a status
 * refresh works on whatever list was last loaded. The options menu adds search, sync and daily
 * totals, plus items that depend on account settings.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceHistoryAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceHistoryTotalByDaysAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.WarehouseByStockItemByUserAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistoryTotalByDay;
import rallalin.com.amyx_android_falcon_sale.entities.OrderIntegrationStatus;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the current search mode and kind filter in two fields, so the search button, the cancel
 * icon and every kind button query with the latest combination of both.
 */
public class InvoiceHistoryActivity extends AppCompatActivity {

    private static final String LOG_TAG = "InvoiceHistoryActivity";
    /**
     * Menu item ids offset from Menu.FIRST so each one is distinct; onOptionsItemSelected switches
     * on exactly these values, and an id added here needs a matching case there.
     */
    private static final int MENU_BACK_BUTTON_ID = Menu.FIRST;
    private static final int MENU_SEARCH_VIEW_MAIN_BUTTON_ID = Menu.FIRST + 1;
    private static final int MENU_GET_ORDER_INTEGRATION_STATUS = Menu.FIRST + 2;
    private static final int MENU_GET_TOTALS_BY_DAYS = Menu.FIRST + 3;
    private static final int MENU_GET_STOCK_ITEM_BY_WAREHOUSE = Menu.FIRST + 4;
    private static final int MENU_SYNC_ID = Menu.FIRST + 5;
    private static final int MENU_GET_STOCK_ITEM_PRODUCT_RETURN_SAMPLES = Menu.FIRST + 6;

    /**
     * Controladores para el manejo de errores
     */
    private CustomError log;
    /**
     * Listado con las ordenes locales
     */
    private List<InvoiceHistory> invoiceHistories;
    /**
     * Latest loader task started; kept so onDestroy can dismiss its progress dialog. It is
     * replaced each time the integration-status item is chosen, so only the newest task is
     * tracked.
     */
    private ShowInvoices showInvoices;
    /**
     * Record-kind filter passed to every search; onCreate sets it to ByAll and only the kind radio
     * buttons change it afterwards.
     */
    EnumAndConst.InvoiceHistoryTypeInfo invoiceHistoryTypeInfo;
    /**
     * Field the search text is matched against; onCreate sets it to ByName, and the name, code and
     * date buttons change it without reloading the list.
     */
    EnumAndConst.InvoiceHistoryTypeSearch invoiceHistoryTypeSearch;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs the base context through CustomLocaleHelper with the "es" locale; this has to
        // happen here because attachBaseContext runs before onCreate and before any resource is
        // read.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All of onCreate sits inside one try, so an exception stops the wiring of every later
        // view and is only logged, leaving the screen partly set up.
        try {
            super.onCreate(savedInstanceState);

            // Defaults used until the user clicks one of the mode or kind radio buttons, because
            // those listeners only update the fields on click.
            invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByName;
            invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByAll;

            CustomFindByView customFindByView = new CustomFindByView(this);

            // Phones get a portrait-locked layout. Other devices get the tablet layout, and only
            // there are the grid header labels and the title styled through CustomFindByView.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.invoice_history_activity_phone);
            } else {
                //Se establece el layout
                setContentView(R.layout.invoice_history_activity);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbType);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbClientCode);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbClientName);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbDatetime);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbTotal);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbShowDetail);
                customFindByView.getTextView_labelBoldMediumTitle(R.id.invoiceHistoryActivity_lbTitle);
            }

            //Se instancia el objeto para el manejo de los errores
            log = new CustomError(getApplicationContext(), "InvoiceHistoryActivity");

            //Se establece el título de la ventana
            SessionManager.setActivityTitle(this, getSupportActionBar());

            final Button btnSearch = customFindByView.getButtonCustom(R.id.invoiceHistoryActivity_btnSearch);
            final TextView txtSearch = customFindByView.getTextView_custom(R.id.invoiceHistoryActivity_txtSearch);
            // Captured so the anonymous listeners below can reach the activity for the toast text
            // and the input method service.
            final Activity activity = this;
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimmed and lowercased with the default locale before the search, so for
                    // example "  Perez " is sent as "perez". Text that is empty after trimming
                    // does not search at all and shows a toast asking for input.
                    String textToFind = txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if (textToFind.length() > 0) {

                        // Hides the soft keyboard before the list is rebuilt so the results are
                        // not covered by it.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                        loadInvoiceHistory(textToFind, invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceHistoryActivity_msg_insertInfoToFind), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The three search-mode buttons only change invoiceHistoryTypeSearch; the new mode
            // takes effect on the next search click, not straight away.
            RadioButton _rbtnByName = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByName);
            _rbtnByName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();

                    // Check which radio button was clicked
                    if (checked) {
                        invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByName;
                    }
                }
            });

            RadioButton _rbtnByCode = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByCode);
            _rbtnByCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();

                    // Check which radio button was clicked
                    if (checked) {
                        invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByCode;
                    }
                }
            });
            RadioButton _rbtnByDate = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByDate);
            _rbtnByDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();

                    // Check which radio button was clicked
                    if (checked) {
                        invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByDate;
                    }
                }
            });

            //Se establecen las opciones para mostrar los tipos de filtro de estatus de orden
            final RadioButton rbtnByAll = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByAll);
            final RadioButton rbtnByInvoices = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByInvoice);
            final RadioButton rbtnByOrders = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByOrder);
            final RadioButton rbtnByProductReturn = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByProductReturn);
            final RadioButton rbtnBySample = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnBySample);

            // Each kind button, once checked, sets the kind filter and reloads at once. On phones
            // the other four kind buttons are unchecked explicitly so that only one stays
            // selected; on other devices the listeners leave them alone.
            rbtnByAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByAll;
                        if (SessionManager.isPhone(getApplicationContext())) {
                            rbtnByInvoices.setChecked(false);
                            rbtnByOrders.setChecked(false);
                            rbtnByProductReturn.setChecked(false);
                            rbtnBySample.setChecked(false);
                        }
                        // Reloads with empty text, so the query drops whatever was typed, although
                        // the search field itself keeps its text.
                        loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                    }
                }
            });
            rbtnByInvoices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        if (SessionManager.isPhone(getApplicationContext())) {
                            rbtnByAll.setChecked(false);
                            rbtnByOrders.setChecked(false);
                            rbtnByProductReturn.setChecked(false);
                            rbtnBySample.setChecked(false);
                        }
                        invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByInvoices;
                        loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                    }
                }
            });
            rbtnByOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        if (SessionManager.isPhone(getApplicationContext())) {
                            rbtnByAll.setChecked(false);
                            rbtnByInvoices.setChecked(false);
                            rbtnByProductReturn.setChecked(false);
                            rbtnBySample.setChecked(false);
                        }
                        invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByOrders;
                        loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                    }
                }
            });

            // Account settings decide whether the return filter exists. When it is turned off the
            // button is GONE and never gets a listener, so ByProductReturns can never be chosen
            // from this screen.
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(getApplicationContext(), AccountManager.accountId);
            //Si esta activado el botón para hacer devoluciones se hace visible
            if (accountSettingDefault.getInvoiceMain_isProductReturnActivated()) {
                rbtnByProductReturn.setVisibility(View.VISIBLE);
                rbtnByProductReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean checked = ((RadioButton) view).isChecked();
                        if (checked) {
                            if (SessionManager.isPhone(getApplicationContext())) {
                                rbtnByAll.setChecked(false);
                                rbtnByInvoices.setChecked(false);
                                rbtnByOrders.setChecked(false);
                                rbtnBySample.setChecked(false);
                            }
                            invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByProductReturns;
                            loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                        }
                    }
                });
            } else {
                rbtnByProductReturn.setVisibility(View.GONE);
            }

            // The sample filter follows the same rule as the return filter, using its own account
            // flag.
            if (accountSettingDefault.getInvoiceMain_isProductSampleActivated()) {
                rbtnBySample.setVisibility(View.VISIBLE);
                rbtnBySample.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean checked = ((RadioButton) view).isChecked();
                        if (checked) {
                            if (SessionManager.isPhone(getApplicationContext())) {
                                rbtnByAll.setChecked(false);
                                rbtnByInvoices.setChecked(false);
                                rbtnByOrders.setChecked(false);
                                rbtnByProductReturn.setChecked(false);
                            }
                            invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.BySample;
                            loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                        }
                    }
                });
            } else {
                rbtnBySample.setVisibility(View.GONE);
            }

            // The cancel icon hides the keyboard, clears the text, hides the search section that
            // the menu's search item opened, and reloads with the current mode and kind but no
            // text.
            ImageView imgSearchCancel = customFindByView.getImageView(R.id.invoiceHistoryActivity_imgSearchCancel);
            imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                    // With the field cleared, a later search click only shows the "insert info"
                    // toast until new text is typed.
                    txtSearch.setText("");
                    LinearLayout llSearch = (LinearLayout) findViewById(R.id.invoiceHistoryActivity_llSearchSection);
                    llSearch.setVisibility(View.GONE);
                    loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                }
            });

            //Se cargan las ordenes locales y se muestran en pantalla
            showInvoices = new ShowInvoices(this);
            // Started with the one-argument constructor, which sets isFirstTime, so the task reads
            // every record for the company rather than reusing a list.
            showInvoices.execute();
        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the latest loader's progress dialog if it is still showing when the activity
        // is destroyed, since a dialog left attached to a finished activity's window leaks that
        // window.
        if (showInvoices != null && showInvoices.progressDialog != null && showInvoices.progressDialog.isShowing())
            showInvoices.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            //Se valida si tenemos los datos del catalogo, si se pierden por alguna razón se cierra la ventana
            if (SessionManager.catalogSettingDefault == null) {
                // Closes the screen when SessionManager has no catalog settings on resume; the two
                // dialogs read their fonts from SessionManager.catalogSettingDefault.
                finish();
            }
        } catch (Exception e) {
            log.RegError(e, "onResume");
        }
    }

    /**
     * Synchronous search on the UI thread. It queries by company, text, search mode and kind,
     * replaces invoiceHistories with the result, and binds a fresh adapter without integration
     * status. A later status refresh then works on this filtered list.
     */
    private void loadInvoiceHistory(String textToFind, EnumAndConst.InvoiceHistoryTypeSearch invoiceHistoryTypeSearch, EnumAndConst.InvoiceHistoryTypeInfo invoiceHistoryTypeInfo) {
        try {
            InvoiceHistoryProvider invoiceHistoryProvider = new InvoiceHistoryProvider(getApplicationContext());
            invoiceHistories = invoiceHistoryProvider.GetAllSearch(textToFind, AccountManager.companyId, invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
            // A null result stores null in the field but leaves the previous adapter on screen.
            if (invoiceHistories != null) {
                CustomListAnimation.setAdapter((ListView) findViewById(R.id.invoiceHistoryActivity_lvInvoices), new InvoiceHistoryAdapter(this, invoiceHistories));

                // An empty result still replaces the list, so the user sees an empty list together
                // with the not-found toast.
                if (invoiceHistories.size() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invoiceHistoryActivity_msg_notFound), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Errors here are shown to the user as a toast of the exception message and are not
            // sent to the error log.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param menu menu de la ventana
     * @return boolean
     * @brief Agrega los botones en la parte superior derecha del menu de la ventana
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Items are built in this sequence, all in group 0 with order 1, and each asks to be
            // shown as an action when there is room.
            super.onCreateOptionsMenu(menu);

            // Menú para buscar
            MenuItem item = menu.add(0, MENU_SEARCH_VIEW_MAIN_BUTTON_ID, 1, "Buscar");
            item.setIcon(R.drawable.ic_action_search);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // Menú Sincronizar
            MenuItem itemSync = menu.add(0, MENU_SYNC_ID, 1, getString(R.string.invoiceHistoryActivity_msg_Sync));
            itemSync.setIcon(R.drawable.ic_action_refresh);
            itemSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            //Se muestra el botón con totales por días
            MenuItem itemTotalByDays = menu.add(0, MENU_GET_TOTALS_BY_DAYS, 1, getString(R.string.invoiceHistoryActivity_msg_closeDailyOrders));
            itemTotalByDays.setIcon(R.drawable.ic_action_dialy_close);
            itemTotalByDays.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            //Se valida si se puede pedir el estatus de integración
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);
            // Account settings are read again each time the menu is built. The integration,
            // warehouse-stock and return/sample items are added only when their flags are set, so
            // their cases in onOptionsItemSelected can only be reached then.
            if (accountSettingDefault.getInvoiceMain_isIntegrationStatusActivated()) {
                MenuItem itemStatus = menu.add(0, MENU_GET_ORDER_INTEGRATION_STATUS, 1, getString(R.string.invoiceHistoryActivity_msg_statusIntegration));
                itemStatus.setIcon(R.drawable.ic_check_orders);
                itemStatus.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            // The stock-by-warehouse item is gated by the cash-box order number setting.
            if (accountSettingDefault.getInvoiceMain_isCashBoxOrderNumberActivated()) {
                MenuItem itemStockItemsByWarehouse = menu.add(0, MENU_GET_STOCK_ITEM_BY_WAREHOUSE, 1, getString(R.string.invoiceHistoryActivity_msg_findStockItemsByWarehouse));
                itemStockItemsByWarehouse.setIcon(R.drawable.ic_action_items);
                itemStockItemsByWarehouse.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
            // Added when either samples or returns are enabled, since the screen it opens covers
            // both.
            if (accountSettingDefault.getInvoiceMain_isProductSampleActivated() || accountSettingDefault.getInvoiceMain_isProductReturnActivated()) {
                MenuItem itemStockItemsByWarehouseReturnAndSamples = menu.add(0, MENU_GET_STOCK_ITEM_PRODUCT_RETURN_SAMPLES, 1, getString(R.string.invoiceHistoryActivity_msg_findStockItemsReturnAndSamples));
                itemStockItemsByWarehouseReturnAndSamples.setIcon(R.drawable.ic_action_info);
                itemStockItemsByWarehouseReturnAndSamples.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }

            // Menu para ir hacia atrás
            MenuItem itemBack = menu.add(0, MENU_BACK_BUTTON_ID, 1, getString(R.string.invoiceHistoryActivity_msg_back));
            itemBack.setIcon(R.drawable.ic_action_back);
            itemBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        } catch (Exception e) {
            log.RegError(e, "onCreateOptionsMenu");
        }

        // Returns true even after an exception, so a menu that is only partly filled is still
        // displayed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Sets the shared SessionManager flag before finishing. The menu's back item calls this
        // method too, so both ways out set it.
        SessionManager.isReturnFromClientManagerActivity = true;
        super.onBackPressed();
    }

    /**
     * @brief Agrega las funciones para los botones de la barra de menú
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Se implementan los casos para cada caso de los botones del menu
            switch (item.getItemId()) {
                case MENU_BACK_BUTTON_ID: {
                    // Goes through onBackPressed instead of finish so the SessionManager flag is
                    // also set for this exit.
                    onBackPressed();
                    return true;
                }

                case MENU_SEARCH_VIEW_MAIN_BUTTON_ID: {
                    //Se muestra el campo para ingresar los datos para la búsqueda
                    LinearLayout _ll = (LinearLayout) findViewById(R.id.invoiceHistoryActivity_llSearchSection);
                    _ll.setVisibility(View.VISIBLE);
                    EditText _et = (EditText) findViewById(R.id.invoiceHistoryActivity_txtSearch);
                    _et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The search item shows the hidden search section, focuses its field and
                    // forces the keyboard open, because focus here is requested from code rather
                    // than by a touch.
                    imm.showSoftInput(_et, InputMethodManager.SHOW_FORCED);
                    return true;
                }

                //Se muestra el estatus de la integración de cada una de las ordenes
                case MENU_GET_ORDER_INTEGRATION_STATUS: {
                    //Antes de consultar el estatus se valida si existe internet
                    if (!CustomNetwork.isNetworkAvailable(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.invoiceHistoryActivity_msg_conextionNotFound), Toast.LENGTH_LONG).show();
                    } else {
                        // The two-argument constructor leaves isFirstTime false, so this task
                        // reuses the list currently held, which may be a filtered search result,
                        // and only fills in server status for it. Replacing showInvoices lets
                        // onDestroy see this newest task.
                        showInvoices = new ShowInvoices(this, true);
                        showInvoices.execute();
                    }
                    return true;
                }

                //se muestran los totales agrupados por día
                case MENU_GET_TOTALS_BY_DAYS: {
                    popUpTotalByDaysSection(this);
                    return true;
                }

                //Se muestran los StockItems por almacen
                case MENU_GET_STOCK_ITEM_BY_WAREHOUSE: {
                    popUpStockItemsByWarehouse(this);
                    return true;
                }

                //Se activa el botón para sincronizar todo
                case MENU_SYNC_ID: {
                    //Se actualiza la información
                    SyncActivity.syncAllAfterCreateOrders(this, new CustomTelephonyManager().GetUUID(this), false, false);
                    return true;
                }

                case MENU_GET_STOCK_ITEM_PRODUCT_RETURN_SAMPLES: {
                    // Opens the return-and-samples stock screen as a separate activity, leaving
                    // this screen underneath on the back stack.
                    Intent intent = new Intent(this, InvoiceHistoryReturnAndSamplesActivity.class);
                    startActivity(intent);
                    return true;
                }

                default: {
                    break;
                }
            }
        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }
        // Ids without a case also return true, so no selection is handed on to the superclass
        // handler.
        return true;
    }

    /**
     * Builds a centred dialog with no title, using the phone or tablet layout, listing the stock
     * items the warehouse provider returns for the current company and username. The list is
     * loaded synchronously before the dialog is shown, and grid header labels are styled only on
     * the tablet layout.
     */
    private void popUpStockItemsByWarehouse(Activity activity) {
        try {

            final Dialog _dialog = new Dialog(activity);
            // requestWindowFeature has to come before setContentView, which Android enforces by
            // throwing if content was already set.
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _dialog.getWindow().setGravity(Gravity.CENTER);
            if (SessionManager.isPhone(activity.getApplicationContext())) {
                _dialog.setContentView(R.layout.warehouse_by_stock_items_by_users_layout_phone);
            } else {
                _dialog.setContentView(R.layout.warehouse_by_stock_items_by_users_layout);
            }

            final ListView lv = (ListView) _dialog.findViewById(R.id.warehouseByStockItemsByUsersLayout_listview);
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
            CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
            // Provider call and adapter binding happen on the UI thread, so a slow query delays
            // the dialog opening.
            CustomListAnimation.setAdapter(lv, new WarehouseByStockItemByUserAdapter(activity, new WarehouseProvider(activity.getApplicationContext()).GetAllStockItemsByUsername(AccountManager.companyId, AccountManager.username)));

            CustomFindByView customFindByView = new CustomFindByView(_dialog, activity);

            //Titulo de la ventana
            TextView _title = (TextView) _dialog.findViewById(R.id.warehouseByStockItemsByUsersLayout_lbTitle);
            // Depends on SessionManager.catalogSettingDefault being set; if it is null the call
            // throws and the catch only logs it, so no dialog appears.
            _title.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            _title.setText(activity.getString(R.string.invoiceHistoryActivity_msg_stockItemsByWarehouseTitle));
            if (!SessionManager.isPhone(activity.getApplicationContext())) {
                customFindByView.getTextView_labelGridSmall(R.id.warehouseByStockItemsByUsersLayout_lbStockItemName);
                customFindByView.getTextView_labelGridSmall(R.id.warehouseByStockItemsByUsersLayout_lbQuantity);
                customFindByView.getTextView_labelGridSmall(R.id.warehouseByStockItemsByUsersLayout_lbWarehouseName);
            }

            Button _btnLeave = (Button) _dialog.findViewById(R.id.warehouseByStockItemsByUsersLayout_btnLeave);
            _btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            _btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    _dialog.dismiss();
                }
            });


            _dialog.show();

        } catch (Exception ex) {
            log.RegError(ex, "popUpStockItemsByWarehouse");
        }
    }

    //region totales por días
    private void popUpTotalByDaysSection(Activity activity) {
        try {

            final Dialog _dialog = new Dialog(activity);
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _dialog.getWindow().setGravity(Gravity.CENTER);
            if (SessionManager.isPhone(activity.getApplicationContext())) {
                _dialog.setContentView(R.layout.invoice_history_total_by_days_layout_phone);
            } else {
                _dialog.setContentView(R.layout.invoice_history_total_by_days_layout);
            }
            final ListView lv = (ListView) _dialog.findViewById(R.id.invoiceHistoryTotalByDaysLayout_listview);
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
            CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
            // The same list feeds both the adapter and the general total below, so the two always
            // match.
            List<InvoiceHistoryTotalByDay> lstClosePayments = new InvoiceHistoryProvider(activity.getApplicationContext()).GetTotalByDays(AccountManager.companyId, AccountManager.username, catalogSettingDefault.getInvoiceMain_typeMoneyId(), accountSettingDefault.getInvoiceHistory_totalsByDays());
            CustomListAnimation.setAdapter(lv, new InvoiceHistoryTotalByDaysAdapter(activity, lstClosePayments));

            CustomFindByView customFindByView = new CustomFindByView(_dialog, activity);

            //Titulo de la ventana
            TextView _title = (TextView) _dialog.findViewById(R.id.invoiceHistoryTotalByDaysLayout_lbTitle);
            _title.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            _title.setText(activity.getString(R.string.invoiceHistoryActivity_msg_CloseDayliOrderTitle));
            if (!SessionManager.isPhone(activity.getApplicationContext())) {
                //Se establecen los leiblos para la rejilla
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbOrderDate);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotal);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbQuantity);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalDiscount);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalShippingCost);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalTaxes);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalToPay);
            }
            //Se obtiene el total general por la suma de los totales en todos los dias
            double _generalTotal = 0;
            // Adds up each day's TotalToPay; for example, days of 120.50 and 79.50 give 200.0. An
            // empty list gives 0. If the provider returned null, this loop would throw and the
            // catch would log it without showing the dialog.
            for (InvoiceHistoryTotalByDay totalByDay : lstClosePayments) {
                _generalTotal += totalByDay.getTotalToPay();
            }

            //Se muestra el total general
            String _moneyName = new EnumAndConst().getMoneyTypeCurrency(catalogSettingDefault.getInvoiceMain_typeMoneyId());
            customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbGeneralTotalToPay);
            TextView _generalTotalValue = (TextView) customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_txtGeneralTotalToPay);
            // The value text is the money type's currency string followed by the formatted total,
            // with the same currency string passed to the formatter.
            _generalTotalValue.setText(_moneyName + CustomDecimalFormat.FormatIntegerToString(_generalTotal, _moneyName));

            Button _btnLeave = (Button) _dialog.findViewById(R.id.invoiceHistoryTotalByDaysLayout_btnLeave);
            _btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            _btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _dialog.dismiss();
                }
            });

            _dialog.show();

        } catch (Exception ex) {
            log.RegError(ex, "popUpTotalByDaysSection");
        }
    }
    //endregion

    /**
     * @class ShowInvoices
     * @brief Clase que carga las ordenes locales y, si se pide, su estatus de integración.
     */
    public class ShowInvoices extends AsyncTask<Void, Integer, Void> {

        /**
         * Created in onPreExecute on the UI thread and read by the outer onDestroy, which checks
         * it for null because the task may not have started yet.
         */
        private ProgressDialog progressDialog;
        /**
         * When non-null, onPostExecute shows it as a toast instead of binding the list. It is set
         * when no records exist or to the exception message on failure; a failure whose message is
         * null leaves it null, so the list is bound anyway.
         */
        private String msgErrors;
        //Context en el cual se trabaja
        private Context context;
        /**
         * The activity owns the progress dialog and supplies the device id sent to the server.
         */
        private Activity activity;
        /**
         * True only when the two-argument constructor gets true; it selects the dialog message,
         * the server call and the adapter's status mode.
         */
        private boolean withIntegrationStatus = false;
        private boolean isFirstTime = false;

        //Constructor
        public ShowInvoices(Activity _activity) {
            activity = _activity;
            context = activity.getApplicationContext();
            isFirstTime = true;
        }

        /**
         * Used for the status refresh; isFirstTime stays false, so doInBackground keeps the list
         * the activity already holds.
         */
        public ShowInvoices(Activity _activity, boolean _withIntegrationStatus) {
            activity = _activity;
            context = activity.getApplicationContext();
            withIntegrationStatus = _withIntegrationStatus;
        }

        @Override
        protected void onPreExecute() {
            //Creación de la ventana de progreso
            if (withIntegrationStatus) {
                // Message depends on whether status is fetched. The dialog is not indeterminate
                // and not cancelable, so the user cannot close it while the task runs.
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.invoiceHistoryActivity_msg_getStatusFromServer), false, false);
            } else {
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.invoiceHistoryActivity_msg_getInfo), false, false);
            }

            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            //Instancia de la base de datos local
            InvoiceHistoryProvider invoicesHistoryProvider = new InvoiceHistoryProvider(getApplicationContext());
            try {

                synchronized (this) {

                    // Only the first run reads every company record from the database; later runs
                    // work on the list already in the shared field.
                    if (isFirstTime) {
                        invoiceHistories = invoicesHistoryProvider.GetAll(AccountManager.companyId);
                    }

                    // An empty list sets the not-found message, so no server call is made and
                    // onPostExecute does not bind the list.
                    if (invoiceHistories.size() == 0) {
                        msgErrors = getString(R.string.invoiceHistoryActivity_msg_orderNotFound);
                    } else {

                        // Builds one request entry per local record holding only its order id, in
                        // the same order as the list.
                        if (withIntegrationStatus) {
                            APISyncProvider apiSyncProvider = new APISyncProvider();
                            List<OrderIntegrationStatus> _lst = new ArrayList<>();
                            for (InvoiceHistory order : invoiceHistories) {
                                OrderIntegrationStatus status = new OrderIntegrationStatus();
                                status.setOrderId(order.getOrderId());
                                _lst.add(status);
                            }
                            //Se obtiene el estatus de la integración para cada una de las ordenes
                            List<OrderIntegrationStatus> integrationStatusResult = apiSyncProvider.GetIntegrationStatus(context, _lst, AccountManager.accountId, AccountManager.passwordAccount, AccountManager.companyId, new CustomTelephonyManager().GetUUID(activity));
                            // Results are applied by position, the i-th result to the i-th local
                            // record, so matching depends on the server answering in request
                            // order. Only as many records as there are results are updated.
                            for (int i = 0; i < integrationStatusResult.size(); i++) {
                                invoiceHistories.get(i).setIntegrationStatusId(integrationStatusResult.get(i).getIntegrationStatusId());
                                invoiceHistories.get(i).setIntegrationStatus(integrationStatusResult.get(i).getIntegrationStatus());
                                invoiceHistories.get(i).setOrderNumber(integrationStatusResult.get(i).getOrderNumber());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Logs the error and keeps its message so that onPostExecute reports it instead of
                // binding the list.
                log.RegError(ex, "ShowInvoices.doInBackground");
                msgErrors = ex.getMessage();
            }
            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            //Si hubo errores se muestra el mensaje, si no se muestran las ordenes
            if (msgErrors != null) {
                Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
            } else {
                // Binds a new adapter and tells it whether integration status was fetched, so the
                // fetched status and order numbers are used only after a status refresh.
                if (invoiceHistories != null) {
                    ListView lv = (ListView) findViewById(R.id.invoiceHistoryActivity_lvInvoices);
                    InvoiceHistoryAdapter completeInvoiceAdapter = new InvoiceHistoryAdapter(InvoiceHistoryActivity.this, invoiceHistories);
                    completeInvoiceAdapter.SetWithIntegrationStatus(withIntegrationStatus);
                    CustomListAnimation.setAdapter(lv, completeInvoiceAdapter);
                }
            }
            //Y se elimina la ventana de progreso
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
