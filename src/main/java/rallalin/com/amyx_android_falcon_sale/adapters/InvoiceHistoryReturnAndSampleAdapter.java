/*
 * Binds return and sample records to list rows, without icons, touch handling or colour changes.
 * The constructor sets the hosting activity's tablet header labels from two account settings.
 * getView inflates a phone or tablet template once per row and caches its children in a ViewHolder
 * kept in the view tag. On every call it then rewrites the client, date, type, status,
 * justification and order number texts. Exceptions during binding are logged through CustomError,
 * and the view is still returned.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class InvoiceHistoryReturnAndSampleAdapter extends BaseAdapter {
    /**
     * Held by reference; getCount and getItem read it directly, so positions must be below its
     * size.
     */
    List<InvoiceHistory> invoiceHistories;
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private boolean isPhone = false;
    Context context;
    Activity activity;
    private AccountSettingDefault accountSettingDefault;
    private static final String LOG_TAG = "InvoiceHistoryReturnAndSampleAdapter";
    private CustomError log;

    public InvoiceHistoryReturnAndSampleAdapter(Activity activity, List<InvoiceHistory> invoiceHistories ) {
        this.activity=activity;
        context = activity.getApplicationContext();
        isPhone = SessionManager.isPhone(context);
        this.invoiceHistories = invoiceHistories;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        accountSettingDefault=new AccountSettingDefault(activity, AccountManager.accountId);

        // On tablets, the order number header follows only the user order number setting, and the
        // purchase order header is only ever turned on, never hidden.
        if(!SessionManager.isPhone(context)) {
            CustomFindByView cf = new CustomFindByView(activity);

            if (accountSettingDefault.getInvoice_UserOrderNumberActivated()) {
                cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.VISIBLE);
            } else {
                cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderNumber).setVisibility(View.GONE);
            }

            if (accountSettingDefault.getInvoice_purchaseOrderNumberActivated()) {
                cf.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbPurchaseOrderNumber).setVisibility(View.VISIBLE);
            }
        }

        // Both catch blocks in getView report through this logger with the method name.
        log = new CustomError(context, LOG_TAG);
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
        // The position doubles as the id, so ids shift when the list is reordered.
        return position;
    }

    /**
     * The label fields and the two LinearLayouts are filled only for the phone layout, and the
     * purchase order label and layout only if that setting was on at inflation, so the other
     * fields stay null.
     */
    public class ViewHolder {
        LinearLayout llOrderNumber;
        TextView   lbClientCode;
        TextView   lbClientName;
        TextView   lbOrderDate;
        TextView   lbJustification;
        TextView   lbOrderNumber;
        TextView   txtType;
        TextView   txtClientCode;
        TextView   txtClientName;
        TextView   txtOrderDate;
        TextView   txtJustification;
        TextView   txtOrderStatus;
        TextView   txtOrderNumber;
        LinearLayout llPurchaseOrderNumber;
        TextView   lbPurchaseOrderNumber;
        TextView   txtPurchaseOrderNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final int pos = position;

        try{

            final ViewHolder holder;
            // A new row is inflated for the device type and its children are cached in the tag; a
            // recycled row reuses its stored holder instead.
            if (convertView == null) {
                if(isPhone)
                    v = inflater.inflate(R.layout.invoice_history_return_and_sample_template_phone, null);
                else
                    v = inflater.inflate(R.layout.invoice_history_return_and_sample_template, null);

                holder = new ViewHolder();

                CustomFindByView cf = new CustomFindByView(v, activity);

                // The status and justification cells are looked up in both templates, since every
                // row fills them.
                holder.txtOrderStatus = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtOrderStatus);
                holder.txtJustification = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtJustification);

                if(isPhone) {
                    holder.lbClientCode = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbClientCode);
                    holder.lbClientName = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbClientName);
                    holder.lbOrderDate = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbDatetime);
                    holder.llOrderNumber = cf.getLinearLayout(R.id.invoiceHistoryTemplate_llOrderNumber);
                    holder.lbOrderNumber = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbOrderNumber);
                    holder.txtOrderNumber = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtOrderNumber);
                    holder.lbJustification = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbJustification);

                    if (accountSettingDefault.getInvoice_purchaseOrderNumberActivated()) {
                        holder.llPurchaseOrderNumber = cf.getLinearLayout(R.id.invoiceHistoryTemplate_llPurchaseOrderNumber);
                        holder.lbPurchaseOrderNumber = cf.getTextView_labelGridSmall(R.id.invoiceHistoryTemplate_lbPurchaseOrderNumber);
                    }
                }else{
                    holder.txtOrderNumber = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtOrderNumber);

                    // The tablet order number cell follows the same setting as its header, so the
                    // columns stay aligned.
                    if (accountSettingDefault.getInvoice_UserOrderNumberActivated()) {
                        holder.txtOrderNumber.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtOrderNumber.setVisibility(View.GONE);
                    }
                }

                // The purchase order cell is only made visible when the setting is on, never
                // hidden here.
                holder.txtPurchaseOrderNumber = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtPurchaseOrderNumber);
                if(accountSettingDefault.getInvoice_purchaseOrderNumberActivated()){
                    holder.txtPurchaseOrderNumber.setVisibility(View.VISIBLE);
                }

                holder.txtType = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtType);
                holder.txtClientCode = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtClientCode);
                holder.txtClientName = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtClientName);
                holder.txtOrderDate = cf.getTextView_textGridSmall(R.id.invoiceHistoryTemplate_txtDatetime);

                v.setTag(holder);
            }else{
                holder = (ViewHolder)v.getTag();
            }

            holder.txtClientCode.setText(String.valueOf(getItem(pos).getClientCode()));
            if(!getItem(pos).getClientNameCaptured().equals(""))
                holder.txtClientName.setText(getItem(pos).getClientNameCaptured() + " - " + getItem(pos).getClientName());
            else
                holder.txtClientName.setText(String.valueOf(getItem(pos).getClientName()));
            // The date shown comes from getRealOrderDate.
            holder.txtOrderDate.setText(rallalin.com.amyx_android_falcon_sale.customtools.CustomDate.ConvertDateToString(getItem(pos).getRealOrderDate(), rallalin.com.amyx_android_falcon_sale.customtools.CustomDate.DateType.Datetime));
            //Colocamos como cabecera en el registro de la lista la venta corresponiente si es Order o Devolucion o Muestra.
            if(getItem(pos).getOrderTypeId().equals("DEV")) {
                // Phone shows the record's own type name and tablet a single letter; type codes
                // other than "DEV" and "MUE" leave txtType unchanged, so a recycled row keeps its
                // previous value.
                holder.txtType.setText(isPhone ? getItem(pos).getOrderType(): "D");
            }
            else if(getItem(pos).getOrderTypeId().equals("MUE")) {
                holder.txtType.setText(isPhone ? getItem(pos).getOrderType() : "M");
            }
            holder.txtOrderStatus.setText(getItem(pos).getOrderStatus());
            // The comment and justification are joined with " / "; for example, comment A and
            // justification B show as "A / B".
            holder.txtJustification.setText(getItem(pos).getComment() +  " / " + getItem(pos).getJustification());

            if(isPhone) {
                holder.txtOrderNumber.setText(getItem(pos).getOrderNumber());
                // The length is checked after the text is set, so an empty order number hides the
                // whole order number row.
                if (holder.txtOrderNumber.length() > 0) {
                    holder.llOrderNumber.setVisibility(View.VISIBLE);
                } else {
                    holder.llOrderNumber.setVisibility(View.GONE);
                }

                if(accountSettingDefault.getInvoice_purchaseOrderNumberActivated()){
                    holder.txtPurchaseOrderNumber.setText(getItem(pos).getPurchaseOrderNumber());
                    if (holder.txtPurchaseOrderNumber.length() > 0) {
                        holder.llPurchaseOrderNumber.setVisibility(View.VISIBLE);
                    } else {
                        holder.llPurchaseOrderNumber.setVisibility(View.GONE);
                    }
                }

            } else {
                // With the setting off, the tablet order number text is cleared so a recycled row
                // does not keep the previous item's number.
                if (accountSettingDefault.getInvoice_UserOrderNumberActivated()) {
                    holder.txtOrderNumber.setText(getItem(pos).getOrderNumber());
                }else{
                    holder.txtOrderNumber.setText("");
                }
            }

            // On phone the purchase order text was already set above under the same setting; this
            // also fills the tablet cell.
            if(accountSettingDefault.getInvoice_purchaseOrderNumberActivated()){
                holder.txtPurchaseOrderNumber.setText(getItem(pos).getPurchaseOrderNumber());
            }

        } catch(Exception ex){
            // A binding failure is logged, and the view is returned in whatever state it has
            // reached.
            log.RegError(ex, "getView");
        }

        return v;
    }

}
