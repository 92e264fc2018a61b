/*
 * Finds views by resource id under one root (a row View, a Dialog or the Activity) and styles them
 * from the catalog settings shared in SessionManager.catalogSettingDefault, which each constructor
 * builds when it is still null. Most getters look a view up, then set its text size, color,
 * typeface, visibility or layout params, and collapse a disabled section to zero size. The price
 * methods need the Dialog constructor. They wire radio buttons and long-press editors that persist
 * a price type or a typed price through StockItemProvider and update the StockItem and the
 * caller's TextViews. On invoice screens they also recompute the line total and start
 * InvoiceMainActivity.loadTotalToPay.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.InvoiceMainActivity;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemListPriceByItemSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.TouchImageView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceDetailProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * One instance wraps one root, and which of view, dialog or activity is set decides where lookups
 * go. The three-level helpers check view first, then dialog, then activity. getLinearLayout,
 * getRelativeLayout, getImageButton, getTouchImageView, getCheckBox and getCheckedTextView skip
 * dialog and search the activity whenever view is null.
 */
public class CustomFindByView {
    /**
     * Row or inflated-layout root. When non-null it wins over dialog and activity in every generic
     * lookup helper below, so an instance built with a view never searches its activity through
     * them.
     */
    private View view;
    private Activity activity;
    /**
     * Dialog root, set only by the Dialog constructor. The price methods read it directly through
     * dialog.findViewById, so on instances built with another constructor they throw inside their
     * try blocks and the failure is only logged.
     */
    private Dialog dialog;

    /**
     * For list rows or inflated layouts: since view is checked first, the generic helpers search
     * only this view and never the activity.
     */
    public CustomFindByView(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
        // The settings object is static and shared, so only an instance created while it is null
        // builds it, using the catalog id current at that moment. Later instances reuse it, even
        // after AccountManager.catalogId changes, until something else clears the field.
        if(SessionManager.catalogSettingDefault==null){
            SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
        }
    }

    /**
     * Use this constructor before calling the price methods, because they look up their sections,
     * labels and radio buttons in this dialog.
     */
    public CustomFindByView(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        if(SessionManager.catalogSettingDefault==null){
            SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
        }
    }

    /**
     * Activity-only root: view and dialog stay null, so every lookup helper falls through to
     * activity.findViewById.
     */
    public CustomFindByView(Activity activity) {
        this.activity = activity;
        if(SessionManager.catalogSettingDefault==null){
            SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
        }
    }

    //region CustomToolsLayoutSettings
    public PagerSlidingTabStrip GetTabIndicator(int viewIdResource) {
        // Always searched on the activity, whatever root this instance holds, so the strip must
        // belong to the activity's content view. A missing id throws on the next line because
        // nothing checks for null.
        PagerSlidingTabStrip tabIndicator = (PagerSlidingTabStrip) activity.findViewById(viewIdResource);
        tabIndicator.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetailTab_tabNameBackgroundSectionColor());
        tabIndicator.setIndicatorColor(SessionManager.catalogSettingDefault.getCatalogMainDetailTab_tabIndicatorColor());
        // The indicator height is a fixed 10, unlike the colors, text size and caps flag, which
        // all come from the catalog settings.
        tabIndicator.setIndicatorHeight(10);
        tabIndicator.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
        // Expand mode lets the tabs share the full strip width instead of each wrapping its own
        // title.
        tabIndicator.setShouldExpand(true);
        tabIndicator.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailTab_tabNameTextSize());
        tabIndicator.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.NORMAL);
        tabIndicator.setAllCaps(SessionManager.catalogSettingDefault.getCatalogMainDetailTab_tabNameIsUpperText());
        tabIndicator.setTabTextColor(SessionManager.catalogSettingDefault.getCatalogMainDetailTab_tabNameSectionColor());
        return tabIndicator;
    }

    public TextView getTextView_catalogMainTxtSection(int viewIdResource) {
        // getTextView has already applied the catalog typeface, and this getter and its siblings
        // layer size and color on top. Each dereferences the result, so the id must exist under
        // the current root, or a NullPointerException follows.
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_txtSectionTextSize());
        textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_txtSectionColor());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_catalogMainTxtPriceSection(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_txtPriceSectionTextSize());
        textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_txtPriceSectionColor());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_catalogMainTxtCodeSection(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_txtCodeSectionTextSize());
        textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_txtCodeSectionColor());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_catalogMainTxtAdditionalCodeSection(int viewIdResource, AccountSettingDefault accountSettingDefault) {
        TextView textView = getTextView(viewIdResource, false);
        // A stored value of 0 means no custom color, and the catalog's code section color is used.
        // Any other int is taken as an ARGB color itself, e.g. 0xFF0000FF gives opaque blue text.
        if(accountSettingDefault.getStockItem_isAdditionalCodeTextColorShowed() == 0){
            textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_txtCodeSectionColor());
        }
        else{
            textView.setTextColor(accountSettingDefault.getStockItem_isAdditionalCodeTextColorShowed());
        }
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_txtCodeSectionTextSize());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_catalogMainTxtPriceNormalOfferSection(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_txtPriceNormalOfferSectionTextSize());
        textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_txtPriceNormalOfferSectionColor());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_catalogMainTxtOrderHistoryInfoSection(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_txtOrderHistoryInfoSectionTextSize());
        textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_txtOrderHistoryInfoSectionColor());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_catalogMainCategoryTxtSection(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        // Complements the under-image label below: this overlay label shows only when under-image
        // mode is off. It does not read showTxtSection itself;
        // getLinearLayout_catalogMainCategoryTxtSection collapses the enclosing section to 0x0
        // when that flag is off. INVISIBLE keeps the label's slot in the layout.
        if (!SessionManager.catalogSettingDefault.getCatalogMainCategory_showTxtSectionUnderImage()) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainCategory_txtSectionTextSize());
            textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMainCategory_txtSectionColor());
            textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        }
        else {
            textView.setVisibility(View.INVISIBLE);
        }
        return textView;
    }

    public TextView getTextView_catalogMainCategoryTxtSectionUnderImage(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        // Requires both flags. For example, with under-image on but showTxtSection off, the label
        // stays INVISIBLE and gets no size or color.
        if (SessionManager.catalogSettingDefault.getCatalogMainCategory_showTxtSectionUnderImage() && SessionManager.catalogSettingDefault.getCatalogMainCategory_showTxtSection()) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainCategory_txtSectionTextSize());
            textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMainCategory_txtSectionColor());
            textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        }
        else {
            textView.setVisibility(View.INVISIBLE);
        }
        return textView;
    }

    public TextView getTextView_catalogMainDetailStockFeature(int viewIdResource, String featureType) {
        TextView textView = getTextView(viewIdResource, false);
        // featureType is compared with the enum constant names as strings. Any other value skips
        // size and color and only receives the typeface at the end.
        if(featureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())){
            textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailImage_txtSectionTextSize());
            textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMainDetailImage_txtSectionColor());
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.FILES.toString())){
            textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailFile_txtSectionTextSize());
            textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMainDetailFile_txtSectionColor());
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())){
            textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_txtSectionTextSize());
            textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_txtSectionColor());
        }
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_companyFile(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getCompanyFile_txtSectionTextSize());
        textView.setTextColor(SessionManager.catalogSettingDefault.getCompanyFile_txtSectionColor());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_catalogMainListCategoryTxtSection(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        // When the list category text is disabled, the label is made INVISIBLE, so it still takes
        // its space but shows nothing.
        if (SessionManager.catalogSettingDefault.getCatalogMainListCategory_showTxtSection()) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionColor());
            textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionTextSize());
            textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        }
        else{
            textView.setVisibility(View.INVISIBLE);
        }
        return textView;
    }

    public TextView getTextView_catalogMainTitleListCategoryTxtSection(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextColor(SessionManager.catalogSettingDefault.getCatalogMainTitleListCategory_textColor());
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainTitleListCategory_txtTextSize());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        // The text comes from the static AccountManager.catalogName, not from the layout or the
        // caller, so it always shows the catalog currently selected in the session.
        textView.setText(AccountManager.catalogName);
        // Replacing the params assumes the parent is a LinearLayout. FILL_PARENT stretches the
        // title to the parent's height, and only the left margin comes from settings, while the
        // other three margins are 0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.setMargins(SessionManager.catalogSettingDefault.getCatalogMainTitleListCategory_txtParentCategoryNameLeftMargin(), 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public TextView getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(int viewIdResource, boolean isBold) {
        // isBold is passed straight to getTextView, the only styling getter here that lets the
        // caller choose the weight. The size then comes from the stock-item children row setting.
        TextView textView = getTextView(viewIdResource, isBold);
        textView.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_txtRowTextSize());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_textGridSmall(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        // Only the size is set here; the typeface was already applied inside getTextView.
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_textGridSmallTextSize());
        return textView;
    }

    public TextView getTextView_textList(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_textGridSmallTextSize());
        textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        return textView;
    }

    public TextView getTextView_labelGridSmall(int viewIdResource) {
        TextView textView = getTextViewBold(viewIdResource);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_labelGridSmallTextSize());
        return textView;
    }

    public void setShowBottomSpacer(int viewIdResource) {
        // A missing id is tolerated: the null check below turns the whole method into a no-op.
        TextView textView = getTextView(viewIdResource, false);
        if(textView!=null){
            // A fresh CatalogSettingDefault is built from AccountManager.catalogId here, instead
            // of reading the shared SessionManager instance used everywhere else.
            CatalogSettingDefault settingDefault = new CatalogSettingDefault(activity,AccountManager.catalogId);
            int bottomMargin = settingDefault.getInvoiceMain_ButtonBottomMargin();
            // On API level 25 the spacer is collapsed to height 0 and its visibility is left as it
            // was. On every other level it is made VISIBLE and may take the configured margin.
            if(Build.VERSION.SDK_INT == 25) {
                textView.getLayoutParams().height = 0;
            }
            else {
                textView.setVisibility(View.VISIBLE);
                // Non-positive margins keep the height declared in the layout. For example, a
                // margin of 48 sets the height to 48 pixels, while 0 leaves the XML height
                // unchanged.
                if (bottomMargin>0)
                {
                    textView.getLayoutParams().height = bottomMargin;
                }
            }
        }
    }

    public TextView getTextView_labelInfoSmall(int viewIdResource) {
        // The info and title getters below each set only a text size from the general settings.
        // The typeface still comes from getTextView.
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_labelInfoSmallTextSize());
        return textView;
    }

    public TextView getTextView_labelInfoMedium(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_labelInfoMediumTextSize());
        return textView;
    }

    public TextView getTextView_textInfoSmall(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_textInfoSmallTextSize());
        return textView;
    }

    public TextView getTextView_textInfoMedium(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSetting_textInfoMediumTextSize());
        return textView;
    }

    public TextView getTextView_textInfoLarge(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_textInfoLargeTextSize());
        return textView;
    }

    public TextView getTextView_viewPagerTextInfoSmall(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_titleSmallTextSize());
        return textView;
    }
    //endregion

    public TextView getTextView_labelBoldLargeTitle(int viewIdResource) {
        // Bold variants go through getTextViewBold, so the catalog typeface is applied with
        // Typeface.BOLD before the size is set.
        TextView textView = getTextViewBold(viewIdResource);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_titleLargeTextSize());
        return textView;
    }

    public TextView getTextView_labelBoldMediumTitle(int viewIdResource) {
        TextView textView = getTextViewBold(viewIdResource);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_titleMediumTextSize());
        return textView;
    }

    public TextView getTextView_labelBoldSmallTitle(int viewIdResource) {
        TextView textView = getTextViewBold(viewIdResource);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_titleSmallTextSize());
        return textView;
    }

    public TextView getTextView_labelBoldCustomTitle(int viewIdResource, int textSize) {
        // The caller-supplied size bypasses the settings entirely. The int goes to setTextSize,
        // which interprets it as scaled pixels.
        TextView textView = getTextViewBold(viewIdResource);
        textView.setTextSize(textSize);
        return textView;
    }

    public TextView getTextView_labelMediumTitle(int viewIdResource) {
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_titleMediumTextSize());
        return textView;
    }

    public TextView getTextView_labelMediumTitle(int viewIdResource, int textSize) {
        // Overload with an explicit size, for callers that need a one-off size in regular weight
        // rather than the configured medium title size.
        TextView textView = getTextView(viewIdResource, false);
        textView.setTextSize(textSize);
        return textView;
    }

    private TextView getTextView(int viewIdResource, boolean isBold) {
        // Shared lookup for every TextView getter: view first, then dialog, then activity. The
        // cast throws ClassCastException if the id belongs to a view that is not a TextView;
        // Button and EditText extend TextView and pass. When the id is absent, null is returned
        // untouched.
        TextView textView;
        if (view != null) {
            textView = (TextView) view.findViewById(viewIdResource);
        } else {
            if (dialog != null) {
                textView = (TextView) dialog.findViewById(viewIdResource);
            } else {
                textView = (TextView) activity.findViewById(viewIdResource);
            }
        }
        // This null check only protects the typeface step. Callers that then size or color the
        // view still need a real match.
        if(textView!=null){
            if(isBold){
                textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);
            }
            else{
                textView.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            }
        }
        return textView;
    }

    public TextView getTextView_custom(int viewIdResource) {
        // Plain TextView with only the catalog typeface applied, for callers that set size and
        // color themselves.
        return getTextView(viewIdResource, false);
    }

    public TextView getTextViewBold(int viewIdResource) {
        // Same lookup, but the typeface is applied with Typeface.BOLD.
        return getTextView(viewIdResource, true);
    }

    private CheckedTextView getCheckedTextView(int viewIdResource) {
        // Searches only view or activity; dialog is never consulted here.
        CheckedTextView checkedTextView;
        if (view != null) {
            checkedTextView = (CheckedTextView) view.findViewById(viewIdResource);
        } else {
            checkedTextView = (CheckedTextView) activity.findViewById(viewIdResource);
        }
        return checkedTextView;
    }

    public RadioButton getRadioButton(int viewIdResource) {
        // Same three-level lookup as getTextView, but the radio button receives no styling.
        RadioButton radioButton;
        if (view != null) {
            radioButton = (RadioButton) view.findViewById(viewIdResource);
        } else {
            if (dialog != null) {
                radioButton = (RadioButton) dialog.findViewById(viewIdResource);
            } else {
                radioButton = (RadioButton) activity.findViewById(viewIdResource);
            }
        }
        return radioButton;
    }

    public EditText getEditText(int viewIdResource) {
        // Three-level lookup with no styling, so the input keeps its XML typeface and size.
        EditText editText;
        if (view != null) {
            editText = (EditText) view.findViewById(viewIdResource);
        } else {
            if (dialog != null) {
                editText = (EditText) dialog.findViewById(viewIdResource);
            } else {
                editText = (EditText) activity.findViewById(viewIdResource);
            }
        }
        return editText;
    }

    //region ImageView
    public ImageView getImageView_catalogMainDetailCkbReview(int viewIdResource, boolean isActive)
    {
        // INVISIBLE rather than GONE keeps the icon's slot, so the row does not shift when
        // isActive flips. A missing id throws, because getImageView may return null.
        ImageView imageView = getImageView(viewIdResource);
        if(isActive){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.INVISIBLE);
        }
        return imageView;
    }

    public ImageView getImageView_catalogMainDetailCkbEmail(int viewIdResource, boolean isActive) {
        // Same visibility toggle as the review icon, applied to the email icon.
        ImageView imageView = getImageView(viewIdResource);
        if(isActive){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.INVISIBLE);
        }
        return imageView;
    }

    public ImageView getImageView_catalogMainDetailCkbToBuy(int viewIdResource, boolean isActive) {
        // Same visibility toggle as the review icon, applied to the to-buy icon.
        ImageView imageView = getImageView(viewIdResource);
        if(isActive){
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.INVISIBLE);
        }
        return imageView;
    }

    public CheckBox getCheckBox(int viewIdResource) {
        // Searches only view or activity; a dialog root is not consulted.
        CheckBox checkBox;
        if (view != null) {
            checkBox = (CheckBox) view.findViewById(viewIdResource);
        } else {
            checkBox = (CheckBox) activity.findViewById(viewIdResource);
        }
        return checkBox;
    }
    //endregion

    //region Price and PriceType

    public void setPriceChangeByListPriceItem(final StockItem stockItem, final TextView holderPrice, final TextView invoiceTotal) {
        // Requires the dialog root: every widget below is found with dialog.findViewById, and a
        // missing one throws into the outer catch, which only logs. The method shows the price
        // block and attaches two long-press routes: the label opens the list-price picker and the
        // amount opens a manual price editor.
        try {
            EnumAndConst enumAndConst = new EnumAndConst();
            // Currency text for the item's money type, captured once and prefixed to every amount
            // the manual editor formats.
            final String moneyCurrency = enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId());

            LinearLayout llMainPriceSection = (LinearLayout) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llMainPriceSection);
            llMainPriceSection.setVisibility(View.VISIBLE);

            TextView lbPrice = (TextView) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPrice);
            lbPrice.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            final TextView txtPrice = (TextView) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtPrice);
            txtPrice.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // Starts with the formatted price for whichever price type the item currently has
            // selected.
            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

            // A long-press on the label opens the list-price picker, which writes the chosen price
            // into holderPrice, txtPrice and invoiceTotal when it is given. Returning false leaves
            // the long-press unconsumed.
            lbPrice.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    popUpListPriceByItemSection(activity, stockItem, holderPrice, txtPrice, invoiceTotal);
                    return false;
                }
            });

            // A long-press on the amount opens an AlertDialog with a numeric EditText for a manual
            // price. Returning true consumes the event.
            txtPrice.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    final EditText input = new EditText(activity);
                    input.setKeyListener(new CustomDigitsKeyListener(false, true));
                    input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.customFindByView_msg_price))
                            .setView(input)
                            .setPositiveButton(activity.getString(R.string.customFindByView_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                // The DialogInterface parameter shadows the dialog field, so
                                // inside this handler dialog names the alert, not the quantities
                                // dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Empty input closes the alert with no change and without
                                        // setting the refresh flag.
                                        if (input.length() == 0) {
                                            return;
                                        }

                                        // The flag is set before validation, so even a rejected
                                        // price marks the catalog list for refresh on resume.
                                        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                        // Rounds to cents: 7.126 becomes 712.6, which rounds to
                                        // 713, giving 7.13. Text that is not a number makes
                                        // parseDouble throw, and the catch below logs it.
                                        double price = Math.round(Double.parseDouble(input.getText().toString()) * 100.0) / 100.0;

                                        // The upper bound is checked after rounding, so
                                        // 99999999.994 rounds to 99999999.99 and passes, while
                                        // 100000000 is rejected with a toast.
                                        if (price > 99999999.99) {
                                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.customFindByView_msg_priceValidation), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        StockItemListPriceDetailProvider lpProvider = new StockItemListPriceDetailProvider(activity.getApplicationContext());
                                        // GetLessPrice for this item is the floor. If it returns
                                        // 5.00, an entry of 4.99 is rejected. The toast text is
                                        // followed by getPrice2Formatted rather than by that floor
                                        // value.
                                        double priceLess = lpProvider.GetLessPrice(stockItem.getStockItemId());
                                        if (price < priceLess) {
                                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.customFindByView_msg_priceMustMayor) + " " + stockItem.getPrice2Formatted(), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                                        // The database is written first, keyed by stock item id:
                                        // the register price type id and then the typed price.
                                        stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), new EnumAndConst().price_change_type_price_sale_public_register);
                                        stockItemProvider.UpdatePriceChanged(stockItem.getStockItemId(), price);

                                        // Mirrors the stored change on the in-memory StockItem, so
                                        // the formatted getter called next reads the new price.
                                        // The formatted string is the currency text followed by
                                        // the formatted amount.
                                        stockItem.setPriceChangeTypeId(new EnumAndConst().price_change_type_price_sale_public_register);
                                        stockItem.set__priceChanged(price);
                                        stockItem.set__priceChangedFormatted(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(price, moneyCurrency));
                                        stockItem.set__isPriceChanged(true);

                                        // Refreshes both the dialog amount and the caller's row
                                        // price with the same formatted value.
                                        txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());
                                        holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());
                                    } catch (Exception ex) {
                                        // Any failure in the accept handler is logged with an "E"
                                        // level and the alert closes without further feedback.
                                        new LogProvider(activity.getApplicationContext()).Insert("setOnLongClickListener>" + ex.getMessage(), "E");
                                    }
                                }
                            }).setNegativeButton(activity.getString(R.string.customFindByView_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                    return true;
                }
            });
        } catch (Exception e) {
            // Setup failures, such as a missing section under the dialog, are logged the same way
            // and leave the dialog unwired.
            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeByListPriceItem>" + e.getMessage(), "E");
        }
    }

    public static void popUpListPriceByItemSection(final Activity activity, final StockItem stockItem, final TextView holderPrice, final TextView txtPrice, final TextView invoiceTotal)
    {
        // Static: it needs no root, builds its own Dialog and receives every target TextView as a
        // parameter. holderPrice must be non-null, while txtPrice and invoiceTotal may be null.
        try {
            final Dialog listPriceSectionDialog = new Dialog(activity);
            // The no-title feature is requested before setContentView, which Android requires for
            // window features.
            listPriceSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            listPriceSectionDialog.getWindow().setGravity(Gravity.CENTER);

            // Both branches load the same two-column layout, so phones and tablets get an
            // identical picker.
            if (SessionManager.isPhone(activity.getApplicationContext())) {
                listPriceSectionDialog.setContentView(R.layout.simple_list_two_columns_layout);
            } else {
                listPriceSectionDialog.setContentView(R.layout.simple_list_two_columns_layout);
            }
            ListView listView = (ListView) listPriceSectionDialog.findViewById(R.id.simpleListLayout_listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    try {
                        // Each row is a StockItemListPriceDetail from the adapter built below with
                        // GetDetailsByItem.
                        StockItemListPriceDetail listPriceDetail = (StockItemListPriceDetail) adapter.getItemAtPosition(position);
                        StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                        // The chosen list price is stored with the register price type, the same
                        // type the manual editor uses, together with the price itself.
                        stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), new EnumAndConst().price_change_type_price_sale_public_register);
                        stockItemProvider.UpdatePriceChanged(stockItem.getStockItemId(), listPriceDetail.getPrice());

                        stockItem.setPriceChangeTypeId(new EnumAndConst().price_change_type_price_sale_public_register);
                        stockItem.set__priceChanged(listPriceDetail.getPrice());
                        // The list detail's own formatted price is reused as the item's
                        // changed-price text, rather than formatting the double again.
                        stockItem.set__priceChangedFormatted(listPriceDetail.getPriceFormatted());
                        stockItem.set__isPriceChanged(true);
                        holderPrice.setText(listPriceDetail.getPriceFormatted());

                        // Only invoice callers pass invoiceTotal. The line total becomes list
                        // price times quantity, e.g. 4.50 × 3 = 13.50, and then
                        // InvoiceMainActivity.loadTotalToPay is started with execute().
                        if(invoiceTotal!=null){
                            String moneySymbol = new EnumAndConst().getMoneyTypeCurrency(stockItem.getMoneyTypeId());
                            invoiceTotal.setText(moneySymbol + CustomDecimalFormat.FormatIntegerToString(listPriceDetail.getPrice() * stockItem.get__quantityToBuy(), moneySymbol));
                            new InvoiceMainActivity.loadTotalToPay(activity).execute();
                        }
                        if(txtPrice!=null){
                            txtPrice.setText(listPriceDetail.getPriceFormatted());
                        }
                        // The picker is dismissed only after every update succeeds. On an
                        // exception it stays open and the error is only logged.
                        listPriceSectionDialog.dismiss();
                    } catch (Exception ex) {
                        new LogProvider(activity.getApplicationContext()).Insert("lvListPrices>" + ex.getMessage(), "E");
                    }
                }
            });

            // Rows are read from the provider on the calling thread before the dialog shows, and
            // the adapter is attached through CustomListAnimation.
            StockItemListPriceByItemSimpleAdapter stockItemListPriceByItemSimpleAdapter = new StockItemListPriceByItemSimpleAdapter(activity, new StockItemListPriceDetailProvider(activity.getApplicationContext()).GetDetailsByItem(stockItem));
            CustomListAnimation.setAdapter(listView, stockItemListPriceByItemSimpleAdapter);

            TextView lbTitle = (TextView) listPriceSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbTitle.setText(activity.getString(R.string.customFindByView_msg_prices));

            // The leave button just dismisses the picker, leaving the item's price untouched.
            Button btnLeave = (Button) listPriceSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listPriceSectionDialog.dismiss();
                }
            });
            listPriceSectionDialog.show();
        } catch (Exception e) {
            new LogProvider(activity.getApplicationContext()).Insert("popUpListPriceByItemSection>" + e.getMessage(), "E");
        }
    }

    public void setPriceChangeTypeRadioButtonConfiguration(final StockItem stockItem, final TextView holderPrice, final EnumAndConst.PriceChangeTypePopupCalled priceChangeTypePopupCalled, final TextView holderTotalByDetailLineInvoice, AccountSettingDefault accountSettingDefault){
        // Two layouts share this method. A non-empty user type shows up to six per-user-type price
        // buttons chosen by a configuration string, while an empty one shows four fixed price-type
        // buttons. Both branches then check the button matching the stored price type and attach
        // the label and amount long-press actions.
        try{
            final EnumAndConst enumAndConst = new EnumAndConst();
            final String moneyCurrency = enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId());

            // Invoice calls hide the quantities block, so only the price block of the shared
            // layout is visible.
            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                LinearLayout llMainQuantitiesSection = (LinearLayout) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llMainQuantitiesSection);
                llMainQuantitiesSection.setVisibility(View.GONE);
            }

            LinearLayout llMainPriceSection = (LinearLayout) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llMainPriceSection);
            llMainPriceSection.setVisibility(View.VISIBLE);

            TextView lbPrice = (TextView) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPrice);
            lbPrice.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            final TextView txtPrice = (TextView) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtPrice);
            txtPrice.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

            final RadioButton rbtnSelected;
            // An empty user type selects the fixed four-button branch in the else below.
            String userType = AccountManager.UserType(activity.getApplicationContext());
            if(!userType.equals("") ) {
                final RadioGroup rbtnGroupByUserType = (RadioGroup) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnGroupByUserType);

                // Each of the six buttons gets its label and price text and starts GONE. The
                // configuration loop below reveals only those listed for the current user type.
                final RadioButton rbtnPrice0 = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice0);
                rbtnPrice0.setText(activity.getString(R.string.catalogMainStockGridQuantitiesLayout_lbRbtnPrice0) + ": " + stockItem.getPriceFormatted());
                rbtnPrice0.setVisibility(View.GONE);

                final RadioButton rbtnPrice1 = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice1);
                rbtnPrice1.setText(activity.getString(R.string.catalogMainStockGridQuantitiesLayout_lbRbtnPrice1) + ": " + stockItem.getPrice1Formatted());
                rbtnPrice1.setVisibility(View.GONE);

                final RadioButton rbtnPrice2 = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice2);
                rbtnPrice2.setText(activity.getString(R.string.catalogMainStockGridQuantitiesLayout_lbRbtnPrice2) + ": " + stockItem.getPrice2Formatted());
                rbtnPrice2.setVisibility(View.GONE);

                final RadioButton rbtnPrice3 = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice3);
                rbtnPrice3.setText(activity.getString(R.string.catalogMainStockGridQuantitiesLayout_lbRbtnPrice3) + ": " + stockItem.getPrice3Formatted());
                rbtnPrice3.setVisibility(View.GONE);

                final RadioButton rbtnPrice4 = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice4);
                rbtnPrice4.setText(activity.getString(R.string.catalogMainStockGridQuantitiesLayout_lbRbtnPrice4) + ": " + stockItem.getPrice4Formatted());
                rbtnPrice4.setVisibility(View.GONE);

                final RadioButton rbtnPrice5 = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice5);
                rbtnPrice5.setText(activity.getString(R.string.catalogMainStockGridQuantitiesLayout_lbRbtnPrice5) + ": " + stockItem.getPrice5Formatted());
                rbtnPrice5.setVisibility(View.GONE);

                // Both stay empty unless the item is an offer, and an empty offerType means no
                // extra token is appended to the entries.
                String offerType = "";
                String offerPrice = "";

                String priceChangeByUserTypeConfiguration = accountSettingDefault.getFalcon_priceChangeByUserTypeConfiguration();
                // "[|]" is a regex character class matching a literal pipe, because a bare "|"
                // would be an empty alternation that splits between every character.
                String[] arrOptions = priceChangeByUserTypeConfiguration.split("[|]");
                if(stockItem.isOffer())
                {
                    String offerConfiguration = accountSettingDefault.getFalcon_priceChangeByUserTypeOfferPrice();
                    // The offer configuration's first part is a price index token and its second
                    // part a label. For example, "0|Promo" yields offerType "0" and offerPrice
                    // "Promo"; missing parts stay empty.
                    String[] arrOfferPriceConfiguration = offerConfiguration.split("[|]");
                    if(arrOfferPriceConfiguration.length>0)
                    {
                        offerType = arrOfferPriceConfiguration[0];
                        if(arrOfferPriceConfiguration.length > 1)
                        {
                            offerPrice = arrOfferPriceConfiguration[1];
                        }
                    }
                }

                // each entry is "userType-price-price...": show the listed price options for the current user type
                for( String priceByUserTypeItem : arrOptions){
                    String priceByUserTypeItemTemp = priceByUserTypeItem;
                    // The offer token is appended to every entry, so for an offer item that button
                    // is shown for whichever user type matches. For example, "A-1-2" with
                    // offerType "0" becomes "A-1-2-0".
                    if(!offerType.equals(""))
                    {
                        priceByUserTypeItemTemp += "-"+offerType;
                    }
                    String[] arrItems = priceByUserTypeItemTemp.split("-");
                    int length = arrItems.length;
                    if(length>0)
                    {
                        String userTypeExpected = arrItems[0];
                        for (int i = 1; i < arrItems.length; i++) {
                            // Entries for other user types reveal nothing. With the configuration
                            // "A-1-2|B-3" and user type "A", buttons 1 and 2 appear and button 3
                            // stays hidden.
                            if(userType.equals(userTypeExpected))
                            {
                                String priceSelected = arrItems[i];
                                RadioButton radioButton = null;
                                // Tokens "0" to "5" select the matching button. Any other token,
                                // such as "7" or the empty part produced by "A--2", falls back to
                                // rbtnPrice1.
                                if (priceSelected.equals("0")) {
                                    radioButton = rbtnPrice0;
                                }
                                else if (arrItems[i].equals("1"))
                                {
                                    radioButton = rbtnPrice1;
                                }
                                else if (arrItems[i].equals("2"))
                                {
                                    radioButton = rbtnPrice2;
                                }
                                else if (arrItems[i].equals("3"))
                                {
                                    radioButton = rbtnPrice3;
                                }
                                else if (arrItems[i].equals("4"))
                                {
                                    radioButton = rbtnPrice4;
                                }
                                else if (arrItems[i].equals("5"))
                                {
                                    radioButton = rbtnPrice5;
                                }
                                else
                                {
                                    radioButton = rbtnPrice1;
                                }

                                if(radioButton != null){
                                    radioButton.setVisibility(View.VISIBLE);
                                    // When the token is the offer token and an offer label exists,
                                    // the button text becomes that label plus the base price from
                                    // getPriceFormatted, e.g. "Promo: 9.00". An empty label keeps
                                    // the text set above.
                                    if(offerType.equals(arrItems[i]))
                                    {
                                        String priceLabelShowed = offerPrice;
                                        if(!priceLabelShowed.equals(""))
                                        {
                                            priceLabelShowed += ": "+stockItem.getPriceFormatted();
                                            radioButton.setText(priceLabelShowed);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Each price button handler follows the same steps. It persists the new price type
                // id and copies it onto the StockItem, then redisplays the dialog amount. For
                // invoice calls it rewrites the line total as selected price × quantity (e.g. 2.50
                // × 4 = 10.00) and starts loadTotalToPay. Finally it updates the caller's row
                // price, checks the button and flags the catalog for refresh. Because the database
                // write comes first, a failing write skips every UI step, and the catch only logs.
                rbtnPrice0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_by_user_type_price0);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_by_user_type_price0);

                            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPrice0.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>rbtnPrice0>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Same steps as the rbtnPrice0 handler, storing the price1 user-type id.
                rbtnPrice1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_by_user_type_price1);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_by_user_type_price1);

                            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPrice1.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>rbtnPrice1>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Same steps, storing the price2 user-type id.
                rbtnPrice2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_by_user_type_price2);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_by_user_type_price2);

                            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPrice2.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>rbtnPrice2>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Same steps, storing the price3 user-type id.
                rbtnPrice3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_by_user_type_price3);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_by_user_type_price3);

                            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPrice3.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>rbtnPrice3>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Same steps, storing the price4 user-type id.
                rbtnPrice4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_by_user_type_price4);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_by_user_type_price4);

                            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPrice4.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>rbtnPrice4>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Same steps, storing the price5 user-type id.
                rbtnPrice5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_by_user_type_price5);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_by_user_type_price5);

                            txtPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPrice5.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>rbtnPrice5>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Preselection follows the stored type id. Null, an empty string or the price0 id
                // check rbtnPrice0, the ids for price1 to price5 check their own buttons, and any
                // other id leaves nothing checked.
                if(stockItem.getPriceChangeTypeId()!=null && !stockItem.getPriceChangeTypeId().equals("") && !stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_by_user_type_price0)){
                    if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_by_user_type_price1)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice1);
                    }
                    else if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_by_user_type_price2)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice2);
                    }
                    else if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_by_user_type_price3)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice3);
                    }
                    else if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_by_user_type_price4)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice4);
                    }
                    else if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_by_user_type_price5)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice5);
                    }
                    else
                    {
                        // An id from the other scheme, such as a register or public price type,
                        // matches no button here, so none is checked.
                        rbtnSelected = null;
                    }
                }
                else
                {
                    rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPrice0);
                }

                if(rbtnSelected!=null){
                    rbtnSelected.setChecked(true);
                }

                // A long-press on the label reveals the per-user-type section, and a long-press on
                // the amount opens the manual editor, which clears this group after saving.
                LinearLayout llPriceChangeTypeSectionByUserType = (LinearLayout) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llPriceChangeTypeSectionByUserType);
                lbPriceActionPopup(lbPrice, llPriceChangeTypeSectionByUserType);
                txtPriceActionPopup(holderPrice, txtPrice, stockItem, R.id.catalogMainStockGridQuantitiesLayout_txtPrice, moneyCurrency, rbtnGroupByUserType, priceChangeTypePopupCalled, holderTotalByDetailLineInvoice,accountSettingDefault);
            }else{
                // Alias of txtPrice used by the fixed-group handlers and passed to
                // txtPriceActionPopup.
                final TextView txtPriceOnFor = txtPrice;

                final RadioGroup rbtnGroup = (RadioGroup) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnGroup);

                final RadioButton rbtnPVPM = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVPM);
                // Default majority label: the localized prefix plus the minimum quantity for the
                // best price. It is replaced below when custom labels are active.
                rbtnPVPM.setText(activity.getString(R.string.customFindByView_msg_mayor) + " " + stockItem.getQuantityBestPriceFormatted());

                final RadioButton rbtnPVP = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVP);

                final RadioButton rbtnPVPR = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVPR);

                final RadioButton rbtnPVPF = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVPF);

                // With custom labels active, an empty label hides its button (GONE) and a
                // non-empty one replaces the text and shows it. Without them, the XML texts remain
                // and only the majority button carries the text set above.
                if(accountSettingDefault.getFalcon_isPriceChangeTypePriceLabelActivated())
                {
                    String priceValue = accountSettingDefault.getFalcon_isPriceChangeTypePriceLabels(EnumAndConst.LabelKey.price);
                    if(!priceValue.equals(""))
                    {
                        rbtnPVP.setText(priceValue);
                        rbtnPVP.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rbtnPVP.setVisibility(View.GONE);
                    }

                    String price1Value = accountSettingDefault.getFalcon_isPriceChangeTypePriceLabels(EnumAndConst.LabelKey.price1);
                    if(!price1Value.equals(""))
                    {
                        rbtnPVPR.setText(price1Value);
                        rbtnPVPR.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rbtnPVPR.setVisibility(View.GONE);
                    }

                    String price2Value = accountSettingDefault.getFalcon_isPriceChangeTypePriceLabels(EnumAndConst.LabelKey.price2);
                    if(!price2Value.equals(""))
                    {
                        rbtnPVPF.setText(price2Value);
                        rbtnPVPF.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rbtnPVPF.setVisibility(View.GONE);
                    }

                    String priceMValue = accountSettingDefault.getFalcon_isPriceChangeTypePriceLabels(EnumAndConst.LabelKey.priceM);
                    if(!priceMValue.equals(""))
                    {
                        rbtnPVPM.setText(priceMValue + " " + stockItem.getQuantityBestPriceFormatted());
                        rbtnPVPM.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rbtnPVPM.setVisibility(View.GONE);
                    }
                }

                rbtnPVPM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The majority price applies only once the quantity reaches the
                            // threshold. With quantityBestPrice 12 and 5 units to buy, the user
                            // sees a toast, and the item falls back to the public price with
                            // rbtnPVP checked instead.
                            if(stockItem.get__quantityToBuy() >= stockItem.getQuantityBestPrice()){
                                StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                                stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_price_sale_public_mayority);
                                stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_price_sale_public_mayority);

                                txtPriceOnFor.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                                if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                    holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                    InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                    totalToPay.execute();
                                }

                                holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                                rbtnPVPM.setChecked(true);
                                SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                            }else{
                                // The fallback writes the public type id to the database and the
                                // item, so the stored type never stays at majority below the
                                // threshold.
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.customFindByView_msg_selectQuantity) + " " + stockItem.getQuantityBestPriceFormatted(), Toast.LENGTH_LONG).show();

                                StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                                stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_price_sale_public);
                                stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_price_sale_public);

                                txtPriceOnFor.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                                if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                    holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                    InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                    totalToPay.execute();
                                }

                                holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                                // Clicking already checked the majority button, so it is unchecked
                                // explicitly before the public button is checked.
                                rbtnPVPM.setChecked(false);
                                rbtnPVP.setChecked(true);
                                SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                            }
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Public price button: same steps as the per-user-type handlers, storing the
                // public type id.
                rbtnPVP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_price_sale_public);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_price_sale_public);

                            txtPriceOnFor.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPVP.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Stores the "gain" public price type id, then refreshes the displays and invoice
                // line like the other handlers.
                rbtnPVPR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_price_sale_public_gain);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_price_sale_public_gain);

                            txtPriceOnFor.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPVPR.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Stores the "final" public price type id, then refreshes the displays and invoice
                // line like the other handlers.
                rbtnPVPF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), enumAndConst.price_change_type_price_sale_public_final);
                            stockItem.setPriceChangeTypeId(enumAndConst.price_change_type_price_sale_public_final);

                            txtPriceOnFor.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                totalToPay.execute();
                            }

                            holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());

                            rbtnPVPF.setChecked(true);
                            SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                        } catch (Exception e) {
                            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>onClick>" + e.getMessage(), "E");
                        }
                    }
                });

                // Preselection for the fixed group. Null, an empty string or the public id check
                // rbtnPVP, the gain, final and majority ids check their buttons, and any other id,
                // such as a per-user-type one, leaves nothing checked.
                if(stockItem.getPriceChangeTypeId()!=null && !stockItem.getPriceChangeTypeId().equals("") && !stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_price_sale_public)){
                    if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_price_sale_public_gain)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVPR);
                    }
                    else if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_price_sale_public_final)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVPF);
                    }
                    else if(stockItem.getPriceChangeTypeId().equals(enumAndConst.price_change_type_price_sale_public_mayority)){
                        rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVPM);
                    }
                    else
                    {
                        rbtnSelected = null;
                    }
                }
                else
                {
                    rbtnSelected = (RadioButton) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_rbtnPVP);
                }

                if(rbtnSelected!=null){
                    rbtnSelected.setChecked(true);
                }

                // The long-press on the label reveals this section, and the manual editor clears
                // rbtnGroup after saving, because a typed price matches none of its buttons.
                LinearLayout llPriceChangeTypeSection = (LinearLayout) dialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llPriceChangeTypeSection);
                lbPriceActionPopup(lbPrice, llPriceChangeTypeSection);
                txtPriceActionPopup(holderPrice, txtPriceOnFor, stockItem, R.id.catalogMainStockGridQuantitiesLayout_txtPrice, moneyCurrency, rbtnGroup, priceChangeTypePopupCalled, holderTotalByDetailLineInvoice,accountSettingDefault);
            }
        }catch (Exception e){
            new LogProvider(activity.getApplicationContext()).Insert("setPriceChangeTypeRadioButtonConfiguration>" + e.getMessage(), "E");
        }
    }

    private void lbPriceActionPopup(TextView lbPrice, final LinearLayout llPriceChangeTypeSection) {
        // A long-press reveals the price-type section when it exists. Returning false leaves the
        // event unconsumed.
        lbPrice.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View view) {
                if(llPriceChangeTypeSection!=null){
                    llPriceChangeTypeSection.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    private void txtPriceActionPopup(final TextView holderPrice, TextView txtPriceOnFor, final StockItem stockItem, final int txtPriceResourceId, final String moneyCurrency, final RadioGroup rbtnGroup, final EnumAndConst.PriceChangeTypePopupCalled priceChangeTypePopupCalled, final TextView holderTotalByDetailLineInvoice, final AccountSettingDefault accountSettingDefault) {
        // Unlike the editor in setPriceChangeByListPriceItem, this one applies the account price
        // restrictions below. It also clears the radio group after saving and updates the invoice
        // line when called from an invoice.
        txtPriceOnFor.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                final EditText input = new EditText(activity);
                input.setKeyListener(new CustomDigitsKeyListener(false, true));
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                // View.findViewById also matches the view itself, so this resolves to the
                // long-pressed price text, which carries txtPriceResourceId.
                final TextView txtPriceOnForTemp = (TextView) view.findViewById(txtPriceResourceId);
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.customFindByView_msg_price))
                        .setView(input)
                        .setPositiveButton(activity.getString(R.string.customFindByView_msg_acceptBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // Empty input closes the alert with no change and leaves the
                                    // refresh flag unset.
                                    if (input.length() == 0) {
                                        return;
                                    }

                                    // The flag is set before any validation, so a rejected entry
                                    // still triggers a catalog refresh on resume.
                                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                    // Rounds to cents as in the other editor: 3.456 becomes 345.6,
                                    // which rounds to 346, giving 3.46. Unparsable text throws and
                                    // is logged by the catch.
                                    double priceChanged = Math.round(Double.parseDouble(input.getText().toString()) * 100.0) / 100.0;

                                    if (priceChanged > 99999999.99) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.customFindByView_msg_priceValidation), Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // This restriction applies only when both account flags are
                                    // on. A price2 of 0 rejects every manual price. Otherwise
                                    // price2 is the floor: with price2 at 10.00, 9.99 is rejected
                                    // and 10.00 is accepted.
                                    if(accountSettingDefault.getFalcon_isPriceChangeGreaterThanPrice2RestrictionActivated() && accountSettingDefault.getFalcon_isPriceChangeTypeActivated())
                                    {
                                        if(stockItem.getPrice2()==0)
                                        {
                                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.customFindByView_msg_priceMayorDontPermitted), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        if(priceChanged < stockItem.getPrice2())
                                        {
                                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.customFindByView_msg_priceMayor) + " " + stockItem.getPrice2Formatted(), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }

                                    // An optional second floor from GetLessPrice for this item.
                                    // Both floors can apply, and an entry must pass each one that
                                    // is enabled.
                                    if(accountSettingDefault.getInvoiceMain_changePriceGreaterThanListPriceActivated())
                                    {
                                        StockItemListPriceDetailProvider lpProvider = new StockItemListPriceDetailProvider(activity.getApplicationContext());
                                        double priceLess = lpProvider.GetLessPrice(stockItem.getStockItemId());
                                        if (priceChanged < priceLess) {
                                            Toast.makeText(activity.getApplicationContext(), "El precio no puede ser menor al precio menor de las listas de precios", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }

                                    // Persisted as the register price type with the rounded price,
                                    // then mirrored on the StockItem so the formatted getter below
                                    // reads it.
                                    StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                                    stockItemProvider.UpdatePriceChangeTypeId(stockItem.getStockItemId(), new EnumAndConst().price_change_type_price_sale_public_register);
                                    stockItemProvider.UpdatePriceChanged(stockItem.getStockItemId(), priceChanged);

                                    stockItem.setPriceChangeTypeId(new EnumAndConst().price_change_type_price_sale_public_register);
                                    stockItem.set__priceChanged(priceChanged);
                                    stockItem.set__priceChangedFormatted(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(priceChanged, moneyCurrency));
                                    stockItem.set__isPriceChanged(true);

                                    txtPriceOnForTemp.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());
                                    holderPrice.setText(stockItem.getPriceByChangePriceTypeSelectedFormatted());
                                    // The typed price matches no radio option, so the group is
                                    // cleared to avoid showing a stale selection.
                                    rbtnGroup.clearCheck();

                                    // Invoice calls rewrite the line total as manual price ×
                                    // quantity, e.g. 12.50 × 2 = 25.00, then start loadTotalToPay.
                                    if(priceChangeTypePopupCalled == EnumAndConst.PriceChangeTypePopupCalled.ByInvoice){
                                        holderTotalByDetailLineInvoice.setText(moneyCurrency + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceByChangePriceTypeSelected() * stockItem.get__quantityToBuy(), moneyCurrency));
                                        InvoiceMainActivity.loadTotalToPay totalToPay = new InvoiceMainActivity.loadTotalToPay(activity);
                                        totalToPay.execute();
                                    }
                                } catch (Exception ex) {
                                    new LogProvider(activity.getApplicationContext()).Insert("setOnLongClickListener>" + ex.getMessage(), "E");
                                }
                            }
                        }).setNegativeButton(activity.getString(R.string.customFindByView_msg_cancelBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                // Returning false leaves the long-press unconsumed, unlike the manual editor in
                // setPriceChangeByListPriceItem, which returns true.
                return false;
            }
        });
    }
    //endregion

    //region ImageView ImageView
    public ImageView getImageView_catalogMainImgSection(int viewIdResource) {
        // Returned with no styling, so the image keeps its XML size.
        ImageView imageView = getImageView(viewIdResource);
        return imageView;
    }

    public ImageView getImageView_catalogMainCategoryImgSection(int viewIdResource) {
        ImageView imageView = getImageView(viewIdResource);
        // Mutating the existing params keeps their parent-specific type and any rules from the
        // XML, unlike the getters below that replace the params entirely.
        imageView.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMainCategory_stockItemsWidth();
        imageView.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMainCategory_stockItemsHeight();
        return imageView;
    }

    public ImageView getImageView_catalogMainDetailStockFeatures(int viewIdResource, String featureType, boolean isRelatedStockItem) {
        ImageView imageView = getImageView(viewIdResource);
        if(featureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())){
            if(isRelatedStockItem){
                // Related-item thumbnails are square at one eighth of the screen width minus 5
                // pixels, using integer division. For example, 1080 pixels gives 135 − 5 = 130.
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels/8-5;
                // The params object only carries the computed size. Its width and height are
                // copied into the view's existing params, not attached to the view.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( width, width);
                imageView.getLayoutParams().width = layoutParams.width;
                imageView.getLayoutParams().height = layoutParams.height;
            }else{
                // Own-item images, files and videos each use the width and height configured for
                // their feature type. Unknown types keep the XML size.
                imageView.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMainDetailImage_stockItemsWidth();
                imageView.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMainDetailImage_stockItemsHeight();
            }
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.FILES.toString())){
            imageView.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMainDetailFile_stockItemsWidth();
            imageView.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMainDetailFile_stockItemsHeight();
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())){
            imageView.getLayoutParams().width = SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_stockItemsWidth();
            imageView.getLayoutParams().height = SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_stockItemsHeight();
        }
        return imageView;
    }

    public ImageView getImageView_companyFile(int viewIdResource) {
        ImageView imageView = getImageView(viewIdResource);
        // Company file icons take the configured file image size by mutating the existing params.
        imageView.getLayoutParams().width = SessionManager.catalogSettingDefault.getCompanyFile_fileImageWidth();
        imageView.getLayoutParams().height = SessionManager.catalogSettingDefault.getCompanyFile_fileImageHeight();
        return imageView;
    }

    public ImageView getImageView_catalogMainListCategoryImage(int viewIdResource){
        ImageView imageView = getImageView(viewIdResource);
        // New LinearLayout params replace the XML ones, so the parent must be a LinearLayout, and
        // any XML margins are dropped.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainListCategory_stockItemsImageWidth(), SessionManager.catalogSettingDefault.getCatalogMainListCategory_stockItemsImageHeight());
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    public ImageView getImageView_catalogMainTitleListCategoryImage(int viewIdResource){
        ImageView imageView = getImageView(viewIdResource);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainTitleListCategory_stockItemsImageWidth(), SessionManager.catalogSettingDefault.getCatalogMainTitleListCategory_stockItemsImageHeight());
        imageView.setLayoutParams(layoutParams);

        // If building the path or starting the load throws, the image bitmap is cleared instead of
        // leaving whatever it showed before.
        try {
            ConfigSetting configSetting = new ConfigSetting(activity.getApplicationContext());
            String path = "";
            int mediaType = 3;
            // The catalog image lives in the external-storage directory that ConfigSetting returns
            // for the current company, catalog and media type. Its file name is appended to that
            // directory.
            String catalogStockImagePathFolder = configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, mediaType);
            path = catalogStockImagePathFolder + AccountManager.catalogImage;

            // Picasso loads the local file while bypassing its memory cache and shows a
            // transparent placeholder until the file is decoded.
            Picasso.with(activity.getApplicationContext())
                    .load(new File(path))
                    .skipMemoryCache()
                    .placeholder(R.drawable.transparent_image)
                    .into(imageView);
        }catch (Exception e){ imageView.setImageBitmap(null);}

        return imageView;
    }

    public ImageView getImageView_catalogMainQuantitiesImage(int viewIdResource){
        ImageView imageView = getImageView(viewIdResource);
        // Plus and minus icons are square, with width and height both taken from the single
        // configured size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMain_quantitiesPlusMinusImageSize(), SessionManager.catalogSettingDefault.getCatalogMain_quantitiesPlusMinusImageSize());
        imageView.setLayoutParams(params);
        return imageView;
    }

    public ImageView getImageView_catalogMainDetailArrows(int viewIdResource){
        ImageView imageView = getImageView(viewIdResource);
        // Arrows are square, with the same margin on all four sides. For example, size 40 with
        // margin 8 occupies 56 × 56 in the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainDetail_arrowSize(), SessionManager.catalogSettingDefault.getCatalogMainDetail_arrowSize());
        int margin = SessionManager.catalogSettingDefault.getCatalogMainDetail_arrowMarginSize();
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        return imageView;
    }

    public ImageView getImageView(int viewIdResource) {
        // Three-level lookup: view, then dialog, then activity. A missing id returns null, and
        // most of the ImageView getters above use it without a check.
        ImageView imageView;
        if(view!=null){
            imageView = (ImageView) view.findViewById(viewIdResource);
        }
        else if(dialog!=null){
            imageView = (ImageView) dialog.findViewById(viewIdResource);
        }
        else{
            imageView = (ImageView) activity.findViewById(viewIdResource);
        }
        return imageView;
    }
    //endregion

    //region TouchImageView TouchImageView
    public TouchImageView getTouchImageView_catalogMainDetail_previewImageView(int viewIdResource) {
        TouchImageView imageView = getTouchImageView(viewIdResource);
        // Sets only the background color behind the zoomable preview.
        imageView.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetail_imgSectionBackgroundColor());
        return imageView;
    }

    public TouchImageView getTouchImageView(int viewIdResource) {
        // Searches view or activity only. The cast requires the id to name a TouchImageView.
        TouchImageView imageView;
        if(view!=null){
            imageView = (TouchImageView) view.findViewById(viewIdResource);
        }
        else{
            imageView = (TouchImageView) activity.findViewById(viewIdResource);
        }
        return imageView;
    }
    //endregion

    //region LinearLayout LinearLayout
    public LinearLayout getLinearLayout_catalogMainTxtSection(int viewIdResource) {
        LinearLayout linearLayout_catalogMainTxtSection = getLinearLayout(viewIdResource);
        // When the text section is enabled it spans the parent width at the configured height with
        // the configured background. Otherwise 0×0 params collapse it without changing its
        // visibility.
        if(SessionManager.catalogSettingDefault.getCatalogMain_showTxtSection()){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, SessionManager.catalogSettingDefault.getCatalogMain_txtSectionBackgroundHeightSize());
            linearLayout_catalogMainTxtSection.setLayoutParams(layoutParams);
            linearLayout_catalogMainTxtSection.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_txtSectionBackgroundColor());
        }
        else{
            linearLayout_catalogMainTxtSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainTxtSection;
    }


    public LinearLayout getLinearLayout_catalogMainCategoryTxtSection(int viewIdResource) {
        LinearLayout linearLayout_catalogMainCategoryTxtSection = getLinearLayout(viewIdResource);
        // Shown only when the category text is enabled and not placed under the image. Its width
        // follows the category item width so it lines up with the image section.
        if(SessionManager.catalogSettingDefault.getCatalogMainCategory_showTxtSection() && !SessionManager.catalogSettingDefault.getCatalogMainCategory_showTxtSectionUnderImage()){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainCategory_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainCategory_txtSectionBackgroundHeightSize());
            linearLayout_catalogMainCategoryTxtSection.setLayoutParams(layoutParams);
            linearLayout_catalogMainCategoryTxtSection.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainCategory_txtSectionBackgroundColor());
        }
        else{
            linearLayout_catalogMainCategoryTxtSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainCategoryTxtSection;
    }

    public LinearLayout getLinearLayout_catalogMainImgSection(int viewIdResource) {
        LinearLayout linearLayout_catalogMainImgSection = getLinearLayout(viewIdResource);
        // The image section takes the catalog item width and height from settings and the image
        // background color.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMain_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMain_stockItemsHeight());
        linearLayout_catalogMainImgSection.setLayoutParams(layoutParams);
        linearLayout_catalogMainImgSection.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_imgSectionBackgroundColor());
        return linearLayout_catalogMainImgSection;
    }

    public LinearLayout getLinearLayout_catalogMainRelationalImgSection(int viewIdResource, boolean isPhone) {
        LinearLayout linearLayout_catalogMainImgSection = getLinearLayout(viewIdResource);
        // Relational items are square, with the side length depending on isPhone through the
        // catalog settings.
        int size = SessionManager.catalogSettingDefault.getCatalogMain_relationalStockItemsWidth(isPhone);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( size, size);
        linearLayout_catalogMainImgSection.setLayoutParams(layoutParams);
        linearLayout_catalogMainImgSection.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_imgSectionBackgroundColor());
        return linearLayout_catalogMainImgSection;
    }

    public LinearLayout getLinearLayout_catalogMainTitleListCategoryTitleSection(int viewIdResource) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainTitleListCategory_backgroundColor());
        return linearLayout;
    }

    public LinearLayout getLinearLayout_catalogMainMenuNavigatorSection(int viewIdResource) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        // Forces vertical orientation regardless of the XML, stacking the navigator's children.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    public LinearLayout getLinearLayout_catalogMainMenuSection(int viewIdResource) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        return linearLayout;
    }

    public LinearLayout getLinearLayout_catalogMainCategoryImgSection(int viewIdResource) {
        LinearLayout linearLayout_catalogMainCategoryImgSection = getLinearLayout(viewIdResource);
        // Hiding the category image collapses its section to 0×0 while the view stays VISIBLE.
        if(SessionManager.catalogSettingDefault.getCatalogMainCategory_showImage()){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainCategory_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainCategory_stockItemsHeight());
            linearLayout_catalogMainCategoryImgSection.setLayoutParams(layoutParams);
            linearLayout_catalogMainCategoryImgSection.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainCategory_imgSectionBackgroundColor());
        }
        else{
            linearLayout_catalogMainCategoryImgSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainCategoryImgSection;
    }

    public LinearLayout getLinearLayout_catalogMainCategoryTxtSectionUnderImage(int viewIdResource) {
        LinearLayout linearLayout_catalogMainTxtSection = getLinearLayout(viewIdResource);

        // RelativeLayout params are used so the ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL rules
        // can pin the label to the bottom centre of the image. This requires a RelativeLayout
        // parent.
        if(SessionManager.catalogSettingDefault.getCatalogMainCategory_showImage() && SessionManager.catalogSettingDefault.getCatalogMainCategory_showTxtSectionUnderImage()){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainCategory_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainCategory_txtSectionBackgroundHeightSize());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            linearLayout_catalogMainTxtSection.setLayoutParams(layoutParams);
        }
        else{
            linearLayout_catalogMainTxtSection.setLayoutParams(new RelativeLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainTxtSection;
    }


    public LinearLayout getLinearLayout_catalogMainDetailTxtSection(int viewIdResource, String featureType, boolean isRelatedStockItem) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        // Feature types not matching images, files or videos return the section with its XML
        // params unchanged.
        if(featureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())){
            if(SessionManager.catalogSettingDefault.getCatalogMainDetailImage_showTxtSection()){
                if(isRelatedStockItem){
                    // Related images use full width with wrapped height, while the item's own
                    // images use the configured size.
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }else{
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainDetailImage_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainDetailImage_txtSectionBackgroundHeightSize()));
                }
                linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetailImage_txtSectionBackgroundColor());
            }
            else{
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
            }
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.FILES.toString())){
            if(SessionManager.catalogSettingDefault.getCatalogMainDetailFile_showTxtSection()){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainDetailFile_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainDetailFile_txtSectionBackgroundHeightSize());
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetailFile_txtSectionBackgroundColor());
            }
            else{
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
            }
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())){
            if(SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_showTxtSection()){
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_txtSectionBackgroundHeightSize());
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_txtSectionBackgroundColor());
            }
            else{
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
            }
        }
        return linearLayout;
    }

    public LinearLayout getLinearLayout_companyFileTxtSection(int viewIdResource) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        // The company file text section shares the file image width so it lines up with the image
        // above or below it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCompanyFile_fileImageWidth(), SessionManager.catalogSettingDefault.getCompanyFile_txtSectionBackgroundHeightSize());
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCompanyFile_txtSectionBackgroundColor());
        return linearLayout;
    }

    public LinearLayout getLinearLayout_catalogMainDetailImageSection(int viewIdResource, String featureType, boolean isRelatedStockItem) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        if(featureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())){
            if(isRelatedStockItem){
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Same one-eighth-width square as getImageView_catalogMainDetailStockFeatures, so
                // a related image and its section stay the same size.
                int width = metrics.widthPixels/8-5;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( width, width);
                linearLayout.setLayoutParams(layoutParams);
            }else{
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainDetailImage_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainDetailImage_stockItemsHeight());
                linearLayout.setLayoutParams(layoutParams);
            }
            linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetailImage_imgSectionBackgroundColor());
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.FILES.toString())){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainDetailFile_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainDetailFile_stockItemsHeight());
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetailFile_imgSectionBackgroundColor());
        }
        else if(featureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_stockItemsWidth(), SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_stockItemsHeight());
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_imgSectionBackgroundColor());
        }
        return linearLayout;
    }

    public LinearLayout getLinearLayout_companyFileImageSection(int viewIdResource) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        // The company file image section takes the configured file image size and its own
        // background color.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( SessionManager.catalogSettingDefault.getCompanyFile_fileImageWidth(), SessionManager.catalogSettingDefault.getCompanyFile_fileImageHeight());
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCompanyFile_imgSectionBackgroundColor());
        return linearLayout;
    }

    //region Price, Code and OrderHistoryInfo
    public LinearLayout getLinearLayout_catalogMainPriceSectionAlignParentTop(int viewIdResource) {
        LinearLayout linearLayout_catalogMainPriceSection = getLinearLayout(viewIdResource);
        if(SessionManager.catalogSettingDefault.getCatalogMain_showPriceSection())
        {
            // Pinned to the top-right corner of a RelativeLayout parent with a 10-pixel margin on
            // every side. When the price section is disabled it collapses to 0×0.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.setMargins(10,10,10,10);
            linearLayout_catalogMainPriceSection.setLayoutParams(layoutParams);
        }
        else
        {
            linearLayout_catalogMainPriceSection.setLayoutParams(new RelativeLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainPriceSection;
    }

    public LinearLayout getLinearLayout_catalogMainPriceSection(int viewIdResource) {
        LinearLayout linearLayout_catalogMainPriceSection = getLinearLayout(viewIdResource);

        if(SessionManager.catalogSettingDefault.getCatalogMain_showPriceSection())
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout_catalogMainPriceSection.setLayoutParams(layoutParams);
            // The background must be a GradientDrawable, such as a shape drawable from XML.
            // Otherwise the cast throws ClassCastException.
            GradientDrawable bgShape = (GradientDrawable) linearLayout_catalogMainPriceSection.getBackground();
            bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_priceSectionBackgroundColor());
        }
        else
        {
            linearLayout_catalogMainPriceSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainPriceSection;
    }

    public LinearLayout getLinearLayout_catalogMainPriceNormalOfferSection(int viewIdResource, boolean isOffer, double price) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        // Shown only for offers with a positive price. For example, an offer priced 0 or a
        // non-offer priced 9.99 both collapse to 0×0.
        if(price > 0 && isOffer)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            GradientDrawable bgShape = (GradientDrawable) linearLayout.getBackground();
            bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_priceNormalOfferSectionBackgroundColor());
        }
        else
        {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout;
    }


    public LinearLayout getLinearLayout_catalogMainPriceNormalOfferSection(int viewIdResource, double price) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        // Overload without the offer flag: any positive price shows the section.
        if(price>0)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            GradientDrawable bgShape = (GradientDrawable) linearLayout.getBackground();
            bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_priceNormalOfferSectionBackgroundColor());
        }
        else
        {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout;
    }

    public LinearLayout getLinearLayout_catalogMainCodeSection(int viewIdResource, AccountSettingDefault accountSettingDefault) {
        LinearLayout linearLayout_catalogMainCodeSection = getLinearLayout(viewIdResource);
        // Shown only when the catalog enables codes and the account does not hide them. Either
        // condition failing collapses the section.
        if(SessionManager.catalogSettingDefault.getCatalogMain_showCodeSection())
        {
            if(accountSettingDefault.getCatalogMain_isHiddenCodeActivated())
            {
                linearLayout_catalogMainCodeSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
            }
            else
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout_catalogMainCodeSection.setLayoutParams(layoutParams);
                GradientDrawable bgShape = (GradientDrawable) linearLayout_catalogMainCodeSection.getBackground();
                bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_codeSectionBackgroundColor());
            }
        }
        else
        {
            linearLayout_catalogMainCodeSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainCodeSection;
    }

    public LinearLayout getLinearLayout_catalogMainAdditionalCodeSection(int viewIdResource, AccountSettingDefault accountSettingDefault) {
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        // Depends only on the account flag, not on the catalog's code section setting.
        if(accountSettingDefault.getStockItem_isAdditionalCodeShowed())
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            GradientDrawable bgShape = (GradientDrawable) linearLayout.getBackground();
            // A background color of 0 means use the catalog's code section color. Any other int is
            // used directly as an ARGB color.
            if(accountSettingDefault.getStockItem_isAdditionalCodeBackgroundColorShowed() == 0){
                bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_codeSectionBackgroundColor());
            }
            else{
                bgShape.setColor(accountSettingDefault.getStockItem_isAdditionalCodeBackgroundColorShowed());
            }
        }
        else
        {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout;
    }

    public LinearLayout getLinearLayout_catalogMainOrderHistoryInfoSection(int viewIdResource) {
        // Always shown, with wrapped size and the configured background. Unlike the sections
        // above, there is no flag that collapses it.
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        GradientDrawable bgShape = (GradientDrawable) linearLayout.getBackground();
        bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_orderHistoryInfoSectionBackgroundColor());
        return linearLayout;
    }

    public LinearLayout getLinearLayout_catalogMainPriceSection(int viewIdResource, boolean isOrderHistoryUserOption)
    {
        // Variant for order history rows: the price section also needs isOrderHistoryUserOption,
        // so false collapses it even when prices are enabled.
        LinearLayout linearLayout_catalogMainPriceSection = getLinearLayout(viewIdResource);
        if(SessionManager.catalogSettingDefault.getCatalogMain_showPriceSection() && isOrderHistoryUserOption)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout_catalogMainPriceSection.setLayoutParams(layoutParams);
            GradientDrawable bgShape = (GradientDrawable) linearLayout_catalogMainPriceSection.getBackground();
            bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_priceSectionBackgroundColor());
        }
        else
        {
            linearLayout_catalogMainPriceSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainPriceSection;
    }

    public LinearLayout getLinearLayout_catalogMainCodeSection(int viewIdResource, boolean isOrderHistoryUserOption, AccountSettingDefault accountSettingDefault) {
        // Order history variant: showing the code needs the catalog flag, the user option and an
        // account that does not hide codes.
        LinearLayout linearLayout_catalogMainCodeSection = getLinearLayout(viewIdResource);
        if(SessionManager.catalogSettingDefault.getCatalogMain_showCodeSection() && isOrderHistoryUserOption)
        {
            if(accountSettingDefault.getCatalogMain_isHiddenCodeActivated())
            {
                linearLayout_catalogMainCodeSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
            }
            else
            {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout_catalogMainCodeSection.setLayoutParams(layoutParams);
                GradientDrawable bgShape = (GradientDrawable) linearLayout_catalogMainCodeSection.getBackground();
                bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_codeSectionBackgroundColor());
            }
        }
        else
        {
            linearLayout_catalogMainCodeSection.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout_catalogMainCodeSection;
    }

    public LinearLayout getLinearLayout_catalogMainAdditionalCodeSection(int viewIdResource, boolean isOrderHistoryUserOption, AccountSettingDefault accountSettingDefault) {
        // Order history variant: showing the additional code needs both the user option and the
        // account flag.
        LinearLayout linearLayout = getLinearLayout(viewIdResource);
        if(isOrderHistoryUserOption && accountSettingDefault.getStockItem_isAdditionalCodeShowed())
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            GradientDrawable bgShape = (GradientDrawable) linearLayout.getBackground();
            if(accountSettingDefault.getStockItem_isAdditionalCodeBackgroundColorShowed() == 0){
                bgShape.setColor(SessionManager.catalogSettingDefault.getCatalogMain_codeSectionBackgroundColor());
            }
            else{
                bgShape.setColor(accountSettingDefault.getStockItem_isAdditionalCodeBackgroundColorShowed());
            }
        }
        else
        {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
        }
        return linearLayout;
    }
    //endregion

    public LinearLayout getLinearLayout(int viewIdResource) {
        // Searches view or activity only, never dialog, so this lookup returns null on a
        // dialog-only instance.
        LinearLayout linearLayout;
        if(view!=null){
            linearLayout = (LinearLayout) view.findViewById(viewIdResource);
        }
        else{
            linearLayout = (LinearLayout) activity.findViewById(viewIdResource);
        }
        return linearLayout;
    }

    public RelativeLayout getRelativeLayout(int viewIdResource) {
        // Same view-or-activity lookup as getLinearLayout, with no styling.
        RelativeLayout relativeLayout;
        if(view!=null){
            relativeLayout = (RelativeLayout) view.findViewById(viewIdResource);
        }
        else{
            relativeLayout = (RelativeLayout) activity.findViewById(viewIdResource);
        }
        return relativeLayout;
    }
    //endregion

    //region ImageButton
    public ImageButton getImageButton(int viewIdResource) {
        // View-or-activity lookup. A dialog root is not searched.
        ImageButton ibtn;
        if(view!=null){
            ibtn = (ImageButton) view.findViewById(viewIdResource);
        }
        else{
            ibtn = (ImageButton) activity.findViewById(viewIdResource);
        }
        return ibtn;
    }
    //endregion

    //region Button
    private Button getButton(int viewIdResource) {
        // Three-level lookup that applies the catalog typeface when the button is found. It
        // returns null for a missing id.
        Button btn;
        if(view!=null){
            btn = (Button) view.findViewById(viewIdResource);
        }
        else{
            if(dialog!=null){
                btn = (Button) dialog.findViewById(viewIdResource);
            }
            else{
                btn = (Button) activity.findViewById(viewIdResource);
            }
        }
        if(btn!=null){
            btn.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        }
        return btn;
    }

    public Button getButtonLarge(int viewIdResource) {
        Button btn;
        btn = getButton(viewIdResource);
        // Large and medium sizes are applied without a null check, so the id must exist. The small
        // variant below tolerates a missing button.
        btn.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_buttonLargeTextSize());
        return btn;
    }

    public Button getButtonMedium(int viewIdResource) {
        Button btn;
        btn = getButton(viewIdResource);
        btn.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_buttonMediumTextSize());
        return btn;
    }

    public Button getButtonSmall(int viewIdResource) {
        Button btn;
        btn = getButton(viewIdResource);
        // The null check lets callers probe optional buttons. A missing id simply returns null.
        if(btn!=null){
            btn.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_buttonSmallTextSize());
        }
        return btn;
    }

    public Button getButtonCustom(int viewIdResource) {
        Button btn;
        // Only the typeface from getButton is applied, leaving the size for the caller.
        btn = getButton(viewIdResource);
        return btn;
    }

    //endregion

    //region GridView
    public GridView getGridView(int viewIdResource){
        // Three-level lookup: view, then dialog, then activity, with no styling applied.
        GridView gridView;
        if(view!=null){
            gridView = (GridView) view.findViewById(viewIdResource);
        }
        else{
            if(dialog!=null){
                gridView = (GridView) dialog.findViewById(viewIdResource);
            }
            else{
                gridView = (GridView) activity.findViewById(viewIdResource);
            }
        }
        return gridView;
    }
    //endregion

    //region ListView
    public ListView getListView(int viewIdResource){
        // Same three-level lookup as getGridView, for ListView ids.
        ListView listView;
        if(view!=null){
            listView = (ListView) view.findViewById(viewIdResource);
        }
        else{
            if(dialog!=null){
                listView = (ListView) dialog.findViewById(viewIdResource);
            }
            else{
                listView = (ListView) activity.findViewById(viewIdResource);
            }
        }
        return listView;
    }
    //endregion
}
