/*
 * Backs a list of clients for emailing stock items. Each row shows a client's code, name, phone
 * and emails, and lets the user toggle whether that client gets the email, type a temporary email
 * address, and optionally create a preform order for that client. Row views are inflated once per
 * recycled view, cached in a ViewHolder and rebound on every getView call. Changes are written
 * through ClientProvider and mirrored into the Client objects of the list.
 * CreatePreformFromEmailToSendInfo checks the user, selected stock items and client emails in the
 * background, inserts a pending zero-total order and on success offers to sync orders.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.OrderProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Rows are bound from the clients list passed in, which the adapter reads and also changes in
 * place when a flag is toggled or a temporary email is captured.
 */
public class EmailToSendStocksFragmentClientAdapter extends BaseAdapter{

    Activity activity;
    Context context;
    List<Client> clients;//DATOS DEL ADAPTER
    /**
     * Static, so it is shared by every instance of the adapter and replaced by each constructor
     * call; it is obtained from the application context.
     */
    private static LayoutInflater inflater = null;
    String LOG_TAG = "EmailToSendStocksFragmentClientAdapter";
    CustomError log;
    /**
     * Reassigned each time a new row view is inflated and used only for the lookups of that row.
     */
    CustomFindByView customFindByView;
    /**
     * Chooses between the phone and the other row layout, and whether the extra label views are
     * looked up; set once in the constructor from SessionManager.
     */
    boolean isPhone = false;
    /**
     * Read once from the account settings in the constructor; it decides whether the
     * create-preform image is shown and clickable, so a later change of the setting is not seen by
     * this adapter.
     */
    boolean createPreformFromEmailStockItemActivated = false;


    /**
     * Keeps the activity for dialogs and string resources and its application context for the
     * inflater, logging and providers; AccountManager.accountId must already name the active
     * account when this runs.
     */
    public EmailToSendStocksFragmentClientAdapter(Activity clientMainActivity, List<Client> clients) {
        this.context = clientMainActivity.getApplicationContext();
        this.activity = clientMainActivity;
        this.clients = clients;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isPhone = SessionManager.isPhone(context);
        log = new CustomError(context,LOG_TAG);
        AccountSettingDefault accountSettingDefault = new AccountSettingDefault(clientMainActivity,AccountManager.accountId);
        createPreformFromEmailStockItemActivated = accountSettingDefault.getInvoiceMain_createPreformFromEmailStockItemActivated();
    }

    @Override
    public int getCount() {
        // Equals the number of clients in the list.
        return this.clients.toArray().length;
    }

    @Override
    public Client getItem(int position) {
        return clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id, so ids shift whenever the list changes order
        // or size.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = null;

        try{
            /** Creacion de un View por cada una de las filas del ListView */
            final ViewHolder holder;
            // With no recycled view, a layout is inflated and its child views are looked up once
            // and cached in a ViewHolder kept as the view's tag; a recycled view reuses that
            // holder.
            if (convertView == null) {

                /** Inflando el view desde el layout XML */
                if(isPhone){
                    view = inflater.inflate(R.layout.email_to_send_stocks_fragment_clients_template_phone, null);
                }
                else{
                    view = inflater.inflate(R.layout.email_to_send_stocks_fragment_clients_template, null);
                }

                holder = new ViewHolder();
                customFindByView = new CustomFindByView(view,activity);
                // The label views are looked up only for the phone layout; with the other layout
                // these holder fields stay null.
                if(isPhone){
                    holder.lbClientCode = customFindByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_lbClientCode);
                    holder.lbName = customFindByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_lbName);
                    holder.lbPhones = customFindByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_lbPhones);
                    holder.lbEmails = customFindByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_lbEmails);
                }
                holder.checkBox = customFindByView.getCheckBox(R.id.emailToSendStocksFragmentClientsTemplate_cbIsToSendEmail);
                holder.llImgCreatePreform = customFindByView.getLinearLayout(R.id.emailToSendStocksFragmentClientsTemplate_llImgCreatePreform);
                holder.imgCreatePreform = customFindByView.getImageView(R.id.emailToSendStocksFragmentClientsTemplate_imgCreatePreform);
                holder.txtClientCode = customFindByView.getTextView_textGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_txtClientId);
                holder.txtName = customFindByView.getTextView_textGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_txtName);
                holder.txtPhones = customFindByView.getTextView_textGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_txtPhones);
                holder.txtEmails = customFindByView.getTextView_textGridSmall(R.id.emailToSendStocksFragmentClientsTemplate_txtEmails);

                /** Guardando el holder en el view */
                view.setTag(holder);
            }
            else{
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The listener is removed before setChecked because a recycled view still carries the
            // listener of the row it showed before; without this, restoring the checked state
            // would write that flag to the database for the wrong client.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(getItem(position).is__isToSendEmail());

            // The mail icon is green when the client is marked to receive the email and plain
            // otherwise; the listener below keeps the icon in step when the user toggles it.
            if(getItem(position).is__isToSendEmail()){
                holder.checkBox.setButtonDrawable(R.drawable.ic_action_mail_green);
            }
            else{
                holder.checkBox.setButtonDrawable(R.drawable.ic_action_mail);
            }

            // The new listener captures this row's position, so a toggle updates the client
            // currently shown in the row.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    try{
                        ClientProvider clientProvider = new ClientProvider(context);
                        // The database is updated, and the in-memory client gets the same flag so
                        // that rebinding this row shows the current value.
                        clientProvider.UpdateIsToSendEmail(getItem(position).getClientId(),isChecked);
                        getItem(position).set__isToSendEmail(isChecked);
                        if(isChecked){
                            buttonView.setButtonDrawable(R.drawable.ic_action_mail_green);
                        }
                        else{
                            buttonView.setButtonDrawable(R.drawable.ic_action_mail);
                        }

                    }catch (Exception ex){
                        log.RegError(ex,"onCheckedChanged");
                    }
                }
            });

            // Code, name and phone are set on every bind so a recycled row never shows the
            // previous client's values.
            holder.txtClientCode.setText(getItem(position).getClientCode());
            holder.txtName.setText(getItem(position).getName());
            holder.txtPhones.setText(getItem(position).getPhone());

            // A temporary email typed through the long-press dialog takes precedence; otherwise
            // the stored emails are read from the database on every bind. For example, two stored
            // emails give two lines, each "name: email", joined by a single newline with none
            // before the first.
            if(getItem(position).getClientEmailCaptured().length() > 0){
                holder.txtEmails.setText("Temporal: " + getItem(position).getClientEmailCaptured());
            }
            else{
                List<ClientsByEmail> list = new ClientProvider(context).GetEmails(getItem(position).getClientId());
                holder.txtEmails.setText("");
                String lineSeparator = "";
                for (ClientsByEmail clientsByEmail : list){
                    holder.txtEmails.append(lineSeparator + clientsByEmail.getName() + ": " + clientsByEmail.getEmail());
                    lineSeparator = "\n";
                }
            }

            // Listeners are attached on every bind, not only at inflation, so they refer to the
            // current position and holder.
            setListeners(holder,position);
        }
        catch (Exception ex){
            // A failure while binding is only logged, and whatever view was built so far is
            // returned.
            log.RegError(ex,"getView");
        }
        /** Retornando el view para ser mostrado en la fila correspondiente */
        return view;
    }

    /** Holder en donde se guardan cada view de la fila actual. */
    static class ViewHolder {
        CheckBox checkBox;
        TextView lbClientCode,lbName,lbPhones,lbEmails,txtClientCode,txtName,txtPhones,txtEmails;
        LinearLayout llImgCreatePreform;
        ImageView imgCreatePreform;
    }

    /**
     * Attaches the long-press email editor to the emails text and, when the row has the
     * create-preform image, shows or hides it according to the account setting and wires its click
     * to start the background task.
     */
    public void setListeners(final ViewHolder holder, final int position) {
        holder.txtEmails.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // SetUp EditText
                final EditText inputEmail = new EditText(activity);
                // Asegura la correcta visualización del typeface
                inputEmail.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                inputEmail.setInputType(InputType.TYPE_CLASS_TEXT);

                // Both buttons get null listeners here and the real handlers are set in onShow: a
                // listener given to the builder closes the dialog on every press, while a handler
                // set on the button itself lets an invalid entry keep the dialog open.
                // setCancelable(false) also stops the back key from closing it.
                final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        // Mensajes
                        .setTitle(activity.getString(R.string.invoiceMainActivity_msg_emailTitle))
                        .setMessage(activity.getString(R.string.invoiceMainActivity_msg_emailConfirm))
                                // Edit
                        .setView(inputEmail)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                        .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                        .create();

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface arg0) {
                        // getButton returns the buttons only after the dialog is shown, which is
                        // why this runs in onShow.
                        Button btnAG = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnAG.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try{
                                    String email = "";

                                    if(inputEmail.getText() != null){
                                        email = inputEmail.getText().toString();
                                    }

                                    // Checks run in order: empty, longer than 100 characters, then
                                    // format. Each failure shows a toast and returns with the
                                    // dialog still open; for example a 101-character entry stops
                                    // at the second check.
                                    if(email.length() == 0 )  {
                                        Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.invoiceMainActivity_msg_theAccountRequired), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    if(email.length() > 100 ){
                                        Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.invoiceMainActivity_msg_theAccount100Validation), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    if(!CustomEmail.isEmailValid(email)){
                                        Toast.makeText(activity.getApplicationContext(),activity.getString(R.string.clientByEmailManagerActivity_msg_emailValid), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // The email is stored for the client in the database and
                                    // copied into the in-memory client, so getView keeps showing
                                    // it with the "Temporal: " prefix on later binds, not just
                                    // now.
                                    ClientProvider clientProvider = new ClientProvider(context);
                                    clientProvider.UpdateClientEmailToCapture(getItem(position).getClientId(),email);

                                    getItem(position).setClientEmailCaptured(email);
                                    holder.txtEmails.setText("Temporal: " + email);
                                    alertDialog.dismiss();
                                }catch (Exception ex){
                                    log.RegError(ex,"nameClientRegisterAndEmail.Step2.setOnClickListener");
                                }
                            }
                        });


                        Button btnAN = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnAN.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertDialog.dismiss();
                            }
                        });
                    }
                });

                alertDialog.show();

                // Returning false does not mark the long press as consumed.
                return false;
            }
        });

        // When the layout gives no image view, neither visibility nor click handling of the
        // create-preform controls is touched.
        if(holder.imgCreatePreform != null){

            if(createPreformFromEmailStockItemActivated){
                holder.llImgCreatePreform.setVisibility(View.VISIBLE);
                holder.imgCreatePreform.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new task is built for each click, because an AsyncTask instance can be
                        // executed only once.
                        CreatePreformFromEmailToSendInfo startAsyncTask_CreatePreformFromEmailToSendInfo = new CreatePreformFromEmailToSendInfo(activity,getItem(position));
                        startAsyncTask_CreatePreformFromEmailToSendInfo.execute();
                    }
                });
            }
            else{
                holder.llImgCreatePreform.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs its work on a background thread between a modal progress dialog and a result dialog.
     * errorMsg carries the outcome from doInBackground to onPostExecute: it stays null on success
     * and holds the text to show otherwise.
     */
    public class CreatePreformFromEmailToSendInfo extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog progressDialog;
        Activity activity;
        Context context;
        CustomError log;
        /**
         * Copied from AccountManager when the task is built; catalogId selects the stock items,
         * while the order reads companyId and username from AccountManager again.
         */
        String companyId;
        String catalogId;
        String username;
        String errorMsg;
        Client client;

        public CreatePreformFromEmailToSendInfo(Activity activity, Client client) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.log = new CustomError(context,LOG_TAG);
            this.companyId = AccountManager.companyId;
            this.catalogId = AccountManager.catalogId;
            this.username = AccountManager.username;
            this.client = client;
        }


        /**
         * The dialog cannot be cancelled, so the user stays on it while the order is created;
         * onPostExecute dismisses it in both outcomes.
         */
        @Override
        protected void onPreExecute() {
            // Create a progress dialog
            progressDialog = ProgressDialog.show(activity, null,
                    activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformTitleDialog),false,false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // SYNCHRONIZED THREADS
                synchronized (this) {
                    //Validate user
                    try {
                        // GetByPK is called only for its exception: a GeneralException means the
                        // current user is not found and ends the task with the invalid-user
                        // message.
                        UserProvider useProvider = new UserProvider(context);
                        useProvider.GetByPK(AccountManager.companyId,AccountManager.username);
                    } catch (GeneralException e) {
                        errorMsg = activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformInvalidUser);
                        return null;
                    }

                    ClientProvider clientProvider = new ClientProvider(context);
                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                    // Only the stock items marked for emailing in this catalog become order lines.
                    List<StockItem> stockItems  = stockItemProvider.GetAllToSendEmail(catalogId);

                    if(stockItems.size() == 0){
                        errorMsg = activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformStockItemRequired);
                    }
                    else{
                        // The client needs either a temporary email or at least one stored email.
                        // When it has one, every selected item is priced at zero with a quantity
                        // of one, matching the zero totals set on the order below.
                        if(client.getClientEmailCaptured().length() == 0 &&
                                clientProvider.GetEmails(client.getClientId()).size() == 0){
                            errorMsg =  activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformCustomer) + " "
                                    + client.getName()+ " "
                                    +  activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformClientEmailRequired);
                        }
                        else{
                            for (StockItem stockItem: stockItems) {
                                stockItem.setPrice(0.00);
                                stockItem.set__quantityToBuy(1.00);
                            }
                        }
                    }

                    // Reached without error only when items and an email exist; a null username
                    // still stops the order here.
                    if(errorMsg == null){
                        if (AccountManager.username == null){
                            errorMsg = activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformUserRequired);
                        }
                        else
                        {
                            // Formatting and parsing with a day-only pattern drops the time of
                            // day: at 14:35 the delivery date becomes today at 00:00 in the
                            // default time zone, while the order date keeps the full current time.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date currentDate = sdf.parse(sdf.format(new Date()));

                            // The order gets a random id, status "PEN", the default money type
                            // from the catalog settings, and zero for every amount.
                            Order order = new Order();
                            order.setOrderId(UUID.randomUUID().toString());
                            order.setCompanyId(AccountManager.companyId);
                            order.setDeliveryDate(currentDate);
                            order.setOrderDate(new Date());
                            order.setUsername(AccountManager.username);
                            order.setClientId(client.getClientId());
                            order.setOrderStatusId("PEN");
                            order.setMoneyTypeId(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
                            order.setTotal(0.00);
                            order.setDiscountPercentage(0.00);
                            order.setDiscountAmount(0.00);
                            order.setTotalDiscount(0.00);
                            order.setTotalDiscountByStocks(0.00);
                            order.setTaxes(0.00);
                            order.setTotalTaxes(0.00);
                            order.setTotalToPay(0.00);
                            order.setShippingCost(0.00);
                            order.setTotalShippingCost(0.00);
                            CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                            // The transaction id comes from the same GetUUID call that the success
                            // dialog later passes to the sync.
                            order.set__uuidTransaction(customTelephonyManager.GetUUID(activity));
                            // Marked to send an invoice email, but neither as an invoice nor as a
                            // draft; the captured name and email and the client's credit data are
                            // copied from the client.
                            order.set__isSendInvoice(true);
                            order.setClientNameCaptured(client.getClientNameCaptured());
                            order.setClientEmailCaptured(client.getClientEmailCaptured());
                            order.setComment(activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformComment));
                            order.setCommentAlert(false);
                            order.setCreditClose(client.isCreditClose());
                            order.setClientCredit(client.getClientCredit());
                            order.set__isInvoice(false);
                            order.set__isDraft(false);

                            OrderProvider orderProvider = new OrderProvider(context);
                            // Insertion receives the client, the zero-priced items and freshly
                            // read account settings together with the order.
                            orderProvider.Insert(activity,client,order,stockItems,new AccountSettingDefault(activity,AccountManager.accountId));
                        }
                    }
                }
            } catch(ParseException pe)  {
                log.RegError(pe, "CreatePreformFromEmailToSendInfo.doInBackground");
            }
            catch(Exception ex)  {
                errorMsg = "No se logró crear la cotización";
                log.RegError(ex, "CreatePreformFromEmailToSendInfo.doInBackground");
            }
            return null;
        }

        /** Interfaz Thread */
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. With errorMsg set, the message is shown under the preform
            // title; otherwise a non-cancelable dialog reports success and its OK button starts
            // syncing orders.
            try{
                if(errorMsg != null){
                    // Dismiss the progress dialog
                    progressDialog.dismiss();
                    CustomMsg.showMsg(activity,activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformTitle), errorMsg);
                }
                else{
                    progressDialog.dismiss();
                    // Create custom dialog object
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // Set the dialog title
                    builder.setTitle(activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformTitle))
                            // Msg
                            .setMessage(activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformSucessfull))
                            // Set the action buttons
                            .setCancelable(false).setPositiveButton(activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformOk), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        //Send Orders
                                        CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                                        // The device transaction id is fetched again and passed
                                        // with two false flags to syncAllAfterCreateOrders; a
                                        // failure there is only logged.
                                        String uuidTransaction = customTelephonyManager.GetUUID(activity);
                                        SyncActivity.syncAllAfterCreateOrders(activity, uuidTransaction,false,false);
                                    } catch (Exception ex) {
                                        log.RegError(ex, "CreatePreformFromEmailToSendInfo.onClick");
                                    }
                                }
                            });
                    // Show the dialog
                    builder.show();
                }
            }catch (Exception ex){
                // If dismissing or building a dialog fails, the error is logged and errorMsg is
                // shown through CustomMsg instead.
                log.RegError(ex,"CreatePreformFromEmailToSendInfo.onPostExecute");
                CustomMsg.showMsg(activity,activity.getString(R.string.EmailToSendStocksFragmentClientAdapter_msg_createPreformTitle), errorMsg);
            }
        }
    }
}
