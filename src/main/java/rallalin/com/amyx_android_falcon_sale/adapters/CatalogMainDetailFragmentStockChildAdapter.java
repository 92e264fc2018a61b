/*
 * Shows the child stock items of one catalog entry in a list and lets the user flag each item to
 * buy, to email or to review. Each change is written to the local database through
 * StockItemProvider and copied onto the in-memory StockItem. getView inflates a phone or tablet
 * row, caches its views in a ViewHolder and fills them through setItemPropertiesAndValues, which
 * also binds the icon touch handlers. Touching the shopping icon opens a quantity dialog whose
 * plus/minus icons, long-press editors and back-order controls update the item. Afterwards the
 * checkIfStockParentChanged methods recompute the parent entry's flags and icons from the whole
 * child list.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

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

public class CatalogMainDetailFragmentStockChildAdapter extends BaseAdapter {

	private static String LOG_TAG = "CatalogMainDetailFragmentStockChildAdapter";

	/**
	 * Set once in initialize from SessionManager; it picks the phone layouts and decides whether
	 * the phone-only holder views exist.
	 */
	boolean isPhone = false;
	private List<StockItem> stockItems;
	private Context context;
	private Activity activity;
	CustomError log;
	/**
	 * Holds the quantity dialog most recently opened by popUpQuantitySection; each new popup
	 * replaces it, and the long-press editors and actionPlusMinus dismiss it.
	 */
	Dialog quantitySectionDialog = null;
	/**
	 * Points at the quantity field of the open dialog so actionPlusMinus can echo the new quantity
	 * into it; it stays null until the first popup.
	 */
	EditText editQuantityToBuyOptional = null;
	AccountSettingDefault accountSettingDefault;
	/**
	 * Derived from the first item's money type in initialize; with an empty list it keeps its
	 * empty initial value.
	 */
	String moneyTypeIdSign = "";

	/**
	 * The parent entry's icons and item, supplied only by the first constructor; in the other
	 * constructors they stay null and the checkIfStockParentChanged methods do nothing.
	 */
	ImageView imgToBuySelected = null;
	ImageView imgToSendEmailSelected = null;
	ImageView imgToReviewSelected = null;
	StockItem stockItemSelected = null;
	/**
	 * Loaded only by the first constructor and passed to the discount pass in
	 * setItemPropertiesAndValues; the quantity handlers pass null instead.
	 */
	Client clientSelected = null;
	/**
	 * Copied from AccountManager.userRoleIsReviewPrices; when false the review icon is never
	 * looked up, shown or bound.
	 */
	private boolean isToBuyPreviewShowed = false;
	/**
	 * Action codes that imageAction dispatches on touch-up; PLUS and MINUS are bound only to the
	 * dialog's icons, the other three to row icons.
	 */
	private static final int IMAGE_EMAIL = 1;
	private static final int IMAGE_SHOPPING = 2;
	private static final int IMAGE_PLUS = 3;
	private static final int IMAGE_MINUS = 4;
	private static final int IMAGE_REVIEW = 5;
	LayoutInflater inflater;
	/**
	 * Set only by the second constructor; when it is BySendEmail, most edits raise
	 * SessionManager.isRefreshStockOnCatalogMainBaseResume.
	 */
	private CustomTypes.StockGroupItemAdapter stockGroupItemAdapterType;

	/**
	 * Caches a row's views so a recycled row skips the lookups; lbPrice, lbQuantityStock and
	 * llQuantityStockSection are filled only on phones, and imgToReview only when
	 * isToBuyPreviewShowed.
	 */
	static class ViewHolder {
		TextView txtCode;
		TextView txtAdditionalCode;
		TextView txtPriceNormalOffer;
		TextView txtName;
		TextView txtQuantityStock;
		TextView txtPrice;
		ImageView imgToBuy;
		ImageView imgToSendEmail;
		ImageView imgToReview;
		//for phone
		TextView lbPrice;
		TextView lbQuantityStock;
		LinearLayout llQuantityStockSection;
	}

	/**
	 * Used for a parent entry whose icons mirror the children; stockItemSelected must not be null
	 * because it is dereferenced here. The parent's email flag is set to true on construction
	 * before any child is checked.
	 */
	public CatalogMainDetailFragmentStockChildAdapter(Activity activity, List<StockItem> stockItems, ImageView imgToBuySelected, ImageView imgToSendEmailSelected, ImageView imgToReviewSelected, StockItem stockItemSelected){
		initialize(activity, stockItems);
		this.imgToBuySelected = imgToBuySelected;
		this.imgToSendEmailSelected = imgToSendEmailSelected;
		this.imgToReviewSelected = imgToReviewSelected;
		this.stockItemSelected = stockItemSelected;
		stockItemSelected.set__isToSendEmail(true);

		// The client lookup runs after initialize, so only later discount passes see it; any
		// failure is ignored and clientSelected stays null.
		try{
			ClientProvider clientProvider = new ClientProvider(context);
			clientSelected = clientProvider.GetSelectedToBuy(AccountManager.companyId);
		}catch(Exception e){}
	}

	/**
	 * Variant without parent icons that records the adapter type used to decide whether edits
	 * request a stock refresh.
	 */
	public CatalogMainDetailFragmentStockChildAdapter(Activity activity, List<StockItem> stockItems, CustomTypes.StockGroupItemAdapter stockGroupItemAdapterType){
		initialize(activity, stockItems);

		this.stockGroupItemAdapterType = stockGroupItemAdapterType;
	}

    public CatalogMainDetailFragmentStockChildAdapter(Activity activity, List<StockItem> stockItems){
    	initialize(activity, stockItems);
    }

    /**
     * Shared setup for every constructor; the application context is used for services and
     * providers, while the activity is kept for dialogs, strings and view lookups.
     */
    private void initialize(Activity activity, List<StockItem> stockItems){
    	context = activity.getApplicationContext();
    	isPhone = SessionManager.isPhone(context);
        this.activity = activity;
        this.stockItems = stockItems;

        isToBuyPreviewShowed = AccountManager.userRoleIsReviewPrices;
        // The size check keeps get(0) from running on an empty list.
        if(stockItems.size() > 0)
        	moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(this.stockItems.get(0).getMoneyTypeId());

        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        log = new CustomError(context, LOG_TAG);

        // Reads the account defaults once; every row and handler reads its display and behaviour
        // switches from this object.
        accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
        // Runs a discount pass per item with its current quantity and discount percentage, passing
        // no price TextView, unlike the later calls that pass holder.txtPrice.
        for (StockItem _item : this.stockItems){
        	InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, clientSelected, _item.get__quantityToBuy(), _item, _item.get__discountPercentage(), null, null);
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
		View rowView = convertView;
        // A new row is built only when there is nothing to recycle: phone layout on phones,
        // otherwise the xlarge template when column names are shown and the xsmall one when not.
        if(convertView==null) {
			try{
				if (isPhone){
					rowView = inflater.inflate(R.layout.catalog_main_detail_fragment_stock_template_phone, null);
				}else {
					if(SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_showColumnName())
						rowView = inflater.inflate(R.layout.catalog_main_detail_fragment_stock_template_xlarge, null);
					else
						rowView = inflater.inflate(R.layout.catalog_main_detail_fragment_stock_template_xsmall, null);
				}

				CustomFindByView cfbv = new CustomFindByView(rowView, activity);
				holder = new ViewHolder();
				holder.imgToBuy = cfbv.getImageView(R.id.catalogMainDetailFragmentStockTemplate_imgIsToBuy);
				holder.imgToSendEmail = cfbv.getImageView(R.id.catalogMainDetailFragmentStockTemplate_imgIsToSendEmail);
				// A size of zero or less keeps the icon sizes from the layout; a positive value
				// forces both width and height to it.
				if(SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize() > 0){
					holder.imgToBuy.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
					holder.imgToBuy.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
					holder.imgToSendEmail.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
					holder.imgToSendEmail.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
				}
				// The review icon is looked up only under this flag, and
				// setItemPropertiesAndValues reads it under the same flag, so it is never touched
				// while null.
				if(isToBuyPreviewShowed) {
					holder.imgToReview = cfbv.getImageView(R.id.catalogMainDetailFragmentStockTemplate_imgIsToReview);
					holder.imgToReview.setVisibility(View.VISIBLE);
					if(SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize() > 0){
						holder.imgToReview.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
						holder.imgToReview.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize();
					}
				}
				holder.txtCode = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_txtCode, false);
				// Code and additional-code visibility are fixed when the row is built, since the
				// account settings do not change per item.
				if(this.accountSettingDefault.getCatalogMain_isHiddenCodeActivated())
					holder.txtCode.setVisibility(View.GONE);
				else
					holder.txtCode.setVisibility(View.VISIBLE);
				holder.txtAdditionalCode = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_txtAdditionalCode, false);
				if(this.accountSettingDefault.getStockItem_isAdditionalCodeShowed())
					holder.txtAdditionalCode.setVisibility(View.VISIBLE);
				else
					holder.txtAdditionalCode.setVisibility(View.GONE);
				holder.txtPriceNormalOffer = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_txtPriceNormalOffer, false);
				holder.txtName = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_txtName, false);
				holder.txtQuantityStock = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_txtQuantityStock, false);
				if(isPhone) {
					holder.lbPrice = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_lbPrice, true);
					holder.lbQuantityStock = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_lbQuantityStock, true);
					holder.llQuantityStockSection = cfbv.getLinearLayout(R.id.catalogMainDetailFragmentStockTemplate_llQuantityStockSection);
				}
				// The stock column and, on phones, its label and section share one switch so they
				// appear or disappear together.
				if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
					holder.txtQuantityStock.setVisibility(View.VISIBLE);
					if(isPhone) {
						holder.lbQuantityStock.setVisibility(View.VISIBLE);
						holder.llQuantityStockSection.setVisibility(View.VISIBLE);
					}
				}else{
					holder.txtQuantityStock.setVisibility(View.GONE);
					if(isPhone) {
						holder.lbQuantityStock.setVisibility(View.GONE);
						holder.llQuantityStockSection.setVisibility(View.GONE);
					}
				}
				holder.txtPrice = cfbv.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStockTemplate_txtPrice, false);
				// Storing the holder on the row lets the recycle branch below fetch it instead of
				// looking the views up again.
				rowView.setTag(holder);
				
			}catch (Exception ex){
				this.log.RegError(ex, "getView");
				return rowView;
			}
        }else{
			try {
				holder = (ViewHolder) rowView.getTag();
			}catch (Exception ex){
				this.log.RegError(ex, "getView");
				return rowView;
			}
        }

		// Binding runs for both new and recycled rows, since a recycled row still shows the
		// previous item's values.
		try {
			String stockItemIdSelected = this.getItem(position).getStockItemId();
			this.setItemPropertiesAndValues(holder, position, stockItemIdSelected, rowView);
		}catch (Exception ex){
			this.log.RegError(ex, "getView");
		}

        return rowView;
    }

    /**
     * Writes every field and icon on each bind; each condition sets both outcomes (shown or gone,
     * green or sky) so nothing from a recycled row's earlier item survives.
     */
    private void setItemPropertiesAndValues(ViewHolder holder, int position, final String stockItemIdSelected, final View rowView){
		try{
			StockItem _stockItem = this.getItem(position);
			holder.txtName.setText(_stockItem.getName());
			holder.txtCode.setText(_stockItem.getCode());
			if(this.accountSettingDefault.getStockItem_isAdditionalCodeShowed())
				holder.txtAdditionalCode.setText(_stockItem.getAdditionalCodeFormattedWithAsterisk());
			holder.txtPriceNormalOffer.setText(_stockItem.getPriceNormalOfferFormattedWithAsterisk());
			if (_stockItem.getPriceNormalOffer() > 0)
				holder.txtPriceNormalOffer.setVisibility(View.VISIBLE);
			else
				holder.txtPriceNormalOffer.setVisibility(View.GONE);
			// A discount percentage of -1 marks an item whose discount has not been computed, for
			// example after its quantity dropped to zero; the pass then runs with the row's price
			// view.
			if(_stockItem.get__discountPercentage() == -1d)
				InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, clientSelected, _stockItem.get__quantityToBuy(), _stockItem, _stockItem.get__discountPercentage(), null, holder.txtPrice);
			// With price-change types on, the selected type's price is shown; otherwise a manually
			// changed price wins over the plain price.
			if(accountSettingDefault.getFalcon_isPriceChangeTypeActivated())
				holder.txtPrice.setText(_stockItem.getPriceByChangePriceTypeSelectedFormatted());
			else {
				if (_stockItem.is__isPriceChanged())
					holder.txtPrice.setText(_stockItem.get__priceChangedFormatted());
				else
					holder.txtPrice.setText(_stockItem.getPriceFormatted());
			}
			holder.txtQuantityStock.setText(_stockItem.getQuantityFormatted());

			//Actions
			if (this.getItem(position).is__isToBuy())
				holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail_list);
			else
				holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail_list);
			// Clears any pressed tint left on the reused drawable by the touch handler.
			holder.imgToBuy.getDrawable().clearColorFilter();

			if (this.getItem(position).is__isToSendEmail())
				holder.imgToSendEmail.setImageResource(R.drawable.ic_action_mail_green_detail_list);
			else
				holder.imgToSendEmail.setImageResource(R.drawable.ic_action_mail_sky_detail_list);
			holder.imgToSendEmail.getDrawable().clearColorFilter();

			if (isToBuyPreviewShowed) {
				if (this.getItem(position).is__isToReview())
					holder.imgToReview.setImageResource(R.drawable.ic_tag_add_green_detail_list);
				else
					holder.imgToReview.setImageResource(R.drawable.ic_tag_add_blue_detail_list);
				holder.imgToReview.getDrawable().clearColorFilter();

				// Listeners are rebound on every bind so the captured position and holder match
				// the item now shown in this row.
				imageAction(holder.imgToReview, holder, IMAGE_REVIEW, position);
			}
			imageAction(holder.imgToSendEmail, holder, IMAGE_EMAIL, position);
			imageAction(holder.imgToBuy, holder, IMAGE_SHOPPING, position);

		}catch (Exception ex){
			this.log.RegError(ex, "setItemPropertiesAndValues");
		}
	}

	/**
	 * Binds a touch listener that tints the icon on press, clears it on cancel and on release runs
	 * the action chosen by actionImage. It returns true, consuming the whole gesture, so no click
	 * listener on the icon receives it.
	 */
	private void imageAction(ImageView imageView, final ViewHolder holder, final int actionImage, final int position){
		imageView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				try{
					switch(motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							//overlay is black with transparency of 0x77 (119)
							ImageView view1 = (ImageView)view;
							view1.getDrawable().setColorFilter(0x77180004 ,PorterDuff.Mode.SRC_ATOP);
							view1.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: {
							// Only touch-up runs an action; a press that ends in cancel does
							// nothing but clear the tint.
							switch (actionImage){
								case IMAGE_PLUS:
								case IMAGE_MINUS:
									actionPlusMinus(actionImage, holder, position);
									break;
								case IMAGE_SHOPPING:
									actionShopping(imageView, holder, position);
									break;
								case IMAGE_EMAIL:
									actionEmail(imageView, position);
									break;
								case IMAGE_REVIEW:
									actionReview(imageView, position);
									break;
							}

							ImageView view1 = (ImageView)view;
							view1.getDrawable().clearColorFilter();
							view1.invalidate();
							break;
						}
						case MotionEvent.ACTION_CANCEL: {
							ImageView view1 = (ImageView)view;
							view1.getDrawable().clearColorFilter();
							view1.invalidate();
							break;
						}
					}
				}catch(Exception e){}
				finally {
					ImageView view1 = (ImageView)view;
					view1.getDrawable().clearColorFilter();
					view1.invalidate();
				}
				return true;
			}
		});
	}

	/**
	 * Refreshes the parent's buy state from the current flags, then opens the quantity dialog; the
	 * quantity handlers in that dialog refresh the parent again after each change.
	 */
	private void actionShopping(ImageView view, final ViewHolder holder, int position){
		try{
			this.checkIfStockParentChangedToBuy();
			this.popUpQuantitySection(holder, this.getItem(position).getStockItemId(), position);
		}catch (Exception _ex){
			this.log.RegError(_ex, "imgToBuy.setOnCheckedChangeListener");
			// Failures are logged and shown to the user as a long toast with the exception
			// message.
			Toast.makeText(this.context, _ex.getMessage(), Toast.LENGTH_LONG).show();
		}finally {
			view.getDrawable().clearColorFilter();
		}
	}

	/**
	 * Flips the item's email flag. The database is updated before the in-memory item, so if the
	 * update throws the item and icon keep their old state. The flag is sent both as a boolean and
	 * as 1 or 0.
	 */
	private void actionEmail(ImageView view, int position){
		try{
			boolean _state = !this.getItem(position).is__isToSendEmail();

			if(CustomTypes.StockGroupItemAdapter.BySendEmail == this.stockGroupItemAdapterType)
				SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

			StockItemProvider _stockItemProvider = new StockItemProvider(this.context);
			_stockItemProvider.UpdateIsToSendEmail(this.getItem(position).getStockItemId(), _state, _state ? 1 : 0);
			this.getItem(position).set__isToSendEmail(_state);
			if(_state)
				view.setImageResource(R.drawable.ic_action_mail_green_detail_list);
			else
				view.setImageResource(R.drawable.ic_action_mail_sky_detail_list);
			// Runs after the item changed so the parent scan sees the new flag.
			this.checkIfStockParentChangedToSendEmail();
		}catch (Exception _ex){
			this.log.RegError(_ex, "actionEmail");
			Toast.makeText(this.context, _ex.getMessage(), Toast.LENGTH_LONG).show();
		}finally {
			view.getDrawable().clearColorFilter();
		}
	}

	/**
	 * Flips the item's review flag. The gain percentage is computed only when turning it on;
	 * turning it off stores 0, so the stored percentage is never stale for an unflagged item.
	 */
	private void actionReview(ImageView view, int position){
		try{
			boolean _state = !this.getItem(position).is__isToReview();

			if(CustomTypes.StockGroupItemAdapter.BySendEmail == this.stockGroupItemAdapterType)
				SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

			StockItemProvider _stockItemProvider = new StockItemProvider(this.context);
			double _percentGain = 0;
			if(_state) {
				_percentGain = this.getItem(position).getCalculatePercentGain();
				view.setImageResource(R.drawable.ic_tag_add_green_detail_list);
			}else
				view.setImageResource(R.drawable.ic_tag_add_blue_detail_list);
			// The database is written before the item, so a failed update leaves the in-memory
			// flag and gain unchanged.
			_stockItemProvider.UpdateIsToReview(this.getItem(position).getStockItemId(), _state, _percentGain);
			this.getItem(position).set__isToReview(_state);
			this.getItem(position).set__percentGain(_percentGain);
			this.checkIfStockParentChangedToReview();
		}catch (Exception _ex){
			this.log.RegError(_ex, "actionReview");
			Toast.makeText(this.context, _ex.getMessage(), Toast.LENGTH_LONG).show();
		}finally {
			view.getDrawable().clearColorFilter();
		}
	}

	/**
	 * The parent counts as flagged for review when at least one child is, and loses the flag only
	 * when none are.
	 */
	private void checkIfStockParentChangedToReview(){
		if(this.imgToReviewSelected != null){
			boolean _state = false;
			for (StockItem _stockItem : this.stockItems){
				if(_stockItem.is__isToReview())
					_state = true;
			}
			if(_state) {
				this.imgToReviewSelected.setImageResource(R.drawable.ic_tag_add_green);
				this.stockItemSelected.set__isToReview(true);
			}else {
				this.imgToReviewSelected.setImageResource(R.drawable.ic_tag_add);
				this.stockItemSelected.set__isToReview(false);
			}
		}
	}

	/**
	 * Same rule for email: one flagged child keeps the parent green.
	 */
	private void checkIfStockParentChangedToSendEmail(){
		if(this.imgToSendEmailSelected != null){
			boolean _state = false;
			for (StockItem _stockItem : this.stockItems){
				if(_stockItem.is__isToSendEmail())
					_state = true;
			}
			if(_state) {
				this.imgToSendEmailSelected.setImageResource(R.drawable.ic_action_mail_green);
				this.stockItemSelected.set__isToSendEmail(true);
			}else {
				this.imgToSendEmailSelected.setImageResource(R.drawable.ic_action_mail);
				this.stockItemSelected.set__isToSendEmail(false);
			}
		}
	}

	/**
	 * A child counts toward the parent's buy state through either its buy flag or a positive
	 * back-order quantity. An item with only a back order keeps the parent green. Errors are
	 * ignored.
	 */
	private void checkIfStockParentChangedToBuy(){
		try{
			if(this.imgToBuySelected != null){
				boolean _state = false;
				for (StockItem _stockItem : this.stockItems){
					if(_stockItem.is__isToBuy() || _stockItem.get__backOrderQuantity() > 0)
						_state = true;
				}
				if(_state) {
					this.imgToBuySelected.setImageResource(R.drawable.ic_action_shopping_green);
					this.stockItemSelected.set__isToBuy(true);
				}else {
					this.imgToBuySelected.setImageResource(R.drawable.ic_action_shopping_sky);
					this.stockItemSelected.set__isToBuy(false);
				}
			}
		}catch (Exception _ex){}
	}

	/**
	 * Builds a fresh dialog on each call and stores it in quantitySectionDialog before wiring its
	 * fields, since the handlers bound here dismiss it through that field.
	 */
	private void popUpQuantitySection(final ViewHolder holder, final String stockItemIdSelected, int position){
		try{
			this.quantitySectionDialog = new Dialog(this.activity);
			this.quantitySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			quantitySectionDialog.getWindow().setGravity(Gravity.CENTER);
			if(isPhone)
				this.quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout_phone);
			else
				this.quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout);
			TextView lbTitle =  ((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle));
			lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			try{
				TextView txtTitleQuantityBestPrice = (TextView)quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleQuantityBestPrice);
				// The best-price and discount lines are shown only for positive values; failures
				// in this block are ignored so the rest of the dialog still builds.
				if(this.getItem(position).getQuantityBestPrice() > 0) {
					txtTitleQuantityBestPrice.setText(this.activity.getString(R.string.catalogMainDetailFragmentActivity_msg_quantityBestPrice) + " " + this.getItem(position).getQuantityBestPriceFormatted());
					txtTitleQuantityBestPrice.setVisibility(View.VISIBLE);
				}else
					txtTitleQuantityBestPrice.setVisibility(View.GONE);
				TextView txtTitleDiscount = (TextView)quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleDiscount);
				if(this.getItem(position).getDiscountPercentage() > 0) {
					txtTitleDiscount.setText(this.activity.getString(R.string.catalogMainDetailFragmentActivity_msg_discount) + " " + this.getItem(position).getDiscountPercentage() + "%");
					txtTitleDiscount.setVisibility(View.VISIBLE);
				}else
					txtTitleDiscount.setVisibility(View.GONE);
			}catch (Exception ex){}

			TextView lbQuantityStock =  ((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbQuantityStock));
			if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
				lbQuantityStock.setVisibility(View.VISIBLE);
				String quantityStr = this.getItem(position).getQuantityFormatted();
				// When quantities come from warehouse detail, the stored total replaces the item's
				// own quantity in the label.
				if(this.accountSettingDefault.getStockItem_isGetQuantityByWarehouseDetailActivated()) {
					StockItemProvider stockItemProvider = new StockItemProvider(this.context);
					quantityStr = CustomDecimalFormat.FormatQuantityToString(stockItemProvider.GetTotalQuantityByWarehouseDetail(this.getItem(position).getStockItemId()));
				}
				if(isPhone)
					lbQuantityStock.setText(this.activity.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_prefi_exists) + " " + quantityStr);
				else
					lbQuantityStock.setText(this.activity.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_exists) + " " + quantityStr);
				lbQuantityStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			}
			else
				lbQuantityStock.setVisibility(View.GONE);

			// Lets the item fill its own info line; any failure leaves that line as laid out.
			try{this.getItem(position).setInfoFromDataJsonPopUpQuantitiesType((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPopUpQuantitiesDataJsonType));}catch(Exception ex){}

			EditText txtQuantityToBuy = (EditText)this.quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);
			txtQuantityToBuy.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			txtQuantityToBuy.setText(CustomDecimalFormat.FormatQuantityToString(this.getItem(position).get__quantityToBuy()));
			// Kept so actionPlusMinus can write the new quantity back into this field.
			this.editQuantityToBuyOptional = txtQuantityToBuy;

			((TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle)).setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			// The plus and minus icons reuse imageAction, whose PLUS and MINUS codes route to
			// actionPlusMinus.
			imageAction((ImageView)quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus), holder, IMAGE_PLUS, position);
			imageAction((ImageView)quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinus), holder, IMAGE_MINUS, position);

			Button btnLeave = (Button)quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_btnLeave);
			btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			btnLeave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					quantitySectionDialog.dismiss();
				}
			});

			TextView txtProductName = (TextView)this.quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtProductName);
			// The product name is copied from the row's name view, so it matches what the row
			// shows.
			txtProductName.setText(holder.txtName.getText());
			txtProductName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			TextView txtQuantityToBuy2 = (TextView)this.quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);
			txtQuantityToBuy2.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			// A long press on the quantity field opens the typed-entry dialog built by
			// textViewAction.
			this.textViewAction(holder, txtQuantityToBuy, position, stockItemIdSelected, R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);
			// Price-change radio buttons take precedence; list-price selection is wired only when
			// they are off and the account enables it.
			if(accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {
				CustomFindByView customFindByView = new CustomFindByView(this.quantitySectionDialog, this.activity);
				customFindByView.setPriceChangeTypeRadioButtonConfiguration(this.getItem(position), holder.txtPrice, EnumAndConst.PriceChangeTypePopupCalled.ByCatalogo, null, accountSettingDefault);
			}else {
				if(accountSettingDefault.getCatalogMain_isPriceChangedByListPriceItem()){
					CustomFindByView customFindByView = new CustomFindByView(this.quantitySectionDialog, this.activity);
					customFindByView.setPriceChangeByListPriceItem(this.getItem(position), holder.txtPrice, null);
				}
			}

			LinearLayout llGifSection = (LinearLayout)this.quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llGifSection);
			// The section is hidden only when this layout contains it.
			if(llGifSection != null)
				llGifSection.setVisibility(View.GONE);

			try {
				//back order section
				LinearLayout llBackOrderSection = (LinearLayout) this.quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llBackOrder);
				// The back-order controls appear only when the layout has them and the account
				// enables back orders; errors here are logged and the dialog is still shown.
				if(llBackOrderSection != null) {
					if(accountSettingDefault.getInvoiceMain_isBackOrderActivated()) {
						llBackOrderSection.setVisibility(View.VISIBLE);
						((TextView) this.quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbBackOrder)).setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
						EditText txtBackOrderQuantity = (EditText) this.quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity);
						txtBackOrderQuantity.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
						txtBackOrderQuantity.setText(CustomDecimalFormat.FormatQuantityToString(this.getItem(position).get__backOrderQuantity()));
						this.txtBackOrderQuantityActionPopup(holder, txtBackOrderQuantity, position, stockItemIdSelected, R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity);
						this.backOrderImageAction((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_ImgPlusBackOrder), txtBackOrderQuantity, holder, IMAGE_PLUS, position);
						this.backOrderImageAction((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinusBackOrder), txtBackOrderQuantity, holder, IMAGE_MINUS, position);
					}else
						llBackOrderSection.setVisibility(View.GONE);
				}
			}catch (Exception ex){
				this.log.RegError(ex, "popUpQuantitySection");
			}

			quantitySectionDialog.show();
		}catch (Exception ex){
			this.log.RegError(ex, "popUpQuantitySection");
		}
	}

	/**
	 * On long press, opens a numeric entry dialog for the back-order quantity. The quantity dialog
	 * is dismissed first only when price-change types are off. A valid entry is written to the
	 * database, then to the item, and the icons are refreshed.
	 */
	private void txtBackOrderQuantityActionPopup(final ViewHolder holder, TextView txtBackOrderQuantities, final int position, final String stockItemIdSelected, final int resourceIdToRefreshBackOrderQuantity){
		txtBackOrderQuantities.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(!accountSettingDefault.getFalcon_isPriceChangeTypeActivated()){
					//close quantity dialog
					if(quantitySectionDialog != null)
						quantitySectionDialog.dismiss();
				}

				//quantity modify
				final EditText input = new EditText(activity);
				input.setKeyListener(new CustomDigitsKeyListener(false, true));
				input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
				// The long-pressed view is the field whose id was passed in, and findViewById on a
				// view also matches the view itself, so this yields that field.
				final TextView tvToRefreshBackOrderQuantities = (TextView)v.findViewById(resourceIdToRefreshBackOrderQuantity);

				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.stockGroupItemAdapter_msg_quantity))
						.setView(input)
						.setPositiveButton(activity.getString(R.string.stockGroupItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									// An empty entry is ignored and nothing is saved.
									if(input.length() != 0){
										if(CustomTypes.StockGroupItemAdapter.BySendEmail == stockGroupItemAdapterType)
											SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

										// The entry is rounded to two decimals, for example 12.345
										// becomes 1234.5, rounds to 1235 and gives 12.35. Anything
										// above 999999.99 is rejected with a toast.
										double _newQuantity = Math.round(Double.parseDouble(input.getText().toString()) * 100d) / 100d;
										if(_newQuantity > 999999.99){
											Toast.makeText(context, context.getString(R.string.stockGroupItemAdapter_msg_quantityValidation), Toast.LENGTH_LONG).show();
											return;
										}
										// The item's own quantity rule must accept the value
										// before anything is saved.
										if(getItem(position).isValidStockItemValidationOfQuantityToBuy(_newQuantity, activity)){
											boolean _state = false;
											// A positive back order marks the item to buy. A zero
											// back order keeps the flag only when a regular
											// quantity remains, for example back order 0 with
											// quantity 3 still counts as to buy.
											if(_newQuantity > 0) {
												_state = true;
											}else{
												_state = getItem(position).get__quantityToBuy() > 0;
											}
											try {
												StockItemProvider stockItemProvider = new StockItemProvider(context);
												stockItemProvider.UpdateBackOrderQuantity(getItem(position).getStockItemId(), _newQuantity, _state);
												getItem(position).set__backOrderQuantity(_newQuantity);

												getItem(position).set__isToBuy(_state);
												tvToRefreshBackOrderQuantities.setText(getItem(position).get__backOrderQuantityFormatted());

												//img
												if (_state)
													holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail_list);
												else
													holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail_list);


												// Runs after the item was updated so the parent scan
												// sees the new back order.
												checkIfStockParentChangedToBuy();
											}catch(Exception e){
												log.RegError(e, "txtBackOrderQuantityActionPopup");
											}
										}
									}
								} catch (Exception ex) {
									log.RegError(ex, "setOnLongClickListener");
								} finally {
									//remove gray filter
									holder.imgToBuy.getDrawable().clearColorFilter();
								}
							}
						})
						.setNegativeButton(activity.getString(R.string.stockGroupItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.show();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}

	/**
	 * Sizes the back-order plus/minus icons from the catalog settings, then binds the same press,
	 * release and cancel tint handling as imageAction, with release calling
	 * backOrderActionPlusMinus.
	 */
	private void backOrderImageAction(ImageView imageView, final TextView txtBackOrderQuantities, final ViewHolder holder, final int actionImage, final int position){
		imageView.getLayoutParams().height = SessionManager.catalogSettingDefault.StockQuantitiesPlusMinusImageSize();
		imageView.getLayoutParams().width = SessionManager.catalogSettingDefault.StockQuantitiesPlusMinusImageSize();
		imageView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				try{
					switch(motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							//overlay is black with transparency of 0x77 (119)
							ImageView view1 = (ImageView)view;
							view1.getDrawable().setColorFilter(0x77180004 ,PorterDuff.Mode.SRC_ATOP);
							view1.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: {
							backOrderActionPlusMinus(actionImage, txtBackOrderQuantities, holder, position);

							ImageView view1 = (ImageView)view;
							view1.getDrawable().clearColorFilter();
							view1.invalidate();
							break;
						}
						case MotionEvent.ACTION_CANCEL: {
							ImageView view1 = (ImageView)view;
							view1.getDrawable().clearColorFilter();
							view1.invalidate();
							break;
						}
					}
				}catch(Exception e){
					// Unlike imageAction, failures here are logged before the tint is cleared.
					log.RegError(e, "backOrderImageAction.onTouch");
				}finally {
					//remove filter for upAction even if a error occurs
					ImageView view1 = (ImageView)view;
					view1.getDrawable().clearColorFilter();
					view1.invalidate();
				}
				return true;
			}
		});
	}

	/**
	 * Steps the back-order quantity by one and clamps it at zero, for example 0.5 minus one gives
	 * -0.5 and is stored as 0. It raises the stock refresh flag whatever the adapter type.
	 */
	private void backOrderActionPlusMinus(int actionImage, TextView txtBackOrderQuantities, final ViewHolder holder, int position){
		SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
		double _newQuantity = getItem(position).get__backOrderQuantity();
		switch (actionImage) {
			case IMAGE_PLUS:
				_newQuantity++;
				break;
			case IMAGE_MINUS:
				_newQuantity--;
				break;
		}
		boolean _state = false;
		try {
			if (_newQuantity <= 0) {
				_newQuantity = 0d;
				// As with typed entry, a zero back order keeps the buy flag only if a regular
				// quantity is still positive.
				_state = getItem(position).get__quantityToBuy() > 0;
			}else _state = true;
			try {
				//refresh Falcon with it quantity
				StockItemProvider stockItemProvider = new StockItemProvider(context);
				// The database is written before the item, so a failed update leaves the in-memory
				// values unchanged.
				stockItemProvider.UpdateBackOrderQuantity(getItem(position).getStockItemId(), _newQuantity, _state);
				getItem(position).set__backOrderQuantity(_newQuantity);

				getItem(position).set__isToBuy(_state);
				//img
				if (_state)
					holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail_list);
				else
					holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail_list);


				checkIfStockParentChangedToBuy();
			}catch(Exception e){
				log.RegError(e, "txtBackOrderQuantityActionPopup");
			}
		} catch (Exception ex) {
			log.RegError(ex, "backOrderActionPlusMinus");
		} finally {
			// The field is redrawn from the item even after a failure, so it shows the stored
			// value rather than the attempted one.
			txtBackOrderQuantities.setText(getItem(position).get__backOrderQuantityFormatted());
		}

	}

	/**
	 * On long press, dismisses the quantity dialog and asks for a typed quantity to buy, applying
	 * the same empty-entry check, two-decimal rounding, upper limit and item validation as the
	 * back-order editor.
	 */
	private void textViewAction(final ViewHolder holder, TextView txtQuantityToBuy, final int position, final String stockItemIdSelected, final int resourceIdToRefreshQuantity){
		txtQuantityToBuy.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//close quantity dialog
				if(quantitySectionDialog != null)
					quantitySectionDialog.dismiss();
				//quantity modify
				final EditText input = new EditText(activity);
				input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
				input.setKeyListener(new CustomDigitsKeyListener(false, true));
				final TextView tvToRefreshQuantities = (TextView)v.findViewById(resourceIdToRefreshQuantity);

				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_quantity))
						.setView(input)
						.setPositiveButton(activity.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									if(input.length() != 0){
										if(CustomTypes.StockGroupItemAdapter.BySendEmail == stockGroupItemAdapterType)
											SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

										double _newQuantity = Math.round(Double.parseDouble(input.getText().toString()) * 100d) / 100d;
										if(_newQuantity > 999999.99){
											Toast.makeText(context, context.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_quantityMaxValidation), Toast.LENGTH_LONG).show();
											return;
										}
										if(getItem(position).isValidStockItemValidationOfQuantityToBuy(_newQuantity, activity)){
											boolean _state = false;
											// A positive quantity recomputes the discount for that
											// quantity without a client. Zero resets the stored
											// and in-memory discount to -1, so the next bind
											// recomputes it.
											if(_newQuantity > 0) {
												_state = true;
												//discount
												InvoiceDetailStockItemAdapter.ApplyDiscount(context, accountSettingDefault, null, _newQuantity, getItem(position), getItem(position).getDiscountPercentage(), null, holder.txtPrice);
											}else{
												_state = false;
												try{
													StockItemProvider stockItemProvider = new StockItemProvider(context);
													stockItemProvider.UpdateDiscountPercentage(getItem(position).getStockItemId(), -1, null);
													getItem(position).set__discountPercentage(-1);
													getItem(position).set__discountTypeId(null);
												}catch (Exception e){
													log.RegError(e, "textViewAction");
												}
											}
											StockItemProvider stockItemProvider = new StockItemProvider(context);
											// The update uses the id captured when the dialog was
											// opened; the in-memory item is changed only after the
											// write succeeds.
											stockItemProvider.UpdateIsToBuy(stockItemIdSelected, _state, _newQuantity);

											getItem(position).set__isToBuy(_state);
											getItem(position).set__quantityToBuy(_newQuantity);
											// The value is written as the raw double, so a
											// quantity of 3 appears as 3.0.
											tvToRefreshQuantities.setText(String.valueOf(_newQuantity));

											//img
											if (_state)
												holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail_list);
											else
												holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail_list);

											// Refreshes the parent only after the item changed, so
											// the scan sees the new quantity.
											checkIfStockParentChangedToBuy();
										}
									}
								} catch (Exception ex) {
									log.RegError(ex, "setOnLongClickListener");
								} finally {
									//remove gray filter
									holder.imgToBuy.getDrawable().clearColorFilter();
								}
							}
						})
						.setNegativeButton(activity.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						})
						.show();

				return false;
			}
		});
	}

	/**
	 * Gets the next quantity from the item's plus or minus helper. Zero or less clears the
	 * quantity, closes the dialog and resets the discount to -1; a positive value recomputes the
	 * discount. The result is written to the database, and the finally block copies it onto the
	 * item.
	 */
	private void actionPlusMinus(int actionImage, final ViewHolder holder, int position){
		double _newQuantity = 0;
		boolean _state = true;
		try {
			switch (actionImage) {
				case IMAGE_PLUS:
					_newQuantity = this.getItem(position).getQuantityToBuyFromPlusButton();
					break;
				case IMAGE_MINUS:
					_newQuantity = this.getItem(position).getQuantityToBuyFromMinusButton(this.activity);
					break;
			}

			if (_newQuantity <= 0) {
				_state = false;
				// Closing the dialog at zero means the minus icon cannot be pressed again below
				// zero.
				if (this.quantitySectionDialog != null)
					this.quantitySectionDialog.dismiss();
				try {
					StockItemProvider stockItemProvider = new StockItemProvider(this.context);
					stockItemProvider.UpdateDiscountPercentage(this.getItem(position).getStockItemId(), -1, null);
					this.getItem(position).set__discountPercentage(-1);
					this.getItem(position).set__discountTypeId(null);
				}catch (Exception e){
					this.log.RegError(e, "actionPlusMinus");
				}
				// Negative results from the minus helper are stored as zero.
				_newQuantity = 0;
			}else{
				//Refresh discount
				InvoiceDetailStockItemAdapter.ApplyDiscount(this.context, accountSettingDefault, null, _newQuantity, this.getItem(position), this.getItem(position).getDiscountPercentage(), null, holder.txtPrice);
				_state = true;
			}

			// The icon stays green while a back order exists even though the buy flag itself
			// becomes false at zero.
			if (_newQuantity > 0 || this.getItem(position).get__backOrderQuantity() > 0) {
				//img
				holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail_list);
			} else
				holder.imgToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail_list);

			//refresh Falcon with it quantity
			StockItemProvider stockItemProvider = new StockItemProvider(this.context);
			stockItemProvider.UpdateIsToBuy(this.getItem(position).getStockItemId(), _state, _newQuantity);

			if(CustomTypes.StockGroupItemAdapter.BySendEmail == this.stockGroupItemAdapterType)
				SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
		} catch (Exception ex) {
			// On failure the item's current flag and quantity are reloaded, so the finally block
			// writes back what it already held and the icon matches it.
			_state = this.getItem(position).is__isToBuy();
			_newQuantity = this.getItem(position).get__quantityToBuy();
			holder.imgToBuy.setImageResource(_state ? R.drawable.ic_action_shopping_green_detail_list : R.drawable.ic_action_shopping_sky_detail_list);
			this.log.RegError(ex, "actionPlusMinus");
		} finally {
			holder.imgToBuy.getDrawable().clearColorFilter();
			// The item is updated here after either the saved change or the reload, then the
			// dialog field and the parent icons follow it.
			this.getItem(position).set__isToBuy(_state);
			this.getItem(position).set__quantityToBuy(_newQuantity);
			try {
				if (this.editQuantityToBuyOptional != null)
					this.editQuantityToBuyOptional.setText(CustomDecimalFormat.FormatQuantityToString(_newQuantity));
				this.checkIfStockParentChangedToBuy();
			}catch (Exception _ex){
				this.log.RegError(_ex, "actionPlusMinus.editQuantityToBuyOptional.setText" );
			}
		}
	}
}
