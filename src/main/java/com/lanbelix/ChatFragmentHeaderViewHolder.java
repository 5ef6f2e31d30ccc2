/*
 * Holds the fixed header row at adapter position 0; it shows no message data, so binding does
 * nothing.
 */
package com.lanbelix;

import android.view.View;

import androidx.annotation.NonNull;

public final class ChatFragmentHeaderViewHolder extends ChatFragmentViewHolder {

    public ChatFragmentHeaderViewHolder(@NonNull View view) {
        super(view);
    }

    @Override
    public void onBind(Object... objects) {
    }
}
