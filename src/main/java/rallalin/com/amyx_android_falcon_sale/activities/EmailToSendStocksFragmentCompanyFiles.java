/*
 * Shows, in a grid, the company files offered for the stock email. The files come from
 * CompanyFileProvider.GetAllFilesToSendEmail for the current company and username. The column
 * count comes from SessionManager.catalogSettingDefault. Inflation sits outside the try, so an
 * inflation error propagates, while any later failure is only logged and the view is still
 * returned.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.CompanyFileViewerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.List;

public class EmailToSendStocksFragmentCompanyFiles extends Fragment{

    private String LOG_TAG = "EmailToSendStocksFragmentCompanyFiles";

    public EmailToSendStocksFragmentCompanyFiles() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.email_to_send_stocks_fragment_company_files, container, false);
        try{
            // The grid is cast to ExpandableHeightGridView, so the layout must declare that type
            // for this id.
            ExpandableHeightGridView gvFiles = (ExpandableHeightGridView) v.findViewById(R.id.emailToSendStocksActivity_gvCompanyFiles);
            gvFiles.setExpanded(false);
            // If SessionManager.catalogSettingDefault is null, the resulting exception is caught
            // below and the grid gets no adapter.
            gvFiles.setNumColumns(SessionManager.catalogSettingDefault.getCompanyFile_numColumnFiles());
            List<CompanyFile> listFiles = new CompanyFileProvider(getActivity().getApplicationContext()).GetAllFilesToSendEmail(AccountManager.companyId, AccountManager.username);
            // The file list is bound through CustomGridAnimation rather than a plain setAdapter
            // call.
            CustomGridAnimation.setAdapter
                    (gvFiles, new CompanyFileViewerAdapter(getActivity(), listFiles));
            // The title is styled last, so a failure while loading files also leaves the title
            // unstyled.
            new CustomFindByView(v,getActivity()).getTextView_labelInfoSmall(R.id.emailToSendStocksActivity_lblTitle);
        }
        catch (Exception e){
            // Logged under this fragment's tag together with the method name.
            CustomError log = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            log.RegError(e,"onCreateView");
        }
        return v;
    }
}
