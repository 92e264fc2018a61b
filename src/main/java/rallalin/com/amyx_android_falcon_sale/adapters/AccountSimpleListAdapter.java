/*
 * Shows each account's email in a list row. The list view asks getCount for the size and then
 * calls getView for each visible position. getView inflates the row layout only when no recycled
 * view is given, and caches its text view in a ViewHolder stored as the view tag, so later calls
 * just rebind the text. The list is kept by reference, so changes to it appear once the owning
 * view refreshes.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.Account;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AccountSimpleListAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private static String LOG_TAG = "AccountSimpleListAdapter";

    Context context;
    List<Account> accounts;

    Activity activity;
    CustomFindByView customFindByView;
    CustomError log;

    public AccountSimpleListAdapter(Activity activity, List<Account> list) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.accounts = list;
        log = new CustomError(context, LOG_TAG);
        try{
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        catch (Exception ex){
            log.RegError(ex, LOG_TAG);
        }
    }

    @Override
    public int getCount() {
        // Copies the list into an array only to count it, so the result equals the list size, and
        // 0 for an empty list.
        return accounts.toArray().length;
    }

    @Override
    public Account getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemRow = convertView;
        ViewHolder holder;

        try {
            // A null convertView means there is no recycled row, so a fresh row and holder are
            // built; otherwise the holder comes from the tag set when that row was first inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemRow = inflater.inflate(R.layout.simple_list_template, null);

                customFindByView = new CustomFindByView(itemRow, activity);

                holder = new ViewHolder();

                holder.txtEmail = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);

                itemRow.setTag(holder);
            } else {
                holder = (ViewHolder) itemRow.getTag();
            }

            // Binding runs for new and recycled rows alike, so a reused row never keeps another
            // account's email.
            holder.txtEmail.setText(accounts.get(position).getEmail());
        } catch (Exception ex) {
           // Any failure, such as a position outside the list, is logged and the row is returned
           // as it stands, which is null when inflation itself failed.
           log.RegError(ex, "getView");
        }

        return itemRow;
    }

    static class ViewHolder {
        TextView txtEmail;
    }
}
