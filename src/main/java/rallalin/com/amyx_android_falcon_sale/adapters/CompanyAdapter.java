/*
 * Binds a list of Company entries to rows that show a name, a visibility checkbox image and a
 * logo, and turns taps on those images into database updates and catalog reloads. getView inflates
 * a phone or tablet row, caches its views in a ViewHolder tag, and attaches fresh touch listeners
 * through imageAction on each bind, so taps act on the row's current position. A tap on the
 * checkbox image flips the company's visible flag in the shared list and in the database, can
 * clear every other selection, and then calls loadCatalogsByCompany. That method fills a catalog
 * grid found in the hosting activity. A tap on the logo only reloads the catalogs.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightListView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CompanyAdapter extends BaseAdapter {
    /*region General Variables*/
    private static String LOG_TAG = "CompanyAdapter";
    Context context;
    Activity activity;
    /**
     * Static, so every instance shares it and each constructor call replaces it; getView inflates
     * through whichever inflater was set last.
     */
    private static LayoutInflater inflater;
    /**
     * Held by reference from the caller: imageAction changes the Company objects in it and getView
     * reads them back, so the caller's list sees the same flags.
     */
    List<Company> companyEntities;
    boolean isPhone;
    ConfigSetting configSetting;
    /**
     * Scratch value rebuilt on every local-logo bind as the company directory plus the logo file
     * name; it carries nothing between calls.
     */
    String directoryImages;
    int directory;

    /**
     * When true, making a company visible also unselects every other company, both in memory and
     * through the providers.
     */
    boolean isOnlyOneCompanySelectedActivated = false;

    //Objects
    CustomError log;

    //Constant
    private static final int Action_IsVisible = 1;
    private static final int Action_IsLogo = 2;
    /*endregion*/

    /*region Constructor & overridden methods*/
    public CompanyAdapter(Activity activity, List<Company> companyEntities, boolean isOnlyOneCompanySelectedActivated) {

        // The application context serves system services, providers and logging, while the
        // activity itself is used for view lookups and strings.
        context = activity.getApplicationContext();
        this.activity = activity;
        this.companyEntities = companyEntities;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        isPhone = SessionManager.isPhone(context);
        this.configSetting = new ConfigSetting(context);
        this.directory = 1;
        log = new CustomError(context,LOG_TAG);
        this.isOnlyOneCompanySelectedActivated = isOnlyOneCompanySelectedActivated;
    }

    @Override
    public int getCount() {
        // Yields the same value as companyEntities.size().
        return companyEntities.toArray().length;
    }

    @Override
    public Company getItem(int i) {
        return companyEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the list order and not the company.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        try {

            // A recycled view already carries its ViewHolder in its tag, so the view lookups run
            // only when a row is inflated.
            if(view == null){

                if(this.isPhone)
                    view =  inflater.inflate(R.layout.companies_template_phone, null);
                else
                    view =  inflater.inflate(R.layout.companies_template,null);

                holder = new ViewHolder();
                CustomFindByView customFindByView = new CustomFindByView(view,this.activity);

                holder.txtName = customFindByView.getTextView_textGridSmall(R.id.companiesTemplate_gridTxtName);
                holder.imgIsVisible = customFindByView.getImageView(R.id.companiesTemplate_imgIsVisible);
                holder.imgLogo = customFindByView.getImageView(R.id.companiesTemplate_imgLogo);

                view.setTag(holder);

            }else{
                holder=(ViewHolder)view.getTag();
            }

            Company company = getItem(i);
            holder.txtName.setText(company.getName());

            if(getItem(i).is__isVisible())
                holder.imgIsVisible.setImageResource(R.drawable.ic_action_square_check_green);
            else
                holder.imgIsVisible.setImageResource(R.drawable.ic_action_square);

            // Local logos load from disk, from the company directory for directory code 1 followed
            // by the logo file name; skipMemoryCache makes Picasso read the file again instead of
            // reusing a cached bitmap.
            if(company.is__isLocalLogo())
            {
                this.directoryImages = this.configSetting.GetExternalStorageCompanyDirectory(company.getCompanyID(), this.directory);
                this.directoryImages = this.directoryImages + company.getLogo();
                Picasso.with(this.activity.getApplicationContext()).load(new File(this.directoryImages)).skipMemoryCache().placeholder(R.drawable.transparent_image).into(holder.imgLogo);
            }
            else {
                // Cancelling first stops a pending file load, started for the company that used
                // this recycled row before, from replacing the default logo later.
                Picasso.with(this.activity.getApplicationContext()).cancelRequest(holder.imgLogo);
                holder.imgLogo.setImageResource(R.drawable.default_company);
            }

            // Listeners are attached on every bind and replace those set for the row's previous
            // position, so each tap refers to index i.
            imageAction(holder.imgIsVisible,Action_IsVisible,i);
            imageAction(holder.imgLogo,Action_IsLogo,i);

        } catch (Exception e) {
            // Any failure is only logged and the view is still returned; it is null if inflation
            // itself failed.
            log.RegError(e,"getView");
        }
        return view;
    }
    /*endregion*/

    /*region Custom Methods*/
    public void loadCatalogsByCompany(String companyId) throws  Exception{
        try {
            // The grid belongs to the activity layout, not to this adapter's rows; if that id is
            // absent, the calls below throw and the outer catch turns the failure into the
            // localized error.
            ExpandableHeightListView gridView = (ExpandableHeightListView)activity.findViewById(R.id.accountConfigurationFragment_gridViewCatalogs);

            CatalogProvider catalogProvider = new CatalogProvider(activity.getApplicationContext());
            final List<Catalog> catalogEntities = catalogProvider.GetAll(companyId);


            final CatalogAdapter catalogAdapter = new CatalogAdapter(activity,catalogEntities);

            // The grid uses expanded height only on phones.
            gridView.setExpanded(SessionManager.isPhone(activity.getApplicationContext()));
            CustomListAnimation.setAdapter(gridView,catalogAdapter);
            // The Thread object serves only as a Runnable; post runs it on the UI thread after the
            // new adapter is set, so it loads the first catalog's details, or clears the detail
            // area when the company has no catalogs.
            gridView.post(new Thread() {
                @Override
                public void run() {
                    try {

                        if(catalogEntities.size()>0)
                            catalogAdapter.loadInfoCatalog(catalogEntities.get(0));
                        else
                            catalogAdapter.clearInfoCatalog();

                    } catch (Exception e) {
                        CustomError customError = new CustomError(activity.getApplicationContext(),LOG_TAG);
                        customError.RegError(e,"loadCatalogsByCompany.gridView.post");
                    }
                }
            });

        } catch (Exception e) {
            // Failures are logged, then rethrown with a user-facing message so that a caller such
            // as imageAction reaches its own error handling.
            log.RegError(e,"loadCatalogsByCompany");
            throw new Exception(activity.getString(R.string.companyAdapter_msg_dontLoadingCatalogs));
        }
    }

    public class ViewHolder{
        TextView txtName;
        ImageView imgIsVisible;
        ImageView imgLogo;
    }

    /**
     * Consumes every touch on the image by always returning true: a press darkens the drawable, a
     * release runs the action for the given position, and a release or cancel removes the tint.
     */
    private void imageAction(ImageView view, final int action, final int position) {
        view.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView view = (ImageView) v;

                            //dark overlay with transparency of 0x77 (119)
                            view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);

                            view.invalidate();
                            break;
                        }
                        // This case has no break, so once the action runs, control falls into
                        // ACTION_CANCEL and the tint is cleared.
                        case MotionEvent.ACTION_UP: {
                            try {

                                    switch (action)
                                    {
                                        case Action_IsVisible:

                                            // The flag is toggled in memory first and then
                                            // persisted; every getItem(position) call here returns
                                            // the same Company object.
                                            getItem(position).set__isVisible(!getItem(position).is__isVisible());
                                            CompanyProvider companyProvider = new CompanyProvider(context);
                                            companyProvider.UpdateIsVisible(getItem(position));
                                            ImageView imgView = (ImageView) v;

                                            if(getItem(position).is__isVisible()) {

                                                imgView.setImageResource(R.drawable.ic_action_square_check_green);

                                                // Single-selection example: A is visible and B is
                                                // not. Tapping B sets B visible, ClearCompanies and
                                                // ClearCatalogs run for the current account, A is
                                                // set false in the list, and notifyDataSetChanged
                                                // redraws the rows so only B shows the green check.
                                                if(isOnlyOneCompanySelectedActivated){
                                                    companyProvider.ClearCompanies(AccountManager.accountId, getItem(position).getCompanyID());

                                                    CatalogProvider catalogProvider = new CatalogProvider(context);
                                                    catalogProvider.ClearCatalogs(AccountManager.accountId);

                                                    for (Company company: companyEntities){
                                                        if(!company.getCompanyID().equals(getItem(position).getCompanyID()))
                                                            company.set__isVisible(false);
                                                    }
                                                    notifyDataSetChanged();
                                                }
                                            }
                                            else
                                                imgView.setImageResource(R.drawable.ic_action_square);

                                            /*Change IsVisible in catalogs*/
                                            CatalogProvider catalogProvider = new CatalogProvider(context);
                                            // In the single-selection branch this runs after
                                            // ClearCatalogs, so the tapped company's catalog flag
                                            // is written last; when the box was just unchecked, it
                                            // writes false for that company's catalogs. The grid
                                            // is then reloaded for the same company.
                                            catalogProvider.UpdateIsVisible(getItem(position).getCompanyID(), getItem(position).is__isVisible());

                                            /*Loading catalogs*/
                                            loadCatalogsByCompany(getItem(position).getCompanyID());
                                            break;
                                        case Action_IsLogo:
                                            // A logo tap changes no data and only shows that
                                            // company's catalogs.
                                            loadCatalogsByCompany(getItem(position).getCompanyID());
                                            break;
                                    }

                            } catch (Exception e) {
                                CustomError customError = new CustomError(activity.getApplicationContext(),LOG_TAG);
                                customError.RegError(e,"imageAction");
                                // Any failure in the update or the reload ends here with a generic
                                // toast, and the fall-through below still clears the overlay.
                                Toast.makeText(activity.getApplicationContext(), "No se logró cargar los catálogos", Toast.LENGTH_LONG).show();
                            }

                        }
                        case MotionEvent.ACTION_CANCEL:
                        //clear the overlay
                        ImageView view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                } catch (Exception e) {
                    // Tinting errors, such as an image without a drawable, are logged, and the
                    // event is still consumed.
                    log.RegError(e,"imageAction");
                }
                return true;
            }
        });
    }
    /*endregion*/
}
