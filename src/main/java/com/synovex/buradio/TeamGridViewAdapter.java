/*
 * Supplies grid cells from parallel string lists. getView inflates a cell or reuses one, loads the
 * image URL for the position with Picasso, and sets the name text. A Holder stored as the cell's
 * tag keeps the looked-up child views, so reused cells skip findViewById. The adapter keeps the
 * caller's list objects rather than copies of them.
 */
package com.synovex.buradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter for the program, episode and team screens, holding four parallel lists indexed by
 * position; getCount follows ID, so the other lists must be at least as long.
 */
public class TeamGridViewAdapter extends BaseAdapter {
    Context context;
    /**
     * ID sets the cell count, S_Image gives each cell's image URL, and S_Name gives its text.
     */
    ArrayList<String> ID, S_Name, S_Image, S_Time_Image;
    /**
     * Last holder used by getView, overwritten on every call.
     */
    Holder holder;

    public TeamGridViewAdapter(Context context,
                               ArrayList<String> ID,
                               ArrayList<String> S_Name,
                               ArrayList<String> S_Image,
                               ArrayList<String> S_Time_Image) {
        this.context = context;

        this.ID = ID;

        this.S_Name = S_Name;

        this.S_Image = S_Image;

        this.S_Time_Image = S_Time_Image;
    }

    @Override
    public int getCount() {

        return ID.size();
    }

    @Override
    public Object getItem(int position) {

        // No item objects or ids are provided; callers work from the position instead, as
        // ProgramSchedules does.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View child, ViewGroup parent) {

        // A null child means no view is available for reuse, so a new cell is inflated and its
        // child views are looked up once.
        if (child == null) {
            LayoutInflater layoutInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            child = layoutInflater.inflate(R.layout.bu_radio_team_gridview, null);

            holder = new Holder();

            holder.Subject_ImageView = child.findViewById(R.id.rd_imageview);
            holder.Subject_Name = child.findViewById(R.id.rd_textview);
            holder.progressBar = child.findViewById(R.id.progressbar);
            child.setTag(holder);
        } else {

            holder = (Holder) child.getTag();
        }

        // The shared holder field changes with every row, so the callback keeps this row's holder
        final Holder rowHolder = holder;
        // Picasso tracks the target ImageView, so loading into a reused cell replaces any request
        // still pending for that view.
        Picasso.with(context).load(S_Image.get(position)).into(rowHolder.Subject_ImageView, new Callback() {
            @Override
            public void onSuccess() {
                rowHolder.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {

            }
        });

        holder.Subject_Name.setText(S_Name.get(position));

        return child;
    }

    /**
     * Per-cell cache of child views, kept as the view's tag.
     */
    public class Holder {
        TextView Subject_Name;
        ImageView Subject_ImageView;
        ProgressBar progressBar;
    }
}
