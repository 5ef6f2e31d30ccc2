/*
 * Row for one data source with a checkbox. onBind takes the source name and its active flag as its
 * two parameters. A checkbox change records the flag and asks the fragment to persist it for that
 * source.
 */
package com.lanbelix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanbelix.common.core.RecycleViewViewHolder;

public final class SourcesFragmentItemViewHolder extends RecycleViewViewHolder implements CompoundButton.OnCheckedChangeListener {

    private final SourcesFragment sourcesFragment;

    private final TextView nameTextView;
    private final CheckBox isActiveCheckBox;
    private String source;
    private Boolean isActive;

    public SourcesFragmentItemViewHolder(View itemView, SourcesFragment sourcesFragment) {
        super(itemView);
        this.sourcesFragment = sourcesFragment;
        this.nameTextView = itemView.findViewById(R.id.nameTextView);
        this.isActiveCheckBox = itemView.findViewById(R.id.isActiveCheckBox);
        this.isActiveCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBind(Object ...parameters) {
        source = (String) parameters[0];
        isActive = (Boolean) parameters[1];
        nameTextView.setText(source);
        // source is assigned before setChecked, so if the new state differs from the recycled
        // row's state, the resulting listener call persists the flag under the right name.
        isActiveCheckBox.setChecked(isActive);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isActive = isChecked;
        // Persist active source map.
        sourcesFragment.onPersistActiveSourceMap(source, isChecked);
    }
}
