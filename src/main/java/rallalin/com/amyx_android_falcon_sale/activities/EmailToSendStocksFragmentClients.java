/*
 * Builds the client panel of the stock email screen. It inflates a phone layout or a larger one,
 * depending on SessionManager.isPhone, and styles the labels through CustomFindByView. It then
 * loads the current company's clients from ClientProvider.GetAllToSendEmail and binds them to the
 * ListView through CustomListAnimation with an EmailToSendStocksFragmentClientAdapter. Failures
 * are logged through CustomError, and whatever view was built is still returned.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.EmailToSendStocksFragmentClientAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class EmailToSendStocksFragmentClients extends Fragment {
    /**
     * Tag passed to CustomError so that logged errors name this fragment.
     */
    private String LOG_TAG = "EmailToSendStocksFragmentClients";

    /**
     * Empty public constructor, which the fragment framework uses when it recreates the fragment.
     */
    public EmailToSendStocksFragmentClients() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Stays null if an exception is thrown before inflation, so onCreateView can return null.
       View v = null;
       CustomFindByView findByView = null;
       ListView lvClients;
        try{
            // On phones only the title and list are set up below; the larger layout also gets each
            // column header label styled.
            if (SessionManager.isPhone(getActivity().getApplicationContext())){
                v = inflater.inflate(R.layout.email_to_send_stocks_fragment_clients_phone, container, false);
                findByView = new CustomFindByView(v, getActivity());
            }
            else{
                v = inflater.inflate(R.layout.email_to_send_stocks_fragment_clients, container, false);
                findByView = new CustomFindByView(v, getActivity());
                findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbClientCode);
                findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbName);
                findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbName);
                findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbPhones);
                findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbEmail);
                findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbSendEmail);
                 // The create-preform header is visible only when the default settings for
                 // AccountManager.accountId enable creating a preform from an email stock item;
                 // otherwise GONE removes it from the layout so it takes no space.
                 if (new AccountSettingDefault(getActivity(), AccountManager.accountId).getInvoiceMain_createPreformFromEmailStockItemActivated()) {
                     findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbCreatePreform).setVisibility(View.VISIBLE);
                 }
                 else{
                     findByView.getTextView_labelGridSmall(R.id.emailToSendStocksFragmentClients_lbCreatePreform).setVisibility(View.GONE);
                 }
            }
            // The title and list ids are looked up after the branch, so both layouts must contain
            // them.
            findByView.getTextView_labelInfoSmall(R.id.emailToSendStocksFragmentClients_lblTitle);
            lvClients = findByView.getListView(R.id.emailToSendStocksFragmentClients_lvClients);
            // Clients are filtered by the current AccountManager.companyId, using the inflated
            // view's context.
            List<Client> clients = new ClientProvider(v.getContext()).GetAllToSendEmail(AccountManager.companyId);
            CustomListAnimation.setAdapter
                    (lvClients,new EmailToSendStocksFragmentClientAdapter (getActivity(),clients));

        }
        catch (Exception e){
            // A failure is logged with the method name instead of being thrown, so the screen
            // keeps whatever was already set up.
            CustomError log = new CustomError(getActivity().getApplicationContext(), LOG_TAG);
            log.RegError(e,"onCreateView");
        }
        return v;
}
}
