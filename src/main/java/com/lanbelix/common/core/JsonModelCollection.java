package com.lanbelix.common.core;

/**
 * A page of parsed items: count is the total number the server holds, not the page's size.
 */
public abstract class JsonModelCollection extends JsonModel {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
