package com.lanbelix;

import com.lanbelix.common.core.AppActivityContext;

/**
 * Holds the current welcome page index. It is not bounded here, so callers check it against the
 * page count.
 */
public final class WelcomeActivityContext extends AppActivityContext {
    //<editor-fold desc="Private Properties">
    private int index = 0;
    //</editor-fold>

    //<editor-fold desc="Getters">
    public int getIndex() {
        return this.index;
    }
    //</editor-fold>

    //<editor-fold desc="Functions">
    public void increaseIndex() {
        ++this.index;
    }

    public void decreaseIndex() {
        --this.index;
    }
    //</editor-fold>
}
