/*
 * Supplies one-line rows for a client list, each showing "code - name" with an optional check box
 * and an optional grade icon. The two constructors differ only in whether the grade icon is
 * enabled. The check box is switched on afterwards with setShowCheckBoxActivated, which takes
 * effect on visibility only for rows inflated after the call, because visibility is set only when
 * a row is created. Visited clients get struck-through text and a green check image.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.entities.Client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ClientSimpleAdapter
        extends BaseAdapter {

    private static String LOG_TAG = "ClientSimpleAdapter";
    /**
     * Static and shared by every instance; the constructors assign it, but getView fetches its own
     * inflater each call.
     */
    private static LayoutInflater inflater = null;
    boolean isShowCheckBoxActivated = false;
    boolean isGradeIndicatorActivated = false;
    /**
     * Replaced each time a row is inflated, so it refers to the most recently inflated row only.
     */
    CustomFindByView customFindByView;
    Activity activity;
    Context context;
    List<Client> clients;
    CustomError log;


    public ClientSimpleAdapter(Activity act, List<Client> list) {
        this.activity = act;
        this.context = act.getApplicationContext();
        this.clients = list;
        this.log = new CustomError(this.context, LOG_TAG);

        try {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            this.log.RegError(e, LOG_TAG);
        }
    }

    /**
     * Same as the two-argument constructor, except it also sets whether the grade icon is shown.
     */
    public ClientSimpleAdapter(Activity act, List<Client> list, boolean isGradeIndicator) {
        this.activity = act;
        this.context = act.getApplicationContext();
        this.clients = list;
        this.isGradeIndicatorActivated = isGradeIndicator;

        this.log = new CustomError(this.context, LOG_TAG);

        try {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            this.log.RegError(e, LOG_TAG);
        }
    }

    static class ViewHolder {

        TextView txtName;
        ImageView imgCheckBox;
        ImageView imgGradeIndicator;
    }

    public int getCount() {
        return this.clients.toArray().length;
    }

    public Client getItem(int position) {
        return this.clients.get(position);
    }

    /**
     * Uses the position itself as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        ViewHolder holder;

        try {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. If inflation
            // fails, the error is logged and null is returned for the row.
            LayoutInflater localLayoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            if (view == null) {
                vi = localLayoutInflater.inflate(R.layout.simple_list_template, null);
            }
        } catch (Exception e) {
            log.RegError(e, "getView");
            return null;
        }

        try {
            // Holder and visibility setup happen only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (view == null) {
                this.customFindByView = new CustomFindByView(vi, this.activity);

                holder = new ViewHolder();

                holder.txtName = this.customFindByView.getTextView_labelBoldMediumTitle(R.id.simpleListTemplate_textView);
                holder.imgCheckBox = this.customFindByView.getImageView(R.id.simpleListTemplate_imgCheckBox);
                holder.imgGradeIndicator = this.customFindByView.getImageView(R.id.simpleListTemplate_imgGradeIndicator);

                if (this.isShowCheckBoxActivated) {
                    holder.imgCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.imgCheckBox.setVisibility(View.GONE);
                }

                if (this.isGradeIndicatorActivated) {
                    holder.imgGradeIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.imgGradeIndicator.setVisibility(View.GONE);
                }

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // For example, code 15 and name Store give "15 - Store".
            holder.txtName.setText(this.clients.get(position).getClientCode() + " - " + this.clients.get(position).getName());

            if (this.isShowCheckBoxActivated) {
                // Both branches are needed because rows are recycled. Only the strike-through bit
                // is set or cleared; the other paint flags are kept.
                if (this.clients.get(position).getVisited()) {
                    holder.txtName.setPaintFlags(holder.txtName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.imgCheckBox.setImageResource(R.drawable.ic_action_square_check_green);
                } else {
                    holder.txtName.setPaintFlags(holder.txtName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.imgCheckBox.setImageResource(R.drawable.ic_action_square);
                }
            }

            // Known grade codes pick a color; any other code shows the transparent image, so
            // recycled rows lose their old color.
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
            // The row is still returned after a logged error, possibly with stale content from a
            // recycled client.
            log.RegError(e, "getView");
        }
        return vi;
    }

    /**
     * One-way switch: once set, the check box stays on for this adapter.
     */
    public void setShowCheckBoxActivated() {
        this.isShowCheckBoxActivated = true;
    }

    /**
     * Only replaces the reference; it does not call notifyDataSetChanged itself.
     */
    public void setList(List<Client> paramList) {
        this.clients = paramList;
    }
}
