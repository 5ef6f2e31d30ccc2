/*
 * Fills one header row. The constructor finds the title text view and the icon view by id inside
 * the given row view. onUpdate then writes the header's title and icon resource into those views.
 */
package com.lanbelix;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

public class PreferenceActivityItemViewHolder {
    private final View itemView;
    private final TextView titleTextView;
    private final AppCompatImageView iconView;
    private final android.preference.PreferenceActivity.Header itemHeader;

    public PreferenceActivityItemViewHolder(View itemView, android.preference.PreferenceActivity.Header itemHeader) {
        this.itemView = itemView;
        this.itemHeader = itemHeader;
        this.titleTextView = itemView.findViewById(R.id.titleTextView);
        this.iconView = itemView.findViewById(R.id.iconView);
    }

    public void onUpdate() {
        Resources resources = itemView.getContext().getResources();
        // getTitle takes Resources so that a title given as a string resource id can be turned
        // into text.
        titleTextView.setText(itemHeader.getTitle(resources));
        iconView.setImageResource(itemHeader.iconRes);
    }
}
