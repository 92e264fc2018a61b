/*
 * Fills a list or grid with one row per user's commission record, showing the name, the commission
 * and the sales goal as currency text, plus a coloured status icon. The constructor caches the
 * device kind, the currency sign and the inflater once. getView then reuses recycled rows through
 * a ViewHolder before setItemPropertiesAndValues writes the values into them. popUpSaleGoal opens
 * a dialog for one position with a progress bar of commission against goal. Errors in each step
 * are logged through CustomError rather than thrown.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemCommissionByUser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/*
 * This class is to implement the grid of commissions by user
 * */
public class StockItemCommissionByUserAdapter extends BaseAdapter {
    /**
     * Tag handed to every CustomError this adapter creates, so its log entries can be told apart.
     */
    private static String LOG_TAG = "StockItemCommissionByUserAdapter";
    /**
     * Currency sign put in front of every amount in the rows; it is set only when the list had
     * items at construction.
     */
    private String moneyTypeIdSign = "";
    /**
     * Read once at construction; it picks both the phone row template and the labelled text format
     * for every row.
     */
    boolean isPhone = false;
    /**
     * Backing list kept by reference; getCount and getItem read it directly, so changes to the
     * caller's list show up here.
     */
    private List<StockItemCommissionByUser> stockItemCommissionByUsers;

    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private CustomError log;
    private AccountSettingDefault accountSettingDefault;

    public StockItemCommissionByUserAdapter(Activity activity, List<StockItemCommissionByUser> stockItemCommissionByUsers) {
        initialize(activity, stockItemCommissionByUsers);
    }

    /**
     * Runs once from the constructor. The application context feeds the inflater and the logger,
     * while the activity itself is kept for views and dialogs. The currency lookup reads
     * SessionManager.catalogSettingDefault, so that setting must already be loaded when the list
     * is not empty.
     */
    private void initialize(Activity activity, List<StockItemCommissionByUser> stockItemCommissionByUsers) {
        // Creates a logger before the try so the catch block always has one; context is not yet
        // assigned here, which is why the logger is built again once the context is known.
        log = new CustomError(context, LOG_TAG);
        try {
            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
            isPhone = SessionManager.isPhone(context);
            this.activity = activity;
            this.stockItemCommissionByUsers = stockItemCommissionByUsers;
            // With an empty list the currency lookup is skipped and the sign keeps its declared
            // value.
            if (stockItemCommissionByUsers.size() > 0) {
                EnumAndConst enumAndConst = new EnumAndConst();
                moneyTypeIdSign = enumAndConst.getMoneyTypeCurrency( SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
            }
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
       } catch (Exception e) {
            log.RegError(e, "initialize");
       }
    }

    @Override
    public int getCount() {
        return stockItemCommissionByUsers.size();
    }

    @Override
    public StockItemCommissionByUser getItem(int position) {
        return stockItemCommissionByUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a user.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        try {
            if (convertView == null) {
                view = null;
                if (isPhone)
                    view = inflater.inflate(R.layout.stock_item_commission_by_user_template_phone, null);
                else
                    view = inflater.inflate(R.layout.stock_item_commission_by_user_template, null);
                holder = new ViewHolder();
                CustomFindByView customViewFindBy = new CustomFindByView(view, activity);
                holder.llMain = (LinearLayout) customViewFindBy.getLinearLayout(R.id.stockItemCommissionByUserTemplate_llMain);
                holder.txtName = (TextView) customViewFindBy.getTextView_textGridSmall(R.id.stockItemCommissionByUserTemplate_txtName);
                holder.txtCommission = (TextView) customViewFindBy.getTextView_textGridSmall(R.id.stockItemCommissionByUserTemplate_txtCommission);
                holder.txtMeta = (TextView) customViewFindBy.getTextView_textGridSmall(R.id.stockItemCommissionByUserTemplate_txtMeta);
                holder.imgMeta = (ImageView) customViewFindBy.getImageView(R.id.stockItemCommissionByUserTemplate_imgMeta);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Runs for new and recycled rows alike, so every text and the icon are rewritten and
            // nothing stale is left from the row's previous item.
            setItemPropertiesAndValues(holder, position);
        } catch (Exception e) {
            log.RegError(e, "getView");
        }
        return view;
    }

    /**
     * Writes the name, commission and goal of the item at position into the holder's views. Each
     * amount is the currency sign followed by CustomDecimalFormat output, with a label and line
     * break added on phones.
     */
    private void setItemPropertiesAndValues(ViewHolder holder, final int position) {
        try {
            StockItemCommissionByUser stockItemCommissionByUser  = getItem(position);
            holder.txtName.setText(stockItemCommissionByUser.getName());

            //On a phone the labels are shown along with the values
            if (isPhone){
                holder.txtCommission.setText("Comisión: \n" + moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString( stockItemCommissionByUser.getCommission(),moneyTypeIdSign));
                holder.txtMeta.setText("Meta: \n" + moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString( stockItemCommissionByUser.getMeta(),moneyTypeIdSign));
            }else {
                holder.txtCommission.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString( stockItemCommissionByUser.getCommission(),moneyTypeIdSign));
                holder.txtMeta.setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString( stockItemCommissionByUser.getMeta(),moneyTypeIdSign));
            }

            // A goal of zero or less shows the transparent image, which also keeps the division
            // below from using a zero goal.
            if (stockItemCommissionByUser.getMeta() > 0){
                //Verify the meta
                double percentage = ((stockItemCommissionByUser.getCommission() / stockItemCommissionByUser.getMeta()) * 100);
                // The ratio times 100 picks the icon: below 50 gives red, 50 up to but not
                // including 90 gives yellow, and 90 or more gives green. A negative result matches
                // none of these and falls through to the transparent image.
                if(percentage >= 0.0 && percentage < 50.0)
                    holder.imgMeta.setImageResource(R.drawable.button_blank_red_icon); // 0% to 50%
                else if (percentage >= 50.0 && percentage < 90.0)
                    holder.imgMeta.setImageResource(R.drawable.button_blank_yellow_icon);
                else if (percentage >= 90.0 )
                    holder.imgMeta.setImageResource(R.drawable.button_blank_green_icon); // 90% or more
                else
                    holder.imgMeta.setImageResource(R.drawable.transparent_image);
            }else{
                holder.imgMeta.setImageResource(R.drawable.transparent_image);
            }
        }catch (Exception e){
            log.RegError(e, "setItemPropertiesAndValues");
        }
    }

    private void imageAction(final ImageView imageView, final  int position) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView img = (ImageView) view;
                            img.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            img.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:{
                            //Show the pop up, then clear the filter below
                            popUpSaleGoal(position);
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView img = (ImageView) view;
                            img.getDrawable().clearColorFilter();
                            img.invalidate();
                            break;
                        }
                        default:
                            break;
                    }
                }catch (Exception e) {
                    log.RegError(e, "ImageAction.onTouch");
                }
                return true;
            }
        });
    }

    /**
     * Builds and shows a centred, title-less dialog for the item at position. It shows the goal
     * and the commission as currency text, and a progress bar with a percentage label. Both
     * branches of the phone check load the same layout. The currency sign is looked up again here
     * rather than taken from moneyTypeIdSign, so it does not depend on the list having had items
     * at construction.
     */
    public void popUpSaleGoal(final int position){
        try{
            final Dialog dialogSection = new Dialog(activity);
            dialogSection.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSection.getWindow().setGravity(Gravity.CENTER);
            if (SessionManager.isPhone(activity.getApplicationContext()))
                dialogSection.setContentView(R.layout.user_sales_goal_layout);
            else
                dialogSection.setContentView(R.layout.user_sales_goal_layout);
            //Custom find by view
            CustomFindByView customFindByView = new CustomFindByView(dialogSection, activity);
            EnumAndConst enumAndConst = new EnumAndConst();
            TextView txtCurvedTextSalesGoal = (TextView) customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtCurvedTextSalesGoal);
            txtCurvedTextSalesGoal.setText(enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatQuantityToString( getItem(position).getMeta()));
            int progress = 0;
            // Progress stays 0 when the goal is not positive. Otherwise it is the commission
            // divided by the goal in doubles, times 100, then truncated by the int cast. For
            // example, a commission of 450 and a goal of 600 give 0.75 × 100 = 75, shown as 75%. A
            // commission above the goal gives a label over 100%.
            if (getItem(position).getMeta() > 0)
                progress = (int)((double)( ((double)getItem(position).getCommission() / (double)(getItem(position).getMeta() * 1))  * 100));
            ProgressBar mProgress = dialogSection.findViewById(R.id.userSalesGoalLayout_circleProgressBar);
            mProgress.setProgress(progress);
            TextView txtPercentage = (TextView) customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtPercentage);
            txtPercentage.setText(String.valueOf(progress) + "%");
            //Set total paid
            TextView txtTotalPaid = (TextView) customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtTotalPaid);
            txtTotalPaid.setText(enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatQuantityToString(getItem(position).getCommission()));
            TextView txtTitle = (TextView) customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtTitle);

            //Set button
            View btnLeave = customFindByView.getButtonCustom(R.id.userSalesGoalLayout_btnLeave);
            // The leave button only dismisses the dialog; nothing is saved or returned.
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSection.dismiss();
                }
            });
            dialogSection.show();
        }catch (Exception e){
            CustomError customError = new CustomError(activity.getApplicationContext(), LOG_TAG);
            customError.RegError(e, "popUpSaleGoal");
        }
    }

    /**
     * Holds the child views of one row, found once at inflation and kept as the row's tag for
     * reuse.
     */
    static class ViewHolder {
        LinearLayout llMain;
        ImageView imgMeta;
        TextView txtName;
        TextView txtCommission;
        TextView txtMeta;
    }
}
