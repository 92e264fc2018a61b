/*
 * Shows the invoice screen's client panel: a searchable client list, the details of the client
 * currently marked "to buy", and the list price, visit, GPS, consignment and history controls for
 * that client. onActivityCreated wires the views through the host activity and stores the list
 * view and its adapter in SessionManager statics. The loadClients task reads those statics later,
 * so they must be set before it runs. Tapping a row moves the persisted "to buy" mark through
 * ClientProvider, clears client discounts, refreshes the detail fields and starts
 * InvoiceMainActivity tasks for list price, discounts and stock reloads. The static
 * setClientSelectedConfiguration rebuilds the per-client buttons from the database, both at
 * creation and after each selection.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientManagerInvoiceAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemListPriceSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPricesByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceByClient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every widget here is found through getActivity().findViewById rather than through this
 * fragment's own view, so the ids must be reachable in the host activity's hierarchy by the time
 * onActivityCreated runs.
 */
public class InvoiceClientsFragment extends ListFragment {

    /**
     * Static so that the static setClientSelectedConfiguration and the static loadClients task can
     * tag their CustomError logs with the same name.
     */
    static String LOG_TAG = "InvoiceClientsFragment";
    TextView txtSearchClient;
    /**
     * Shared by every instance and read whenever a loadClients task is built, so a task uses the
     * mode in force at the moment of the click, not at the moment it finishes.
     */
    public static EnumAndConst.ClientTypeSearch clientTypeSearch;
    /**
     * Created in onActivityCreated and null before it; the list price button and the row click
     * handler both log through it.
     */
    CustomError log;

    /**
     * The layout is inflated with a null parent, so it is not attached here and the framework
     * attaches the returned view; the root's layout parameters are not resolved against container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.invoice_main_fragment_menu_lateral, null);
        return layout;
    }

    /**
     * Does all of the setup here because the views are looked up through the activity, which is
     * only reliable once the activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built first so that the outer catch at the end of this method can always log.
        log = new CustomError(getActivity().getApplicationContext(), LOG_TAG);

        try {
            CustomFindByView cfbv = new CustomFindByView(getActivity());
            // clientTypeSearch is static and reset to ByName on every creation. It is matched to
            // the restored radio button in onResume, and the radio listeners change it
            // when their button ends up checked.
            clientTypeSearch =  EnumAndConst.ClientTypeSearch.ByName;

            // Starts with an empty list and is published in SessionManager so that
            // loadClients.onPostExecute can hand it the loaded clients; the third argument is the
            // account's grade indicator flag.
            SessionManager.invoiceClientAdapter = new ClientManagerInvoiceAdapter(getActivity(),
                    new ArrayList<Client>(),
                    new AccountSettingDefault(getActivity(), AccountManager.AccountId(getContext())).getFalcon_isGradeIndicatorActivated());

            // This block has its own empty catch, so a failure here, such as a missing main
            // layout, does not stop the rest of the setup.
            try {
                LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.invoiceClientFragment_llMain);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search field is looked up inside the clicked layout v only to get a
                        // window token for hiding the soft keyboard.
                        TextView editTextSearchClient = (TextView) v.findViewById(R.id.invoiceClientFragment_txtSearchClient);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editTextSearchClient.getWindowToken(), 0);
                    }
                });
            }catch(Exception ex){

            }

            txtSearchClient = cfbv.getTextView_custom(R.id.invoiceClientFragment_txtSearchClient);
            Button btnSearch = cfbv.getButtonCustom(R.id.invoiceClientFragment_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is trimmed and lowercased with the default locale before the
                    // search; for example "  Ana Ruiz " becomes "ana ruiz".
                    String searchText = txtSearchClient.getText().toString().trim().toLowerCase(Locale.getDefault());

                    // Empty text only shows a toast and never starts a search; reloading with
                    // empty text happens only through the cancel image.
                    if(searchText.length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearchClient.getWindowToken(), 0);
                        // The static clientTypeSearch is copied into the task here, so a radio
                        // change made while the task runs does not affect it.
                        new loadClients(getActivity(), searchText, clientTypeSearch).execute();
                    }else
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.invoiceClientsFragment_msg_mustAddInfoToSearch), Toast.LENGTH_LONG).show();
                }
            });

            // The same variable is reused below for the by-code button; each button gets its own
            // listener, and each listener only sets the mode for its own button.
            RadioButton rbtnStockItemsByName = (RadioButton) getActivity().findViewById(R.id.invoiceClientFragment_rbtnByName);
            final View.OnClickListener radio_listener = new View.OnClickListener() {
                public void onClick(View v) {
                    //Is the button now checked?
                    RadioButton rb = (RadioButton) v;
                    // On a click the radio button has already toggled, so isChecked reports the
                    // new state and the mode changes only when this button ends up checked.
                    boolean checked = rb.isChecked();
                    if (checked)
                        clientTypeSearch = EnumAndConst.ClientTypeSearch.ByName;
                }
            };
            rbtnStockItemsByName.setOnClickListener(radio_listener);

            rbtnStockItemsByName = (RadioButton) getActivity().findViewById(R.id.invoiceClientFragment_rbtnByCode);
            rbtnStockItemsByName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RadioButton rb = (RadioButton) v;
                    boolean checked = rb.isChecked();
                    if (checked)
                        clientTypeSearch = EnumAndConst.ClientTypeSearch.ByCode;
                }
            });

            // The cancel image clears the text and reloads with an empty search, which loadClients
            // turns into a list that holds just the currently selected client.
            ImageView imgSearchCancel = cfbv.getImageView(R.id.invoiceClientFragment_imgSearchCancel);
            imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearchClient.getWindowToken(), 0);
                    txtSearchClient.setText("");
                    new loadClients(getActivity(), "", clientTypeSearch).execute();
                }
            });

            // None of these label lookups keeps its return value.
            cfbv.getTextView_labelBoldMediumTitle(R.id.invoiceClientFragment_lblTitle);
            cfbv.getTextView_labelBoldMediumTitle(R.id.invoiceClientFragment_lblTitleClients);
            cfbv.getTextView_labelBoldMediumTitle(R.id.invoiceClientFragment_lbTitleClientSelected);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbClientId);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbName);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbClientCode);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbClientName);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbClientPhone);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbClientEmails);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbAddress);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbClientCredit);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbIsCreditClose);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbTermInDays);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbPercentOff);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbAverageSale);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbAveragePayments);
            cfbv.getTextView_labelGridSmall(R.id.invoiceClientFragment_lbNotes);

            // Declared final so that the row click listener below can capture them and rewrite the
            // detail panel for each newly chosen client.
            final TextView txtClientPhone = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientPhone);
            final TextView txtClientCode = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCode);
            final TextView txtClientName = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientName);
            final TextView txtEmails = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientEmails);
            final TextView txtAddress = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtAddress);
            final TextView txtClientCredit = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCredit);
            final TextView txtIsCreditClose = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtIsCreditClose);
            final TextView txtTermInDays = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtTermInDays);
            final TextView txtPercentOff = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtPercentOff);
            final TextView txtAverageSale = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtAverageSale);
            final TextView txtAveragePayments = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtAveragePayments);
            final TextView txtNotes = cfbv.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtNotes);

            // Application context captured once; the row click handler reuses it for its last
            // discount clearing.
            final Context context = getActivity().getApplicationContext();

            // If looking up the selected client throws GeneralException, the detail fields keep
            // what the layout holds and setup continues.
            try {
                ClientProvider cp = new ClientProvider(context);
                Client client = cp.GetSelectedToBuy(AccountManager.companyId);
                txtClientCode.setText(client.getClientCode());
                txtClientName.setText(client.getName());
                txtClientPhone.setText(client.getPhone());
                txtAddress.setText(client.getAddress());


                // Currency prefix plus formatted amount, both keyed by the invoice money type id
                // from the catalog settings; the average sale and average payments lines below use
                // the same format.
                txtClientCredit.setText(new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) +
                        CustomDecimalFormat.FormatIntegerToString(client.getClientCredit(), SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));
                if (client.isCreditClose())
                    txtIsCreditClose.setText(getString(R.string.invoiceClientsFragment_msg_clientCrediClosed));
                else
                    txtIsCreditClose.setText(getString(R.string.invoiceClientsFragment_msg_clientCreditPermited));

                txtTermInDays.setText(String.valueOf(client.getTermInDays()));
                // The percentage is shown as a raw number with a percent sign; for example 10
                // shows as "10%".
                txtPercentOff.setText(String.valueOf(client.getPercentOff()) + "%");

                txtAverageSale.setText(new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) +
                        CustomDecimalFormat.FormatIntegerToString(client.getAverageSale(), SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));
                txtAveragePayments.setText(new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) +
                        CustomDecimalFormat.FormatIntegerToString(client.getAveragePayments(), SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));
                txtNotes.setText(client.getNotes());

                List<ClientsByEmail> emails = cp.GetEmails(client.getClientId());
                // Cleared first because the loop appends to whatever text the view already holds.
                txtEmails.setText("");

                for (ClientsByEmail email : emails) {
                    txtEmails.setText(txtEmails.getText() + email.getName() + ": " + email.getEmail() + " ");
                }

            } catch (GeneralException ex) {

            }
            // Runs after the details so that the visit, GPS and extra buttons reflect the same
            // selected client read from the database.
            setClientSelectedConfiguration(getActivity());

            final TextView txtListPrice = cfbv.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtListPrice);
            // Cleared first so that when the lookup below throws, the label stays blank rather
            // than showing layout text.
            txtListPrice.setText("");

            try {
                StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(getActivity().getApplicationContext());
                StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
                // Shows the current list price as "Name [moneyTypeId]"; a choice made in the popup
                // later replaces it with the name alone.
                txtListPrice.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
            } catch (GeneralException e) {
            }

            StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(getActivity().getApplicationContext());
            // The count decides the section: zero prices hide it, exactly one shows it without the
            // select button, and more than one also shows the button.
            List<StockItemListPrice> listStockItemListPrices = stockItemListPriceProvider.GetAll(AccountManager.catalogId);
            if (listStockItemListPrices.size() > 0) {
                LinearLayout llListPriceSection = cfbv.getLinearLayout(R.id.invoiceClientFragment_llListPriceSection);
                llListPriceSection.setVisibility((View.VISIBLE));
                final Button btnSelectListPrice = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnSelectListPrice);
                // This lookup repeats the one at the start of the method, and its result is not
                // kept.
                cfbv.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtListPrice);
                if (listStockItemListPrices.size() > 1) {
                    btnSelectListPrice.setVisibility(View.VISIBLE);
                    
                    // A touch listener is used instead of a click listener; it returns true for
                    // every event, so it consumes the whole gesture and a pressed look is drawn by
                    // hand.
                    btnSelectListPrice.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    v.setBackgroundResource(R.color.gray);
                                    v.invalidate();
                                    break;
                                }
                                // ACTION_UP has no break: after opening the popup it falls through
                                // into ACTION_CANCEL to restore the normal background.
                                case MotionEvent.ACTION_UP:
                                    try {
                                        popUpListPriceSection(getActivity());
                                    } catch (Exception ex) {
                                        log.RegError(ex, "btnSelectListPrice.setOnClickListener");
                                    }
                                case MotionEvent.ACTION_CANCEL: {
                                    v.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                    v.invalidate();
                                    break;
                                }
                                default:
                                    break;
                            }
                            return true;
                        }
                    });

                } else {
                    btnSelectListPrice.setVisibility(View.INVISIBLE);
                }

            } else {
                LinearLayout llListPriceSection = cfbv.getLinearLayout(R.id.invoiceClientFragment_llListPriceSection);
                llListPriceSection.setVisibility((View.GONE));
            }

            cfbv.getTextView_labelBoldMediumTitle(R.id.invoiceClientFragment_lbListPrices);

            cfbv.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtUpdateGpsPosition);

            // Stored in SessionManager for loadClients; if the list view is missing, no row
            // handler is attached and no initial load runs.
            SessionManager.invoiceClientListView = (ListView) getActivity().findViewById(R.id.invoiceClientsFragment_lvClients);
            if (SessionManager.invoiceClientListView != null) {

                // Single choice mode lets the list track one checked row, matching the one "to
                // buy" client kept in the database.
                SessionManager.invoiceClientListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                SessionManager.invoiceClientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txtClientName.getWindowToken(), 0);

                            // count is the number of row views currently attached to the list; the
                            // loop reads item positions 0 to count-1 through getItemAtPosition and
                            // resets the background of the i-th attached row view.
                            int count = parent.getChildCount();
                            Client client = (Client) parent.getItemAtPosition(position);

                            for (int i = 0; i < count; i++) {
                                Client clientTemp = (Client) parent.getItemAtPosition(i);
                                // For each item still marked "to buy", the mark is removed in the
                                // database and the catalog's client discounts are cleared before
                                // the new client is marked.
                                if (clientTemp.is__isToBuy()) {
                                    ClientProvider cp = new ClientProvider(getActivity().getApplicationContext());
                                    cp.UpdateIsToBuy(AccountManager.companyId, clientTemp.getClientId(), false);
                                    //HACER LIMPIEZA DE DESCUENTOS INVOICE_ITEMS
                                    StockItemProvider stockItemProvider = new StockItemProvider(getActivity().getApplicationContext());
                                    stockItemProvider.UpdateClearDiscountByClients(AccountManager.catalogId);
                                }
                                parent.getChildAt(i).setBackgroundResource(android.R.color.transparent);
                            }

                            // Clears the adapter's own record of the selected client, so only the
                            // tapped client is marked once the steps below have run.
                            if (SessionManager.invoiceClientAdapter != null)
                                SessionManager.invoiceClientAdapter.clearSelectedToBuyList();

                            // The tapped row is highlighted only after the loop has reset the
                            // other rows' backgrounds to transparent.
                            view.setBackgroundResource(R.color.android_blue);
                            // Also marks the in-memory item, so that a later tap finds it through
                            // is__isToBuy and unmarks it.
                            client.set__isToBuy(true);

                            ClientProvider cp = new ClientProvider(getActivity().getApplicationContext());
                            // The new mark is persisted only after the old marks are removed, so
                            // of the clients checked only this one stays marked.
                            cp.UpdateIsToBuy(AccountManager.companyId, client.getClientId(), true);

                            //HACER LIMPIEZA DE DESCUENTOS INVOICE_ITEMS
                            StockItemProvider stockItemProvider = new StockItemProvider(getActivity().getApplicationContext());
                            // Discounts are cleared again after the new client is marked, and once
                            // more below, before the list price and discount tasks run.
                            stockItemProvider.UpdateClearDiscountByClients(AccountManager.catalogId);

                            txtClientCode.setText(String.valueOf(client.getClientCode()));
                            txtClientName.setText(client.getName());
                            txtClientPhone.setText(client.getPhone());
                            txtAddress.setText(client.getAddress());

                            txtClientCredit.setText(new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) +
                                    CustomDecimalFormat.FormatIntegerToString(client.getClientCredit(), SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));
                            if (client.isCreditClose())
                                txtIsCreditClose.setText(getString(R.string.invoiceClientsFragment_msg_clientCrediClosed));
                            else
                                txtIsCreditClose.setText(getString(R.string.invoiceClientsFragment_msg_clientCreditPermited));

                            txtTermInDays.setText(String.valueOf(client.getTermInDays()));
                            txtPercentOff.setText(String.valueOf(client.getPercentOff()) + "%");

                            // The create-invoice button belongs to the host activity's layout; its
                            // background is cast to GradientDrawable and recoloured red for a
                            // closed-credit client or sky blue otherwise. A background of another
                            // type throws, which the catch at the end of this handler logs.
                            GradientDrawable drawable = (GradientDrawable)((Button)getActivity().findViewById(R.id.invoiceMainFragment_btnCreateInvoice)).getBackground();
                            if (client.isCreditClose())
                                drawable.setColor(getActivity().getResources().getColor(R.color.android_red));
                            else
                                drawable.setColor(getActivity().getResources().getColor(R.color.android_bluesky));

                            // Reuses the provider created for marking the client; the emails use
                            // the same "name: address " format as at creation.
                            List<ClientsByEmail> emails = cp.GetEmails(client.getClientId());
                            txtEmails.setText("");

                            for (ClientsByEmail email : emails) {
                                txtEmails.setText(txtEmails.getText() + email.getName() + ": " + email.getEmail() + " ");
                            }

                            StockItemProvider stockItemProvider2 = new StockItemProvider(context);
                            stockItemProvider2.UpdateClearDiscountByClients(AccountManager.catalogId);
                            // setClientSelectedConfiguration reads the selection back from the
                            // database, so it must run after UpdateIsToBuy has stored the new
                            // client.
                            setClientSelectedConfiguration(getActivity());

                            // Uses the static AccountManager.accountId, whereas the adapter setup
                            // used AccountManager.AccountId(getContext()).
                            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(getActivity(), AccountManager.accountId);

                            LinearLayout llListPriceSection = (LinearLayout) getActivity().findViewById(R.id.invoiceClientFragment_llListPriceSection);
                            final Button btnSelectListPrice = (Button) getActivity().findViewById(R.id.invoiceClientFragment_btnSelectListPrice);

                            try {

                                StockItemListPricesByClientProvider stockItemListPriceProvider = new StockItemListPricesByClientProvider(getActivity().getApplicationContext());
                                // Client-specific list prices; when this lookup throws
                                // GeneralException, the catch below picks a fallback from the
                                // account settings.
                                List<StockItemListPriceByClient> listStockItemListPricesTemp = stockItemListPriceProvider.GetListPriceByClientId(client.getClientId());

                                if (listStockItemListPricesTemp.size() > 0) {
                                    llListPriceSection.setVisibility(View.VISIBLE);

                                    // The select button shows when the client has more than one
                                    // list price or public list prices are enabled; for example
                                    // one price with public prices off leaves it invisible.
                                    if ((listStockItemListPricesTemp.size() > 1) || (accountSettingDefault.getInvoiceMain_stockItemListPricePublicActivated()))
                                        btnSelectListPrice.setVisibility(View.VISIBLE);
                                    else
                                        btnSelectListPrice.setVisibility(View.INVISIBLE);

                                    // Applies the client's first list price; for prices [A, B], A
                                    // is applied and the popup can switch to another.
                                    new InvoiceMainActivity.setStockItemListPrice(getActivity(), client.getClientId(), listStockItemListPricesTemp.get(0).getStockItemListPriceId()).execute();

                                } else {
                                    llListPriceSection.setVisibility(View.GONE);
                                }

                            } catch (GeneralException ex) {

                                if (accountSettingDefault.getInvoiceMain_stockItemListPricePublicActivated()) {
                                    new InvoiceMainActivity.setStockItemListPrice(getActivity(), client.getClientId(), "-1").execute();
                                } else if (accountSettingDefault.getClientManager_isStockItemListPriceByClientActivated()) {
                                    new InvoiceMainActivity.setStockItemListPrice(getActivity(), client.getClientId(), "-1").execute();
                                    btnSelectListPrice.setVisibility(View.INVISIBLE);
                                    llListPriceSection.setVisibility(View.GONE);
                                }

                                //Verificando si tiene descuento por categoria del desarrollo asignado
                                if (accountSettingDefault.getInvoiceMain_isDiscountByCategoryActivated()) {
                                    try {
                                        // estamos verificando si tenemos categorias de descuento asignadas
                                        DiscountByStockCategoryByClientProvider discountByStockCategoryByClientProvider =
                                                new DiscountByStockCategoryByClientProvider(getActivity().getApplicationContext());
                                        List<DiscountByStockCategoryByClient> list = discountByStockCategoryByClientProvider.GetByClient(client.getClientId());
                                        new InvoiceMainActivity.setStockCategoryDiscount(getActivity(), list).execute();
                                    } catch (GeneralException exDiscount) {
                                        // The stock reload reuses InvoiceMainActivity's static
                                        // search text and search type, so the stock list keeps its
                                        // current filter.
                                        new InvoiceMainActivity.loadStocks(getActivity(), InvoiceMainActivity.searchText, InvoiceMainActivity.stockItemTypeSearch).execute();
                                        new InvoiceMainActivity.loadInfo(getActivity()).execute();
                                        new InvoiceMainActivity.loadTotalToPay(getActivity()).execute();
                                    }
                                } else {
                                    new InvoiceMainActivity.loadStocks(getActivity(), InvoiceMainActivity.searchText, InvoiceMainActivity.stockItemTypeSearch).execute();
                                    new InvoiceMainActivity.loadInfo(getActivity()).execute();
                                    new InvoiceMainActivity.loadTotalToPay(getActivity()).execute();
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure is logged with no message shown; steps that ran before
                            // it, such as database marks or field updates, stay in effect.
                            log.RegError(ex, "lvClients.setOnItemClickListener");
                        }

                    }
                });

                new loadClients(getActivity(), "", clientTypeSearch).execute();
            }

        } catch (Exception ex) {
            // The whole setup shares this catch, so a failure in any step leaves later views
            // unwired and shows the exception message.
            log.RegError(ex, "onActivityCreated>");
            Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Syncs the static search mode with the radio buttons, which may have been restored after
     * onActivityCreated reset the mode; for example a checked by-code button gives ByCode.
     */
    @Override
    public void onResume() {
        super.onResume();
        RadioButton rbtnByCode = (RadioButton) getActivity().findViewById(R.id.invoiceClientFragment_rbtnByCode);
        // When the by-code button is not found, the mode stays as it was.
        if (rbtnByCode != null)
            clientTypeSearch = rbtnByCode.isChecked() ? EnumAndConst.ClientTypeSearch.ByCode : EnumAndConst.ClientTypeSearch.ByName;
    }

    /**
     * Static and parameterised only by an Activity, so it can rebuild the selected client's
     * buttons from anywhere; it reads the selection from the database each time instead of taking
     * a client argument.
     */
    public static void setClientSelectedConfiguration(final Activity activity){
        final ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
        final CustomFindByView cfbv = new CustomFindByView(activity);

        try {
            final AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
            // A GeneralException from this lookup or later lookups skips the rest of the method
            // and goes to the catch that hides the GPS and extra button sections.
            final Client client = clientProvider.GetSelectedToBuy(AccountManager.companyId);

            final TextView txtInsertGpsPosition = cfbv.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtUpdateGpsPosition);
            txtInsertGpsPosition.setText("");
            // The "registered" text needs both coordinates non-zero; latitude 0 with longitude
            // 12.5 shows nothing.
            if ((client.getLatitude() != 0) && (client.getLongitude() != 0))
                txtInsertGpsPosition.setText(activity.getString(R.string.invoiceClientsFragment_msg_registed));

            final LinearLayout llUpdateGpsPoint = cfbv.getLinearLayout(R.id.invoiceClientFragment_llUpdateGpsPoint);
            // These three sections are made visible on each successful call, undoing the hiding
            // done by the GeneralException catch when an earlier call had no selected client.
            llUpdateGpsPoint.setVisibility((View.VISIBLE));
            final LinearLayout llInsertGpsPoint = cfbv.getLinearLayout(R.id.invoiceClientFragment_llInsertGpsPoint);
            llInsertGpsPoint.setVisibility((View.VISIBLE));
            final LinearLayout llMoreButtons = cfbv.getLinearLayout(R.id.invoiceClientFragment_llMoreButtons);
            llMoreButtons.setVisibility((View.VISIBLE));

            Button btnNotes = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnNotes);
            // setOnTouchListener replaces any previous listener, so each call rebinds the notes
            // button to the client read in this call.
            btnNotes.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setBackgroundResource(R.color.gray);
                            v.invalidate();
                            break;
                        }
                        // Falls through to ACTION_CANCEL to restore the background after opening
                        // the notes.
                        case MotionEvent.ACTION_UP:
                            CatalogMainBaseActivity.setClientNotes(activity, client, cfbv);
                        case MotionEvent.ACTION_CANCEL: {
                            v.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            v.invalidate();
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            });

            // The consignment button is shown and wired only when the account setting enables it;
            // otherwise it is removed from the layout.
            if (accountSettingDefault.getClientManager_isConsignmentActivated()) {
                Button btnConsignment = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnConsignment);
                btnConsignment.setVisibility(View.VISIBLE);
                btnConsignment.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                v.setBackgroundResource(R.color.gray);
                                v.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                try {

                                    // A network check comes first; with no connection only a toast
                                    // is shown and no activity starts.
                                    boolean isConnected = CustomNetwork.isNetworkAvailable(activity.getApplicationContext());

                                    if (!isConnected) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceClientsFragment_msg_conexionNotFound), Toast.LENGTH_LONG).show();
                                    } else {
                                        // The intent carries no extras.
                                        Intent i = new Intent(activity.getApplicationContext(), ConsignmentActivity.class);
                                        activity.startActivity(i);
                                    }

                                } catch (Exception ex) {
                                    CustomError customError = new CustomError(activity.getApplicationContext(),LOG_TAG);
                                    customError.RegError(ex, "consignmentActivity.onClick");
                                    Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            // Reached by fall-through from ACTION_UP, also after the catch, so the
                            // background is restored whether or not the launch succeeded.
                            case MotionEvent.ACTION_CANCEL: {
                                v.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                v.invalidate();
                                break;
                            }
                            default:
                                break;
                        }
                        return true;
                    }
                });
            } else {
                Button btnConsignment = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnConsignment);
                btnConsignment.setVisibility(View.GONE);
            }

            // Same pattern as the consignment button, for the order detail history screen.
            if (accountSettingDefault.getClientManager_isOrderDetailHistoryActivated()) {
                Button btnOrderDetailHistory = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnOrderDetailHistory);
                btnOrderDetailHistory.setVisibility(View.VISIBLE);
                btnOrderDetailHistory.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                v.setBackgroundResource(R.color.gray);
                                v.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                try {

                                    boolean isConnected = CustomNetwork.isNetworkAvailable(activity.getApplicationContext());

                                    if (!isConnected) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceClientsFragment_msg_conexionNotFound), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), OrderDetailHistoryActivity.class);
                                        activity.startActivity(i);
                                    }

                                } catch (Exception ex) {
                                    CustomError customError = new CustomError(activity.getApplicationContext(),LOG_TAG);
                                    customError.RegError(ex, "btnOrderDetailHistory.onClick");
                                    Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            case MotionEvent.ACTION_CANCEL: {
                                v.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                v.invalidate();
                                break;
                            }
                            default:
                                break;
                        }
                        return true;
                    }
                });
            } else {
                Button btnOrderDetailHistory = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnOrderDetailHistory);
                btnOrderDetailHistory.setVisibility(View.GONE);
            }

            final Button btnUpdateGpsPoint = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnAUpdateGpsPoint);
            // With this setting on and a stored position (both coordinates non-zero), the update
            // button is disabled and greyed.
            if (accountSettingDefault.getFalcon_isClientGPSPointBtnDisableActivated()) {
                if ((client.getLatitude() != 0) && (client.getLongitude() != 0)) {
                    btnUpdateGpsPoint.setEnabled(false);
                    btnUpdateGpsPoint.setBackgroundColor(Color.LTGRAY);
                }
            }

            // Android calls a touch listener only while its view is enabled, so this handler does
            // not run while the button is disabled above.
            btnUpdateGpsPoint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setBackgroundResource(R.color.gray);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            try {

                                // Re-reads the selected client at touch time rather than using the
                                // one captured above, so the position goes to whichever client is
                                // selected when the button is released.
                                Client clientFound = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                                double latitude;
                                double longitude;
                                CustomGPSTracker gps = new CustomGPSTracker(activity);

                                if (gps.canGetLocation()) {
                                    latitude = gps.getLatitude();
                                    longitude = gps.getLongitude();
                                    // A reading of exactly 0,0 is treated as having no usable
                                    // position and is not saved.
                                    if ((latitude == 0) && (longitude == 0))
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceClientsFragment_msg_gpsNotValidPosition), Toast.LENGTH_LONG).show();
                                    else {
                                        // The double is converted to float through its string
                                        // form, so the stored value has float precision;
                                        // 9.934567891 is stored as about 9.934568.
                                        clientFound.setLatitude(Float.parseFloat(String.valueOf(latitude)));
                                        clientFound.setLongitude(Float.parseFloat(String.valueOf(longitude)));
                                        clientProvider.Update(clientFound, false);
                                        txtInsertGpsPosition.setText(activity.getString(R.string.invoiceClientsFragment_msg_updated));
                                    }
                                } else {
                                    try {
                                        // When the tracker has no location, its settings alert is
                                        // shown; if that alert throws, a plain message asks the
                                        // user to enable GPS manually.
                                        gps.showSettingsAlert();
                                    } catch (Exception exGps) {
                                        CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                                    }
                                }

                            } catch (Exception ex) {
                                CustomError customError = new CustomError(activity.getApplicationContext(),LOG_TAG);
                                customError.RegError(ex, "btnUpdateGpsPoint.onClick");
                                Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        case MotionEvent.ACTION_CANCEL: {
                            v.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            v.invalidate();
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            });

            final Button btnInsertGpsPointToLeave = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnInsertGpsPointToLeave);
            final Button btnInsertGpsPoint = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnInsertGpsPoint);
            final TextView txtInsertGpsPosition2 = cfbv.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtInsertGpsPosition);
            txtInsertGpsPosition2.setText("");

            // With no track-by-client value, the leave button is hidden and the main button offers
            // to register a visit. With one but no leave value, the text reads visit registered
            // and the leave button reads out. With both, the text reads visit out registered and
            // the leave button offers an out comment.
            if (client.getUserTrackByClientId() != null){

                // The leave button's visibility also depends on the gps-to-leave account setting.
                if (accountSettingDefault.getIsClientManager_isGpsToLeaveActivated())
                    btnInsertGpsPointToLeave.setVisibility((View.VISIBLE));
                else
                    btnInsertGpsPointToLeave.setVisibility((View.GONE));

                btnInsertGpsPoint.setText(activity.getString(R.string.invoiceClientsFragment_msg_comments));

                if (client.getUserTrackByClientIdLeave() != null){
                    txtInsertGpsPosition2.setText(activity.getString(R.string.invoiceClientsFragment_msg_visitOutRegisted));
                    btnInsertGpsPointToLeave.setText(activity.getString(R.string.invoiceClientsFragment_msg_commentOut));
                }else {
                    txtInsertGpsPosition2.setText(activity.getString(R.string.invoiceClientsFragment_msg_visitRegisted));
                    btnInsertGpsPointToLeave.setText(activity.getString(R.string.invoiceClientsFragment_msg_Out));
                }
            }else{
                btnInsertGpsPointToLeave.setVisibility((View.GONE));
                btnInsertGpsPoint.setText(activity.getString(R.string.invoiceClientsFragment_msg_registerVisit));
            }

            btnInsertGpsPointToLeave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setBackgroundResource(R.color.gray);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            // Records an out visit with the false flag; the text and both buttons
                            // are passed in so the helper can update them after recording.
                            CatalogMainBaseActivity.insertGPSPositionToUserTrackByClient(new EnumAndConst().registerOutVisitClient, activity, clientProvider, txtInsertGpsPosition2, btnInsertGpsPoint, btnInsertGpsPointToLeave, false);
                        case MotionEvent.ACTION_CANCEL: {
                            v.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            v.invalidate();
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            });

            btnInsertGpsPoint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setBackgroundResource(R.color.gray);
                            v.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            // Records an in visit with the true flag, passing the same three views
                            // as the leave button.
                            CatalogMainBaseActivity.insertGPSPositionToUserTrackByClient(new EnumAndConst().registerInVisitClient, activity, clientProvider, txtInsertGpsPosition2, btnInsertGpsPoint, btnInsertGpsPointToLeave, true);
                        case MotionEvent.ACTION_CANCEL: {
                            v.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            v.invalidate();
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            });

            final Button btnInsertGpsPointOffice = cfbv.getButtonSmall(R.id.invoiceClientFragment_btnInsertGpsPointOffice);

            // An empty central office setting hides the office button; a non-empty value is
            // lowercased and used as the client key below.
            String central_office = new AccountSettingDefault(activity, AccountManager.accountId).getFalcon_clientCentralOffice();
            if (central_office.length() > 0) {
                try {
                    // If no client matches that key, GetByPK throws GeneralException and the
                    // office button is hidden.
                    final Client clientCentralOffice = clientProvider.GetByPK(central_office.toLowerCase());
                    btnInsertGpsPointOffice.setVisibility(View.VISIBLE);
                    btnInsertGpsPointOffice.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {
                                    v.setBackgroundResource(R.color.gray);
                                    v.invalidate();
                                    break;
                                }
                                case MotionEvent.ACTION_UP:
                                    CatalogMainBaseActivity.insertGPSPositionToUserTrackByClientOffice(activity, clientProvider, clientCentralOffice);
                                case MotionEvent.ACTION_CANCEL: {
                                    // Restores the middle-variant rounded background rather than
                                    // the one the other buttons use.
                                    v.setBackgroundResource(R.drawable.shape_round_coner_bluesky_middle);
                                    v.invalidate();
                                    break;
                                }
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                } catch (GeneralException ex) {
                    btnInsertGpsPointOffice.setVisibility(View.GONE);
                }

            } else {
                btnInsertGpsPointOffice.setVisibility(View.GONE);
            }
        }catch(GeneralException ex){
            final LinearLayout llUpdateGpsPoint = cfbv.getLinearLayout(R.id.invoiceClientFragment_llUpdateGpsPoint);
            llUpdateGpsPoint.setVisibility((View.INVISIBLE));
            final LinearLayout llInsertGpsPoint = cfbv.getLinearLayout(R.id.invoiceClientFragment_llInsertGpsPoint);
            llInsertGpsPoint.setVisibility((View.INVISIBLE));
            final LinearLayout llInsertGpsPoint2 = cfbv.getLinearLayout(R.id.invoiceClientFragment_llMoreButtons);
            llInsertGpsPoint2.setVisibility((View.GONE));
        }catch(Exception ex){
            CustomError error = new CustomError(activity.getApplicationContext(), LOG_TAG);
            error.RegError(ex, "setClientSelectedConfiguration");
        }
    }

    /**
     * Builds and shows a dialog listing every list price in the catalog; picking one updates the
     * label, applies the price through InvoiceMainActivity and closes the dialog.
     */
    private void popUpListPriceSection(final Activity activity){
        try{
            final Dialog listPriceSectionDialog = new Dialog(activity);

            // Android requires the no-title feature to be requested before setContentView, so this
            // call must stay ahead of the layout choice.
            listPriceSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = listPriceSectionDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            // Picks the phone or larger layout; both must contain the list, title and leave button
            // ids looked up below.
            if (SessionManager.isPhone(activity.getApplicationContext()))
                listPriceSectionDialog.setContentView(R.layout.simple_list_layout_phone);
            else
                listPriceSectionDialog.setContentView(R.layout.simple_list_layout);

            ListView listView = (ListView)listPriceSectionDialog.findViewById(R.id.simpleListLayout_listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    try{
                        // The label is set to the name only, without the money type suffix shown
                        // at creation.
                        StockItemListPrice stockItemListPrice    = (StockItemListPrice)adapterView.getItemAtPosition(position);
                        TextView txtListPrices = (TextView)activity.findViewById(R.id.invoiceClientFragment_txtListPrice);
                        txtListPrices.setText(stockItemListPrice.getName());
                        // This task constructor takes only the price id, unlike the row click
                        // path, which also passes a client id.
                        new InvoiceMainActivity.setStockItemListPrice(activity, stockItemListPrice.getStockItemListPriceId()).execute();
                        listPriceSectionDialog.dismiss();
                    }catch(Exception ex){
                        CustomError customError = new CustomError(activity.getApplicationContext(),LOG_TAG);
                        customError.RegError(ex, "lvListPrices.onItemClick");
                    }

                }
            });

            // Loads the same GetAll list whose size decided whether the select button is shown.
            List<StockItemListPrice> listPrices = new StockItemListPriceProvider(activity.getApplicationContext()).GetAll(AccountManager.catalogId);
            CustomListAnimation.setAdapter(listView, new StockItemListPriceSimpleAdapter(activity, listPrices));

            TextView lbTitle = (TextView)listPriceSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbTitle.setText(activity.getString(R.string.invoiceClientsFragment_msg_listPricesTitle));

            final Button btnLeave = (Button)listPriceSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listPriceSectionDialog.dismiss();
                }
            });

            // Shown only after the list, title and button are set up; any failure before this
            // point is logged and no dialog appears.
            listPriceSectionDialog.show();

        }catch(Exception ex){
            CustomError customError = new CustomError(activity.getApplicationContext(),LOG_TAG);
            customError.RegError(ex, "popUpListPriceSection");
        }
    }

    /**
     * Static nested task, so it keeps no reference to the fragment; it holds the activity and
     * reaches the list and its adapter through SessionManager.
     */
    public static class loadClients extends AsyncTask<Void,Integer,Void> {
        List<Client> clients;
        String searchText;
        Activity activity;
        String errorMsg;
        EnumAndConst.ClientTypeSearch clientTypeSearch;
        CustomError log;

        public loadClients(Activity activity, String searchText, EnumAndConst.ClientTypeSearch clientTypeSearch){
            // Stays null until doInBackground assigns it.
            clients = null;
            this.searchText = searchText;
            this.activity = activity;
            this.clientTypeSearch = clientTypeSearch;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected Void doInBackground(Void... committees) {
            try {

                synchronized (this){

                    // Non-empty text searches by the given mode and also returns the selected
                    // client; zero matches set errorMsg, so onPostExecute clears the list.
                    if (searchText.length() > 0) {
                        ClientProvider cp = new ClientProvider(activity.getApplicationContext());
                        clients = cp.GetAllSearchAndSelectedToBuy(searchText, AccountManager.companyId, clientTypeSearch);

                        if (clients.size() == 0)
                            errorMsg = activity.getString(R.string.invoiceClientsFragment_msg_theFindClientsNotFound);
                    }else{
                        // Empty text yields a list with only the selected client; when there is
                        // none, the lookup's exception is swallowed and the list stays empty with
                        // no error.
                        clients = new ArrayList<>();

                        try {
                            ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                            clients.add(clientProvider.GetSelectedToBuy(AccountManager.companyId));
                        }
                        catch(GeneralException ex){}
                    }

                }
            }catch(Exception ex){
                // The exception message becomes errorMsg, and onPostExecute shows it and detaches
                // the adapter.
                log.RegError(ex, "loadClients.doInBackground");
                errorMsg = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A non-null errorMsg shows a toast and removes the adapter; otherwise the shared
                // adapter gets the new list and is attached through CustomListAnimation.
                if (errorMsg != null) {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    // onPostExecute runs on the UI thread, so the list view can be changed
                    // directly here.
                    SessionManager.invoiceClientListView.setAdapter(null);
                } else {
                    SessionManager.invoiceClientAdapter.setList(clients);
                    CustomListAnimation.setAdapter(SessionManager.invoiceClientListView, SessionManager.invoiceClientAdapter);
                }
            }catch(Exception ex){
                log.RegError(ex, "loadClients.onPostExecute");
                // If the UI update itself fails, the toast shows errorMsg, which is null when the
                // background step succeeded.
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
