/*
 * Supplies the rows of a client list. Each row uses a phone or tablet layout and a recycled
 * ViewHolder, and shows the client code, the name and, optionally, a colored grade icon. When a
 * row's client is flagged to buy, the row turns blue, and binding it also fills a client detail
 * panel. That panel lives in the hosting activity's layout, not in the row, and gets phone, emails
 * loaded through ClientProvider, address, credit, credit status, term, discount and notes.
 * clearSelectedToBuyList resets the flag on every client, and setList swaps the backing list.
 * Errors in getView are logged through CustomError, and the row is still returned.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ClientManagerInvoiceAdapter
        extends BaseAdapter {

    private static String LOG_TAG = "ClientManagerInvoiceAdapter";
    /**
     * Static, so each new adapter replaces the inflater for every instance of this class; it is
     * taken from the application context.
     */
    private static LayoutInflater inflater = null;
    Context context;
    Activity activity;
    List<Client> clients;
    /**
     * Fixed per adapter; it decides the icon's visibility once, when a row is inflated, and
     * whether the icon image is set on each bind.
     */
    boolean isGradeIndicatorActivated;
    /**
     * Read from SessionManager once, in the constructor; it picks the row layout and whether the
     * label views are looked up.
     */
    private boolean isPhone = false;
    CustomError log;

    public ClientManagerInvoiceAdapter(Activity act, List<Client> list, boolean isGradeIndicator) {
        this.context = act.getApplicationContext();
        this.isPhone = SessionManager.isPhone(this.context);
        this.activity = act;
        this.clients = list;
        this.isGradeIndicatorActivated = isGradeIndicator;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.log = new CustomError(this.context, LOG_TAG);
    }

    static class ViewHolder {

        TextView lbClientCode;
        TextView lbName;
        TextView txtClientCode;
        TextView txtName;
        ImageView imgGradeIndicator;
    }

    /**
     * Changes only the model flags; backgrounds and the detail panel change when rows are rendered
     * again.
     */
    public void clearSelectedToBuyList() {
        for (Client p : this.clients) {
            p.set__isToBuy(false);
        }
    }

    /**
     * Counts by copying the list into an array, which gives the same number as size(); a null list
     * throws here.
     */
    public int getCount() {
        return this.clients.toArray().length;
    }

    public Client getItem(int position) {
        return this.clients.get(position);
    }

    /**
     * Returns -1 for every row, so item ids never tell rows apart.
     */
    public long getItemId(int position) {
        return -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        try {
            // Only a new row is inflated and has its views looked up; a recycled row takes its
            // holder back from the tag set below.
            if (convertView == null) {

                if (isPhone) {
                    vi = inflater.inflate(R.layout.client_manager_invoice_template_phone, null);
                } else {
                    vi = inflater.inflate(R.layout.client_manager_invoice_template, null);
                }

                holder = new ViewHolder();

                CustomFindByView customFindByView = new CustomFindByView(vi, activity);

                // The label views are kept only on phone layouts; on tablets lbClientCode and
                // lbName stay null, and nothing later reads them.
                if (isPhone) {
                    holder.lbClientCode = (TextView) customFindByView.getTextView_labelGridSmall(R.id.clientManagerInvoiceTemplate_lbClientCode);
                    holder.lbName = (TextView) customFindByView.getTextView_textGridSmall(R.id.clientManagerInvoiceTemplate_lbName);
                }

                holder.txtClientCode = (TextView) customFindByView.getTextView_textGridSmall(R.id.clientManagerInvoiceTemplate_txtClientCode);
                holder.txtName = (TextView) customFindByView.getTextView_textGridSmall(R.id.clientManagerInvoiceTemplate_txtName);
                holder.imgGradeIndicator = (ImageView) customFindByView.getImageView(R.id.clientManagerInvoiceTemplate_imgGradeIndicator);

                if (this.isGradeIndicatorActivated) {
                    holder.imgGradeIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.imgGradeIndicator.setVisibility(View.GONE);
                }

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }


            // Binding a flagged row also writes the detail panel, found through a CustomFindByView
            // built on the activity rather than the row. If several clients are flagged, the panel
            // shows whichever flagged row was rendered last.
            if (getItem(position).is__isToBuy()) {
                vi.setBackgroundResource(R.color.android_blue);

                CustomFindByView customFindByViewClient = new CustomFindByView(activity);

                // Any failure while filling the panel is swallowed here, so the row itself is
                // still bound below.
                try {
                    TextView txtClientCode = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtClientCode);
                    TextView txtClientName = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtClientName);
                    TextView txtClientPhone = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtClientPhone);
                    TextView txtAddress = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtAddress);
                    TextView txtClientCredit = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtClientCredit);
                    TextView txtIsCreditClose = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtIsCreditClose);
                    TextView txtTermInDays = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtTermInDays);
                    TextView txtPercentOff = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtPercentOff);
                    TextView txtNotes = (TextView) customFindByViewClient.getTextView_textGridSmall(R.id.invoiceClientFragment_txtNotes);

                    txtClientCode.setText(String.valueOf(getItem(position).getClientCode()));
                    txtClientName.setText(getItem(position).getName());
                    txtClientPhone.setText(getItem(position).getPhone());

                    // Queries the emails on every bind of a flagged row, on the thread that calls
                    // getView.
                    List<ClientsByEmail> clientsByEmailList = new ClientProvider(context).GetEmails(getItem(position).getClientId());
                    TextView txtClientEmails = customFindByViewClient.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientEmails);
                    // Cleared first so a previous client's emails do not remain; each entry is
                    // then appended as "name: email " with a trailing space.
                    txtClientEmails.setText("");
                    for (ClientsByEmail e : clientsByEmailList) {
                        txtClientEmails.setText(txtClientEmails.getText() + e.getName() + ": " + e.getEmail() + " ");
                    }


                    txtAddress.setText(getItem(position).getAddress());
                    // The text is the currency symbol for the default catalog money type followed
                    // by the credit, formatted by CustomDecimalFormat for that same money type.
                    txtClientCredit.setText(new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatIntegerToString(getItem(position).getClientCredit(), SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));

                    if (getItem(position).isCreditClose()) {
                        txtIsCreditClose.setText(activity.getString(R.string.clientManagerInvoiceAdapter_msg_clientCreditInactive));
                    } else {
                        txtIsCreditClose.setText(activity.getString(R.string.clientManagerInvoiceAdapter_msg_clientCreditActive));
                    }
                    txtTermInDays.setText(String.valueOf(getItem(position).getTermInDays()));
                    // The percent sign is appended to the number, so a discount of 10 shows as
                    // 10%.
                    txtPercentOff.setText(String.valueOf(getItem(position).getPercentOff() + "%"));
                    txtNotes.setText(getItem(position).getNotes());
                } catch (Exception e) {
                    // failures while filling the client detail panel are ignored
                }

            } else {
                // Resets recycled rows that were blue while showing a flagged client.
                vi.setBackgroundResource(android.R.color.transparent);
            }

            holder.txtClientCode.setText(getItem(position).getClientCode());
            holder.txtName.setText(getItem(position).getName());

            // The four known codes pick a color, and any other code shows the transparent image,
            // so a recycled row never keeps the previous client's color. A null grade throws in
            // the switch and is logged by the catch below.
            if (this.isGradeIndicatorActivated) {
                switch (this.clients.get(position).getGradeIndicator()) {
                    case "GRE":
                        holder.imgGradeIndicator.setImageResource(R.drawable.button_blank_green_icon);
                        break;
                    case "ORG":
                        holder.imgGradeIndicator.setImageResource(R.drawable.button_blank_orange_icon);
                        break;
                    case "RED":
                        holder.imgGradeIndicator.setImageResource(R.drawable.button_blank_red_icon);
                        break;
                    case "YEL":
                        holder.imgGradeIndicator.setImageResource(R.drawable.button_blank_yellow_icon);
                        break;
                    default:
                        holder.imgGradeIndicator.setImageResource(R.drawable.transparent_image);
                        break;
                }
            }
        } catch (Exception e) {
            // The row is still returned after a logged error, possibly only partly bound.
            this.log.RegError(e, "getView");
        }
        return vi;
    }

    /**
     * Only replaces the reference; it does not call notifyDataSetChanged itself.
     */
    public void setList(List<Client> paramList) {
        this.clients = paramList;
    }
}
