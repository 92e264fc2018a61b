/*
 * Binds a list of StockItem entries to an Android list, one row per item showing name, code, an
 * optional additional code, pack price and pack quantity. Every constructor first calls
 * initialize, which captures the application context, device kind, layout inflater, error logger
 * and account settings, and derives a currency sign from the first item. getView inflates one of
 * three row layouts, caches the looked-up TextViews in a ViewHolder tag so recycled rows skip the
 * lookup, then hands off to setItemPropertiesAndValues to fill them from the item at that
 * position. Exceptions in either step are logged with the method name and the row view is returned
 * as it stands.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CatalogMainDetailFragmentPackStockAdapter extends BaseAdapter {

    private Context context;
    private static String LOG_TAG = "CatalogMainDetailFragmentPackStockAdapter";
    private List<StockItem> stockItems;
    private Activity activity;
    /**
     * Currency sign of the first item's money type; stays "" when the list is empty.
     */
    String moneyTypeIdSign = "";
    StockItem stockItemSelected = null;
    boolean isPhone = false;

    private CustomTypes.StockGroupItemAdapter stockGroupItemAdapterType;

    LayoutInflater inflater;
    CustomError log;
    AccountSettingDefault accountSettingDefault;

    /**
     * Requires a non-null selected item, since its email flag is set to true right after
     * initialize runs.
     */
    public CatalogMainDetailFragmentPackStockAdapter(Activity act, List<StockItem> stockItems, ImageView img_accessory, ImageView img_carat, ImageView img_plus, StockItem stockItemSelected)
    {
        this.initialize(act, stockItems);
        this.stockItemSelected = stockItemSelected;
        this.stockItemSelected.set__isToSendEmail(true);
    }

    public CatalogMainDetailFragmentPackStockAdapter(Activity act, List<StockItem> stockItems, CustomTypes.StockGroupItemAdapter stockGroupItemAdapterType)
    {
        this.initialize(act, stockItems);
        this.stockGroupItemAdapterType = stockGroupItemAdapterType;
    }

    public CatalogMainDetailFragmentPackStockAdapter(Activity act, List<StockItem> stockItems)
    {
        this.initialize(act, stockItems);
    }

    /**
     * The application context must be stored before SessionManager.isPhone and the inflater lookup
     * use it. The list must be non-null because size() is called; with three items the sign comes
     * from item 0's money type id only.
     */
    private void initialize(Activity activity, List<StockItem> stockItems)
    {
        this.context = activity.getApplicationContext();
        isPhone = SessionManager.isPhone(context);

        this.activity = activity;
        this.stockItems = stockItems;
        if (stockItems.size() > 0)
            moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(stockItems.get(0).getMoneyTypeId());
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        log = new CustomError(context, LOG_TAG);
        accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
    }

    @Override
    public int getCount() {
        return stockItems.size();
    }

    @Override
    public StockItem getItem(int position) {
        return stockItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the item itself.
        return position;
    }

    /**
     * Holds the row's TextViews so recycled rows avoid a second lookup; the two label fields are
     * filled only for the phone layout and stay null otherwise.
     */
    static class ViewHolder {

        TextView txtCode;
        TextView txtAdditionalCode;

        TextView txtPriceNormalOffer;

        TextView txtName;
        TextView txtPrice;

        TextView txtQuantityStock;

        //Labels
        TextView lbQuantityStock;
        TextView lbPrice;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        try {

            if (convertView == null) {

                // Layout choice: phone gets the phone template; otherwise the catalog setting
                // showColumnName picks xlarge when true and xsmall when false.
                if (isPhone)
                    convertView= inflater.inflate(R.layout.catalog_main_detail_fragment_pack_stock_template_phone, null);
                else {
                    if (SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_showColumnName())
                        convertView= inflater.inflate(R.layout.catalog_main_detail_fragment_pack_stock_template_xlarge, null);
                    else
                        convertView= inflater.inflate(R.layout.catalog_main_detail_fragment_pack_stock_template_xsmall, null);
                }

                holder = new ViewHolder();

                final CustomFindByView customFindByView = new CustomFindByView(convertView, activity);

                holder.txtCode = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_txtCode, false);
                holder.txtAdditionalCode = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_txtAdditionalCode, false);

                // Code and additional-code visibility is set only when a row is inflated, so a
                // recycled row keeps the visibility it was created with.
                if (accountSettingDefault.getCatalogMain_isHiddenCodeActivated())
                    holder.txtCode.setVisibility(View.GONE);
                else
                    holder.txtCode.setVisibility(View.VISIBLE);

                if (accountSettingDefault.getStockItem_isAdditionalCodeShowed())
                    holder.txtAdditionalCode.setVisibility(View.VISIBLE);
                else
                    holder.txtAdditionalCode.setVisibility(View.GONE);

                holder.txtPriceNormalOffer = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_txtPriceNormalOffer, false);

                holder.txtName = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_txtName, false);
                holder.txtQuantityStock = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_txtQuantityStock, false);

                //Labels
                if (isPhone) {
                    holder.lbPrice = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_lbPrice, true);
                    holder.lbQuantityStock = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_lbQuantityStock, true);
                }

                holder.txtPrice = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStockTemplate_txtPrice, false);

                // The tag is what lets the recycled-view branch below recover these cached views.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setItemPropertiesAndValues(holder, position, getItem(position).getStockItemId(), convertView);

        } catch (Exception ex) {
            // On failure the row is still returned; if inflation itself threw, convertView may
            // still be null.
            log.RegError(ex, "getView");
        }

        return convertView;
    }

    private void setItemPropertiesAndValues(ViewHolder holder, int position, String stockItemId, View convertView)
    {
        try
        {
            // The item is read by position; the stockItemId argument is not consulted here.
            StockItem stockItem = getItem(position);

            holder.txtName.setText(stockItem.getName());
            holder.txtCode.setText(stockItem.getCode());

            // When the additional code is hidden its text is left untouched, since the view was
            // set to GONE at inflation.
            if (accountSettingDefault.getStockItem_isAdditionalCodeShowed())
                holder.txtAdditionalCode.setText(stockItem.getAdditionalCodeFormattedWithAsterisk());

            // The normal-offer price is hidden on every bind, so the pack price below is the only
            // price shown.
            holder.txtPriceNormalOffer.setVisibility(View.GONE);

            holder.txtPrice.setText(stockItem.get__packPriceFormatted());

            holder.txtQuantityStock.setText(stockItem.get__packQuantityFormatted());
        }
        catch (Exception ex)
        {
            log.RegError(ex, "setItemPropertiesAndValues");
        }
    }
}
