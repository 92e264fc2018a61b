/*
 * Lists the stock items bundled in a pack with one parent stock item. onCreateView picks the
 * layout by device type and settings, and on tablets it styles the column headers. It then reads
 * "StockItemId" and "StockItemHeaderFeatureId" from the arguments and looks up the header feature.
 * Only a PACKS header loads rows, through StockItemProvider.GetAllPackRelatedStockItems. The rows
 * go to CatalogMainDetailFragmentPackStockAdapter on an ExpandableHeightListView set through
 * CustomListAnimation. Exceptions are logged through CustomError and the view is returned as it
 * stands.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.CatalogMainDetailFragmentPackStockAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightListView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemHeaderFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class CatalogMainDetailFragmentPackStock extends Fragment {
    static final String LOG_TAG = "CatalogMainDetailFragmentPackStock";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            CustomFindByView customFindByView = null;
            // Phones get one fixed layout with no header styling. On tablets, the showColumnName
            // setting for child stock rows chooses between the xlarge and xsmall layouts.
            if (SessionManager.isPhone(getActivity().getApplicationContext())) {
                view = inflater.inflate(R.layout.catalog_main_detail_fragment_pack_stock_phone, container, false);
                customFindByView = new CustomFindByView(view, getActivity());
            } else {
                if (SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_showColumnName()) {
                    view = inflater.inflate(R.layout.catalog_main_detail_fragment_pack_stock_xlarge, container, false);
                } else {
                    view = inflater.inflate(R.layout.catalog_main_detail_fragment_pack_stock_xsmall, container, false);
                }

                customFindByView = new CustomFindByView(view, getActivity());
                // Applies the child-row text size setting to the code, name, price and
                // stock-quantity header labels.
                customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStock_lbCode, true);
                customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStock_lbName, true);
                customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStock_lbPrice, true);
                customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentPackStock_lbQuantityStock, true);
            }

            super.onCreate(savedInstanceState);
            // Arguments are read only after inflation. A missing argument bundle therefore fails
            // after the view exists, and the returned layout is empty rather than null.
            Bundle extras = getArguments();
            ExpandableHeightListView listView = (ExpandableHeightListView) view.findViewById(R.id.catalogMainDetailFragmentPackStock_listView);
            String parentStockItemId = extras.getString("StockItemId");
            String stockItemHeaderFeatureId = extras.getString("StockItemHeaderFeatureId");
            StockItemProvider provider;
            // Starts empty so that a header of any other type still yields an adapter with no rows
            // instead of leaving items null.
            List<StockItem> items = new ArrayList<>();
            StockItemHeaderFeatureProvider headerFeatureProvider = new StockItemHeaderFeatureProvider(getActivity().getApplicationContext());
            // The header type decides whether pack rows are loaded at all. If this lookup yields
            // null, the type check throws, the list is never filled, and the failure is logged.
            StockItemHeaderFeature stockItemHeaderFeature = headerFeatureProvider.GetByPK(stockItemHeaderFeatureId);

            if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.PACKS.toString())) {
                provider = new StockItemProvider(getActivity().getApplicationContext());
                items = provider.GetAllPackRelatedStockItems(parentStockItemId);
            }

            CatalogMainDetailFragmentPackStockAdapter adapter = new CatalogMainDetailFragmentPackStockAdapter(getActivity(), items);
            listView.setExpanded(false);
            CustomListAnimation.setAdapter(listView, adapter);
        }
        catch (Exception ex) {
            CustomError customError = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            customError.RegError(ex, "onCreateView");
        }

        return view;
    }
}
