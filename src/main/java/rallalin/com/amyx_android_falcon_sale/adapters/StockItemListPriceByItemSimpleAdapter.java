/*
 * Turns a list of StockItemListPriceDetail records into two-column rows, each showing a price list
 * name beside its formatted price. getView inflates a row once, caches both TextViews in a
 * ViewHolder stored as the row's tag, and then fills them for the given position, whether the row
 * is new or recycled. The count, the items and the ids all come straight from the list the adapter
 * holds, and each id equals its position.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceDetail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class StockItemListPriceByItemSimpleAdapter extends BaseAdapter {

    //Objects
        private static LayoutInflater inflater = null;
        Context context;
        Activity activity;
        List<StockItemListPriceDetail> stockItemListPriceDetails;
        private static String LOG_TAG = "StockItemListPriceByItemSimpleAdapter";
        CustomError log;
        CustomFindByView customFindByView;
    //-------------------------------------------------------------------------------------------------------------------

    //Constructor
        public StockItemListPriceByItemSimpleAdapter(Activity activity, List<StockItemListPriceDetail> stockItemListPriceDetails){
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            this.stockItemListPriceDetails = stockItemListPriceDetails;
            // Created before the try block so the constructor's catch can log through it.
            log = new CustomError(this.context, LOG_TAG);
            try{
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            catch(Exception ex) {
                log.RegError(ex, LOG_TAG);
            }
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for get the total of items
        @Override
        public int getCount() {
            // toArray builds a new array on every call, and its length equals the list's element
            // count.
            return stockItemListPriceDetails.toArray().length;
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for get a current item
        @Override
        public StockItemListPriceDetail getItem(int position) {
            return stockItemListPriceDetails.get(position);
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for get the current id -> position
        @Override
        public long getItemId(int position) {
            // The id is the position, so ids do not follow an item when the list is reordered.
            return position;
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Function for create or reuse a instance for rows to show
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            ViewHolder holder;
            LayoutInflater inflater;
            try {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            catch(Exception ex) {
                log.RegError(ex, "getView");
                // If no inflater is available, the error is logged and no row view is returned.
                return null;
            }
            try {
                if (convertView == null) {
                    itemView = inflater.inflate(R.layout.simple_list_two_columns_template, null);
                    customFindByView = new CustomFindByView(itemView, activity);
                    holder = new ViewHolder();
                    // Both columns get the same bold medium title styling from CustomFindByView.
                    holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView1);
                    holder.txtPrice = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView2);
                    // The holder is stored as the tag so recycled rows skip the view lookups.
                    itemView.setTag(holder);
                } else
                    holder = (ViewHolder) itemView.getTag();

                // Both texts are set on every call, so a recycled row always shows the current
                // position's name and price.
                holder.txtName.setText(stockItemListPriceDetails.get(position).getStockItemLIstPriceName());
                holder.txtPrice.setText(stockItemListPriceDetails.get(position).getPriceFormatted());
            }
            catch(Exception ex) {
                // A failure while binding is logged and the row is returned as it stands.
                log.RegError(ex, "getView");
            }
            return itemView;
        }
    //-------------------------------------------------------------------------------------------------------------------

    //Instance for the holder items
        static class ViewHolder {
            TextView txtName;
            TextView txtPrice;
        }
    //-------------------------------------------------------------------------------------------------------------------

}//END CLASS
