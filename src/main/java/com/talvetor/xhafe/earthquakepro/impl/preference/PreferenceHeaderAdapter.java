/*
 * Adapts a list of preference headers to rows inflated from a caller-given layout, each with an
 * icon and a title. Rows are recycled through a holder kept in the view tag. A flag decides
 * whether headers without an icon resource hide the icon view.
 */
package com.talvetor.xhafe.earthquakepro.impl.preference;

import android.content.Context;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;

import java.util.List;

public class PreferenceHeaderAdapter extends ArrayAdapter<Header> {
    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final boolean mRemoveIconIfEmpty;

    /**
     * Caches the two child views so a recycled row skips findViewById.
     */
    private static class HeaderViewHolder {
        ImageView icon;
        TextView title;
    }

    public PreferenceHeaderAdapter(Context context, List<Header> objects, int layoutResId, boolean removeIconBehavior) {
        super(context, layoutResId, objects);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutResId = layoutResId;
        mRemoveIconIfEmpty = removeIconBehavior;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view;

        if (convertView == null) {
            view = mInflater.inflate(mLayoutResId, parent, false);
            holder = new HeaderViewHolder();
            holder.icon = view.findViewById(R.id.icon);
            holder.title = view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row was inflated by the branch above, so its tag holds the holder set
            // there.
            holder = (HeaderViewHolder)view.getTag();
        }

        Header header = getItem(position);
        if (this.mRemoveIconIfEmpty) {
            if (header.iconRes == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                // Visibility is reset explicitly because a recycled row may have been hidden for
                // an earlier header that had no icon.
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(header.iconRes);
            }
        } else {
            holder.icon.setImageResource(header.iconRes);
        }
        // Header.getTitle uses titleRes when it is set and the plain title text otherwise.
        holder.title.setText(header.getTitle(getContext().getResources()));
        return view;
    }
}
