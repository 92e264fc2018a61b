/*
 * Lists StockItemRelational entries as "code - description" rows, in one of two modes chosen by
 * whether a section dialog is passed in. With a dialog, each row shows a detail icon and a
 * shopping icon, both wired through imageAction. The detail icon opens a popup listing the related
 * stock items, and the shopping icon starts InvoiceMainBaseActivity.UpdateStockItemRelationals for
 * the row's stockItems. That popup builds a nested adapter of this class with no dialog, so its
 * rows show a formatted quantity instead of icons. The section dialog is shared state: the
 * shopping icon and the popup's confirm button each dismiss it before the update task runs.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainBaseActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemRelationalProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemRelational;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class StockItemRelationalSimpleAdapter extends BaseAdapter {

    private static String LOG_TAG = StockItemRelationalSimpleAdapter.class.getSimpleName();
    Activity activity;
    Context context;
    private static LayoutInflater inflater = null;
    List<StockItemRelational> stockItemRelationals;
    CustomError log;
    CustomFindByView customFindByView;
    /**
     * True only when a section dialog was supplied. It is fixed at construction and read on every
     * getView call to choose icon mode or quantity mode.
     */
    private boolean showImgDetail;
    /**
     * Type codes passed to imageAction so that the shared touch listener knows which action to run
     * on release; the two values only need to differ.
     */
    int imgTypeDetail = 1;
    int imgTypeShopping = 2;
    Dialog stockItemRelationalSectionDialog = null;

    public StockItemRelationalSimpleAdapter(Activity parentActivity, List<StockItemRelational> stockItemRelationals, Dialog stockItemRelationalSectionDialog) {
        this.activity = parentActivity;
        this.context = parentActivity.getApplicationContext();
        this.stockItemRelationals = stockItemRelationals;
        this.stockItemRelationalSectionDialog = stockItemRelationalSectionDialog;
        if (this.stockItemRelationalSectionDialog != null) { //show detail and shopping icons
            this.showImgDetail = true;
        }

        log = new CustomError(context, LOG_TAG);

        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception ex) {
            log.RegError(ex, LOG_TAG);
        }
    }

    @Override
    public int getCount() {
        // Counts through an array copy of the list, which equals its size; a list swapped in by
        // setList is counted from then on.
        return stockItemRelationals.toArray().length;
    }

    @Override
    public StockItemRelational getItem(int position) {
        return stockItemRelationals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across list changes.
        return (long) position;
    }

    static class ViewHolder {

        TextView txtName;
        TextView txtQuantity;
        ImageView imgDetail;
        ImageView imgShopping;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View rowView = null;

        try {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // All four views are looked up only for a new row; a recycled row carries its
            // ViewHolder in the tag.
            if (convertView == null) {

                rowView = layoutInflater.inflate(R.layout.simple_list_template, null);
                customFindByView = new CustomFindByView(rowView, activity);
                holder = new ViewHolder();

                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);
                holder.txtQuantity = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView2);
                holder.imgDetail = customFindByView.getImageView(R.id.simpleListTemplate_imgDetail);
                holder.imgShopping = customFindByView.getImageView(R.id.simpleListTemplate_imgCheckBox);

                rowView.setTag(holder);
            } else {

                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            // Example: code "A10" with description "Bolt" shows "A10 - Bolt".
            holder.txtName.setText(stockItemRelationals.get(position).getCode() + " - " + stockItemRelationals.get(position).getDescription());

            if (showImgDetail) {

                holder.imgDetail.setVisibility(View.VISIBLE);
                holder.imgShopping.setVisibility(View.VISIBLE);
                holder.txtQuantity.setVisibility(View.GONE);

                holder.imgShopping.setImageResource(R.drawable.ic_action_shopping_sky_detail);

                // imageAction runs on every bind, so a recycled row's listeners are replaced and
                // capture the stockItems of the item now shown.
                imageAction(activity, imgTypeDetail, holder.imgDetail, getItem(position).getStockItems());
                imageAction(activity, imgTypeShopping, holder.imgShopping, getItem(position).getStockItems());

            } else {

                holder.imgDetail.setVisibility(View.GONE);
                holder.imgShopping.setVisibility(View.GONE);
                holder.txtQuantity.setVisibility(View.VISIBLE);

                // Quantity mode, which the nested adapter in the detail popup uses, shows only the
                // formatted quantity.
                holder.txtQuantity.setText(CustomDecimalFormat.FormatIntegerToString(getItem(position).getQuantity()));
            }

        } catch (Exception ex) {

            // Errors are logged, and the partly bound row is returned, or null if inflation
            // failed.
            log.RegError(ex, "getView");
        }

        return rowView;
    }

    /**
     * Attaches a touch listener that tints the image while pressed and runs the action for imgType
     * on release. The activity, type and stockItems are captured as finals, so each listener acts
     * on the values from its own bind.
     */
    void imageAction(final Activity activity, final int imgType, final ImageView img, final String stockItems) {

        try {

            img.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // The listener returns true for every event and so consumes the whole
                            // gesture; the ACTION_UP case is the only place where the tap is
                            // handled.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN: {

                                    ImageView view = (ImageView) v;
                                    //overlay with transparency of 0x77 (119)
                                    view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                    view.invalidate();
                                    break;
                                }
                                // Release runs the action and then falls into the cancel branch to
                                // remove the tint; a cancelled gesture only clears the tint and
                                // runs nothing.
                                case MotionEvent.ACTION_UP: {

                                    if (imgType == imgTypeDetail) {
                                        popUpStockItemRelationalDetailSection(activity, stockItems);
                                    }

                                    if (imgType == imgTypeShopping) {
                                        // This branch runs only in icon mode, where the section
                                        // dialog is non-null, and it closes that dialog before the
                                        // update task starts.
                                        stockItemRelationalSectionDialog.dismiss();
                                        new InvoiceMainBaseActivity.UpdateStockItemRelationals(activity, stockItems).execute();
                                    }
                                    // falls through to clear the overlay
                                }

                                case MotionEvent.ACTION_CANCEL: {

                                    ImageView view = (ImageView) v;
                                    //clear the overlay
                                    view.getDrawable().clearColorFilter();
                                    view.invalidate();
                                    break;
                                }
                            }

                            return true;
                        }
                    });

        } catch (Exception ex) {
            log.RegError(ex, "imageAction");
        }
    }

    /**
     * Builds and shows a popup listing the stock items related to one row. They are loaded from
     * the provider by the current catalog id and the row's stockItems value. The popup's confirm
     * button commits them the same way the shopping icon does.
     */
    private void popUpStockItemRelationalDetailSection(final Activity activity, final String stockItems) {

        try {
            final Dialog dialog;
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//to remove title bar
            dialog.getWindow().setGravity(Gravity.CENTER);

            // The phone check picks both the layout here and the confirm button text below, so
            // phones and tablets each get a matching layout and wording.
            if (SessionManager.isPhone(activity.getApplicationContext())) {

                dialog.setContentView(R.layout.simple_list_layout_phone);
            } else {
                dialog.setContentView(R.layout.simple_list_layout);
            }

            Button btnOk = (Button) dialog.findViewById(R.id.simpleListLayout_btnOk);

            if (SessionManager.isPhone(activity.getApplicationContext())) {
                btnOk.setText(R.string.stockItemRelationalSimpleAdapter_msg_btnOk_phone);
            } else {
                btnOk.setText(R.string.stockItemRelationalSimpleAdapter_msg_btnOk);
            }

            btnOk.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both dialogs close before the update task runs.
                    stockItemRelationalSectionDialog.dismiss();
                    dialog.dismiss();

                    new InvoiceMainBaseActivity.UpdateStockItemRelationals(activity, stockItems).execute();
                }
            });

            Button btnLeave = (Button) dialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setText(R.string.stockItemRelationalSimpleAdapter_msg_btnLeave);
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ListView list = (ListView) dialog.findViewById(R.id.simpleListLayout_listview);

            StockItemRelationalProvider categoryProvider = new StockItemRelationalProvider(activity.getApplicationContext());

            List<StockItemRelational> categories = categoryProvider.GetAllStockItems(AccountManager.catalogId, stockItems);

            // Passing null for the dialog puts the nested adapter in quantity mode, so rows in the
            // popup have no icons that could open another popup.
            StockItemRelationalSimpleAdapter adapter = new StockItemRelationalSimpleAdapter(activity, categories, null);

            CustomListAnimation.setAdapter(list, adapter);

            TextView txt = (TextView) dialog.findViewById(R.id.simpleListLayout_lbTitle);
            // Reads the typeface from SessionManager.catalogSettingDefault, which must be set
            // before a popup opens; otherwise the exception is caught below and dialog.show is
            // never reached.
            txt.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            txt.setText(R.string.stockItemRelationalSimpleAdapter_msg_title);

            dialog.show();

        } catch (Exception ex) {
            // Logs through a new CustomError built from the activity rather than through the
            // adapter's log field.
            CustomError log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            log.RegError(ex, "popUpStockItemRelationalDetailSection");
        }
    }

    /**
     * Replaces the backing list without notifying the adapter; rows redraw only after
     * notifyDataSetChanged is called.
     */
    public void setList(List<StockItemRelational> list) {
        this.stockItemRelationals = list;
    }
}
