/*
 * Supplies a fixed three-row sidebar list, each row showing an icon and a sensor label taken from
 * two arrays at the same index.
 */
package GalteRen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldario.app.full.R;

public class ReadingsSidebarListAdapter extends BaseAdapter
{
    private Context ctx;
    public ReadingsSidebarListAdapter(Context ctx)
    {
        this.ctx = ctx;
    }
    /**
     * Row labels; getCount uses this length, so images must keep the same length and order.
     */
    public static String[] sensors =
    {
            "AIR", "LUMEN", "ALCO"
    };
    private int[] images =
    {
            R.drawable.air, R.drawable.lumen, R.drawable.aclo
    };
    @Override
    public int getCount() { return sensors.length; }

    @Override
    public Object getItem(int position) { return sensors[position]; }

    /**
     * The position serves as the id because the rows never change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused instead of inflating a new row, and the child views are
        // looked up again either way.
        View row = null;
        // Any error, including OutOfMemoryError, is swallowed, so the returned row may be null
        // after a failed inflate or only partly filled.
        try {
            ImageView imgSidebarItemLogo = null;
            TextView txtsidebarItemtext = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.readings_list_all_sidebar_row, parent, false);
            } else {
                row = convertView;
            }

            imgSidebarItemLogo = (ImageView) row.findViewById(R.id.imgSidebarItemLogo);
            txtsidebarItemtext = (TextView) row.findViewById(R.id.txtsidebarItemtext);

            // Glide loads the drawable resource into the icon asynchronously.
            Glide.with(ctx).load(images[position]).into(imgSidebarItemLogo);
            txtsidebarItemtext.setText(sensors[position]);

        } catch (OutOfMemoryError | Exception er) {
        }
        return row;
    }
}
