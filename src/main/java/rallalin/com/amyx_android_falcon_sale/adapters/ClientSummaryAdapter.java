/*
 * Supplies rows for a list of ClientSummary entries, each showing a date and formatted counts of
 * new, reactivated and lost customers plus a total, in a phone or tablet layout. getView inflates
 * or recycles the row and hands binding to setItemPropertiesAndValues. Each step has its own error
 * handling, so a binding failure is logged and the row is still returned.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.ClientSummary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ClientSummaryAdapter
        extends BaseAdapter {

    private List<ClientSummary> clientSummaries;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private CustomError log;
    boolean isPhone = false;

    /**
     * All setup is delegated to initialize.
     */
    public ClientSummaryAdapter(Activity act, List<ClientSummary> productList) {
        super();
        this.initialize(act, productList);
    }

    private void initialize(Activity act, List<ClientSummary> productList) {
        // The log is created before the context is known, so it gets a null context; this lets the
        // catch below log even if reading the application context fails. It is rebuilt with the
        // real context right after.
        this.log = new CustomError(this.context, "ClientSummaryAdapter");

        try {
            this.context = act.getApplicationContext();
            this.log = new CustomError(this.context, "ClientSummaryAdapter");
            this.isPhone = SessionManager.isPhone(this.context);
            this.activity = act;
            this.clientSummaries = productList;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            this.log.RegError(e, "initialize");
        }

    }

    @Override
    public int getCount() {
        // If initialize failed before the list was assigned, clientSummaries is null and this
        // throws.
        return this.clientSummaries.size();
    }

    @Override
    public ClientSummary getItem(int position) {
        return this.clientSummaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        try {
            if (convertView == null) {

                if (isPhone) {
                    vi = inflater.inflate(R.layout.client_summary_template_phone, null);
                } else {
                    vi = inflater.inflate(R.layout.client_summary_template, null);
                }

                holder = new ViewHolder();
                CustomFindByView labelFinder = new CustomFindByView(vi, activity);
                holder.txtDate = labelFinder.getTextView_labelGridSmall(R.id.clientSummaryTemplate_txtDate);
                holder.txtNewCustomers = labelFinder.getTextView_textGridSmall(R.id.clientSummaryTemplate_txtNewCustomers);
                holder.txtReactivatedCustomers = labelFinder.getTextView_textGridSmall(R.id.clientSummaryTemplate_txtReactivatedCustomers);
                holder.txtLostCustomers = labelFinder.getTextView_textGridSmall(R.id.clientSummaryTemplate_txtLostCustomers);
                holder.txtTotal = labelFinder.getTextView_textGridSmall(R.id.clientSummaryTemplate_txtTotal);

                // The label lookups run only on phone layouts, and their results are not kept in
                // the holder.
                if (isPhone) {
                    labelFinder.getTextView_labelGridSmall(R.id.clientSummaryTemplate_lbDate);
                    labelFinder.getTextView_labelGridSmall(R.id.clientSummaryTemplate_lbNewCustomers);
                    labelFinder.getTextView_labelGridSmall(R.id.clientSummaryTemplate_lbReactivatedCustomers);
                    labelFinder.getTextView_labelGridSmall(R.id.clientSummaryTemplate_lbLostCustomers);
                    labelFinder.getTextView_labelGridSmall(R.id.clientSummaryTemplate_lbTotal);
                }

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

        } catch (Exception e) {
            this.log.RegError(e, "getView");
            // When inflation or lookup fails, vi is returned unbound; it is null if convertView
            // was null and inflation failed.
            return vi;
        }

        try {
            // A separate try, so a binding error still lets the inflated row be returned.
            this.setItemPropertiesAndValues(holder, position);
        } catch (Exception e) {
            this.log.RegError(e, "getView");
        }

        return vi;
    }

    /**
     * Reads the entry at the position and writes the date text and the four counts, each formatted
     * by the one-argument FormatIntegerToString.
     */
    private void setItemPropertiesAndValues(ViewHolder holder, int position) {
        try {
            ClientSummary tempClientSummary = this.getItem(position);

            holder.txtDate.setText(tempClientSummary.getDatetimeFormat());
            holder.txtNewCustomers.setText(CustomDecimalFormat.FormatIntegerToString(tempClientSummary.getNewCustomer()));
            holder.txtReactivatedCustomers.setText(CustomDecimalFormat.FormatIntegerToString(tempClientSummary.getReactivatedCustomer()));
            holder.txtLostCustomers.setText(CustomDecimalFormat.FormatIntegerToString(tempClientSummary.getLostCustomer()));
            holder.txtTotal.setText(CustomDecimalFormat.FormatIntegerToString(tempClientSummary.getTotal()));
        } catch (Exception e) {
            this.log.RegError(e, "setItemPropertiesAndValues");
        }
    }

    /**
     * Stored as the row's tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {

        TextView txtDate;
        TextView txtNewCustomers;
        TextView txtReactivatedCustomers;
        TextView txtLostCustomers;
        TextView txtTotal;
    }
}
