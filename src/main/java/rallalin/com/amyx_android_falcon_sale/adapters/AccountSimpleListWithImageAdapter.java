/*
 * Shows each account's name and profile image in a list row, recycling rows through a ViewHolder
 * tag as the plain account list does. When an account has a profile image name, getView loads that
 * file with Picasso from the account's external-storage directory, which ConfigSetting resolves
 * from the account id and a fixed directory code. Otherwise it cancels any Picasso load pending on
 * that image view and shows a default drawable. The constructor sets configSetting and directory,
 * and getView relies on both being set.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AccountSimpleListWithImageAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    private static String LOG_TAG = "AccountSimpleListWithImageAdapter";

    Context context;
    List<Account> accounts;

    Activity activity;
    CustomFindByView customFindByView;
    CustomError log;

    ConfigSetting configSetting;
    /**
     * Fixed code (12, set in the constructor) passed with the account id to
     * GetExternalStorageAccountDirectory.
     */
    int directory;
    /**
     * Scratch field rebuilt on every image bind as the full file path; nothing else reads it.
     */
    String directoryImages;

    public AccountSimpleListWithImageAdapter(Activity a, List<Account> pro) {
        this.activity = a;
        this.context = activity.getApplicationContext();
        this.accounts = pro;
        log = new CustomError(context, LOG_TAG);
        try{
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            configSetting = new ConfigSetting(context);
            directory = 12;
        }
        catch (Exception ex){
            log.RegError(ex, LOG_TAG);
        }
    }

    @Override
    public int getCount() {
        return accounts.toArray().length;
    }

    @Override
    public Account getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemRow = convertView;
        AccountSimpleListWithImageAdapter.ViewHolder holder;

        try {
            // A null convertView means no recycled row exists, so the image template is inflated
            // and both views are cached in a new holder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemRow = inflater.inflate(R.layout.simple_list_with_image_template, null);

                customFindByView = new CustomFindByView(itemRow, activity);

                holder = new AccountSimpleListWithImageAdapter.ViewHolder();

                holder.txtName = customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListWithImageTemplate_textView);
                holder.imgImage = customFindByView.getImageView(R.id.simpleListWithImageTemplate_imageView);

                itemRow.setTag(holder);
            } else {
                holder = (AccountSimpleListWithImageAdapter.ViewHolder) itemRow.getTag();
            }

            // The name is rebound on every call, so a recycled row shows the current account and
            // not the one it last held.
            holder.txtName.setText(accounts.get(position).getName());

            if(accounts.get(position).getProfileImageUrl() != null) {
                // The file name is appended with no separator added here, so the returned
                // directory must end with any separator the path needs.
                directoryImages = configSetting.GetExternalStorageAccountDirectory(accounts.get(position).getAccountId(), directory);
                directoryImages += accounts.get(position).getProfileImageUrl();
                // skipMemoryCache makes Picasso read the file again rather than reuse a cached
                // bitmap, so a file replaced under the same path shows its new content. The
                // transparent placeholder fills the view while the file loads.
                Picasso.with(activity.getApplicationContext()).load(new File(directoryImages)).skipMemoryCache().placeholder(R.drawable.transparent_image).into(holder.imgImage);
            }else {
                // A recycled row may still have a load running for the account it showed before.
                // Cancelling it stops that load from finishing later and overwriting the default
                // image.
                Picasso.with(activity.getApplicationContext()).cancelRequest(holder.imgImage);
                holder.imgImage.setImageResource(R.drawable.default_company);
            }

        } catch (Exception ex) {
            log.RegError(ex, "getView");
        }

        return itemRow;
    }

    static class ViewHolder {
        TextView txtName;
        ImageView imgImage;
    }
}
