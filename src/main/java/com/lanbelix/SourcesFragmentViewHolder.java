/*
 * Binds one row of the sources list: a source name and a check box for whether that source is
 * active. Every change of the check box, whether from the user or from binding, is reported to the
 * owning SourcesFragment through onPersistActiveSourceMap along with the row's current source.
 */
package com.lanbelix;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanbelix.common.core.RecyclerViewViewHolder;

/**
 * {@link androidx.recyclerview.widget.RecyclerView} {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} for
 * {@link com.lanbelix.SourcesFragmentAdapter}.
 */
public final class SourcesFragmentViewHolder extends RecyclerViewViewHolder implements CompoundButton.OnCheckedChangeListener {

    private final TextView nameTextView;
    private final CheckBox isActiveCheckBox;
    private final SourcesFragment sourcesFragment;
    private String source;
    private Boolean isActive;

    public SourcesFragmentViewHolder(final View itemView, final SourcesFragment sourcesFragment) {
        super(itemView);
        this.sourcesFragment = sourcesFragment;
        nameTextView = itemView.findViewById(R.id.nameTextView);
        isActiveCheckBox = itemView.findViewById(R.id.isActiveCheckBox);
        isActiveCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBind(final Object... args) {
        // Expects the source name first and its active flag second; a null second argument fails
        // when it is unboxed.
        source = (String) args[0];
        isActive = (boolean) args[1];
        nameTextView.setText(source);
        // setChecked calls onCheckedChanged when the value changes, so a recycled row can report
        // here; source is set first so that report names the newly bound source.
        isActiveCheckBox.setChecked(isActive);
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        this.isActive = isChecked;
        sourcesFragment.onPersistActiveSourceMap(source, isChecked);
    }
}
