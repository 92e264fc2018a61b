/*
 * Shows past order lines (date, code, name, unit price, line total and quantity) in a list,
 * picking a phone or tablet row layout once at construction and keeping each row's views in a
 * ViewHolder stored in the row's tag. Each row is also an entry point for editing the linked stock
 * item's purchase. Tapping the cart image opens a quantity dialog with plus/minus buttons.
 * Long-pressing the quantity or price opens numeric input dialogs. Every edit is written through
 * StockItemProvider and mirrored onto the in-memory stock item, and sets
 * SessionManager.isRefreshStockOnCatalogMainBaseResume. The quantity dialog and its quantity field
 * are kept in fields so the plus/minus handlers can close or refresh the most recently opened
 * dialog. The dialog reloads the row's stock item from the provider before wiring its controls,
 * and those handlers read that stock item.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetailHistory;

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

public class OrderDetailHistoryAdapter extends BaseAdapter {

    // region Regionals
    private AccountSettingDefault accountSettingDefault;
    /**
     * Currency sign put before every formatted amount; it stays empty when the adapter is built
     * with an empty list.
     */
    private String moneyTypeIdSign = "";
    private static String LOG_TAG = "OrderDetailHistoryAdapter";
    /**
     * Quantity field of the last quantity dialog opened; actionPlusMinusPopup rewrites its text
     * after every plus/minus step, even once that dialog has been dismissed.
     */
    private EditText editQuantityToBuyOptional = null;//VARIABLE PARA MODIFICABLE QUANTITY TOBUY
    private CustomError log;
    private Activity activity;
    private List<OrderDetailHistory> orderDetailHistories;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only the most recently opened quantity dialog is kept here; the plus/minus and long-press
     * handlers dismiss it through this field.
     */
    private Dialog quantitySectionDialog;
    /**
     * Side length from catalog settings, applied as both layout height and width of the row's cart
     * image, so it is a pixel value.
     */
    private int targetImagePlusMinusSize;
    // endregion

    // region Constructor
    public OrderDetailHistoryAdapter(Activity activity, List<OrderDetailHistory> orderDetailHistories) {
        // All setup is delegated to initialize, which catches and logs its own failures, so a
        // failed setup still yields an adapter with some fields left unset.
        initialize(activity, orderDetailHistories);
    }
    // endregion

    // region Constants
    private static final int IMAGE_MINUS = 1;
    /**
     * These codes tell imageAction which behaviour a touched image gets.
     */
    private static final int IMAGE_PLUS = 2;
    private static final int IMAGE_SHOPPING_CART = 3;
    // endregion

    // region initialize
    boolean isPhone = false;

    /**
     * Reads device type, currency sign, cart image size and account settings once, so every row
     * and dialog this adapter creates shares them.
     */
    private void initialize(Activity activity, List<OrderDetailHistory> orderDetailHistories) {
        //OBTENER INSTANCE DE ERROR
        log = new CustomError(context, LOG_TAG);

        try {
            //VALIDAR TIPO DE DISPOSITIVO
            isPhone = SessionManager.isPhone((context = activity.getApplicationContext()));
            // Recreated now that the application context has been obtained from the activity.
            log = new CustomError(context, LOG_TAG);
            this.activity = activity;
            this.orderDetailHistories = orderDetailHistories;
            //SIGNO DE TIPO DE MONEDA
            if (this.orderDetailHistories.size() > 0) {
                EnumAndConst enumAndConst = new EnumAndConst();
                moneyTypeIdSign = enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
            }
            //LAYOUT INFLATER
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //DEFINIR TAM. IMAGENES PLUS Y MINUS
            CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
            // Reused in getView for every row's cart image.
            targetImagePlusMinusSize = catalogSettingDefault.StockQuantitiesPlusMinusImageSize();
            //ACCOUNT SETTING DEFAULT
            accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
        } catch (Exception ex) {
            // Any failure is logged and the constructor returns normally, leaving the adapter
            // partly initialised.
            log.RegError(ex, "initialize");
        }
    }
    // endregion

    // region Override
    @Override
    public int getCount() {
        // The list passed to the constructor is read directly, so changes to it show up after the
        // list view refreshes.
        return this.orderDetailHistories.size();
    }

    @Override
    public OrderDetailHistory getItem(int position) {
        // Positions index straight into that list; an out-of-range position throws from List.get.
        return orderDetailHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Either freshly built or taken from the recycled view's tag, then filled by
        // setItemPropertiesAndValues.
        ViewHolder holder = null;

        // A null convertView means nothing to recycle: inflate the device-specific layout and look
        // up its views once.
        if (convertView == null) {
            convertView = null;

            try {
                // Uses the device type decided in initialize.
                if (isPhone) {
                    //INIFLATE CELULAR
                    convertView = inflater.inflate(R.layout.order_detail_history_template_phone, null);
                } else {
                    convertView = inflater.inflate(R.layout.order_detail_history_template, null);
                }
                // The holder caches the row's views so later binds skip the lookups.
                holder = new ViewHolder();//INSTANCIANDO CLASS VIEWHOLDER
                // Lookups go through this helper, which receives both the row view and the
                // activity.
                CustomFindByView customFindByView = new CustomFindByView(convertView, activity);

                //IMAGES
                holder.imgShoppingCart = customFindByView.getImageView(R.id.orderDetailHistoryTemplate_imgShoppingCart);

                //TEXTVIEW
                holder.txtQuantityToBuy = customFindByView.getTextView_textGridSmall(R.id.orderDetailHistoryTemplate_txtQuantityToBuy);

                // Only the phone layout's labels are looked up here, and the returned views are
                // not stored in the holder.
                if( isPhone ){
                    //PRECIO, TOTAL Y CANTIDAD STOCK - LABELS
                    customFindByView.getTextViewBold(R.id.orderDetailHistoryTemplate_lbPrice);
                    customFindByView.getTextViewBold(R.id.orderDetailHistoryTemplate_lbTotal);
                    customFindByView.getTextViewBold(R.id.orderDetailHistoryTemplate_lbQuantityToBuy);
                }

                // Date, code, name, price and total all use the same small grid text lookup.
                holder.txtDate = customFindByView.getTextView_textGridSmall(R.id.orderDetailHistoryTemplate_txtDate);
                holder.txtCode = customFindByView.getTextView_textGridSmall(R.id.orderDetailHistoryTemplate_txtCode);
                holder.txtName = customFindByView.getTextView_textGridSmall(R.id.orderDetailHistoryTemplate_txtName);
                holder.txtPrice = customFindByView.getTextView_textGridSmall(R.id.orderDetailHistoryTemplate_txtPrice);
                holder.txtTotal = customFindByView.getTextView_textGridSmall(R.id.orderDetailHistoryTemplate_txtTotal);
                //PONIENDO IMG SHOPPING CART CON EL TAMAÑO QUE SE DEFINIO EN EL CONFIG
                holder.imgShoppingCart.getLayoutParams().height = targetImagePlusMinusSize;
                holder.imgShoppingCart.getLayoutParams().width = targetImagePlusMinusSize;
                holder.imgShoppingCart.setVisibility(View.VISIBLE);
                // Storing the holder in the tag is what lets the recycled branch below find it
                // again.
                convertView.setTag(holder);
            } catch (Exception ex) {
                log.RegError(ex, "getView");
                // If inflation or lookup fails, the row is returned as it is without binding data.
                return convertView;
            }
        } else {
            try {
                // A recycled row keeps the holder stored when it was created.
                holder = (ViewHolder) convertView.getTag();
            } catch (Exception ex) {
                log.RegError(ex, "getView");
                // If the tag cannot be read as a ViewHolder, the recycled row is returned
                // unchanged.
                return convertView;
            }
        }

        // Binding runs on every call, new or recycled, so each row shows the item for its current
        // position.
        try {
            //LLENANDO LAYOUT
            setItemPropertiesAndValues(holder, position);
        } catch (Exception ex) {
            log.RegError(ex, "getView");
        }

        // Binding errors are only logged; the row is still returned.
        return convertView;
    }
    // endregion

    // region ViewHolder class
    static class ViewHolder {

        //images
        ImageView imgShoppingCart;

        //text views
        TextView txtName;
        /**
         * Kept so the quantity and price edit handlers can rewrite price and total in place.
         */
        TextView txtPrice;
        TextView txtTotal;
        /**
         * Long-pressing this view opens the quantity input dialog wired in textViewAction.
         */
        TextView txtQuantityToBuy;

        //date and code
        TextView txtDate;
        /**
         * Date and code come from the order history line, not from the stock item.
         */
        TextView txtCode;
    }
    // endregion

    // region PopUpQuantitySection
    private void popUpQuantitySection(final ViewHolder holder, final int position) {

        // Builds and shows the quantity dialog for one row. GeneralException messages are shown to
        // the user as a toast, and any other failure is logged with no dialog shown.
        try {
            //ESTABLECER LOS VALORES DEL STOCKITEM
            getItem(position).setStockItem(
                    new StockItemProvider(context).GetByCode(getItem(position).getStockItemCode())
            );

            //region Dialog
            quantitySectionDialog = new Dialog(activity);
            //OBTENIENDO WINDOW
            quantitySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The no-title feature is requested first because Android requires window features to
            // be set before content is added.
            Window window = quantitySectionDialog.getWindow();

            // getWindow may return null, so gravity is set only when a window exists.
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }

            // Same phone/tablet choice as the row layout.
            if( isPhone ) {
                //LAYOUT PARA CELULAR
                quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout_phone);
            }else{
                quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout);
            }

            //APLICANDO TIPOGRAFIA
            //TITULO
            TextView txtTitle = ((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle));
            // Each text control in the dialog gets the session typeface individually.
            txtTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            //CANTIDAD DE EXISTENCIA
            TextView lbQuantitySaleStock = ((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbQuantityStock));
            // The stock label is shown only when catalog settings ask for it; otherwise it is
            // removed from the layout with GONE.
            if( SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock() ){
                //MOSTRAR LABEL
                lbQuantitySaleStock.setVisibility(View.VISIBLE);

                //EXISTENCIA
                String existencia = getItem(position).getStockItem().getQuantityFormatted();

                // When warehouse detail quantities are turned on, the total across warehouse
                // details replaces the stock item's own formatted quantity.
                if(accountSettingDefault.getStockItem_isGetQuantityByWarehouseDetailActivated()){
                    //CANTIDAD DE EXISTENCIA DESDE EL DETALLE DE BODEGA
                    existencia = CustomDecimalFormat.FormatQuantityToString( new StockItemProvider(context).GetTotalQuantityByWarehouseDetail( getItem(position).getStockItem().getStockItemId() ));
                }

                //VALIDAR MENSAJE FEFAUL
                if( isPhone ) {
                    // The phone layout uses a different message prefix before the stock figure
                    // than the tablet layout.
                    lbQuantitySaleStock.setText(activity.getString(R.string.licenseViewPagerAdapter_msg_prefiExists) + " " + existencia);
                }else{
                    lbQuantitySaleStock.setText(activity.getString(R.string.licenseViewPagerAdapter_msg_exists) + " " + existencia);
                }

                //ASIGNAR TYPEFACE
                lbQuantitySaleStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            }else{
                //OCULTAR LABEL
                lbQuantitySaleStock.setVisibility(View.GONE);
            }

            //VALIDAR EL TIPO DE MOMENTO AL CUAL SE LLAMA EL POPUP DE LOS PRECIOS
            try {
                // Any failure filling this label is swallowed so the rest of the dialog still
                // builds.
                getItem(position).getStockItem().setInfoFromDataJsonPopUpQuantitiesType(
                        (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPopUpQuantitiesDataJsonType)
                );
            } catch (Exception ex) {
            }

            //AGREGANDO MENSAJE PRECIO Y DESCUENTO
            try {
                //DESCUENTO CANTIDAD DESCUENTO
                TextView txtTitleQuantityBestPrice = ((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleQuantityBestPrice));

                // The best-price quantity message appears only for a positive threshold; zero or
                // less hides it.
                if (getItem(position).getStockItem().getQuantityBestPrice() > 0) {
                    //MENSAJE
                    txtTitleQuantityBestPrice.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_quantityBestPrice) + " " + getItem(position).getStockItem().getQuantityBestPriceFormatted());

                    //MOSTRAR
                    txtTitleQuantityBestPrice.setVisibility(View.VISIBLE);
                } else {
                    // GONE also frees the space in the layout, not just hiding the text.
                    txtTitleQuantityBestPrice.setVisibility(View.GONE);
                }

                //DESCUENTO PORCENTAJE
                TextView txtTitleDiscount = ((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleDiscount));

                // A positive discount percentage is shown with a trailing percent sign; zero or
                // less hides the line.
                if (getItem(position).getStockItem().getDiscountPercentage() > 0) {
                    //MENSAJE
                    txtTitleDiscount.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_discount) + " " + getItem(position).getStockItem().getDiscountPercentage() + "%");

                    //MOSTRAR
                    txtTitleDiscount.setVisibility(View.VISIBLE);
                } else {
                    // Failures in either message block are swallowed together, so one bad value
                    // can leave both labels at their layout defaults.
                    txtTitleDiscount.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }
            //VALIDAR OPCION DE GIF
            if (!accountSettingDefault.getInvoiceMain_isGifActivated()) {
                ((LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llGifSection)).setVisibility(View.GONE);
            }

            //CANTIDAD DE COMPRA - OPCIONAL
            EditText txtQuantityToBuyOptional = ((EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy));
            // Seeded with the stock item's current purchase quantity, formatted as a quantity
            // string.
            txtQuantityToBuyOptional.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            txtQuantityToBuyOptional.setText(CustomDecimalFormat.FormatQuantityToString(getItem(position).getStockItem().get__quantityToBuy()));
            //VARIABLE PARA MODIFICABLE QUANTITY TOBUY
            this.editQuantityToBuyOptional = txtQuantityToBuyOptional;

            //aumentar cantidad por un pedido
            ImageView imgPlus = (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus);
            // Plus and minus share one touch handler; the image code decides the direction.
            imageAction(imgPlus, IMAGE_PLUS, position, holder);

            //disminuir cantidad por un pedido
            ImageView imgMinus = (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinus);
            // The holder is passed through although plus/minus only update the stock item and the
            // dialog field.
            imageAction(imgMinus, IMAGE_MINUS, position, holder);

            //btn salir
            Button btnLeave = (Button) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_btnLeave);
            // Leaving only closes the dialog; every change has already been saved step by step.
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());//APLICANDO TIPOGRAFIA
            // The listener closes the dialog field as it stands at tap time, which is this dialog
            // unless another has been opened since.
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No rollback: quantities set through plus/minus stay saved.
                    quantitySectionDialog.dismiss();
                }
            });
            //NOMBRE DEL PRODUCTO
            TextView txtProductName = ((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtProductName));
            // The title shows the order history line's name rather than the stock item's.
            txtProductName.setText(getItem(position).getStockItemName());
            txtProductName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());//APLICANDO TIPOGRAFIA

            //ACTION PARA CAMBIAR CANTIDAD POR MEDIO DE UN INPUT
            txtQuantityActionPopup(txtQuantityToBuyOptional, position, R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);

            //ACTIVADA OPCIONES DE CAMBIO DE PRECIO DESDE EL DIALOG
            if( accountSettingDefault.getFalcon_isPriceChangeTypeActivated() ){
                // The helper is bound to the dialog, so it finds the radio buttons inside the
                // dialog.
                CustomFindByView customFindByView = new CustomFindByView(quantitySectionDialog, activity);
                // Price-change options update the row's price view through holder.txtPrice.
                customFindByView.setPriceChangeTypeRadioButtonConfiguration(getItem(position).getStockItem(), holder.txtPrice, EnumAndConst.PriceChangeTypePopupCalled.ByCatalogo, null, accountSettingDefault);
            }

            // Shown only after every control is wired; an earlier exception skips showing it.
            quantitySectionDialog.show();//MOSTRANDO DIALOG CON LA INFORMACION REQUERIDA
            //endregion
        } catch (GeneralException exGeneral) {
            // These messages are meant for the user, unlike the logged exceptions below.
            Toast.makeText(context, exGeneral.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            // Any other failure is logged and no toast is shown.
            log.RegError(ex, "popUpQuantitySection");
        }
    }
    // endregion

    // region ActionPlusMinusPopup
    private void actionPlusMinusPopup(final int IMAGE_TYPE, final int position) {

        // Starts at zero, so an image code other than plus or minus leads into the removal branch
        // below.
        double quantityToBuy = 0.0;
        // Becomes false only in the removal branch; the finally block writes it back to the stock
        // item.
        boolean isToBuy = true;

        try {
            // The stock item works out the new quantity for one step in either direction.
            switch (IMAGE_TYPE) {
                // Each direction also flags the catalog to reload its stock list when it resumes.
                case IMAGE_PLUS: {//MAS

                    //indicando que se refresque la lista de productos
                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                    //OBTENIENDO CANTIDAD
                    quantityToBuy = getItem(position).getStockItem().getQuantityToBuyFromPlusButton();
                    // The quantity comes back from the stock item's plus-button rule.
                    break;
                }
                // Same refresh flag as the plus case, with the quantity taken from the
                // minus-button rule.
                case IMAGE_MINUS:
                    //indicando que se refresque la lista de productos
                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                    // The minus rule receives the activity, unlike the plus rule.
                    quantityToBuy = getItem(position).getStockItem().getQuantityToBuyFromMinusButton(activity);
                    break;
            }

            // Zero or less means the item leaves the purchase: e.g. minus from one step yields 0,
            // so the dialog closes, the discount is cleared and 0 is saved with isToBuy false.
            if (quantityToBuy <= 0) {
                // Carried into UpdateIsToBuy and the finally block below.
                isToBuy = false;
                // The field can still be null if plus/minus were reached before any dialog was
                // created.
                if (quantitySectionDialog != null) {//VALIDANDO EL DIALOG QUE NO SEA NULL
                    // Closed because there is nothing left to adjust once the quantity hits zero.
                    quantitySectionDialog.dismiss();//SI SALE DE CERO CERRAR POPUP
                }

                //ELIMINAR DESCUENTO
                try {
                    //ACTUALIZAR DESCUENTO DE STOCKITEM
                    new StockItemProvider(context).UpdateDiscountPercentage(getItem(position).getStockItem().getStockItemId(), -1.00, null);

                    //EMPAQUETANDO DESCUENTO AL OBJETO STOCKITEM PARA REFRESCAR LA LISTA YA CALCULADA
                    getItem(position).getStockItem().set__discountPercentage(-1.00);//INFO DEL DESCUENTO
                    // A discount of -1 with a null type marks the stock item as having no
                    // discount, both in storage and in memory.
                    getItem(position).getStockItem().set__discountTypeId(null);//NULO PORQUE ES SIN DESCUENTO
                } catch (Exception ex) {
                    //REGISTRAR ERROR
                    log.RegError(ex, "actionPlusMinusPopup");
                }
                // Negative results are clamped so nothing below zero is stored.
                quantityToBuy = 0.0;
            }else{
                //MANEJAR DESCUENTOS EN EL CATALOGO
                InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantityToBuy, getItem(position).getStockItem(), getItem(position).getStockItem().getDiscountPercentage(), null, null);
            }

            //AGREGANDO ESTA CANTIDAD A LA CANTIDAD A COMPRAR
            new StockItemProvider(context).UpdateIsToBuy(getItem(position).getStockItem().getStockItemId(), isToBuy, quantityToBuy);

        } catch (Exception ex) {
            // The error is logged before the stored values are restored.
            log.RegError(ex, "actionPlusMinusPopup");
            // Read back from the in-memory stock item, not from storage.
            isToBuy = getItem(position).getStockItem().is__isToBuy();
            // The quantity is restored the same way, from memory.
            quantityToBuy = getItem(position).getStockItem().get__quantityToBuy();
        } finally {
            //ACTUALIZAR CANTIDAD EN LISTA
            getItem(position).getStockItem().set__isToBuy(isToBuy);
            // The quantity written here is the clamped or restored value.
            getItem(position).getStockItem().set__quantityToBuy(quantityToBuy);

            try {
                // The field belongs to the last quantity dialog opened, which may already be
                // dismissed; null only before any dialog has been built.
                if (editQuantityToBuyOptional != null) {
                    // The field shows the same value just written to the stock item.
                    editQuantityToBuyOptional.setText(CustomDecimalFormat.FormatQuantityToString(quantityToBuy));
                }
            } catch (Exception ex) {
                // A failure updating the field does not undo the saved quantity.
                log.RegError(ex, "actionPlusMinusPopup.editQuantityToBuyOptional.setText");
            }

        }
    }
    // endregion

    // region TxtQuantityActionPopup
    private void txtQuantityActionPopup(final TextView txtQuantity, final int position, final int viewId) {
        // The long-press handler opens an input dialog for typing a quantity.
        txtQuantity.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {

                //VALIDAR QUE NO EL CAMBIO DE PRECIO NO ESTE HABILITAR PARA CERRAR POPUP
                if( !accountSettingDefault.getFalcon_isPriceChangeTypeActivated() )
                    if (quantitySectionDialog != null) {
                        // Dismisses whichever dialog is held in the shared field.
                        quantitySectionDialog.dismiss();
                    }

                //CANTIDAD SOLICITAR CANTIDAD
                final EditText input = new EditText(activity);

                //ESTABLECER TIPO DE TECLADO
                CustomDigitsKeyListener customDigitsKeyListener = new CustomDigitsKeyListener(false, true);
                // The custom digits listener controls which characters the input accepts.
                input.setKeyListener(customDigitsKeyListener);
                // The typeface matches the rest of the dialog.
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                // findViewById on a view also matches the view itself, so this resolves to the
                // long-pressed quantity field when its id equals viewId.
                final TextView txtActualQuantity = ((TextView) arg0.findViewById(viewId));
                // This dialog is built and shown in one chain; nothing keeps a reference to it
                // afterwards.
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.licenseViewPagerAdapter_msg_quantity))
                        .setView(input)
                        .setPositiveButton(activity.getString(R.string.licenseViewPagerAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                            // Positive button: parse, round, validate, then save and mirror the
                            // new quantity.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // An empty entry does nothing.
                                    if (input.length() == 0) {
                                        return;
                                    }

                                    // Set again on each branch below.
                                    boolean isToBuy = true;

                                    //Para que recarge toda la lista en el onresume() y se hagan los cambios.
                                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                    //REDONDEAR CANTIDAD A DOS DECIMALES
                                    double quantityToBuyFormatted = Math.round(Double.parseDouble(input.getText().toString()) * 100.00) / 100.00;

                                    //VALIDAR LA CANTIDAD ACTUAL
                                    if (quantityToBuyFormatted > 999999.99) {
                                        Toast.makeText(context, context.getString(R.string.licenseViewPagerAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
                                        // Leaves before any database write.
                                        return;
                                    }

                                    //VALIDAR CANTIDAD A COMPRAR
                                    if( !getItem(position).getStockItem().isValidStockItemValidationOfQuantityToBuy(quantityToBuyFormatted, activity) ){
                                        return;
                                    }

                                    // A positive quantity reapplies the catalog discount rules for
                                    // that quantity, and zero or less clears the discount.
                                    if (quantityToBuyFormatted > 0) {
                                        //MANEJAR DESCUENTOS EN EL CATALOGO
                                        InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantityToBuyFormatted, getItem(position).getStockItem(), getItem(position).getStockItem().getDiscountPercentage(), null, null);

                                        // Marks the item as being bought.
                                        isToBuy = true;
                                    } else {

                                        //ELIMINAR DESCUENTO
                                        try {
                                            //ACTUALIZAR DESCUENTO DE STOCKITEM
                                            new StockItemProvider(context).UpdateDiscountPercentage(getItem(position).getStockItem().getStockItemId(), -1.00, null);

                                            //EMPAQUETANDO DESCUENTO AL OBJETO STOCKITEM PARA REFRESCAR LA LISTA YA CALCULADA
                                            getItem(position).getStockItem().set__discountPercentage(-1.00);//INFO DEL DESCUENTO
                                            // -1 and null together mean no discount.
                                            getItem(position).getStockItem().set__discountTypeId(null);//NULO PORQUE ES SIN DESCUENTO
                                        } catch (Exception ex) {
                                            //REGISTRAR ERROR
                                            log.RegError(ex, "txtQuantityActionPopup");
                                        }

                                        // A zero or negative typed quantity takes the item out of
                                        // the purchase.
                                        isToBuy = false;
                                    }

                                    //AGREGANDO ESTA CANTIDAD A LA CANTIDAD A COMPRAR
                                    new StockItemProvider(context).UpdateIsToBuy(getItem(position).getStockItem().getStockItemId(), isToBuy, quantityToBuyFormatted);

                                    //ACTUALIZAR CANTIDAD EN LISTA
                                    getItem(position).getStockItem().set__isToBuy(isToBuy);
                                    // In-memory values are updated after storage so both show the
                                    // same state.
                                    getItem(position).getStockItem().set__quantityToBuy(quantityToBuyFormatted);

                                    //ACTUALIZAR CANTIDAD
                                    txtActualQuantity.setText(getItem(position).getStockItem().get__quantityToBuyFormatted());

                                } catch (Exception ex) {
                                    // Parse, validation and storage errors are logged, and the
                                    // dialog closes with nothing shown to the user.
                                    log.RegError(ex, "setOnLongClickListener");
                                }
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.licenseViewPagerAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                            // Cancel does nothing; the builder closes the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                // The long press is reported as not consumed.
                return false;
            }
        });
    }
    // endregion

    //region Set properties to item
    private void setItemPropertiesAndValues(final ViewHolder holder, final int position) {

        try {
            // The row shows the order history line; the edit handlers act on the stock item
            // attached to it.
            OrderDetailHistory orderDetailHistoryItem = getItem(position);

            //LLENADO LAYOUT
            holder.txtName.setText(orderDetailHistoryItem.getStockItemName());

            //FECHA Y CODIGO
            holder.txtDate.setText(CustomDate.ConvertDateToString(orderDetailHistoryItem.getOrderDate(), CustomDate.DateType.Date));
            // Code is shown as stored, with no formatting.
            holder.txtCode.setText(orderDetailHistoryItem.getStockItemCode());

            // The sign both prefixes the text and is passed to the formatter.
            holder.txtPrice.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(orderDetailHistoryItem.getPriceSale(), moneyTypeIdSign));
            // The line total shows the line amount on the history record, not a recomputed price
            // times quantity.
            holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(orderDetailHistoryItem.getLineAmount(), moneyTypeIdSign));
            // Reset on every bind, so a recycled row always starts with black total text.
            holder.txtTotal.setTextColor(context.getResources().getColor(R.color.black));

            //IMAGEN DE CARRITO
            holder.imgShoppingCart.setImageResource(R.drawable.ic_action_shoppingcart_gray);

            // Shows the historical quantity; a later edit replaces it with the stock item's
            // quantity.
            holder.txtQuantityToBuy.setText(orderDetailHistoryItem.getQuantityFormatted());

            //ACCION DE LA IMAGEN DEL CARRITO
            imageAction(holder.imgShoppingCart, IMAGE_SHOPPING_CART, position, holder);

            //ACTION PARA CAMBIAR CANTIDAD POR MEDIO DE UN INPUT
            textViewAction(holder, position);
        } catch (Exception ex) {
            // A failure partway leaves the rest of the row as the recycled view had it.
            log.RegError(ex, "setItemPropertiesAndValues");
        }
    }
    //endregion

    //region ImageAction
    private void imageAction(final ImageView imageView, final int IMAGE, final int position, final ViewHolder holder) {
        // A touch listener gives press feedback and acts on release, not on click.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                try {
                    // Down tints the image, up runs the action, and cancel removes the tint.
                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN: {
                            ImageView imgTemp = (ImageView) view;
                            // The press tint is drawn on top of the image's own drawable.
                            imgTemp.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            imgTemp.invalidate();
                            break;
                        }
                        // On release the action runs, then control falls through into the cancel
                        // case, with no break, so the tint is removed as well.
                        case MotionEvent.ACTION_UP:

                            switch (IMAGE) {
                                case IMAGE_PLUS://Aumentar uno
                                // Plus and minus share one call; the code picks the direction.
                                case IMAGE_MINUS: {//Disminuir uno
                                    actionPlusMinusPopup(IMAGE, position);
                                    break;
                                }
                                case IMAGE_SHOPPING_CART: {//llamar popup de cantidades
                                    // The cart opens the dialog, passing the row's holder for the
                                    // price-change options.
                                    popUpQuantitySection(holder, position);
                                    break;
                                }
                            }
                        case MotionEvent.ACTION_CANCEL:
                            ImageView imgTemp = (ImageView) view;
                            // Shared by release and cancel, so a drag off the image also clears
                            // the tint.
                            imgTemp.getDrawable().clearColorFilter();
                            imgTemp.invalidate();
                            break;
                    }
                } catch (Exception ex) {
                    log.RegError(ex, "ImageAction.onTouch");
                }

                // Returning true consumes every event, so this listener receives the matching up
                // event; it also means no click listener on the image would fire.
                return true;
            }
        });
    }
    //endregion

    //region txtViewAction
    private void textViewAction(final ViewHolder holder, final int position) {

        //region cantidad
        holder.txtQuantityToBuy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Any error building the dialog is logged and the long press still returns false.
                try {
                    //CANTIDAD SOLICITAR CANTIDAD
                    final EditText input = new EditText(activity);

                    //ESTABLECER TIPO DE TECLADO
                    CustomDigitsKeyListener customDigitsKeyListener = new CustomDigitsKeyListener(false, true);
                    // Same key listener setup as the dialog's quantity input.
                    input.setKeyListener(customDigitsKeyListener);

                    // Kept in a local so the dialog is created first and shown after the chain.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.licenseViewPagerAdapter_msg_quantity))
                            .setView(input)
                            .setPositiveButton(activity.getString(R.string.licenseViewPagerAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                // Positive button: work out the price, then save and mirror the
                                // new quantity and the row total.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {

                                        // Empty input leaves everything as it was.
                                        if (input.length() == 0) {
                                            return;
                                        }
                                        // Unit price used only to recompute the row total shown
                                        // below.
                                        double priceWithoutTax = 0.0;

                                        //OBTENER EL PRECIO PARA CALCULAR EL TOTAL
                                        if(accountSettingDefault.getFalcon_isPriceChangeTypeActivated()){
                                            //PRECIO DEPENDIENDO DEL TIPO DE CAMBIO DE PRECIO
                                            priceWithoutTax = getItem(position).getStockItem().getPriceByChangePriceTypeSelected();
                                        }else{
                                            // Without price-change types, a manually changed price
                                            // wins over the stock item's base price.
                                            priceWithoutTax = getItem(position).getStockItem().is__isPriceChanged() ? getItem(position).getStockItem().get__priceChanged()
                                                    : getItem(position).getStockItem().getPrice();
                                        }

                                        // Set to false in the zero-or-less branch.
                                        boolean isToBuy = true;
                                        // Set before validation, so it stays set even if the
                                        // quantity is then refused.
                                        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                        //obteniendo nueva cantidad
                                        double quantityToBuyFormatted = Math.round(Double.parseDouble(input.getText().toString()) * 100.00) / 100.00;

                                        //VALIDAR LA CANTIDAD ACTUAL
                                        if (quantityToBuyFormatted > 999999.99) {
                                            Toast.makeText(context, context.getString(R.string.licenseViewPagerAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
                                            // Leaves before the discount, storage and total
                                            // updates.
                                            return;
                                        }

                                        // Zero or less clears the discount and saves the quantity
                                        // with isToBuy false.
                                        if( quantityToBuyFormatted <= 0 ){
                                            //ELIMINAR DESCUENTO
                                            try {
                                                //ACTUALIZAR DESCUENTO DE STOCKITEM
                                                new StockItemProvider(context).UpdateDiscountPercentage(getItem(position).getStockItem().getStockItemId(), -1.00, null);

                                                //EMPAQUETANDO DESCUENTO AL OBJETO STOCKITEM PARA REFRESCAR LA LISTA YA CALCULADA
                                                getItem(position).getStockItem().set__discountPercentage(-1.00);//INFO DEL DESCUENTO
                                                // The null type goes with the -1 percentage to mark
                                                // no discount.
                                                getItem(position).getStockItem().set__discountTypeId(null);//NULO PORQUE ES SIN DESCUENTO
                                            } catch (Exception ex) {
                                                //REGISTRAR ERROR
                                                log.RegError(ex, "textViewAction");
                                            }

                                            // Used by the in-memory update after the branch.
                                            isToBuy = false;

                                            //ENVIANDO A COMPRAR
                                            new StockItemProvider(context).UpdateIsToBuy(getItem(position).getStockItem().getStockItemId(), false, quantityToBuyFormatted);
                                        }else{
                                            //MANEJAR DESCUENTOS EN EL CATALOGO
                                            InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantityToBuyFormatted, getItem(position).getStockItem(), getItem(position).getStockItem().getDiscountPercentage(), null, null);

                                            //ENVIANDO A COMPRAR
                                            new StockItemProvider(context).UpdateIsToBuy(getItem(position).getStockItem().getStockItemId(), true, quantityToBuyFormatted);
                                        }

                                        //ACTUALIZAR CANTIDAD EN LISTA
                                        getItem(position).getStockItem().set__quantityToBuy(quantityToBuyFormatted);
                                        // The flag is mirrored along with the quantity.
                                        getItem(position).getStockItem().set__isToBuy(isToBuy);

                                        // The row now shows the stock item's quantity text in
                                        // place of the history quantity.
                                        holder.txtQuantityToBuy.setText(getItem(position).getStockItem().get__realQuantityToBuyFormatted());

                                        //ACTUALIZAR TOTAL
                                        holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString((priceWithoutTax * quantityToBuyFormatted), moneyTypeIdSign));

                                        //LLAMANDO AL EVENTO PARA ACTUALIZAR EL TOTAL
                                        (new InvoiceMainActivity.loadTotalToPay(activity)).execute();
                                    } catch (Exception ex) {
                                        // Errors, including a parse failure on non-numeric text,
                                        // are only logged.
                                        log.RegError(ex, "reservedQuantity.setOnLongClickListener");
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.licenseViewPagerAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        // Cancel leaves every value unchanged.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
                    // Shown only after every button is wired.
                    alertDialog.show();
                } catch (Exception ex) {
                    // Failures here are logged and do not reach the list view.
                    log.RegError(ex, "TextViewAction.onLongClick");
                }
                // The long press is reported as not consumed.
                return false;
            }
        });
        //endregion

        //CAMBIO DE PRECIO MANUAL
        if (accountSettingDefault.getInvoiceMain_isPriceChanged()) {
            // Long-pressing the price opens an input dialog for a manual price.
            holder.txtPrice.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // The price dialog takes a single numeric input.
                    final EditText input = new EditText(activity);//SOLICITAR PRECIO
                    // The typeface matches the other editors.
                    input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());//APLICANDO TIPOGRAFIA
                    // Uses the same key listener settings as the quantity inputs.
                    CustomDigitsKeyListener customDigitsKeyListener = new CustomDigitsKeyListener(false, true);//ESTABLECER TIPO DE TECLADO
                    // The listener controls which characters the price input accepts.
                    input.setKeyListener(customDigitsKeyListener);

                    // Built and shown the same way as the quantity dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.licenseViewPagerAdapter_msg_price))
                            .setView(input)
                            .setPositiveButton(activity.getString(R.string.licenseViewPagerAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                // Positive button: parse, round, cap, then save the changed price.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Errors are caught so a bad entry only logs.
                                    try {
                                        // Empty input is ignored.
                                        if (input.length() == 0) {
                                            return;
                                        }

                                        //VALIDAR PRECIO
                                        double priceFormatted = Math.round(Double.parseDouble(input.getText().toString()) * 100.00) / 100.00;

                                        // Prices above 99999999.99 are refused with a toast.
                                        if (priceFormatted > 99999999.99) {
                                            Toast.makeText(context, context.getString(R.string.licenseViewPagerAdapter_msg_priceValidation), Toast.LENGTH_LONG).show();
                                            // Nothing is saved for a refused price.
                                            return;
                                        }

                                        // Set only after the price passes the cap.
                                        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                        //actualizar precio en la bd
                                        new StockItemProvider(context).UpdatePriceChanged(getItem(position).getStockItem().getStockItemId(), priceFormatted);

                                        //AGREGANDO INFO DE PRECIO EN LISTA
                                        getItem(position).getStockItem().set__priceChanged(priceFormatted);
                                        // The text is built the same way as other amounts, with
                                        // the sign prefixed.
                                        getItem(position).getStockItem().set__priceChangedFormatted(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(priceFormatted, moneyTypeIdSign));
                                        // The flag makes the quantity editor's total use this
                                        // price.
                                        getItem(position).getStockItem().set__isPriceChanged(true);

                                        //ACTUALIZANDO INFORMACION EN LA VISTA
                                        holder.txtPrice.setText(getItem(position).getStockItem().get__priceChangedFormatted());
                                        // Total is the new price times the stock item's saved
                                        // purchase quantity, e.g. 5.00 × 4 = 20.00.
                                        holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString( ( priceFormatted * getItem(position).getStockItem().get__quantityToBuy() ), moneyTypeIdSign));

                                        //RECALCULANDO TOTAL
                                        (new InvoiceMainActivity.loadTotalToPay(activity)).execute();
                                    } catch (Exception ex) {
                                        // Any failure is logged after whatever updates already
                                        // ran.
                                        log.RegError(ex, "holder.txtBasePrice.setOnLongClickListener");
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.licenseViewPagerAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        // Cancel makes no changes.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
                    // Shown once fully built.
                    alertDialog.show();

                    // The long press is reported as not consumed.
                    return false;
                }
            });
        }
    }
    //endregion
}
