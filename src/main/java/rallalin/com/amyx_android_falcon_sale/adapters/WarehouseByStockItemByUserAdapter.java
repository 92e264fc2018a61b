/*
 * Lists stock per user as rows of quantity, stock item name and warehouse name. The constructor
 * stores the activity, the device type and an inflater. getView picks a phone or tablet template
 * when no recycled row is given, looks up the three text views into a ViewHolder kept as the
 * view's tag, and refills them for each position. Phone rows render the quantity in a bold style
 * and tablet rows in the list text style, while both names use the list style. Errors in the
 * constructor and in getView are logged through CustomError rather than thrown.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseByStockItemByUser;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class WarehouseByStockItemByUserAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private List<WarehouseByStockItemByUser> warehouseByStockItemByUser;
    private boolean isPhone = false;
    private Activity activity;
    CustomError log;
    private static String LOG_TAG = "WarehouseByStockItemByUserAdapter";

    public WarehouseByStockItemByUserAdapter(Activity activity,
                                              List<WarehouseByStockItemByUser> warehouseByStockItem) {
        this.log = new CustomError(context, LOG_TAG);
        try {
            this.context = activity.getApplicationContext();
            // Once context holds the application context, the logger is created again from it. A
            // failure before this point is logged through the instance created above.
            this.log = new CustomError(context, LOG_TAG);
            this.isPhone = SessionManager.isPhone(context);
            this.activity = activity;
            this.warehouseByStockItemByUser = warehouseByStockItem;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        } catch (Exception error) {
            log.RegError(error, "WarehouseByStockItemByUserAdapter");
        }
    }

    @Override
    public int getCount()  {return warehouseByStockItemByUser.size(); }

    @Override
    public WarehouseByStockItemByUser getItem(int position) { return warehouseByStockItemByUser.get(position); }

    /**
     * The position doubles as the item ID, so IDs are tied to the row index, not the entry.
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
                // The template is chosen only when a row is first inflated, using the device type
                // fixed in the constructor.
                if (isPhone) {
                    view = inflater.inflate(R.layout.warehouse_by_stock_items_by_users_layout_template_phone, null);
                } else {
                    view = inflater.inflate(R.layout.warehouse_by_stock_items_by_users_layout_template, null);
                }
                holder = new ViewHolder();
                CustomFindByView ctypeFace = new CustomFindByView(view, activity);
                // Only the style differs by device. The id is the same, so both templates are
                // expected to define the same three view ids.
                if (isPhone)
                    holder.txtQuantity =  ctypeFace.getTextViewBold(R.id.warehouseByStockItemsByUsersLayoutTemplate_txtQuantity);
                else
                    holder.txtQuantity =  ctypeFace.getTextView_textList(R.id.warehouseByStockItemsByUsersLayoutTemplate_txtQuantity);

                holder.txtWarehouseName = ctypeFace.getTextView_textList(R.id.warehouseByStockItemsByUsersLayoutTemplate_txtWarehouseName);
                holder.txtStockItemName = ctypeFace.getTextView_textList(R.id.warehouseByStockItemsByUsersLayoutTemplate_txtStockItemName);
                view.setTag(holder);
            }
            else{
                holder=(ViewHolder)view.getTag();
            }
            // All three texts are reset on each call because a recycled row still shows the
            // previous entry.
            holder.txtQuantity.setText(CustomDecimalFormat.FormatQuantityToString(getItem(position).getQuantity()));

            holder.txtStockItemName.setText(getItem(position).getStockItemName());
            holder.txtWarehouseName.setText(getItem(position).getWarehouseName());
        }
        catch(Exception e) {
            log.RegError(e, "getView");
        }
        return view;
    }

    /**
     * Holds the three text views looked up once per inflated row and reused whenever the row is
     * recycled.
     */
    static class ViewHolder {

        TextView txtQuantity;
        TextView txtStockItemName;
        TextView txtWarehouseName;
    }
}
