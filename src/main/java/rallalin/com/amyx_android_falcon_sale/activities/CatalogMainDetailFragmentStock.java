/*
 * Lists the child stock items of one parent stock item. onCreateView chooses a phone or tablet
 * layout, and on tablets it sizes the header labels and shows or hides the stock-quantity column
 * according to a setting. It then reads the two ids from the arguments and loads the header
 * feature. Only a STOCKS header loads rows, through StockItemProvider.GetAllByStockItemParent. The
 * rows go to CatalogMainDetailFragmentStockChildAdapter on an ExpandableHeightListView set through
 * CustomListAnimation. Any exception is logged through CustomError, and the view is still
 * returned.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.CatalogMainDetailFragmentStockChildAdapter;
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

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class CatalogMainDetailFragmentStock extends Fragment {
    static final String LOG_TAG = "CatalogMainDetailFragmentStock";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            CustomFindByView customFindByView = null;
            // The phone layout gets no header styling. On tablets, the showColumnName setting
            // picks the xlarge or the xsmall header layout.
            if (SessionManager.isPhone(getActivity().getApplicationContext())) {
                view = inflater.inflate(R.layout.catalog_main_detail_fragment_stock_phone, container, false);
                customFindByView = new CustomFindByView(view, getActivity());
            } else {
                if (SessionManager.catalogSettingDefault.getCatalogMainDetailStockItemChildren_showColumnName()) {
                    view = inflater.inflate(R.layout.catalog_main_detail_fragment_stock_xlarge, container, false);
                } else {
                    view = inflater.inflate(R.layout.catalog_main_detail_fragment_stock_xsmall, container, false);
                }

                customFindByView = new CustomFindByView(view, getActivity());
                customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStock_lbCode, true);
                customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStock_lbName, true);
                customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStock_lbPrice, true);
                // The quantity label is kept so that its visibility can follow the invoice setting
                // below.
                TextView textViewQuantityStock = customFindByView.getTextView_catalogMainDetailStockItemChildren_txtRowTextSize(R.id.catalogMainDetailFragmentStock_lbQuantityStock, true);

                // The invoice screen's showQuantityStock setting controls this header. When shown,
                // it uses the general typeface in bold; when hidden, GONE removes its space from
                // the header row.
                if (SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
                    textViewQuantityStock.setVisibility(View.VISIBLE);
                    textViewQuantityStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);
                } else {
                    textViewQuantityStock.setVisibility(View.GONE);
                }
            }

            super.onCreate(savedInstanceState);
            // Arguments are read after inflation and header setup, so a missing bundle still
            // returns the inflated but empty layout.
            Bundle extras = getArguments();
            ExpandableHeightListView listView = (ExpandableHeightListView) view.findViewById(R.id.catalogMainDetailFragmentStock_listView);
            String parentStockItemId = extras.getString("StockItemId");
            String stockItemHeaderFeatureId = extras.getString("StockItemHeaderFeatureId");
            StockItemProvider provider;
            // Empty by default so that a header that is not STOCKS still gets an adapter with no
            // rows.
            List<StockItem> items = new ArrayList<>();
            StockItemHeaderFeatureProvider headerFeatureProvider = new StockItemHeaderFeatureProvider(getActivity().getApplicationContext());
            // A null result here would make the type check throw, leaving the list unfilled and
            // the error logged.
            StockItemHeaderFeature stockItemHeaderFeature = headerFeatureProvider.GetByPK(stockItemHeaderFeatureId);

            if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.STOCKS.toString())) {
                provider = new StockItemProvider(getActivity().getApplicationContext());
                items = provider.GetAllByStockItemParent(parentStockItemId);
            }

            CatalogMainDetailFragmentStockChildAdapter adapter = new CatalogMainDetailFragmentStockChildAdapter(getActivity(), items);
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
