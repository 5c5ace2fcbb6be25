/*
 * Lists colour swatches from an array of hex strings and records the user's pick. getView paints
 * each row from its string with a leading hash added, and marks the row whose index equals the
 * stored "color_pos" preference. A tap writes that index, blanks "startmenu_color" and ends the
 * hosting ColorsActivity with RESULT_OK.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.ColorsActivity;

public class ColorAdapter extends BaseAdapter
{
    private String[] colors;
    private Context mcontext;

    /**
     * The context must be a ColorsActivity, because the click handler casts it to one to set the
     * result and finish.
     */
    public ColorAdapter(Activity context, String[] colors)
    {
        this.mcontext = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup vg)
    {
        ColorHolder holder;
        // Only new rows are inflated and given a holder; recycled rows reuse the holder kept in
        // their tag.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.color_list_items, vg, false);
            holder = new ColorHolder();
            holder.iv_color = v.findViewById(R.id.iv_color);
            holder.iv_selected_color = v.findViewById(R.id.iv_selected_color);
            v.setTag(holder);
        } else {
            holder = (ColorHolder) v.getTag();
        }

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mcontext);
        final SharedPreferences.Editor editor = settings.edit();

        // Each entry must be six or eight hex digits without the hash; for example, "FF0000"
        // becomes "#FF0000". Anything else makes parseColor throw.
        holder.iv_color.setBackgroundColor(Color.parseColor("#" + colors[pos]));
        int colorPos = settings.getInt("color_pos", -1);

        // -1 is the default when nothing was ever picked, so no row is marked. The stored value is
        // a position, so reordering the array moves the mark to another colour.
        if(colorPos != -1 && colorPos == pos)
        {
            holder.iv_selected_color.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_selected_color.setVisibility(View.GONE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The position is stored rather than the colour string. apply writes
                // asynchronously, so finishing right after it does not wait for the disk.
                editor.putInt("color_pos", pos);
                editor.putString("startmenu_color", "");
                editor.apply();

                ((ColorsActivity)mcontext).setResult(Activity.RESULT_OK);
                ((ColorsActivity)mcontext).finish();
            }
        });

        return v;
    }

    private static class ColorHolder
    {
        ImageView iv_color;
        ImageView iv_selected_color;
    }
}
