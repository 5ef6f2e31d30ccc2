/*
 * Displays PreferenceActivity headers in a list, each row holding an icon and a title in a layout
 * supplied by the caller. getView inflates a row only when no recycled view is given, caches the
 * row's two child views in a holder stored as the view's tag, and fills both on every call. With
 * removeIconIfEmpty set, a header without an icon resource hides the icon view instead of showing
 * an empty image.
 */
package com.talvetor.xhafe.earthquakepro.adapters;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.xhafe.earthquakepro.R;

import java.util.List;

public class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {

    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final boolean mRemoveIconIfEmpty;

    public HeaderAdapter(Context context, List<PreferenceActivity.Header> objects, int layoutResId,
                         boolean removeIconIfEmpty) {
        super(context, layoutResId, objects);
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mLayoutResId = layoutResId;
        mRemoveIconIfEmpty = removeIconIfEmpty;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            holder = new HeaderViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set as its tag above, because this method is where
            // rows are created.
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // All view fields must be updated every time, because the view may be recycled
        PreferenceActivity.Header header = getItem(position);
        if (mRemoveIconIfEmpty) {
            // An iconRes of 0 means no icon and the view is hidden; the else branch must make it
            // visible again for a recycled row that was hidden before.
            if (header.iconRes == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(header.iconRes);
            }
        } else {
            holder.icon.setImageResource(header.iconRes);
        }

        // getTitle resolves the header's title text using this adapter's context resources.
        holder.title.setText(header.getTitle(getContext().getResources()));

        return convertView;
    }

    private static class HeaderViewHolder {
        ImageView icon;
        TextView title;
    }
}
