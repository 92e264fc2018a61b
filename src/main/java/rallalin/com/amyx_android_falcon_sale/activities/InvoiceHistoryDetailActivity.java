/*
 * Shows one stored order read-only, with its header, totals and lines, and offers the follow-up
 * actions its intent flags allow: invoicing the order, copying it, continuing a draft, editing a
 * purchase order number, emailing, sharing or Bluetooth printing it. onCreate copies the intent
 * extras and the client's credit state into fields, picks the phone or tablet layout, wires the
 * buttons, and starts the loadInfo task last, which fills the views in the background. The dialog
 * handlers read those same fields later. Writes go through OrderProvider, and a successful write
 * clears SessionManager.catalogSettingDefault and then either runs SyncActivity.syncAll or closes
 * the screen. CreateInvoiceFromPreform does the copy and continue work off the UI thread and
 * finishes the activity when it succeeds.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceDetailStockItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomBluetooth;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomShare;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.OrderProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Activity built around orderId. Every load, print, email and edit action looks the order up again
 * by that id instead of holding the loaded entity, so the id must be set before any of them run.
 */
public class InvoiceHistoryDetailActivity extends AppCompatActivity
{
    /**
     * Menu item ids are offsets from Menu.FIRST, and onOptionsItemSelected switches on them, so
     * the four values must stay distinct; all four items are added with the same order value of 1.
     */
    private static final int MENU_ERROR_BUTTON_ID = Menu.FIRST + 2;
    private static final int MENU_PRINT_BUTTON_ID = Menu.FIRST + 1;
    private static final int MENU_BACK_BUTTON_ID = Menu.FIRST;
    private static final int MENU_SEND_ORDER_EMAIL_BUTTON_ID = Menu.FIRST + 3;

    /**
     * Created at the start of onCreate and shared by the button, dialog and
     * CreateInvoiceFromPreform handlers, which all log through it.
     */
    private CustomError log;
    private static final String LOG_TAG = "InvoiceHistoryDetailActivity";

    /**
     * Stays "" when the intent has no OrderID extra; loadInfo, the menu actions and every
     * OrderProvider call use it as the key.
     */
    private String orderId;
    /**
     * Keeps the running load task so onDestroy can cancel it and close its dialog; the field has
     * the same name as the nested class it holds.
     */
    private loadInfo loadInfo;
    /**
     * isInvoice defaults to true, and isDraft and isProductReturn default to false. Together they
     * decide which button branch onCreate wires and whether the purchase order number button is
     * shown.
     */
    private boolean isInvoice;
    private boolean isDraft;
    private boolean isProductReturn;

    /**
     * Filled from the client record when a ClientID extra is present. Both are passed to
     * UpdateInvoiceToOrder, and isCreditClose also turns the action button red and adds a
     * confirmation step in showInvoiceOptions.
     */
    private boolean isCreditClose;
    private double clientCredit;
    /**
     * Start empty so setComments can call length() on them when the intent carries no Comment or
     * PurchaseOrderNumber extra; editPurchaseOrderNumber later replaces purchaseOrderNumber.
     */
    private String comment  = "";
    private String purchaseOrderNumber  = "";

    /**
     * Wraps the base context through CustomLocaleHelper with "es" before the activity is created,
     * so every getString in this class resolves against that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
            super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Built before super.onCreate so the outer catch can log even a failure inside the
        // framework call.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try
        {
            super.onCreate(savedInstanceState);
            CustomFindByView customFindByView = new CustomFindByView(this);
            // Chooses between the phone and tablet layouts; on a phone it also enlarges the
            // total-to-pay text further down.
            boolean isPhone = SessionManager.isPhone(getApplicationContext());

            //region SETCONTEXTVIEW
            if(isPhone)
            {//Telefono
                // The phone layout is locked to portrait, and its header details scroll view is
                // collapsible. The toggle shows "<<" while the details are visible and ">>" while
                // they are hidden, and does nothing if the layout has no such view.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.invoice_main_fragment_phone);
                final Button btnInvoiceDetails = (Button) customFindByView.getButtonSmall(R.id.invoiceMainFragment_btnDetails);
                btnInvoiceDetails.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            ScrollView scrollView = (ScrollView)findViewById(R.id.invoiceMainFragment_scrollView);
                            if(scrollView != null)
                            {
                                if(scrollView.getVisibility()== View.GONE)
                                {
                                    scrollView.setVisibility(View.VISIBLE);
                                    btnInvoiceDetails.setText("<<");
                                }
                                else
                                {
                                    scrollView.setVisibility(View.GONE);
                                    btnInvoiceDetails.setText(">>");
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            log.RegError(e, "btnAddInvoice.onClick");
                        }
                    }
                });
            }
            else
            {//Tablet
                // The tablet layout has a grid header; the header labels are fetched through
                // CustomFindByView, and the stock quantity column is always hidden on this screen.
                setContentView(R.layout.invoice_main_fragment);

                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderPrice);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantities);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderTotal);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderDiscountPercentage);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderApplyTaxes);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.GONE);

                // When the setting is on, the name column is shown with weight 1 and the code
                // column gets a fixed width of 150 pixels with weight 0. When it is off, the name
                // column is hidden with weight 0 and the code column takes weight 1, filling the
                // width the name would have used.
                if(SessionManager.catalogSettingDefault.getInvoiceMain_showNameInColumn())
                {//Mostrar el Nombre alado del Codigo en una misma columna
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.VISIBLE);
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams (150, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
                }
                else//No Mostrar el Nombre en otra columna
                {
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.GONE);
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                }
            }
            //endregion

            orderId = "";
            // Each field is overwritten only when its extra exists, so a missing extra keeps the
            // default set here or in the field declaration.
            isInvoice = true;
            if(getIntent().hasExtra("OrderID"))
                orderId = getIntent().getStringExtra("OrderID");
            if(getIntent().hasExtra("IsInvoice"))
                isInvoice = getIntent().getBooleanExtra("IsInvoice", true);
            if(getIntent().hasExtra("IsDraft"))
                isDraft = getIntent().getBooleanExtra("IsDraft", false);
            if(getIntent().hasExtra("IsProductReturn"))
                isProductReturn = getIntent().getBooleanExtra("IsProductReturn", false);
            if(getIntent().hasExtra("Comment"))
                comment = getIntent().getStringExtra("Comment");
            if(getIntent().hasExtra("PurchaseOrderNumber"))
                purchaseOrderNumber = getIntent().getStringExtra("PurchaseOrderNumber");

            try
            {
                // Only a GeneralException from the client lookup is absorbed, leaving credit
                // closed false and clientCredit at 0. Any other failure falls to the outer catch,
                // which logs it and skips the rest of onCreate, including starting loadInfo.
                if(getIntent().hasExtra("ClientID"))
                {
                    String clientID = getIntent().getStringExtra("ClientID");
                    Client client = new ClientProvider(getApplicationContext()).GetByPK(clientID);
                    isCreditClose = client.isCreditClose();
                    clientCredit = client.getClientCredit();
                }
            }
            catch (GeneralException ge)
            {
                isCreditClose = false;
            }

            //TITULO
            SessionManager.setActivityTitle(this, getSupportActionBar());
            //REGION ONTOUCHLISTENER
            try
            {
                // Tapping the main layout's background hides the soft keyboard. If the layout or
                // the listener setup throws, the error is dropped and the setup continues.
                LinearLayout linearLayout = (LinearLayout)findViewById(R.id.invoiceMainFragment_llMain);
                linearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            }
            catch(Exception ex)
            {
            }
            //ENDREGION

            //region CATALOGO DE CONTROLES
            TextView textCodeTitle = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbInfoTitle);
            // Each label and text view is looked up through CustomFindByView; only txtTotalToPay
            // is used afterwards in onCreate, and the values are filled by loadInfo.onPostExecute.
            TextView lbUserName = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbUsername);
            TextView txtUserName = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtUsername);
            TextView lbCreationDate = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbCreationDate);
            TextView textCreationDate = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtCreationDate);
            TextView lbClientName = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbClientName);
            TextView txtClientName = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtClientName);
            TextView txtListPrice = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtListPrice);
            TextView lbDetailInfo = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbDetailTitle);
            TextView txtTotalStockItems = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTotalLines);
            TextView lbSubTotal = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbSubTotal);
            TextView txtSubTotal = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtSubTotal);
            TextView lbDiscount = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbDiscount);
            TextView txtDiscount = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtDiscount);
            TextView lbTaxes = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTaxes);
            TextView textTaxes = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtTaxes);
            TextView textShippingCost = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbShippingCost);
            TextView txtShippingCost = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtShippingCost);
            TextView lbTotalToPay = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTotalToPayTitle);
            TextView txtTotalToPay = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_txtTotalToPay);
            // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX to keep units
            // consistent; for example a 30 px total becomes 35 px on phones.
            if(isPhone)
                txtTotalToPay.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTotalToPay.getTextSize()+5);
            //endregion

            //region BOTON OPCIONES [FACTURAR, SALDOCLOSE, PRODUCTRETURN]
            Button btnAddInvoice = customFindByView.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice);
            // This branch covers a stored order that is neither an invoice nor a draft, where the
            // button opens showInvoiceOptions. The background is cast to GradientDrawable and
            // tinted red for a closed-credit client or sky blue otherwise.
            if(!isInvoice && !isDraft)
            {
                GradientDrawable shape = (GradientDrawable) btnAddInvoice.getBackground();
                if(isCreditClose)
                    shape.setColor(getResources().getColor(R.color.android_red));
                else
                    shape.setColor(getResources().getColor(R.color.android_bluesky));

                // The background is saved because ACTION_DOWN replaces it with a plain gray
                // resource; ACTION_UP and ACTION_CANCEL both restore it.
                final Drawable lastBackgroundImage = btnAddInvoice.getBackground();
                btnAddInvoice.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Only ACTION_UP runs the action, so a cancelled gesture restores the look
                        // without firing. Returning true consumes every event, so the button's own
                        // click handling never runs and the action lives here.
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                Button buttonDown = (Button) v;
                                buttonDown.setBackgroundResource(R.color.gray);
                                buttonDown.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if(event.getAction()== MotionEvent.ACTION_UP)
                                {
                                    try
                                    {
                                        showInvoiceOptions();
                                    }
                                    catch (Exception e)
                                    {
                                        log.RegError(e, "btnAddInvoice.onClick");
                                    }
                                }
                                Button buttonUp = (Button) v;
                                buttonUp.setBackground(lastBackgroundImage);
                                buttonUp.invalidate();
                                break;
                        }
                        return true;
                    }
                });
            }
            else
            {
                // Invoices and drafts share this branch. The text is set to the copy label and
                // then replaced by the continue label for drafts, matching the action chosen on
                // release.
                final Drawable lastBackgroundImage = btnAddInvoice.getBackground();
                btnAddInvoice.setText(getString(R.string.invoiceHistoryDetailActivity_msg_createCopy));
                if(isDraft)
                    btnAddInvoice.setText(getString(R.string.invoiceHistoryDetailActivity_msg_orderContinued));
                btnAddInvoice.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                Button buttonDown = (Button) v;
                                buttonDown.setBackgroundResource(R.color.gray);
                                buttonDown.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if(event.getAction()== MotionEvent.ACTION_UP)
                                {
                                    try
                                    {
                                        // A draft continues through editPreform with the delete
                                        // flag set to true; any other order asks for confirmation
                                        // before copying with the flag set to false.
                                        if(isDraft)
                                        {
                                            continueInvoiceDraft();
                                        }
                                        else
                                        {
                                            createCopyInvoice();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        log.RegError(e, "btnAddInvoice.onClick");
                                    }
                                }
                                Button buttonUp = (Button) v;
                                buttonUp.setBackground(lastBackgroundImage);
                                buttonUp.invalidate();
                                break;
                        }
                        return true;
                    }
                });
            }

            // Only product returns get the second button, with a fixed label, which opens
            // editPurchaseOrderNumber. The press-and-release handling is the same as on the main
            // button; for other orders the button is hidden.
            if(isProductReturn)
            {
                final Button btnCreateProductReturn = customFindByView.getButtonSmall(R.id.invoiceMainFragment_btnCreateProductReturn);
                btnCreateProductReturn.setVisibility(View.VISIBLE);
                final Drawable lastBackgroundImage = btnCreateProductReturn.getBackground();
                btnCreateProductReturn.setText("Número de Factura");
                final Activity activity = this;
                btnCreateProductReturn.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                Button buttonDown = (Button) v;
                                buttonDown.setBackgroundResource(R.color.gray);
                                buttonDown.invalidate();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                if(event.getAction()== MotionEvent.ACTION_UP)
                                {
                                    try
                                    {
                                        editPurchaseOrderNumber(activity);
                                    }
                                    catch (Exception e)
                                    {
                                        log.RegError(e, "btnCreateProductReturn.onClick");
                                    }
                                }
                                Button buttonUp = (Button) v;
                                buttonUp.setBackground(lastBackgroundImage);
                                buttonUp.invalidate();
                                break;
                        }
                        return true;
                    }
                });
            }
            else
            {
                final Button btnCreateProductReturn = customFindByView.getButtonSmall(R.id.invoiceMainFragment_btnCreateProductReturn);
                btnCreateProductReturn.setVisibility(View.GONE);
            }
            //endregion

            //region OCULTAR BOTONES [CREAR BORRADOR, CREAR MUESTRA, CREAR PREPEDIDO]
            final Button btnCreateDraft = customFindByView.getButtonSmall(R.id.invoiceMainFragment_btnCreateDraft);
            btnCreateDraft.setVisibility(View.GONE);
            final Button btnCreateSample = customFindByView.getButtonSmall(R.id.invoiceMainFragment_btnSample);
            btnCreateSample.setVisibility(View.GONE);
            final Button btnSetInvoiceToPreform = customFindByView.getButtonSmall(R.id.invoiceMainFragment_btnCreatePreform);
            btnSetInvoiceToPreform.setVisibility(View.GONE);
            //endregion

            //region COMENTARIOS
            //Colocar comentarios en la factura
            TextView lbComments = customFindByView.getTextView_labelInfoSmall(R.id.invoiceMainFragment_lbComments);
            lbComments.setVisibility(View.VISIBLE);
            setComments(this, comment, purchaseOrderNumber);
            //endregion

            //Informacion para crear la Factura ( del Objeto order )
            //region InformationHeader [ INFORMACION DE LA FACTURA ]
            (loadInfo = new loadInfo(InvoiceHistoryDetailActivity.this, orderId)).execute();
            //endregion
        }
        catch (Exception ex)
        {
            log.RegError(ex, "onCreate");
        }
    }

    /**
     * The dialog's positive button tries to turn the stored order into an invoice; its negative
     * button skips the check and goes straight to editPreform with no draft deletion.
     */
    public void showInvoiceOptions()
    {
        //HACER INVOICE
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        String msg = getString(R.string.invoiceHistoryDetailActivity_msg_whatToDoWith);
        final Activity activity = this;
        adb.setTitle(getString(R.string.invoiceHistoryDetailActivity_msg_invoiceTitle)).setMessage(msg)
        .setPositiveButton(getString(R.string.invoiceHistoryDetailActivity_msg_invoiceBtn), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    OrderProvider orderProvider = new OrderProvider(getApplicationContext());
                    try
                    {
                        // IsValidToUpdateInvoiceToOrder receives the order and the configured
                        // number of valid days. A false result does nothing, while true leads to
                        // the comment prompt, preceded by an extra confirmation when the client's
                        // credit is closed.
                        if(orderProvider.IsValidToUpdateInvoiceToOrder(orderProvider.GetByPK(orderId), new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_daysValidToDoInvoiceToOrder()))
                        {
                            if(isCreditClose)
                            {
                                new AlertDialog.Builder(activity)
                                        .setTitle(activity.getString(R.string.invoiceHistoryDetailActivity_msg_creditClosedTitle))
                                        .setMessage(activity.getString(R.string.invoiceHistoryDetailActivity_msg_creditCloseQuestion))
                                        .setPositiveButton(activity.getString(R.string.invoiceHistoryDetailActivity_msg_acceptBtn), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                try
                                                {
                                                    //COLOCAR OBSERVACIONES
                                                    setObservationBeforeCreateInvoice();
                                                }
                                                catch (Exception e)
                                                {
                                                    log.RegError(e, "btnAddInvoice.setOnClickListener");
                                                }
                                            }
                                        })
                                        .setNegativeButton(activity.getString(R.string.invoiceHistoryDetailActivity_msg_cancelBtn), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                            }
                                        })
                                        .show();
                            }
                            else
                            {
                                setObservationBeforeCreateInvoice();
                            }
                        }
                    }
                    catch (GeneralException ge)
                    {//No se puede actualizar
                        AlertDialog.Builder ubuilder = new AlertDialog.Builder(activity);
                        ubuilder.setMessage(ge.getMessage() + " " + getString(R.string.invoiceHistoryDetailActivity_msg_editInvoiceQuestion)).setPositiveButton(activity.getString(R.string.invoiceHistoryDetailActivity_msg_yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    editPreform(orderId, false);
                                }
                                catch (Exception e)
                                {
                                    log.RegError(e, "setPreformToInvoice.setOnLongClickListener");
                                }
                            }
                        }).setNegativeButton(activity.getString(R.string.invoiceHistoryDetailActivity_msg_no), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //no colocar la informacion
                            }
                        });
                        AlertDialog alert = ubuilder.create();
                        alert.show();
                    }
                }
                catch (Exception ex)
                {
                    log.RegError(ex, "setPreformToInvoice.setOnLongClickListener");
                }
            }
        }).setNegativeButton(getString(R.string.invoiceHistoryDetailActivity_msg_editInvoice), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    editPreform(orderId, false);
                }
                catch (Exception e)
                {
                    log.RegError(e, "setPreformToInvoice.setOnLongClickListener");
                }
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * Passes true so CreateInvoiceFromPreform hands the delete-draft flag to
     * EditInvoiceToCreateOrder.
     */
    public void continueInvoiceDraft()
    {
        editPreform(orderId, true);
    }

    /**
     * Asks for confirmation only; yes runs editPreform without deleting a draft, and no just
     * closes the dialog.
     */
    public void createCopyInvoice()
    {
        //HACER INVOICE
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        String msg = getString(R.string.invoiceHistoryDetailActivity_msg_doYouWantCopyInvoice);
        adb.setTitle(getString(R.string.invoiceHistoryDetailActivity_msg_invoiceTitle)).setMessage(msg)
        .setPositiveButton(getString(R.string.invoiceHistoryDetailActivity_msg_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    editPreform(orderId, false);
                }
                catch (Exception e)
                {
                    log.RegError(e, "setPreformToInvoice.setOnLongClickListener");
                }
            }
        }).setNegativeButton(getString(R.string.invoiceHistoryDetailActivity_msg_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * Prompts for the invoice comment, prefilled with the comment from the intent. On accept, the
     * typed text goes into a local variable that shadows the field, so the field and the label
     * keep the old comment.
     */
    public void setObservationBeforeCreateInvoice()
    {
        final Activity activity = this;
        final EditText input = new EditText(this);

        Typeface typeFace = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();
        input.setTypeface(typeFace);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(comment);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.invoiceHistoryDetailActivity_msg_comments))
                .setMessage(getString(R.string.invoiceHistoryDetailActivity_msg_insertCommentToDoInvoice))
                .setView(input)
                .setPositiveButton(getString(R.string.invoiceHistoryDetailActivity_msg_acceptBtn), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try
                        {
                            String comment = "";
                            if(input.getText() != null)
                                comment = input.getText().toString();
                            // Converts the order into an invoice with the credit state read in
                            // onCreate. If this throws, the catch below logs it, and the screen
                            // neither syncs nor closes.
                            new OrderProvider(getApplicationContext()).UpdateInvoiceToOrder(orderId, isCreditClose, clientCredit, comment);
                            // Cleared once the write succeeds. editPurchaseOrderNumber checks this
                            // setting for null before reading the typeface.
                            SessionManager.catalogSettingDefault = null;
                            // With automatic sync on and a network available, syncAll takes over
                            // and this method does not finish the activity. With sync off or no
                            // network, the screen just closes.
                            if(new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_isSyncAutomaticActivated())
                            {
                                if(CustomNetwork.isNetworkAvailable(activity.getApplicationContext()))
                                {
                                    try
                                    {
                                        SyncActivity.syncAll(activity, new CustomTelephonyManager().GetUUID(activity), false, true, true);
                                    }
                                    catch (Exception ex)
                                    {
                                        log.RegError(ex, "onPostExecute");
                                    }
                                }
                                else
                                {
                                    activity.finish();
                                }
                            }
                            else
                            {
                                activity.finish();
                            }
                        }
                        catch (Exception e)
                        {
                            log.RegError(e, "setObservationBeforeCreateInvoice");
                        }
                    }
                }).setNegativeButton(getString(R.string.invoiceHistoryDetailActivity_msg_cancelBtn), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Canceled.
                    }
                })
                .show();
    }

    /**
     * Exceptions thrown while creating or starting the task are logged and shown as a long toast.
     * Errors inside the task's background work are reported by the task itself in onPostExecute.
     */
    private void editPreform(String orderId, boolean isDeleteinvoiceDraft)
    {
        try
        {
            new CreateInvoiceFromPreform(this, orderId, isDeleteinvoiceDraft).execute();
        }
        catch (Exception ex)
        {
            log.RegError(ex, "editPreform");
            Toast msg = Toast.makeText(getApplicationContext(), getString(R.string.invoiceHistoryDetailActivity_msg_dontEditInvoice), Toast.LENGTH_LONG);
            msg.show();
        }
    }

    /**
     * A load still running is cancelled, and its progress dialog, which a failed load keeps up
     * for three more seconds, is closed with the screen.
     */
    @Override
    protected void onDestroy()
    {
        if (loadInfo != null)
        {
            loadInfo.cancel(false);
            if (loadInfo.progressDialog != null && loadInfo.progressDialog.isShowing())
                loadInfo.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The email and back items are always added; the bug viewer and print items only when the
     * Bluetooth invoice setting is active. The method returns true even after an exception, so a
     * partly built menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            super.onCreateOptionsMenu(menu);
            MenuItem itemDeleteOrderAll = menu.add(0, MENU_SEND_ORDER_EMAIL_BUTTON_ID, 1, getString(R.string.invoiceHistoryDetailActivity_msg_sendEmail));
            itemDeleteOrderAll.setIcon(R.drawable.ic_action_mail);
            itemDeleteOrderAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if(new AccountSettingDefault(getApplicationContext(), AccountManager.accountId).getInvoiceBluetooth_isActive())
            {
                itemDeleteOrderAll = menu.add(0, MENU_ERROR_BUTTON_ID, 1, getString(R.string.invoiceHistoryDetailActivity_msg_bugs));
                itemDeleteOrderAll.setIcon(R.drawable.ic_action_bug);
                itemDeleteOrderAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                itemDeleteOrderAll = menu.add(0, MENU_PRINT_BUTTON_ID, 1, getString(R.string.invoiceHistoryDetailActivity_msg_print));
                itemDeleteOrderAll.setIcon(R.drawable.ic_printer_icon);
                itemDeleteOrderAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            itemDeleteOrderAll = menu.add(0, MENU_BACK_BUTTON_ID, 1, getString(R.string.invoiceHistoryDetailActivity_msg_back));
            itemDeleteOrderAll.setIcon(R.drawable.ic_action_back);
            itemDeleteOrderAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        catch (Exception ex)
        {
            log.RegError(ex, "onCreateOptionsMenu");
        }
        return true;
    }

    /**
     * Sets the session flag before leaving. The menu's back item calls this method too, so both
     * ways out set it.
     */
    @Override
    public void onBackPressed() {
        SessionManager.isReturnFromClientManagerActivity = true;
        super.onBackPressed();
    }

    //REGCION MENUIKONBAR
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        try
        {
            switch(menuItem.getItemId())
            {
                case MENU_ERROR_BUTTON_ID:
                    // Opens the error viewer with the Source extra set to "E".
                    Intent visorIntent = new Intent(this, VisorErrorActivity.class);
                    visorIntent.putExtra("Source", "E");
                    startActivity(visorIntent);
                    break;
                // Reloads the invoice history by orderId, using the same line-date setting as
                // loadInfo, and prints it. On failure a toast is shown and the exception is
                // rethrown so the outer catch also logs it.
                case MENU_PRINT_BUTTON_ID:
                    try
                    {
                        new CustomBluetooth(this).PrintBluetoothInvoice(new InvoiceHistoryProvider(getApplicationContext()).GetByPK(orderId, new AccountSettingDefault(this, AccountManager.accountId).getInvoiceMain_isLineOrderDateActivated()));
                    }
                    catch (Exception ex)
                    {
                        Toast msg = Toast.makeText(getApplicationContext(), getString(R.string.invoiceHistoryDetailActivity_msg_dontDoPrinter), Toast.LENGTH_LONG);
                        msg.show();
                        throw ex;
                    }
                    break;
                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;
                // Without a network the GeneralException goes only to the outer catch, which logs
                // it; no toast is shown on this path.
                case MENU_SEND_ORDER_EMAIL_BUTTON_ID:
                    if(CustomNetwork.isNetworkAvailable(getApplicationContext()))
                        confirmEmail(this, orderId);
                    else
                        throw new GeneralException(getString(R.string.accountLoginActivity_msg_conexion));
                    break;
            }
        }
        catch (Exception ex)
        {
            log.RegError(ex, "onOptionsItemSelected");
        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    /**
     * Loads the order with its details and prompts for a recipient address, prefilled with the
     * client's first stored email when the lookup succeeds; lookup failures are ignored and leave
     * the field empty. Accept and close are created with null listeners and rebound in onShow, so
     * a failed validation leaves the dialog open instead of letting the button dismiss it.
     */
    public void confirmEmail(final Activity activity, final String orderID)
    {
        try
        {
            final Order order = new OrderProvider(activity.getApplicationContext()).GetWithDetailsByPK(orderID);
            final EditText inputEmail = new EditText(this);
            Typeface typeFace = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();
            inputEmail.setTypeface(typeFace);
            inputEmail.setInputType(InputType.TYPE_CLASS_TEXT);

            try
            {
                //Cargar el primer correo registrado del cliente
                List<ClientsByEmail> emailList = new ClientProvider(getApplicationContext()).GetEmails(order.getClientId());
                if(emailList.size()>0)
                    inputEmail.setText(emailList.get(0).getEmail());
            }
            catch(Exception ex)
            {
            }

            // The dialog cannot be cancelled by tapping outside or pressing back, so it closes
            // only through its buttons. The share button keeps its builder listener and so
            // dismisses after sharing.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle(activity.getString(R.string.invoiceMainActivity_msg_emailTitle))
            .setMessage(activity.getString(R.string.invoiceMainActivity_msg_emailConfirm))
            .setView(inputEmail)
            .setCancelable(false)
            .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
            .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_closeBtn), null)
            .setNeutralButton(activity.getString(R.string.invoiceMainActivity_msg_shareBtn), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // Shares text of the form "Orden: <order number>: " together with the
                        // download URI that APISyncProvider builds from the account id and order
                        // id.
                        CustomShare.Web(activity, "Orden: " + order.getOrderNumber() + ": ", APISyncProvider.GetServiceURIDownloadOrder(activity.getApplicationContext(), AccountManager.AccountId(activity.getApplicationContext()), order.getOrderId()));
                    }
                    catch (Exception e)
                    {
                        // The anonymous Object is declared inside onClick, so
                        // getEnclosingMethod().getName() yields "onClick" as the logged location.
                        log.RegError(e, new Object(){}.getClass().getEnclosingMethod().getName());
                    }
                }
            })
            .create();
            final AlertDialog alertDialog1 = alertDialog;
            alertDialog1.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    // getButton returns the buttons only once the dialog is shown, which is why
                    // the rebinding happens in onShow.
                    Button btnPositive = (alertDialog1).getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            try
                            {
                                String emailInput = "";
                                if(inputEmail.getText() != null)
                                    emailInput = inputEmail.getText().toString();

                                // Checks run in order: empty, then over 100 characters, then
                                // CustomEmail.isEmailValid. Each failure shows a toast and returns
                                // with the dialog still open; only a valid address starts
                                // SendOrderEmail and dismisses the dialog.
                                if(emailInput.length()==0)
                                {
                                    Toast msg = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_theAccountRequired), Toast.LENGTH_LONG);
                                    msg.show();
                                    return;
                                }
                                else if(emailInput.length()>100)
                                {
                                    Toast msg = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_theAccount100Validation), Toast.LENGTH_LONG);
                                    msg.show();
                                    return;
                                }
                                else if(!CustomEmail.isEmailValid(emailInput))
                                {
                                    Toast msg = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.clientByEmailManagerActivity_msg_emailValid), Toast.LENGTH_LONG);
                                    msg.show();
                                    return;
                                }
                                else
                                {
                                    new APISyncProvider.SendOrderEmail(activity, order, emailInput).execute();
                                    alertDialog1.dismiss();
                                }
                            }
                            catch (Exception e)
                            {
                                log.RegError(e, "confirmEmail.btnPositive.setOnClickListener");
                            }
                        }
                    });

                    Button btnNegative = (alertDialog1).getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            alertDialog1.dismiss();
                        }
                    });

                }
            });
            alertDialog.show();
        }
        catch (Exception ex)
        {
            log.RegError(ex, "confirmEmail.btnPositive.setOnClickListener");
        }
    }

    /**
     * Static and driven by the passed activity, so any activity with this label can reuse it; both
     * strings must be non-null. A non-empty purchase order number gets the fixed prefix, and the
     * two parts are joined with " - " only when both exist. For example, "abc" with "12" gives
     * "abc - Número de Factura: 12", "" with "12" gives "Número de Factura: 12", and two empty
     * strings give "".
     */
    public static void setComments(Activity activity, String comment, String purchaseOrderNumber)
    {
        TextView lbComments = (TextView)activity.findViewById(R.id.invoiceMainFragment_lbComments);
        String strPurchaseOrderNumber = purchaseOrderNumber;
        if(strPurchaseOrderNumber.length()>0)
            strPurchaseOrderNumber = "Número de Factura: " + strPurchaseOrderNumber;
        lbComments.setText(comment.length()>0 && strPurchaseOrderNumber.length()>0 ? comment + " - " + strPurchaseOrderNumber : comment + strPurchaseOrderNumber);
    }

    /**
     * Edits the purchase order number in a dialog that cannot be cancelled. Accept is rebound in
     * onShow so that input over 50 characters shows a toast and keeps the dialog open; for
     * example, 51 characters are rejected and 50 are accepted. Empty input passes, clearing the
     * number.
     */
    private void editPurchaseOrderNumber(final Activity activity)
    {
        final EditText input = new EditText(activity);
        input.setText(purchaseOrderNumber);
        if(SessionManager.catalogSettingDefault != null)
        {
            Typeface typeFace = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();
            input.setTypeface(typeFace);
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.invoiceMainActivity_msg_numberGuiaTitle))
                .setMessage(activity.getString(R.string.invoiceMainActivity_msg_numberGuiaRequired))
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            String guidNum_Input = "";
                            if(input.getText() != null)
                                guidNum_Input = input.getText().toString();
                            if(guidNum_Input.length()>50)
                            {
                                Toast msg = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_theNumberGuia50Validation), Toast.LENGTH_LONG);
                                msg.show();
                                return;
                            }
                            alertDialog.dismiss();

                            // An unchanged value only closes the dialog. A changed one updates the
                            // field, refreshes the label, saves it through
                            // UpdatePurchaseOrderNumber, clears the catalog setting, and then
                            // syncs or finishes exactly as setObservationBeforeCreateInvoice does.
                            if(!purchaseOrderNumber.equals(guidNum_Input))
                            {
                                purchaseOrderNumber = guidNum_Input;
                                setComments(activity, comment, purchaseOrderNumber);
                                new OrderProvider(activity.getApplicationContext()).UpdatePurchaseOrderNumber(orderId, purchaseOrderNumber);
                                SessionManager.catalogSettingDefault = null;
                                if(new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_isSyncAutomaticActivated())
                                {
                                    if(CustomNetwork.isNetworkAvailable(activity.getApplicationContext()))
                                    {
                                        try
                                        {
                                            SyncActivity.syncAll(activity, new CustomTelephonyManager().GetUUID(activity), false, true, true);
                                        }
                                        catch (Exception ex)
                                        {
                                            log.RegError(ex, "onPostExecute");
                                        }
                                    }
                                    else
                                    {
                                        activity.finish();
                                    }
                                }
                                else
                                {
                                    activity.finish();
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // Logs under the same tag as the activity's LOG_TAG, through a logger
                            // created on the spot from the passed activity.
                            CustomError log = new CustomError(activity.getApplicationContext(), "InvoiceHistoryDetailActivity");
                            log.RegError(ex, "guidNumber.setOnClickListener");
                        }
                    }
                });

                Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Static nested task that reaches the screen only through the activity passed to it.
     * doInBackground fills invoiceHistory, stockItemListPrice, moneyTypeIdSign and totalLines, and
     * onPostExecute reads them on the UI thread; errorMsg switches onPostExecute to the failure
     * path.
     */
    public static class loadInfo extends AsyncTask<Void, Integer, Void>
    {
        CustomError log;
        private ProgressDialog progressDialog;
        Activity activity;
        String orderId;
        String errorMsg;

        InvoiceHistory invoiceHistory;
        StockItemListPrice stockItemListPrice;
        /**
         * The currency sign is placed before every amount, and totalLines feeds the line-count
         * label; they stay at "" and 0 when their loading steps fail.
         */
        private String moneyTypeIdSign = "";
        private int totalLines = 0;

        public loadInfo(Activity activity, String orderId) {
            this.activity = activity;
            this.orderId = orderId;
            log = new CustomError(activity.getApplicationContext(), "InvoiceHistoryDetailActivity");
        }

        @Override
        protected void onPreExecute()
        {
            // Both flags are false, so the dialog is not indeterminate and cannot be dismissed by
            // the user; only onPostExecute or the activity's onDestroy closes it.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.invoiceHistoryDetailActivity_msg_historyInvoices), activity.getString(R.string.invoiceHistoryDetailActivity_msg_consultingInvoices), false, false);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                synchronized(this)
                {
                    // A failure here, or any other exception except one caught by the inner block
                    // below, sets errorMsg, and nothing on screen is filled.
                    invoiceHistory = new InvoiceHistoryProvider(activity.getApplicationContext()).GetByPK(orderId, new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_isLineOrderDateActivated());
                    moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(invoiceHistory.getMoneyTypeId());
                    try
                    {
                        // The order is read only to find its price list. A GeneralException from
                        // the order or price list lookup is ignored, which leaves
                        // stockItemListPrice null and totalLines at 0 even though invoiceHistory
                        // loaded.
                        Order order = new OrderProvider(activity.getApplicationContext()).GetByPK(orderId);
                        if(order.getStockItemListPriceId() != null)
                            stockItemListPrice = new StockItemListPriceProvider(activity.getApplicationContext()).GetByPK(order.getStockItemListPriceId());

                        totalLines =  invoiceHistory.getStockItems().size();
                    }
                    catch (GeneralException ge)
                    {
                    }
                }
            }
            catch (Exception ex)
            {
                errorMsg = activity.getString(R.string.invoiceHistoryDetailActivity_msg_dontGetInvoices);
                log.RegError(ex, "loadStocksToBuy.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            try
            {
                if(errorMsg != null)
                {
                    // Only the dialog message changes on failure, and none of the views are
                    // filled; the background thread below closes the dialog after its pause.
                    progressDialog.setMessage(errorMsg);
                    new Thread()
                    {
                        public void run()
                        {
                            SystemClock.sleep(3000);
                            progressDialog.dismiss();
                        };
                    }.start();
                }//FIN SI LA CARGA TUVO UN ERROR
                else
                {
                    CustomFindByView customFindByView = new CustomFindByView(activity);

                    customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtUsername).setText(invoiceHistory.getUsername());
                    TextView txtClientName = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtClientName);
                    // The client line is written only when a client code exists. A non-empty code
                    // gives "code - name", and a non-empty captured name is put in front. For
                    // example, code "C1", name "N" and captured name "K" give "K - C1 - N".
                    if(invoiceHistory.getClientCode() != null)
                    {
                        if(!invoiceHistory.getClientCode().equals(""))
                            txtClientName.setText(invoiceHistory.getClientCode() + " - " +invoiceHistory.getClientName());
                        else
                            txtClientName.setText(invoiceHistory.getClientName());

                        if(!invoiceHistory.getClientNameCaptured().equals(""))
                            txtClientName.setText(invoiceHistory.getClientNameCaptured() + " - " + txtClientName.getText());
                    }

                    TextView txtListPrice = customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtListPrice);
                    // The price list row shows "name [money type id]" when doInBackground found
                    // one and is hidden otherwise.
                    if(stockItemListPrice != null)
                    {
                        txtListPrice.setVisibility(View.VISIBLE);
                        txtListPrice.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
                    }
                    else
                    {
                        txtListPrice.setVisibility(View.GONE);
                    }
                    customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtCreationDate).setText(CustomDate.ConvertDateToString(invoiceHistory.getOrderDate(), CustomDate.DateType.Date));

                    TextView txtTotalStockItems = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTotalLines);
                    if(txtTotalStockItems!=null)
                        txtTotalStockItems.setText(activity.getString(R.string.invoice_main_fragment_invoiceMainFragment_lbTotalLines_text) + " "+ totalLines);

                    // Every amount is formatted by CustomDecimalFormat with the currency sign. The
                    // taxes label shows the rate with a "%" suffix and its text view the tax
                    // amount.
                    customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtSubTotal).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getTotal(), moneyTypeIdSign));
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTaxes).setText("I.V. " + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getTaxes(), moneyTypeIdSign) + "%");
                    customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtTaxes).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getTotalTaxes(), moneyTypeIdSign));
                    customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtShippingCost).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getTotalShippingCost(), moneyTypeIdSign));
                    TextView lbDiscount = customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbDiscount);
                    String msgDiscount = activity.getString(R.string.invoiceHistoryDetailActivity_msg_discount);
                    // A percentage discount takes priority over a fixed amount. A 10 percent
                    // discount shows the label followed by "[10%]"; with no percentage and an
                    // amount of 500 it shows the sign and the formatted 500 in brackets; with
                    // neither, only the label appears.
                    if(invoiceHistory.getDiscountPercentage() > 0)
                        msgDiscount = activity.getString(R.string.invoiceHistoryDetailActivity_msg_discount) + " [" + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getDiscountPercentage(), moneyTypeIdSign) + "%]";
                    else if(invoiceHistory.getDiscountAmount() > 0)
                        msgDiscount = activity.getString(R.string.invoiceHistoryDetailActivity_msg_discount) + " [" + moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getDiscountAmount(), moneyTypeIdSign) + "]";
                    lbDiscount.setText(msgDiscount);
                    customFindByView.getTextView_textGridSmall(R.id.invoiceMainFragment_txtDiscount).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getTotalDiscount(), moneyTypeIdSign));
                    customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_txtTotalToPay).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getTotalToPay(), moneyTypeIdSign));

                    ListView lvStockItems = (ListView)activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
                    // Lines are bound through CustomListAnimation using
                    // InvoiceDetailStockItemAdapter, with its boolean argument set to false.
                    CustomListAnimation.setAdapter(lvStockItems, new InvoiceDetailStockItemAdapter(activity, invoiceHistory.getStockItems(), false));

                    // The dialog closes only after every view is filled. An exception while
                    // filling closes it in the catch and shows a short toast instead.
                    progressDialog.dismiss();
                }
            }
            catch (Exception ex)
            {
                log.RegError(ex, "loadInfo.onPostExecute");
                progressDialog.dismiss();
                Toast msg = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceHistoryDetailActivity_msg_dontGetOrderInfo), Toast.LENGTH_SHORT);
                msg.show();
            }
        }
    }


    /**
     * Inner (non-static) task that uses the outer activity's getString, getApplicationContext, log
     * and finish. It loads the order, applies its price list and the client's category discounts,
     * and only then calls EditInvoiceToCreateOrder, so the edit sees prices and discounts already
     * set.
     */
    public class CreateInvoiceFromPreform extends AsyncTask<Void, Integer, Void>
    {
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String orderId;
        private boolean isDeleteinvoiceDraft;
        private String msgErrors;

        public CreateInvoiceFromPreform(Activity activity, String orderId, boolean isDeleteinvoiceDraft)
        {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.orderId = orderId;
            this.isDeleteinvoiceDraft = isDeleteinvoiceDraft;
        }

        @Override
        protected void onPreExecute()
        {
            // The progress dialog has no title and cannot be cancelled by the user; onPostExecute
            // dismisses it on both outcomes.
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.invoiceHistoryDetailActivity_msg_updatingInvoice), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                synchronized(this)
                {
                    Order order = new OrderProvider(context).GetByPK(orderId);
                    AccountSettingDefault a = new AccountSettingDefault(activity, AccountManager.accountId);

                    // When the order names a price list, the list is read to get its catalog id,
                    // and that pair is set through SetStockItemListPrice.
                    if(order.getStockItemListPriceId() != null)
                    {
                        StockItemListPriceProvider provider = new StockItemListPriceProvider(context);
                        StockItemListPrice priceList = provider.GetByPK(order.getStockItemListPriceId());
                        provider.SetStockItemListPrice(order.getStockItemListPriceId(), priceList.getCatalogId());

                    }

                    // Category discounts apply only when the account setting is on and the client
                    // has at least one discount entry; otherwise the stock items are left as they
                    // are.
                    if(a.getInvoiceMain_isDiscountByCategoryActivated())
                    {
                        List<DiscountByStockCategoryByClient> dCat = new DiscountByStockCategoryByClientProvider(activity.getApplicationContext()).GetByClient(order.getClientId());
                        if(dCat.size()>0)/**si el cliente no tiene descuentos no se envian*/
                        {
                            StockItemProvider siProv = new StockItemProvider(activity.getApplicationContext());
                            siProv.SetDiscountByStockCategory(dCat);
                        }
                    }
                    // Passes the company and catalog ids from AccountManager, the draft deletion
                    // flag, and two account settings for saving drafts with comment and signature
                    // and for stock item bonuses.
                    new OrderProvider(getApplicationContext()).EditInvoiceToCreateOrder(AccountManager.companyId, AccountManager.catalogId, order, isDeleteinvoiceDraft, a.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated(),  a.getInvoiceMain_isStockItemBonusesActivated());
                }
            }
            catch (Exception ex)
            {
                // Any failure is logged, and its message becomes the toast text in onPostExecute.
                log.RegError(ex, "CreateInvoiceFromPreform.doInBackground");
                msgErrors = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // On failure the toast appears and the screen stays open. On success the catalog
            // setting is cleared and the outer activity finishes; the progress dialog is dismissed
            // in both cases.
            if(msgErrors != null)
            {
                Toast msg = Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT);
                msg.show();
            }
            else
            {
                SessionManager.catalogSettingDefault = null;
                finish();
            }
            progressDialog.dismiss();
        }
    }
}//FIN PADRE
