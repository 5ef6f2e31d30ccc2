/*
 * Holds the title and icon views of one header row, looked up once in the constructor, and copies
 * the header's title and icon into them when onUpdate is called.
 */
package com.lanbelix.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanbelix.R;

public class PreferenceActivityItemViewHolder {

    final View itemView;

    final android.preference.PreferenceActivity.Header itemHeader;

    final TextView titleTextView;

    final AppCompatImageView iconView;

    public PreferenceActivityItemViewHolder(View itemView, android.preference.PreferenceActivity.Header itemHeader){
        this.itemView = itemView;
        this.itemHeader = itemHeader;
        this.titleTextView = itemView.findViewById(R.id.titleTextView);
        this.iconView = itemView.findViewById(R.id.iconView);
    }

    public void onUpdate(){
        Context context = this.itemView.getContext();
        Resources resources = context.getResources();
        // The title is resolved through the row's own Resources, so a header that gives its title
        // as a string resource id is shown as that resource's text.
        this.titleTextView.setText(this.itemHeader.getTitle(resources));
        this.iconView.setImageResource(this.itemHeader.iconRes);
    }

}
