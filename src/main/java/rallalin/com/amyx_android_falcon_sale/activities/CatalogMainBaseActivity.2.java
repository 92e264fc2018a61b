package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.CatalogMainListCategoryAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockCategoryGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.MainTitle;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.List;

/**
 * Activity with a sliding category menu. Its static helpers drive grids and lists held in
 * SessionManager, so they act on whichever activity's views were stored there.
 */
public class CatalogMainBaseActivity extends SlidingFragmentActivity {

    private boolean isPhone;
    SlidingMenu sm ;
    private static CustomError log;

    @Override
    public void onResume() {
        try {

            // The flag is cleared before refreshing, so each request to refresh is handled once.
            if(SessionManager.isRefreshStockOnCatalogMainBaseResume) {
                SessionManager.isRefreshStockOnCatalogMainBaseResume = false;
                refreshStocks();
            }

            // The one-time setup below runs only while the session has no catalog settings. Later
            // resumes skip it, so grid columns and panel width keep their first values.
            if (SessionManager.catalogSettingDefault == null) { // kalo awal buka app

                SessionManager.catalogSettingDefault = new CatalogSettingDefault(this,AccountManager.catalogId);
                // Both session grid views must already be assigned before the first resume. A null
                // view throws, and the catch below handles it.
                SessionManager.catalogMainStockGridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMain_numColumnStockItems());
                SessionManager.catalogMainCategoryStockGridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMainCategory_numColumnStockCategoryItems());
                SessionManager.setActivityTitle(this,this.getSupportActionBar());

                refreshMainTitleGrid(this);

                CustomFindByView customFindByView = new CustomFindByView(this);
                customFindByView.getImageView_catalogMainTitleListCategoryImage(R.id.catalogMainStockCategoryListFragment_image);
                customFindByView.getTextView_catalogMainTitleListCategoryTxtSection(R.id.catalogMainStockCategoryListFragment_txtCatalogName);
                customFindByView.getLinearLayout_catalogMainTitleListCategoryTitleSection(R.id.catalogMainStockCategoryListFragment_llTitleSection);

                // More than one title means the user was below the top level, so the grid reopens
                // the category of the last title.
                if (SessionManager.catalogMainTitles.size() > 1) { // bukan yg paling atas

                    showGridAfterStockCategoryItemSelectedFromList(this, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getStockCategoryId());

                } else { // category yg paling atas

                    showStockCategoriesGridByParent(this, null);

                    // list category
                    StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(this.getApplicationContext());
                    List<StockCategory> stockCategories = stockCategoryProvider.GetAllCategory(AccountManager.catalogId);
                    CatalogMainListCategoryAdapter adapterlistNavigation = new CatalogMainListCategoryAdapter(this, AccountManager.companyId, AccountManager.catalogId, stockCategories);
                    CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapterlistNavigation);

                }

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if(isPhone) {
                    // On phones the menu covers all but 100 px, so a 1080 px wide screen gives
                    // 980.
                    sm.setBehindWidth(metrics.widthPixels-100);
                } else { // Tablet & Device bigger ones
                    // This expression reduces to the panel size itself: with a panel size of 400,
                    // the width is 400 on any screen. Only a positive setting is used.
                    if (SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize() > 0)
                        sm.setBehindWidth(metrics.widthPixels - (metrics.widthPixels - SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize() ));
                    else
                        sm.setBehindWidth(metrics.widthPixels/4); // based on 1/4 screen wide
                }

            }

            // An exception anywhere above skips this call and the title reset below.
            super.onResume();

            SessionManager.setFullPathTitleOnResume(this); // agar selalu di set ulang setiap mau resume

        } catch (Exception e) {
            // If logging itself fails, the user is sent to the login screen.
            try {
                log.RegError(e, "onResume");
            } catch (Exception err) {
                Intent i = new Intent(CatalogMainBaseActivity.this, LoginDefaultActivity.class);
                startActivity(i);
            }
        }

    }

    /**
     * A null parent shows all categories and resets the selected id to "-1". The category grid is
     * shown and the stock grid hidden, and INVISIBLE keeps its layout space.
     */
    public static void showStockCategoriesGridByParent(Activity activity, String stockCategoryId) {

        StockCategoryGroupItemAdapter scgia;
        List<StockCategory> categoryItemList = null;

        try {
            SessionManager.catalogMainCategoryStockGridView.setVisibility(View.VISIBLE);
            SessionManager.catalogMainStockGridView.setVisibility(View.INVISIBLE);

            //Custome Group Grid Item
            if (stockCategoryId != null) { // child categories of the given parent
                StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(activity.getApplicationContext());
                categoryItemList = stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, stockCategoryId.toString());
            } else { // null: show all categories
                SessionManager.stockCategoryIdSelected = "-1";
                StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(activity.getApplicationContext());
                categoryItemList = stockCategoryProvider.GetAllCategory(AccountManager.catalogId);
            }

            // set to grid
            scgia = new StockCategoryGroupItemAdapter(activity, AccountManager.companyId, AccountManager.catalogId, categoryItemList);
            CustomGridAnimation.setAdapter(SessionManager.catalogMainCategoryStockGridView, scgia);

        } catch (Exception e) {
            log.RegError(e, "showStockCategoriesGridByParent");
        }

    }

    /**
     * The title is added before the grids change, so the path title already includes the chosen
     * category.
     */
    public static void nextPageAdapterAfterStockCategoryItemSelectedFromGrid(StockCategory aStockCategory, Activity activity) {

        try {

            StockCategoryProvider stockCategoryProvider = new StockCategoryProvider( activity);

            //2. get item by category id
             stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, aStockCategory.getStockCategoryId());
             SessionManager.stockCategoryIdSelected = aStockCategory.getStockCategoryId();

            //3. add to category title
            SessionManager.catalogMainTitles.add(new MainTitle(aStockCategory.getName(),aStockCategory.getStockCategoryId(),aStockCategory.getParentStockCategoryId()));
            refreshMainTitleGrid(activity);
            SessionManager.setFullPathTitle(getFullPathTitles(), activity);

            // The side list is refreshed with the siblings only for a category that has a parent.
            // A top-level choice leaves the list as it is.
            if (aStockCategory.getParentStockCategoryId() != null) { // bukan yang paling atas

                // refresh list category
                List<StockCategory> stockCategories2 = stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, aStockCategory.getParentStockCategoryId());
                CatalogMainListCategoryAdapter adapterlistNavigation = new CatalogMainListCategoryAdapter(activity, AccountManager.companyId, AccountManager.catalogId, stockCategories2);
                CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapterlistNavigation);

            }

            // 1. check dulu ada category lagi / tidak dalam category ini
            if (stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, aStockCategory.getStockCategoryId()).size() > 0) {

                // adapter category
                showStockCategoriesGridByStockCategoryId(activity, aStockCategory.getStockCategoryId());

            } else { // Ga ada kategory lagi

                // A category with no children shows its stock. A null search text means the
                // progress dialog is shown.
                ShowStockGridOnMainStockActivity(activity,aStockCategory.getStockCategoryId(), null, null);

            }

        } catch (Exception ex) {
            // The title appended above stays in the path even when a later step throws.
            new LogProvider(activity.getApplicationContext()).Insert("StockCategoryMenuPagerAdapter>nextPageAdapterAfterStockCategoryItemSelectedFromGrid>" + ex.getMessage(), "E");
            Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Search text takes precedence over the category id. If both are null the stock list is left
     * as it was, but the grids still switch to the stock view.
     */
    public static final void ShowStockGridOnMainStockActivity(final Activity activity, final String aStockCategoryId, final String searchText, final EnumAndConst.StockItemTypeSearch stockItemTypeSearch) {

        new AsyncTask<Void, Void, Void>() {

            private String msgErrors;
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // The dialog exists only for category loads, so every dismiss below checks the
                // same condition.
                if (searchText == null) { // jadi kalo search ga ngeluarin progress lagi
                    dialog = ProgressDialog.show(activity, null, activity.getString(R.string.catalogMainBaseActivity_msg_getStockItems), false, false);
                    dialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                // This locks only this task instance. Every call creates a new task, so separate
                // calls do not wait for each other.
                synchronized (this) {

                    try {

                        // get stock
                        if (searchText != null) {

                            // The result goes into shared session state on the background thread
                            // and is read on the UI thread in onPostExecute.
                            SessionManager.catalogStockItems = new StockItemProvider(activity.getApplicationContext()).GetStockByLikeInfo(AccountManager.catalogId, searchText, stockItemTypeSearch);

                        } else if (aStockCategoryId != null) {
                            SessionManager.catalogStockItems = new StockItemProvider(activity.getApplicationContext()).GetStockByStockCategoryId(AccountManager.catalogId, aStockCategoryId);

                        }

                    } catch (Exception ex) {
                        new LogProvider(activity.getApplicationContext()).Insert("StockCategoryMenuPagerAdapter>ShowStockGridOnMainStockActivity>" + ex.getMessage(), "E");
                        // A non-null message tells onPostExecute to show a toast and leave the
                        // grids unchanged.
                        msgErrors = activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItems);
                    }

                    return null;
                }

            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (msgErrors != null) {
                        Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
                    } else {

                        // The path title is refreshed only when the load succeeded.
                        SessionManager.setFullPathTitle(getFullPathTitles(), activity);

                        SessionManager.catalogMainStockGridView.setVisibility(View.VISIBLE);
                        SessionManager.catalogMainCategoryStockGridView.setVisibility(View.INVISIBLE);
                        // Clearing the hidden category grid's adapter leaves only the stock grid
                        // with content.
                        SessionManager.catalogMainCategoryStockGridView.setAdapter(null);

                        if (searchText != null) {

                            StockGroupItemAdapter stockGroupItemAdapter = new StockGroupItemAdapter(activity, activity.getApplicationContext(), SessionManager.catalogStockItems,
                                    CustomTypes.StockGroupItemAdapter.BySearch);
                            stockGroupItemAdapter.setSearchText(searchText);
                            CustomGridAnimation.setAdapter(SessionManager.catalogMainStockGridView, stockGroupItemAdapter);
                            // This assumes the provider returns a non-null list. An empty result
                            // keeps the empty grid and adds a toast.
                            if (SessionManager.catalogStockItems.size() == 0) {
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItemsByCategoies), Toast.LENGTH_LONG).show();
                            }

                        } else if (aStockCategoryId != null) {

                            StockGroupItemAdapter stockGroupItemAdapter = new StockGroupItemAdapter(activity, activity.getApplicationContext(), SessionManager.catalogStockItems,
                                    CustomTypes.StockGroupItemAdapter.ByCategory);
                            CustomGridAnimation.setAdapter(SessionManager.catalogMainStockGridView, stockGroupItemAdapter);
                            if (SessionManager.catalogStockItems.size() == 0) {
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItemByCategories), Toast.LENGTH_LONG).show();
                            }

                        }

                    }

                    if (searchText == null)
                        dialog.dismiss();
                } catch (Exception ex) {
                    if (searchText == null)
                        dialog.dismiss();
                    new LogProvider(activity.getApplicationContext()).Insert("StockCategoryMenuPagerAdapter>onPostExecute>" + ex.getMessage(), "E");
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItems), Toast.LENGTH_SHORT).show();
                    // The search button is re-enabled even after a failure. Errors here are
                    // ignored so they do not replace the original one.
                    try {
                        Button btnSearch = (Button) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch);
                        btnSearch.setText(activity.getString(R.string.catalogMainBaseActivity_msg_search));
                        btnSearch.setEnabled(true);
                    } catch (Exception exi) {
                    }
                    // Return skips the second button reset below, which has already been done.
                    return;
                }

                try {

                    // This runs both after success and after the msgErrors toast, so search is
                    // always usable again.
                    Button btnSearch = (Button) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch);
                    btnSearch.setText(activity.getString(R.string.catalogMainBaseActivity_msg_search));
                    btnSearch.setEnabled(true);
                } catch (Exception exi) {
                }
            }

        }.execute(null);

    }

    public static String getFullPathTitlesWithoutLastTitle () {
        return getFullPathTitles(false);
    }

    /**
     * Each title is followed by " > ", including the last one. With titles A, B and C this returns
     * "A > B > C > ", or "A > B > " without the last title. With zero or one title it returns "",
     * so the top level has no path.
     */
    private static String getFullPathTitles(boolean isUseLastTitle) {

            String fullPathTitles = "";

            if (SessionManager.catalogMainTitles != null) {

                int size_catalogMainTitles = SessionManager.catalogMainTitles.size();

                if (size_catalogMainTitles > 1) {
                    // The loop stops one short so that the last title can be added or left out
                    // depending on the flag.
                    for (int i = 0; i < size_catalogMainTitles - 1; i++) { // sisaain title terakhir dari path title
                        fullPathTitles = fullPathTitles + SessionManager.catalogMainTitles.get(i).getTitle() + " > ";
                    }
                    String lastTitle = SessionManager.catalogMainTitles.get(size_catalogMainTitles - 1).getTitle() + " > ";
                    if (isUseLastTitle) {
                        fullPathTitles = fullPathTitles + lastTitle;
                    }
                }

            }

            return fullPathTitles;

    }

    public static String getFullPathTitles() {

        return getFullPathTitles(true);

    }

}
