/*
 * Builds a grid of the media attached to one stock item under one feature header, reading both ids
 * from the fragment arguments "StockItemId" and "StockItemHeaderFeatureId". onCreateView loads the
 * feature rows from StockItemFeatureProvider and looks up the header to learn its feature type. It
 * sets the column count from SessionManager.catalogSettingDefault for that type and, for image
 * headers, puts the item's own image first. The list then goes to StockItemFeatureAdapter together
 * with the current company and catalog ids from AccountManager. Any exception is logged through
 * CustomError and the view is still returned: unfilled if the failure came after inflation, or
 * null if inflation itself failed.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.StockItemFeatureAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemHeaderFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemFeature;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

public class CatalogMainDetailFragmentGrid extends Fragment {
    /**
     * Tag passed to CustomError so that logged failures name this fragment.
     */
    static final String LOG_TAG = "CatalogMainDetailFragmentGrid";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            view = inflater.inflate(R.layout.catalog_main_detail_fragment_grid, container, false);
            super.onCreate(savedInstanceState);
            Bundle extras = getArguments();
            ExpandableHeightGridView gridView = (ExpandableHeightGridView) view.findViewById(R.id.catalogMainDetailFragmentGrid_gridView);
            final String parentStockItemId = extras.getString("StockItemId");
            final String stockItemHeaderFeatureId = extras.getString("StockItemHeaderFeatureId");
            StockItemFeatureProvider stockItemFeatureProvider = new StockItemFeatureProvider(getActivity().getApplicationContext());
            // These are the rows for this header and parent item. The image branch below inserts
            // into this list, so the list must accept an add at index 0.
            List<StockItemFeature> items = stockItemFeatureProvider.GetAll(stockItemHeaderFeatureId, parentStockItemId);

            StockItemHeaderFeatureProvider stockItemHeaderFeatureProvider = new StockItemHeaderFeatureProvider(getActivity().getApplicationContext());
            StockItemHeaderFeature stockItemHeaderFeature = stockItemHeaderFeatureProvider.GetByPK(stockItemHeaderFeatureId);

            // The type id is compared with the enum's string form, and only the matching branch
            // sets the column count. A type that matches none of IMAGES, VIDEOS or FILES keeps the
            // column count set by the layout.
            if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGES.toString())) {
                gridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMainDetailImage_numColumnStockItems());
                StockItemProvider stockAdapter = new StockItemProvider(getActivity().getApplicationContext());
                StockItem stockItem = stockAdapter.GetByPK(parentStockItemId);
                // Builds a synthetic entry from the stock item itself: an empty header id, the
                // item id used as both item id and feature id, the name as caption, and the item's
                // image url and local flag. With three image rows stored, the grid shows four,
                // with the item's main image at position 0.
                StockItemFeature stockItemFeature = new StockItemFeature();
                stockItemFeature.setStockItemHeaderFeatureId("");
                stockItemFeature.setStockItemId(stockItem.getStockItemId());
                stockItemFeature.setStockItemFeatureId(stockItem.getStockItemId());
                stockItemFeature.setStockFeature(stockItem.getName());
                stockItemFeature.setStockFeatureUrl(stockItem.getImageUrl());
                stockItemFeature.set__isStockFeatureLocal(stockItem.is__isLocalImageUrl());
                items.add(0, stockItemFeature);
            } else if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.VIDEOS.toString())) {
                gridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMainDetailVideo_numColumnStockItems());
            }

            if (stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.FILES.toString())) {
                gridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMainDetailFile_numColumnStockItems());
            }

            StockItemFeatureAdapter adapter = new StockItemFeatureAdapter(getActivity(), items, AccountManager.companyId, AccountManager.catalogId);
            gridView.setExpanded(false);
            CustomGridAnimation.setAdapter(gridView, adapter);
        } catch (Exception ex) {
            CustomError customError = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            customError.RegError(ex, "onCreateView");
        }

        return view;
    }
}
