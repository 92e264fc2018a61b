/*
 * Displays company files in a grid, filtered by a file type chosen from a spinner in the toolbar.
 * onCreate picks the layout and sets the grid's column count from
 * SessionManager.catalogSettingDefault, and onResume rebuilds that setting when it is null. The
 * spinner is filled in onCreateOptionsMenu from CompanyFileTypeProvider for
 * AccountManager.companyId. Its selection listener loads the files of the chosen type through
 * CompanyFileProvider and binds a new CompanyFileViewerAdapter to the grid. On phones the menu
 * comes from a menu resource; otherwise the action bar is hidden and toolbar image buttons handle
 * back and configuration. Configuration opens CatalogSettingPreferenceActivity with CalledBy
 * "CompanyFile".
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.CompanyFileViewerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileTypeProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFile;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFileType;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class CompanyFilesViewerActivity extends AppCompatActivity {
    private GridView gridView;

    private CompanyFileProvider companyFileProvider;
    /**
     * Replaced with a new instance on every spinner selection; onResume notifies it only if one
     * has been created.
     */
    private CompanyFileViewerAdapter companyFileViewerAdapter;
    private CompanyFileTypeProvider companyFileTypeProvider;

    private String LOG_TAG = "CompanyFilesViewerActivity";
    CustomError log;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = "es";
        Context context = CustomLocaleHelper.onAttach(newBase,language);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate, so a failure in super.onCreate is not logged here.
        log = new CustomError(getApplicationContext(), LOG_TAG);

        try{

            // Phones are locked to portrait before the layout is chosen; the layout check below
            // repeats isPhone with the activity as context.
            if(SessionManager.isPhone(getApplicationContext())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if(SessionManager.isPhone(this)) {
                setContentView(R.layout.company_file_viewer_activity_phone);
            }else{
                setContentView(R.layout.company_file_viewer_activity);
            }

            SessionManager.setActivityTitle(this,getSupportActionBar());

            gridView = (GridView) findViewById(R.id.companyFileViewerActivity_gridView);

            // If catalogSettingDefault is still null here, the NullPointerException is caught and
            // logged, and onResume then builds the setting and applies the column count.
            gridView.setNumColumns(SessionManager.catalogSettingDefault.getCompanyFile_numColumnFiles());
        }
        catch (Exception ex){
            log.RegError(ex,"onCreate");
        }
    }

    @Override
    public void onResume() {
        try{
            // The setting is rebuilt only when null; an existing instance is kept as is.
            if(SessionManager.catalogSettingDefault == null) {
                SessionManager.catalogSettingDefault = new CatalogSettingDefault(this, AccountManager.catalogId);
                gridView.setNumColumns(SessionManager.catalogSettingDefault.getCompanyFile_numColumnFiles());
                if(companyFileViewerAdapter != null) {
                    // Makes an already bound adapter redraw so its items follow the new column
                    // count.
                    companyFileViewerAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){
            log.RegError(e, "onResume");
        }
        super.onResume();
    }

    /**
     * The spinner and its listener are set up here rather than in onCreate, so the grid stays
     * empty until the options menu is created.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        try {
            Toolbar toolbar = findViewById(R.id.companyFileViewerToolbar);
            toolbar.setVisibility(View.VISIBLE);
            Spinner spinnerTypesFiles = toolbar.findViewById(R.id.stockfilesviewer_spinner);

            if(SessionManager.isPhone(getApplicationContext())){
                getMenuInflater().inflate(R.menu.company_file_viewer_activity_menu, menu);
            }else{
                // Without the action bar there are no menu items on screen, so the toolbar's image
                // buttons take over the back and configuration actions.
                getSupportActionBar().hide();

                ImageView backButton = (ImageView)toolbar.findViewById(R.id.companyFileViewerActivityMenu_imgBackButton);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                ImageView menuButton = (ImageView)toolbar.findViewById(R.id.companyFileViewerActivityMenu_imgConfigurationButton);
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
                        intent.putExtra("CalledBy","CompanyFile");
                        startActivity(intent);
                    }
                });
            }

            companyFileTypeProvider = new CompanyFileTypeProvider(this.getApplicationContext());
            List<CompanyFileType> companyFileTypeList = companyFileTypeProvider.GetAll(AccountManager.companyId);
            List<SpinnerObject> spinnerObjects = ConvertEntityToSpinnerObject(companyFileTypeList);

            ArrayAdapter<SpinnerObject> categoriesAdapter = new ArrayAdapter<SpinnerObject>(this,
                    android.R.layout.simple_spinner_dropdown_item,
                    spinnerObjects);

            categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Once the adapter has items, the Spinner reports its first position as selected,
            // which loads the first type's files without user action; an empty type list leaves
            // the grid empty.
            spinnerTypesFiles.setAdapter(categoriesAdapter);

            spinnerTypesFiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        SpinnerObject item = (SpinnerObject) parent.getItemAtPosition(position);

                        String companyFileTypeId = item.getId();
                        // A new provider is created on each selection and kept in the field.
                        companyFileProvider = new CompanyFileProvider(CompanyFilesViewerActivity.this);

                        String userName = AccountManager.username;
                        // Only an empty username falls back to adminUsername; a null username is
                        // passed on unchanged. For example, username "" with adminUsername "admin"
                        // queries files for "admin".
                        if(userName != null && userName.length() == 0) { userName = AccountManager.adminUsername; }

                        List<CompanyFile> companyFileList = companyFileProvider
                                .GetAllByType(
                                    AccountManager.companyId,
                                    companyFileTypeId,
                                    userName);

                        companyFileViewerAdapter = new CompanyFileViewerAdapter(CompanyFilesViewerActivity.this, companyFileList);

                        // A fresh adapter for the new list replaces the previous one on each
                        // selection.
                        CustomGridAnimation.setAdapter(gridView, companyFileViewerAdapter);
                    }catch (Exception ex){
                        log.RegError(ex, "spinnerTypesFiles.setOnItemSelectedListener");
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }
        catch (Exception ex){
            log.RegError(ex,"onCreateOptionsMenu");
        }
        // Always returns true, so the menu is shown even if setting up the toolbar or spinner
        // failed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch (item.getItemId()) {
                case R.id.companyFileViewerActivityMenu_backMenu:
                    // Calls the superclass directly, so any onBackPressed override on this class
                    // is bypassed.
                    super.onBackPressed();
                    break;
                case R.id.companyFileViewerActivityMenu_configuration:
                    // Same target and extra as the tablet toolbar configuration button above.
                    Intent intent = new Intent(this, CatalogSettingPreferenceActivity.class);
                    intent.putExtra("CalledBy","CompanyFile");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            log.RegError(ex,"onOptionsItemSelected");
        }
        return true;
    }

    /**
     * Maps each file type to its id and name. If an element throws, the items added so far are
     * returned; a null list throws at once, is caught, and yields an empty list.
     */
    private List<SpinnerObject> ConvertEntityToSpinnerObject(List<CompanyFileType> companyFileTypeList){

        List<SpinnerObject> spinnerObjectList = new ArrayList<SpinnerObject>();
        try{
            for(CompanyFileType companyFileType : companyFileTypeList){
                spinnerObjectList.add(new SpinnerObject(companyFileType.getCompanyFileTypeId(), companyFileType.getName()));
            }
        }catch (Exception ex){
            log.RegError(ex,"ConvertEntityToSpinnerObject");
        }
        return spinnerObjectList;
    }

    /**
     * Holds the type id that the selection listener passes to GetAllByType, alongside the name the
     * spinner shows.
     */
    public class SpinnerObject {

        private String databaseId;
        private String databaseValue;

        //Constructor.
        public SpinnerObject(String databaseId, String databaseValue) {

            this.databaseId = databaseId;
            this.databaseValue  = databaseValue;
        }

        public String getId() {
            return this.databaseId;
        }

        public String getValue(){
            return this.databaseValue;
        }

        //to display object as a string in spinner
        @Override
        public String toString() {
            // ArrayAdapter shows each item by calling toString, so the spinner displays the type
            // name while getId carries the database id.
            return databaseValue;
        }
    }
}
