/*
 * Backs a list of earlier order lines on which the user chooses how many units of each product to
 * return. It keeps the full list and a filtered list of the same line objects; the positions of
 * rows, taps and dialogs all index the filtered list. The plus, minus, delete and long-press
 * controls write the return amount into the line's StockItem through its quantity-to-buy field.
 * Each of these controls first loads that StockItem by product code if the line has none.
 * getStockItemsSelected then collects from the full list every StockItem with a positive amount.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetailHistory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are built with the view-holder pattern, and every row's listeners are rebound on each bind
 * so they act on the line currently shown.
 */
public class OrderDetailHistoryForProductReturnAdapter extends BaseAdapter {
    private static String LOG_TAG = "OrderDetailHistoryForProductReturnAdapter";


    //region Fields

    private Context context;
    private LayoutInflater inflater;
    /**
     * Full data set, held as the caller's own list rather than a copy, so setClearAllData also
     * empties the caller's list.
     */
    private List<OrderDetailHistory> orderDetailHistories;
    private Activity activity;
    private CustomError log;

    /**
     * Subset currently displayed; it holds the same OrderDetailHistory references as the full
     * list, so edits made through a filtered row are seen when the full list is scanned.
     */
    private List<OrderDetailHistory> filterOrderDetailHistories;
    /**
     * Read from the session once in initialize; it chooses the row layout in getView.
     */
    boolean isPhone = false;

    //endregion

    //region Constructors

    public OrderDetailHistoryForProductReturnAdapter(Activity activity, List<OrderDetailHistory> orderDetailHistories) {
        // All setup is in initialize, and any failure there is logged rather than thrown, so the
        // adapter can exist with some fields still null.
        initialize(activity, orderDetailHistories);
    }

    //endregion

    //region Initialize
    private void initialize(Activity activity, List<OrderDetailHistory> orderDetailHistories) {
        log = new CustomError(context, LOG_TAG);
        try {
            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
            // The application context, not the activity, is kept for the inflater and database
            // provider, while the activity is kept for dialogs and strings.
            isPhone = SessionManager.isPhone(context);

            this.activity = activity;
            this.orderDetailHistories = orderDetailHistories;
            inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // One size from the catalog settings, later applied as both width and height to every
            // action image and spacer in each row.
            targetImagePlusMinusSize = new CatalogSettingDefault(activity, AccountManager.catalogId).StockQuantitiesPlusMinusImageSize();

            // Starts unfiltered: the displayed list begins as a copy of all lines.
            filterOrderDetailHistories = new ArrayList<>();
            filterOrderDetailHistories.addAll(orderDetailHistories);
        } catch (Exception ex) {
            log.RegError(ex, "initialize");
        }
    }
    //endregion

    //region Override Methods
    public void setFilterData(EnumAndConst.StockItemTypeSearch stockItemTypeSearch, String startWidth) {
        // Rebuilds the displayed subset from the full list each time, so filters never stack.
        // Observers are not notified here.
        filterOrderDetailHistories.clear();
        for (OrderDetailHistory o :
                orderDetailHistories) {
            // Matching uses String.contains and is case-sensitive, so "ab" matches code "XabY" but
            // not "XABY"; a search type other than the two handled leaves the list empty.
            if (stockItemTypeSearch == EnumAndConst.StockItemTypeSearch.ByCode && o.getStockItemCode().contains(startWidth)) {
                filterOrderDetailHistories.add(o);
            } else if (stockItemTypeSearch == EnumAndConst.StockItemTypeSearch.ByDescription && o.getStockItemName().contains(startWidth)) {
                filterOrderDetailHistories.add(o);
            }
        }
    }

    /**
     * Restores every line to the displayed list without touching the return amounts already
     * entered.
     */
    public void setClearFilterData() {
        filterOrderDetailHistories.clear();
        filterOrderDetailHistories.addAll(orderDetailHistories);
    }

    /**
     * Empties both lists, so getCount becomes zero and getStockItemsSelected returns an empty
     * list.
     */
    public void setClearAllData() {
        filterOrderDetailHistories.clear();
        orderDetailHistories.clear();
    }

    @Override
    public int getCount() {
        // Counts only the filtered lines, so the ListView never asks for positions outside the
        // displayed subset.
        return filterOrderDetailHistories.size();
    }

    @Override
    public OrderDetailHistory getItem(int position) {
        // Every position passed to the other methods of this class is resolved through this
        // filtered lookup.
        return filterOrderDetailHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position in the filtered list, so it changes whenever the
        // filter changes.
        return position;
    }

    /**
     * Scans the full list, not the filtered one, so lines hidden by a search but given a return
     * amount are still included.
     */
    public List<StockItem> getStockItemsSelected() {
        List<StockItem> dataResult = new ArrayList<>();

        for (OrderDetailHistory o :
                orderDetailHistories) {
            // Lines whose StockItem was never loaded are skipped; one is loaded only when the user
            // changes that line's amount.
            if (o.getStockItem() != null && o.getStockItem().get__quantityToBuy() > 0) {
                // Sets the price on the shared StockItem object itself, so the line keeps a zero
                // price after this call; for example, an item priced 12.5 with amount 2 is
                // returned at price 0.
                o.getStockItem().setPrice(0);
                dataResult.add(o.getStockItem());
            }
        }

        return dataResult;
    }
    //endregion

    //region Adapter Methods

    //region Const
    private static final int IMAGE_MINUS = 1;
    /**
     * The four IMAGE_ values identify which row image was touched; imageAction captures one of
     * them and the touch handler switches on it.
     */
    private static final int IMAGE_PLUS = 2;
    private static final int IMAGE_NAME_OBS = 3;
    private static final int IMAGE_DELETE = 4;

    /**
     * Filled in initialize; it stays zero if initialize fails before reaching that step.
     */
    private int targetImagePlusMinusSize;
    //endregion

    static class ViewHolder {
        /**
         * Caches the row's child views in the row's tag so recycled rows skip the lookups; the
         * spacer images only reserve room beside the buttons.
         */
        TextView lbQuantity;
        TextView lbQuantityReturn;
        TextView txtCode;
        TextView txtName;
        TextView txtQuantity;
        TextView txtQuantityToReturn;

        ImageView btnNameObs;
        ImageView btnDelete;
        ImageView imgSpacer1;
        ImageView imgSpacer2;
        ImageView btnPlus;
        ImageView btnMinus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means a new row must be inflated and its holder built; otherwise the
        // holder is read back from the tag set below.
        if (convertView == null) {
            convertView = null;

            try {

                if (isPhone) {
                    convertView = inflater.inflate(R.layout.order_detail_history_for_product_return_template_phone, null);
                } else {
                    convertView = inflater.inflate(R.layout.order_detail_history_for_product_return_template_phone, null);
                }

                holder = new ViewHolder();

                CustomFindByView fv = new CustomFindByView(convertView, activity);

                holder.lbQuantityReturn = fv.getTextView_labelGridSmall(R.id.orderDetailHistoryForProductReturnTemplate_lbProductReturn);
                holder.lbQuantityReturn.setText(activity.getString(R.string.orderDetailHistoryForProductReturnTemplate_lbProductReturn_text));
                holder.lbQuantity = fv.getTextView_labelGridSmall(R.id.orderDetailHistoryForProductReturnTemplate_lbQuantity);
                holder.lbQuantity.setText(activity.getString(R.string.orderDetailHistoryForProductReturnTemplate_lbQuantityToBuy_text));

                holder.btnNameObs = fv.getImageView(R.id.orderDetailHistoryForProductReturnTemplate_imgNameObs);
                holder.btnDelete = fv.getImageView(R.id.orderDetailHistoryForProductReturnTemplate_imgDelete);
                holder.btnPlus = fv.getImageView(R.id.orderDetailHistoryForProductReturnTemplate_ImgPlus);
                holder.btnMinus = fv.getImageView(R.id.orderDetailHistoryForProductReturnTemplate_imgMinus);
                holder.imgSpacer1 = fv.getImageView(R.id.orderDetailHistoryForProductReturnTemplate_Spacer1);
                holder.imgSpacer2 = fv.getImageView(R.id.orderDetailHistoryForProductReturnTemplate_Spacer2);

                holder.txtQuantity = fv.getTextView_textGridSmall(R.id.orderDetailHistoryForProductReturnTemplate_txtQuantity);
                holder.txtQuantityToReturn = fv.getTextView_textGridSmall(R.id.orderDetailHistoryForProductReturnTemplate_txtQuantityToReturn);
                fv.getTextViewBold(R.id.orderDetailHistoryForProductReturnTemplate_lbQuantity);
                holder.txtCode = fv.getTextView_textGridSmall(R.id.orderDetailHistoryForProductReturnTemplate_txtCode);
                holder.txtName = fv.getTextView_textGridSmall(R.id.orderDetailHistoryForProductReturnTemplate_txtName);

                // Each image gets the configured square size before display, so all row buttons
                // line up whatever the drawables' own sizes are.
                holder.btnNameObs.getLayoutParams().height = targetImagePlusMinusSize;
                holder.btnNameObs.getLayoutParams().width = targetImagePlusMinusSize;
                holder.btnNameObs.setVisibility(View.VISIBLE);
                holder.btnMinus.getLayoutParams().height = targetImagePlusMinusSize;
                holder.btnMinus.getLayoutParams().width = targetImagePlusMinusSize;
                holder.btnMinus.setVisibility(View.VISIBLE);
                holder.btnPlus.getLayoutParams().height = targetImagePlusMinusSize;
                holder.btnPlus.getLayoutParams().width = targetImagePlusMinusSize;
                holder.btnPlus.setVisibility(View.VISIBLE);
                holder.btnDelete.getLayoutParams().height = targetImagePlusMinusSize;
                holder.btnDelete.getLayoutParams().width = targetImagePlusMinusSize;
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.imgSpacer1.getLayoutParams().height = targetImagePlusMinusSize;
                holder.imgSpacer1.getLayoutParams().width = targetImagePlusMinusSize;
                // INVISIBLE, unlike GONE, keeps the spacer's space in the layout, so the columns
                // stay aligned with the other rows.
                holder.imgSpacer1.setVisibility(View.INVISIBLE);
                holder.imgSpacer2.getLayoutParams().height = targetImagePlusMinusSize;
                holder.imgSpacer2.getLayoutParams().width = targetImagePlusMinusSize;
                holder.imgSpacer2.setVisibility(View.INVISIBLE);

                // The holder must be stored before the row is returned, because the recycle branch
                // casts the tag straight back to ViewHolder.
                convertView.setTag(holder);

            } catch (Exception ex) {
                log.RegError(ex, "getView");
                return convertView;
            }
        } else {
            try {
                // On a recycled row the cached views are reused; the values and listeners from the
                // previous line are overwritten in setItemPropertiesAndValues.
                holder = (ViewHolder) convertView.getTag();
            } catch (Exception ex) {
                log.RegError(ex, "getView");
                return convertView;
            }
        }

        try {
            // Binding runs on every call, fresh or recycled, so text, visibility and listeners
            // always match the line at this position.
            setItemPropertiesAndValues(holder, position);
        } catch (Exception ex) {
            log.RegError(ex, "getView");
            return convertView;
        }

        return convertView;
    }

    //region Business Methods

    private void actionPlusMinusPopup(int action, final int position) {
        // Loads the StockItem lazily by code; the loaded item is stored on the line, so later taps
        // and getStockItemsSelected reuse the same object.
        if (getItem(position).getStockItem() == null) {
            try {
                StockItem si = new StockItemProvider(context).GetByCode(getItem(position).getStockItemCode());
                getItem(position).setStockItem(si);
            } catch (GeneralException gEx) {
                CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), gEx.getMessage());
                return;
            } catch (Exception ex) {
                // Any other failure while loading is reported as the product not existing, and the
                // amount is left unchanged.
                CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnDontExists));
                return;
            }
        }

        // The current amount is the fallback value that the finally block writes back if the
        // button computation throws.
        double quantityToBuy = getItem(position).getStockItem().get__quantityToBuy();

        try {

            if (action == IMAGE_MINUS) {
                quantityToBuy = getItem(position).getStockItem().getQuantityToBuyFromMinusButton(activity);
            } else if (action == IMAGE_PLUS) {
                // The plus path is given the line's purchased quantity, while the minus path gets
                // only the activity.
                quantityToBuy = getItem(position).getStockItem().getQuantityToReturnFromPlusButton(activity, getItem(position).getQuantity());
            }

        } catch (Exception ex) {
            log.RegError(ex, "actionPlusMinusPopup");
        } finally {
            // This runs even when reading the button value threw, so a failure keeps the old
            // quantity to return.
            getItem(position).getStockItem().set__isToBuy(true);
            getItem(position).getStockItem().set__quantityToBuy(quantityToBuy);
        }

    }

    public void setStockItemObservations(final int position) {
        final EditText input = new EditText(activity);
        // The typeface comes from the session's catalog settings, so the dialog text matches the
        // rest of the catalog screens.
        input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

        if (getItem(position).getStockItem() != null) {
            input.setText(getItem(position).getStockItem().getComments());
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_tittleComment))
                .setMessage(activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_messageComment))
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                .create();

        // The button listeners are replaced after the dialog is shown. A validation return then
        // leaves the dialog open, because the default listener would close it on any press.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            String value = "";

                            if (input.getText() != null) {
                                value = input.getText().toString();
                            }

                            // Accepting an empty note does nothing and keeps the dialog open; the
                            // earlier comment cannot be cleared through this dialog.
                            if (value.length() == 0) {
                                return;
                            }

                            // Notes are capped at 250 characters: a 251-character entry shows a
                            // message and keeps the dialog open, while exactly 250 is saved.
                            if (value.length() > 250) {
                                CustomMsg.showMsg(activity, activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_tittleComment), activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_maxLengthComment));
                                return;
                            }

                            // When the line has no StockItem yet, nothing is saved, but the dialog
                            // still closes.
                            if (getItem(position).getStockItem() != null) {
                                getItem(position).getStockItem().setComments(value);
                            }

                            // Dismissing only after a successful save means any exception leaves
                            // the dialog open, and the error is only logged.
                            dialog.dismiss();


                        } catch (Exception ex) {
                            log.RegError(ex, "setStockItemObservations.setOnClickListener");
                        }
                    }
                });

                Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        dialog.show();
    }

    private void setItemPropertiesAndValues(ViewHolder holder, int position) {

        try {
            // Any failure during binding is logged, leaving the row partly filled rather than
            // failing the whole list.
            OrderDetailHistory odh = getItem(position);

            holder.txtName.setText(odh.getStockItemName());
            holder.txtCode.setText(odh.getStockItemCode());
            holder.txtQuantity.setText(odh.getQuantityFormatted());
            // This also sets the visibility of the delete and note buttons, which depends on the
            // current return amount.
            setQuantityToReturn(holder, position);

            // Listeners are rebound on each bind with the current position and holder, so a
            // recycled row never acts on a line it showed earlier.
            imageAction(holder.btnPlus, IMAGE_PLUS, position, holder);
            imageAction(holder.btnMinus, IMAGE_MINUS, position, holder);
            imageAction(holder.btnNameObs, IMAGE_NAME_OBS, position, holder);
            imageAction(holder.btnDelete, IMAGE_DELETE, position, holder);

            textViewAction(holder, position);
        } catch (Exception ex) {
            log.RegError(ex, "setItemPropertiesAndValues");
        }
    }


    private void setQuantityToReturn(ViewHolder holder, int position) {
        OrderDetailHistory odh = getItem(position);

        // A line whose StockItem was never loaded displays "0" and hides the buttons, just as a
        // loaded line with a zero amount does.
        if (odh.getStockItem() != null) {
            holder.txtQuantityToReturn.setText(odh.getStockItem().get__quantityToBuyFormatted());

            // The delete and note buttons are shown only when something is being returned, since
            // both act on an item that has an amount.
            if (odh.getStockItem().get__quantityToBuy() > 0) {
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.btnNameObs.setVisibility(View.VISIBLE);
            } else {
                holder.btnDelete.setVisibility(View.INVISIBLE);
                holder.btnNameObs.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.txtQuantityToReturn.setText("0");
            holder.btnDelete.setVisibility(View.INVISIBLE);
            holder.btnNameObs.setVisibility(View.INVISIBLE);
        }
    }

    //endregion

    //region ImageView Action
    private void imageAction(final ImageView imageView, final int actionImage, final int position, final ViewHolder holder) {
        // Touch, not click, is used so the image can be tinted on press and restored on release or
        // cancel.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                try {

                    ImageView imgView;

                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            imgView = (ImageView) view;
                            // Applies a color filter to the drawable as pressed feedback;
                            // invalidate forces a redraw so the change shows at once.
                            imgView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            imgView.invalidate();
                            break;

                        case MotionEvent.ACTION_UP:

                            // The action runs on release, not on press, and only after the press
                            // highlight is cleared below.
                            switch (actionImage) {

                                case IMAGE_MINUS:
                                case IMAGE_PLUS:
                                    actionPlusMinusPopup(actionImage, position);
                                    break;

                                case IMAGE_NAME_OBS:
                                    setStockItemObservations(position);
                                    break;

                                case IMAGE_DELETE:
                                    // Deleting sets the amount to zero but keeps the loaded
                                    // StockItem, so getStockItemsSelected skips it because it
                                    // tests for a positive amount.
                                    if (getItem(position).getStockItem() != null) {
                                        getItem(position).getStockItem().set__quantityToBuy(0);
                                    }
                                    setQuantityToReturn(holder, position);
                                    break;
                            }

                            setQuantityToReturn(holder, position);
                            // falls through to clear the pressed highlight
                        case MotionEvent.ACTION_CANCEL:

                            // The cancel path clears the same filter, so a gesture taken over by a
                            // scrolling list does not leave the image tinted.
                            imgView = (ImageView) view;
                            imgView.getDrawable().clearColorFilter();
                            imgView.invalidate();
                            break;
                    }

                } catch (Exception ex) {
                    log.RegError(ex, "ImageAction.onTouch");
                }

                // Returning true consumes ACTION_DOWN, which is what makes Android deliver the
                // matching ACTION_UP or ACTION_CANCEL to this listener.
                return true;
            }
        });
    }

    //endregion

    //region LongClick TextView Action

    private void textViewAction(final ViewHolder holder, final int position) {

        // A long press on the amount opens a dialog for typing an exact return quantity instead of
        // stepping it with plus and minus.
        holder.txtQuantityToReturn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                final EditText input = new EditText(activity);
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                input.setKeyListener(new CustomDigitsKeyListener(false, true));

                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.licenseViewPagerAdapter_msg_quantity))
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                        .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                        .create();

                // As in the notes dialog, the buttons are rebound after showing so that a rejected
                // value keeps the dialog open.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {
                                    // An empty field is ignored and the dialog stays open.
                                    if (input.length() == 0) {
                                        return;
                                    }

                                    // Rounds to two decimals: input 3.456 becomes 345.6, which
                                    // rounds to 346 and then divides to 3.46. A value that cannot
                                    // be parsed throws here and is only logged.
                                    double quantity = Math.round(Double.parseDouble(input.getText().toString()) * 100.0) / 100.0;

                                    // The fixed ceiling is checked first, then the line's
                                    // purchased quantity; for example, 5 on a line bought with
                                    // quantity 4 is refused.
                                    if (quantity > 999999.99) {
                                        CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), activity.getString(R.string.licenseViewPagerAdapter_msg_quantityValidation));
                                        return;
                                    } else if (quantity > getItem(position).getQuantity()) {
                                        CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), activity.getString(R.string.orderDetailHistoryForProductReturnTemplate_msgMaxProductReturn_text));
                                        return;
                                    }

                                    // This is the same lazy load as in the plus and minus path,
                                    // done after validation, so a rejected value never triggers a
                                    // database lookup.
                                    if (getItem(position).getStockItem() == null) {
                                        try {
                                            StockItem si = new StockItemProvider(context).GetByCode(getItem(position).getStockItemCode());
                                            getItem(position).setStockItem(si);
                                        } catch (GeneralException gEx) {
                                            CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), gEx.getMessage());
                                            return;
                                        } catch (Exception ex) {
                                            CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnDontExists));
                                            return;
                                        }
                                    }

                                    // The typed value replaces the amount outright, and unlike the
                                    // plus and minus path this does not set the isToBuy flag.
                                    getItem(position).getStockItem().set__quantityToBuy(quantity);

                                    setQuantityToReturn(holder, position);

                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    log.RegError(ex, "textViewAction.btnPositive.setOnClickListener");
                                }
                            }
                        });

                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                dialog.show();

                // Returning false leaves the long press unconsumed, so the view may still handle
                // it as an ordinary click.
                return false;
            }
        });

    }

    //endregion

    //endregion
}
