/*
 * Binds a list of StockItem rows for an invoice's detail screen and turns each row into an editor
 * for quantity, gift, back order, price, discount, warehouse and comments. getView inflates a
 * phone or tablet row once and fixes the layout that depends on settings.
 * setItemPropertiesAndValues then fills per-item values and, in invoice mode, re-applies discounts
 * and rebinds the touch and long-click listeners that open dialogs. Most edits follow the same
 * order: write through StockItemProvider, copy the change onto the in-memory StockItem, refresh
 * the row's views, then run InvoiceMainActivity.loadTotalToPay. The static ApplyDiscount and
 * RestorePrice hold the discount and price rules and are also called from initialize and from the
 * quantity handlers, sharing the settings, the selected client and the caller's item list.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByClientByStockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceDetailProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByStockItemCompare;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByClientByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceDetail;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseByStockItem;
import rallalin.com.amyx_android_falcon_sale.objectresults.DataJsonItemValidationResult;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Listeners built for a row capture the adapter position at bind time and call getItem(position)
 * each time they fire, so they act on whatever StockItem occupies that index in stockItems at that
 * moment. Rebinding a recycled row replaces them with listeners for the new position.
 */
public class InvoiceDetailStockItemAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	LayoutInflater inflater;

	/**
	 * Action codes handed to the touch helpers so one handler can tell which button was released.
	 * Only the fact that they differ matters. IMAGE_GIF and IMAGE_OBS open popups instead of
	 * changing a quantity.
	 */
	private static final int IMAGE_MINUS = 1;
	private static final int IMAGE_PLUS = 2;
	private static final int IMAGE_DELETE = 3;
	private static final int IMAGE_GIF = 4;
	private static final int IMAGE_OBS = 5;

	/**
	 * Edge length in pixels, read once from the catalog setting. It is given to both width and
	 * height of the plus, minus, delete and gift images in rows, and of the plus and minus images
	 * inside the popups.
	 */
	private int targetImagePlusMinusSize;

	/**
	 * The caller's list itself is kept, not a copy, and every handler changes its StockItem
	 * objects in place, so the owner of the list sees each edit without a reload.
	 */
	private List<StockItem> stockItems;
	/**
	 * Filter text handed back to InvoiceMainActivity.loadStocks when a row is emptied, so the
	 * reloaded list keeps the same search. The boolean constructor leaves it empty.
	 */
	private String searchText;

	/**
	 * The open popups are held in fields so listeners created inside them, such as the Leave
	 * button and the back order long-click, can dismiss them. Opening another popup of the same
	 * kind overwrites the reference.
	 */
	Dialog quantitySectionDialog;
	Dialog discountSectionDialog;

	/**
	 * Account settings are read once in initialize and consulted on every bind and every event.
	 * popUpDiscountSection and the comparison check read a fresh copy instead.
	 */
	AccountSettingDefault accountSettingDefault;
	/**
	 * Client chosen for the sale, looked up once in initialize. It stays null when there is none
	 * or the lookup throws GeneralException, and ApplyDiscount accepts that null.
	 */
	Client clientSelected;
	/**
	 * True for the editable invoice list. False gives read-only rows with hidden plus and minus
	 * images, hidden stock quantity and no listeners.
	 */
	private boolean isInvoiceProcess;

	/**
	 * False unless the owner calls setRefreshTotalAfterChangeQuantities. It gates the extra total
	 * and list reload in the zero branch of the typed quantity dialog.
	 */
	private boolean refreshTotalAfterChangeQuantities = false;
	/**
	 * Currency sign of the first item's money type, put before every total and changed price this
	 * adapter shows. An empty list leaves it as the empty string.
	 */
	private String moneyTypeIdSign = "";
	CustomError log;
	/**
	 * Tag given to every CustomError so logged errors can be traced to this adapter.
	 */
	private static String LOG_TAG = "InvoiceDetailStockItemAdapter";

	/**
	 * Editable invoice list filtered by searchText; this form always turns invoice mode on.
	 */
	public InvoiceDetailStockItemAdapter(Activity activity, List<StockItem> stockItems, String searchText) {
		isInvoiceProcess = true;
		initialize(activity, stockItems, searchText);
	}

	/**
	 * Lets the caller choose read-only mode. No search text is kept, so reloads triggered from a
	 * row pass an empty filter.
	 */
	public InvoiceDetailStockItemAdapter(Activity activity, List<StockItem> stockItems, boolean isInvoiceProcess) {
		this.isInvoiceProcess = isInvoiceProcess;
		initialize(activity, stockItems, "");
	}

	/**
	 * Sets up shared state in a fixed order, because getView and the listeners rely on all of it:
	 * context and logger first, then the item list, currency sign, inflater, image size, settings
	 * and selected client. In invoice mode with per-client-per-item discounts on, it also
	 * re-applies discounts to every item already marked to buy and recalculates the invoice total
	 * once.
	 */
	private void initialize(Activity activity, List<StockItem> stockItems, String searchText) {
		log = new CustomError(context, LOG_TAG);
		try {
			context = activity.getApplicationContext();
			// Built again once the application context is known, so later errors are logged with
			// it.
			log = new CustomError(context, LOG_TAG);
			// Read once; decides both the row layout and which optional views exist in each
			// ViewHolder.
			isPhone = SessionManager.isPhone(context);
			this.activity = activity;
			this.stockItems = stockItems;
			this.searchText = searchText;

			// Only the first item's money type is read, so all rows are shown with that one
			// currency sign. With no items the sign stays empty.
			if (stockItems.size() > 0)
				moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(stockItems.get(0).getMoneyTypeId());

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Read with the catalog id held by AccountManager. It has to be set before any row is
			// inflated, because getView applies it to new rows.
			targetImagePlusMinusSize = new CatalogSettingDefault(activity, AccountManager.catalogId).StockQuantitiesPlusMinusImageSize();

			accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

			// A missing selected client is not treated as an error here: GeneralException is
			// swallowed and clientSelected stays null.
			try {
				clientSelected = new ClientProvider(context).GetSelectedToBuy(AccountManager.companyId);
			} catch (GeneralException ex) {

			}


			// Items with __isToBuy set already carry a quantity, so their per-client-per-item
			// discount is recomputed against the current client. Null text views make
			// ApplyDiscount change only the item and its stored row.
			if (isInvoiceProcess && accountSettingDefault.getFalcon_isDiscountByClientByStockItemActivated()) {
				for (StockItem item : this.stockItems) {
					if (item.is__isToBuy()) {
						InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, clientSelected, item.get__quantityToBuy(), item, item.get__discountPercentage(), null, null);
					}
				}

				// One total recalculation after all items are processed, skipped for an empty
				// list.
				if (this.stockItems.size() > 0)
					new InvoiceMainActivity.loadTotalToPay(activity).execute();

			}
		} catch (Exception ex) {
			// Exceptions are logged and not rethrown, so the constructor always returns; fields
			// not yet assigned keep their defaults.
			log.RegError(ex, "initialize");
		}
	}

	@Override
	public int getCount() {
		return stockItems.size();
	}

	@Override
	public StockItem getItem(int i) {
		return stockItems.get(i);
	}

	/**
	 * The row id is the position, not the stock item id, so it is tied to the index rather than to
	 * a particular item.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Caches row views so a recycled row skips the lookups. Which fields are set depends on the
	 * layout. llSectionCode, llSectionName and llSectionName2 are set only on tablets, and
	 * lbQuantityStock only on phones. txtName2 and imgName2Obs are set only when the tablet layout
	 * has the second name section. The code checks for null or for the tablet case before using
	 * those fields.
	 */
	static class ViewHolder {
		ImageView imgPlus;
		ImageView imgMinus;
		ImageView imgDelete;
		ImageView imgGif;
		TextView txtQuantityToBuy;
		TextView txtCode;
		TextView txtApplyTaxes;
		TextView txtAdditionalCode;

		TextView txtName;
		TextView txtName2;
		TextView txtQuantityStock;
		TextView lbQuantityStock;
		TextView txtPrice;
		TextView txtDiscountPercentage;
		TextView txtTotal;
		ImageView imgNameObs;
		ImageView imgName2Obs;

		LinearLayout llSectionCode;
		LinearLayout llSectionName;
		LinearLayout llSectionName2;
	}

	/**
	 * Assigned in initialize; getView and popUpQuantitySection use it to pick the phone or tablet
	 * layouts.
	 */
	boolean isPhone = false;

	/**
	 * New rows get their setting-driven layout once, here. Anything that depends on the item
	 * itself is set in setItemPropertiesAndValues on every call, because Android hands back
	 * recycled rows that were built for other positions.
	 */
	@Override
	public View getView(final int position, View convertItemView, ViewGroup viewGroup) {
		ViewHolder holder = null;

		// A null convertView means no recycled row is available, so a new one is inflated and
		// configured.
		if (convertItemView == null) {
			try {
				if (isPhone) {
					convertItemView = inflater
							.inflate(R.layout.invoice_detail_stock_items_template_phone, null);
				} else {
					convertItemView = inflater
							.inflate(R.layout.invoice_detail_stock_items_template, null);
				}

				holder = new ViewHolder();
				CustomFindByView customFindByView = new CustomFindByView(convertItemView, activity);
				holder.imgGif = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgGif);
				holder.imgPlus = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_ImgPlus);
				holder.imgMinus = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgMinus);
				holder.imgDelete = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgDelete);
				holder.txtQuantityToBuy = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtQuantityToBuy);

				// Code, additional code, price and total are fetched with a different getter on
				// phones than on tablets. Only the tablet layout has the section containers that
				// are resized below.
				if (isPhone) {
					holder.txtCode = customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_txtCode);
					holder.txtAdditionalCode = customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_txtAdditionalCode);
					holder.txtPrice = customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_txtPrice);
					holder.txtTotal = customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_txtTotal);

					// These phone labels are fetched only for the getter's effect on them; the
					// returned views are not kept.
					customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_lbPrice);
					customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_lbApplyTaxes);
					customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_lbDiscountPercentage);
					customFindByView.getTextViewBold(R.id.invoiceDetailStockItemsTemplate_lbTotal);
				} else {
					holder.txtCode = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtCode);
					holder.txtAdditionalCode = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtAdditionalCode);
					holder.txtPrice = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtPrice);
					holder.txtTotal = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtTotal);

					holder.llSectionCode = customFindByView.getLinearLayout(R.id.invoiceDetailStockItemsTemplate_llSectionCode);
					holder.llSectionName = customFindByView.getLinearLayout(R.id.invoiceDetailStockItemsTemplate_llSectionName);
					holder.llSectionName2 = customFindByView.getLinearLayout(R.id.invoiceDetailStockItemsTemplate_llSectionName2);
				}

				// Hiding the code depends only on account settings, so it is set once when the row
				// is created, not on each bind.
				if (accountSettingDefault.getCatalogMain_isHiddenCodeActivated())
					holder.txtCode.setVisibility(View.GONE);
				else
					holder.txtCode.setVisibility(View.VISIBLE);

				if (accountSettingDefault.getStockItem_isAdditionalCodeShowed())
					holder.txtAdditionalCode.setVisibility(View.VISIBLE);
				else
					holder.txtAdditionalCode.setVisibility(View.GONE);

				holder.imgNameObs = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgNameObs);

				holder.txtName = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtName);
				holder.txtApplyTaxes = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtApplyTaxes);
				holder.txtQuantityStock = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtQuantityStock);
				holder.txtDiscountPercentage = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtDiscountPercentage);

				// Phone layout has its own quantity stock label
				if (isPhone) {
					holder.lbQuantityStock = customFindByView.getTextView_labelGridSmall(R.id.invoiceDetailStockItemsTemplate_lbQuantityStock);
				}

				// The delete image is sized in both modes. Plus and minus are sized only in
				// invoice mode, because read-only rows hide them.
				holder.imgDelete.getLayoutParams().height = targetImagePlusMinusSize;
				holder.imgDelete.getLayoutParams().width = targetImagePlusMinusSize;

				// Invoice mode shows the stock column and the quantity buttons according to
				// settings; the else branch is the read-only layout.
				if (isInvoiceProcess) {
					// On Invoice display the quantity stock according main setting
					if (SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
						holder.txtQuantityStock.setVisibility(View.VISIBLE);

						if (holder.lbQuantityStock != null)
							holder.lbQuantityStock.setVisibility(View.VISIBLE);
					} else {
						holder.txtQuantityStock.setVisibility(View.GONE);

						if (holder.lbQuantityStock != null)
							holder.lbQuantityStock.setVisibility(View.GONE);
					}

					// llSectionName and its siblings exist only in the tablet layout, so this
					// block is skipped on phones.
					if (!isPhone) {
						// According main setting show the name in its own column or below the code
						if (SessionManager.catalogSettingDefault.getInvoiceMain_showNameInColumn()) {
							holder.llSectionName.setVisibility(View.VISIBLE);
							// With the name in its own column, the name section takes the free
							// width (weight 1) and the code column is fixed at 150 px with weight
							// 0. Otherwise the code column takes the weight and the second name
							// section becomes the visible one.
							holder.llSectionName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
							if (holder.llSectionCode != null)
								holder.llSectionCode.setLayoutParams(new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.MATCH_PARENT, 0f));

							if (holder.llSectionName2 != null) {
								holder.llSectionName2.setVisibility(View.GONE);

								// txtName2 and imgName2Obs are fetched even when their section is
								// hidden, so setItemPropertiesAndValues can fill txtName2
								// whichever arrangement is active.
								holder.txtName2 = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtName2);
								holder.imgName2Obs = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgName2Obs);
							}
						} else {
							holder.llSectionName.setVisibility(View.GONE);

							if (holder.llSectionCode != null)
								holder.llSectionCode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

							if (holder.llSectionName2 != null) {
								holder.llSectionName2.setVisibility(View.VISIBLE);

								holder.txtName2 = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtName2);
								holder.imgName2Obs = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgName2Obs);
							}
						}
					}

					holder.imgPlus.setVisibility(View.VISIBLE);
					holder.imgMinus.setVisibility(View.VISIBLE);

					holder.imgPlus.getLayoutParams().height = targetImagePlusMinusSize;
					holder.imgPlus.getLayoutParams().width = targetImagePlusMinusSize;
					holder.imgMinus.getLayoutParams().height = targetImagePlusMinusSize;
					holder.imgMinus.getLayoutParams().width = targetImagePlusMinusSize;
				} else {
					holder.txtQuantityStock.setVisibility(View.GONE);
					if (holder.lbQuantityStock != null)
						holder.lbQuantityStock.setVisibility(View.GONE);

					// INVISIBLE rather than GONE keeps the space of the plus, minus and
					// observation images, so read-only rows keep the same column positions as
					// invoice rows.
					holder.imgPlus.setVisibility(View.INVISIBLE);
					holder.imgMinus.setVisibility(View.INVISIBLE);
					holder.imgNameObs.setVisibility(View.INVISIBLE);

					if (!isPhone) {
						// According main setting show the name in its own column or below the code
						if (SessionManager.catalogSettingDefault.getInvoiceMain_showNameInColumn()) {
							holder.llSectionName.setVisibility(View.VISIBLE);
							holder.llSectionName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
							if (holder.llSectionCode != null)
								holder.llSectionCode.setLayoutParams(new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.MATCH_PARENT, 0f));

							if (holder.llSectionName2 != null) {
								holder.llSectionName2.setVisibility(View.GONE);

								holder.txtName2 = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtName2);
								holder.imgName2Obs = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgName2Obs);
								// Read-only rows hide the second observation image too, matching
								// imgNameObs above.
								holder.imgName2Obs.setVisibility(View.INVISIBLE);
							}
						} else {
							holder.llSectionName.setVisibility(View.GONE);
							if (holder.llSectionCode != null)
								holder.llSectionCode.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

							if (holder.llSectionName2 != null) {
								holder.llSectionName2.setVisibility(View.VISIBLE);

								holder.txtName2 = customFindByView.getTextView_textGridSmall(R.id.invoiceDetailStockItemsTemplate_txtName2);
								holder.imgName2Obs = customFindByView.getImageView(R.id.invoiceDetailStockItemsTemplate_imgName2Obs);
								holder.imgName2Obs.setVisibility(View.INVISIBLE);
							}
						}
					}
				}


				// The holder is attached only after full configuration; a recycled row reads it
				// back through getTag.
				convertItemView.setTag(holder);

			} catch (Exception ex) {
				log.RegError(ex, "getView");
				return convertItemView;
			}
		} else {
			try {
				// Recycled rows reuse the holder built for them earlier, and their creation-time
				// visibility setup is kept, since it depends only on settings and mode.
				holder = (ViewHolder) convertItemView.getTag();
			} catch (Exception ex) {
				log.RegError(ex, "getView");
				return convertItemView;
			}
		}

		try {
			// Item values and listeners are filled on every call, for new and recycled rows alike.
			// An error there is logged and the row is still returned.
			setItemPropertiesAndValues(holder, position, getItem(position).getStockItemId(), convertItemView);
		} catch (Exception ex) {
			log.RegError(ex, "getView");
		}

		return convertItemView;
	}

	/**
	 * Builds a new quantity dialog on each call; it is reached only from the gift image when the
	 * price-change-type setting is on. Settings and the item decide which sections show: gift
	 * toggle and gift quantity, back order quantity, best-price and discount hints, stock on hand,
	 * data-json type text and the price change type radios. Edits made here write straight to the
	 * row through holder and viewSelected.
	 */
	private void popUpQuantitySection(final ViewHolder holder, final int stockItemPosition, final View viewSelected) {
		try {
			quantitySectionDialog = new Dialog(activity);

			// Implement the windows configuration aspects
			quantitySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			quantitySectionDialog.getWindow().setGravity(Gravity.CENTER);

			if (isPhone)
				quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout_phone);
			else
				quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout);

			// The gift section is hidden unless gifts are on, or bonuses are on and the item
			// already has a gift quantity. Example: gifts off, bonuses on and gift quantity 2
			// shows it; gifts off, bonuses on and gift quantity 0 hides it.
			if (!accountSettingDefault.getInvoiceMain_isGifActivated() && (!accountSettingDefault.getInvoiceMain_isStockItemBonusesActivated() || !(getItem(stockItemPosition).get__giftQuantity() > 0))) {
				((LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llGifSection)).setVisibility(View.GONE);
			} else {
				((LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llGifSection)).setVisibility(View.VISIBLE);

				// An active gift shows its quantity controls; otherwise only the on/off state is
				// visible.
				if (getItem(stockItemPosition).get__isGif()) {
					((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbGifState)).setText("Regalía Activa");
					((LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_LinearLayoutQuantities)).setVisibility(View.VISIBLE);
				} else {
					((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbGifState)).setText("Sin Regalía");
					((LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_LinearLayoutQuantities)).setVisibility(View.GONE);
				}

				final TextView txtGiftQuantities = (TextView) new CustomFindByView(quantitySectionDialog, activity).getTextView_custom(R.id.catalogMainStockGridQuantitiesLayout_txtGiftQuantity);
				txtGiftQuantities.setText(getItem(stockItemPosition).get__giftQuantityFormatted());

				// giftTextViewAction attaches its own long-click listener to this same view. The
				// first long press therefore only installs the typed-quantity dialog, and later
				// long presses open it.
				txtGiftQuantities.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						giftTextViewAction(holder, txtGiftQuantities, stockItemPosition);
						return false;
					}
				});

				// Minus and plus change the gift quantity by one through giftActionPlusMinus,
				// which updates both this text and the row's quantity text.
				giftImageAction((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinusGif), txtGiftQuantities, holder, IMAGE_MINUS, stockItemPosition, getItem(stockItemPosition).getStockItemId(), viewSelected);
				giftImageAction((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_ImgPlusGif), txtGiftQuantities, holder, IMAGE_PLUS, stockItemPosition, getItem(stockItemPosition).getStockItemId(), viewSelected);

				final SwitchButton switchButton = quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_switchIsGifActive);
				switchButton.setChecked(getItem(stockItemPosition).get__isGif());
				// The listener is attached only after the stored state is set, and is deferred to
				// the switch's message queue. Restoring that state therefore does not run the
				// toggle logic below.
				switchButton.post(new Runnable() {
					@Override
					public void run() {
						switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
								try {
									StockItemProvider stockItemProvider = new StockItemProvider(context);
									getItem(stockItemPosition).set__isGif(checked);

									TextView txtQuantityToBuy = viewSelected.findViewById(R.id.invoiceDetailStockItemsTemplate_txtQuantityToBuy);
									ImageView imgGif = viewSelected.findViewById(R.id.invoiceDetailStockItemsTemplate_imgGif);
									TextView txtTotal = viewSelected.findViewById(R.id.invoiceDetailStockItemsTemplate_txtTotal);

									if (checked) {
										// Turning the gift on stores a gift quantity of 1 with the
										// flag and mirrors it on the item, so the quantity shown
										// starts at 1.
										stockItemProvider.UpdateIsGift(getItem(stockItemPosition).getStockItemId(), checked, 1);
										getItem(stockItemPosition).set__giftQuantity(1);

										((LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_LinearLayoutQuantities)).setVisibility(View.VISIBLE);
										imgGif.setImageResource(R.drawable.ic_action_gif_on);
										txtTotal.setTextColor(context.getResources().getColor(R.color.android_red));

										// The total uses the changed price when there is one, else
										// the list price, times the purchased quantity. The gift
										// changes only its color, not its value. Example: quantity
										// 3 and changed price 2.50 give 7.50.
										double price = getItem(stockItemPosition).is__isPriceChanged() ? getItem(stockItemPosition).get__priceChanged() : getItem(stockItemPosition).getPrice();
										txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(getItem(stockItemPosition).get__quantityToBuy() * price, moneyTypeIdSign));

										((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbGifState)).setText("Regalía Activa");
										((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtGiftQuantity)).setText("1");

										txtQuantityToBuy.setText(getItem(stockItemPosition).get__realQuantityToBuyFormatted());
										holder.imgDelete.setVisibility(View.VISIBLE);
									} else {
										stockItemProvider.UpdateIsGift(getItem(stockItemPosition).getStockItemId(), checked, 0);
										getItem(stockItemPosition).set__giftQuantity(0);

										((LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_LinearLayoutQuantities)).setVisibility(View.GONE);
										imgGif.setImageResource(R.drawable.ic_action_gif_off);

										double price = getItem(stockItemPosition).is__isPriceChanged() ? getItem(stockItemPosition).get__priceChanged() : getItem(stockItemPosition).getPrice();
										txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(getItem(stockItemPosition).get__quantityToBuy() * price, moneyTypeIdSign));
										txtTotal.setTextColor(context.getResources().getColor(R.color.black));

										((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbGifState)).setText("Sin Regalía");
										((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtGiftQuantity)).setText("0");

										// Turning the gift off hides the delete image only when no
										// purchased or back order quantity remains.
										if (getItem(stockItemPosition).get__quantityToBuy() == 0 && getItem(stockItemPosition).get__backOrderQuantity() == 0)
											holder.imgDelete.setVisibility(View.INVISIBLE);

										txtQuantityToBuy.setText(getItem(stockItemPosition).get__realQuantityToBuyFormatted());
									}

									// Whichever way the switch moves, the invoice total is
									// recalculated afterwards.
									new InvoiceMainActivity.loadTotalToPay(activity).execute();
								} catch (Exception ex) {
									log.RegError(ex, "switchButton.onCheckedChanged");
								}
							}
						});
					}
				});
			}


			try {
				LinearLayout llBackOrder = (LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llBackOrder);
				// The back order container may be absent from the layout in use, so the section is
				// only configured when it is found.
				if (llBackOrder != null) {
					// If back order is activated make visible this section
					if (accountSettingDefault.getInvoiceMain_isBackOrderActivated()) {
						llBackOrder.setVisibility(View.VISIBLE);

						/** Refresh Font of back order */
						TextView lbBackOrder = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbBackOrder);
						lbBackOrder.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

						/** Refresh Font of back order quantity */
						EditText editText = (EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity);
						editText.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
						editText.setText(CustomDecimalFormat.FormatQuantityToString(getItem(stockItemPosition).get__backOrderQuantity()));
						// A long press on the back order field opens a typed-quantity dialog; the
						// plus and minus images below change it by one.
						txtBackOrderQuantityActionPopup(holder, editText, R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity, stockItemPosition);

						/** Set image events for back order quantity **/
						ImageView imgPlusBackOrder = (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_ImgPlusBackOrder);
						backOrderImageAction(imgPlusBackOrder, editText, holder, IMAGE_PLUS, stockItemPosition);
						ImageView imgMinusBackOrder = (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinusBackOrder);
						backOrderImageAction(imgMinusBackOrder, editText, holder, IMAGE_MINUS, stockItemPosition);
					}
					// If not activated hide section
					else {
						llBackOrder.setVisibility(View.GONE);
					}
				}
			} catch (Exception ex) {
				log.RegError(ex, "popUpQuantitySection");
			}

			TextView lbPopUpNewCatalog = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle);
			lbPopUpNewCatalog.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			// Show quantity pick best price
			TextView quantityBestPrice = null ;
			try{
				// The best-price quantity and item discount hints show only when positive. Any
				// exception in this block is absorbed so the rest of the dialog still builds.
				quantityBestPrice = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleQuantityBestPrice);

				if (getItem(stockItemPosition).getQuantityBestPrice() > 0){
					quantityBestPrice.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_quantityBestPrice) + " " + getItem(stockItemPosition).getQuantityBestPriceFormatted());
					quantityBestPrice.setVisibility(View.VISIBLE);
				}
				else
					quantityBestPrice.setVisibility(View.GONE);


				TextView discount = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleDiscount);

				if (getItem(stockItemPosition).getDiscountPercentage() > 0){
					discount.setText(activity.getString(R.string.catalogMainDetailFragmentActivity_msg_discount) + " " + getItem(stockItemPosition).getDiscountPercentage() + "%");
					discount.setVisibility(View.VISIBLE);
				}
				else
					discount.setVisibility(View.GONE);


			}catch (Exception ex){}

			TextView textViewQuantityStock = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbQuantityStock);

			// Check if display or hide the quantity stock value
			if (SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
				textViewQuantityStock.setVisibility(View.VISIBLE);

				String quantitiesStock = getItem(stockItemPosition).getQuantityFormatted();

				// With the warehouse-detail setting on, stock on hand is the provider's total
				// across warehouse detail rows instead of the item's own quantity.
				if (accountSettingDefault.getStockItem_isGetQuantityByWarehouseDetailActivated()) {
					StockItemProvider stockItemProvider = new StockItemProvider(context);
					double quantity = stockItemProvider.GetTotalQuantityByWarehouseDetail(getItem(stockItemPosition).getStockItemId());

					quantitiesStock = CustomDecimalFormat.FormatQuantityToString(quantity);
				}

				// Phones use a shorter prefix string before the quantity.
				if (isPhone)
					textViewQuantityStock.setText(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_prefiExists) + " " + quantitiesStock);
				else
					textViewQuantityStock.setText(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_exists) + " " + quantitiesStock);


				textViewQuantityStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			} else
				textViewQuantityStock.setVisibility(View.GONE);

			TextView textViewDataJsonQuantitiesType = null;
			try {
				textViewDataJsonQuantitiesType = quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPopUpQuantitiesDataJsonType);
				// The item writes its data-json quantities text into this view; failures are
				// ignored.
				getItem(stockItemPosition).setInfoFromDataJsonPopUpQuantitiesType(textViewDataJsonQuantitiesType);
			} catch (Exception ex) {
			}

			TextView lbTitle = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle);
			lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			// The title view receives the price label text, replacing whatever the layout held.
			lbTitle.setText(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_price));

			// Setup button leave
			Button button = (Button) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_btnLeave);
			button.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					quantitySectionDialog.dismiss();
				}
			});

			TextView txtProductName = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtProductName);
			txtProductName.setText(getItem(stockItemPosition).getName());
			txtProductName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			// The price change type radios get the row's price and total views, so a type picked
			// here updates the row directly.
			new CustomFindByView(quantitySectionDialog, activity).setPriceChangeTypeRadioButtonConfiguration(getItem(stockItemPosition), holder.txtPrice, EnumAndConst.PriceChangeTypePopupCalled.ByInvoice, holder.txtTotal, accountSettingDefault);

			quantitySectionDialog.show();
		} catch (Exception ex) {
			log.RegError(ex, "popUpQuantitySection");
		}
	}

	/**
	 * Attaches a long-click to the back order field that opens a numeric dialog. The typed value
	 * is rounded to two decimals, capped at 999999.99 and checked by the item's validation. It is
	 * then stored with an isToBuy flag that stays true while either the back order or the
	 * purchased quantity is positive.
	 */
	private void txtBackOrderQuantityActionPopup(final ViewHolder holder, final TextView editText, final int resourceIdToRefreshBackOrderQuantity, final int position) {
		editText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Close the quantities popup before editing unless price change type is active
				if (!accountSettingDefault.getFalcon_isPriceChangeTypeActivated() && quantitySectionDialog != null)
					quantitySectionDialog.dismiss();

				final EditText input = new EditText(activity);
				input.setKeyListener(new CustomDigitsKeyListener(false, true));

				input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

				// findViewById checks the view's own id first, so this returns the long-pressed
				// field itself, which is then refreshed with the new quantity.
				final TextView tvToRefreshBackOrderQuantities = v.findViewById(resourceIdToRefreshBackOrderQuantity);

				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.stockGroupItemAdapter_msg_quantity))
						.setView(input)
						.setPositiveButton(activity.getString(R.string.stockGroupItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									// An empty entry closes the dialog without changes.
									if (input.length() == 0)
										return;

									// Tells the catalog screen to reload stock when it resumes,
									// since a quantity is about to change.
									SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
									double quantity = Double.parseDouble(input.getText().toString());

									// Rounds to two decimals: 1.256 becomes 125.6, rounds to 126
									// and ends as 1.26.
									quantity = Math.round(quantity * 100) / 100.0;

									if (quantity > 999999.99) {
										Toast.makeText(context, context.getString(R.string.stockGroupItemAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
										return;
									}

									if (!getItem(position).isValidStockItemValidationOfQuantityToBuy(quantity, activity))
										return;

									try {
										// Example: typing 0 while 5 units are purchased keeps the
										// item to buy; typing 0 with nothing purchased clears the
										// flag.
										boolean isToBuy = quantity > 0 || getItem(position).get__quantityToBuy() > 0 ? true : false;

										new StockItemProvider(context).UpdateBackOrderQuantity(getItem(position).getStockItemId(), quantity, isToBuy);

										getItem(position).set__backOrderQuantity(quantity);
										getItem(position).set__isToBuy(isToBuy);

										tvToRefreshBackOrderQuantities.setText(getItem(position).get__backOrderQuantityFormatted());
										// The gift image also marks rows that carry extra
										// quantities, so it switches with isToBuy.
										if (isToBuy)
											holder.imgGif.setImageResource(R.drawable.ic_action_gif_on);
										else
											holder.imgGif.setImageResource(R.drawable.ic_action_gif_off);

										holder.txtQuantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());

									} catch (Exception ex) {
										log.RegError(ex, "txtBackOrderQuantityActionPopup");
									}
								} catch (Exception ex) {
									log.RegError(ex, "setOnLongClickListener");
								} finally {
									// Runs whether the edit succeeded or not, removing any press
									// tint left on the row's gift image.
									holder.imgGif.getDrawable().clearColorFilter();
								}
							}
						}).setNegativeButton(activity.getString(R.string.stockGroupItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				}).show();
				return false;
			}
		});
	}

	/**
	 * Sizes a back order plus or minus image and gives it a press-tint touch handler that calls
	 * backOrderActionPlusMinus on release.
	 */
	private void backOrderImageAction(final ImageView imageView, final TextView txtBackOrderQuantities, final ViewHolder holder, final int actionImage, final int position) {
		imageView.getLayoutParams().height = targetImagePlusMinusSize;
		imageView.getLayoutParams().width = targetImagePlusMinusSize;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							ImageView imageView = (ImageView) v;
							// A semi-transparent tint is drawn over the image while the finger is
							// down.
							imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
							imageView.invalidate();
							break;
						}
						// There is no break: after the action runs, control falls into
						// ACTION_CANCEL, so the tint is cleared on release as well as on cancel.
						case MotionEvent.ACTION_UP:
							backOrderActionPlusMinus(actionImage, txtBackOrderQuantities, holder, position);
						case MotionEvent.ACTION_CANCEL: {
							ImageView imageView = (ImageView) v;
							imageView.getDrawable().clearColorFilter();
							imageView.invalidate();
							break;
						}
					}
				} catch (Exception ex) {
					log.RegError(ex, "backOrderImageAction.onTouch");
				} finally {
					// Clears the tint again after an exception for up and cancel events, and
					// always invalidates so the image redraws.
					ImageView imageView = (ImageView) v;
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						imageView.getDrawable().clearColorFilter();
					imageView.invalidate();
				}
				// Consuming every event is what lets this view receive the ACTION_UP that follows
				// ACTION_DOWN.
				return true;
			}
		});
	}

	/**
	 * Steps the back order quantity by one and clamps it at zero. Example: 0.5 minus one gives
	 * -0.5, which is stored as 0, and the item stays to buy only if a purchased quantity remains.
	 * 2 plus one gives 3 and marks the item to buy.
	 */
	private void backOrderActionPlusMinus(final int action, final TextView txtBackOrderQuantities, final ViewHolder holder, final int position) {
		SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
		double result = getItem(position).get__backOrderQuantity();

		switch (action) {
			case (IMAGE_PLUS):
				result++;
				break;
			case (IMAGE_MINUS):
				result--;
				break;
		}

		try {
			boolean isToBuy;

			if (result <= 0) {
				isToBuy = getItem(position).get__quantityToBuy() > 0 ? true : false;
				result = 0;
			} else
				isToBuy = true;

			try {
				new StockItemProvider(context).UpdateBackOrderQuantity(getItem(position).getStockItemId(), result, isToBuy);

				getItem(position).set__backOrderQuantity(result);
				getItem(position).set__isToBuy(isToBuy);

				if (isToBuy)
					holder.imgGif.setImageResource(R.drawable.ic_action_gif_on);
				else
					holder.imgGif.setImageResource(R.drawable.ic_action_gif_off);
			} catch (Exception ex) {
				log.RegError(ex, "txtBackOrderQuantityActionPopup");
			}
		} catch (Exception ex) {
		} finally {
			// Both texts are refreshed from the item even when storing failed, so they show what
			// the item actually holds.
			holder.txtQuantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());
			txtBackOrderQuantities.setText(getItem(position).get__backOrderQuantityFormatted());
		}
	}

	/**
	 * Builds the discount dialog with up to three optional sections (gift, discount list,
	 * warehouses), each shown only when it has content, and sizes the dialog by how many are
	 * visible. On phones the dialog takes the screen width. When nothing is visible, a toast is
	 * shown instead of the dialog.
	 */
	private void popUpDiscountSection(final ViewHolder holder, final int stockItemPosition, final View viewSelected) {
		try {
			discountSectionDialog = new Dialog(activity);

			// Implement the windows configuration aspects
			discountSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			discountSectionDialog.getWindow().setGravity(Gravity.CENTER);

			if (SessionManager.isPhone(context))
				discountSectionDialog.setContentView(R.layout.invoice_main_discount_stock_layout_phone);
			else
				discountSectionDialog.setContentView(R.layout.invoice_main_discount_stock_layout);

			LinearLayout llMain = (LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_llMain);
			ViewGroup.LayoutParams layoutParams = llMain.getLayoutParams();
			// The layout's width is divided into three equal parts and restarted at zero; each
			// visible section adds one part back. Example: a width of 900 gives 300 per part, so
			// gift plus warehouses sections give 600.
			int oneSection = layoutParams.width / 3;
			layoutParams.width = 0;

			// Phones size the dialog from the screen, so for them only whether any section is
			// visible matters.
			boolean activeSection = false;
			// Same gift visibility rule as in popUpQuantitySection.
			if (!accountSettingDefault.getInvoiceMain_isGifActivated() && (!accountSettingDefault.getInvoiceMain_isStockItemBonusesActivated() || !(getItem(stockItemPosition).get__giftQuantity() > 0))) {
				((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbTitleGif)).setVisibility(View.GONE);
				((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_llGifSection)).setVisibility(View.GONE);
			} else {
				layoutParams.width += oneSection;
				activeSection = true;
				((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbTitleGif)).setVisibility(View.VISIBLE);
				((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_llGifSection)).setVisibility(View.VISIBLE);

				if (getItem(stockItemPosition).get__isGif()) {
					((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbGifState)).setText("Regalía Activa");
					((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_LinearLayoutQuantities)).setVisibility(View.VISIBLE);
				} else {
					((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbGifState)).setText("Sin Regalía");
					((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_LinearLayoutQuantities)).setVisibility(View.GONE);
				}

				final TextView txtGiftQuantities = new CustomFindByView(discountSectionDialog, activity).getTextView_custom(R.id.invoiceMainDiscountStockLayout_txtGiftQuantity);
				txtGiftQuantities.setText(getItem(stockItemPosition).get__giftQuantityFormatted());

				txtGiftQuantities.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						giftTextViewAction(holder, txtGiftQuantities, stockItemPosition);
						return false;
					}
				});

				giftImageAction((ImageView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_imgMinus), txtGiftQuantities, holder, IMAGE_MINUS, stockItemPosition, getItem(stockItemPosition).getStockItemId(), viewSelected);
				giftImageAction((ImageView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_ImgPlus), txtGiftQuantities, holder, IMAGE_PLUS, stockItemPosition, getItem(stockItemPosition).getStockItemId(), viewSelected);

				final SwitchButton switchButton = discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_switchIsGifActive);
				switchButton.setChecked(getItem(stockItemPosition).get__isGif());
				// Same deferred listener and toggle behavior as the gift switch in
				// popUpQuantitySection, applied to this dialog's views.
				switchButton.post(new Runnable() {
					@Override
					public void run() {
						switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
								try {
									StockItemProvider stockItemProvider = new StockItemProvider(context);
									getItem(stockItemPosition).set__isGif(checked);

									TextView txtQuantityToBuy = viewSelected.findViewById(R.id.invoiceDetailStockItemsTemplate_txtQuantityToBuy);
									ImageView imgGif = viewSelected.findViewById(R.id.invoiceDetailStockItemsTemplate_imgGif);
									TextView txtTotal = viewSelected.findViewById(R.id.invoiceDetailStockItemsTemplate_txtTotal);

									if (checked) {
										stockItemProvider.UpdateIsGift(getItem(stockItemPosition).getStockItemId(), checked, 1);
										getItem(stockItemPosition).set__giftQuantity(1);

										((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_LinearLayoutQuantities)).setVisibility(View.VISIBLE);
										imgGif.setImageResource(R.drawable.ic_action_gif_on);
										txtTotal.setTextColor(context.getResources().getColor(R.color.android_red));

										double price = getItem(stockItemPosition).is__isPriceChanged() ? getItem(stockItemPosition).get__priceChanged() : getItem(stockItemPosition).getPrice();
										txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(getItem(stockItemPosition).get__quantityToBuy() * price, moneyTypeIdSign));

										((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbGifState)).setText("Regalía Activa");
										((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_txtGiftQuantity)).setText("1");

										txtQuantityToBuy.setText(getItem(stockItemPosition).get__realQuantityToBuyFormatted());
										holder.imgDelete.setVisibility(View.VISIBLE);
									} else {
										stockItemProvider.UpdateIsGift(getItem(stockItemPosition).getStockItemId(), checked, 0);
										getItem(stockItemPosition).set__giftQuantity(0);

										((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_LinearLayoutQuantities)).setVisibility(View.GONE);
										imgGif.setImageResource(R.drawable.ic_action_gif_off);

										double price = getItem(stockItemPosition).is__isPriceChanged() ? getItem(stockItemPosition).get__priceChanged() : getItem(stockItemPosition).getPrice();
										txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(getItem(stockItemPosition).get__quantityToBuy() * price, moneyTypeIdSign));
										txtTotal.setTextColor(context.getResources().getColor(R.color.black));

										((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbGifState)).setText("Sin Regalía");
										((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_txtGiftQuantity)).setText("0");

										if (getItem(stockItemPosition).get__quantityToBuy() == 0 && getItem(stockItemPosition).get__backOrderQuantity() == 0)
											holder.imgDelete.setVisibility(View.INVISIBLE);

										txtQuantityToBuy.setText(getItem(stockItemPosition).get__realQuantityToBuyFormatted());
									}

									new InvoiceMainActivity.loadTotalToPay(activity).execute();
								} catch (Exception ex) {
									log.RegError(ex, "switchButton.onCheckedChanged");
								}
							}
						});
					}
				});
			}

			/** Default Hidden Discounts Section **/
			((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbTitleDiscount)).setVisibility(View.GONE);
			((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_llDiscountSection)).setVisibility(View.GONE);


			// Show the discount list if base discounts are activated or the item has a discount type
			if (accountSettingDefault.getInvoiceMain_isDiscountListItemsBaseActivated() || (getItem(stockItemPosition).getDiscountTypeId() != null && !getItem(stockItemPosition).getDiscountTypeId().equals(""))) {
				// Stored discounts for the item come first; the base list from settings is used
				// only when none are stored.
				List<DiscountByStockItem> discountByStockItemList = new DiscountByStockItemProvider(context).GetAllByStockItemId(getItem(stockItemPosition).getStockItemId());

				// A fresh settings object shadows the field inside this block.
				AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

				// The setting holds percentages separated by a bar, and the regex [|] matches the
				// bar literally. For example "5|10" yields entries of 5 and 10 for this item. A
				// non-numeric entry throws, and the outer catch then leaves the dialog unshown.
				if (discountByStockItemList.size() == 0 && accountSettingDefault.getInvoiceMain_isDiscountListItemsBaseActivated()) {
					for (String item : accountSettingDefault.getInvoiceMain_discountListItemsBase().split("[|]")) {
						DiscountByStockItem discountByStockItem = new DiscountByStockItem();
						discountByStockItem.setDiscountPercentage(Double.parseDouble(item));
						discountByStockItem.setStockItemId(getItem(stockItemPosition).getStockItemId());
						discountByStockItemList.add(discountByStockItem);
					}

				}

				if (discountByStockItemList.size() > 0) {
					// Entries equal to the row's current percentage start selected, so the current
					// choice is highlighted.
					for (DiscountByStockItem discountByStockItem : discountByStockItemList) {
						if (discountByStockItem.getDiscountPercentage() == getItem(stockItemPosition).get__discountPercentage())
							discountByStockItem.setSelected(true);
					}

					ListView lvDiscounts = (ListView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lvDiscounts);

					lvDiscounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
							try {
								DiscountByStockItem discountByStockItem = (DiscountByStockItem) adapterView.getItemAtPosition(position);

								// The total discount is the list price times the purchased
								// quantity times the chosen percentage value as stored. The
								// changed price is not used here.
								double price = getItem(stockItemPosition).getPrice();
								double totalActualProduct = price * getItem(stockItemPosition).get__quantityToBuy();
								double calculatedDiscount = discountByStockItem.getDiscountPercentage();
								double totalDiscount = totalActualProduct * calculatedDiscount;

								getItem(stockItemPosition).set__discountPercentage(discountByStockItem.getDiscountPercentage());
								getItem(stockItemPosition).set__discountAmount(discountByStockItem.getDiscountAmount());
								getItem(stockItemPosition).set__totalDiscount(totalDiscount);

								getItem(stockItemPosition).set__discountTypeId(new EnumAndConst().discount_type_normal_by_stock_items.toString());

								holder.txtDiscountPercentage.setText(discountByStockItem.getDiscountPercentage() + "%");

								// Uses the entry's own stock item id; base-list entries were given
								// this row's id above.
								new StockItemProvider(context).UpdateDiscountByStockItem(discountByStockItem.getStockItemId(), discountByStockItem.getDiscountPercentage(), discountByStockItem.getDiscountAmount(), totalDiscount, new EnumAndConst().discount_type_normal_by_stock_items.toString());

								new InvoiceMainActivity.loadTotalToPay(activity).execute();

								// A ListView holds only its visible children, so clearing all of
								// them and coloring the clicked one moves the highlight on screen.
								int count = adapterView.getChildCount();
								for (int i = 0; i < count; i++)
									adapterView.getChildAt(i).setBackgroundResource(android.R.color.transparent);

								clickedView.setBackgroundResource(R.color.android_blue);
							} catch (Exception ex) {
								log.RegError(ex, "lvDiscount.onItemClick");
							}
						}
					});

					CustomListAnimation.setAdapter(lvDiscounts, new DiscountByStockItemAdapter(activity, discountByStockItemList));

					layoutParams.width += oneSection;
					activeSection = true;

					((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbTitleDiscount)).setVisibility(View.VISIBLE);
					((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_llDiscountSection)).setVisibility(View.VISIBLE);
				}
			}

			// Warehouses section is hidden by default
			((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbTitleWarehouses)).setVisibility(View.GONE);
			((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_llWarehouseSection)).setVisibility(View.GONE);

			// The cash-box-order-number setting takes precedence: warehouses are then read by
			// company, item and username. Otherwise, with warehouse detail on, they are read by
			// company and item, passing the warehouse-by-user setting. With neither setting the
			// list stays empty and the section hidden.
			List<WarehouseByStockItem> warehouseByStockItemList = new ArrayList<>();
			if (accountSettingDefault.getInvoiceMain_isCashBoxOrderNumberActivated())
				warehouseByStockItemList = new WarehouseProvider(context).GetByStockItemIdAndUsername(AccountManager.companyId, getItem(stockItemPosition).getStockItemId(), AccountManager.username);
			else if (accountSettingDefault.getInvoiceMain_isWarehouseDetailByStockItemActivated())
				warehouseByStockItemList = new WarehouseProvider(context).GetByStockItemId(AccountManager.companyId, getItem(stockItemPosition).getStockItemId(), accountSettingDefault.getStockItem_isWarehouseByUserActivated());

			if (warehouseByStockItemList.size() > 0) {
				for (WarehouseByStockItem warehouseByStockItem : warehouseByStockItemList) {
					// The warehouse already assigned to the row starts selected.
					if (warehouseByStockItem.getWarehouseId().equals(getItem(stockItemPosition).get__warehouseId()))
						warehouseByStockItem.setSelected(true);
				}

				ListView lvWarehouse = (ListView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lvWarehouse);

				lvWarehouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
						try {
							WarehouseByStockItem warehouseByStockItem = (WarehouseByStockItem) adapterView.getItemAtPosition(position);

							// Stores the chosen warehouse on the row and the item; the invoice
							// total is not recalculated here.
							new StockItemProvider(context).UpdateWarehouseIdByStockItem(getItem(stockItemPosition).getStockItemId(), warehouseByStockItem.getWarehouseId());

							getItem(stockItemPosition).set__warehouseId(warehouseByStockItem.getWarehouseId());

							int count = adapterView.getChildCount();
							for (int i = 0; i < count; i++)
								adapterView.getChildAt(i).setBackgroundResource(android.R.color.transparent);

							clickedView.setBackgroundResource(R.color.android_blue);
						} catch (Exception ex) {
							log.RegError(ex, "lvWarehouse.onItemClick");
						}
					}
				});

				CustomListAnimation.setAdapter(lvWarehouse, new WarehouseByStockItemAdapter(activity, warehouseByStockItemList));

				layoutParams.width += oneSection;
				activeSection = true;

				((TextView) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_lbTitleWarehouses)).setVisibility(View.VISIBLE);
				((LinearLayout) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_llWarehouseSection)).setVisibility(View.VISIBLE);
			}

			// Setup button leave
			Button button = (Button) discountSectionDialog.findViewById(R.id.invoiceMainDiscountStockLayout_btnLeave);
			button.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					discountSectionDialog.dismiss();
				}
			});


			String notFoundInfo = activity.getString(R.string.invoiceDetailStockItemAdapter_msg_infoSelectedNotFound);

			// Tablets show the dialog only when at least one section added width. Phones replace
			// the width with the display width less 25 px whenever any section is active. With no
			// section, a toast replaces the dialog.
			if (!SessionManager.isPhone(context)) {
				if (layoutParams.width > 0) {
					llMain.setLayoutParams(layoutParams);
					discountSectionDialog.show();
				} else {
					Toast.makeText(context, notFoundInfo, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (activeSection) {
					layoutParams.width = activity.getWindowManager().getDefaultDisplay().getWidth() - 25;
					llMain.setLayoutParams(layoutParams);
					discountSectionDialog.show();
				} else {
					Toast.makeText(context, notFoundInfo, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception ex) {
			log.RegError(ex, "popUpDiscountSection");
		}
	}

	/**
	 * Fills one row from its item on every bind. In invoice mode it first re-runs ApplyDiscount
	 * with the row's views. It then sets names, codes, tax flag, delete visibility, price and
	 * total and gift image state, and finally rebinds all touch and long-click listeners for this
	 * position. In read-only mode it marks deleted items instead of binding listeners.
	 */
	private void setItemPropertiesAndValues(final ViewHolder holder, final int position, String stockItemId, View view) {
		try {

			StockItem stockItem = getItem(position);

			// In the invoice process, every bind re-runs ApplyDiscount, which can write to
			// StockItemProvider, so discounts follow the current quantity and client. A recycled
			// row starts again from 0%.
			holder.txtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(0.0, null) + "%");
			// ApplyDiscount receives the stored percentage as the old discount. A -1 left by
			// clearing the quantity can therefore make it reset the discount to 0 and restore the
			// default price.
			if (isInvoiceProcess) {
				InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, clientSelected,
															stockItem.get__quantityToBuy(), stockItem,
															stockItem.get__discountPercentage(), holder.txtDiscountPercentage,
															holder.txtPrice);
			}

			// A positive percentage stored on the item overrides the text; 0 or the -1 marker
			// leaves what ApplyDiscount or the line above wrote.
			if (stockItem.get__discountPercentage() > 0)
				holder.txtDiscountPercentage.setText(stockItem.get__discountPercentage() + "%");

			// When the item's data-json type is active, its text is appended to the name after " /
			// ".
			DataJsonItemValidationResult dataJsonItemValidationResult = stockItem.getInfoFromDataJsonPopUpQuantitiesType(" / ");

			if (dataJsonItemValidationResult.isActive())
				holder.txtName.setText(stockItem.getFullName(activity, false, holder.txtName) + " / " + dataJsonItemValidationResult.getStringValue());
			else
				holder.txtName.setText(stockItem.getFullName(activity, false, holder.txtName));


			// txtName2 exists only on tablet rows that have the second name section. It is filled
			// by getFullName called with true instead of false.
			if (holder.txtName2 != null)
				holder.txtName2.setText(stockItem.getFullName(activity, true, holder.txtName2));

			holder.txtCode.setText(stockItem.getCode());

			// The additional code text is only set when that column is shown.
			if (accountSettingDefault.getStockItem_isAdditionalCodeShowed())
				holder.txtAdditionalCode.setText(stockItem.getAdditionalCodeFormattedWithAsterisk());

			holder.txtQuantityStock.setText(stockItem.getQuantityFormatted());

			// The tax column shows one of two short strings chosen by isPayTax.
			if (getItem(position).isPayTax())
				holder.txtApplyTaxes.setText(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_g));
			else
				holder.txtApplyTaxes.setText(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_e));

			// Show the delete image only when any quantity exists
			if (getItem(position).get__quantityToBuy() > 0 || getItem(position).get__giftQuantity() > 0 || getItem(position).get__backOrderQuantity() > 0)
				holder.imgDelete.setVisibility(View.VISIBLE);
			else
				holder.imgDelete.setVisibility(View.INVISIBLE);

			// Price source order: the selected price change type when that setting is on in
			// invoice mode, else the changed price when set, else the list price. The total is
			// that price times the purchased quantity. Example: changed price 4.00 and quantity
			// 2.5 give a total of 10.
			if (accountSettingDefault.getFalcon_isPriceChangeTypeActivated() && isInvoiceProcess) {
				holder.txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

				holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyTypeIdSign));
			} else {
				if (stockItem.is__isPriceChanged()) {
					holder.txtPrice.setText(stockItem.get__priceChangedFormatted());
					holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(stockItem.get__priceChanged() * stockItem.get__quantityToBuy(), moneyTypeIdSign));
				} else {
					holder.txtPrice.setText(stockItem.getPriceFormatted());
					holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice() * stockItem.get__quantityToBuy(), moneyTypeIdSign));
				}
			}

			// A gift or any back order quantity colors the total red and turns the gift image on;
			// otherwise the total is black and the image off.
			if (getItem(position).get__isGif() || getItem(position).get__backOrderQuantity() > 0) {
				holder.txtTotal.setTextColor(context.getResources().getColor(R.color.android_red));
				holder.imgGif.setImageResource(R.drawable.ic_action_gif_on);
			} else {
				holder.txtTotal.setTextColor(context.getResources().getColor(R.color.black));
				holder.imgGif.setImageResource(R.drawable.ic_action_gif_off);
			}

			// The gift image is shown when any feature reached through the popups is on, or the
			// item has a discount type, or the item has bonus gift quantity. It depends on the
			// item, so it is set on each bind.
			if (accountSettingDefault.getFalcon_isPriceChangeTypeActivated()
					|| accountSettingDefault.getInvoiceMain_isCashBoxOrderNumberActivated()
					|| accountSettingDefault.getInvoiceMain_isWarehouseDetailByStockItemActivated()
					|| accountSettingDefault.getInvoiceMain_isDiscountListItemsBaseActivated()
					|| accountSettingDefault.getInvoiceMain_isGifActivated()
					|| (stockItem.getDiscountTypeId() != null && !stockItem.getDiscountTypeId().equals(""))
					|| (accountSettingDefault.getInvoiceMain_isStockItemBonusesActivated() && stockItem.get__giftQuantity() > 0)
					) {
				// The image is resized only when it will be visible.
				holder.imgGif.getLayoutParams().height = targetImagePlusMinusSize;
				holder.imgGif.getLayoutParams().width = targetImagePlusMinusSize;
				holder.imgGif.setVisibility(View.VISIBLE);
			} else {
				holder.imgGif.setVisibility(View.INVISIBLE);
			}

			// The quantity text comes from __realQuantityToBuyFormatted, which the gift and back
			// order handlers also refresh after their changes.
			holder.txtQuantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());

			// Listeners are set on every bind because a recycled row has to act on its new
			// position; each set call replaces the previous listener.
			if (isInvoiceProcess) {
				imageAction(holder.imgPlus, holder, IMAGE_PLUS, position, stockItemId, view);
				imageAction(holder.imgMinus, holder, IMAGE_MINUS, position, stockItemId, view);
				imageAction(holder.imgDelete, holder, IMAGE_DELETE, position, stockItemId, view);
				imageAction(holder.imgGif, holder, IMAGE_GIF, position, stockItemId, view);
				imageAction(holder.imgNameObs, holder, IMAGE_OBS, position, stockItemId, view);

				// The second observation image exists only on tablet rows with the second name
				// section, and it opens the same comment flow.
				if (holder.imgName2Obs != null)
					imageAction(holder.imgName2Obs, holder, IMAGE_OBS, position, stockItemId, view);

				textViewAction(holder, position, stockItemId);
			} else {
				// Show the image needed
				if (getItem(position).is__isDeleted())
					holder.imgDelete.setVisibility(View.VISIBLE);
				else
					holder.imgDelete.setVisibility(View.INVISIBLE);
			}

		} catch (Exception ex) {
			log.RegError(ex, "setItemPropertiesAndValues");
		}
	}

	/**
	 * Gives a row image a press tint and runs its action on release. The gift image opens a popup,
	 * and the observation image opens comments or the comparison choice. Plus, minus and delete go
	 * to actionPlusMinus.
	 */
	private void imageAction(final ImageView imageView, final ViewHolder holder, final int actionImage, final int position, final String stockItemId, final View viewSelected) {
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							ImageView imageView = (ImageView) v;
							imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
							imageView.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP:

							// With price change types on, the gift image opens the quantity popup,
							// which carries the price change radios. Otherwise it opens the
							// discount, warehouse and gift popup.
							if (actionImage == IMAGE_GIF) {
								if (accountSettingDefault.getFalcon_isPriceChangeTypeActivated())
									popUpQuantitySection(holder, position, viewSelected);
								else
									popUpDiscountSection(holder, position, viewSelected);
							} else if (actionImage == IMAGE_OBS) {
								// Reads a fresh settings object keyed by
								// AccountManager.AccountId(context). With comparisons on, the
								// choice dialog opens only when the network is available, because
								// a saved comparison is sent through APISyncProvider at once.
								if (new AccountSettingDefault(activity, AccountManager.AccountId(context)).getFalcon_clientByStockItemCompareActivated()) {
									if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
										CustomMsg.showMsg(activity, "Comparación", activity.getString(R.string.loginActivity_msg_internetConextionNotFound));
									} else {
										questionEditComments(holder, position);
									}
								} else {
									editComments(holder, position);
								}
							} else
								actionPlusMinus(actionImage, holder, position, stockItemId);

						// ACTION_UP falls through to here, so the tint is removed after the action
						// just as for a cancelled touch.
						case MotionEvent.ACTION_CANCEL: {

							ImageView imageView = (ImageView) v;
							imageView.getDrawable().clearColorFilter();
							imageView.invalidate();
							break;
						}
					}
				} catch (Exception ex) {
					log.RegError(ex, "ImageAction.onTouch");
				}
				// Returning true consumes the touch so the view keeps receiving the gesture
				// through ACTION_UP; click listeners on these images do not fire.
				return true;
			}
		});
	}


	/**
	 * Opens a text dialog prefilled with the item's comment. On accept, text over 250 characters
	 * is refused with a toast and nothing is stored. Otherwise the comment is stored and set on
	 * the item, and the visible name view is refreshed.
	 */
	private void editComments(final ViewHolder holder, final int position) {
		final EditText inputProductReturn = new EditText(activity);
		inputProductReturn.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		inputProductReturn.setInputType(InputType.TYPE_CLASS_TEXT);
		inputProductReturn.setText(getItem(position).getComments());

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_tittleComment));
		alert.setMessage(activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_messageComment));
		alert.setView(inputProductReturn);
		alert.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					String comments = "";

					if (inputProductReturn.getText() != null)
						comments = inputProductReturn.getText().toString();

					if (comments.length() > 250) {
						Toast.makeText(context, activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_maxLengthComment), Toast.LENGTH_LONG).show();
					} else {
						new StockItemProvider(context).UpdateComments(getItem(position).getStockItemId(), comments);
						getItem(position).setComments(comments);

						// When the second name section is visible, txtName2 is refreshed; in every
						// other case txtName is.
						if (holder.txtName2 != null && holder.llSectionName2 != null && holder.llSectionName2.getVisibility() == View.VISIBLE) {
							holder.txtName2.setText(getItem(position).getFullName(activity, true, holder.txtName2));
						} else {
							holder.txtName.setText(getItem(position).getFullName(activity, false, holder.txtName));
						}
					}
				} catch (Exception ex) {
					log.RegError(ex, "editComments.setPositiveButton");
				}
			}
		});
		alert.setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		}).show();
	}

	/**
	 * Offers a choice between a price comparison and the normal comment dialog; the comparison
	 * needs a selected client.
	 */
	private void questionEditComments(final ViewHolder holder, final int position) {
		new AlertDialog.Builder(activity)
				.setTitle("Observaciones")
				.setMessage("¿Que desea realizar?")
				.setPositiveButton("Comparación", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Uses the client loaded when the adapter was built; with none, the
							// comparison is refused with a message.
							if (clientSelected == null) {
								CustomMsg.showMsg(activity, "Comparación", "El cliente es requerido para continuar");
							} else {
								popUpAddClientByStockItemCompare(activity, getItem(position));
							}

						} catch (Exception ex) {
							log.RegError(ex, "questionEditComments.setPositiveButton");
						}
					}
				})
				.setNegativeButton("Observaciones", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							editComments(holder, position);
						} catch (Exception ex) {
							log.RegError(ex, "questionEditComments.setPositiveButton");
						}
					}
				})
				.setNeutralButton(activity.getString(R.string.invoiceDetailStockItemAdapter_mgs_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Shows a form that compares this item's current price with another price and brand. Save
	 * validates the inputs and sends the record through APISyncProvider; Cancel only closes the
	 * form.
	 */
	private void popUpAddClientByStockItemCompare(final Activity activity, StockItem stockItem) {
		try {
			final Dialog popUpAddClientByStockItemCompareDialog = new Dialog(activity);

			// Implement the windows configuration aspects
			popUpAddClientByStockItemCompareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popUpAddClientByStockItemCompareDialog.getWindow().setGravity(Gravity.CENTER);

			popUpAddClientByStockItemCompareDialog.setContentView(R.layout.client_by_stock_item_compare_add);

			TextView lbTitle = (TextView) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_lbTitle);
			lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			TextView txtDescription = (TextView) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_txtDescription);
			TextView txtStockItemName = (TextView) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_txtStockItemName);
			txtStockItemName.setText(stockItem.getName());

			TextView txtStockItemPrice = (TextView) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_txtStockItemPrice);
			txtStockItemPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

			final Button btnSave = popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_btnSave);
			btnSave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						TextView txtDescription = (TextView) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_txtDescription);
						TextView txtStockItemPriceCompare = (TextView) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_txtStockItemPriceCompare);
						TextView txtStockItemBrand = (TextView) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_txtStockItemBrand);

						// Validation runs in this order, and the first failure is shown as a
						// GeneralException message: price present and not zero, brand present and
						// at most 50 characters, description present and at most 250. Example:
						// with a valid price, an empty brand and an empty description report only
						// the brand.
						String description = "", brand = "";
						double priceCompare = 0;

						if (txtDescription != null && txtDescription.getText() != null)
							description = txtDescription.getText().toString();

						if (txtStockItemBrand != null && txtStockItemBrand.getText() != null)
							brand = txtStockItemBrand.getText().toString();

						if (txtStockItemPriceCompare != null && txtStockItemPriceCompare.getText() != null) {
							if (txtStockItemPriceCompare.getText().length() == 0)
								throw new GeneralException("El precio es requerido");

							// A non-numeric price throws NumberFormatException, which goes to the
							// generic catch below and is logged.
							priceCompare = Double.parseDouble(txtStockItemPriceCompare.getText().toString());

							if (priceCompare == 0)
								throw new GeneralException("El precio a comparar debe ser mayor a 0");
						}

						if (brand.length() == 0)
							throw new GeneralException("La marca es requerida");

						if (brand.length() > 50)
							throw new GeneralException("La Marca no puede superar los 50 caracteres");

						if (description.length() == 0)
							throw new GeneralException("La observación es requerida");

						if (description.length() > 250)
							throw new GeneralException("La observación no puede superar los 250 caracteres");

						ClientByStockItemCompare clientByStockItemCompare = new ClientByStockItemCompare();
						// Each save builds a record with a new random UUID as its id.
						clientByStockItemCompare.setCompareId(UUID.randomUUID().toString());
						clientByStockItemCompare.setCompanyId(AccountManager.CompanyId(context));
						clientByStockItemCompare.setComments(description);
						clientByStockItemCompare.setBrand(brand);
						clientByStockItemCompare.setClientId(clientSelected.getClientId());
						clientByStockItemCompare.setStockItemId(stockItem.getStockItemId());
						// The item's side of the comparison is the price of the selected price
						// change type, the same price shown at the top of the form.
						clientByStockItemCompare.setStockItemPrice(stockItem.getPriceByChangePriceTypeSelected());
						clientByStockItemCompare.setStockItemPriceCompare(priceCompare);
						clientByStockItemCompare.setUsername(AccountManager.Username(context));
						clientByStockItemCompare.setDatetime(new Date());

						CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();

						// The dialog and the device id from CustomTelephonyManager are handed to
						// the send task along with the record.
						APISyncProvider.SendClientByStockItemCompare sendClientByStockItemCompare = new APISyncProvider.SendClientByStockItemCompare(activity, popUpAddClientByStockItemCompareDialog, customTelephonyManager.GetUUID(activity), clientByStockItemCompare);
						sendClientByStockItemCompare.execute();
					} catch (GeneralException ex) {
						CustomMsg.showMsg(activity, "Comparación", ex.getMessage());
					} catch (Exception ex) {
						new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "btnNew.onClick");
					}
				}
			});

			Button btnCancel = (Button) popUpAddClientByStockItemCompareDialog.findViewById(R.id.clientByStockItemCompareAdd_btnCancel);
			btnCancel.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popUpAddClientByStockItemCompareDialog.dismiss();
				}
			});

			popUpAddClientByStockItemCompareDialog.show();

		} catch (Exception ex) {
			log.RegError(ex, "popUpClientByStockItemCompare");
		}
	}


	/**
	 * Handles plus, minus and delete from a row. Delete first clears gift and back order, then
	 * follows the zero path. A zero result stores the -1 discount marker, marks the item not to
	 * buy and reloads the list when nothing else remains. A positive result stores the quantity
	 * and re-applies discounts. The row total and the invoice total are updated in both cases.
	 */
	private void actionPlusMinus(final int action, final ViewHolder holder, final int position, final String stockItemId) {
		SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
		double newQuantity = 0;

		try {
			switch (action) {
				case (IMAGE_DELETE):
					new StockItemProvider(context).UpdateIsGift(stockItemId, false, 0);
					getItem(position).set__isGif(false);
					getItem(position).set__giftQuantity(0);

					new StockItemProvider(context).UpdateBackOrderQuantity(stockItemId, 0, false);
					getItem(position).set__backOrderQuantity(0);
					getItem(position).set__isToBuy(false);
					break;
				case (IMAGE_MINUS):
					// The item computes the next quantity for the minus and plus buttons; the step
					// size is its own rule.
					newQuantity = getItem(position).getQuantityToBuyFromMinusButton(activity);
					break;
				case (IMAGE_PLUS):
					newQuantity = getItem(position).getQuantityToBuyFromPlusButton();
					break;
			}

			if (newQuantity <= 0) {
				// A non positive quantity is stored as zero
				newQuantity = 0;

				if (getItem(position).get__giftQuantity() <= 0 && getItem(position).get__backOrderQuantity() <= 0)
					holder.imgDelete.setVisibility(View.INVISIBLE);

				// Rehabilitar el items escondidos
				try {
					// -1 is a marker, not a discount. ApplyDiscount treats an old discount of -1
					// as a freshly cleared row, storing 0 and possibly restoring the default price
					// the next time it runs.
					new StockItemProvider(context).UpdateDiscountPercentage(stockItemId, -1, null);
					holder.txtDiscountPercentage.setText("0");

					getItem(position).set__discountPercentage(-1);
					getItem(position).set__discountTypeId(null);
				} catch (Exception ex) {
					log.RegError(ex, "actionPlusMinus");
				}


				// Marks the item not to buy with quantity 0 in storage, and drops the
				// changed-price flag on the in-memory item.
				new StockItemProvider(context).UpdateIsToBuy(stockItemId, false, 0);
				getItem(position).set__isPriceChanged(false);

				// Refresh the section when no more comprar este items
				if (getItem(position).get__giftQuantity() <= 0 && getItem(position).get__backOrderQuantity() <= 0)
					new InvoiceMainActivity.loadStocks(activity, searchText, InvoiceMainActivity.stockItemTypeSearch).execute();

			} else {
				// A positive quantity keeps delete visible and stores the new amount.
				// ApplyDiscount then picks a discount for it and updates the row's percentage and
				// price texts.
				holder.imgDelete.setVisibility(View.VISIBLE);
				new StockItemProvider(context).UpdateIsToBuy(stockItemId, true, newQuantity);

				ApplyDiscount(context, accountSettingDefault, clientSelected, newQuantity, getItem(position), getItem(position).get__discountPercentage(), holder.txtDiscountPercentage, holder.txtPrice);
			}

			// Set after ApplyDiscount, so the discount rules saw the new quantity through their
			// argument rather than from the item.
			getItem(position).set__quantityToBuy(newQuantity);

			// Same price order as in setItemPropertiesAndValues. A changed price that
			// ApplyDiscount has just set is picked up here.
			double price = accountSettingDefault.getFalcon_isPriceChangeTypeActivated() ? getItem(position).getPriceByChangePriceTypeSelected() : getItem(position).is__isPriceChanged() ? getItem(position).get__priceChanged() : getItem(position).getPrice();

			holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price * newQuantity, moneyTypeIdSign));

			new InvoiceMainActivity.loadTotalToPay(activity).execute();
		} catch (Exception ex) {
			log.RegError(ex, "actionPlusMinus");
		} finally {
			// The quantity text is refreshed even after a failure, so it shows what the item
			// holds.
			holder.txtQuantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());
		}
	}

	/**
	 * Decides a row's discount for the given quantity, and with per-client-per-item rules also its
	 * price. The result is written to StockItemProvider, the StockItem and any non-null text
	 * views. oldDiscount is the percentage before the change, and -1 means the row was just
	 * cleared, which allows a reset to 0. Exceptions are logged, never thrown.
	 */
	public static void ApplyDiscount(Context context, AccountSettingDefault accountSettingDefault, Client clientSelected, double quantityToBuy, StockItem stockItem, double oldDiscount, TextView holderTxtDiscountPercentage, TextView holderTxtPrice) {

		try {
			if (!accountSettingDefault.getFalcon_isDiscountByClientByStockItemActivated()) {
				// When discounts apply by client, only the client's percentage is shown in the
				// view; nothing is stored and the item is left unchanged.
				if (accountSettingDefault.getInvoiceMain_ApplyDiscountBy().equals("Client")) {
					if (clientSelected != null && clientSelected.getPercentOff() > 0 && holderTxtDiscountPercentage != null) {
						holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(clientSelected.getPercentOff(), null) + "%");
					}
					return;

				} else if (quantityToBuy >= stockItem.getQuantityBestPrice()) {
					// Non-positive percentages are kept as -1 so the comparisons below never pick
					// them.
					double discountByClient = -1;
					if (clientSelected != null && clientSelected.getPercentOff() > 0)
						discountByClient = clientSelected.getPercentOff();

					double discountByStockItem = -1;
					if (stockItem.getDiscountPercentage() > 0)
						discountByStockItem = stockItem.getDiscountPercentage();

					double discountToApply = -1;
					String discountTypeId = null;

					if (discountByClient > 0 && discountByClient >= discountByStockItem) {
						discountToApply = discountByClient;
						discountTypeId = new EnumAndConst().discount_type_normal_by_client;
					} else if (discountByStockItem > 0 && discountByStockItem >= discountByClient) {
						discountToApply = discountByStockItem;
						discountTypeId = new EnumAndConst().discount_type_normal_stock_item_default;
					}

					if (discountToApply > 0) {
						new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), discountToApply, discountTypeId);

						stockItem.set__discountPercentage(discountToApply);
						stockItem.set__discountTypeId(discountTypeId);

						if (holderTxtDiscountPercentage != null) {
							holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(discountToApply, null) + "%");
						}
					} else if (oldDiscount == -1) {
						new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), 0, null);
						stockItem.set__discountPercentage(0);
						stockItem.set__discountTypeId(null);

						if (holderTxtDiscountPercentage != null) {
							holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(0.0, null) + "%");
						}
					}
				} else if (oldDiscount > 0) {
					new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), 0, null);
					stockItem.set__discountPercentage(0);
					stockItem.set__discountTypeId(null);

					if (holderTxtDiscountPercentage != null) {
						holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(0.0, null) + "%");
					}
				}
			} else {
				// Per-client-per-item mode. Without a client passed in, the selected client is
				// read from ClientProvider. If that lookup throws, client stays null and only the
				// item's own discount can apply.
				Client client;

				if (clientSelected == null) {
					try {
						client = new ClientProvider(context).GetSelectedToBuy(AccountManager.companyId);
					} catch (Exception ex) {
						client = clientSelected;
					}
				} else {
					client = clientSelected;
				}

				double percentToBeApplied = -1;

				if (client != null) {
					// The provider returns the maximum policy for this client and item. It applies
					// only when the quantity reaches the policy's own best-price quantity.
					DiscountByClientByStockItem discountByClientByStockItem = new DiscountByClientByStockItemProvider(context).GetCurrentMaximumDiscount(client.getClientId(), stockItem);

					if (discountByClientByStockItem != null && quantityToBuy >= discountByClientByStockItem.getQuantityBestPrice()) {
						// Type D gives a percentage only. A percentage of 0 leaves
						// percentToBeApplied at -1, so the ordinary client and item rule below
						// runs.
						if (discountByClientByStockItem.getApplicationType().equals("D") && discountByClientByStockItem.getPercentage() > 0) {
							percentToBeApplied = discountByClientByStockItem.getPercentage();

							new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), percentToBeApplied, new EnumAndConst().discount_type_clients_by_stock_items);
							stockItem.set__discountPercentage(percentToBeApplied);
							stockItem.set__discountTypeId(new EnumAndConst().discount_type_clients_by_stock_items);

							if (holderTxtDiscountPercentage != null)
								holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(percentToBeApplied, null) + "%");
						} else if (discountByClientByStockItem.getApplicationType().equals("P") && discountByClientByStockItem.getPrice() > 0) {
							new StockItemProvider(context).UpdatePriceChangedByPolitics(stockItem.getStockItemId(), discountByClientByStockItem.getPrice());
							stockItem.set__priceChanged(discountByClientByStockItem.getPrice());
							stockItem.set__priceChangedFormatted(CustomDecimalFormat.FormatIntegerToString(discountByClientByStockItem.getPrice(), stockItem.getMoneyTypeId()));
							stockItem.set__isPriceChanged(true);

							new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), 0, new EnumAndConst().discount_type_clients_by_stock_items);
							stockItem.set__discountPercentage(0);
							stockItem.set__discountTypeId(new EnumAndConst().discount_type_clients_by_stock_items);

							if (holderTxtPrice != null)
								holderTxtPrice.setText(stockItem.get__priceChangedFormatted());

							if (holderTxtDiscountPercentage != null)
								holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(0.0, null) + "%");

							percentToBeApplied = 0;
						} else if (discountByClientByStockItem.getApplicationType().equals("A")) {
							percentToBeApplied = discountByClientByStockItem.getPercentage();

							new StockItemProvider(context).UpdatePriceChangedByPolitics(stockItem.getStockItemId(), discountByClientByStockItem.getPrice());
							stockItem.set__priceChanged(discountByClientByStockItem.getPrice());
							stockItem.set__priceChangedFormatted(CustomDecimalFormat.FormatIntegerToString(discountByClientByStockItem.getPrice(), stockItem.getMoneyTypeId()));
							stockItem.set__isPriceChanged(true);

							new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), percentToBeApplied, new EnumAndConst().discount_type_clients_by_stock_items);
							stockItem.set__discountPercentage(percentToBeApplied);
							stockItem.set__discountTypeId(new EnumAndConst().discount_type_clients_by_stock_items);

							if (holderTxtPrice != null)
								holderTxtPrice.setText(stockItem.get__priceChangedFormatted());

							if (holderTxtDiscountPercentage != null)
								holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(percentToBeApplied, null) + "%");
						}
					} else {
						// No policy, or the quantity is below it. The default price is restored
						// when there is no policy at all. It is also restored when the policy is a
						// non-empty type other than D and the price is currently changed. Example:
						// an A policy needing 12 units, with 5 bought and a changed price, puts
						// the default or list price back.
						if (discountByClientByStockItem == null || (discountByClientByStockItem != null && !discountByClientByStockItem.getApplicationType().equals("") && !discountByClientByStockItem.getApplicationType().equals("D") && stockItem.is__isPriceChanged()))
							RestorePrice(stockItem, client.getClientId(), context);
					}
				}


				// Runs when no policy set a percentage. It uses the same larger-of-client-and-item
				// rule as the other mode, except that the item's percentage counts only at or
				// above its best-price quantity.
				if (percentToBeApplied == -1) {
					double percentByClient = -1;
					if (client != null && client.getPercentOff() > 0)
						percentByClient = client.getPercentOff();

					double percentByStockItem = -1;
					if (stockItem.getDiscountPercentage() > 0 && quantityToBuy >= stockItem.getQuantityBestPrice())
						percentByStockItem = stockItem.getDiscountPercentage();

					double discountToApply = -1;
					String discountTypeId = null;

					if (percentByClient > 0 && percentByClient >= percentByStockItem) {
						discountToApply = percentByClient;
						discountTypeId = new EnumAndConst().discount_type_normal_by_client;
					} else if (percentByStockItem > 0 && percentByStockItem >= percentByClient) {
						discountToApply = percentByStockItem;
						discountTypeId = new EnumAndConst().discount_type_normal_stock_item_default;
					}

					if (discountToApply > 0) {
						new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), discountToApply, discountTypeId);
						stockItem.set__discountPercentage(discountToApply);
						stockItem.set__discountTypeId(discountTypeId);

						if (holderTxtDiscountPercentage != null)
							holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(discountToApply, null) + "%");
					} else if (oldDiscount == -1 || (percentToBeApplied == -1 && oldDiscount > 0)) {
						new StockItemProvider(context).UpdateDiscountPercentage(stockItem.getStockItemId(), 0, null);
						stockItem.set__discountPercentage(0);
						stockItem.set__discountTypeId(null);

						if (holderTxtDiscountPercentage != null)
							holderTxtDiscountPercentage.setText(CustomDecimalFormat.FormatIntegerToString(0.0, null) + "%");
					}

					// A freshly cleared row (marker -1) whose price differs from its default gets
					// its default price back, including any list price for the client (none
					// without a client, as no list is given to an empty client id).
					if (oldDiscount == -1 && (stockItem.is__isPriceChanged() || stockItem.getPrice() != stockItem.get__defaultPrice()))
						RestorePrice(stockItem, client != null ? client.getClientId() : "", context);
				}
			}
		} catch (Exception ex) {
			// Errors from the providers and from RestorePrice end here and are only logged, so
			// callers continue with whatever part of the update was done.
			new CustomError(context, LOG_TAG).RegError(ex, "ApplyDiscount");
		}
	}

	/**
	 * Clears the stored price change and resets price and money type to the item's defaults. If
	 * StockItemListPriceDetailProvider then has list prices for this item and client, the first
	 * one is applied as a list-price change and stored. Errors are logged and rethrown to the
	 * caller.
	 */
	public static void RestorePrice(StockItem stockItem, String clientId, Context context) throws Exception {
		try {
			new StockItemProvider(context).ClearPriceChanged(stockItem);

			stockItem.setPrice(stockItem.get__defaultPrice());
			stockItem.setMoneyTypeId(stockItem.get__defaultMoneyTypeId());

			stockItem.setPriceFormatted(CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice(), stockItem.getMoneyTypeId()));
			stockItem.set__priceChanged(0);
			stockItem.set__priceChangedFormatted(CustomDecimalFormat.FormatIntegerToString(0, stockItem.getMoneyTypeId()));
			stockItem.set__isPriceChanged(false);
			stockItem.setPriceChangeTypeId(null);
			stockItem.set__isPriceChangedByListPrice(false);

			// Only the first detail returned is used, so the provider's ordering decides which
			// list price applies.
			List<StockItemListPriceDetail> stockItemListPriceDetails = new StockItemListPriceDetailProvider(context).GetDetailsByItem(stockItem, clientId);

			if (stockItemListPriceDetails.size() > 0) {
				stockItem.set__priceChanged(stockItemListPriceDetails.get(0).getPrice());
				stockItem.set__priceChangedFormatted(stockItemListPriceDetails.get(0).getPriceFormatted());
				stockItem.set__isPriceChanged(true);
				stockItem.set__isPriceChangedByListPrice(true);
				stockItem.setPriceChangeTypeId(new EnumAndConst().price_change_type_rosejo_by_list_prices);

				new StockItemProvider(context).UpdatePriceChangedByListPriceDetail(stockItem.getStockItemId(), stockItem.get__priceChanged());
			}
		} catch (Exception ex) {
			new CustomError(context, LOG_TAG).RegError(ex, "RestorePrice");
			throw ex;
		}
	}

	/**
	 * Attaches the row's long-click editors: typed quantity always, price when one of two price
	 * settings is on, and discount percentage when one of two discount settings is on. Each dialog
	 * validates, stores through StockItemProvider, updates the item and the row, then recalculates
	 * the invoice total.
	 */
	private void textViewAction(final ViewHolder holder, final int position, final String stockItemId) {
		holder.txtQuantityToBuy.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				try {
					final EditText input = new EditText(activity);
					input.setKeyListener(new CustomDigitsKeyListener(false, true));

					new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_quantity))
							.setView(input)
							.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										if (input.length() == 0)
											return;

										double price = accountSettingDefault.getFalcon_isPriceChangeTypeActivated() ? getItem(position).getPriceByChangePriceTypeSelected() : getItem(position).is__isPriceChanged() ? getItem(position).get__priceChanged() : getItem(position).getPrice();

										SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
										// Same parsing, two-decimal rounding and 999999.99 cap as
										// the back order dialog.
										double quantity = Double.parseDouble(input.getText().toString());

										quantity = Math.round(quantity * 100) / 100.0;

										if (quantity > 999999.99) {
											Toast.makeText(context, context.getString(R.string.invoiceDetailStockItemAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
											return;
										}

										// The item's own validation can refuse the value, and the
										// dialog then closes without changes.
										if (!getItem(position).isValidStockItemValidationOfQuantityToBuy(quantity, activity))
											return;

										boolean isToBuy = quantity > 0 ? true : false;

										// Remplazar el descuento solo cuando elige 0.
										if (isToBuy) {
											// A positive quantity shows the delete image and
											// re-applies discounts before the quantity is stored.
											// The client argument is null, so on the
											// per-client-per-item path ApplyDiscount looks up the
											// selected client itself.
											holder.imgDelete.setVisibility(View.VISIBLE);
											ApplyDiscount(context, accountSettingDefault, null, quantity, getItem(position), getItem(position).getDiscountPercentage(), holder.txtDiscountPercentage, holder.txtPrice);
											new StockItemProvider(context).UpdateIsToBuy(stockItemId, isToBuy, quantity);
										} else {
											// For a typed zero, isToBuy ends false when a gift or
											// back order remains; with nothing left it ends true
											// and the delete image hides. The -1 discount marker
											// is stored either way.
											if (getItem(position).get__giftQuantity() > 0 || getItem(position).get__backOrderQuantity() > 0) {
												isToBuy = false;
											} else {
												isToBuy = true; // reactivar pa cambiar un false a true por la propiedad to buy
												holder.imgDelete.setVisibility(View.INVISIBLE);
											}

											try {
												new StockItemProvider(context).UpdateDiscountPercentage(getItem(position).getStockItemId(), -1, null);

												getItem(position).set__discountPercentage(-1);
												getItem(position).set__discountTypeId(null);
											} catch (Exception ex) {
												log.RegError(ex, "textViewAction");
											}

											new StockItemProvider(context).UpdateIsToBuy(stockItemId, isToBuy, quantity);

											// The extra total and list reload run only when the
											// owner enabled them with
											// setRefreshTotalAfterChangeQuantities.
											if (refreshTotalAfterChangeQuantities) {
												new InvoiceMainActivity.loadTotalToPay(activity).execute();

												if (getItem(position).get__giftQuantity() <= 0 && getItem(position).get__backOrderQuantity() <= 0)
													new InvoiceMainActivity.loadStocks(activity, searchText, InvoiceMainActivity.stockItemTypeSearch).execute();
											}
										}

										// The quantity is set on the item after the storage calls,
										// so a failure above leaves the item's quantity unchanged.
										getItem(position).set__quantityToBuy(quantity);
										getItem(position).set__isToBuy(isToBuy);

										holder.txtQuantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());
										holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price * quantity, moneyTypeIdSign));

										new InvoiceMainActivity.loadTotalToPay(activity).execute();


									} catch (Exception ex) {
										log.RegError(ex, "reservedQuantity.setOnLongClickListener");
									}
								}
							}).setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
						}
					}).show();
				} catch (Exception ex) {
					log.RegError(ex, "TextViewAction.onLongClick");
				}
				return false;
			}
		});
		// Free price entry: the value is rounded to two decimals and capped at 99999999.99. It is
		// checked against price2 when both that restriction and price change types are on, and
		// against the lowest list price when that restriction is on. Example: with price2 at 8.00,
		// typing 7.50 is refused.
		if (accountSettingDefault.getInvoiceMain_isPriceChanged()) {
			holder.txtPrice.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final EditText input = new EditText(activity);
					input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
					input.setKeyListener(new CustomDigitsKeyListener(false, true));

					new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_price))
							.setView(input)
							.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										if (input.length() == 0)
											return;

										double price = Double.parseDouble(input.getText().toString());

										price = Math.round(price * 100) / 100.0;

										if (price > 99999999.99) {
											Toast.makeText(context, context.getString(R.string.invoiceDetailStockItemAdapter_msg_priceValidation), Toast.LENGTH_LONG).show();
											return;
										}

										if (accountSettingDefault.getFalcon_isPriceChangeGreaterThanPrice2RestrictionActivated()) {
											if (accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {
												if (price < getItem(position).getPrice2()) {
													Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.customFindByView_msg_priceMayor) + " " + getItem(position).getPrice2Formatted(), Toast.LENGTH_LONG).show();
													return;
												}
											}
										}
										if (accountSettingDefault.getInvoiceMain_changePriceGreaterThanListPriceActivated()) {

											if (price < new StockItemListPriceDetailProvider(context).GetLessPrice(getItem(position).getStockItemId())) {
												Toast.makeText(activity.getApplicationContext(), "El precio no puede ser menor al precio menor de las listas de precios", Toast.LENGTH_LONG).show();
												return;
											}
										}

										if (accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {
											// With price change types on, the type is switched to
											// the public register type as well, both in storage
											// and on the item.
											new StockItemProvider(context).UpdatePriceChangeTypeId(getItem(position).getStockItemId(), new EnumAndConst().price_change_type_price_sale_public_register);

											getItem(position).setPriceChangeTypeId(new EnumAndConst().price_change_type_price_sale_public_register);
										}

										new StockItemProvider(context).UpdatePriceChanged(getItem(position).getStockItemId(), price);

										getItem(position).set__priceChanged(price);
										// The formatted price carries the currency sign in front
										// of the formatted number.
										getItem(position).set__priceChangedFormatted(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price, moneyTypeIdSign));
										getItem(position).set__isPriceChanged(true);

										holder.txtPrice.setText(getItem(position).get__priceChangedFormatted());
										holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price * getItem(position).get__quantityToBuy(), moneyTypeIdSign));

										new InvoiceMainActivity.loadTotalToPay(activity).execute();

									} catch (Exception ex) {
										log.RegError(ex, "holder.txtBasePrice.setOnLongClickListener");
									}
								}
							}).setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
					return false;
				}
			});
		} else if (accountSettingDefault.getCatalogMain_isPriceChangedByListPriceItem()) {
			holder.txtPrice.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog
							.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_changePrice))
							.setMessage(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_changePriceQuestion))
							.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_listPrices), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										new CustomFindByView(activity);
										// The list price popup receives the row's price and total
										// views, so a chosen price shows at once.
										CustomFindByView.popUpListPriceByItemSection(activity, stockItems.get(position), holder.txtPrice, null, holder.txtTotal);
										dialog.dismiss();
									} catch (Exception ex) {
										dialog.cancel();
										log.RegError(ex, "PrintBluetoothInvoiceWithQuestion.setOnClickListener");
									}
								}
							})
							.setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_digitAmmount), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									final EditText input = new EditText(activity);
									input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
									input.setKeyListener(new CustomDigitsKeyListener(false, true));

									new AlertDialog.Builder(activity)
											.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_price))
											.setView(input)
											.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													try {
														if (input.length() == 0)
															return;

														SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
														double price = Double.parseDouble(input.getText().toString());

														price = Math.round(price * 100) / 100.0;

														if (price > 99999999.99) {
															Toast.makeText(activity.getApplicationContext(), context.getString(R.string.invoiceDetailStockItemAdapter_msg_priceValidation), Toast.LENGTH_LONG).show();
															return;
														}

														// Example: with a lowest list price of 5.00, typing
														// 4.90 is refused.
														if (price < new StockItemListPriceDetailProvider(activity.getApplicationContext()).GetLessPrice(getItem(position).getStockItemId())) {
															Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceDetailStockItemAdapter_msg_priceMustBeMayor) + " " + getItem(position).getPrice2Formatted(), Toast.LENGTH_LONG).show();
															return;
														}

														StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
														stockItemProvider.UpdatePriceChangeTypeId(getItem(position).getStockItemId(), new EnumAndConst().price_change_type_price_sale_public_register);
														stockItemProvider.UpdatePriceChanged(getItem(position).getStockItemId(), price);

														getItem(position).setPriceChangeTypeId(new EnumAndConst().price_change_type_price_sale_public_register);
														getItem(position).set__priceChanged(price);
														getItem(position).set__priceChangedFormatted(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price, moneyTypeIdSign));
														getItem(position).set__isPriceChanged(true);

														holder.txtPrice.setText(getItem(position).get__priceChangedFormatted());
														holder.txtTotal.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(price * getItem(position).get__quantityToBuy(), moneyTypeIdSign));

														new InvoiceMainActivity.loadTotalToPay(activity).execute();

													} catch (Exception ex) {
														log.RegError(ex, "holder.txtBasePrice.setOnLongClickListener");
													}
												}
											}).setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();
								}
							}).show();
					return false;
				}
			});
		}

		// Free discount entry accepts any percentage up to 99.99 after two-decimal rounding. The
		// stored total discount is the unit price (the changed price if set) times the percentage,
		// with a discount amount of 0 and the user-change type.
		if (accountSettingDefault.getInvoiceMain_isDiscountPercentageChanged()) {
			holder.txtDiscountPercentage.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final EditText input = new EditText(activity);
					input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
					input.setKeyListener(new CustomDigitsKeyListener(false, true));

					new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_discount))
							.setView(input)
							.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										if (input.length() == 0)
											return;

										double percentageDiscount = Double.parseDouble(input.getText().toString());

										percentageDiscount = Math.round(percentageDiscount * 100) / 100.0;

										if (percentageDiscount > 99.99) {
											Toast.makeText(context, context.getString(R.string.invoiceDetailStockItemAdapter_msg_discountValidation), Toast.LENGTH_LONG).show();
											return;
										}

										double price = getItem(position).is__isPriceChanged() ? getItem(position).get__priceChanged() : getItem(position).getPrice();
										double totalDiscount = price * percentageDiscount;

										StockItemProvider stockItemProvider = new StockItemProvider(context);
										stockItemProvider.UpdateDiscountByStockItem(getItem(position).getStockItemId(), percentageDiscount, 0, totalDiscount, new EnumAndConst().discount_type_change_price_by_user.toString());

										getItem(position).set__discountAmount(0);
										getItem(position).set__discountPercentage(percentageDiscount);
										getItem(position).set__totalDiscount(totalDiscount);
										getItem(position).set__discountTypeId(new EnumAndConst().discount_type_change_price_by_user.toString());

										holder.txtDiscountPercentage.setText(percentageDiscount + "%");

										new InvoiceMainActivity.loadTotalToPay(activity).execute();
									} catch (Exception ex) {
										log.RegError(ex, "txtDiscountPercentage");
									}
								}
							}).setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).show();
					return false;
				}
			});
		} else if (accountSettingDefault.getInvoiceMain_isDiscountPercentageChangedLessThanAssigned()) {
			holder.txtDiscountPercentage.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final EditText input = new EditText(activity);
					input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
					input.setKeyListener(new CustomDigitsKeyListener(false, true));

					new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_discount))
							.setView(input)
							.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_acceptBtn),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											try {
												if (input.length() == 0)
													return;

												double percentageDiscount = Double.parseDouble(input.getText().toString());

												percentageDiscount = Math.round(percentageDiscount * 100) / 100.0;

												if (percentageDiscount > 99.99) {
													Toast.makeText(context, context.getString(R.string.invoiceDetailStockItemAdapter_msg_discountValidation), Toast.LENGTH_LONG).show();
													return;
												}

												if (percentageDiscount >= getItem(position).get__discountPercentage()) {
													Toast.makeText(context, context.getString(R.string.invoiceDetailStockItemAdapter_msg_discountValidationLessThanAssigned), Toast.LENGTH_LONG).show();
													return;
												}

												double price = getItem(position).is__isPriceChanged() ? getItem(position).get__priceChanged() : getItem(position).getPrice();
												double totalDiscount = price * percentageDiscount;

												StockItemProvider stockItemProvider = new StockItemProvider(context);
												stockItemProvider.UpdateDiscountByStockItem(getItem(position).getStockItemId(), percentageDiscount, 0, totalDiscount, new EnumAndConst().discount_type_change_price_by_user.toString());

												getItem(position).set__discountAmount(0);
												getItem(position).set__discountPercentage(percentageDiscount);
												getItem(position).set__totalDiscount(totalDiscount);
												getItem(position).set__discountTypeId(new EnumAndConst().discount_type_change_price_by_user.toString());

												holder.txtDiscountPercentage.setText(percentageDiscount + "%");

												new InvoiceMainActivity.loadTotalToPay(activity).execute();
											} catch (Exception ex) {
												log.RegError(ex, "txtDiscountPercentage");
											}
										}
									}).setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setNeutralButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_restoreDiscountBtn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Passing -1 as the old discount lets ApplyDiscount reset the
									// discount to 0 when no rule qualifies, and possibly restore
									// the default price.
									ApplyDiscount(context, accountSettingDefault, clientSelected, getItem(position).get__quantityToBuy(), getItem(position), -1, holder.txtDiscountPercentage, holder.txtPrice);

									new InvoiceMainActivity.loadTotalToPay(activity).execute();
								}
							}).show();
					return false;
				}
			});
		}
	}

	/**
	 * Same press-tint touch pattern as backOrderImageAction, running giftActionPlusMinus on
	 * release.
	 */
	private void giftImageAction(final ImageView imageView, final TextView txtGiftQuantities, final ViewHolder holder, final int actionImage, final int position, final String stockItemId, final View viewSelected) {
		imageView.getLayoutParams().height = targetImagePlusMinusSize;
		imageView.getLayoutParams().width = targetImagePlusMinusSize;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							ImageView imageView = (ImageView) v;
							imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
							imageView.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP:
							// Falls through to ACTION_CANCEL so the tint clears after the action.
							giftActionPlusMinus(actionImage, txtGiftQuantities, holder, position, stockItemId);
						case MotionEvent.ACTION_CANCEL: {
							ImageView imageView = (ImageView) v;
							imageView.getDrawable().clearColorFilter();
							imageView.invalidate();
							break;
						}
					}
				} catch (Exception ex) {
					log.RegError(ex, "giftImageAction.onTouch");
				}
				return true;
			}
		});
	}

	/**
	 * Steps the gift quantity by one with a floor of 1, not 0. At 1 the storage call gets a false
	 * flag; above 1 it gets a true flag and the delete image shows. Example: 2 minus one stores 1
	 * with false; 1 plus one stores 2 with true. The item's gift flag itself is not changed here.
	 */
	private void giftActionPlusMinus(final int action, final TextView txtGiftQuantity, final ViewHolder holder, final int position, String stockItemId) {
		SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
		double result = getItem(position).get__giftQuantity();

		switch (action) {
			case (IMAGE_PLUS):
				result++;
				break;
			case (IMAGE_MINUS):
				result--;
				break;
		}

		try {
			boolean isToBuy;

			if (result <= 1) {
				result = 1;
				isToBuy = false;
				new StockItemProvider(context).UpdateIsGift(stockItemId, isToBuy, result);
			} else {
				isToBuy = true;
				holder.imgDelete.setVisibility(View.VISIBLE);
				new StockItemProvider(context).UpdateIsGift(stockItemId, isToBuy, result);
			}

			getItem(position).set__giftQuantity(result);
		} catch (Exception ex) {

		} finally {
			// Both texts refresh from the item even after a failure.
			holder.txtQuantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());
			txtGiftQuantity.setText(getItem(position).get__giftQuantityFormatted());
		}
	}

	/**
	 * Attaches a long-click editor for the gift quantity. A typed value is rounded to two decimals
	 * and capped at 999999.99, and zero is refused with a message. A positive value is stored with
	 * the gift flag on, shows the delete image and recalculates the invoice total.
	 */
	private void giftTextViewAction(final ViewHolder holder, final TextView txtGiftQuantity, final int position) {
		txtGiftQuantity.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				try {
					final EditText input = new EditText(activity);
					input.setKeyListener(new CustomDigitsKeyListener(false, true));

					new AlertDialog.Builder(activity)
							.setTitle(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_quantity))
							.setView(input)
							.setPositiveButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										if (input.length() == 0)
											return;

										double quantity = Double.parseDouble(input.getText().toString());

										quantity = Math.round(quantity * 100) / 100.0;

										if (quantity > 999999.99) {
											Toast.makeText(context, context.getString(R.string.invoiceDetailStockItemAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
											return;
										}

										boolean isToBuy;

										// Zero is refused here, so only positive values go on to
										// be stored.
										if (quantity == 0) {
											Toast.makeText(context, context.getString(R.string.invoiceDetailStockItemAdapter_msg_giftQuantityRequired), Toast.LENGTH_LONG).show();
											return;
										} else if (quantity == 0) {
											if (getItem(position).get__quantityToBuy() <= 0 && getItem(position).get__backOrderQuantity() <= 0)
												holder.imgDelete.setVisibility(View.INVISIBLE);

											isToBuy = false;
											new StockItemProvider(context).UpdateIsGift(getItem(position).getStockItemId(), isToBuy, quantity);

											// Refresh the section when no more regalar
											if (refreshTotalAfterChangeQuantities) {
												new InvoiceMainActivity.loadTotalToPay(activity).execute();

												if (getItem(position).get__quantityToBuy() <= 0)
													new InvoiceMainActivity.loadStocks(activity, searchText, InvoiceMainActivity.stockItemTypeSearch).execute();
											}
										} else {
											isToBuy = true;
											holder.imgDelete.setVisibility(View.VISIBLE);
											new StockItemProvider(context).UpdateIsGift(getItem(position).getStockItemId(), isToBuy, quantity);
										}

										getItem(position).set__giftQuantity(quantity);
										getItem(position).set__isGif(isToBuy);

										txtGiftQuantity.setText(getItem(position).get__giftQuantityFormatted());
										holder.txtQuantityToBuy.setText(getItem(position).get__realQuantityToBuyFormatted());

										new InvoiceMainActivity.loadTotalToPay(activity).execute();
									} catch (Exception ex) {
										log.RegError(ex, "txtGiftQuantity.setOnLongClickListener");
									}
								}
							}).setNegativeButton(activity.getString(R.string.invoiceDetailStockItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
						}
					}).show();
				} catch (Exception ex) {
					log.RegError(ex, "giftTextViewAction.onLongClick");
				}
				return false;
			}
		});
	}

	/**
	 * Lets the owner turn on the extra total and list reload after a typed zero quantity; the plus
	 * and minus buttons do not read it.
	 */
	public void setRefreshTotalAfterChangeQuantities(boolean refreshTotalAfterChangeQuantities) {
		this.refreshTotalAfterChangeQuantities = refreshTotalAfterChangeQuantities;
	}
}
