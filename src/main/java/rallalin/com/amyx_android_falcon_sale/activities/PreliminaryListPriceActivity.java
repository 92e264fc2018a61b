/*
 * Shows a list of stock items with their prices and gains, either for an existing preliminary list
 * price or for a new one being prepared. Which mode applies depends on whether the intent carries
 * a PreliminaryListPriceID. In view mode the header labels are filled from the saved record, its
 * client and its list price, and the items come from its history. In create mode the items marked
 * for review are shown, and the grid can be searched. The static searchText and
 * stockItemTypeSearch feed each loadStocks task. The create button opens a dialog that starts
 * CreatePreliminaryListPrice, which saves the record, clears the review marks, reloads the grid
 * and syncs.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.PreliminaryListPriceDetailStockItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst.StockItemTypeSearch;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PreliminaryListPriceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PreliminaryListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.PreliminaryListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PreliminaryListPriceActivity extends AppCompatActivity
{
    /**
     * Tag passed to every CustomError built here, including the ones inside the nested static
     * tasks.
     */
    private static final String LOG_TAG = "PreliminaryListPriceActivity";
    private static final int MENU_BACK_BUTTON_ID = Menu.FIRST;
    /**
     * This id is handled in onOptionsItemSelected, but onCreateOptionsMenu does not add an item
     * with it.
     */
    private static final int MENU_ERROR_BUTTON_ID = Menu.FIRST + 1;
    protected static final int MENU_SEARCH_VIEW_ID = Menu.FIRST + 2;

    private CustomError log;
    /**
     * Static, so the current search mode is shared with the nested static tasks;
     * CreatePreliminaryListPrice reads it when it reloads the grid after saving.
     */
    public static StockItemTypeSearch stockItemTypeSearch;
    /**
     * Static, so it outlives a single activity instance; onCreate resets it to empty so a new
     * screen does not start with an old filter.
     */
    public static String searchText = "";
    EditText editSearch;
    /**
     * Copied from the account settings in onCreate; the by-description radio button only searches
     * by description when this is true.
     */
    boolean isSearchByDescriptionActivated = false;
    /**
     * Stays null in create mode; when set, the screen shows a saved record and hides its editing
     * controls and the search menu item.
     */
    String preliminaryListPriceId = null;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The locale code is fixed to "es", so resources load in Spanish whatever the device
        // language is.
        String languajeCode = "es";
        Context context = CustomLocaleHelper.onAttach(newBase, languajeCode);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        log = new CustomError(getApplicationContext(), LOG_TAG);
        // Cleared before anything else, because a previous instance may have left a filter in the
        // static field and the first load at the end of onCreate uses it.
        searchText = "";
        try
        {
            super.onCreate(savedInstanceState);
            CustomFindByView customFindByView = new CustomFindByView(this);
            if(getIntent().hasExtra("PreliminaryListPriceID"))
            {
                preliminaryListPriceId = getIntent().getStringExtra("PreliminaryListPriceID");
            }
            // defecto buscar por nombre
            stockItemTypeSearch = StockItemTypeSearch.ByName;
            //Parametros de configuracion de la Empresa
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);
            // When the account enables description search, the default mode changes from ByName to
            // ByDescription before any listener or load uses it.
            isSearchByDescriptionActivated = accountSettingDefault.getCatalogMain_isSearchByDescriptionActivated();
            if(isSearchByDescriptionActivated) stockItemTypeSearch = StockItemTypeSearch.ByDescription;

            setContentView(R.layout.preliminary_list_price_activity);

            // These calls discard their results; they only run whatever CustomFindByView applies
            // to each header label.
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderCode);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderName);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderPriceBase);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderClientPrice);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderClientPercentageGain);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderClientPercentageDiscount);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderPriceCost);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderPercentageGain);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderFinalPercentageGain);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderFinalPrice);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbClientName);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbComment);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbRegisterDate);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbPeriodAvailable);
            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbListPrices);

            // View mode: hides the create button, the spacer and the cost and gain columns, then
            // fills the header from the stored record.
            if(preliminaryListPriceId != null)
            {
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_btnCreate).setVisibility(View.GONE);
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_txtSpacer).setVisibility(View.GONE);
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderPriceCost).setVisibility(View.GONE);
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderPercentageGain).setVisibility(View.GONE);
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderClientPercentageGain).setVisibility(View.GONE);
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbHeaderFinalPercentageGain).setVisibility(View.GONE);

                try
                {
                    PreliminaryListPriceProvider preliminaryListPriceProvider = new PreliminaryListPriceProvider(getApplicationContext());
                    PreliminaryListPrice preliminaryListPrice = preliminaryListPriceProvider.GetByPK(preliminaryListPriceId);

                    // The text prefixes are hard-coded in Spanish rather than read from string
                    // resources.
                    customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbComment).setText("Observaciones: " + preliminaryListPrice.getComment());
                    customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbRegisterDate).setText("Fecha: " + CustomDate.ConvertDateToString(preliminaryListPrice.getRegisterDate(), CustomDate.DateType.Date));
                    customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbPeriodAvailable).setText("Periodo Vigencia: " + preliminaryListPrice.getPeriodAvailable() + " días");

                    // A null or empty list price id skips the lookup, and the label keeps its
                    // layout text; a GeneralException from the lookup is swallowed with the same
                    // result.
                    if (preliminaryListPrice.getStockItemListPriceId() != null && !preliminaryListPrice.getStockItemListPriceId().equals(""))
                    {
                        try
                        {
                            StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(getApplicationContext());
                            StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetByPK(preliminaryListPrice.getStockItemListPriceId());
                            customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbListPrices).setText("Lista de Precios: " + stockItemListPrice.getName());
                        }
                        catch (GeneralException ex)
                        {
                        }
                    }

                    ClientProvider clientProvider = new ClientProvider(getApplicationContext());
                    // If any lookup here throws GeneralException, the outer catch swallows it, and
                    // the labels set before the failure keep their new text.
                    Client client = clientProvider.GetByPK(preliminaryListPrice.getClientId());
                    customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbClientName).setText("Cliente: " + client.getName());
                }
                catch (GeneralException ex)
                {
                }
            }
            else
            {
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbComment).setVisibility(View.GONE);
                customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbPeriodAvailable).setVisibility(View.GONE);

                try
                {
                    customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbRegisterDate).setText("Fecha: " + CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.Date));
                    try
                    {
                        StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(getApplicationContext());
                        // A missing list price only leaves that label unchanged; the client lookup
                        // below still runs.
                        StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
                        customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbListPrices).setText("Lista de Precios: " + stockItemListPrice.getName());
                    }
                    catch (GeneralException ex)
                    {
                    }

                    ClientProvider clientProvider = new ClientProvider(getApplicationContext());
                    Client client = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                    customFindByView.getTextView_labelGridSmall(R.id.preliminaryListPriceActivity_lbClientName).setText("Cliente: " + client.getName());

                }
                catch (GeneralException ex)
                {
                }
            }

            SessionManager.setActivityTitle(this, getSupportActionBar());
            // Runs after SessionManager.setActivityTitle.
            setTitle("Utilidad de Productos");

            try
            {
                LinearLayout main = (LinearLayout) findViewById(R.id.preliminaryListPriceActivity_llMain);
                // Tapping the empty background closes the soft keyboard.
                main.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            }
            catch (Exception ex)
            {
            }

            Button btnOk = customFindByView.getButtonSmall(R.id.preliminaryListPriceActivity_btnCreate);
            // Saved before the touch listener changes the background, so ACTION_UP and
            // ACTION_CANCEL can put back the exact original drawable.
            final Drawable imageOriginal = btnOk.getBackground();
            btnOk.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // The button works by raw touch events instead of a click listener: DOWN turns
                    // it gray, UP starts the create flow, and UP falls through into CANCEL so both
                    // restore the background.
                    switch (motionEvent.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            Button button = (Button) view;
                            button.setBackgroundResource(R.color.gray);
                            button.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            try
                            {
                                // Runs on every ACTION_UP, even when the finger is lifted outside
                                // the button, because the view keeps getting the gesture once it
                                // has received DOWN.
                                doPreliminaryListPrice();
                            }
                            catch (Exception ex)
                            {
                                log.RegError(ex, "btnCreate.onClick");
                            }
                        }
                        // continúa para restaurar el fondo original
                        case MotionEvent.ACTION_CANCEL:
                        {
                            Button button = (Button) view;
                            button.setBackground(imageOriginal);
                            button.invalidate();
                            break;
                        }
                    }
                    // Returning true consumes every event, including moves, so the button's own
                    // click handling never runs.
                    return true;
                }
            });

            //Busquedas en el grid
            editSearch = (EditText) findViewById(R.id.preliminaryListPriceActivity_txtSearch);
            // Kept in a final local so the anonymous listeners below can pass the activity to new
            // loadStocks tasks.
            final Activity activity = this;
            Button btnSearch = (Button) findViewById(R.id.preliminaryListPriceActivity_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Trimmed and lower-cased with the default locale, so "  Abc " is searched as
                    // "abc"; an all-blank entry becomes empty and only shows the toast.
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if (searchText.length() > 0)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                        // Uses the three-argument constructor, so a search never takes the history
                        // branch, even in view mode.
                        loadStocks loadStocks = new loadStocks(activity, searchText, stockItemTypeSearch);
                        loadStocks.execute();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.preliminaryListPriceActivity_msg_registerInfoToFind), Toast.LENGTH_LONG).show();
                    }
                }
            });

            final RadioButton rb = (RadioButton) findViewById(R.id.preliminaryListPriceActivity_rbtnByDescription);
            rb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With description search disabled for the account, choosing this button still
                    // sets ByName, which is the same mode as the default.
                    if (((RadioButton) v).isChecked())
                    {
                        if(isSearchByDescriptionActivated)
                        {
                            stockItemTypeSearch = StockItemTypeSearch.ByDescription;
                        } else
                        {
                            stockItemTypeSearch = StockItemTypeSearch.ByName;
                        }
                    }

                }
            });

            final RadioButton rbt = (RadioButton) findViewById(R.id.preliminaryListPriceActivity_rbtnByCode);
            rbt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if ((((RadioButton) v).isChecked()))
                    {
                        stockItemTypeSearch = StockItemTypeSearch.ByCode;
                    }

                }
            });

            // Cancelling clears the text field and the static filter, reloads the unfiltered list
            // and hides the search bar.
            final ImageView searchCancel = (ImageView) findViewById(R.id.preliminaryListPriceActivity_imgSearchCancel);
            searchCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                    editSearch.setText("");
                    searchText = "";
                    // With an empty searchText, the task loads the items marked for review, since
                    // this constructor leaves preliminaryListPriceId null.
                    loadStocks loadStocks = new loadStocks(activity, searchText, stockItemTypeSearch);
                    loadStocks.execute();

                    LinearLayout layoutSearchStockItems = (LinearLayout) findViewById(R.id.preliminaryListPriceActivity_llSearchStockItems);
                    layoutSearchStockItems.setVisibility(View.GONE);
                }
            });

            // First load of the grid: with an id it shows the saved record's items, otherwise the
            // items marked for review.
            loadStocks loadStock = new loadStocks(this, searchText, stockItemTypeSearch, preliminaryListPriceId);
            loadStock.execute();
        }
        catch (Exception ex)
        {
            log.RegError(ex, "onCreate");
        }
    }

    /**
     * Checks that a client is selected, then opens a dialog asking for the validity period and a
     * comment; its OK button starts CreatePreliminaryListPrice.
     */
    public void doPreliminaryListPrice()
    {
        try
        {
            //Verificar que un cliente fue elegido.
            try
            {
                // Used only as a check: if GetSelectedToBuy throws GeneralException, a toast asks
                // the user to pick a client and the method returns before the dialog is built.
                ClientProvider clientProvider = new ClientProvider(getApplicationContext());
                Client clientSelectedToBuy = clientProvider.GetSelectedToBuy(AccountManager.companyId);
            }
            catch (GeneralException ex)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.preliminaryListPriceActivity_msg_selectClientToSend), Toast.LENGTH_LONG).show();
                return;
            }

            EditText editNumberDays = new EditText(this);
            // Reads SessionManager.catalogSettingDefault, which must already be set; a null there
            // throws, and the outer catch logs it.
            editNumberDays.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            editNumberDays.setInputType(InputType.TYPE_CLASS_TEXT);

            //Verificar que un cliente fue elegido.
            try
            {
                // Repeats the client check with a different message; this catch takes any
                // Exception, not only GeneralException.
                ClientProvider clientProvider = new ClientProvider(getApplicationContext());
                Client clientSelectedToBuy = clientProvider.GetSelectedToBuy(AccountManager.companyId);
            }
            catch (Exception ex)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.preliminaryListPriceActivity_msg_selectClientToCheckListPrices), Toast.LENGTH_LONG).show();
                return;
            }

            SessionManager.isCallingMainStockChildActivity();

            // custom dialog
            final Dialog preliminaryListPriceCommentDialog = new Dialog(this);
            preliminaryListPriceCommentDialog.setTitle(getString(R.string.preliminaryListPriceActivity_msg_sendInfo));

            preliminaryListPriceCommentDialog.setContentView(R.layout.preliminary_list_price_comment_dialog);

            final CustomFindByView customFindByView = new CustomFindByView(preliminaryListPriceCommentDialog, this);

            customFindByView.getTextView_labelInfoMedium(R.id.preliminaryListPriceCommentDialog_lbPeriodAvailable);
            customFindByView.getTextView_labelInfoMedium(R.id.preliminaryListPriceCommentDialog_lbComment);
            customFindByView.getButtonCustom(R.id.preliminaryListPriceCommentDialog_btnCancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    preliminaryListPriceCommentDialog.dismiss();
                }
            });

            // The period field is prefilled with the account's default number of days.
            final AccountSettingDefault accountSettingDefault = new AccountSettingDefault(getApplicationContext(), AccountManager.accountId);
            EditText txtPeriodAvailable = (EditText) customFindByView.getTextView_custom(R.id.preliminaryListPriceCommentDialog_txtPeriodAvailable);
            txtPeriodAvailable.setText(String.valueOf(accountSettingDefault.getPreliminaryListPrice_periodAvailable()));

            final Activity activity = this;
            customFindByView.getButtonCustom(R.id.preliminaryListPriceCommentDialog_btnOk).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EditText txtPeriodAvailable = (EditText) customFindByView.getTextView_custom(R.id.preliminaryListPriceCommentDialog_txtPeriodAvailable);
                    EditText txtComment = (EditText) customFindByView.getTextView_custom(R.id.preliminaryListPriceCommentDialog_txtComment);
                    try
                    {
                        String comment = "";
                        // An empty comment is saved as an empty string.
                        if (txtComment.getText() != null)
                            comment = txtComment.getText().toString();
                        int periodAvailable = 0;
                        if (txtPeriodAvailable.getText() != null)
                            periodAvailable = Integer.parseInt(txtPeriodAvailable.getText().toString());

                        // The dialog closes as soon as the task is started, without waiting for
                        // it; progress and errors are shown by the task's own progress dialog.
                        CreatePreliminaryListPrice preliminaryListPriceTask = new CreatePreliminaryListPrice(activity, comment, periodAvailable);
                        preliminaryListPriceTask.execute();

                        // cierra el dialog
                        preliminaryListPriceCommentDialog.dismiss();
                    }

                    catch (Exception ex)
                    {
                        log.RegError(ex, "doPreliminaryListPrice.btnOk.setOnClickListener");
                    }
                }
            });

            // display dialog
            preliminaryListPriceCommentDialog.show();
            // Focuses the comment field, not the period field, and forces the soft keyboard open
            // right after the dialog is shown.
            EditText editTextNumberDays = (EditText) customFindByView.getTextView_custom(R.id.preliminaryListPriceCommentDialog_txtComment);
            editTextNumberDays.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTextNumberDays, InputMethodManager.SHOW_FORCED);
        }
        catch (Exception ex)
        {
            log.RegError(ex, "doPreliminaryListPrice");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem miSearch, miBack;
        try
        {
            super.onCreateOptionsMenu(menu);

            // The search item is offered only in create mode, so a saved record cannot be filtered
            // from the menu.
            if(preliminaryListPriceId == null)
            {
                miSearch = menu.add(Menu.NONE, MENU_SEARCH_VIEW_ID, 1, getString(R.string.preliminaryListPriceActivity_msg_search));
                miSearch.setIcon(R.drawable.ic_action_search);
                miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            miBack = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, 1, getString(R.string.preliminaryListPriceActivity_msg_back));
            miBack.setIcon(R.drawable.ic_action_back);
            miBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        catch (Exception ex)
        {
            log.RegError(ex, "onCreateOptionsMenu");
        }
        // Returns true even when adding items failed, so the menu is still shown with whatever
        // items were added.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Sets a static flag before leaving; the menu's back item goes through here too, so both
        // ways out set it.
        SessionManager.isReturnFromClientManagerActivity = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        try
        {
            // Returns true for every id, including ones not handled here.
            switch (item.getItemId())
            {
                case MENU_SEARCH_VIEW_ID:
                {
                    // Shows the hidden search bar, focuses its text field and forces the keyboard
                    // open; the search itself runs from btnSearch.
                    LinearLayout layoutSearchStockItems = (LinearLayout) findViewById(R.id.preliminaryListPriceActivity_llSearchStockItems);
                    layoutSearchStockItems.setVisibility(View.VISIBLE);
                    EditText txtSearch = (EditText) findViewById(R.id.preliminaryListPriceActivity_txtSearch);
                    txtSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtSearch, InputMethodManager.SHOW_FORCED);
                    break;
                }

                case MENU_BACK_BUTTON_ID:
                {
                    onBackPressed();
                    break;
                }

                case MENU_ERROR_BUTTON_ID:
                {
                    intent = new Intent(this, VisorErrorActivity.class);
                    // The Source extra is set to the fixed value "E".
                    intent.putExtra("Source", "E");
                    startActivity(intent);
                    break;
                }

            }
        }

        catch (Exception ex)
        {
            log.RegError(ex, "onOptionsItemSelected");
        }

        return true;
    }

    /**
     * Loads the grid's items in the background and attaches a
     * PreliminaryListPriceDetailStockItemAdapter on the UI thread, or shows a toast and empties
     * the list on error.
     */
    public static class loadStocks extends AsyncTask<Void, Integer, Void>
    {
        Activity activity;
        ListView stockListView;
        /**
         * Stays null until doInBackground fills it.
         */
        List<StockItem> stockEntitiesList = null;
        String searchText;
        /**
         * Any non-null value means failure: onPostExecute then shows it and clears the grid
         * instead of building an adapter.
         */
        String errorMsg;
        CustomError log;
        StockItemTypeSearch stockItemTypeSearch;
        String preliminaryListPriceId = null;

        /**
         * Leaves preliminaryListPriceId null, so this task only searches or lists the items marked
         * for review.
         */
        public loadStocks(Activity activity, String searchText, StockItemTypeSearch stockItemTypeSearch)
        {
            this.searchText = searchText;
            this.activity = activity;
            // The list view is looked up in the constructor, so the task must be created after
            // setContentView and on the UI thread.
            stockListView = (ListView) activity.findViewById(R.id.preliminaryListPriceActivity_lvStockItems);
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            this.stockItemTypeSearch = stockItemTypeSearch;
        }

        public loadStocks(Activity activity, String searchText, StockItemTypeSearch stockItemTypeSearch, String preliminaryListPriceId)
        {
            this.searchText = searchText;
            this.activity = activity;
            stockListView = (ListView) activity.findViewById(R.id.preliminaryListPriceActivity_lvStockItems);
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            this.stockItemTypeSearch = stockItemTypeSearch;
            this.preliminaryListPriceId = preliminaryListPriceId;
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Locks only this task object, so it does not serialize separate task instances.
                synchronized (this)
                {
                    // A non-empty searchText always wins: it searches the catalog by the chosen
                    // mode even when a record id is set. A null searchText throws here and ends in
                    // errorMsg.
                    if (searchText.length() > 0)
                    {
                        StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                        stockEntitiesList = stockItemProvider.GetStockByLikeInfoForInvoice(AccountManager.catalogId, searchText, stockItemTypeSearch);
                        // An empty result is reported as a message, so the grid is cleared and a
                        // "not found" toast shown instead of an empty adapter.
                        if (stockEntitiesList.size() == 0)
                            errorMsg = activity.getString(R.string.preliminaryListPriceActivity_msg_theFindNotFoundStockItems);
                    }
                    else
                    {
                        if(preliminaryListPriceId != null)
                        {
                            PreliminaryListPriceHistoryProvider preliminaryListPriceHistoryProvider = new PreliminaryListPriceHistoryProvider(activity.getApplicationContext());
                            // View mode: the items come from the history record with this id, not
                            // from the live catalog.
                            stockEntitiesList = preliminaryListPriceHistoryProvider.GetByPK(preliminaryListPriceId).getStockItems();
                        }
                        else
                        {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            // With no filter and no id, the list is the catalog's items currently
                            // marked for review.
                            stockEntitiesList = stockItemProvider.GetAllToReview(AccountManager.catalogId);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                log.RegError(ex, "loadStock.doInBackground");
                // The exception message becomes the toast text; if the message is null,
                // onPostExecute takes the adapter branch instead.
                errorMsg = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                if (errorMsg != null)
                {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    stockListView.setAdapter(null);
                }
                else
                {
                    PreliminaryListPriceDetailStockItemAdapter stockItemAdapter;
                    // Saved-record lists use the constructor with a boolean true; other lists pass
                    // searchText to the adapter.
                    if(preliminaryListPriceId != null)
                    {
                        stockItemAdapter = new PreliminaryListPriceDetailStockItemAdapter(activity, stockEntitiesList, true);
                    }
                    else
                    {
                        stockItemAdapter = new PreliminaryListPriceDetailStockItemAdapter(activity, stockEntitiesList, searchText);
                    }

                    // The adapter is attached through CustomListAnimation rather than directly on
                    // the list view.
                    CustomListAnimation.setAdapter(stockListView, stockItemAdapter);
                }
            }
            catch (Exception ex)
            {
                log.RegError(ex, "loadStock.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.preliminaryListPriceActivity_msg_dontCheckStockItems), Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Saves the items marked for review as a new preliminary list price for the selected client. A
     * progress dialog is shown first, then the checks and the insert run in order. Afterwards the
     * task reports any error or refreshes the grid and syncs.
     */
    public static class CreatePreliminaryListPrice extends AsyncTask<Void, Integer, Void>
    {
        String errorMsg;
        Activity activity;
        /**
         * Application context, used for the providers so the background work does not need the
         * activity for database access.
         */
        Context context;
        String comments;
        int periodAvailable;
        CustomError log;
        private ProgressDialog progressDialog;

        public CreatePreliminaryListPrice(Activity activity, String comments, int periodAvailable)
        {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.comments = comments;
            this.periodAvailable = periodAvailable;
            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute()
        {
            // Shown with cancelable set to false, so the user cannot close it; only onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.preliminaryListPriceActivity_msg_generatingInfo), false, false);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                synchronized (this)
                {
                    try
                    {
                        UserProvider userProvider = new UserProvider(context);
                        // The returned user is ignored; a GeneralException here is treated as the
                        // connected user not being valid, and the task stops before any write.
                        userProvider.GetByPK(AccountManager.companyId, AccountManager.username);
                    }
                    catch (GeneralException ex)
                    {
                        errorMsg = activity.getString(R.string.preliminaryListPriceActivity_msg_theUserConectedNotValid);
                        return null;
                    }

                    Client clientSelectedToBuy;
                    try
                    {
                        ClientProvider clientProvider = new ClientProvider(context);
                        // Checked again in the background because the selection may have changed
                        // since the dialog was opened.
                        clientSelectedToBuy = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                    }
                    catch (GeneralException ex)
                    {
                        errorMsg = activity.getString(R.string.preliminaryListPriceActivity_msg_clientSelectedRequired);
                        return null;
                    }

                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                    // The items currently marked for review are the ones saved; none of them means
                    // there is nothing to save, so the task stops with a message.
                    List<StockItem> stockSelectedList = stockItemProvider.GetAllToReview(AccountManager.catalogId);

                    if (stockSelectedList.size() == 0)
                    {
                        errorMsg = activity.getString(R.string.preliminaryListPriceActivity_msg_stockItemSelectedRequired);
                        return null;
                    }


                    PreliminaryListPrice preliminaryListPrice = new PreliminaryListPrice();
                    // The primary key is a new random UUID, so each save creates a separate
                    // record.
                    preliminaryListPrice.setPreliminaryListPriceId(UUID.randomUUID().toString());
                    preliminaryListPrice.setCompanyId(AccountManager.companyId);
                    preliminaryListPrice.setRegisterDate(new Date());
                    preliminaryListPrice.setUsername(AccountManager.username);
                    preliminaryListPrice.setClientId(clientSelectedToBuy.getClientId());
                    // The status id is set to the fixed code "PEN".
                    preliminaryListPrice.setStatusId("PEN");
                    preliminaryListPrice.setMoneyTypeId(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
                    preliminaryListPrice.setComment(comments);
                    preliminaryListPrice.setPeriodAvailable(periodAvailable);
                    CustomTelephonyManager telephonyManager = new CustomTelephonyManager();
                    // The value from CustomTelephonyManager.GetUUID is stored as the record's
                    // transaction id.
                    String __uuidAndroid = telephonyManager.GetUUID(activity);
                    preliminaryListPrice.set__uuidTransaction(__uuidAndroid);

                    //Obtiene la lista de precios que estan para comprar en este momento.
                    try
                    {
                        StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(context);
                        StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
                        preliminaryListPrice.setStockItemListPriceId(stockItemListPrice.getStockItemListPriceId());
                    }
                    catch (GeneralException ex)
                    {
                    }

                    PreliminaryListPriceProvider preliminaryListPriceProvider = new PreliminaryListPriceProvider(context);
                    // The record is inserted together with its item list; if this throws, the
                    // review marks below stay in place and the user can retry.
                    preliminaryListPriceProvider.Insert(preliminaryListPrice, stockSelectedList);

                    // Runs only after a successful insert, so saved items stop appearing as marked
                    // for review.
                    stockItemProvider.ClearAllIsToReview(AccountManager.catalogId);

                    //Recarga la configuracion del catalogo.
                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);

                    // Sets a static flag that the catalog screen reads on resume.
                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                }
            }

            catch (ParseException ex)
            {
                errorMsg = activity.getString(R.string.preliminaryListPriceActivity_msg_dontCreateInfo);
                log.RegError(ex, "CreatePreliminaryListPrice.doInBackground");
            }

            catch (Exception ex)
            {
                errorMsg = activity.getString(R.string.preliminaryListPriceActivity_msg_dontCreateInfo);
                log.RegError(ex, "CreatePreliminaryListPrice.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (errorMsg != null)
            {
                // On failure the error replaces the progress text and stays visible for 3000 ms; a
                // background thread sleeps and then dismisses the dialog.
                progressDialog.setMessage(errorMsg);
                // wait 3 sec to show the message and close progressDialog.
                new Thread()
                {
                    public void run()
                    {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            }
            else
            {
                // The grid is emptied first so the old rows do not stay on screen while the reload
                // runs.
                ListView stockListView = (ListView) activity.findViewById(R.id.preliminaryListPriceActivity_lvStockItems);
                stockListView.setAdapter(null);

                // Reloads with an empty search and the static stockItemTypeSearch. This lists the
                // items marked for review, and their marks were just cleared.
                loadStocks loadStock = new loadStocks(activity, "", stockItemTypeSearch);
                loadStock.execute();

                // Dismissed right after starting the reload, so it does not wait for the new list.
                progressDialog.dismiss();

                // Syncs only when a network is available; a sync failure is logged, not shown, and
                // the record is kept locally in any case.
                if (CustomNetwork.isNetworkAvailable(activity.getApplicationContext()))
                {
                    try
                    {
                        CustomTelephonyManager telephonyManager = new CustomTelephonyManager();
                        String __uuidAndroid = telephonyManager.GetUUID(activity);
                        // Calls SyncActivity.syncAll with the same device id that was saved as the
                        // transaction id.
                        SyncActivity.syncAll(activity, __uuidAndroid, false, true, true);
                    }
                    catch (Exception ex)
                    {
                        log.RegError(ex, "CreatePreliminaryListPrice.onPostExecute");
                    }
                }
            }
        }
    }



}
