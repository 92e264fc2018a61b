/*
 * Binds a list of ClientByUserToDo entries to list rows, showing each entry's description, target,
 * creation and end dates and its sync state, and lets the user delete an entry or toggle it
 * closed. getView inflates or reuses a row and caches its widgets in a ViewHolder stored as the
 * view tag. It then hands them to setItemPropertiesAndValues, which fills the widgets and attaches
 * fresh listeners bound to that row's item. Both listeners write through ClientByUserToDoProvider
 * and then call CatalogMainBaseActivity.SyncClientByUsersToDo with the client given at
 * construction.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogMainBaseActivity;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientByUserToDoProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByUserToDo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

public class ClientByUserToDoAdapter extends BaseAdapter {
    private final static String LOG_TAG = "ClientByUserToDoAdapter";
    private static LayoutInflater inflater = null;
    CustomError log;
    CustomFindByView customFindByView;
    private Activity activity;
    private Context context;
    /**
     * Holds the caller's list by reference, so the delete button's removal shrinks the caller's
     * list as well.
     */
    private List<ClientByUserToDo> items;
    /**
     * Passed unchanged to every sync call made after a delete or a close/reopen toggle.
     */
    private Client clientSelected;

    /**
     * Exceptions during setup go to log.RegError. The application context is used for inflation,
     * colours and providers, while activity supplies strings and is passed to the sync call.
     */
    public ClientByUserToDoAdapter(Activity activity, List<ClientByUserToDo> items, Client clientSelected) {
        try {
            this.activity = activity;
            context = activity.getApplicationContext();
            this.items = items;
            this.clientSelected = clientSelected;
            log = new CustomError(context, LOG_TAG);

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        } catch (Exception e) {
            log.RegError(e, "ClientByUserToDoAdapter");
        }
    }

    public int getCount() {
        return items.size();
    }

    public ClientByUserToDo getItem(int position) {
        return items.get(position);
    }

    /**
     * The row position serves as the id, so ids shift once the delete button removes an earlier
     * entry.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null only when inflation itself fails; an error while binding is logged and the
     * partly bound row is still returned.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (vi == null) {
                vi = inflater
                        .inflate(R.layout.client_by_user_to_do_template, null);
            }
        } catch (Exception e) {
            log.RegError(e, "getView");
            // no usable view could be obtained
            return null;
        }

        try {
            ViewHolder holder;

            // Tests convertView rather than vi, because vi already holds the fresh row; a recycled
            // row already carries its ViewHolder in its tag.
            if (convertView == null) {
                customFindByView = new CustomFindByView(vi, activity);

                holder = new ViewHolder();
                holder.description = customFindByView.getTextView_textGridSmall(R.id.client_by_user_to_do_template_description);
                holder.creationDate = customFindByView.getTextView_textGridSmall(R.id.client_by_user_to_do_template_creation_date);
                holder.targetDate = customFindByView.getTextView_textGridSmall(R.id.client_by_user_to_do_template_target_date);
                holder.endDate = customFindByView.getTextView_textGridSmall(R.id.client_by_user_to_do_template_end_date);
                holder.status = customFindByView.getTextView_textGridSmall(R.id.client_by_user_to_do_template_status);
                holder.imgCheckBox = customFindByView.getImageView_catalogMainImgSection(R.id.client_by_user_to_do_template_img_closed);

                holder.btnDelete = customFindByView.getButtonSmall(R.id.client_by_user_to_do_template_btn_delete);

                // Keeping the holder in the tag lets later reuse of this row skip the widget
                // lookups.
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Binding runs on every call, for new and recycled rows alike.
            setItemPropertiesAndValues(holder, position, vi);
        } catch (Exception e) {
            log.RegError(e, "getView");
        }

        return vi;
    }

    /**
     * Every widget state is set in both branches and both listeners are replaced on each bind, so
     * a recycled row never keeps the previous item's strike-through, image, end date or click
     * target.
     */
    private void setItemPropertiesAndValues(final ViewHolder holder, final int position, final View vi) {
        try {
            // item is final and captured by the listeners, so they act on the entry bound now, not
            // on whatever the row shows after later recycling.
            final ClientByUserToDo item = getItem(position);

            holder.description.setText(item.getDescription());
            holder.targetDate.setText(activity.getString(R.string.clientByUserToDoAdapter_msg_targetDate) + " " + CustomDate.ConvertDateToString(item.getTargetDate(), CustomDate.DateType.Date));
            holder.creationDate.setText(activity.getString(R.string.clientByUserToDoAdapter_msg_create) + " " + CustomDate.ConvertDateToString(item.getCreationDate(), CustomDate.DateType.DatetimeAMPM));

            // The close line, strike-through and check image follow whether the entry has an end date.
            if (item.getEndDate() != null) {
                holder.description.setPaintFlags(holder.description.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.imgCheckBox.setImageResource(R.drawable.ic_action_square_check_green);
                holder.endDate.setText(activity.getString(R.string.clientByUserToDoAdapter_msg_close) + " " + CustomDate.ConvertDateToString(item.getEndDate(), CustomDate.DateType.DatetimeAMPM));
            } else {
                // AND with the inverted flag clears only the strike-through bit and keeps the
                // other paint flags, undoing the strike a recycled row may carry from a closed
                // entry.
                holder.description.setPaintFlags(holder.description.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.imgCheckBox.setImageResource(R.drawable.ic_action_square);
                holder.endDate.setText("");
            }

            // The sync flag picks green synced text or red pending text.
            if (getItem(position).is__isSyncronized()) {
                holder.status.setText(activity.getString(R.string.clientByUserToDoAdapter_msg_syncronized));
                holder.status.setTextColor(context.getResources().getColor(R.color.android_green));
            } else {
                holder.status.setText(activity.getString(R.string.clientByUserToDoAdapter_msg_pendingSyncronized));
                holder.status.setTextColor(context.getResources().getColor(R.color.android_red));
            }

            holder.btnDelete.setText(activity.getString(R.string.clientByUserToDoTemplate_btnDelete));
            // setOnClickListener replaces any listener left by the row's earlier item.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deletes the stored entry first, then removes it from the shared list
                        // using equals, then calls the sync with true.
                        ClientByUserToDoProvider clientByUserToDoProvider = new ClientByUserToDoProvider(context);
                        clientByUserToDoProvider.Delete(item);

                        items.remove(item);

                        CatalogMainBaseActivity.SyncClientByUsersToDo(activity, clientSelected, true);
                    } catch (Exception ex) {
                        (new CustomError(context, LOG_TAG)).RegError(ex, "setItemPropertiesAndValues.btnDelete.setOnClickListener");
                    }
                }
            });

            // Returning true for every event keeps the gesture with this image, so the ACTION_UP
            // that toggles the entry arrives after ACTION_DOWN.
            holder.imgCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    try {
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView view = (ImageView) v;
                                //dark overlay with transparency of 0x77 (119)
                                view.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;
                            }
                            // On release the end date toggles: an open entry is stamped with the
                            // current time and a closed one is reopened by clearing it. The stored
                            // entry is updated and the row's widgets are changed directly, without
                            // rebinding.
                            case MotionEvent.ACTION_UP: {
                                if (item.getEndDate() == null) {
                                    item.setEndDate(new Date());

                                    ClientByUserToDoProvider clientByUserToDoProvider = new ClientByUserToDoProvider(context);
                                    clientByUserToDoProvider.Update(item);

                                    holder.description.setPaintFlags(holder.description.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    holder.imgCheckBox.setImageResource(R.drawable.ic_action_square_check_green);
                                    holder.endDate.setText(activity.getString(R.string.clientByUserToDoAdapter_msg_close) + " " + CustomDate.ConvertDateToString(item.getEndDate(), CustomDate.DateType.DatetimeAMPM));
                                } else {
                                    item.setEndDate(null);

                                    ClientByUserToDoProvider clientByUserToDoProvider = new ClientByUserToDoProvider(context);
                                    clientByUserToDoProvider.Update(item);

                                    holder.description.setPaintFlags(holder.description.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                    holder.imgCheckBox.setImageResource(R.drawable.ic_action_square);
                                    holder.endDate.setText("");
                                }

                                // Without a break, control falls into the ACTION_CANCEL case, so
                                // the press overlay is cleared after every release as well as on
                                // cancel.
                                CatalogMainBaseActivity.SyncClientByUsersToDo(activity, clientSelected, true);
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView view = (ImageView) v;
                                //clear the overlay
                                view.getDrawable().clearColorFilter();
                                view.invalidate();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        (new CustomError(context, LOG_TAG)).RegError(e, "setItemPropertiesAndValues.onTouch");
                    }

                    // Returned even when an exception was logged, so the touch is still consumed.
                    return true;
                }
            });
        } catch (Exception e) {
            log.RegError(e, "setItemPropertiesAndValues");
        }
    }

    /**
     * Only swaps the list reference; nothing here triggers a redraw, and the next getCount or
     * getView reads the new list.
     */
    public void setList(List<ClientByUserToDo> items) {
        this.items = items;
    }

    /**
     * Caches the row's widgets so recycled rows skip the lookups; one holder per inflated row.
     */
    static class ViewHolder {
        TextView description;
        TextView targetDate;
        TextView creationDate;
        TextView endDate;
        TextView status;
        Button btnDelete;
        ImageView imgCheckBox;
    }
}
