/*
 * Shows a client's stock-item price comparisons as list rows: date, brand, comments, item name,
 * and both the item price and the compared price formatted with the default invoice currency. The
 * constructor hands off to initialize, which gets the application context, the layout mode, the
 * currency label and the inflater once. getView then inflates or recycles a row and caches its
 * text views in a ViewHolder, and setItemPropertiesAndValues fills them from the item at that
 * position. Failures at any step are logged through CustomError and not thrown again.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByStockItemCompare;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ClientByStockItemCompareAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private List<ClientByStockItemCompare> clientByStockItemCompareSummaries;
    private CustomError log;
    /**
     * The currency label is looked up once in initialize and used for every price; it keeps its
     * initial value if initialize fails before that line.
     */
    String moneyType = "";
    boolean isPhone = false;

    private LayoutInflater inflater = null;

    public ClientByStockItemCompareAdapter(Activity activity, List<ClientByStockItemCompare> clientByStockItemCompareSummaries) {
        initialize(activity, clientByStockItemCompareSummaries);
    }

    /**
     * The first CustomError is built while context is still null, so the catch block has a logger
     * if a later line throws; it is replaced once the application context is known. The currency
     * comes from the money type id in the session's default catalog setting, mapped through
     * EnumAndConst.
     */
    private void initialize(Activity activity, List<ClientByStockItemCompare> clientByStockItemCompareSummaries) {
        log = new CustomError(context, "ClientByStockItemCompareAdapter");
        try {
            context = activity.getApplicationContext();
            log = new CustomError(context, "ClientByStockItemCompareAdapter");
            isPhone = SessionManager.isPhone(context);
            this.activity = activity;
            this.clientByStockItemCompareSummaries = clientByStockItemCompareSummaries;
            moneyType = new EnumAndConst().getMoneyTypeCurrency(SessionManager.CatalogSettingDefault(activity).getInvoiceMain_typeMoneyId());
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception ex) {
            log.RegError(ex, "initialize");
        }
    }

    @Override
    public int getCount() {
        // Counts straight from the list reference given at construction.
        return clientByStockItemCompareSummaries.size();
    }

    @Override
    public ClientByStockItemCompare getItem(int position) {
        return clientByStockItemCompareSummaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView txtDate, txtBrand, txtComments, txtStockItemName, txtStockItemPriceCompare, txtStockItemPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        try {
            // Both branches inflate the phone template, so here isPhone only decides whether the
            // label lookups below run.
            if (convertView == null) {
                if (isPhone) {
                    vi = inflater.inflate(R.layout.client_by_stock_item_compare_template_phone, null);
                } else {
                    vi = this.inflater.inflate(R.layout.client_by_stock_item_compare_template_phone, null);
                }

                holder = new ViewHolder();

                CustomFindByView cfbv = new CustomFindByView(vi, activity);
                holder.txtDate = cfbv.getTextView_labelGridSmall(R.id.clientByStockItemCompareTemplate_txtDate);
                holder.txtBrand = cfbv.getTextView_textGridSmall(R.id.clientByStockItemCompareTemplate_txtBrand);
                holder.txtComments = cfbv.getTextView_textGridSmall(R.id.clientByStockItemCompareTemplate_txtComments);
                holder.txtStockItemName = cfbv.getTextView_textGridSmall(R.id.clientByStockItemCompareTemplate_txtStockItemName);
                holder.txtStockItemPrice = cfbv.getTextView_textGridSmall(R.id.clientByStockItemCompareTemplate_txtStockItemPrice);
                holder.txtStockItemPriceCompare = cfbv.getTextView_textGridSmall(R.id.clientByStockItemCompareTemplate_txtStockItemPriceCompare);
                if (isPhone) {
                    // These label views are looked up but not stored in the holder.
                    cfbv.getTextView_labelGridSmall(R.id.clientByStockItemCompareTemplate_lbStockItemPrice);
                    cfbv.getTextView_labelGridSmall(R.id.clientByStockItemCompareTemplate_lbStockItemPriceCompare);
                    cfbv.getTextView_labelGridSmall(R.id.clientByStockItemCompareTemplate_lbBrand);
                }

                vi.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag.
                holder = (ViewHolder) convertView.getTag();
            }
            // Values are bound again on every call, whether the row is new or recycled.
            setItemPropertiesAndValues(holder, position);
        } catch (Exception ex) {
            log.RegError(ex, "getView");
        }
        return vi;
    }

    /**
     * If a getter or a format call throws partway through, the error is logged and the remaining
     * fields keep whatever a recycled row showed before.
     */
    private void setItemPropertiesAndValues(ViewHolder holder, int position) {
        try {
            ClientByStockItemCompare clientByStockItemCompare = getItem(position);

            holder.txtDate.setText(clientByStockItemCompare.getDateTimeFormat());
            holder.txtBrand.setText(clientByStockItemCompare.getBrand());
            holder.txtComments.setText(clientByStockItemCompare.getComments());
            holder.txtStockItemName.setText(clientByStockItemCompare.getStockItemName());
            // Both prices go through CustomDecimalFormat.FormatIntegerToString with the cached
            // currency label.
            holder.txtStockItemPrice.setText(CustomDecimalFormat.FormatIntegerToString(clientByStockItemCompare.getStockItemPrice(), moneyType));
            holder.txtStockItemPriceCompare.setText(CustomDecimalFormat.FormatIntegerToString(clientByStockItemCompare.getStockItemPriceCompare(), moneyType));
        } catch (Exception ex) {
            log.RegError(ex, "setItemPropertiesAndValues");
        }

    }

}
