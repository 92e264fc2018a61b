/*
 * Binds a list of top-selling stock items to list rows that show a code, a name, a red or blank
 * indicator and a shopping cart icon. Releasing a touch on the cart opens a quantity dialog for
 * that item. In the dialog, plus and minus icons and a long-press number entry change the quantity
 * to buy. Each change applies or clears the discount, stores the to-buy flag and quantity through
 * StockItemProvider, and copies them onto the in-memory stock item. The last opened dialog and its
 * quantity box are kept in fields, so the plus/minus handler can refresh or close that dialog.
 * Errors are logged through CustomError instead of being thrown to the list.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemTopSale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Rows are built with the view-holder pattern, and each bind attaches a fresh touch listener to
 * the cart icon. Every later action goes through getItem(position) on the list given to the
 * constructor, so that list must not shrink while a dialog for one of its positions is open.
 */
public class StockItemTopSaleAdapter extends BaseAdapter {

    private static String LOG_TAG = "StockItemTopSaleAdapter";
    private Context context;
    private CustomError log;
    private List<StockItemTopSale> stockItemTopSales;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Holds only the most recently opened quantity dialog; the Leave button, a quantity that drops
     * to zero, and the long-press entry (when price change type is off) all dismiss it through
     * this field.
     */
    private Dialog quantitySectionDialog;
    /**
     * Pixel size read from the catalog settings; each row applies it to both the cart icon and the
     * indicator.
     */
    private int targetImagePlusMinusSize;
    /**
     * Values passed to imageAction to pick what a released touch does: step the quantity down,
     * step it up, or open the quantity dialog.
     */
    private static final int IMAGE_MINUS = 1;
    private static final int IMAGE_PLUS =  2;
    private static final int IMAGE_SHOPPING_CART =  3;
    private AccountSettingDefault accountSettingDefault;
    /**
     * Points at the quantity box of the latest dialog so actionPlusMinusPopup can show the new
     * amount; it stays null until the first dialog opens, and in that case the refresh is skipped.
     */
    private EditText editQuantityToBuyOptional = null;
    /**
     * Picks the phone or tablet layout for both the rows and the dialog; it is set once in
     * initialize.
     */
    boolean isPhone = false;


    /**
     * All setup happens in initialize, whose catch logs the failure, so a failed setup still
     * returns an adapter with some fields left null.
     */
    public StockItemTopSaleAdapter(Activity activity, List<StockItemTopSale> stockItemTopSales) {

        initialize(activity, stockItemTopSales);
    }

    private void initialize(Activity activity, List<StockItemTopSale> stockItemTopSales) {

        // A logger is made before the try so the catch block has one even if
        // activity.getApplicationContext() throws; at this point context is still null, so it is
        // made again once the context is known.
        log = new CustomError(context, LOG_TAG);

        try{

            // The application context, not the activity, is used for inflating rows, the providers
            // and toasts. The activity itself is kept for dialogs and string lookups.
            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);

            isPhone = SessionManager.isPhone(context);

            this.activity = activity;
            this.stockItemTopSales = stockItemTopSales;

            //Getting the system layout service.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //The target image size is obtained from the application settings
            CatalogSettingDefault catalogSettingDefault =  new CatalogSettingDefault(activity, AccountManager.catalogId);
            // Both settings objects are read once here, so setting changes made later are not seen
            // by this adapter until a new one is created.
            this.targetImagePlusMinusSize = catalogSettingDefault.StockQuantitiesPlusMinusImageSize();

            accountSettingDefault = new  AccountSettingDefault(activity, AccountManager.accountId);



        }catch (Exception ex){
            log.RegError(ex, "initialize");
        }
    }

    @Override
    public int getCount() {
        // The count and items come straight from the list that was passed in, with no copy kept.
        return stockItemTopSales.size();
    }

    @Override
    public StockItemTopSale getItem(int i) {
        return stockItemTopSales.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View sourceView, ViewGroup viewGroup) {

        // When Android passes a recycled row in sourceView, its cached ViewHolder is reused
        // instead of inflating and finding the views again.
        View rowView = sourceView;
        ViewHolder viewHolder;

        ///////////////////////////////////////////////////////////////
        //If rowView is null, then we will create that row.
        //Important : Not to be confused with using ** rowView **
        ///////////////////////////////////////////////////////////////
        if (rowView == null) {
            try{

                if (this.isPhone) {
                    // Inflating with a null parent means the layout's root layout parameters are
                    // not applied against the list.
                    rowView = inflater.inflate(R.layout.stock_item_top_sale_template_phone, null);
                }else{
                    rowView = inflater.inflate(R.layout.stock_item_top_sale_template, null);
                }

                //After we create the row, we create an object for each item that
                //has multiple behaviors, using a class called “View Holder.”
                //Initialize View Holder
                viewHolder = new ViewHolder();
                // CustomFindByView looks up the row's views and returns them styled for this
                // activity.
                CustomFindByView customFindByView = new CustomFindByView(rowView, activity);

                viewHolder.imgShoppingCart   =  customFindByView.getImageView(R.id.stockItemTopSaleTemplate_imgShoppingCart);
                viewHolder.imgIndicator =  customFindByView.getImageView(R.id.stockItemTopSaleTemplate_imgIndicator);
                viewHolder.txtCode  =   customFindByView.getTextView_textGridSmall(R.id.stockItemTopSaleTemplate_txtCode);
                viewHolder.txtName =  customFindByView.getTextView_textGridSmall(R.id.stockItemTopSaleTemplate_txtName);

                //Setting the size of the image to the value specified in the settings screen
                viewHolder.imgShoppingCart.getLayoutParams().height =   targetImagePlusMinusSize;
                // Layout params are changed in place before the row is attached, so the new sizes
                // take effect at the first layout pass.
                viewHolder.imgShoppingCart.getLayoutParams().width =    targetImagePlusMinusSize;
                viewHolder.imgIndicator.getLayoutParams().height =   targetImagePlusMinusSize;
                viewHolder.imgIndicator.getLayoutParams().width =    targetImagePlusMinusSize;

                // The cart icon is made visible here and is never hidden by the binding code, so
                // every row offers the quantity dialog.
                viewHolder.imgShoppingCart.setVisibility(View.VISIBLE); //The shopping cart button is displayed

                /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                //Called the method "setTag" to the view "rowView" and how the second parameter, the object "viewHolder".
                //The method “setTag” allows us to associate the row with the viewHolder.
                //So whenever a row is created, we create the object that is responsible for containing
                // the behaviors of each item, and with the "setTag" we associate the row with the object.
                /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                rowView.setTag(viewHolder);
            }
            catch (Exception ex){
                log.RegError(ex, "getView");
                // Returns whatever row exists so far; if inflation itself failed, this is the null
                // sourceView.
                return rowView;
            }
        } else {

            // A recycled row always carries the ViewHolder set in the branch above, because every
            // inflated row gets its tag before it is returned.
            try{
                // If rowView exists, then it was already created and only modified the
                // properties and behaviors of the ViewHolder object that was already created.
                viewHolder = (ViewHolder) rowView.getTag();
            }
            catch (Exception ex){
                log.RegError(ex, "getView");
                return rowView;
            }
        }

        // Binding runs for both new and recycled rows, so each row always shows the item at its
        // current position.
        try{
            //Sets the properties and values of each element of the row
            setItemPropertiesAndValues(viewHolder,position);
        }
        catch (Exception ex){
            // setItemPropertiesAndValues catches its own exceptions, so this catch only covers a
            // failure outside it.
            log.RegError(ex, "getView");
            return rowView;
        }

        return rowView;
    }

    ///////////////////////////////////
    /// Get quantities for the seller
    //////////////////////////////////
    private void popUpQuantitySection(ViewHolder rowView, final int position){

        try{

            // Reloads the full stock item by code before anything else, so the dialog shows
            // current quantities, prices and discount instead of the values cached on the top-sale
            // entry.
            getItem(position).setStockItem(new StockItemProvider(context).GetByCode(getItem(position).getCode()));

            // A new dialog is created on every cart tap and replaces the field, so handlers tied
            // to an older dialog act on the newest one through quantitySectionDialog and
            // editQuantityToBuyOptional.
            quantitySectionDialog = new Dialog(activity);
            quantitySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = quantitySectionDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);

            }

            ///////////////////////////////////////////////////////////
            //Phone
            ///////////////////////////////////////////////////////////
            if (isPhone){

                quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout_phone);
            }
            ///////////////////////////////////////////////////////////
            //Tablet
            ///////////////////////////////////////////////////////////
            else{
                quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout);
            }

            ///////////////////////
            //lbTitle
            //////////////////////
            TextView quantitySectionTitle = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle);
            // The shared typeface from SessionManager.catalogSettingDefault is applied to each
            // text element of the dialog; that setting must be loaded before a dialog opens.
            quantitySectionTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());


            ////////////////////////
            //Quantity in Stock
            ///////////////////////
            TextView quantitySectionQuantityInStock = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbQuantityStock);
            // The stock line is shown only when the catalog setting allows it; otherwise it is
            // GONE and takes no space.
            if (SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock())
            {
                quantitySectionQuantityInStock.setVisibility(View.VISIBLE);

                String quantityToText = getItem(position).getStockItem().getQuantityFormatted();

                // With the warehouse-detail option on, the stored quantity is replaced by the
                // total that StockItemProvider adds up across warehouse detail rows for this stock
                // item id.
                if (accountSettingDefault.getStockItem_isGetQuantityByWarehouseDetailActivated()) {

                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                    double quantity = stockItemProvider.GetTotalQuantityByWarehouseDetail(getItem(position).getStockItem().getStockItemId());
                    quantityToText = CustomDecimalFormat.FormatQuantityToString(quantity);
                }

                // The phone and tablet layouts use different string resources as the label prefix
                // before the same quantity text.
                if (isPhone) {

                    quantitySectionQuantityInStock.setText(activity.getString(R.string.licenseViewPagerAdapter_msg_prefiExists) + " " + quantityToText);

                }else{

                    quantitySectionQuantityInStock.setText(activity.getString(R.string.licenseViewPagerAdapter_msg_exists) + " " + quantityToText);
                }

                quantitySectionQuantityInStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            }
            else {
                quantitySectionQuantityInStock.setVisibility(View.GONE);
            }

            ////////////
            //Description popup quantities type
            ////////////
            try{

                // The stock item fills this label itself; any failure is swallowed so the rest of
                // the dialog still builds.
                getItem(position).getStockItem().setInfoFromDataJsonPopUpQuantitiesType((TextView)quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPopUpQuantitiesDataJsonType));

            }
            catch (Exception e){
            }


            /////////////
            // Percentage of discount and price of quantity
            /////////////
            try{

                ////////////////////
                //txtTitleQuantityBestPrice
                ////////////////////
                TextView txtTitleQuantityBestPrice = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleQuantityBestPrice);

                // A best-price quantity of zero or less hides the line, so only positive
                // thresholds are shown.
                if (getItem(position).getStockItem().getQuantityBestPrice() > 0) {
                    txtTitleQuantityBestPrice.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_quantityBestPrice) + " " +getItem(position).getStockItem().getQuantityBestPriceFormatted());
                    txtTitleQuantityBestPrice.setVisibility(View.VISIBLE);
                }
                else {
                    txtTitleQuantityBestPrice.setVisibility(View.GONE);
                }

                ////////////////////
                //txtTitleDiscount
                ///////////////////
                TextView txtTitleDiscount = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleDiscount);
                // The discount is shown only when positive. The value -1, which the clearing paths
                // store, hides it just like zero does.
                if (getItem(position).getStockItem().getDiscountPercentage() > 0) {
                    txtTitleDiscount.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_discount)+  " " + getItem(position).getStockItem().getDiscountPercentage() + "%");
                    txtTitleDiscount.setVisibility(View.VISIBLE);
                }
                else{
                    txtTitleDiscount.setVisibility(View.GONE);
                }

            }
            catch (Exception ex){
            }

            // GIF
            if (!accountSettingDefault.getInvoiceMain_isGifActivated()) {
                // The GIF section is removed only when the account setting turns it off; otherwise
                // the layout's default visibility is kept.
                LinearLayout gifSection = (LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llGifSection);
                gifSection.setVisibility(View.GONE); //Gif section is not shown
            }

            ////////////////////////////
            //txtQuantityToBuy
            ////////////////////////////
            EditText txtQuantityToBuy = (EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);


            txtQuantityToBuy.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // The box starts with the quantity already marked to buy, formatted by
            // CustomDecimalFormat, for example 0 for an item not yet added.
            txtQuantityToBuy.setText(CustomDecimalFormat.FormatQuantityToString(getItem(position).getStockItem().get__quantityToBuy()));

            // Stored so actionPlusMinusPopup can write the stepped quantity back into this
            // dialog's box.
            editQuantityToBuyOptional = txtQuantityToBuy;

            ///////////////////////////////////////////////
            final ImageView imgPlus =  (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus);

            // Plus and minus use the same touch handler as the cart icon, so a step happens when
            // the finger is lifted, not when it is pressed.
            imageAction(imgPlus, IMAGE_PLUS, position,rowView);
            ///////////////////////////////////////////////
            final ImageView imgMinus =  (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinus);


            imageAction(imgMinus, IMAGE_MINUS, position,rowView);
            //////////////////
            //btnLeave
            /////////////////
            Button btnLeave = (Button) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            //
            // if button is clicked, close the custom dialog
            //
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave only closes the dialog; each quantity change has already been saved,
                    // so there is nothing to commit or roll back.
                    quantitySectionDialog.dismiss();
                }
            });


            //////////////////////
            //txtProductName
            /////////////////////
            TextView txtProductName = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtProductName);
            txtProductName.setText(getItem(position).getName());
            txtProductName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            /////////
            //Long press on the text box "txtQuantityToBuy" to enter the desired quantity.
            /////////
            int componentId = R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy;
            // The id passed here is the box's own id, so the long-press handler finds and
            // refreshes this same box after an entry is accepted.
            txtQuantityActionPopup(txtQuantityToBuy, position, componentId);



            quantitySectionDialog.show();
        }
        catch (GeneralException ex) {
            // A GeneralException is shown to the user as a toast with its message, while any other
            // failure is only logged and no dialog appears.
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        catch (Exception ex){
            log.RegError(ex, "popUpQuantitySection");
        }
    }


    /////////////////////
    /// Action Plus/Minus in the pop-up
    ////////////////////
    private void actionPlusMinusPopup(int imgAdd,  int position){

        // Starts at zero, so any imgAdd value other than plus or minus is handled the same as
        // stepping down to zero and removes the item.
        double quantity = 0.0D;
        boolean isToBuy = true;

        try {

            switch (imgAdd ) {

                case IMAGE_PLUS:

                    // The flag is raised before the new quantity is known, so a failure further on
                    // still asks the catalog screen to reload stock when it resumes.
                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                    quantity = getItem(position).getStockItem().getQuantityToBuyFromPlusButton();
                    break;

                case IMAGE_MINUS:

                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                    quantity = getItem(position).getStockItem().getQuantityToBuyFromMinusButton(activity);
                    break;
            }

            // Zero or a negative result means the item leaves the purchase: the quantity is
            // clamped to 0, the dialog is closed, and the discount is reset. For example, minus on
            // a quantity of 1 that yields 0 takes this branch.
            if (quantity <= 0D){

                //////// Update Discount
                quantity = 0D;

                isToBuy = false;

                {
                    if (this.quantitySectionDialog != null) {
                        this.quantitySectionDialog.dismiss();
                    }
                }

                try{ //Important discount is updated by means of invoiceDetailStockItem
                    StockItemProvider stockItemProvider = new StockItemProvider(this.context);
                    // A discount of -1 with a null type id is stored as the no-discount state,
                    // both in the database and on the in-memory item.
                    stockItemProvider.UpdateDiscountPercentage(getItem(position).getStockItem().getStockItemId(), -1d, null);

                    getItem(position).getStockItem().set__discountPercentage(-1d);
                    getItem(position).getStockItem().set__discountTypeId(null);

                }
                catch (Exception dex){
                    log.RegError(dex, "actionPlusMinusPopup");
                }
                ////////////////////////////////

            }
            else{ //When the amount is greater than 0, then the discount is applied (equal to the value and discount type).

                isToBuy = true;

                // With a positive quantity, the item's current discount percentage is applied
                // again for the new amount. For example, plus from 2 to 3 keeps the same
                // percentage and recalculates at 3.
                InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantity, getItem(position).getStockItem(), getItem(position).getStockItem().getDiscountPercentage(), null, null);
            }

            // The to-buy flag and quantity are written after the discount step. If that write
            // fails, the catch restores the previous in-memory values, but a discount change
            // already written is not undone.
            StockItemProvider stockItemProvider = new StockItemProvider(this.context);
            stockItemProvider.UpdateIsToBuy(getItem(position).getStockItem().getStockItemId(), isToBuy, quantity);

        }
        catch (Exception ex){
            //On error the item keeps the quantity it had
            isToBuy = getItem(position).getStockItem().is__isToBuy();
            // On failure the item keeps the flag and quantity it had before, and the finally block
            // writes those back unchanged.
            quantity = getItem(position).getStockItem().get__quantityToBuy();
            log.RegError(ex, "actionPlusMinusPopup");
        }
        finally {

            // The finally block runs on both paths, so the in-memory item always ends up matching
            // either the new saved state or the restored old one.
            getItem(position).getStockItem().set__isToBuy(isToBuy);
            getItem(position).getStockItem().set__quantityToBuy(quantity);

            try {

                //Refresh quantity in popup (editQuantityToBuyOptional)
                if (editQuantityToBuyOptional!= null) {
                    // After a step to zero the dialog has already been dismissed, so this text
                    // update only touches the closed dialog's box.
                    editQuantityToBuyOptional.setText(CustomDecimalFormat.FormatQuantityToString(quantity));
                }
            }
            catch (Exception ex){
                log.RegError(ex, "actionPlusMinusPopup.editQuantityToBuyOptional.setText");
            }
        }
    }
    ///////////
    /// Long press on the text box "txtQuantityToBuy" to enter the desired quantity.
    ////////////
    private void txtQuantityActionPopup(final TextView txtQuantityToBuy, final int position,final int resourceIdToRefreshQuantity) {

        txtQuantityToBuy.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {

                // When price change type is not activated, the quantity dialog is closed before
                // the number prompt opens; otherwise it stays open behind the prompt.
                if (!accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {

                    {
                        if (quantitySectionDialog != null){
                            quantitySectionDialog.dismiss();
                        }
                    }
                }

                final EditText input = new EditText(activity);
                // Input is limited by CustomDigitsKeyListener to the characters its two flags
                // allow. Text that still does not parse as a number throws in parseDouble, and
                // that exception is logged.
                input.setKeyListener(new CustomDigitsKeyListener(false, true));
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                /////////////
                final TextView tvToRefreshQuantities = (TextView) view.findViewById(resourceIdToRefreshQuantity);
                /////////////
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.licenseViewPagerAdapter_msg_quantity))
                        .setView(input)
                        .setPositiveButton(activity.getString(R.string.licenseViewPagerAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {

                                    // An empty entry changes nothing and leaves the stored
                                    // quantity and the refresh flag as they were.
                                    if (input.length() == 0){

                                        return;
                                    }


                                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                                    //Math.round(2798.70999 * 100) / 100.0 = 2798.71
                                    double quantity = Math.round(Double.parseDouble(input.getText().toString()) * 100) / 100.0;

                                    // The value is checked after rounding to two places, so an
                                    // entry of 999999.99 is accepted while 1000000 shows the
                                    // validation toast and stops.
                                    if (quantity > 999999.99){

                                        Toast.makeText(context, context.getString(R.string.licenseViewPagerAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
                                        return;
                                    }


                                    // The stock item runs its own checks on the entered quantity
                                    // and, when it rejects it, nothing is stored.
                                    if (!getItem(position).getStockItem().isValidStockItemValidationOfQuantityToBuy(quantity, activity)){

                                        return;
                                    }


                                    // Only strictly positive amounts keep or reapply the discount;
                                    // an entry of 0 clears it the same way the minus path does.
                                    if (quantity > 0D){

                                        InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantity, getItem(position).getStockItem(), getItem(position).getStockItem().getDiscountPercentage(), null, null);

                                    }
                                    else{ //When the quantity is 0, the discount is removed
                                        try{ //Important discount is updated by means of invoiceDetailStockItem
                                            StockItemProvider stockItemProvider = new StockItemProvider(context);
                                            stockItemProvider.UpdateDiscountPercentage(getItem(position).getStockItem().getStockItemId(), -1d, null);

                                            getItem(position).getStockItem().set__discountPercentage(-1d);
                                            getItem(position).getStockItem().set__discountTypeId(null);
                                        }
                                        catch (Exception dex){log.RegError(dex, "txtQuantityActionPopup");}
                                    }

                                    //Important to register the state in the database
                                    StockItemProvider stockItemProvider = new StockItemProvider(context);

                                    // The flag follows the quantity: 0 stores not-to-buy and any
                                    // positive value stores to-buy, together with the exact
                                    // quantity.
                                    boolean isToBuy = true;
                                    if (quantity <= 0D){

                                        isToBuy = false;
                                    }

                                    stockItemProvider.UpdateIsToBuy(getItem(position).getStockItem().getStockItemId(), isToBuy, quantity);

                                    // The in-memory item is updated only after the database write
                                    // has returned, so a failed write leaves the item unchanged.
                                    getItem(position).getStockItem().set__isToBuy(isToBuy);
                                    getItem(position).getStockItem().set__quantityToBuy(quantity);


                                    ////////////////////////////////
                                    //Refresh quantities in popup (resourceIdToRefreshQuantity)
                                    tvToRefreshQuantities.setText(getItem(position).getStockItem().get__quantityToBuyFormatted());

                                }
                                catch (Exception ex) {

                                    log.RegError(ex, "setOnLongClickListener");
                                }
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.licenseViewPagerAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        }).show();
                // Returning false does not consume the long click, so the system's default
                // long-press handling of the text box can still run.
                return false;
            }
        });
    }

    ///////////////////////
    /// Sets the properties and values of each element of the row
    ////////////////////////
    private void setItemPropertiesAndValues (ViewHolder viewHolder, int position){

        // Any exception while binding is logged, and the row keeps whatever values were already
        // set on it.
        try{

            StockItemTopSale stockItemTopSale = getItem(position);

            viewHolder.txtName.setText(stockItemTopSale.getName());
            viewHolder.txtCode.setText(stockItemTopSale.getCode());


            // Only the exact string "RED" shows the red icon; any other value shows the
            // transparent image, and a null indicator throws into the catch.
            if (stockItemTopSale.getIndicator().equals("RED")) {

                viewHolder.imgIndicator.setImageResource(R.drawable.button_blank_red_icon);

            } else {

                viewHolder.imgIndicator.setImageResource(R.drawable.transparent_image);
            }

            // The icon is reset to the gray cart on every bind, because a recycled row may still
            // show another item's image.
            viewHolder.imgShoppingCart.setImageResource(R.drawable.ic_action_shoppingcart_gray);

            // The touch listener is attached again on every bind, so a recycled row acts on its
            // current position and not on the one it was first built for.
            imageAction(viewHolder.imgShoppingCart, IMAGE_SHOPPING_CART, position, viewHolder);
        }
        catch (Exception ex){
            log.RegError(ex, "setItemPropertiesAndValues");
        }
    }


    /**
     * Caches the four views of a row so recycled rows skip the view lookups.
     */
    static class ViewHolder {

        TextView txtCode;
        TextView txtName;
        ImageView imgIndicator;
        ImageView imgShoppingCart;
    }

    /**
     * One touch handler serves the row cart icon and the dialog plus and minus icons; imgAdd picks
     * the action and position picks the item.
     */
    private void imageAction(ImageView imageView, int imgAdd, int position, ViewHolder viewHolder){
        // A touch listener is used instead of a click listener, so the icon can be darkened while
        // pressed and the action runs on release.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                try {

                    ///////////////
                    switch (event.getAction()) {

                        // The colour filter is set on the image's drawable, and it is cleared on
                        // release or cancel.
                        case MotionEvent.ACTION_DOWN:
                            //dark overlay with transparency of 0x77 (119)
                            ((ImageView) view).getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;

                        // The action runs only when the finger is lifted; a cancelled gesture only
                        // removes the overlay.
                        case MotionEvent.ACTION_UP:
                            switch (imgAdd) {

                                case IMAGE_MINUS:
                                    actionPlusMinusPopup(imgAdd, position);
                                    break;
                                case IMAGE_PLUS:
                                    actionPlusMinusPopup(imgAdd, position);
                                    break;
                                // Only this case uses the ViewHolder, which it passes on to
                                // popUpQuantitySection.
                                case IMAGE_SHOPPING_CART:
                                    popUpQuantitySection(viewHolder, position);
                                    break;
                            }
                            //falls through to clear the overlay

                        case MotionEvent.ACTION_CANCEL:
                            ((ImageView) view).getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                    }
                } catch (Exception ex) {

                    log.RegError(ex, "ImageAction.onTouch");
                }

                // Returning true consumes every touch event on the icon, including ones that
                // trigger no action.
                return true;
            }
        });
    }

}
