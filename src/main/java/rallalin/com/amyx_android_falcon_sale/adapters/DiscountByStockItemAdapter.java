/*
 * Shows DiscountByStockItem entries as rows with the discount percentage and a background that
 * marks the selected entry. The constructor picks the phone or regular layout once, and getView
 * inflates or recycles a row, keeping the percentage text view in a ViewHolder tag. Each bind sets
 * both the background and the text, so a recycled row never keeps the state of the entry it showed
 * before.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockItem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DiscountByStockItemAdapter extends BaseAdapter {

    CustomError log;
    private Activity activity;
    private Context context;

    private List<DiscountByStockItem> discountByStockItems;

    LayoutInflater inflater;

    private static String LOG_TAG = "DiscountByStockItemAdapter";

    private boolean isPhone = false;

    static class ViewHolder {

        TextView txtDiscountPercentage;

    }

    public DiscountByStockItemAdapter(Activity activity, List<DiscountByStockItem> discountByStockItems) {

        // Gives the catch block a logger even if reading the activity fails; it is replaced once
        // the application context is known.
        log = new CustomError(context, LOG_TAG);

        try {

            this.context = activity.getApplicationContext();

            log = new CustomError(context, LOG_TAG);

            isPhone = SessionManager.isPhone(context);

            this.activity = activity;

            this.discountByStockItems = discountByStockItems;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        } catch (Exception ex) {

            log.RegError(ex, "DiscountByStockItemAdapter");

        }

    }


    @Override
    public int getCount() {
        return discountByStockItems.size();
    }

    @Override
    public DiscountByStockItem getItem(int position) {
        return discountByStockItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            try {

                convertView = null;

                // The phone flag read in the constructor picks which row layout is inflated for
                // every row of this adapter.
                if (isPhone)
                    convertView = inflater.inflate(R.layout.discount_by_stock_item_template_phone, null);
                else
                    convertView = inflater.inflate(R.layout.discount_by_stock_item_template, null);

                holder = new ViewHolder();

                CustomFindByView customFindByView = new CustomFindByView(convertView, activity);

                // The percentage is shown in the template view whose id is named for a quantity.
                holder.txtDiscountPercentage = customFindByView.getTextViewBold(R.id.discountByStockItemTemplate_txtQuantity);


                convertView.setTag(holder);

            } catch (Exception ex) {

                log.RegError(ex, "getView");

                return convertView;

            }

        } else {

            try {

                // A recycled row carries the holder set when it was inflated.
                holder = (ViewHolder) convertView.getTag();

            } catch (Exception ex) {

                log.RegError(ex, "getView");

                return convertView;

            }

        }

        try {


            // Selected entries get a blue background and others a transparent one; both branches
            // set it, so a highlighted recycled row is cleared when it shows an unselected entry.
            if (getItem(position).isSelected())
                convertView.setBackgroundResource(R.color.android_blue);
            else
                convertView.setBackgroundResource(R.color.transparent);


            // Formats the integer percentage with null as the second argument and appends a
            // percent sign; e.g. a value of 15 rendered by the formatter as 15 is shown as 15%.
            holder.txtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(getItem(position).getDiscountPercentage(), null) + "%");

        } catch (Exception ex) {

            log.RegError(ex, "getView");

        }

        return convertView;
    }

}
