/*
 * Binds a list of per-day invoice totals to list rows. The constructor keeps the activity, its
 * application context and SessionManager's phone flag. getView inflates a phone or tablet row
 * layout and looks up its text views once through CustomFindByView. It caches those views in a
 * ViewHolder stored as the row's tag, so recycled rows skip the lookups. Each row's seven value
 * fields are filled from the InvoiceHistoryTotalByDay at the same position, and any exception is
 * logged through CustomError instead of reaching the list.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistoryTotalByDay;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class InvoiceHistoryTotalByDaysAdapter extends BaseAdapter {

    /**
     * Tag passed to CustomError, both when the logger is built and when the inflater lookup fails.
     */
    private static String LOG_TAG = "InvoiceHistoryTotalByDaysAdapter";
    /**
     * Static, so it is shared by every instance of this adapter, while getView reads a local
     * inflater of its own.
     */
    private static LayoutInflater inflater = null;
    /**
     * Reassigned each time a new row is inflated, so it only wraps the view being built in that
     * call.
     */
    CustomFindByView customFindByView;
    Context context;
    Activity activity;
    List<InvoiceHistoryTotalByDay> invoiceHistoryTotalByDays;
    /**
     * Read once here, and it only decides whether label views are looked up; the layout choice in
     * getView asks SessionManager again.
     */
    boolean isPhone = false;
    CustomError log;

    public InvoiceHistoryTotalByDaysAdapter(Activity activity, List<InvoiceHistoryTotalByDay> invoiceHistoryTotalByDays) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.invoiceHistoryTotalByDays = invoiceHistoryTotalByDays;
        isPhone = SessionManager.isPhone(context);

        // Created before the try so the catch below has a logger for a failed inflater lookup.
        log = new CustomError(context, LOG_TAG);

        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception ex) {
            log.RegError(ex, LOG_TAG);
        }
    }

    @Override
    public int getCount() {
        // Copies the list to an array just to count it, so the result equals the list size; a null
        // list throws here.
        return invoiceHistoryTotalByDays.toArray().length;
    }

    @Override
    public InvoiceHistoryTotalByDay getItem(int position) {
        // The position must be in 0..getCount()-1, or List.get throws.
        return invoiceHistoryTotalByDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        InvoiceHistoryTotalByDaysAdapter.ViewHolder viewHolder;

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null view means no recycled row is available, so a new one is inflated and its
            // holder built; otherwise the holder saved in the tag is reused.
            if (view == null) {

                if (SessionManager.isPhone(activity.getApplicationContext())) {
                    // Inflated with no parent, so the template root's layout parameters are not
                    // applied at inflation.
                    view = inflater.inflate(R.layout.invoice_history_total_by_days_template_phone, null);
                } else {
                    view = inflater.inflate(R.layout.invoice_history_total_by_days_template, null);
                }

                customFindByView = new CustomFindByView(view, activity);
                viewHolder = new ViewHolder();

                // On tablets the lb fields stay null; nothing below reads them.
                if (isPhone) {
                    viewHolder.lbOrderDate = customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysTemplate_lbOrderDate);
                    viewHolder.lbTotal = customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysTemplate_lbTotal);
                    viewHolder.lbTotalDiscount = customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysTemplate_lbTotalDiscount);
                    viewHolder.lbTotalShippingCost = customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysTemplate_lbTotalShippingCost);
                    viewHolder.lbTotalTaxes = customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysTemplate_lbTotalTaxes);
                    viewHolder.lbTotalToPay = customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysTemplate_lbTotalToPay);
                    viewHolder.lbQuantity = customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysTemplate_lbQuantity);
                }

                // The value fields exist in both layouts and are looked up in every case.
                viewHolder.txtOrderDate = customFindByView.getTextView_textList(R.id.invoiceHistoryTotalByDaysTemplate_txtOrderDate);
                viewHolder.txtTotal = customFindByView.getTextView_textList(R.id.invoiceHistoryTotalByDaysTemplate_txtTotal);
                viewHolder.txtTotalDiscount = customFindByView.getTextView_textList(R.id.invoiceHistoryTotalByDaysTemplate_txtTotalDiscount);
                viewHolder.txtTotalShippingCost = customFindByView.getTextView_textList(R.id.invoiceHistoryTotalByDaysTemplate_txtTotalShippingCost);
                viewHolder.txtTotalTaxes = customFindByView.getTextView_textList(R.id.invoiceHistoryTotalByDaysTemplate_txtTotalTaxes);
                viewHolder.txtTotalToPay = customFindByView.getTextView_textList(R.id.invoiceHistoryTotalByDaysTemplate_txtTotalToPay);
                viewHolder.txtQuantity = customFindByView.getTextView_textList(R.id.invoiceHistoryTotalByDaysTemplate_txtQuantity);

                // Storing the holder on the view is what lets the else branch recover it when the
                // list hands this row back.
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Only value fields are set per row, while the labels keep their layout text;
            // total-to-pay uses the formatted getter and the others use plain getters.
            viewHolder.txtOrderDate.setText(invoiceHistoryTotalByDays.get(position).getOrderDate());
            viewHolder.txtTotal.setText(invoiceHistoryTotalByDays.get(position).getTotal());
            viewHolder.txtTotalToPay.setText(invoiceHistoryTotalByDays.get(position).getTotalToPayFormatted());
            viewHolder.txtTotalDiscount.setText(invoiceHistoryTotalByDays.get(position).getTotalDiscount());
            viewHolder.txtTotalShippingCost.setText(invoiceHistoryTotalByDays.get(position).getTotalShippingCost());
            viewHolder.txtTotalTaxes.setText(invoiceHistoryTotalByDays.get(position).getTotalTaxes());
            viewHolder.txtQuantity.setText(invoiceHistoryTotalByDays.get(position).getQuantity());

        } catch (Exception ex) {
            // The error is logged and the view is still returned, possibly with only some fields
            // filled.
            log.RegError(ex, "getView");
        }
        return view;
    }

    /**
     * Holds a row's views after the first lookup: lb fields for labels (phone only) and txt fields
     * for values.
     */
    static class ViewHolder {
        TextView lbOrderDate;
        TextView lbTotal;
        TextView lbTotalDiscount;
        TextView lbTotalShippingCost;
        TextView lbTotalTaxes;
        TextView lbTotalToPay;
        TextView lbQuantity;

        TextView txtOrderDate;
        TextView txtTotal;
        TextView txtTotalDiscount;
        TextView txtTotalShippingCost;
        TextView txtTotalTaxes;
        TextView txtTotalToPay;
        TextView txtQuantity;
    }

}
