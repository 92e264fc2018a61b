/*
 * Binds a list of Consignment records to rows showing the item name, code, order id and date, plus
 * a check image that toggles each record's selected flag. The constructor reads session and
 * account settings once: the phone or regular layout, the check image size and the currency sign.
 * getView inflates or recycles a row through ViewHolder, then setItemPropertiesAndValues fills it
 * and imageAction attaches a touch listener. Selection is stored on the Consignment objects
 * themselves, so it survives view recycling and is seen by any other holder of the same list.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Consignment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ConsignmentAdapter extends BaseAdapter {

    private Activity activity;
    private Context context;
    private LayoutInflater inflater;
    private List<Consignment> consignments;
    private CustomError log;
    /**
     * Currency sign for the invoice money type; stays empty when the list has no items at
     * construction.
     */
    private String moneyTypeIdSign = "";
    private static String LOG_TAG = "ConsignmentAdapter";

    /**
     * Pixel size applied to both the width and the height of each row's check image, read from the
     * catalog settings.
     */
    private int targetImagePlusMinusSize;

    private AccountSettingDefault accountSettingDefault;

    private EditText editQuantityToBuyOptional = null;

    private static final int IMAGE_CHECK = 1;

    private Dialog quantitySectionDialog;

    /**
     * Chooses between the phone and the regular row layout in getView.
     */
    boolean isPhone = false;

    /**
     * Caches a row's child views in the row tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        ImageView imgCheck;
        TextView txtCode;
        TextView txtName;
        TextView txtDate;
        TextView txtConsignment;
    }

    public ConsignmentAdapter(Activity activity, List<Consignment> consignments
    ) {
        initialize(activity, consignments);
    }


    private void initialize(Activity activity, List<Consignment> consignments
    ) {

        // Gives the catch block a logger even if reading the activity fails; it is built before
        // context is assigned and is replaced once the application context is known.
        log = new CustomError(context, LOG_TAG);

        try {

            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);


            isPhone = SessionManager.isPhone(context);

            this.activity = activity;

            this.consignments = consignments;

            // The currency lookup only runs when there is at least one consignment, and it reads
            // the money type from the session catalog settings.
            if (this.consignments.size() > 0) {

                EnumAndConst target = new EnumAndConst();

                moneyTypeIdSign = target.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());

            }

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            //Imágenes de más y menos se toma el tamaño de la configuración general de catálogos
            CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);

            targetImagePlusMinusSize = catalogSettingDefault.StockQuantitiesPlusMinusImageSize();

            accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);


        } catch (Exception ex) {

            log.RegError(ex, "initialize");

        }

    }


    @Override
    public int getCount() {

        return consignments.size();
    }

    @Override
    public Consignment getItem(int position) {

        return consignments.get(position);
    }


    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; an exception while building it
        // is logged and the row is returned without data.
        if (convertView == null) {

            try {

                convertView = null;

                if (isPhone)
                    convertView = inflater.inflate(R.layout.consignment_template_phone, null);
                else
                    convertView = inflater.inflate(R.layout.consignment_template, null);

                holder = new ViewHolder();

                CustomFindByView customFindByView = new CustomFindByView(convertView, activity);

                holder.imgCheck = customFindByView.getImageView(R.id.consignmentTemplate_imgCheck);

                holder.txtDate = customFindByView.getTextView_textGridSmall(R.id.consignmentTemplate_txtDate);

                holder.txtCode = customFindByView.getTextView_textGridSmall(R.id.consignmentTemplate_txtCode);

                holder.txtName = customFindByView.getTextView_textGridSmall(R.id.consignmentTemplate_txtName);

                holder.txtConsignment = customFindByView.getTextView_textGridSmall(R.id.consignmentTemplate_txtConsignment);


                // Forces the check image to the configured square size, e.g. a setting of 48 gives
                // a 48 by 48 pixel image.
                holder.imgCheck.getLayoutParams().height = targetImagePlusMinusSize;

                holder.imgCheck.getLayoutParams().width = targetImagePlusMinusSize;

                holder.imgCheck.setVisibility(View.VISIBLE);


                convertView.setTag(holder);

            } catch (Exception ex) {

                log.RegError(ex, "getView");

                return convertView;

            }


        } else {

            try {

                holder = (ViewHolder) convertView.getTag();

            } catch (Exception ex) {

                log.RegError(ex, "getView");

                return convertView;

            }
        }

        try {

            // Runs for both new and recycled rows, so every bind overwrites the text and check
            // image left from the row's previous position.
            setItemPropertiesAndValues(holder, position);

        } catch (Exception ex) {

            log.RegError(ex, "getView");

        }

        return convertView;

    }




    private void setItemPropertiesAndValues(final ViewHolder holder, final int position) {

        try {

            Consignment consignment = getItem(position);

            holder.txtName.setText(consignment.getErpStockItemName());

            holder.txtDate.setText(CustomDate.ConvertDateToString(consignment.getConsignmentDate(), CustomDate.DateType.Date));


            holder.txtCode.setText(consignment.getErpStockItemId());

            holder.txtConsignment.setText(consignment.getErpOrderId());


            // The image follows the stored flag, so a recycled row that showed a selected
            // consignment is reset when it is bound to an unselected one.
            if (consignment.isSelected())
                holder.imgCheck.setImageResource(R.drawable.ic_action_square_check_green);
            else
                holder.imgCheck.setImageResource(R.drawable.ic_action_square);


            // A new listener is attached on each bind and replaces the one from the row's previous
            // position, so taps act on the consignment now shown.
            imageAction(holder.imgCheck, IMAGE_CHECK, position, holder);


        } catch (Exception ex) {
            log.RegError(ex, "setItemPropertiesAndValues");

        } finally {

            if (holder.imgCheck != null) {

                // Removes any press tint left on the drawable, whether or not binding succeeded.
                holder.imgCheck.getDrawable().clearColorFilter();

            }

        }

    }



    private void imageAction(final ImageView imageView, final int actionImage, final int position, final ViewHolder holder) {

        // Returning true consumes the press, so the later up and cancel events of the same gesture
        // reach this listener.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int action;

                try {

                    action = motionEvent.getAction();

                    switch (action) {

                        // While the finger is down, the current drawable is tinted and redrawn.
                        case MotionEvent.ACTION_DOWN:

                            ((ImageView) view).getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);

                            ((ImageView) view).invalidate();

                            break;

                        case MotionEvent.ACTION_UP:

                            if (actionImage == IMAGE_CHECK) {

                                // Flips the consignment's own flag, e.g. false becomes true and
                                // the green check is shown; a second tap flips it back to the
                                // empty square.
                                getItem(position).setSelected(!getItem(position).isSelected());

                                if (getItem(position).isSelected())
                                    imageView.setImageResource(R.drawable.ic_action_square_check_green);
                                else
                                    imageView.setImageResource(R.drawable.ic_action_square);

                            }


                        // The up case has no break, so after toggling it falls through to here,
                        // and both release and cancel remove the tint.
                        case MotionEvent.ACTION_CANCEL: {

                            //clear the overlay

                            ((ImageView) view).getDrawable().clearColorFilter();

                            ((ImageView) view).invalidate();

                        }

                        break;

                    }

                } catch (Exception ex) {

                    log.RegError(ex, "ImageAction.onTouch");

                }

                return true;
            }

        });

    }



}
