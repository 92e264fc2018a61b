/*
 * Turns a list of StockItem rows into catalog grid or list cells, and turns taps on each cell's
 * icons into changes to that item's buy, email, review and quantity state. getView picks one of
 * four layouts, caches the looked-up views in a ViewHolder, and hands off to
 * setItemPropertiesAndValues, which fills the texts, visibility and images and wires touch
 * listeners through imageAction. Each touch carries an IMAGE_* code that routes it to a handler.
 * The handler writes the new state through StockItemProvider, mirrors it on the in-memory
 * StockItem and repaints the icon. Quantities change through a popup dialog, through inline
 * plus/minus images in the history list layout, or through long-press numeric prompts. The setters
 * must run before cells are built or thumbnails tapped, because getView and actionImageDetail read
 * those fields at that moment.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightListView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Adapter whose positions map directly onto stockEntitiesList. The list is stored as passed, so
 * setters called through getItem change the same StockItem objects that later binds and the caller
 * see.
 */
public class StockGroupItemAdapter extends BaseAdapter {

    /**
     * Name handed to CustomError so that logged failures are tagged with this adapter.
     */
    private static final String LOG_TAG = "StockGroupItemAdapter";
    /**
     * Static, so it is shared by every instance, and each constructor call overwrites it; getView
     * fetches its own inflater from the context on each call instead.
     */
    private static LayoutInflater inflater = null;

    /**
     * Action codes passed into imageAction and backOrderImageAction to tell which icon was
     * touched. IMAGE_PLUS and IMAGE_MINUS also pick the step direction in the plus/minus handlers.
     */
    private static final int IMAGE_MINUS = 1;
    private static final int IMAGE_PLUS = 2;
    private static final int IMAGE_THUMBNAIL = 3;
    private static final int IMAGE_EMAIL = 4;
    private static final int IMAGE_SHOPPING = 5;
    private static final int IMAGE_REVIEW = 6;

    private Context context;
    private Activity activity;
    private List<StockItem> stockEntitiesList;
    /**
     * Decides which extras and titles actionImageDetail puts on the detail intent, and whether the
     * popup edits raise SessionManager.isRefreshStockOnCatalogMainBaseResume. The constructor
     * turns ByRelationalStocks into BySendEmail, so that value is never kept here.
     */
    private CustomTypes.StockGroupItemAdapter stockGroupItemAdapterType;
    /**
     * Read only by actionImageDetail, and only for the ByDateAndCategory type, where it is sent as
     * the StockCategoryId extra.
     */
    private String stockCategoryId;
    /**
     * Read only by actionImageDetail for the BySearch type, both as an extra and inside the last
     * breadcrumb title.
     */
    private String searchText;
    /**
     * Month filter forwarded to the detail screen for the ByDate and ByDateAndCategory types; its
     * values also pick the title wording there.
     */
    private int month;
    CustomError log;
    /**
     * Applied as both height and width of the inline plus/minus images in the history list layout
     * and of the back-order plus/minus buttons in the quantity popup.
     */
    private int targetImagePlusMinusSize;
    /**
     * Minimum height given to each cell's thumbnail, so cells keep a common height before their
     * image has loaded.
     */
    private int stockItemsHeight;
    private AccountSettingDefault accountSettingDefault;
    CustomFindByView customFindByView;
    /**
     * Folder that local thumbnails are loaded from. It is joined with StockItem.getImageUrl when
     * the item reports a local image, and stays null if the constructor fails before reaching it.
     */
    private String directoryImagesThumbnail = null;
    private boolean isPhone = false;
    /**
     * The popup most recently built by popUpQuantitySection or popUpStocksByStockItemParent; each
     * of them replaces it. The long-press prompts and actionPlusMinusPopup dismiss it through this
     * field, so only the latest dialog can be closed from outside.
     */
    Dialog quantitySectionDialog = null;
    /**
     * Quantity box of the last quantity popup. actionPlusMinusPopup writes each new quantity into
     * it, which is how plus/minus taps inside the popup show their result; it keeps pointing at
     * that box after the dialog closes.
     */
    EditText editQuantityToBuyOptional = null;
    /**
     * Selects the order-history layouts in getView. Combined with
     * SessionManager.isShowOrderHistoryInfoByGrid being false, it also switches cells to inline
     * plus/minus images, a quantity text and a total in place of the thumbnail and the buy and
     * email icons.
     */
    private boolean showOrderHistoryInfo = false;
    /**
     * Currency sign prefixed to totals and changed prices. It is taken from the first item only
     * and stays empty for an empty list.
     */
    private String moneyTypeIdSign = "";
    /**
     * Copied from AccountManager.userRoleIsReviewPrices at construction. When true, every cell
     * shows and wires the review icon, and the finally block in setItemPropertiesAndValues depends
     * on that icon being present.
     */
    private boolean isToBuyPreviewShowed = false;
    /**
     * Remembers that the caller asked for ByRelationalStocks after the type has been rewritten. It
     * changes how the image section is laid out and stops the thumbnail from opening the detail
     * screen.
     */
    private boolean isRelationalStocksView = false;
    /**
     * Passed to the relational image-section layout call, so a change only reaches cells inflated
     * afterwards.
     */
    private boolean isFullScreenActivated = false;

    /**
     * Reads account and catalog settings once, so later changes to the AccountManager ids or
     * settings are not picked up by this instance. Any exception is logged and the remaining
     * fields keep their initial values; for example, the currency sign then stays empty.
     */
    public StockGroupItemAdapter(Activity activity, Context context, List<StockItem> stockEntitiesList, CustomTypes.StockGroupItemAdapter stockGroupItemAdapterType) {
        try {

            this.context = context;
            this.isPhone = SessionManager.isPhone(context);
            this.activity = activity;
            this.stockGroupItemAdapterType = stockGroupItemAdapterType;
            this.stockEntitiesList = stockEntitiesList;
            this.log = new CustomError(context, LOG_TAG);
            // Relational-stock lists behave like BySendEmail for titles and refresh flags from
            // here on, and only the isRelationalStocksView flag remembers where they came from.
            if(stockGroupItemAdapterType == CustomTypes.StockGroupItemAdapter.ByRelationalStocks) {
                this.stockGroupItemAdapterType = CustomTypes.StockGroupItemAdapter.BySendEmail;
                this.isRelationalStocksView = true;
            }
            // Account-level switches used throughout the adapter: price-change-type mode,
            // list-price editing, back orders, price alignment and the additional-code visibility
            // helpers.
            this.accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Thumbnail folder for the current company and catalog, built from the AccountManager
            // ids as they are at construction time.
            this.directoryImagesThumbnail = new ConfigSetting(context).GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemImagesThumbnail);
            CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
            // Both sizes come from the catalog settings of AccountManager.catalogId; the
            // plus/minus size is applied directly to layout params, and the item height becomes
            // the thumbnail's minimum height.
            this.targetImagePlusMinusSize = catalogSettingDefault.StockQuantitiesPlusMinusImageSize();
            this.stockItemsHeight = catalogSettingDefault.getCatalogMain_stockItemsHeight();
            this.isToBuyPreviewShowed = AccountManager.userRoleIsReviewPrices;
            // Because only the first item is consulted, a list that mixes money types shows every
            // total and changed price with that one sign.
            if(stockEntitiesList.size() > 0) {
                this.moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(stockEntitiesList.get(0).getMoneyTypeId());
            }
        } catch (Exception e) {
            log.RegError(e, "StockGroupItemAdapter");
        }
    }

    @Override
    public int getCount() {
        return stockEntitiesList.size();
    }

    @Override
    public StockItem getItem(int position) {
        return stockEntitiesList.get(position);
    }

    /**
     * The position is the id, so ids shift whenever items are inserted into or removed from the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Caches the views found for one cell so that recycled cells skip the lookups. Which fields
     * are filled depends on the layout branch in getView; for example, history-list cells leave
     * image, imgToBuy, imgToSendEmail and llOffer null. setItemPropertiesAndValues therefore has
     * to test the same conditions before touching them.
     */
    static class ViewHolder {
        LinearLayout llOrderHistoryInfo;
        LinearLayout llOffer;
        LinearLayout llIsNew;
        TextView orderHistoryInfo;
        TextView isNew;
        TextView offer;
        TextView title;
        TextView price;
        TextView code;
        LinearLayout llPrice;
        LinearLayout llCode;
        LinearLayout llAdditionalCode;
        TextView additionalCode;
        TextView priceNormalOffer;
        LinearLayout llPriceNormalOffer;
        TextView total;
        TextView quantityToBuy;
        ImageView imgPlus;
        ImageView imgMinus;
        ImageView imgToBuy;
        ImageView image;
        ImageView imgToSendEmail;
        ImageView imgToReview;
    }


    /**
     * Inflates and looks up views only when no recycled view is offered, so the layout is fixed
     * when a cell is first created. A recycled cell keeps the layout it was built with even if
     * showOrderHistoryInfo changes later. On an exception the method logs it and returns whatever
     * view it has, which may be only partly filled.
     */
    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        ViewHolder holder;
        try {
            final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Layout choice: with history info and the grid flag, the history grid; with history
            // info and no grid flag, the phone or tablet history list; without history info, the
            // plain grid template.
            if(view == null) {
                if(showOrderHistoryInfo) {
                    if(SessionManager.isShowOrderHistoryInfoByGrid)
                        view = mInflater.inflate(R.layout.catalog_main_stock_grid_template_order_history_info, null);
                    else {
                        if (isPhone)
                            view = mInflater.inflate(R.layout.catalog_main_stock_list_template_order_history_info_phone, null);
                        else
                            view = mInflater.inflate(R.layout.catalog_main_stock_list_template_order_history_info, null);
                    }
                }
                else
                    view = mInflater.inflate(R.layout.catalog_main_stock_grid_template, null);

                // Replaced for every newly inflated cell. All the lookups below go through it, so
                // it must be created before any holder field is filled.
                customFindByView = new CustomFindByView(view, activity) ;
                holder = new ViewHolder();

                // The review icon is forced visible in every layout for this role. Its size is
                // overridden only when the configured icon size is above zero; zero or a negative
                // value keeps the size from the layout XML.
                if(this.isToBuyPreviewShowed) {
                    holder.imgToReview = customFindByView.getImageView(R.id.catalogMainStockGridTemplate_imgIsToReview);
                    holder.imgToReview.setVisibility(View.VISIBLE);
                    // Requires SessionManager.catalogSettingDefault to be set before the first
                    // cell is built; otherwise the exception is logged and the returned cell is
                    // left unfilled.
                    if(SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize() > 0) {
                        holder.imgToReview.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
                        holder.imgToReview.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
                    }
                }

                // History list layout: small text views plus inline plus/minus images. The images
                // are forced square to targetImagePlusMinusSize; for example, a setting of 48
                // gives both images 48 by 48 in layout units.
                if(showOrderHistoryInfo && !SessionManager.isShowOrderHistoryInfoByGrid) {
                    holder.title = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtName);
                    holder.price = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtPriceUnderImage);
                    holder.code = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtCodeUnderImage);
                    holder.additionalCode = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtAdditionalCodeUnderImage);
                    holder.priceNormalOffer = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtPriceNormalOfferUnderImage);
                    holder.total = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtTotal);
                    holder.quantityToBuy = customFindByView.getTextView_textGridSmall(R.id.catalogMainStockGridTemplate_txtQuantityToBuy);
                    holder.imgPlus = customFindByView.getImageView(R.id.catalogMainStockGridTemplate_ImgPlus);
                    holder.imgMinus = customFindByView.getImageView(R.id.catalogMainStockGridTemplate_imgMinus);

                    holder.imgPlus.getLayoutParams().height = this.targetImagePlusMinusSize;
                    holder.imgPlus.getLayoutParams().width = this.targetImagePlusMinusSize;
                    holder.imgMinus.getLayoutParams().height = this.targetImagePlusMinusSize;
                    holder.imgMinus.getLayoutParams().width = this.targetImagePlusMinusSize;
                }
                else {
                    // Referencia a los campos de la imagen.
                    if (showOrderHistoryInfo)
                        holder.orderHistoryInfo = customFindByView.getTextView_catalogMainTxtOrderHistoryInfoSection(R.id.catalogMainStockGridTemplate_txtOrderHistoryInfoUnderImage);
                    else {
                        holder.llOffer = customFindByView.getLinearLayout_catalogMainOrderHistoryInfoSection(R.id.catalogMainStockGridTemplate_lltxtOfferUnderImage);
                        holder.offer = customFindByView.getTextView_catalogMainTxtOrderHistoryInfoSection(R.id.catalogMainStockGridTemplate_txtOfferUnderImage);
                        holder.llIsNew = customFindByView.getLinearLayout_catalogMainOrderHistoryInfoSection(R.id.catalogMainStockGridTemplate_lltxtIsNewUnderImage);
                        holder.isNew = customFindByView.getTextView_catalogMainTxtOrderHistoryInfoSection(R.id.catalogMainStockGridTemplate_txtIsNewUnderImage);
                    }
                    holder.title = customFindByView.getTextView_catalogMainTxtSection(R.id.catalogMainStockGridTemplate_txtName);
                    holder.price = customFindByView.getTextView_catalogMainTxtPriceSection(R.id.catalogMainStockGridTemplate_txtPriceUnderImage);
                    holder.code = customFindByView.getTextView_catalogMainTxtCodeSection(R.id.catalogMainStockGridTemplate_txtCodeUnderImage);
                    holder.additionalCode = customFindByView.getTextView_catalogMainTxtAdditionalCodeSection(R.id.catalogMainStockGridTemplate_txtAdditionalCodeUnderImage, accountSettingDefault);
                    holder.priceNormalOffer = customFindByView.getTextView_catalogMainTxtPriceNormalOfferSection(R.id.catalogMainStockGridTemplate_txtPriceNormalOfferUnderImage);
                    // ORs the flag into the current paint flags so that flags already set stay on
                    // and the normal price shows struck through next to the offer price.
                    holder.priceNormalOffer.setPaintFlags(holder.priceNormalOffer.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.image = customFindByView.getImageView_catalogMainImgSection(R.id.catalogMainStockGridTemplate_image);
                    // Null-checked because the chosen layout may not contain an image view.
                    if(holder.image != null)
                        holder.image.setMinimumHeight(stockItemsHeight);
                    holder.imgToBuy = customFindByView.getImageView(R.id.catalogMainStockGridTemplate_imgIsToBuy);
                    holder.imgToSendEmail = customFindByView.getImageView(R.id.catalogMainStockGridTemplate_imgIsToSendEmail);

                    // Same size rule as the review icon: both icons are resized only when the
                    // configured size is above zero.
                    if(SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize() > 0) {
                        holder.imgToBuy.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
                        holder.imgToBuy.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
                        holder.imgToSendEmail.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
                        holder.imgToSendEmail.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
                    }

                    // Called only for what it does to the text section; the returned layout is not
                    // kept in the holder.
                    customFindByView.getLinearLayout_catalogMainTxtSection(R.id.catalogMainStockGridTemplate_llTxtSection);
                    // Relational lists style the image section with the full-screen flag, and
                    // other lists use the standard image section.
                    if(this.isRelationalStocksView) {
                        customFindByView.getLinearLayout_catalogMainRelationalImgSection(R.id.catalogMainStockGridTemplate_llImgSection, this.isFullScreenActivated);
                    }
                    else {
                        customFindByView.getLinearLayout_catalogMainImgSection(R.id.catalogMainStockGridTemplate_llImgSection);
                    }
                    // Applied only when the account setting asks for the price block to be aligned
                    // to the parent top.
                    if (accountSettingDefault.getCatalogMain_isPriceAlignParentTopActivated()) {
                        customFindByView.getLinearLayout_catalogMainPriceSectionAlignParentTop(R.id.catalogMainStockGridTemplate_llMainSectionPriceUnderImage);
                    }

                    holder.llPrice = customFindByView.getLinearLayout_catalogMainPriceSection(R.id.catalogMainStockGridTemplate_lltxtPriceUnderImage);
                    holder.llCode = customFindByView.getLinearLayout_catalogMainCodeSection(R.id.catalogMainStockGridTemplate_lltxtCodeUnderImage, accountSettingDefault);
                    holder.llAdditionalCode = customFindByView.getLinearLayout_catalogMainAdditionalCodeSection(R.id.catalogMainStockGridTemplate_lltxtAdditionalCodeUnderImage, accountSettingDefault);
                    // History grids also get the history-info row. The normal-offer row receives
                    // 0.00 here and 1.00 in the plain grid as its second argument.
                    if (showOrderHistoryInfo) {
                        holder.llOrderHistoryInfo = customFindByView.getLinearLayout_catalogMainOrderHistoryInfoSection(R.id.catalogMainStockGridTemplate_lltxtOrderHistoryInfoUnderImage);
                        holder.llPriceNormalOffer = customFindByView.getLinearLayout_catalogMainPriceNormalOfferSection(R.id.catalogMainStockGridTemplate_lltxtPriceNormalOfferUnderImage, 0.00);
                    } else
                        holder.llPriceNormalOffer = customFindByView.getLinearLayout_catalogMainPriceNormalOfferSection(R.id.catalogMainStockGridTemplate_lltxtPriceNormalOfferUnderImage, 1.00);
                }

                // Storing the holder on the view is what lets the else branch below reuse it for
                // recycled cells.
                view.setTag(holder);
            }
            else
                holder = (ViewHolder)view.getTag();

            // Runs for new and recycled cells alike, so every bind overwrites texts and visibility
            // and re-attaches listeners that capture this position.
            setItemPropertiesAndValues(holder, position, view);

            return view;
        } catch (Exception e) {
            log.RegError(e, "getView");
        }
        return view;
    }

    /**
     * Copies one item's values into the holder and attaches listeners that capture this position.
     * Each visibility choice is set in both directions because a recycled cell may still carry the
     * state of another item. The finally block clears color filters left by a press, even when
     * binding failed partway.
     */
    private void setItemPropertiesAndValues(ViewHolder holder, final int position, View convertView) {
        try {
            final StockItem stockItem = getItem(position);
            holder.title.setText(stockItem.getName());
            // In price-change-type mode the formatted price for the selected type is shown.
            // Otherwise a manually changed price replaces the list price whenever __isPriceChanged
            // is set.
            if(accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {
                holder.price.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());
            }
            else {
                if (stockItem.is__isPriceChanged())
                    holder.price.setText(stockItem.get__priceChangedFormatted());
                else
                    holder.price.setText(stockItem.getPriceFormatted());
            }
            holder.code.setText(stockItem.getCode());
            holder.additionalCode.setText(stockItem.getAdditionalCode());
            holder.priceNormalOffer.setText(stockItem.getPriceNormalOfferFormatted());

            // Offer, new and normal-offer rows exist only in the plain grid layout, so history
            // layouts skip this block.
            if(!showOrderHistoryInfo) {
                if (stockItem.isOffer())
                    holder.llOffer.setVisibility(View.VISIBLE);
                else
                    holder.llOffer.setVisibility(View.GONE);

                // A normal offer price of zero or less hides the struck-through row; for example,
                // 0.00 hides it and 15.90 shows it.
                if (stockItem.getPriceNormalOffer() > 0.00)
                    holder.llPriceNormalOffer.setVisibility(View.VISIBLE);
                else
                    holder.llPriceNormalOffer.setVisibility(View.GONE);

                if (stockItem.isNew()) {
                    holder.llIsNew.setVisibility(View.VISIBLE);
                } else
                    holder.llIsNew.setVisibility(View.GONE);
            }

            // Green tag means the item is already marked for review; the listener toggles that
            // mark through actionReview.
            if(this.isToBuyPreviewShowed) {
                if(stockItem.is__isToReview())
                    holder.imgToReview.setImageResource(R.drawable.ic_tag_add_green);
                else
                    holder.imgToReview.setImageResource(R.drawable.ic_tag_add);

                imageAction(holder.imgToReview, holder, IMAGE_REVIEW, position);
            }

            if(showOrderHistoryInfo && !SessionManager.isShowOrderHistoryInfoByGrid) {
                // Total is quantity × price, using the changed price when one is set, e.g.
                // 3 × 12.50 = 37.50 before formatting.
                double price = stockItem.is__isPriceChanged() ? stockItem.get__priceChanged() : stockItem.getPrice();
                holder.total.setText(this.moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(stockItem.get__quantityToBuy() * price, this.moneyTypeIdSign));
                holder.quantityToBuy.setText(stockItem.get__quantityToBuyFormatted());

                // In the history list, plus/minus adjust the quantity inline and a long press on
                // the quantity opens a typed entry. This layout has no thumbnail, buy icon or
                // email icon to wire.
                imageAction(holder.imgPlus, holder, IMAGE_PLUS, position);
                imageAction(holder.imgMinus, holder, IMAGE_MINUS, position);
                textViewActionList(holder, position, stockItem.getStockItemId());
            }
            else {
                // Parent items hide price and codes with INVISIBLE rather than GONE, so the rows
                // keep their space and cells stay aligned. Their buy, email and review taps open
                // the children popup instead.
                if(stockItem.is__isParent() ) {
                    holder.llPrice.setVisibility(View.INVISIBLE);
                    holder.llCode.setVisibility(View.INVISIBLE);
                    holder.llAdditionalCode.setVisibility(View.INVISIBLE);
                    holder.llPriceNormalOffer.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.llPrice.setVisibility(View.VISIBLE);
                    holder.llCode.setVisibility(View.VISIBLE);
                    // An empty additional code hides its row. getAdditionalCode must not return
                    // null here, or the bind stops with a logged exception.
                    if(stockItem.getAdditionalCode().length() > 0)
                        holder.llAdditionalCode.setVisibility(View.VISIBLE);
                    else
                        holder.llAdditionalCode.setVisibility(View.INVISIBLE);
                }

                // History grids always hide the additional code, overriding the choice just made
                // above.
                if (showOrderHistoryInfo) {
                    holder.orderHistoryInfo.setText(stockItem.getOrderHistoriesInfoToString());
                    holder.llAdditionalCode.setVisibility(View.INVISIBLE);
                }

                // Clearing the bitmap first keeps a recycled cell from showing the previous item's
                // picture while Picasso loads the new one.
                holder.image.setImageBitmap(null);
                // A local image loads from the thumbnail folder with a transparent placeholder;
                // anything else shows the cloud icon. skipMemoryCache makes each bind reload the
                // image instead of taking it from Picasso's memory cache.
                if (stockItem.is__isLocalImageUrl())
                    Picasso.with(activity.getApplicationContext())
                            .load(new File(this.directoryImagesThumbnail + '/', stockItem.getImageUrl()))
                            .skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(holder.image);
                else
                    Picasso.with(activity.getApplicationContext())
                            .load(R.drawable.cloud_icon)
                            .skipMemoryCache()
                            .placeholder(R.drawable.cloud_icon)
                            .into(holder.image);
                // Green shopping icon means the item is marked to buy, whether through quantity or
                // back order.
                if (stockItem.is__isToBuy()) {
                    holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                } else {
                    holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping);
                }

                if (stockItem.is__isToSendEmail())
                    holder.imgToSendEmail.setImageResource(R.drawable.ic_action_mail_green);
                else
                    holder.imgToSendEmail.setImageResource(R.drawable.ic_action_mail);

                // Relational lists do not open the detail screen from the thumbnail; the email and
                // buy icons stay active.
                if(!this.isRelationalStocksView)
                    imageAction(holder.image, holder, IMAGE_THUMBNAIL, position);
                imageAction(holder.imgToSendEmail, holder, IMAGE_EMAIL, position);
                imageAction(holder.imgToBuy, holder, IMAGE_SHOPPING, position);
            }
        } catch (Exception e) {
            log.RegError(e, "setItemPropertiesAndValues");
        } finally {
            // The null checks cover history-list cells, which have no email or buy icon. The
            // review icon is checked only through isToBuyPreviewShowed, because getView fills it
            // whenever that flag is true.
            if (holder.imgToSendEmail != null) {
                holder.imgToSendEmail.getDrawable().clearColorFilter();
            }
            if (holder.imgToBuy != null) {
                holder.imgToBuy.getDrawable().clearColorFilter();
            }
            if(this.isToBuyPreviewShowed)
                holder.imgToReview.getDrawable().clearColorFilter();
        }
    }

    /**
     * Builds a fresh dialog on each call and stores it in quantitySectionDialog so that other
     * handlers can dismiss it. The plus/minus images inside are wired through imageAction with the
     * cell's holder, so each step also repaints the cell's buy icon. Optional sections (best
     * price, discount, JSON info, back order) have their own try blocks so that a failure there
     * still lets the dialog open.
     */
    private void popUpQuantitySection(final ViewHolder holder, final String stockItemId, final int position) {
        try {
            quantitySectionDialog = new Dialog (activity);
            quantitySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            quantitySectionDialog.getWindow ().setGravity(Gravity.CENTER);
            if(isPhone)
                quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout_phone);
            else
                quantitySectionDialog.setContentView (R.layout.catalog_main_stock_grid_quantities_layout);

            TextView tvTitle = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle);
            tvTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            // Best-price and discount lines appear only for values above zero; for example, a 10
            // discount shows as the label followed by "10.0%". Any failure in this block is
            // swallowed and the dialog continues.
            try {
                TextView tvQuantityBestPrice = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleQuantityBestPrice);
                if(getItem(position).getQuantityBestPrice() > 0.00) {
                    tvQuantityBestPrice.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_quantityBestPrice) + " " + getItem(position).getQuantityBestPriceFormatted());
                    tvQuantityBestPrice.setVisibility(View.VISIBLE);
                }
                else
                    tvQuantityBestPrice.setVisibility(View.GONE);
                TextView tvDiscountPercentage = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleDiscount);
                if(getItem(position).getDiscountPercentage() > 0.00) {
                    tvDiscountPercentage.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_discount) + " " + getItem(position).getDiscountPercentage() + "%");
                    tvDiscountPercentage.setVisibility(View.VISIBLE);
                }
                else
                    tvDiscountPercentage.setVisibility(View.GONE);
            } catch (Exception e) {
            }

            TextView lbQuantityStock = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbQuantityStock);
            // Stock on hand is shown only when the catalog setting enables it. Phones use the
            // shorter prefix label.
            if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
                lbQuantityStock.setVisibility(View.VISIBLE);
                String textQuantityStock = getItem(position).getQuantityFormatted();
                // With warehouse detail enabled, the figure is the total summed across warehouses
                // by StockItemProvider instead of the item's own quantity.
                if(accountSettingDefault.getStockItem_isGetQuantityByWarehouseDetailActivated())
                    textQuantityStock = CustomDecimalFormat.FormatQuantityToString(new StockItemProvider(context).GetTotalQuantityByWarehouseDetail(getItem(position).getStockItemId()));
                if(isPhone)
                    lbQuantityStock.setText(activity.getString(R.string.stockGroupItemAdapter_msg_prefiExists) + " " + textQuantityStock);
                else
                    lbQuantityStock.setText(activity.getString(R.string.stockGroupItemAdapter_msg_exists) +" " + textQuantityStock);
                lbQuantityStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            }
            else
                lbQuantityStock.setVisibility(View.GONE);

            try {
                getItem(position).setInfoFromDataJsonPopUpQuantitiesType((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPopUpQuantitiesDataJsonType));
            }
            catch (Exception e) {}

            EditText editQuantityToBuy = (EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);
            editQuantityToBuy.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // Starts from the item's current quantity to buy. Keeping the box in
            // editQuantityToBuyOptional lets actionPlusMinusPopup write each step back into it.
            editQuantityToBuy.setText(CustomDecimalFormat.FormatQuantityToString(getItem(position).get__quantityToBuy()));
            editQuantityToBuyOptional = editQuantityToBuy;
            tvTitle = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle);
            tvTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            // In the layouts where this popup can be reached, imageAction sends these buttons to
            // actionPlusMinusPopup. That call persists the quantity and updates the cell's buy
            // icon through the shared holder.
            imageAction((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus), holder, IMAGE_PLUS, position);
            imageAction((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinus), holder, IMAGE_MINUS, position);

            Button buttonLeave = (Button) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_btnLeave);
            buttonLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            buttonLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quantitySectionDialog.dismiss();
                }
            });

            TextView textViewProductName = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtProductName);
            // The product name is copied from the cell's title text rather than read again from
            // the item.
            textViewProductName.setText(holder.title.getText());
            textViewProductName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            TextView lbQuantityToBuy = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);
            lbQuantityToBuy.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // The long-press prompt looks up this same id on the pressed view. A view's
            // findViewById matches its own id first, so the box being refreshed is the pressed box
            // itself.
            txtQuantityActionPopup(holder, editQuantityToBuy, position, stockItemId, R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);

            // Price-change-type mode adds the price-type radio buttons. Otherwise list-price
            // editing, if enabled, adds list-price choices; both update the cell's price text.
            if(accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {
                CustomFindByView customFindByView = new CustomFindByView(quantitySectionDialog, activity);
                customFindByView.setPriceChangeTypeRadioButtonConfiguration(getItem(position), holder.price, EnumAndConst.PriceChangeTypePopupCalled.ByCatalogo, null, accountSettingDefault);
            }
            else if(accountSettingDefault.getCatalogMain_isPriceChangedByListPriceItem()) {
                CustomFindByView customFindByView = new CustomFindByView(quantitySectionDialog, activity);
                // The item is taken from SessionManager.catalogStockItems by this adapter's
                // position, not from stockEntitiesList, so that session list has to be in the same
                // order as this one.
                customFindByView.setPriceChangeByListPriceItem(SessionManager.catalogStockItems.get(position), holder.price, null);
            }

            // Hidden whenever the layout contains it.
            LinearLayout llGifSection = (LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llGifSection);
            if(llGifSection != null) {
                llGifSection.setVisibility(View.GONE);
            }

            // Configurando proceso de compra de Back Order
            try { // Este Try se coloco para que se proceda con las demas fases.
                LinearLayout llBackOrder = (LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llBackOrder);
                if (llBackOrder != null) {
                    // The back-order row shows only when the account enables back orders. It gets
                    // its own long-press prompt and its own plus/minus buttons, which step
                    // back-order quantity instead of quantity to buy.
                    if (accountSettingDefault.getInvoiceMain_isBackOrderActivated()) {
                        llBackOrder.setVisibility(View.VISIBLE);
                        TextView lbBackOrderQuantity = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbBackOrder);
                        lbBackOrderQuantity.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                        EditText editBackOrderQuantity = (EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity);
                        editBackOrderQuantity.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                        editBackOrderQuantity.setText(CustomDecimalFormat.FormatQuantityToString(getItem(position).get__backOrderQuantity()));
                        txtBackOrderQuantityActionPopup(holder, editBackOrderQuantity, position, stockItemId, R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity);

                        ImageView imgPlusBackOrder = (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_ImgPlusBackOrder);
                        backOrderImageAction(imgPlusBackOrder, editBackOrderQuantity, holder, IMAGE_PLUS, position);
                        ImageView imgMinusBackOrder = (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinusBackOrder);
                        backOrderImageAction(imgMinusBackOrder, editBackOrderQuantity, holder, IMAGE_MINUS, position);
                    }
                    else {
                        llBackOrder.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception e) {
                log.RegError(e, "popUpQuantitySection");
            }

            quantitySectionDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpQuantitySection");
        }
    }

    /**
     * Sizes the button square and wires its touches: a press tints the drawable, and a release
     * steps the back-order quantity and then falls through into ACTION_CANCEL to clear the tint.
     * Returning true consumes every event, so the view's own click handling does not run. The
     * finally block clears the tint again on up or cancel, even when the step threw.
     */
    private void backOrderImageAction(ImageView imageView, final TextView txtBackOrderQuantities, final ViewHolder holder, final int actionImage, final int position) {
        imageView.getLayoutParams().height = this.targetImagePlusMinusSize;
        imageView.getLayoutParams().width = this.targetImagePlusMinusSize;
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }

                        case MotionEvent.ACTION_UP:
                            backOrderActionPlusMinus(actionImage, txtBackOrderQuantities, holder, position);
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView view = (ImageView) v;
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }
                } catch (Exception e) {
                    log.RegError(e, "backOrderImageAction.onTouch");
                } finally {
                    ImageView view = (ImageView) v;
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        view.getDrawable().clearColorFilter();
                    view.invalidate();
                }
                return true;
            }
        });
    }

    /**
     * Steps back order by one, clamps it at zero, persists it and mirrors it on the item; the
     * finally block always redraws the text from the item. It raises the catalog refresh flag for
     * every adapter type. Example: back order 1 and quantity to buy 0, then minus gives 0 and not
     * to buy, so the icon turns plain; with quantity to buy 2, the item stays to buy.
     */
    private void backOrderActionPlusMinus(int action, final TextView txtBackOrderQuantity, final ViewHolder holder, final int position) {
        boolean isToBuy = true;
        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
        double backOrderQuantityNew = getItem(position).get__backOrderQuantity();
        switch (action) {
            case IMAGE_MINUS:
                backOrderQuantityNew -= 1;
                break;

            case IMAGE_PLUS:
                backOrderQuantityNew += 1;
                break;
        }

        try {
            // isToBuy is recomputed only when the result reaches zero or below, and stays true
            // above zero. Inside this branch the back-order test is already false, so the quantity
            // to buy alone decides.
            if (backOrderQuantityNew <= 0.00) {
                isToBuy = backOrderQuantityNew > 0.00 || getItem(position).get__quantityToBuy() > 0.00 ? true : false;
                backOrderQuantityNew = 0.00;
            }

            // If the database write fails, the item is not updated, and the finally block shows
            // the unchanged back-order quantity.
            try { // Este Try es solo para tratar de atrapar este error, pero no quiero me instrurrumpa en el resto de fases.
                StockItemProvider stockItemProvider = new StockItemProvider(context);
                stockItemProvider.UpdateBackOrderQuantity(getItem(position).getStockItemId(), backOrderQuantityNew, isToBuy);
                getItem(position).set__backOrderQuantity(backOrderQuantityNew);
                getItem(position).set__isToBuy(isToBuy);
                if (isToBuy)
                    holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                else
                    holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping);
            } catch (Exception e) {
                log.RegError(e, "txtBackOrderQuantityActionPopup");
            }
        } catch (Exception e) {
            log.RegError(e, "backOrderActionPlusMinus");
        } finally {
            txtBackOrderQuantity.setText(getItem(position).get__backOrderQuantityFormatted());
        }
    }

    /**
     * Loads the children of the item at this position and lists them in a dialog through
     * CatalogMainDetailFragmentStockChildAdapter. That adapter receives the cell's buy, email and
     * review icons so it can repaint them. The layout depends on the phone flag and, on tablets,
     * on the column-name setting; the dialog replaces quantitySectionDialog.
     */
    private void popUpStocksByStockItemParent(final ImageView imgToBuy, final ImageView imgToSendEmail, final ImageView imgToReview, final StockItem stockItemParent, final int position) {
        try {
            StockItemProvider stockItemProvider = new StockItemProvider(context);
            List<StockItem> stockItemsChild = stockItemProvider.GetAllByStockItemParent(getItem(position).getStockItemId());
            quantitySectionDialog = new Dialog (activity);
            quantitySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            quantitySectionDialog.getWindow ().setGravity(Gravity.CENTER);
            if(isPhone)
                quantitySectionDialog.setContentView (R.layout.catalog_main_detail_fragment_stock_phone);
            else if(SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_showColumnName()){
                quantitySectionDialog.setContentView (R.layout.catalog_main_detail_fragment_stock_xlarge);
            }
            else {
                quantitySectionDialog.setContentView (R.layout.catalog_main_detail_fragment_stock_xsmall);
            }

            // Tablet layouts have header labels styled with the configured typeface and row text
            // size; the stock column follows the same show-quantity setting as the quantity popup.
            // Phones show a title instead.
            if(!isPhone) {
                TextView lbCode = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainDetailFragmentStock_lbCode);
                lbCode.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);
                lbCode.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_txtRowTextSize());
                TextView txtName = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainDetailFragmentStock_lbName);
                txtName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);
                txtName.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_txtRowTextSize());
                TextView txtLbPrice = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainDetailFragmentStock_lbPrice);
                txtLbPrice.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);
                txtLbPrice.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_txtRowTextSize());
                TextView lbQuantityStock = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainDetailFragmentStock_lbQuantityStock);
                if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
                    lbQuantityStock.setVisibility(View.VISIBLE);
                    lbQuantityStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);
                    lbQuantityStock.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_txtRowTextSize());
                }
                else
                    lbQuantityStock.setVisibility(View.GONE);
            }
            else {
                quantitySectionDialog.findViewById(R.id.catalogMainDetailFragmentStock_lbTitle).setVisibility(View.VISIBLE);
            }
            ExpandableHeightListView stockListView = (ExpandableHeightListView)quantitySectionDialog.findViewById(R.id.catalogMainDetailFragmentStock_listView);
            CatalogMainDetailFragmentStockChildAdapter catalogMainDetailFragmentStockChildAdapter = new CatalogMainDetailFragmentStockChildAdapter(activity, stockItemsChild, imgToBuy, imgToSendEmail, imgToReview, stockItemParent);
            // Passing false to setExpanded keeps the list at its normal height inside the dialog.
            stockListView.setExpanded(false);
            CustomListAnimation.setAdapter(stockListView, catalogMainDetailFragmentStockChildAdapter);
            Button buttonLeave = (Button) quantitySectionDialog.findViewById(R.id.catalogMainDetailFragmentStock_btnLeave);
            buttonLeave.setVisibility(View.VISIBLE);
            buttonLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            buttonLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quantitySectionDialog.dismiss();
                }
            });

            quantitySectionDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpStocksByStockItemParent");
        }
    }

    /**
     * Wires every cell icon and every popup plus/minus button. A press tints the drawable; a
     * release dispatches on actionImage and then falls through into ACTION_CANCEL, which clears
     * the tint. Returning true consumes every event, so these views never see ordinary clicks.
     */
    private void imageAction(ImageView imageView, final ViewHolder holder, final int actionImage, final int position) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                        switch (actionImage) {
                            case IMAGE_PLUS:
                            case IMAGE_MINUS:
                            {
                                // The history list without grid uses inline editing; every other
                                // layout reaches plus/minus only from the popup, so those steps go
                                // to the popup handler.
                                if(showOrderHistoryInfo && !SessionManager.isShowOrderHistoryInfoByGrid) {
                                    actionPlusMinusList(actionImage, holder, position, getItem(position).getStockItemId());
                                }
                                else {
                                    actionPlusMinusPopup(actionImage, holder, getItem(position).getStockItemId(), position);
                                }
                            }
                            break;

                            case IMAGE_EMAIL:
                            {
                                actionEmail(holder.imgToSendEmail, holder, position);
                            }
                            break;

                            case IMAGE_SHOPPING:
                            {
                                // imageView is the touched icon, so actionShopping clears the tint
                                // on the icon that was pressed.
                                actionShopping(imageView, holder, position);
                            }
                            break;

                            case IMAGE_REVIEW:
                            {
                                actionReview(imageView, holder, position);
                            }
                            break;

                            case IMAGE_THUMBNAIL:
                            {
                                // v is the touched thumbnail; its context starts the detail
                                // activity for this item's id.
                                actionImageDetail(v, getItem(position).getStockItemId());
                            }
                            break;
                        }

                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Inline plus/minus for the history list. The new quantity comes from the StockItem helpers.
     * Zero or below resets the discount and marks the item not to buy; above zero, ApplyDiscount
     * runs with the new quantity and can rewrite the price text. The method then persists and
     * mirrors the values and recomputes the total; for example, a helper result of 3 at a price of
     * 4.00 gives a total of 12.00 before formatting.
     */
    private void actionPlusMinusList(int action, ViewHolder holder, int position, String stockItemId) {
        boolean isToBuy = true;
        double quantityNew = 0.00;
        try {
            switch (action) {
                case IMAGE_MINUS:
                    quantityNew = getItem(position).getQuantityToBuyFromMinusButton(activity);
                    break;

                case IMAGE_PLUS:
                    quantityNew = getItem(position).getQuantityToBuyFromPlusButton();
                    break;
            }

            // Unlike the popup handler, this branch does not consult back order: reaching zero
            // always clears the buy mark.
            if (quantityNew <= 0.00) {
                try {
                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                    // The same -1 and null pair is written to the database and to the item so that
                    // both agree after a reset.
                    stockItemProvider.UpdateDiscountPercentage(getItem(position).getStockItemId(), -1, null);
                    getItem(position).set__discountPercentage(-1);
                    getItem(position).set__discountTypeId(null);
                } catch (Exception e) {
                    log.RegError(e, "actionPlusMinusList");
                }
                quantityNew = 0.00;
                isToBuy = false;
            }
            else {
                InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantityNew, getItem(position), getItem(position).getDiscountPercentage(), null, holder.price);
            }

            StockItemProvider stockItemProvider = new StockItemProvider(context);
            stockItemProvider.UpdateIsToBuy(stockItemId, isToBuy, quantityNew);
            getItem(position).set__quantityToBuy(quantityNew);
            getItem(position).set__isToBuy(isToBuy);
            double price = getItem(position).is__isPriceChanged() ? getItem(position).get__priceChanged() : getItem(position).getPrice();
            holder.total.setText(this.moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString((price * quantityNew), this.moneyTypeIdSign));

        } catch (Exception e) {
            log.RegError(e, "actionPlusMinusList");
        } finally {
            // Exceptions above are logged. This refreshes the quantity text from the item, so a
            // failed update shows the old value.
            holder.quantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());
        }

    }

    /**
     * Popup plus/minus. At zero or below, the item stays to buy only if it has back order, the
     * icon is repainted, the popup closes and the discount resets. Above zero, the icon turns
     * green and the discount is applied. On success the new quantity is kept; on an exception the
     * item's previous values are restored. The finally block writes the kept values to the item
     * and to the popup's quantity box.
     */
    private void actionPlusMinusPopup(int action, ViewHolder holder, String stockItemId, int position) {
        boolean isToBuy = true;
        double quantity = 0.00;
        try {
            double quantityNew = 0.00;
            switch (action) {
                case IMAGE_MINUS:
                    quantityNew = getItem(position).getQuantityToBuyFromMinusButton(activity);
                    break;

                case IMAGE_PLUS:
                    quantityNew = getItem(position).getQuantityToBuyFromPlusButton();
                    break;
            }

            // Example: quantity 1, then minus, gives 0; with back order 2 the item stays to buy
            // and the icon stays green, and with back order 0 it turns plain.
            if (quantityNew <= 0) {
                isToBuy = getItem(position).get__backOrderQuantity() > 0 ? true : false;
                if(isToBuy)
                    holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                else
                    holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping);

                if(quantitySectionDialog != null)
                    quantitySectionDialog.dismiss();

                try {
                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                    stockItemProvider.UpdateDiscountPercentage(getItem(position).getStockItemId(), -1, null);
                    getItem(position).set__discountPercentage(-1);
                    getItem(position).set__discountTypeId(null);
                } catch (Exception e) {
                    log.RegError(e, "actionPlusMinusPopup");
                }
                quantityNew = 0.00;
            }
            else {
                holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantityNew, getItem(position), getItem(position).getDiscountPercentage(), null, holder.price);
            }

            StockItemProvider stockItemProvider = new StockItemProvider(context);
            stockItemProvider.UpdateIsToBuy(stockItemId, isToBuy, quantityNew);
            // Only send-email lists ask the catalog screen to reload when it resumes.
            if(CustomTypes.StockGroupItemAdapter.BySendEmail == this.stockGroupItemAdapterType)
                SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
            quantity = quantityNew;
        } catch (Exception e) {
            // Falling back to the item's stored values means the finally block rewrites the old
            // state, and the icon is repainted to match it.
            isToBuy = getItem(position).is__isToBuy();
            quantity = getItem(position).get__quantityToBuy();
            holder.imgToBuy.setImageResource(isToBuy ? R.drawable.ic_action_shopping_green : R.drawable.ic_action_shopping);
            log.RegError(e, "actionPlusMinusPopup");
        } finally {
            holder.imgToBuy.getDrawable().clearColorFilter();
            getItem(position).set__isToBuy(isToBuy);
            getItem(position).set__quantityToBuy(quantity);
            try {
                if (editQuantityToBuyOptional != null)
                    editQuantityToBuyOptional.setText(CustomDecimalFormat.FormatQuantityToString(quantity));
            } catch (Exception e) {
                log.RegError(e, "actionPlusMinusPopup.editQuantityToBuyOptional.setText");
            }
        }
    }

    /**
     * Opens the detail activity with the item id, the grid type name, and two breadcrumb strings:
     * Titles, a path prefix ending in " > ", and LastTitle. The type checks are separate ifs, but
     * the field holds a single value, so at most one of them applies. BySendEmail sets only
     * Titles.
     */
    private void actionImageDetail(View view, String stockItemId) {
        Intent intent = new Intent(view.getContext(), CatalogMainDetailFragmentActivity.class);
        intent.putExtra("StockItemId", stockItemId);
        intent.putExtra("StockGridType", this.stockGroupItemAdapterType.toString());
        String titles = "";
        String lastTitle = "";
        if(CustomTypes.StockGroupItemAdapter.BySendEmail == this.stockGroupItemAdapterType) {
            titles = activity.getString(R.string.stockGroupItemAdapter_msg_stockItemToSendEmail);
        }
        if(CustomTypes.StockGroupItemAdapter.BySearch == this.stockGroupItemAdapterType) {
            SessionManager.isCallingMainStockChildActivity();
            intent.putExtra("SearchText", this.searchText);
            lastTitle = activity.getString(R.string.stockGroupItemAdapter_msg_search) + " " + this.searchText;
        }

        if(CustomTypes.StockGroupItemAdapter.ByOrderHistoryInfo == this.stockGroupItemAdapterType) {
            SessionManager.isNavigatingStockChildActivity();
            lastTitle = activity.getString(R.string.stockGroupItemAdapter_msg_historyBuys);
        }

        if(CustomTypes.StockGroupItemAdapter.ByDate == this.stockGroupItemAdapterType) {
            SessionManager.isNavigatingStockChildActivity();
            // Month values: 0 means the current month, 1 uses the singular wording, 2 or more uses
            // the plural, and -1 means all items. For example, 3 gives the "with date" label, " 3
            // ", then the months label; any other negative value leaves LastTitle empty.
            intent.putExtra("Month", this.month);
            if(month == 0)
                lastTitle = activity.getString(R.string.stockGroupItemAdapter_msg_stockItemCurrentMonth);
            if(month == 1)
                lastTitle = activity.getString(R.string.stockGroupItemAdapter_msg_stockItemWithDate) + " " + month + " " + activity.getString(R.string.stockGroupItemAdapter_msg_month);
            if(month >= 2)
                lastTitle = activity.getString(R.string.stockGroupItemAdapter_msg_stockItemWithDate) + " " + month + " " + activity.getString(R.string.stockGroupItemAdapter_msg_months);
            if(month == -1)
                lastTitle = activity.getString(R.string.stockGroupItemAdapter_msg_allStockItems);
        }

        if(CustomTypes.StockGroupItemAdapter.ByDateAndCategory == this.stockGroupItemAdapterType) {
            SessionManager.isNavigatingStockChildActivity();
            intent.putExtra("Month", this.month);
            intent.putExtra("StockCategoryId", this.stockCategoryId);
            String fullPathTitle ="";
            // If the session cannot build the category path, the generic stock-items label stands
            // in for it.
            try {
                fullPathTitle = SessionManager.getFullPathTitle();
            }
            catch (Exception e) {
                fullPathTitle = activity.getString(R.string.stockGroupItemAdapter_msg_stockItems);
            }

            if(month == 0)
                lastTitle = fullPathTitle + " " + activity.getString(R.string.stockGroupItemAdapter_msg_withDateFromCurrentMonth);
            if(month == 1)
                lastTitle = fullPathTitle + " " + activity.getString(R.string.stockGroupItemAdapter_msg_withDate) + " " + month + " " + activity.getString(R.string.stockGroupItemAdapter_msg_month);
            if(month >= 2)
                lastTitle = fullPathTitle + " " + activity.getString(R.string.stockGroupItemAdapter_msg_withDate) + " " + month + " " + activity.getString(R.string.stockGroupItemAdapter_msg_months);
            if(month == -1)
                lastTitle = activity.getString(R.string.stockGroupItemAdapter_msg_allThe) + " " + fullPathTitle;
        }

        if(CustomTypes.StockGroupItemAdapter.ByCategory == this.stockGroupItemAdapterType) {
            SessionManager.isCallingMainStockChildActivity();
            // With titles A, B and C the loop gives Titles "A > B > " and LastTitle "C". With one
            // title, none, or a null list, Titles becomes the catalog name plus " > " and
            // LastTitle stays empty.
            if(SessionManager.catalogMainTitles != null) {
                int countSessionMainTitle = SessionManager.catalogMainTitles.size();
                if(countSessionMainTitle > 1) {
                    for(int i = 0; i < countSessionMainTitle - 1; i++)
                        titles += SessionManager.catalogMainTitles.get(i).getTitle() + " > ";
                    lastTitle = SessionManager.catalogMainTitles.get(countSessionMainTitle - 1).getTitle();
                }
                else
                    titles = AccountManager.catalogName + " > ";
            }
            else
                titles = AccountManager.catalogName + " > ";
        }

        intent.putExtra("Titles", titles);
        intent.putExtra("LastTitle", lastTitle);

        activity.startActivity(intent);
    }

    /**
     * Parent items open the children popup and other items open the quantity popup. A failure is
     * logged and its message is shown in a toast, and the finally block removes the press tint
     * either way.
     */
    private void actionShopping(final ImageView view, final ViewHolder holder, final int position) {
        try {
            if(getItem(position).is__isParent() ) {
                popUpStocksByStockItemParent(view, holder.imgToSendEmail, holder.imgToReview, getItem(position), position);
            }
            else
                popUpQuantitySection(holder, getItem(position).getStockItemId(), position);
        } catch (Exception e) {
            log.RegError(e, "imgToBuy.setOnCheckedChangeListener");
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            view.getDrawable().clearColorFilter();
        }
    }

    /**
     * Toggles the review mark. The gain percentage is computed only when the mark is being set and
     * is stored as 0.00 when it is cleared. The database write comes before the in-memory update,
     * so a failed write leaves the item unchanged, although the icon has already been repainted.
     */
    private void actionReview(final ImageView view, final ViewHolder holder, final int position) {
        try {
            if(getItem(position).is__isParent() ) {
                popUpStocksByStockItemParent(holder.imgToBuy, holder.imgToSendEmail, view, getItem(position), position);
            }
            else {
                boolean isToReview = !getItem(position).is__isToReview();
                double percentGain = 0.00;
                if(CustomTypes.StockGroupItemAdapter.BySendEmail == this.stockGroupItemAdapterType)
                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                if(isToReview) {
                    percentGain = getItem(position).getCalculatePercentGain();
                    view.setImageResource(R.drawable.ic_tag_add_green);
                }
                else
                    view.setImageResource(R.drawable.ic_tag_add);

                StockItemProvider stockItemProvider = new StockItemProvider(context);
                stockItemProvider.UpdateIsToReview(getItem(position).getStockItemId(), isToReview, percentGain);

                getItem(position).set__isToReview(isToReview);
                getItem(position).set__percentGain(percentGain);
            }
        } catch (Exception e) {
            log.RegError(e, "actionReview");
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            view.getDrawable().clearColorFilter();
        }
    }

    /**
     * Flips the email mark, carried as 1 for set and 0 for cleared, and passes it to the provider
     * both as a boolean and as the int. The item and the icon are updated only after the database
     * write succeeds.
     */
    private void actionEmail(final ImageView view, final ViewHolder holder, final int position) {
        try {
            if(getItem(position).is__isParent() ) {
                popUpStocksByStockItemParent(holder.imgToBuy, view, holder.imgToReview, getItem(position), position);
            }
            else {
                int isToSendEmailNow = getItem(position).is__isToSendEmail() ? 0 : 1;
                if(CustomTypes.StockGroupItemAdapter.BySendEmail == this.stockGroupItemAdapterType)
                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                StockItemProvider stockItemProvider = new StockItemProvider(context);
                stockItemProvider.UpdateIsToSendEmail(getItem(position).getStockItemId(), isToSendEmailNow == 1 ? true : false, isToSendEmailNow);
                getItem(position).set__isToSendEmail(isToSendEmailNow == 1 ? true : false);
                if(isToSendEmailNow == 1)
                    view.setImageResource(R.drawable.ic_action_mail_green);
                else
                    view.setImageResource(R.drawable.ic_action_mail);
            }
        } catch (Exception e) {
            log.RegError(e, "actionEmail");
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            view.getDrawable().clearColorFilter();
        }
    }

    /**
     * Long-press on the history-list quantity opens a numeric prompt. Accepting rounds the input
     * to two decimals, rejects anything above 999999.99 with a toast, and runs the item's own
     * quantity validation. Zero resets the discount and clears the buy mark; a positive value
     * applies the discount. The values are persisted, mirrored, and the quantity and total are
     * redrawn. Returning false leaves the long click unconsumed.
     */
    private void textViewActionList(final ViewHolder holder, final int position, final String stockItemId) {
        holder.quantityToBuy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try {
                    final EditText input = new EditText(activity);
                    input.setKeyListener(new CustomDigitsKeyListener(false , true));
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.stockGroupItemAdapter_msg_quantity))
                            .setView(input)
                            .setPositiveButton(activity.getString(R.string.stockGroupItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Empty input does nothing; text that cannot be parsed
                                        // throws inside the try and is only logged.
                                        if(input.length() == 0)
                                            return;
                                        double price = getItem(position).is__isPriceChanged() ? getItem(position).get__priceChanged() : getItem(position).getPrice();
                                        boolean isToBuy = false;
                                        // Raised before validation, so a rejected entry still asks
                                        // the catalog screen to refresh.
                                        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                                        double quantityTemp = Double.parseDouble(input.getText().toString());
                                        // Two-decimal rounding: 2.3456 times 100 is about 234.56,
                                        // which rounds to 235 and gives 2.35.
                                        double quantity = Math.round(quantityTemp * 100.00 )/ 100.00;

                                        //Inicio Validation QuantityToBuy
                                        if(quantity > 999999.99) {
                                            Toast.makeText(context, context.getString(R.string.stockGroupItemAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        else if(!getItem(position).isValidStockItemValidationOfQuantityToBuy(quantity, activity)) {
                                            return;
                                        }
                                        //Fin Validation QuantityToBuy

                                        if (quantity <= 0.00){
                                            try {
                                                StockItemProvider stockItemProvider = new StockItemProvider(context);
                                                stockItemProvider.UpdateDiscountPercentage(getItem(position).getStockItemId(), -1, null);
                                                getItem(position).set__discountPercentage(-1);
                                                getItem(position).set__discountTypeId(null);
                                            } catch (Exception e) {
                                                log.RegError(e, "textViewActionList");
                                            }
                                        }
                                        else {
                                            isToBuy = true;
                                            InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantity, getItem(position), getItem(position).getDiscountPercentage(), null, holder.price);
                                        }

                                        StockItemProvider stockItemProvider = new StockItemProvider(context);
                                        stockItemProvider.UpdateIsToBuy(stockItemId, isToBuy, quantity);

                                        getItem(position).set__quantityToBuy(quantity);
                                        getItem(position).set__isToBuy(isToBuy);
                                        holder.quantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());
                                        // The total uses the price read before ApplyDiscount ran.
                                        holder.total.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price * quantity, moneyTypeIdSign));
                                    } catch (Exception e) {
                                        log.RegError(e, "reservedQuantity.setOnLongClickListener");
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.stockGroupItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                } catch (Exception e) {
                    log.RegError(e, "TextViewAction.onLongClick");
                }

                return false;
            }
        });
    }

    /**
     * Long-press on the popup's back-order box opens a numeric prompt. The popup is closed first
     * unless price-change-type mode is on. Accepting rounds to two decimals, caps at 999999.99 and
     * validates through the item. The item stays to buy if either quantity is positive; the value
     * is persisted, mirrored and written into the pressed box, and the buy icon is repainted.
     */
    private void txtBackOrderQuantityActionPopup(final ViewHolder holder, final TextView txtBackOrderQuantity, final int position, final String stockItemId, final int resourceIdToRefreshBackOrderQuantity) {
        txtBackOrderQuantity.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // When the popup has been dismissed, the refreshed box still belongs to the closed
                // dialog, so the new value becomes visible only when the popup is opened again.
                if(!accountSettingDefault.getFalcon_isPriceChangeTypeActivated())
                    if(quantitySectionDialog != null) quantitySectionDialog.dismiss();
                final EditText input = new EditText(activity);
                input.setKeyListener(new CustomDigitsKeyListener(false , true));
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                final TextView tvToRefreshBackOrderQuantities = (TextView) view.findViewById(resourceIdToRefreshBackOrderQuantity);
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.stockGroupItemAdapter_msg_quantity))
                            .setView(input)
                            .setPositiveButton(activity.getString(R.string.stockGroupItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        try {
                                            if(input.length() == 0)
                                                return;
                                            if(CustomTypes.StockGroupItemAdapter.BySendEmail == stockGroupItemAdapterType)
                                                SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                            double quantityTemp = Double.parseDouble(input.getText().toString());
                                            double quantity = Math.round(quantityTemp * 100.00) / 100.0;

                                            //Inicio Validation QuantityToBuy
                                            if(quantity > 999999.99) {
                                                Toast.makeText(context, context.getString(R.string.stockGroupItemAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
                                            }
                                            else if(getItem(position).isValidStockItemValidationOfQuantityToBuy(quantity, activity)) {
                                                // Example: back order 0 with quantity to buy 3 keeps
                                                // the item to buy; both at 0 clears it and shows the
                                                // sky-colored icon.
                                                boolean isToBuy = quantity > 0.00 || getItem(position).get__quantityToBuy() > 0.00 ? true : false;
                                                try {
                                                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                                                    stockItemProvider.UpdateBackOrderQuantity(getItem(position).getStockItemId(), quantity, isToBuy);
                                                    getItem(position).set__backOrderQuantity(quantity);
                                                    getItem(position).set__isToBuy(isToBuy);
                                                    tvToRefreshBackOrderQuantities.setText(getItem(position).get__backOrderQuantityFormatted());
                                                    if (isToBuy) {
                                                        holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                                                    } else {
                                                        holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_sky);
                                                    }
                                                } catch (Exception e) {
                                                    log.RegError(e, "txtBackOrderQuantityActionPopup");
                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            log.RegError(e, "setOnLongClickListener");
                                        }
                                    } finally {
                                        holder.imgToBuy.getDrawable().clearColorFilter();
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.stockGroupItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

                return false;
            }
        });
    }

    /**
     * Long-press on the popup's quantity box opens the same kind of prompt for quantity to buy. A
     * positive value applies the discount. Zero keeps the buy mark only when back order is
     * positive and resets the discount. Then the values are persisted, mirrored on the item,
     * redrawn in the pressed box, and the buy icon is repainted.
     */
    private void txtQuantityActionPopup(final ViewHolder holder, final TextView txtQuantity, final int position, final String stockItemId, final int resourceIdToRefreshQuantity) {
        txtQuantity.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!accountSettingDefault.getFalcon_isPriceChangeTypeActivated())
                    if(quantitySectionDialog != null) quantitySectionDialog.dismiss();
                final EditText input = new EditText(activity);
                input.setKeyListener(new CustomDigitsKeyListener(false , true));
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                final TextView tvToRefreshQuantities = (TextView) view.findViewById(resourceIdToRefreshQuantity);
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.stockGroupItemAdapter_msg_quantity))
                        .setView(input)
                        .setPositiveButton(activity.getString(R.string.stockGroupItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    try {
                                        if(input.length() == 0)
                                            return;
                                        if(CustomTypes.StockGroupItemAdapter.BySendEmail == stockGroupItemAdapterType)
                                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                        double quantityTemp = Double.parseDouble(input.getText().toString());
                                        double quantity = Math.round(quantityTemp * 100.00) / 100.0;
                                        boolean isToBuy = true;
                                        //Inicio Validation QuantityToBuy
                                        if(quantity > 999999.99) {
                                            Toast.makeText(context, context.getString(R.string.stockGroupItemAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
                                        }
                                        else if(getItem(position).isValidStockItemValidationOfQuantityToBuy(quantity, activity)) {
                                            // Example: entering 0 with back order 2 keeps the item
                                            // to buy with a green icon but still clears its
                                            // discount.
                                            if (quantity > 0) {
                                                InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, quantity, getItem(position), getItem(position).getDiscountPercentage(), null, holder.price);
                                            }
                                            else {
                                                isToBuy = getItem(position).get__backOrderQuantity() > 0 ? true : false;
                                                try {
                                                    StockItemProvider stockItemProvider = new StockItemProvider(context);
                                                    stockItemProvider.UpdateDiscountPercentage(getItem(position).getStockItemId(), -1, null);
                                                    getItem(position).set__discountPercentage(-1);
                                                    getItem(position).set__discountTypeId(null);
                                                } catch (Exception e) {
                                                    log.RegError(e, "txtQuantityActionPopup");
                                                }
                                            }
                                            StockItemProvider stockItemProvider = new StockItemProvider(context);
                                            stockItemProvider.UpdateIsToBuy(stockItemId, isToBuy, quantity);
                                            getItem(position).set__isToBuy(isToBuy);
                                            getItem(position).set__quantityToBuy(quantity);
                                            tvToRefreshQuantities.setText(getItem(position).get__quantityToBuyFormatted());
                                            if (isToBuy) {
                                                holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                                            } else {
                                                holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping);
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        log.RegError(e, "setOnLongClickListener");
                                    }
                                } finally {
                                    holder.imgToBuy.getDrawable().clearColorFilter();
                                }
                            }
                        }).setNegativeButton(activity.getString(R.string.stockGroupItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

                return false;
            }
        });
    }

    /**
     * Long-press on a price view opens a price prompt. Accepting rounds to two decimals and caps
     * at 99999999.99. It sets the price change type to the public-register sale constant and
     * stores the changed price, both in the database and on the item. The formatted changed price
     * is the currency sign plus the formatted amount, and both the pressed view and the cell price
     * are redrawn by the selected-type formatter.
     */
    private void txtPriceActionPopup(final ViewHolder holder, final TextView txtQuantity, final int position, final String stockItemId, final int resourceIdToRefreshPrice) {
        txtQuantity.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(!accountSettingDefault.getFalcon_isPriceChangeTypeActivated())
                    if(quantitySectionDialog != null) quantitySectionDialog.dismiss();
                final EditText input = new EditText(activity);
                input.setKeyListener(new CustomDigitsKeyListener(false , true));
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                final TextView tvToRefreshPrice = (TextView) view.findViewById(resourceIdToRefreshPrice);
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.stockGroupItemAdapter_msg_price))
                        .setView(input)
                        .setPositiveButton(activity.getString(R.string.stockGroupItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    try {
                                        if (input.length() == 0)
                                            return;
                                        if (CustomTypes.StockGroupItemAdapter.BySendEmail == stockGroupItemAdapterType)
                                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                        double priceTemp = Double.parseDouble(input.getText().toString());
                                        // Example: 3.14159 times 100 is 314.159, which rounds to
                                        // 314 and gives 3.14.
                                        double price = Math.round(priceTemp * 100.00) / 100.0;

                                        // Validation of the Maximum Price.
                                        if (price > 99999999.99d) {
                                            Toast.makeText(context, context.getString(R.string.stockGroupItemAdapter_msg_priceValidation), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        StockItemProvider stockItemProvider = new StockItemProvider(context);
                                        stockItemProvider.UpdatePriceChangeTypeId(stockItemId, new EnumAndConst().price_change_type_price_sale_public_register);
                                        stockItemProvider.UpdatePriceChanged(getItem(position).getStockItemId(), price);
                                        getItem(position).setPriceChangeTypeId(new EnumAndConst().price_change_type_price_sale_public_register);
                                        getItem(position).set__priceChanged(price);
                                        getItem(position).set__priceChangedFormatted(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price, moneyTypeIdSign));
                                        getItem(position).set__isPriceChanged(true);
                                        tvToRefreshPrice.setText(getItem(position).getPriceByChangePriceTypeSelectedFormatted());
                                        holder.price.setText(getItem(position).getPriceByChangePriceTypeSelectedFormatted());
                                    } catch (Exception e) {
                                        log.RegError(e, "setOnLongClickListener");
                                    }
                                } finally {
                                    holder.imgToBuy.getDrawable().clearColorFilter();
                                }
                            }
                        }).setNegativeButton(activity.getString(R.string.stockGroupItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

                return false;
            }
        });
    }

    /**
     * Read only when a thumbnail opens the detail screen of a ByDateAndCategory list.
     */
    public void setStockCategoryId(String stockCategoryId) { this.stockCategoryId = stockCategoryId; }

    /**
     * Read only when a thumbnail opens the detail screen of a BySearch list.
     */
    public void setSearchText(String searchText) { this.searchText = searchText; }

    /**
     * Uses the same month encoding as actionImageDetail: 0, 1, 2 or more, and -1.
     */
    public void setMonth(int month) { this.month = month; }

    /**
     * Affects only cells inflated afterwards, since recycled cells keep their layout; set it
     * before the list is first shown.
     */
    public void setShowOrderHistoryInfo(boolean showOrderHistoryInfo) { this.showOrderHistoryInfo = showOrderHistoryInfo; }

    /**
     * Read only while building a relational cell's image section, so it reaches only newly
     * inflated cells.
     */
    public void setIsFullScreenActivated(boolean isFullScreenActivated) { this.isFullScreenActivated = isFullScreenActivated; }
}
