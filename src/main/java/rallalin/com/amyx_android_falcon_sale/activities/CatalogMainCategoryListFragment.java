/*
 * Builds the catalog's category side menu and wires three shared views held as static fields on
 * SessionManager: the category grid, the stock grid and the category list. In onActivityCreated it
 * loads every category of the current catalog and finds those views through the host activity. It
 * sets their column counts, adapters and listeners, then shows the top-level categories and sets
 * the root title. Clicks hand the selection to static helpers on CatalogMainBaseActivity. Long
 * clicks extend the breadcrumb title and open CatalogMainStockItemsGridByGroupActivity with a
 * "StockCategoryId" extra. onDestroyView clears the shared fields, and the next onActivityCreated
 * sets them again.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.CatalogMainListCategoryAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.entities.MainTitle;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

public class CatalogMainCategoryListFragment extends ListFragment {

    String LOG_TAG = "CatalogMainCategoryListFragment";
    /**
     * Created in onActivityCreated, before any listener is attached, so click handlers can log
     * through it.
     */
    CustomError log;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.catalog_main_stock_category_list_fragment_menu_lateral, null);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the shared view references once the hosting activity is going away, so they do
        // not keep that activity alive. A catalog screen started before this one closes has
        // already put its own views there, and those stay.
        if (getActivity() != null && (getActivity().isFinishing() || getActivity().isChangingConfigurations())
                && SessionManager.catalogMainStockGridView == getActivity().findViewById(R.id.catalogMainGridFragment_stockGridView)) {
            SessionManager.catalogMainCategoryStockGridView = null;
            SessionManager.catalogMainStockGridView = null;
            SessionManager.catalogMainCategoryStockListView = null;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built before the try block so the catch at its end can use it.
        log = new CustomError(getActivity().getApplicationContext(), LOG_TAG);

        try
        {
            // Bound to the activity, so ids are looked up across the whole activity layout,
            // including views outside this fragment.
            CustomFindByView findBy_view = new CustomFindByView(getActivity());

            // Read once here and reused by the list click listener to reset and highlight item
            // text.
            Typeface generalTypeFace=SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();
            findBy_view.getImageView_catalogMainTitleListCategoryImage(R.id.catalogMainStockCategoryListFragment_image);
            findBy_view.getTextView_catalogMainTitleListCategoryTxtSection(R.id.catalogMainStockCategoryListFragment_txtCatalogName);
            findBy_view.getLinearLayout_catalogMainTitleListCategoryTitleSection(R.id.catalogMainStockCategoryListFragment_llTitleSection);




            /* STOCK CATEGORIES GRID*/
            StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(getActivity());


            // The full category list for the catalog feeds the side list adapter built further
            // down.
            List<StockCategory> stockCategories = stockCategoryProvider.GetAllCategory(AccountManager.CatalogId(getActivity().getApplicationContext()));

            // Resets the title stack to empty; the catalog name is added as its first entry during
            // initialization at the end.
            SessionManager.catalogMainTitles = new ArrayList<MainTitle>();

            SessionManager.catalogMainCategoryStockGridView = (ExpandableHeightGridView) getActivity().findViewById(R.id.catalogMainGridFragment_categoryStockGridView);
            SessionManager.catalogMainCategoryStockGridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMainCategory_numColumnStockCategoryItems());
            // Clearing the adapter drops any earlier contents; the grid is refilled by
            // showStockCategoriesGridByParent at the end.
            SessionManager.catalogMainCategoryStockGridView.setAdapter(null);
            // The starting state shows the category grid and hides the stock grid, which is made
            // invisible below.
            SessionManager.catalogMainCategoryStockGridView.setVisibility(View.VISIBLE);

            SessionManager.catalogMainCategoryStockGridView.setLongClickable(true);
            SessionManager.catalogMainCategoryStockGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {

                @Override
                public boolean onItemLongClick(final AdapterView<?> gridView, View view,
                                               int position, final long id) {

                    try
                    {
                        // The grid's items are cast to StockCategory, so whatever adapter fills
                        // this grid must hold StockCategory objects.
                        final StockCategory selectedCategory = (StockCategory) gridView.getItemAtPosition(position);

                        String CurrentFullPathTitles = CatalogMainBaseActivity.getFullPathTitles();

                        SessionManager.isCallingMainStockChildActivity();

                        // Title of the parent category, if any
                        String selectedCategoryTitle="";
                        // Any failure while reading the parent leaves its title empty, so the path
                        // is still built without the parent level.
                        try
                        {
                            if (selectedCategory.getParentStockCategoryId() != null) {
                                StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(CatalogMainCategoryListFragment.this.getActivity().getApplicationContext());

                                selectedCategoryTitle = stockCategoryProvider.GetByPK(selectedCategory.getParentStockCategoryId()).getName() + " > ";
                            }

                        }catch (Exception e)
                        {
                            selectedCategoryTitle="";
                        }
                        // With no current path the path is rebuilt from the catalog name, e.g.
                        // catalog "Tienda", parent "Ropa", category "Camisas" gives "Tienda > Ropa
                        // > Camisas". Otherwise the name is appended with no separator added here,
                        // so any " > " must already end the current path.
                        if( CurrentFullPathTitles==null || CurrentFullPathTitles.equals(""))
                        {
                            if( selectedCategoryTitle.equals("") )
                                CurrentFullPathTitles = AccountManager.catalogName + " > " + selectedCategory.getName();
                            else
                                CurrentFullPathTitles = AccountManager.catalogName + " > " + selectedCategoryTitle + selectedCategory.getName();
                        }else
                            CurrentFullPathTitles += selectedCategory.getName();

                        SessionManager.setFullPathTitle(CurrentFullPathTitles, CatalogMainCategoryListFragment.this.getActivity());

                        Intent intent = new Intent(CatalogMainCategoryListFragment.this.getActivity(), CatalogMainStockItemsGridByGroupActivity.class);
                        intent.putExtra("StockCategoryId", selectedCategory.getStockCategoryId());
                        // This listener starts the activity through the host activity, while the
                        // list's long click further down starts it through the fragment.
                        CatalogMainCategoryListFragment.this.getActivity().startActivity(intent);

                    }catch (Exception e)
                    {
                        log.RegError(e, "gridView.setOnItemLongClickListener");

                    }


                    // Returning true consumes the long press, so the normal item click does not
                    // also fire.
                    return true;
                }
            });

            SessionManager.catalogMainCategoryStockGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> gridView, View view,
                                        int position, long id) {
                    try {
                        StockCategory category = (StockCategory) gridView.getItemAtPosition(position);

                        // The helper receives the category first; the child query below then
                        // decides whether the grid also switches to subcategories.
                        CatalogMainBaseActivity.nextPageAdapterAfterStockCategoryItemSelectedFromGrid(category, CatalogMainCategoryListFragment.this.getActivity());

                        StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(CatalogMainCategoryListFragment.this.getActivity().getApplicationContext());

                        List<StockCategory> stockCategories = stockCategoryProvider.GetCategoryByParentStockCategoryId
                                (AccountManager.catalogId, category.getStockCategoryId());

                        // The grid switches only when the category has children; for a leaf
                        // category nothing more is done here.
                        if (stockCategories.size() > 0)
                            CatalogMainBaseActivity.showStockCategoriesGridByStockCategoryId(CatalogMainCategoryListFragment.this.getActivity(), category.getStockCategoryId());

                    } catch (Exception e) {
                        log.RegError(e, "catalogMainCategoryStockGridView.setOnItemClickListener");
                    }
                }

            });

            /* STOCK GRID*/
            SessionManager.catalogMainStockGridView = (ExpandableHeightGridView) getActivity().findViewById(R.id.catalogMainGridFragment_stockGridView);
            // The column count comes from the default catalog settings, separate from the category
            // grid's setting.
            SessionManager.catalogMainStockGridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMain_numColumnStockItems());
            SessionManager.catalogMainStockGridView.setAdapter(null);
            SessionManager.catalogMainStockGridView.setVisibility(View.INVISIBLE);


            /* STOCK CATEGORIES LIST*/
            SessionManager.catalogMainCategoryStockListView = findBy_view.getListView(R.id.catalogMainStockCategoryListFragment_listCategoryStock);


            CatalogMainListCategoryAdapter categoryAdapter = new CatalogMainListCategoryAdapter(this.getActivity(), AccountManager.companyId,
                    AccountManager.catalogId, stockCategories);
            // The adapter is set through CustomListAnimation, not directly on the list.
            CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView,categoryAdapter);



            SessionManager.catalogMainCategoryStockListView.setLongClickable(true);
            SessionManager.catalogMainCategoryStockListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {

                @Override
                public boolean onItemLongClick(final AdapterView<?> listView, View view,
                                               int position, final long id) {
                    try
                    {

                        final StockCategory selectedCategory = (StockCategory) listView.getItemAtPosition(position);

                        // Starts from the path with its last title removed and adds no parent
                        // name, unlike the grid's long click, which appends to the full path.
                        String CurrentFullPathTitles = CatalogMainBaseActivity.getFullPathTitlesWithoutLastTitle();

                        SessionManager.isCallingMainStockChildActivity();

                        if( CurrentFullPathTitles==null || CurrentFullPathTitles.equals(""))
                            CurrentFullPathTitles = AccountManager.catalogName + " > " + selectedCategory.getName();
                        else
                            CurrentFullPathTitles += selectedCategory.getName();


                        SessionManager.setFullPathTitle(CurrentFullPathTitles, CatalogMainCategoryListFragment.this.getActivity());

                        final Intent intent = new Intent(CatalogMainCategoryListFragment.this.getActivity(), CatalogMainStockItemsGridByGroupActivity.class);
                        intent.putExtra("StockCategoryId", selectedCategory.getStockCategoryId());

                        // Started from the fragment, so the new activity is launched on the
                        // fragment's behalf.
                        CatalogMainCategoryListFragment.this.startActivity(intent);
                    }catch (Exception e)
                    {
                        log.RegError(e, "firstListView.onItemLongClick");
                    }

                    return true;
                }
            });

            SessionManager.catalogMainCategoryStockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                    try
                    {

                        //Reset the text style of all visible items:
                        for (View touchView : SessionManager.catalogMainCategoryStockListView.getTouchables()
                             ) {
                            TextView selectedText = touchView.findViewById(R.id.catalogMainStockCategoryListFragmentTemplate_txtCategoryName);
                            selectedText.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionTextSize());
                            selectedText.setTypeface(generalTypeFace, Typeface.NORMAL);
                        }


                        ListView listViewSelected = (ListView) listView;
                        StockCategory stockCategory = (StockCategory) listViewSelected.getItemAtPosition(position);
                        // The selected id is stored globally before the base activity shows the
                        // matching grid.
                        SessionManager.stockCategoryIdSelected=stockCategory.getStockCategoryId();
                        CatalogMainBaseActivity.showGridAfterStockCategoryItemSelectedFromList(CatalogMainCategoryListFragment.this.getActivity(), stockCategory.getStockCategoryId());

                        // Highlight the selected item
                        TextView selectedText = view.findViewById(R.id.catalogMainStockCategoryListFragmentTemplate_txtCategoryName);
                        // The highlight is the normal size plus 5 in bold, e.g. a setting of 14
                        // shows the selected name at 19.
                        selectedText.setTextSize(SessionManager.catalogSettingDefault.getCatalogMainListCategory_txtSectionTextSize() + 5);
                        selectedText.setTypeface(generalTypeFace,Typeface.BOLD);
                    }catch (Exception e)
                    {
                        log.RegError(e, "SessionManager.catalogMainCategoryStockListView.onItemClick");
                    }


                }
            });


            //Gone or show bottom Spacer:
            findBy_view.setShowBottomSpacer(R.id.catalogMainGridFragment_txtBottomSpacer);
            // Both fragments' bottom spacers get the same show-or-hide treatment.
            findBy_view.setShowBottomSpacer(R.id.catalogMainStockCategoryListFragment_txtBottomSpacer);

            // INITIALIZING
            CatalogMainBaseActivity.showStockCategoriesGridByParent(getActivity(), null);
            // Must follow the reset of catalogMainTitles above, so the catalog name becomes the
            // first title before the title grid is refreshed.
            SessionManager.catalogMainTitles.add(new MainTitle(AccountManager.catalogName));
            CatalogMainBaseActivity.refreshMainTitleGrid( this.getActivity());


        }
        catch (Exception e)
        {
            // A failure anywhere above is only logged, so some shared views may be left unset or
            // without listeners.
            log.RegError(e, "onActivityCreated");
        }
    }

}
