/*
 * Holds a fragment's flag that allows one new-data prompt at a time; it starts true, so the first
 * update shows a prompt.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.AppFragmentContext;

public abstract class InteractiveFragmentContext extends AppFragmentContext {
    public boolean acceptsUpdatePrompt() {
        return acceptsUpdatePrompt;
    }
    public void setAcceptsUpdatePrompt(boolean value) {
        acceptsUpdatePrompt = value;
    }
    private boolean acceptsUpdatePrompt = true;
}
