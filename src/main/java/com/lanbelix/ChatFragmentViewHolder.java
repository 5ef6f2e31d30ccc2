/*
 * Common base for chat rows, so the factory and adapter can handle header and message holders as
 * one type.
 */
package com.lanbelix;

import android.view.View;

import androidx.annotation.NonNull;

import com.lanbelix.common.core.RecyclerViewViewHolder;

public abstract class ChatFragmentViewHolder extends RecyclerViewViewHolder {

    public ChatFragmentViewHolder(@NonNull View view) {
        super(view);
    }
}
