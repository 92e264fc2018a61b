/*
 * Abstract base adapter that leaves row binding to subclasses. getView inflates a row from the
 * given layout resource only when no recycled view is passed in, then hands the row object and the
 * view to onListViewRows.
 */
package rallalin.com.amyx_android_falcon_sale.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class VisorErrorAdapter extends BaseAdapter {
    private ArrayList<?> _ListView_Rows;
    private Context _Context;
    /**
     * Holds a layout resource ID, since getView passes it to inflate.
     */
    private int _Image = 0;

    public VisorErrorAdapter(Context context, int fileImage, ArrayList<?> listView_Rows) {
        super();
        _ListView_Rows = listView_Rows;
        _Image = fileImage;
        _Context = context;
    }

    public int getCount() { return _ListView_Rows.size(); }

    public Object getItem(int id) { return _ListView_Rows.get(id); }

    public long getItemId(int id) { return id; }

    public View getView(int id, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) _Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(_Image, null);
        }

        onListViewRows(_ListView_Rows.get(id), view);

        return view;
    }
    /**
     * Also receives recycled views, so implementations must set every field on each call.
     */
    public abstract void onListViewRows(Object row, View view);
}
