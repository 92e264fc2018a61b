/*
 * Supplies one pager page per stock item header feature, with each tab titled by the feature's
 * name. getItem picks the fragment class from the feature's type id: HTML, stocks, packs or 360
 * image, or a grid for any other type. It hands that fragment the feature id, the type id and the
 * stock item id as arguments. setData swaps the feature list and the item id that getCount,
 * getPageTitle and getItem read.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentGrid;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentHtml;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentImage360;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentPackStock;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainDetailFragmentStock;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class StockItemDetailFragmentAdapter extends FragmentPagerAdapter {

    private static final String LOG_TAG = "StockItemDetailFragmentAdapter";
    private List<StockItemHeaderFeature> stockItemHeaderFeatures;
    private String stockItemId;
    private CustomError log;

    public StockItemDetailFragmentAdapter(Activity activity, FragmentManager mFragmentManager, List<StockItemHeaderFeature> stockItemHeaderFeatures, String stockItemId) {
        super(mFragmentManager);
        this.stockItemHeaderFeatures = stockItemHeaderFeatures;
        this.stockItemId = stockItemId;
        this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stockItemHeaderFeatures.get(position).getName();
    }

    /**
     * True only when the feature at position has the IMAGE360 type id. An out-of-range position or
     * a missing type id is logged and reported as false.
     */
    public boolean is360Tab(int position){
        try{
            if (stockItemHeaderFeatures.get(position).getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGE360.toString()))
                return true;
        }catch (Exception e){
            log.RegError(e,"is360Tab");
        }
        return false;
    }

    @Override
    public Fragment getItem(int position) {
        // Starts as a bare Fragment, so one is still returned, with no arguments, if reading the
        // feature or building the bundle throws.
        Fragment fragment = new Fragment();
        try{
            // Carries the three identifiers each page fragment receives, under fixed key names.
            Bundle b = new Bundle();
            b.putString("StockItemHeaderFeatureId", stockItemHeaderFeatures.get(position).getStockItemHeaderFeatureId());
            b.putString("StockItemFeatureTypeId", stockItemHeaderFeatures.get(position).getStockItemFeatureTypeId());
            b.putString("StockItemId", stockItemId);

            // Type ids are compared against the enum constants' names, case-sensitively; an id
            // matching none of the four falls through to the grid fragment.
            if (stockItemHeaderFeatures.get(position).getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.HTML.toString())) {
                fragment = new CatalogMainDetailFragmentHtml();
            } else if (stockItemHeaderFeatures.get(position).getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.STOCKS.toString())) {
                fragment = new CatalogMainDetailFragmentStock();
            } else if (stockItemHeaderFeatures.get(position).getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.PACKS.toString())) {
                fragment = new CatalogMainDetailFragmentPackStock();
            } else if (stockItemHeaderFeatures.get(position).getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGE360.toString())) {
                fragment = new CatalogMainDetailFragmentImage360();
            }else {
                fragment = new CatalogMainDetailFragmentGrid();
            }
            // The arguments are attached after the class is chosen, so every fragment type gets
            // the same three values.
            fragment.setArguments(b);
        }catch (Exception e){
            log.RegError(e,"getItem");
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return stockItemHeaderFeatures.size();
    }

    public String getStockItemId() { return this.stockItemId; }

    /**
     * Replaces the list and the item id read by getCount, getPageTitle and getItem; pages built
     * after this call use the new values.
     */
    public void setData(List<StockItemHeaderFeature> stockItemHeaderFeatures, String stockItemId) {
        this.stockItemHeaderFeatures= stockItemHeaderFeatures;
        this.stockItemId = stockItemId;
    }
}
