/*
 * Binds a list of StockItemListPrice entities to single-line rows, each showing the price list
 * name followed by its money type id in brackets. The constructor keeps the activity, its
 * application context and the list. getView inflates simple_list_template only when no recycled
 * row is offered, and caches the text view in a ViewHolder tag so that recycled rows skip the
 * lookup.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StockItemListPriceSimpleAdapter extends BaseAdapter {
    private static String LOG_TAG = StockItemListPriceSimpleAdapter.class.getSimpleName();
    Activity activity;
    Context context;
    private static LayoutInflater inflater = null;
    List<StockItemListPrice> stockItemListPrices;
    CustomError log;
    CustomFindByView customFindByView;

    public StockItemListPriceSimpleAdapter(Activity parentActivity, List<StockItemListPrice> stockItemListPrices) {
        this.activity = parentActivity;
        this.context = parentActivity.getApplicationContext();
        this.stockItemListPrices = stockItemListPrices;
        log = new CustomError(context, LOG_TAG);

        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception ex) {
            log.RegError(ex, LOG_TAG);
        }


    }

    @Override
    public int getCount() {
        // Counts by converting the list to an array, which gives the same number as the list size;
        // a null list throws here.
        return stockItemListPrices.toArray().length;
    }

    @Override
    public StockItemListPrice getItem(int position) {
        return stockItemListPrices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes order or
        // length.
        return (long) position;
    }

    static class ViewHolder {

        TextView txtName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View rowView = null;

        try {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A null convertView means there is no row to recycle, so a new one is inflated and
            // its holder is attached as the tag; a recycled row reuses the holder stored earlier.
            if (convertView == null) {

                rowView = layoutInflater.inflate(R.layout.simple_list_template, null);
                customFindByView = new CustomFindByView(rowView, activity);
                holder = new ViewHolder();

                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);

                rowView.setTag(holder);
            } else {

                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }


            // Example: a price list named "Retail" with money type id 2 displays "Retail [2]".
            holder.txtName.setText(stockItemListPrices.get(position).getName() + " [" + stockItemListPrices.get(position).getMoneyTypeId() + "]");


        } catch (Exception ex) {

            // Exceptions are only logged; the method then returns whatever rowView held, which is
            // null if inflation failed.
            log.RegError(ex, "getView");
        }

        return rowView;
    }
}
