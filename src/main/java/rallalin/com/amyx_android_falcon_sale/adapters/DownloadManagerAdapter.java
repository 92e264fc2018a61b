/*
 * Lists download jobs, each row showing a status icon, any error detail, and one HTML-styled line
 * with date, company, catalog, file type and URL. The constructor loads every company of the given
 * account and the catalogs of each company into flat lists, so getView can turn ids into names by
 * linear search without more database queries. getView inflates or recycles a row through
 * ViewHolder and rebuilds all of its content on each call. setData swaps the underlying list for a
 * later refresh.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAdapter extends BaseAdapter {

    Activity activity;
    Context context;
    /**
     * Static, so it is shared by all instances and set again by each constructor.
     */
    private static LayoutInflater inflater = null;

    private static final String LOG_TAG = "DownloadManagerAdapter";

    List<DownloadManager> downloadManagers;

    /**
     * Starts empty so name lookups return an empty string if loading fails in the constructor.
     */
    List<Company> companies = new ArrayList<>();

    List<Catalog> catalogs = new ArrayList<>();

    private CustomError log;


    /**
     * accountId selects the companies whose names and catalogs are preloaded for name lookups.
     */
    public DownloadManagerAdapter(Activity activity, List<DownloadManager> downloadManagers, String accountId) {

        try {

            this.activity = activity;

            context = activity.getApplicationContext();

            this.downloadManagers = downloadManagers;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            log = new CustomError(context, LOG_TAG);

            CompanyProvider companyProvider = new CompanyProvider(context);

            companies = companyProvider.GetAll(accountId);

            CatalogProvider catalogProvider = new CatalogProvider(context);

            // Catalogs of all companies go into one list, so a catalog id is found whatever its
            // company.
            for (Company company : companies) {

                List<Catalog> auxCatalogs = catalogProvider.GetAll(company.getCompanyID());

                for(Catalog catalog: auxCatalogs) {

                    catalogs.add(catalog);

                }

            }

        } catch (Exception ex) {

            log.RegError(ex, LOG_TAG);
        }

    }


    /**
     * Returns the name of the first company with this id, or an empty string when none matches,
     * which also covers a null id.
     */
    private String getCompanyName(String companyId) {

        for (Company company : companies) {

            if (company.getCompanyID().equals(companyId))
                return company.getName();

        }

        return "";

    }


    /**
     * Returns the name of the first catalog with this id, or an empty string when none matches.
     */
    private String getCatalogName(String catalogId) {

        for (Catalog catalog : catalogs) {

            if (catalog.getCatalogID().equals(catalogId))
                return catalog.getName();

        }

        return "";

    }


    @Override
    public int getCount() {
        return downloadManagers.size();
    }

    public DownloadManager getItem(int position) {
        return downloadManagers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public class ViewHolder {
        TextView txtInfo;
        TextView txtDetailError;
        ImageView imgStatus;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // One try covers both inflation and binding; an exception is logged and the row is
        // returned as far as it was filled.
        try {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.download_manager_template, null);


                holder = new ViewHolder();

                CustomFindByView customFindByView = new CustomFindByView(convertView, activity);

                holder.txtInfo = customFindByView.getTextView_textList(R.id.downloadManagerTemplate_txtInfo);

                holder.txtDetailError = customFindByView.getTextView_textList(R.id.downloadManagerTemplate_txtDetailError);

                holder.imgStatus = customFindByView.getImageView(R.id.downloadManagerTemplate_imgStatus);

                convertView.setTag(holder);


            } else

                holder = (ViewHolder) convertView.getTag();


            // status
            DownloadManager downloadManager = getItem(position);

            // Status picks the icon: Error shows the red icon and the error detail, Process a
            // green clock, anything else the cloud download icon, and both non-error cases clear
            // the detail text so a recycled row loses an old error.
            if (downloadManager.getStatusId().equals(EnumAndConst.DownloadManagerStatus.Error.toString())) {

                holder.imgStatus.setImageResource(R.drawable.ic_action_error_red);

                holder.txtDetailError.setText(activity.getString(R.string.downloadManagerAdapter_msg_errorDetail) + " " + getItem(position).getErrorDetail());

            } else {

                if (downloadManager.getStatusId().equals(EnumAndConst.DownloadManagerStatus.Process.toString()))
                    holder.imgStatus.setImageResource(R.drawable.ic_action_time_green);
                else
                    holder.imgStatus.setImageResource(R.drawable.ic_action_cloud_download_sky);

                holder.txtDetailError.setText("");

            }


            // The info line is HTML made of parts separated by slashes and coloured with font
            // tags, e.g. a product image job gives date, blue company, red catalog, purple type
            // and maroon file name.
            String strInfo = "Fecha: " + CustomDate.ConvertDateToString(downloadManager.getDateTime(), CustomDate.DateType.Datetime);

            strInfo += " / <font color='blue'> " + activity.getString(R.string.downloadManagerAdapter_msg_company) + " " + getCompanyName(downloadManager.getCompanyId()) + "</font>";

            // The catalog part is added only when a catalog id is present and not empty.
            if ((downloadManager.getCatalogId() != null) &&
                    (!downloadManager.getCatalogId().equals("")))

            strInfo += " / <font color='red'>" + activity.getString(R.string.downloadManagerAdapter_msg_catalog) + " " + getCatalogName(downloadManager.getCatalogId()) +   "</font>";


            // Each type check is independent, but a type id can equal at most one of these names,
            // so at most one type part is added and an unmatched type adds none.
            if (downloadManager.getTypeId().equals(EnumAndConst.DownloadManagerTypes.StockItemsImages.toString()))
                strInfo += " / <font color='Purple'>" + activity.getString(R.string.downloadManagerAdapter_msg_typeFileStockItemImage) + "</font>";

            if (downloadManager.getTypeId().equals(EnumAndConst.DownloadManagerTypes.StockItemFeatureImages.toString()))
                strInfo += " / <font color='Orange'>" + activity.getString(R.string.downloadManagerAdapter_msg_typeFileAditionalImage) + "</font>";

            if (downloadManager.getTypeId().equals(EnumAndConst.DownloadManagerTypes.StockCategoriesImages.toString()))
                strInfo += " / <font color='Olive'>" + activity.getString(R.string.downloadManagerAdapter_msg_typeFileCategory) + "</font>";

            if (downloadManager.getTypeId().equals(EnumAndConst.DownloadManagerTypes.StockItemFeatureFiles.toString()))
                strInfo += " / <font color='LightBlue'>" + activity.getString(R.string.downloadManagerAdapter_msg_typeFileStockItemFile) + "</font>";

            if (downloadManager.getTypeId().equals(EnumAndConst.DownloadManagerTypes.StockItemFeatureVideos.toString()))
                strInfo += " / <font color='Green'>" + activity.getString(R.string.downloadManagerAdapter_msg_typeFileVideo) + "</font>";


            strInfo += " / <font color='Maroon'>" + activity.getString(R.string.downloadManagerAdapter_msg_nameFile) + " " + downloadManager.getUrl() + "</font>";


            // Html.fromHtml turns the font tags into coloured spans.
            holder.txtInfo.setText(Html.fromHtml( strInfo ), TextView.BufferType.SPANNABLE);


        } catch (Exception ex) {

            log.RegError(ex, "getView");

        }

        return convertView;

    }


    /**
     * Replaces the list only; the list view shows the new data after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setData(List<DownloadManager> downloadManagers) {

        this.downloadManagers = downloadManagers;

    }


}
