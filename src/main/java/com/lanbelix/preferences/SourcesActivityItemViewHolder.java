/*
 * A row holder for one source. onRefresh takes the source name and its enabled flag, in that
 * order, and shows them. The checkbox listener forwards each change to
 * SourcesActivity.onPersistActiveSourceMap, which rewrites the stored enabled set.
 */
package com.lanbelix.preferences;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanbelix.R;
import com.lanbelix.common.core.RecycleViewViewHolder;

public class SourcesActivityItemViewHolder extends RecycleViewViewHolder implements CheckBox.OnCheckedChangeListener {
    final CheckBox isActiveCheckBox;
    final TextView nameTextView;
    final SourcesActivityAdapter sourcesActivityAdapter;
    protected Boolean isActive;
    protected String source;

    // Constructors.

    public SourcesActivityItemViewHolder(SourcesActivityAdapter sourcesActivityAdapter, View itemView) {
        super(itemView);
        this.sourcesActivityAdapter = sourcesActivityAdapter;
        nameTextView = itemView.findViewById(R.id.nameTextView);
        isActiveCheckBox = itemView.findViewById(R.id.isActiveCheckBox);
        // The listener is registered once here, so setChecked in onRefresh also fires
        // onCheckedChanged when a recycled row's state differs; that writes back the row's own
        // current value and leaves the stored set unchanged.
        isActiveCheckBox.setOnCheckedChangeListener(this);
    }

    // com.lanbelix.common.core.RecycleViewViewHolder.

    @Override
    public void onRefresh(Object... objects) {
        // source is assigned before setChecked, so a listener call triggered by setChecked refers
        // to this row's source and not the previous one.
        source = (String) objects[0];
        isActive = (Boolean) objects[1];
        nameTextView.setText(source);
        isActiveCheckBox.setChecked(isActive);
    }

    // android.widget.CompoundButton.OnCheckedChangeListener.

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        isActive = checked;
        sourcesActivityAdapter.getSourcesActivity().onPersistActiveSourceMap(source, checked);
    }
}
