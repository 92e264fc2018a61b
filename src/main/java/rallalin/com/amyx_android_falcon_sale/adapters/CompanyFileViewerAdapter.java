/*
 * Binds a list of CompanyFile entries to rows that show a name, a file-type icon and a
 * send-by-email checkbox. getView inflates the row views and caches them in a ViewHolder, then on
 * each bind attaches two listeners. A touch listener opens the file from company storage when it
 * has been downloaded. A checkbox listener writes the email flag to the database and to the
 * in-memory entry. Both listeners capture the bound position, so each bind replaces them to keep
 * recycled rows pointing at their current item.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyFileProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFile;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CompanyFileViewerAdapter extends BaseAdapter {

    /*region Entities*/
    private Context context;
    /**
     * Held by reference; the checkbox listener updates these entries, so later binds show the
     * choice that was saved.
     */
    private List<CompanyFile> companyFiles;
    private CustomError log;
    /**
     * Reassigned for every newly inflated row, so it keeps only the finder from the last
     * inflation; nothing outside getView reads it.
     */
    private CustomFindByView customFindByView;
    /*endregion*/

    /*region Optional*/
    private Activity activity;
    private String LOG_TAG = "CompanyFileViewerAdapter";
    /*endregion*/

    /*region Constructor*/
    public CompanyFileViewerAdapter(Activity act, List<CompanyFile> companyFileEntities){
        this.context = act.getApplicationContext();
        this.activity = act;
        this.companyFiles = companyFileEntities;
        log = new CustomError(this.context,this.LOG_TAG);
    }
    /*endregion*/

    /*region Overridden methods*/
    @Override
    public int getCount() {
        return this.companyFiles.size();
    }

    @Override
    public CompanyFile getItem(int position) {
        return this.companyFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids never tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        //Instantiated the layout_inflater
        LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            if (convertView == null){

                convertView = layoutInflater.inflate(R.layout.company_file_viewer_template, null);

                //You must instanced this class in this if
                holder = new ViewHolder();
                customFindByView = new CustomFindByView(convertView,this.activity);

                holder.txtName = customFindByView.getTextView_companyFile(R.id.companyFileViewerTemplate_txtName);
                holder.image = customFindByView.getImageView_companyFile(R.id.companyFileViewerTemplate_image);
                holder.ckbIsSendEmail = customFindByView.getCheckBox(R.id.companyFileViewerTemplate_cbIsToSendEmail);

                // The two section layouts returned here are not stored in the holder, so later
                // binds never touch them.
                customFindByView.getLinearLayout_companyFileTxtSection(R.id.companyFileViewerTemplate_llTxtSection);
                customFindByView.getLinearLayout_companyFileImageSection(R.id.companyFileViewerTemplate_llImgSection);

                convertView.setTag(holder);

            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtName.setText(getItem(position).getName());

            //Here I set the touch events
            holder.image.setOnTouchListener(new View.OnTouchListener() {
                @Override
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
                            case MotionEvent.ACTION_UP: {

                                // Opening needs a downloaded copy; the path is the company's
                                // CompanyFiles storage directory, a slash, then the file name.
                                if(getItem(position).is__isLocalFilename())
                                {
                                    ConfigSetting configSetting = new ConfigSetting(activity);
                                    String filename = getItem(position).getFilename();
                                    String companyId = getItem(position).getCompanyId();
                                    filename = configSetting.GetExternalStorageCompanyDirectory(companyId, CustomAzureStorageManager.CompanyFiles) + "/" + filename;
                                    File file = new File(filename);

                                    try {

                                        CustomFile customFile = new CustomFile(activity);
                                        // An IOException from opening is shown to the user as its
                                        // message, while any other exception falls to the outer
                                        // catch and is only logged.
                                        customFile.OpenFile(context,file);

                                    } catch (IOException e) {
                                        Toast.makeText(activity,e.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                                else{
                                    Toast.makeText(activity,activity.getString(R.string.companyAdapter_msg_selectedFilesIsNotDownloading),Toast.LENGTH_LONG).show();
                                }

                            }
                            // ACTION_UP falls through to here as well, so the overlay clears after
                            // every release.
                            case MotionEvent.ACTION_CANCEL:
                            //clear the overlay
                            ImageView view = (ImageView) v;
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    } catch (Exception e) {
                        log.RegError(e,"ImgView.setOnTouchListener");
                    }

                    // Returning true consumes every event on the image, so no click listener on it
                    // would fire.
                    return true;
                }
            });

            //Here the chosen file icon extension
            holder.image.setImageResource(CustomFile.GetIconFile(getItem(position).getFilename()));

            //Sets the to send email image
            holder.ckbIsSendEmail.setOnCheckedChangeListener(null);
            // The old listener was detached just before this, so restoring a recycled row's
            // checked state does not fire the previous item's listener and write that item's value
            // to the database.
            try{

                holder.ckbIsSendEmail.setChecked(getItem(position).is__isToSendEmail());

                if(getItem(position).is__isToSendEmail())
                    holder.ckbIsSendEmail.setButtonDrawable(R.drawable.ic_action_mail_green);
                else
                    holder.ckbIsSendEmail.setButtonDrawable(R.drawable.ic_action_mail);

            }catch (Exception ex){
                // If reading the flag fails, the row falls back to unchecked with the plain mail
                // icon.
                holder.ckbIsSendEmail.setChecked(false);
                holder.ckbIsSendEmail.setButtonDrawable(R.drawable.ic_action_mail);
            }

            //Here the email state changes
            holder.ckbIsSendEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try{

                        CompanyFileProvider companyFileProvider = new CompanyFileProvider(context);
                        // The database write comes first; if it throws, the in-memory flag and the
                        // icon stay as they were and the error is only logged.
                        companyFileProvider.UpdateIsToSendEmail(getItem(position).getCompanyFileId(), isChecked);
                        getItem(position).set__isToSendEmail(isChecked);

                        if(isChecked)
                            buttonView.setButtonDrawable(R.drawable.ic_action_mail_green);
                        else
                            buttonView.setButtonDrawable(R.drawable.ic_action_mail);

                    }catch (Exception ex){
                        log.RegError(ex,"imgToBuy.setOnCheckedChangeListener");
                    }
                }
            });


        }catch (Exception ex){
            // Failures are only logged; convertView is still returned and is null if inflation
            // failed.
            log.RegError(ex,"getView");
        }

        return convertView;
    }

    public class ViewHolder{

        TextView txtName;
        ImageView image;
        CheckBox ckbIsSendEmail;

    }

    /*endregion*/
}
