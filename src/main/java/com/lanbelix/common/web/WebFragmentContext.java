/*
 * Holds a fixed WebModel that WebFragment packs into its arguments and, once its view exists,
 * reads to load its URL.
 */
package com.lanbelix.common.web;

import com.lanbelix.common.core.AppFragmentContext;

/**
 * Carries the page that a WebFragment shows.
 */
public final class WebFragmentContext extends AppFragmentContext {
    private final WebModel webModel;

    public WebFragmentContext(WebModel webModel) {
        this.webModel = webModel;
    }

    public WebModel getWebModel() {
        return webModel;
    }
}
