/*
 * Shows the stock of one item per warehouse as list rows, with a formatted quantity and the
 * warehouse name prefixed by a localized message. The constructor captures the activity, the
 * device type and an inflater inside a try block that logs failures. getView inflates a row only
 * when none is recycled and caches its two text views in a ViewHolder tag. On every call it sets
 * the row background from the item's selected flag before filling the texts. The selection state
 * lives in the WarehouseByStockItem objects, so code that toggles it has to make the list redraw
 * before the highlight changes.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseByStockItem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WarehouseByStockItemAdapter extends  BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private List<WarehouseByStockItem> warehouseByStockItem;
    private boolean isPhone = false;
    private Activity activity;
    CustomError log;
    private static String LOG_TAG = "WarehouseByStockItemAdapter";

    public WarehouseByStockItemAdapter(Activity activity,
                                       List<WarehouseByStockItem> warehouseByStockItem) {
        // The logger is created first, from the activity, so the catch block below has a logger
        // even if a later step fails.
        this.log = new CustomError(activity, LOG_TAG);
        try {
            this.context = activity.getApplicationContext();
            this.isPhone = SessionManager.isPhone(context);
            this.activity = activity;
            this.warehouseByStockItem = warehouseByStockItem;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        } catch (Exception error) {
            log.RegError(error, "DiscountByStockItemAdapter");
        }
    }

    @Override
    public int getCount()  {return warehouseByStockItem.size(); }
 
    @Override
    public WarehouseByStockItem getItem(int position) { return warehouseByStockItem.get(position); }
 
    /**
     * The position doubles as the item ID, so IDs do not follow an entry if the list changes
     * order.
     */
    @Override
    public long getItemId(int position) { return position; }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view=convertView;
        try
        {
            /** *****************************************************************************
            // RECYCLE ELEMENTS
            // ***************************************************************************** */
            if (view == null) {
                // Both branches inflate the same layout, so the phone flag does not change this
                // row's look.
                if (isPhone) {
                    view = inflater.inflate(R.layout.warehouse_by_stock_item_template, null);
                } else {
                    view = inflater.inflate(R.layout.warehouse_by_stock_item_template, null);
                }
                holder = new ViewHolder();
                CustomFindByView ctypeFace = new CustomFindByView(view, activity);

                holder.txtQuantity = ctypeFace.getTextViewBold(R.id.warehouseByStockItemTemplate_txtQuantity);
                holder.txtName = ctypeFace.getTextViewBold(R.id.warehouseByStockItemTemplate_txtName);

                view.setTag(holder);
            }
            else{
                holder=(ViewHolder)view.getTag();
            }

            // The background is set in both cases because a recycled row keeps the colour of the
            // item it showed before.
            if (getItem(position).isSelected()) {
                view.setBackgroundResource(R.color.android_blue);
            } else {
                view.setBackgroundResource(R.color.transparent);
            }
            // The quantity is formatted through CustomDecimalFormat. The name text is the
            // localized message, a space, then the warehouse name.
            holder.txtQuantity.setText(CustomDecimalFormat.FormatQuantityToString(getItem(position).getQuantity()));
            holder.txtName.setText(activity.getString(R.string.warehouseByStockItemAdapter_msg_exists) + " " + getItem(position).getName());
        }
        catch(Exception e) {
            log.RegError(e, "getView");
        }
        return view;
    }

    static class ViewHolder {

        TextView txtQuantity;
        TextView txtName;
    }
}
