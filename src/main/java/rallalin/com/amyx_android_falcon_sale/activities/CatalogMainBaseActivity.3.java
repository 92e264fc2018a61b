package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.CatalogMainListCategoryAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.MainTitle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Sliding-menu base activity for the catalog's main screen. Its static helpers keep the top
 * navigator and the category list in step with the title stack in
 * SessionManager.catalogMainTitles.
 */
public class CatalogMainBaseActivity extends SlidingFragmentActivity {

    private boolean isPhone = false;
    /**
     * Static and shared by every instance. backMainTitle reports its caught exceptions through it.
     */
    private static CustomError log;

    /**
     * Rebuilds the navigator bar. It styles and wires the action icons and redraws one breadcrumb
     * button per entry in SessionManager.catalogMainTitles. backMainTitle calls it after every
     * pop, so the bar always mirrors the current stack.
     */
    public static void refreshMainTitleGrid(final Activity activity) {

        //region Variable
        final ImageView imgSetting, imgPrivateReviewPrices, imgPublicReviewPrices,
            imgOrderHistory, imgIsNew, imgOffers, imgSaleGoal, imgMoreSetting;

        final LinearLayout llBtns;

        // Upper bound on breadcrumb buttons shown at once. It is read on every refresh, so a
        // changed account setting applies at the next rebuild.
        int mainTitleMaxVisible = new AccountSettingDefault(activity, AccountManager.accountId).getCatalogMain_maxStockCategoryTitles();

        CustomFindByView findView = new CustomFindByView(activity);
        //endregion Variable

        llBtns = findView.getLinearLayout_catalogMainMenuNavigatorSection(R.id.catalogMainGridFragment_llBtns);
        findView.getLinearLayout_catalogMainMenuSection(R.id.catalogMainGridFragment_menuSection);

        //region Setting
        imgSetting = findView.getImageView(R.id.catalogMainGridFragment_imgSetting);
        imgSetting.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        // Returning true from onTouch consumes ACTION_DOWN. Android then keeps delivering the
        // ACTION_UP or ACTION_CANCEL of the same gesture to this listener. Returning false would
        // stop both the action and the overlay reset.
        imgSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView imageView = (ImageView) view;
                        //dark overlay with transparency of 0x77 (119)
                        imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        break;
                    }
                    // No break here. After the action, control falls through into ACTION_CANCEL,
                    // so a release both runs the action and clears the pressed overlay. Every icon
                    // listener below uses this same pattern.
                    case MotionEvent.ACTION_UP: {

                        if (SessionManager.catalogMainCircleMenuDialog != null)
                            SessionManager.catalogMainCircleMenuDialog.show();

                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView imageView = (ImageView) view;
                        //clear the overlay
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        break;
                    }

                }
                return true;
            }
        });
        //endregion Setting

        //region Private Review Price
        imgPrivateReviewPrices = findView.getImageView(R.id.catalogMainGridFragment_imgPrivateReviewPrices);
        imgPublicReviewPrices = findView.getImageView(R.id.catalogMainGridFragment_imgPublicReviewPrices);
        // Both price-review icons exist only for users with the review-prices role. Otherwise both
        // are hidden.
        if (AccountManager.userRoleIsReviewPrices) {
            imgPrivateReviewPrices.setVisibility(View.VISIBLE);
            imgPrivateReviewPrices.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

            // This catch only covers registering the listener. Exceptions raised later while
            // handling a touch are caught inside the listener.
            try{
                imgPrivateReviewPrices.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                // Any exception in this block shows the "select a client" toast
                                // and skips the login dialog. That includes errors while building
                                // the dialog, not only a missing client.
                                try {
                                    //region Authenticate
                                    // Throws when no client is selected to buy
                                    new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                    SessionManager.isCallingMainStockChildActivity();
                                    final Dialog authenticateDialog = new Dialog(activity);
                                    authenticateDialog.setContentView(R.layout.login_dialog);

                                    final CustomFindByView findView = new CustomFindByView(authenticateDialog, activity);

                                    final Button btnCancel = findView.getButtonCustom(R.id.LoginDialog_btnCancel);
                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            authenticateDialog.dismiss();
                                        }
                                    });
                                    final Button btnLogin = findView.getButtonCustom(R.id.LoginDialog_btnLogin);
                                    btnLogin.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            final EditText txtUsername = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtUsername);
                                            final EditText txtPassword = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtPassword);

                                            try {
                                                boolean isValid = false;
                                                UserProvider up = new UserProvider(activity.getApplicationContext());

                                                // The username field is filled from
                                                // AccountManager.username and disabled, so the
                                                // dialog only checks the current user's password. A
                                                // false result keeps the dialog open with no
                                                // message. An exception shows its own message.
                                                isValid = up.Authenticate(activity.getApplicationContext(), AccountManager.companyId, txtUsername.getText().toString(), txtPassword.getText().toString());

                                                if (isValid) {

                                                    Intent i = new Intent(activity, PreliminaryListPriceActivity.class);
                                                    activity.startActivity(i);

                                                    // Dismissed only after the price activity is started
                                                    // on success. A failed attempt leaves the dialog up
                                                    // for another try.
                                                    authenticateDialog.dismiss();

                                                }

                                            } catch (Exception e) {
                                                Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                    LoginActivity.showAuthenticateDialog(authenticateDialog, btnLogin, false);
                                    // Username

                                    EditText editTextUsername = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtUsername);
                                    // The username is filled in after showAuthenticateDialog, so
                                    // the value is set on the dialog as shown.
                                    editTextUsername.setText(AccountManager.username);
                                    editTextUsername.setEnabled(false);

                                    // Password
                                    EditText editText = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtPassword);

                                    // Focus must be on the password field before showSoftInput, or
                                    // the keyboard has no target. SHOW_FORCED opens it without a
                                    // tap.
                                    editText.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                                    //endregion Authenticate

                                } catch (Exception e) {
                                    Toast.makeText(activity.getApplicationContext(),
                                             activity.getString(R.string.catalogMainBaseActivity_msg_selectClientToListPriceCheck), Toast.LENGTH_LONG).show();
                                }
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            }catch (Exception e){
                imgPrivateReviewPrices.setVisibility(View.GONE);
            }

            imgPublicReviewPrices.setVisibility(View.VISIBLE);
            imgPublicReviewPrices.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

            try{
                imgPublicReviewPrices.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {
                                    // The client lookup throws when no client is selected to buy.
                                    // That lands in the catch below with the "select a client"
                                    // toast, and cli is never null past this line.
                                    Client cli = new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                    //region PreliminaryListPriceHistory
                                    Intent i = new Intent(activity, PreliminaryListPriceHistoryActivity.class);
                                    // The key "ClientID" must match what
                                    // PreliminaryListPriceHistoryActivity reads.
                                    i.putExtra("ClientID", cli.getClientId());
                                    activity.startActivity(i);
                                    //endregion PreliminaryListPriceHistory

                                } catch (Exception e) {
                                    Toast.makeText(activity.getApplicationContext(),
                                            activity.getString(R.string.catalogMainBaseActivity_msg_selectClientToShowListPrices), Toast.LENGTH_LONG).show();
                                }
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } catch (Exception e){
                imgPublicReviewPrices.setVisibility(View.GONE);
            }

        } else {
            imgPrivateReviewPrices.setVisibility(View.GONE);
            imgPublicReviewPrices.setVisibility(View.GONE);
        }
        //endregion Private Review Price

        //region History Buy
        imgOrderHistory = findView.getImageView(R.id.catalogMainGridFragment_imgOrderHistory);
        imgOrderHistory.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        try {
            imgOrderHistory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView imageView = (ImageView) view;
                            //dark overlay with transparency of 0x77 (119)
                            imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            imageView.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try {
                                // Throws when no client is selected to buy
                                new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                // The breadcrumb title is set before the child activity starts, so
                                // the child sees the order-history path.
                                SessionManager.setFullPathTitle(activity.getString(R.string.catalogMainBaseActivity_msg_orderHistories), activity);

                                SessionManager.isCallingMainStockChildActivity();
                                Intent i = new Intent(activity, CatalogMainStockItemsGridByGroupActivity.class);
                                // CatalogMainStockItemsGridByGroupActivity reads these boolean
                                // extras to choose its filter. The keys here must match its reads
                                // exactly.
                                i.putExtra("ShowOrderHistory", true);
                                activity.startActivity(i);

                            } catch (Exception e) {
                                Toast.makeText(activity.getApplicationContext(),
                                        activity.getString(R.string.catalogMainBaseActivity_msg_selectClientToShowHistoryBuy), Toast.LENGTH_LONG).show();
                            }
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView imageView = (ImageView) view;
                            //clear the overlay
                            imageView.getDrawable().clearColorFilter();
                            imageView.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

        }catch (Exception e){
            imgOrderHistory.setVisibility(View.GONE);
        }
        //endregion History Buy

        //region Stock Item Is New
        imgIsNew = findView.getImageView(R.id.catalogMainGridFragment_imgIsNew);
        imgIsNew.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

        try {
            // Shown only when the account setting enables new items. Failing to read the setting
            // hides the icon.
            if (new AccountSettingDefault(activity, AccountManager.accountId).getStockItem_isNewShowed()) {
                imgIsNew.setVisibility(View.VISIBLE);
                imgIsNew.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                SessionManager.setFullPathTitle(activity.getString(R.string.catalogMainBaseActivity_msg_newStockItems), activity);

                                SessionManager.isCallingMainStockChildActivity();
                                Intent i = new Intent(activity, CatalogMainStockItemsGridByGroupActivity.class);
                                i.putExtra("ShowOnlyNewStockItems", true);
                                activity.startActivity(i);

                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } else
                imgIsNew.setVisibility(View.GONE);
        }catch (Exception e){
            imgIsNew.setVisibility(View.GONE);
        }
        //endregion Stock Item Is New

        //region Offer
        imgOffers = findView.getImageView(R.id.catalogMainGridFragment_imgOffers);
        imgOffers.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        try {
            // Shown only when the account setting enables offers. Failing to read the setting
            // hides the icon.
            if (new AccountSettingDefault(activity, AccountManager.accountId).getStockItem_isOfferShowed()) {
                imgOffers.setVisibility(View.VISIBLE);
                imgOffers.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                SessionManager.setFullPathTitle(activity.getString(R.string.catalogMainBaseActivity_msg_showOffers), activity);

                                SessionManager.isCallingMainStockChildActivity();
                                Intent i = new Intent(activity, CatalogMainStockItemsGridByGroupActivity.class);
                                i.putExtra("ShowOnlyOffers", true);
                                activity.startActivity(i);

                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } else
                imgOffers.setVisibility(View.GONE);
        } catch (Exception e) {
            imgOffers.setVisibility(View.GONE);
        }
        //endregion Offer

        //region Sale Goal
        imgSaleGoal = findView.getImageView(R.id.catalogMainGridFragment_imgSaleGoal);
        imgSaleGoal.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

        try {
            // The goal is read once per refresh and captured as final. The popup shows that
            // snapshot until the next rebuild.
            final int salesGoal = new UserProvider(activity.getApplicationContext()).GetByPK(AccountManager.companyId, AccountManager.username).getSalesGoal();
            // A goal of zero or less hides the icon. So does a failed user lookup, through the
            // catch.
            if (salesGoal > 0) {
                imgSaleGoal.setVisibility(View.VISIBLE);
                imgSaleGoal.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                popUpSaleGoal(activity, salesGoal);

                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } else
                imgSaleGoal.setVisibility(View.GONE);
        } catch (Exception ex){
            imgSaleGoal.setVisibility(View.GONE);
        }
        //endregion Sale Goal

        //region More Setting
        imgMoreSetting = findView.getImageView(R.id.catalogMainGridFragment_imgMoreSetting);
        imgMoreSetting.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        imgMoreSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView imageView = (ImageView) view;
                        //dark overlay with transparency of 0x77 (119)
                        imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        popUpMoreOptionsSection(activity, false);

                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView imageView = (ImageView) view;
                        //clear the overlay
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        break;
                    }
                }
                return true;
            }
        });

        //endregion More Setting

        //region Main Stock Category Title Navigator
        LinearLayout lnr = new LinearLayout(activity);
        final LinearLayout.LayoutParams lprContainerBall = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lnr.setLayoutParams(lprContainerBall);

        // One Drawable instance is attached as the trailing arrow on every breadcrumb button.
        Drawable arrowIcon = activity.getResources().getDrawable(R.drawable.arrow);

        // Add title to menu navigator
        int count = SessionManager.catalogMainTitles.size();
        boolean showLastMainTitle = SessionManager.isPhone(activity.getApplicationContext());
        Typeface typefaceFormat = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();

        int i = 0;
        for (final MainTitle mt : SessionManager.catalogMainTitles) {

            final String categoryId = mt.getStockCategoryId();

            Button btnAddTitle = new Button(activity);

            //Layout
            LinearLayout.LayoutParams lprContainerBall_child = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            btnAddTitle.setLayoutParams(lprContainerBall_child);
            btnAddTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon, null);

            //Text
            if (SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText())
                btnAddTitle.setText(mt.getTitle().toUpperCase() + "  ");
            else
                btnAddTitle.setText(mt.getTitle() + "  ");

            //Format
            btnAddTitle.setBackgroundColor(Color.TRANSPARENT);
            btnAddTitle.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue());
            btnAddTitle.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
            btnAddTitle.setTypeface(typefaceFormat, Typeface.NORMAL);

            //Last Item (Bold and have greater font-size)
            if (i == count - 1) {
                btnAddTitle.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue() + 5);
                btnAddTitle.setTypeface(typefaceFormat, Typeface.BOLD);
            }
            // From here on i is the 1-based position of this title. The visibility test below
            // relies on that.
            i++;

            // A click pops titles off the shared stack until the clicked category is on top, or
            // until one title remains. Clicking the top title pops nothing. A title with a null
            // category id never matches, so clicking it pops down to a single entry.
            btnAddTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read again after each pop, because backMainTitle removes from this shared
                    // list and rebuilds the bar. Each pass shrinks the list by one, so the loop
                    // ends.
                    int listSize = SessionManager.catalogMainTitles.size();

                    // Go back until the clicked title is the last one
                    while (listSize > 1) {
                        if (SessionManager.catalogMainTitles.get(listSize - 1).getStockCategoryId() != null
                                && SessionManager.catalogMainTitles.get(listSize - 1).getStockCategoryId().equals(categoryId))
                            break;

                        backMainTitle(activity);

                        listSize = SessionManager.catalogMainTitles.size();
                    }
                }
            });

            // When there are more titles than the maximum, only the last mainTitleMaxVisible are
            // added. For example, with count 5 and max 3, count - i runs 4, 3, 2, 1, 0, so
            // positions 3, 4 and 5 are shown. When count is at most the maximum, every title is
            // added.
            if (showLastMainTitle && count > mainTitleMaxVisible) {
                if (count - i < mainTitleMaxVisible)
                    lnr.addView(btnAddTitle);
            } else if (count > mainTitleMaxVisible) {
                if (count - i < mainTitleMaxVisible)
                    lnr.addView(btnAddTitle);
            } else
                lnr.addView(btnAddTitle);
        }

        // The old buttons are cleared first so that repeated refreshes replace the bar instead of
        // appending to it.
        llBtns.removeAllViews();
        llBtns.addView(lnr);
        //endregion End Main Stock Category Title Navigator
    }
    /**
     * Pops the top title, redraws the navigator, and then reloads the grid and category list for
     * the new top title. With an empty stack it only redraws. The breadcrumb path is always reset
     * at the end.
     */
    public static void backMainTitle(final Activity activity){
        try{
            if (SessionManager.catalogMainTitles.size() > 0) {
                // The removal happens before the refresh, so the rebuilt bar and the checks below
                // see the shortened stack.
                SessionManager.catalogMainTitles.remove(SessionManager.catalogMainTitles.size() - 1);

                refreshMainTitleGrid(activity);

                // If only one value in mainTitles restore back to main view
                if (SessionManager.catalogMainTitles.size() > 1) {
                    CatalogMainListCategoryAdapter adapter = null;

                    // The selected category follows the new top of the stack.
                    SessionManager.stockCategoryIdSelected = SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getStockCategoryId();

                    // Display category item to grid
                    showStockCategoriesGridByParent(activity, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getStockCategoryId());

                    // The main title is not the main branch (MAIN)
                    if (SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getParentStockCategoryId() != null) {

                        // Bind list view with adapter
                        adapter = new CatalogMainListCategoryAdapter(activity,
                                AccountManager.companyId,
                                AccountManager.catalogId,
                                new StockCategoryProvider(activity.getApplicationContext()).GetCategoryByParentStockCategoryId(AccountManager.catalogId, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getParentStockCategoryId())
                        );
                        CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapter);

                    } else {

                        // Bind list view with adapter
                        adapter = new CatalogMainListCategoryAdapter(activity,
                                AccountManager.companyId,
                                AccountManager.catalogId,
                                new StockCategoryProvider(activity.getApplicationContext()).GetAllCategory(AccountManager.catalogId)
                        );
                        CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapter);
                    }
                } else {
                    // With zero or one title left, the grid goes back to the root categories (null
                    // parent) and the list to all categories.
                    showStockCategoriesGridByParent(activity, null);

                    // Bind list view with adapter
                    CatalogMainListCategoryAdapter adapter = new CatalogMainListCategoryAdapter(activity,
                            AccountManager.companyId,
                            AccountManager.catalogId,
                            new StockCategoryProvider(activity.getApplicationContext()).GetAllCategory(AccountManager.catalogId)
                    );
                    CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapter);
                }

            } else {
                refreshMainTitleGrid(activity);
            }

            // The path title is rebuilt from the stack after every pop, including the empty-stack
            // case.
            SessionManager.setFullPathTitle(getFullPathTitles(), activity);

        } catch (Exception ex){
            // Errors are logged and not rethrown, so a failed reload does not stop the caller's
            // pop loop. The title has already been removed at that point.
            log.RegError(ex, "backMainTitle");
        }
    }

}
