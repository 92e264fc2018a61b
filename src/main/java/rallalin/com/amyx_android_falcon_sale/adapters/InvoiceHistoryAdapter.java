/*
 * Binds a list of invoice history records to list rows, using a phone layout with full words or a
 * compact tablet layout, chosen once from SessionManager.isPhone. On tablets the constructor and
 * SetWithIntegrationStatus also show or hide the hosting activity's column headers so they line up
 * with the row cells. getView reuses inflated rows through a ViewHolder kept in the view tag, then
 * sets text, type, icon and colour for each item. Touching the row icon tints it, and releasing it
 * calls showDetail to open InvoiceHistoryDetailActivity. Exceptions are caught and recorded
 * through CustomError.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceHistoryDetailActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class InvoiceHistoryAdapter extends BaseAdapter {
    /**
     * Held by reference and read directly by getCount and getItem, so every position the list view
     * asks for must be below its size.
     */
    List<InvoiceHistory> invoiceHistories;
    /**
     * Static, so every adapter instance shares one inflater, and each constructor call replaces
     * it.
     */
    private static LayoutInflater inflater = null;
    private boolean isPhone = false;
    /**
     * When true, rows show the integration status text, and tablet rows always show the order
     * number; it stays false until SetWithIntegrationStatus is called.
     */
    private boolean withIntegrationStatus = false;
    Context context;
    /**
     * Action code passed to imageAction; the touch listener opens the detail screen only for this
     * value.
     */
    private static final int imgShowDetail = 1;
    Activity activity;
    /**
     * Account settings read by both the header code and the row code to decide whether the order
     * number and purchase order number columns appear.
     */
    private AccountSettingDefault accountSettingDefault;
    private static final String LOG_TAG = "InvoiceHistoryAdapter";
    private CustomError log;

    /**
     * Reads the device type, the inflater and the account settings, then on tablets sets the
     * header labels found in the activity's own layout before any row is drawn.
     */
    public InvoiceHistoryAdapter(Activity activity, List<InvoiceHistory> invoiceHistories ) {
        this.activity=activity;
        context = activity.getApplicationContext();
        isPhone = SessionManager.isPhone(context);
        this.invoiceHistories = invoiceHistories;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        accountSettingDefault=new AccountSettingDefault(activity, AccountManager.accountId);

        if(!SessionManager.isPhone(context)) {
            CustomFindByView cf = new CustomFindByView(activity);

            // The integration status header is made visible in every tablet case. The order number
            // header follows the flag first and then the user order number setting; for example,
            // flag false and setting off gives GONE.
            cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbIntegrationStatus).setVisibility(View.VISIBLE);
            if (withIntegrationStatus) {
                cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.VISIBLE);
            } else {
                if (accountSettingDefault.getInvoice_UserOrderNumberActivated()) {
                    cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.VISIBLE);
                } else {
                    cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.GONE);
                }
            }

            // The purchase order header is only ever turned on here, never hidden, so with the
            // setting off it keeps the visibility its layout gives it.
            if (accountSettingDefault.getInvoice_purchaseOrderNumberActivated()) {
                cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbPurchaseOrderNumber).setVisibility(View.VISIBLE);
            }
        }

        // Every catch block in this adapter reports through this logger, passing the method name.
        log = new CustomError(context, LOG_TAG);
    }

    /**
     * Stores the flag and reapplies the constructor's tablet header rule. Rows read the flag for
     * cell visibility only when they are first inflated, while their text is refreshed on every
     * getView, so rows inflated before this call keep their earlier order number visibility.
     */
    public void SetWithIntegrationStatus(boolean withIntegrationStatus)
    {
        this.withIntegrationStatus = withIntegrationStatus;

        if(!SessionManager.isPhone(context)) {
            CustomFindByView cf = new CustomFindByView(activity);

            cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbIntegrationStatus).setVisibility(View.VISIBLE);
            if (this.withIntegrationStatus) {
                cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.VISIBLE);
            } else {
                if (accountSettingDefault.getInvoice_UserOrderNumberActivated()) {
                    cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.VISIBLE);
                } else {
                    cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return invoiceHistories.size();
    }

    @Override
    public InvoiceHistory getItem(int position) {
        return invoiceHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list contents are reordered.
        return position;
    }

    /**
     * Cached child views of one row. The label fields and the two LinearLayouts are set only for
     * the phone layout, and the purchase order label and layout only if that setting was on at
     * inflation, so the other fields stay null.
     */
    public class ViewHolder {
        LinearLayout llOrderNumber;
        TextView   lbClientCode;
        TextView   lbClientName;
        TextView   lbTotal;
        TextView   lbOrderDate;
        TextView   lbOrderNumber;
        TextView   txtType;
        TextView   txtClientCode;
        TextView   txtClientName;
        TextView   txtTotal;
        TextView   txtOrderDate;
        TextView   txtIntegrationStatus;
        TextView   txtOrderNumber;
        LinearLayout llPurchaseOrderNumber;
        TextView   lbPurchaseOrderNumber;
        TextView   txtPurchaseOrderNumber;
        ImageView  imgShowDetail;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final int pos = position;

        try{

            final ViewHolder holder;
            // A new row is inflated for the device type, its children are looked up once, and the
            // holder is stored in the tag; the else branch reuses a recycled row and its holder.
            if (convertView == null) {
                if(isPhone)
                    v = inflater.inflate(R.layout.invoice_history_template_phone, null);
                else
                    v = inflater.inflate(R.layout.invoice_history_template, null);

                holder = new ViewHolder();

                CustomFindByView cf = new CustomFindByView(v, activity);
                if(isPhone) {
                    holder.lbClientCode = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbClientCode);
                    holder.lbClientName = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbClientName);
                    holder.lbTotal = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbTotal);
                    holder.lbOrderDate = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbDatetime);
                    holder.llOrderNumber = cf.getLinearLayout(R.id.invoiceHistoryTemplate_llOrderNumber);
                    holder.lbOrderNumber = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbOrderNumber);
                    holder.txtOrderNumber = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtOrderNumber);
                    holder.txtIntegrationStatus = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_txtIntegrationStatus);
                    // On phone the integration status cell is always visible, and the order number
                    // is shown or hidden per item later through llOrderNumber.
                    holder.txtIntegrationStatus.setVisibility(View.VISIBLE);

                    if (accountSettingDefault.getInvoice_purchaseOrderNumberActivated()) {
                        holder.llPurchaseOrderNumber = cf.getLinearLayout(R.id.invoiceHistoryTemplate_llPurchaseOrderNumber);
                        holder.lbPurchaseOrderNumber = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbPurchaseOrderNumber);
                    }
                }else{
                    holder.txtIntegrationStatus = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtIntegrationStatus);
                    holder.txtOrderNumber = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtOrderNumber);
                    holder.txtIntegrationStatus.setVisibility(View.VISIBLE);

                    // The tablet order number cell follows the same rule as the header in the
                    // constructor, so the columns stay aligned.
                    if(withIntegrationStatus) {
                        holder.txtOrderNumber.setVisibility(View.VISIBLE);
                    } else {
                        if (accountSettingDefault.getInvoice_UserOrderNumberActivated()) {
                            holder.txtOrderNumber.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtOrderNumber.setVisibility(View.GONE);
                        }
                    }
                }

                // The purchase order cell is looked up in both layouts, but it is only made
                // visible, never hidden, when the setting is on.
                holder.txtPurchaseOrderNumber = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtPurchaseOrderNumber);
                if(accountSettingDefault.getInvoice_purchaseOrderNumberActivated()){
                    holder.txtPurchaseOrderNumber.setVisibility(View.VISIBLE);
                }

                holder.txtType = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtType);
                holder.txtClientCode = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtClientCode);
                holder.txtClientName = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtClientName);
                holder.txtOrderDate = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtDatetime);
                holder.txtTotal = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtTotal);
                holder.imgShowDetail = cf.getImageView(R.id.invoiceHistoryTemplate_imgShowDetail);

                v.setTag(holder);
            }else{
                holder = (ViewHolder)v.getTag();
            }

            // The listener is replaced on each bind, so a touch opens the item now at this
            // position, not the item the recycled row showed before.
            imageAction(holder.imgShowDetail, imgShowDetail, getItem(pos));

            holder.txtClientCode.setText(String.valueOf(getItem(pos).getClientCode()));
            // A captured name X and a stored name Y show as "X - Y"; an empty captured name shows
            // only the stored name.
            if(!getItem(pos).getClientNameCaptured().equals(""))
                holder.txtClientName.setText(getItem(pos).getClientNameCaptured() + " - " + getItem(pos).getClientName());
            else
                holder.txtClientName.setText(String.valueOf(getItem(pos).getClientName()));
            // The total is set here and again further down, where the type code decides between
            // the negative and the normal format.
            holder.txtTotal.setText(getItem(pos).getTotalToPayFormatted());
            holder.txtOrderDate.setText(rallalin.com.amyx_android_falcon_sale.customtools.CustomDate.ConvertDateToString(getItem(pos).getOrderDate(), rallalin.com.amyx_android_falcon_sale.customtools.CustomDate.DateType.Datetime));

            //Si la venta esta guardada, mostramos el icono de editar la venta y colocamos la cabecera corresponiente (mas abajo).
            if(getItem(pos).is__isDraft()) {
                // Drafts are checked first, so a draft that is also an invoice still gets the edit
                // icon and "Guardado" or "G". Non-draft records that are not invoices show
                // "Cotización" or "C", and only invoices go on to the type code check.
                holder.imgShowDetail.setImageResource(R.drawable.ic_action_edit);
                holder.txtType.setText(isPhone ? "Guardado" : "G");
            }
            else if(!getItem(pos).is__isInvoice()) {
                holder.imgShowDetail.setImageResource(R.drawable.ic_action_invoice_to_order);
                holder.txtType.setText(isPhone ? "Cotización" : "C");
            }
            else {
                // Invoices get the menu icon; type codes "DEV" and "MUE" have their own words, and
                // every other code shows "Orden" or "O".
                holder.imgShowDetail.setImageResource(R.drawable.ic_action_menu);
                //Colocamos como cabecera en el registro de la lista la venta corresponiente si es Order o Devolucion o Muestra.
                if(getItem(pos).getOrderTypeId().equals("DEV")) {
                    holder.txtType.setText(isPhone ? "Devolución" : "D");
                }
                else if(getItem(pos).getOrderTypeId().equals("MUE")) {
                    holder.txtType.setText(isPhone ? "Muestra" : "M");
                }
                else {
                    holder.txtType.setText(isPhone ? "Orden" : "O");
                }
            }

            // Status "SYN" shows "Sincronizado", and any other status clears the cell so a
            // recycled row loses its old text; when the flag is on, the integration status text
            // below replaces this.
            if(getItem(pos).getOrderStatusId().equals("SYN"))
                holder.txtIntegrationStatus.setText("Sincronizado");
            else
                holder.txtIntegrationStatus.setText("");

            if(isPhone) {
                if (withIntegrationStatus) {
                    holder.txtIntegrationStatus.setText(getItem(pos).getIntegrationStatus());
                }

                holder.txtOrderNumber.setText(getItem(pos).getOrderNumber());
                // The length is checked after the text is set, so an empty order number hides the
                // whole order number row, label included.
                if (holder.txtOrderNumber.length() > 0) {
                    holder.llOrderNumber.setVisibility(View.VISIBLE);
                } else {
                    holder.llOrderNumber.setVisibility(View.GONE);
                }

                // llPurchaseOrderNumber was bound only when this same setting was on at inflation,
                // and this block is guarded by that setting as well.
                if(accountSettingDefault.getInvoice_purchaseOrderNumberActivated()){
                    holder.txtPurchaseOrderNumber.setText(getItem(pos).getPurchaseOrderNumber());
                    if (holder.txtPurchaseOrderNumber.length() > 0) {
                        holder.llPurchaseOrderNumber.setVisibility(View.VISIBLE);
                    } else {
                        holder.llPurchaseOrderNumber.setVisibility(View.GONE);
                    }
                }

            } else {
                // On tablet the flag shows both the integration status and the order number.
                // Without the flag, the user order number setting decides; when it is off, both
                // cells are emptied, which also removes the "Sincronizado" text set above.
                if (withIntegrationStatus) {
                    holder.txtIntegrationStatus.setText(getItem(pos).getIntegrationStatus());
                    holder.txtOrderNumber.setText(getItem(pos).getOrderNumber());
                } else {
                    if (accountSettingDefault.getInvoice_UserOrderNumberActivated()) {
                        holder.txtOrderNumber.setText(getItem(pos).getOrderNumber());
                    }else{
                        holder.txtIntegrationStatus.setText("");
                        holder.txtOrderNumber.setText("");
                    }
                }
            }

            // This runs for both layouts, so on phone the purchase order text is set a second time
            // with the same value.
            if(accountSettingDefault.getInvoice_purchaseOrderNumberActivated()){
                holder.txtPurchaseOrderNumber.setText(getItem(pos).getPurchaseOrderNumber());
            }

            //Si es Devolucion o Muestra, obtenemos color rojo.
            if(getItem(pos).getOrderTypeId().equals("DEV") || getItem(pos).getOrderTypeId().equals("MUE")) {
                // Only "DEV" uses the negative total; "MUE" keeps the normal total but is still
                // coloured red.
                if(getItem(pos).getOrderTypeId().equals("DEV"))
                    holder.txtTotal.setText(getItem(pos).getTotalToPayNegativeFormatted());
                else
                    holder.txtTotal.setText(getItem(pos).getTotalToPayFormatted());

                // Colours are set in both branches because a recycled row keeps the colour of the
                // item it showed before; on phone only the type text changes colour.
                holder.txtType.setTextColor(Color.RED);
                if(!isPhone) {
                    holder.txtClientCode.setTextColor(Color.RED);
                    holder.txtClientName.setTextColor(Color.RED);
                    holder.txtOrderDate.setTextColor(Color.RED);
                    holder.txtTotal.setTextColor(Color.RED);
                    holder.txtIntegrationStatus.setTextColor(Color.RED);
                    holder.txtOrderNumber.setTextColor(Color.RED);
                    holder.txtPurchaseOrderNumber.setTextColor(Color.RED);
                }
            } else{
                holder.txtTotal.setText(getItem(pos).getTotalToPayFormatted());
                holder.txtType.setTextColor(Color.WHITE);
                if(!isPhone) {
                    holder.txtClientCode.setTextColor(Color.WHITE);
                    holder.txtClientName.setTextColor(Color.WHITE);
                    holder.txtOrderDate.setTextColor(Color.WHITE);
                    holder.txtTotal.setTextColor(Color.WHITE);
                    holder.txtIntegrationStatus.setTextColor(Color.WHITE);
                    holder.txtOrderNumber.setTextColor(Color.WHITE);
                    holder.txtPurchaseOrderNumber.setTextColor(Color.WHITE);
                }
            }
        } catch(Exception ex){
            // A failure anywhere in binding is logged, and the view is returned in whatever state
            // it has reached.
            log.RegError(ex, "getView");
        }

        return v;
    }

    /**
     * Attaches a touch listener that tints the icon while it is pressed; imageAction selects what
     * happens on release, and only imgShowDetail has an action.
     */
    void imageAction(final ImageView imgView , final int imageAction, final InvoiceHistory invoiceHistory) {
        try {
            imgView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for every event keeps this listener receiving the rest of the
                    // gesture, so the UP event follows the DOWN.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //dark overlay with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77180004,
                                    PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        // ACTION_UP has no break, so after showDetail it falls through to the
                        // CANCEL case, which clears the tint.
                        case MotionEvent.ACTION_UP: {
                            switch (imageAction) {
                                case imgShowDetail:
                                    showDetail(invoiceHistory);
                                    break;
                            }
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }

                    return true;
                }
            });
        } catch (Exception ex) {
            log.RegError(ex, "imageAction");
        }
    }

    /**
     * Starts the detail activity from the hosting activity, passing the record's ids, flags,
     * comment and purchase order number as extras; "IsProductReturn" is true only for type code
     * "DEV".
     */
    public void showDetail(InvoiceHistory invoiceHistory) {
        try {
            Intent intent = new Intent(activity, InvoiceHistoryDetailActivity.class);
            intent.putExtra("OrderID", invoiceHistory.getOrderId());
            intent.putExtra("IsInvoice", invoiceHistory.is__isInvoice());
            intent.putExtra("IsDraft", invoiceHistory.is__isDraft());
            intent.putExtra("ClientID", invoiceHistory.getClientId());
            intent.putExtra("Comment", invoiceHistory.getComment());
            intent.putExtra("PurchaseOrderNumber", invoiceHistory.getPurchaseOrderNumber());
            intent.putExtra("IsProductReturn", invoiceHistory.getOrderTypeId().equals("DEV"));

            activity.startActivity(intent);
        }catch (Exception ex){
            log.RegError(ex, "showDetail");
        }
    }
}
