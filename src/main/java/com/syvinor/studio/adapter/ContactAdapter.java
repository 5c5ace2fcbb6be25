/*
 * Shows contacts in a list and narrows them by name. The adapter holds a full list and a displayed
 * list, which start as the same object. The filter's performFiltering builds a new list of copies
 * whose name contains the query, ignoring case, and publishResults swaps that list in and redraws.
 * Each row shows the contact's photo through Glide or, without one, the first letter of the
 * trimmed name. A tap opens the dialer with the number, and a long press hands the contact to
 * MainActivity's recent-apps popup.
 */
package com.syvinor.studio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.ContactInfo;
import com.syvinor.studio.model2.ListItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter implements Filterable
{
    private LayoutInflater inflater= null;
    private ArrayList<ContactInfo> mOriginalContactList;
    private ArrayList<ContactInfo> mDisplayedValues;
    private Context mContext;

    /**
     * The list is kept by reference, not copied. The context must be a MainActivity, because the
     * long-press handler casts it to one.
     */
    public ContactAdapter(Context context, ArrayList<ContactInfo> contactInfo)
    {
        mContext = context;
        mOriginalContactList = contactInfo;
        mDisplayedValues = mOriginalContactList;
    }

    @Override
    public int getCount()
    {
        return mDisplayedValues.size();
    }

    @Override
    public Filter getFilter()
    {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {

                final FilterResults results = new FilterResults();
                ArrayList<ContactInfo> filteredContacts = new ArrayList<>();

                // Only when the full list is null does filtering fall back to a copy of what is
                // currently displayed.
                if (mOriginalContactList == null) {
                    mOriginalContactList = new ArrayList<>(mDisplayedValues); // saves the original data in mOriginalContactList
                }

                // A null or empty query restores the whole full list.
                if (constraint == null || constraint.length() == 0)
                {

                    // set the Original result to return
                    results.count = mOriginalContactList.size();
                    results.values = mOriginalContactList;
                }
                else
                {

                    // The query is lowercased once and each name is lowercased too, so "an"
                    // matches both "Anna" and "Dan".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalContactList.size(); i++)
                    {
                        String name = mOriginalContactList.get(i).name;

                        if (name.toLowerCase().contains(constraint.toString()))
                        {
                            // Matches are copied field by field into new ContactInfo objects, so
                            // the filtered list holds its own instances rather than the originals.
                            ContactInfo match = new ContactInfo();
                            match.id=mOriginalContactList.get(i).id;
                            match.name=mOriginalContactList.get(i).name;
                            match.mobile_number=mOriginalContactList.get(i).mobile_number;
                            match.photoURI=mOriginalContactList.get(i).photoURI;
                            filteredContacts.add(match);
                        }
                    }
                    // set the Filtered result to return
                    results.count = filteredContacts.size();
                    results.values = filteredContacts;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread, so the displayed list is swapped only here.
                mDisplayedValues = (ArrayList<ContactInfo>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return mDisplayedValues.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids refer to different contacts whenever the filter changes.
        return i;
    }

    private static class ContactHolder
    {
        TextView tv_contact;
        CircleImageView civ_picture;
        TextView tv_picture;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg)
    {
        ContactHolder viewHolder;
        if (v == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            v = layoutInflater.inflate(R.layout.contact_list_items, vg, false);

            viewHolder = new ContactHolder();
            viewHolder.tv_contact = v.findViewById(R.id.tv_contact);
            viewHolder.civ_picture = v.findViewById(R.id.civ_picture);
            viewHolder.tv_picture = v.findViewById(R.id.tv_picture);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ContactHolder) v.getTag();
        }

        // Positions index the displayed list, so they refer to filtered results.
        final ContactInfo contacts = mDisplayedValues.get(position);

        // A final copy of the holder, so the Glide listener can capture it.
        final ContactHolder holder = viewHolder;
        if (contacts.photoURI != null)
        {
            viewHolder.civ_picture.setVisibility(View.VISIBLE);
            viewHolder.tv_picture.setVisibility(View.INVISIBLE);

            // thumbnail(0.1f) first shows a copy at a tenth of the size while the full photo
            // loads.
            Glide.with(mContext).load(contacts.photoURI).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // fall back to the first letter of the name when the photo can't be loaded
                    holder.civ_picture.setVisibility(View.INVISIBLE);
                    // If the name is null or blank, neither photo nor letter is shown.
                    if(contacts.name == null || contacts.name.trim().isEmpty())
                    {
                        holder.tv_picture.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        holder.tv_picture.setVisibility(View.VISIBLE);
                        holder.tv_picture.setText(String.valueOf(contacts.name.trim().charAt(0)));
                    }
                    // Returning false lets Glide still pass the failure on to the target as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded drawable on the view itself.
                    return false;
                }
            }).thumbnail(0.1f).into(holder.civ_picture);
        }
        else
        {
            // A photo still loading for the contact this row showed before must not land here.
            Glide.with(mContext).clear(viewHolder.civ_picture);
            viewHolder.civ_picture.setVisibility(View.INVISIBLE);
            if(contacts.name == null || contacts.name.trim().isEmpty())
            {
                viewHolder.tv_picture.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.tv_picture.setVisibility(View.VISIBLE);
                // Leading spaces are trimmed first; for example, "  Ana" shows "A".
                viewHolder.tv_picture.setText(String.valueOf(contacts.name.trim().charAt(0)));
            }
        }

        viewHolder.tv_contact.setText(contacts.name);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    Intent in = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. If no activity handles it, startActivity throws and the toast is
                    // shown instead.
                    in.setData(Uri.parse("tel:" + contacts.mobile_number));
                    mContext.startActivity(in);
                }
                catch (Exception e)
                {
                    Toast.makeText(mContext, "Dialer app not found", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The contact is wrapped in a ListItem typed "ContactIcon" that carries its number, and is
        // passed with the pressed row view to MainActivity.recentAppsPopup.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((MainActivity) mContext).recentAppsPopup(view, new ListItem(contacts.name, "ContactIcon", contacts.mobile_number));
                // handled: the release after a long press must not dial as well
                return true;
            }
        });

        return v;
    }
}
