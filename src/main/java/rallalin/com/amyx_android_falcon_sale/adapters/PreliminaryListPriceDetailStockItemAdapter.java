/*
 * Binds stock items to rows showing name, code, prices and gain and discount percentages, and lets
 * the user mark items for review and set their percent gain. Construction takes the currency sign
 * from the first item and the icon size and account data from settings. getView builds or reuses a
 * cached ViewHolder, then setItemPropertiesAndValues fills the labels and attaches listeners. The
 * tag icon toggles review through actionReview, the plus and minus icons step the gain through
 * actionPlusMinus, and a long press on the final gain label opens an input dialog. Each change is
 * saved through StockItemProvider before the item and labels are updated.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.PreliminaryListPriceActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Adapter para el detalle de artículos de la lista de precios preliminar
 */
public class PreliminaryListPriceDetailStockItemAdapter extends BaseAdapter {

    private static String LOG_TAG = "PreliminaryListPriceDetailStockItemAdapter";
    /**
     * Codes passed to imageAction to tell which icon was touched; IMAGE_IS_TO_REVIEW routes a
     * release to actionReview, the others to actionPlusMinus.
     */
    private static final int IMAGE_MINUS = 1;
    private static final int IMAGE_PLUS = 2;
    private static final int IMAGE_DELETE = 3;
    private static final int IMAGE_IS_TO_REVIEW=4;
    CustomError log;
    private Activity activity;
    private Context context;
    private List<StockItem> stockItems;
    LayoutInflater inflater;
    Client clientSelected;
    /**
     * Set only by the second constructor and never changed afterwards, so every row of one adapter
     * is built in the same mode.
     */
    private boolean isHistoricInfo=false;
    /**
     * One currency sign shared by every row, taken from the first item's money type; it stays
     * empty for an empty list.
     */
    private String moneyTypeIdSign="";
    AccountSettingDefault accountSettingDefault;
    /**
     * Kept so that clearing an item's review flag can reload the list with the same search; the
     * historic constructor passes an empty string.
     */
    private String searchText;
    //Catalog
    private int targetImagePlusMinusSize;

    /**
     * Editable mode: rows get touch and long-click listeners, and searchText is kept for reloading
     * the list.
     */
    public PreliminaryListPriceDetailStockItemAdapter(Activity activity, List<StockItem> stockItems, String searchText) {
        initialize(activity, stockItems, searchText);
    }

    public PreliminaryListPriceDetailStockItemAdapter(Activity activity, List<StockItem> stockItems, boolean isHistoricInfo) {
        // Assigned before initialize runs, because getView and refreshInfo read it for every row.
        this.isHistoricInfo = isHistoricInfo;
        initialize(activity, stockItems, "");
    }

    private void initialize(Activity activity, List<StockItem> stockItems,String searchText){

        this.log = new CustomError(this.context, LOG_TAG);
        try {
            this.context = activity.getApplicationContext();
            this.log = new CustomError(this.context, LOG_TAG);
            this.activity = activity;
            this.stockItems = stockItems;
            this.searchText=searchText;
            // Only the first item's money type is read, so later items with another money type
            // still show this sign.
            if(stockItems.size()>0)
                moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(stockItems.get(0).getMoneyTypeId());
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //Catalog
            CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
            targetImagePlusMinusSize = catalogSettingDefault.StockQuantitiesPlusMinusImageSize();
            accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
            // A GeneralException from the selected-client lookup is swallowed and leaves
            // clientSelected null without stopping initialization; any other exception reaches the
            // outer catch and is logged, leaving the fields after it unset.
            try {
                this.clientSelected = new ClientProvider(this.context).GetSelectedToBuy(AccountManager.companyId);
            } catch (GeneralException e) {

            }
        } catch (Exception e) {
            this.log.RegError(e, "initialize");
        }
    }
    @Override
    public int getCount() {
        return this.stockItems.size();
    }

    @Override
    public StockItem getItem(int position) {
        return this.stockItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's views so that recycled rows skip the lookups; one holder is created per
     * inflated view and stored in its tag.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtCode;
        TextView txtClientPrice;
        TextView txtFinalPrice;
        TextView txtBasePercentGain;
        TextView txtClientPercentGain;
        TextView txtClientPercentDiscount;
        TextView txtCostPrice;
        TextView txtBasePrice;
        TextView txtFinalPercentGain;
        ImageView imgPlus;
        ImageView imgMinus;
        ImageView imgIsToReview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        PreliminaryListPriceDetailStockItemAdapter.ViewHolder holder;
        if (convertView == null) {
            try {
                view = this.inflater.inflate(R.layout.preliminary_list_price_detail_stock_items_template, null);
                holder = new ViewHolder();
                CustomFindByView customFindByView = new CustomFindByView(view, this.activity);
                //Acciones
                holder.imgPlus = customFindByView.getImageView(R.id.preliminaryListPriceDetailStockItemsTemplate_ImgPlus);
                holder.imgMinus = customFindByView.getImageView(R.id.preliminaryListPriceDetailStockItemsTemplate_imgMinus);
                holder.imgIsToReview = customFindByView.getImageView(R.id.preliminaryListPriceDetailStockItemsTemplate_imgIsToReview);
                //TextViews
                holder.txtBasePercentGain = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtBasePercentGain);
                holder.txtClientPercentGain = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtClientPercentGain);
                holder.txtClientPercentDiscount = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtClientPercentDiscount);
                holder.txtCode = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtCode);
                holder.txtBasePrice = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtBasePrice);
                holder.txtCostPrice = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtCostPrice);
                holder.txtClientPrice = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtClientPrice);
                holder.txtFinalPrice = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtFinalPrice);
                holder.txtFinalPercentGain = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtFinalPercentGain);
                holder.txtName = customFindByView.getTextView_textGridSmall(R.id.preliminaryListPriceDetailStockItemsTemplate_txtName);
                //StockItem's Quantities
                holder.imgPlus.getLayoutParams().height=targetImagePlusMinusSize;
                holder.imgPlus.getLayoutParams().width=targetImagePlusMinusSize;
                holder.imgMinus.getLayoutParams().height=targetImagePlusMinusSize;
                holder.imgMinus.getLayoutParams().width=targetImagePlusMinusSize;
                //SetVisibilityToLabels
                if(isHistoricInfo){
                    holder.txtCostPrice.setVisibility(View.GONE);
                    holder.txtBasePercentGain.setVisibility(View.GONE);
                    holder.txtClientPercentGain.setVisibility(View.GONE);
                    holder.txtFinalPercentGain.setVisibility(View.GONE);
                    holder.imgIsToReview.setVisibility(View.INVISIBLE);
                    customFindByView.getLinearLayout(R.id.preliminaryListPriceDetailStockItemsTemplate_LinearLayoutFinalPercentGain).setVisibility(View.GONE);
                }
                // Drops any pressed overlay the icon's drawable may still carry before the row is
                // first shown.
                holder.imgIsToReview.getDrawable().clearColorFilter();
                view.setTag(holder);
            } catch (Exception e) {
                this.log.RegError(e, "getView");
                // If building the row fails, the error is logged and the view is returned as far
                // as it was built, without item data.
                return view;
        }

    } else {
        try {
            holder = (PreliminaryListPriceDetailStockItemAdapter.ViewHolder) convertView.getTag();
            // A recycled row may still carry the overlay from a touch on the item it showed
            // before.
            holder.imgIsToReview.getDrawable().clearColorFilter();
        } catch (Exception e) {
            this.log.RegError(e, "getView");
            return view;
        }
    }

        try {
        // Runs for new and recycled rows alike, so the labels and listeners always match the
        // position now shown.
        this.setItemPropertiesAndValues(holder, position, getItem(position).getStockItemId());
    } catch (Exception e) {
        this.log.RegError(e, "getView");
    }
            return view;
}

    private void setItemPropertiesAndValues(PreliminaryListPriceDetailStockItemAdapter.ViewHolder holder, int position, String stockItemId) {
        try {

            StockItem item = this.getItem(position);
            holder.txtName.setText(item.getName());
            holder.txtCode.setText(item.getCode());
            // The listeners attached below capture this holder and position, and setting them
            // replaces the ones a recycled row had for its earlier item.
            this.refreshInfo(holder, item);

            // In historic mode no touch or long-click listener is attached, so nothing in the row
            // can be changed.
            if(!isHistoricInfo) {
                this.imageAction(holder.imgPlus, holder, IMAGE_PLUS, position, stockItemId);
                this.imageAction(holder.imgMinus, holder, IMAGE_MINUS, position, stockItemId);
                this.imageAction(holder.imgIsToReview, holder, IMAGE_IS_TO_REVIEW, position, stockItemId);
                this.textViewAction(holder, position, stockItemId);
            }

            // Icon state follows the item's stored review flag. This also runs in historic mode,
            // where the plus and minus icons may show but have no listeners.
            if(getItem(position).is__isToReview())  {
                holder.imgMinus.setVisibility(View.VISIBLE);
                holder.imgPlus.setVisibility(View.VISIBLE);
                holder.imgIsToReview.setImageResource(R.drawable.ic_tag_add_green);
            }
            else{
                holder.imgMinus.setVisibility(View.INVISIBLE);
                holder.imgPlus.setVisibility(View.INVISIBLE);
                holder.imgIsToReview.setImageResource(R.drawable.ic_tag_add_blue);
            }
            holder.imgIsToReview.getDrawable().clearColorFilter();
        } catch (Exception e) {
            this.log.RegError(e, "setItemPropertiesAndValues");
        }
    }

    private void imageAction(ImageView v, final PreliminaryListPriceDetailStockItemAdapter.ViewHolder holder, final int actionImage, final int position, final String stockItemId) {

        // Returning true consumes every touch, so the icon gets no click events; the overlay is
        // drawn on ACTION_DOWN and removed on ACTION_UP or ACTION_CANCEL.
        v.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            //overlay is black with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        // With no break here, ACTION_UP runs the action and then falls through
                        // into ACTION_CANCEL, which clears the overlay. For example, a tap on the
                        // plus icon raises the gain by one and then removes the darkening.
                        case MotionEvent.ACTION_UP: {
                            if(actionImage==IMAGE_IS_TO_REVIEW)
                                actionReview(holder, position);
                            else actionPlusMinus(actionImage, holder, position, stockItemId);
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            //clear the overlay
                            view.getDrawable().clearColorFilter();
                            view.invalidate();

                            break;
                        }
                    }
                } catch (Exception e) {
                    log.RegError(e, "ImageAction.onTouch");
                }
                return true;
            }
        });
    }
    //refresh info
    private void refreshInfo(PreliminaryListPriceDetailStockItemAdapter.ViewHolder holder, StockItem item){
        //SetValuesToLabels
        holder.txtBasePrice.setText( moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString (item.getPriceBase(), moneyTypeIdSign));
        // Rewrites every price and percent label from the item. Money amounts get the currency
        // sign in front and percentages a trailing %, while the client price uses the item's own
        // formatted text.
        holder.txtClientPrice.setText( item.getPriceFormatted());
        holder.txtClientPercentGain.setText( CustomDecimalFormat.FormatIntegerToString (item.getClientPercentGain(),  moneyTypeIdSign) + "%");
        // Historic rows show the final client discount stored with the item, and live rows show
        // the current client discount.
        if(isHistoricInfo)
            holder.txtClientPercentDiscount.setText(CustomDecimalFormat.FormatIntegerToString(item.getFinalClientPercentDiscount(), moneyTypeIdSign) + "%");
        else
            holder.txtClientPercentDiscount.setText( CustomDecimalFormat.FormatIntegerToString (item.getClientPercentDiscount(),  moneyTypeIdSign) + "%");
        holder.txtCostPrice.setText( moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString (item.getPriceCost(), moneyTypeIdSign));
        // The final gain label shows __percentGain, the value that the plus and minus icons and
        // the dialog change.
        holder.txtFinalPercentGain.setText(CustomDecimalFormat.FormatIntegerToString (item.get__percentGain(), moneyTypeIdSign) + "%");
        holder.txtBasePercentGain.setText(CustomDecimalFormat.FormatIntegerToString(item.get__BasePercentGain(), moneyTypeIdSign) + "%");
        holder.txtFinalPrice.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(item.getFinalPrice(), moneyTypeIdSign));
    }
    //actionReview
    private void actionReview(PreliminaryListPriceDetailStockItemAdapter.ViewHolder holder, int position) {
        try {
            // Works on the negated flag. Turning review on seeds the gain from the item's
            // calculated gain, and turning it off saves a gain of 0.
            boolean isToReviewTmp = !getItem(position).is__isToReview(); double percentGain = 0;
            if(isToReviewTmp) {
                percentGain=getItem(position).getCalculatePercentGain();
                holder.imgIsToReview.setImageResource(R.drawable.ic_tag_add_green);
                holder.imgMinus.setVisibility(View.VISIBLE);
                holder.imgPlus.setVisibility(View.VISIBLE);
            }
            else{
                holder.imgIsToReview.setImageResource(R.drawable.ic_tag_add_blue);
                holder.imgMinus.setVisibility(View.INVISIBLE);
                holder.imgPlus.setVisibility(View.INVISIBLE);
            }
            // The database is written first, and the in-memory item is changed only if this call
            // returns. If the call throws, the item keeps its old flag and gain and the user sees
            // a toast with the error message.
            new StockItemProvider(this.context).UpdateIsToReview(getItem(position).getStockItemId(), isToReviewTmp, percentGain);
            getItem(position).set__isToReview(isToReviewTmp);
            getItem(position).set__percentGain(percentGain);

            // Turning review on redraws only this row. Turning it off reloads the whole list
            // through the activity's loadStocks task, using the saved search text and the
            // activity's current search type.
            if(isToReviewTmp)
                refreshInfo(holder, getItem(position));
            else new PreliminaryListPriceActivity.loadStocks(this.activity, searchText, PreliminaryListPriceActivity.stockItemTypeSearch).execute();
        } catch (Exception e) {
            this.log.RegError(e, "actionReview");
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Runs whether or not the update succeeded: it clears the press overlay and sets the
            // shared SessionManager refresh flag.
            holder.imgIsToReview.getDrawable().clearColorFilter();
            SessionManager.isRefreshStockOnCatalogMainBaseResume=true;
        }
    }
    //actionPlusMinus
    private void actionPlusMinus(int actionImage, PreliminaryListPriceDetailStockItemAdapter.ViewHolder holder, int position, String stockItemId){
        // Rounds the stored gain to a whole number before stepping. A gain of 12.6 becomes 13, so
        // a plus press saves 14; a gain of 12.4 becomes 12, so a minus press saves 11.
        double percentGain= Math.round(getItem(position).get__percentGain());
        switch (actionImage) {
            case IMAGE_MINUS: {
                percentGain--;
                break;
            }
            case IMAGE_PLUS: {
                percentGain++;
                break;
            }
        }

        // Keeps the result between 0 and 999999. A minus press at 0 stays at 0, and a stored
        // 999999.99 rounds to 1000000, so a plus press gives 1000001, which is cut back to 999999.
        if(percentGain<=0)
            percentGain=0;
        else if(percentGain>999999.99)percentGain=999999;

        try {
            // Stepping always saves the item as under review with the new gain; the item and the
            // row are updated only after the save returns.
            new StockItemProvider(this.context).UpdateIsToReview(stockItemId, true, percentGain);
            getItem(position).set__percentGain(percentGain);
            refreshInfo(holder, getItem(position));
        } catch (Exception e) {
            this.log.RegError(e, "actionPlusMinus");
        } finally {
            holder.imgIsToReview.getDrawable().clearColorFilter();
        }
    }
    //textViewAction
    private void textViewAction(final PreliminaryListPriceDetailStockItemAdapter.ViewHolder holder, final int position, final String stockItemId) {

        // A long press on the final gain label lets the user type a gain, but only for items under
        // review; any other item gets a toast asking the user to select the record.
        holder.txtFinalPercentGain.setOnLongClickListener(new View.OnLongClickListener(){
            public boolean onLongClick(View v) {
                try {
                    if(getItem(position).is__isToReview()){
                        final EditText input = new EditText(activity);
                        input.setKeyListener(new CustomDigitsKeyListener(false,true));
                        new AlertDialog.Builder( activity)
                            .setTitle(activity.getString(R.string.preliminaryListPriceDetailStockItemAdapter_msg_percentajeGain))
                            .setView(input)
                            .setPositiveButton( activity.getString(R.string.preliminaryListPriceDetailStockItemAdapter_msg_acceptBtn),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try
                                    {
                                        // An empty field closes the dialog with no change, while
                                        // text that does not parse as a number throws and is only
                                        // logged.
                                        if (input.length() == 0)
                                            return;


                                        // Rounds to two decimals by going through hundredths.
                                        // Typing 12.346 gives 1234.6, which rounds to 1235; that
                                        // is at most 99999999, so it is accepted and saved as
                                        // 12.35. Anything above 999999.99 is refused with a
                                        // validation toast.
                                        double percentageValue= Math.round(Double.parseDouble(input.getText().toString()) * 100);

                                        if(percentageValue>99999999){
                                            Toast.makeText(context, context.getString(R.string.preliminaryListPriceDetailStockItemAdapter_msg_percentageValidation), Toast.LENGTH_LONG).show();
                                        }
                                        else{
                                            percentageValue=percentageValue/100;
                                            new StockItemProvider(context).UpdateIsToReview(stockItemId, true, percentageValue);
                                            getItem(position).set__percentGain(percentageValue);
                                            holder.txtBasePercentGain.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(getItem(position).get__percentGain(), moneyTypeIdSign));
                                            refreshInfo(holder, getItem(position));
                                        }
                                    }catch (Exception e) {
                                        log.RegError(e,"txtBasePercentGain.setOnLongClickListener");
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.preliminaryListPriceDetailStockItemAdapter_msg_cancelBtn),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    }
                    else{
                        Toast.makeText(context, context.getString(R.string.preliminaryListPriceDetailStockItemAdapter_msg_selectRecord), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    log.RegError(e, "TextViewAction.onLongClick");
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

}
