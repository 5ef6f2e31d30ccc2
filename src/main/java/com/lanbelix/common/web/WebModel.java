/*
 * Carries one URL between screens as a Serializable in a Bundle and builds a plain-text share
 * Intent holding it.
 */
package com.lanbelix.common.web;

import android.content.Intent;
import android.os.Bundle;

import com.lanbelix.common.core.JsonModel;

import okhttp3.HttpUrl;

public class WebModel extends JsonModel {

  private final String url;

  public static WebModel fromBundle(Bundle bundle) {
    // The key must match the one toBundle writes; the cast fails if another type is stored there.
    return (WebModel) bundle.getSerializable("com.talvetor.xhafe.earthquakepro.INTENT_KEY");
  }

  public WebModel(String url) {
    this.url = url;
  }

  public WebModel(HttpUrl.Builder url) {
    this.url = url.toString();
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putSerializable("com.talvetor.xhafe.earthquakepro.INTENT_KEY", this);
    return bundle;
  }

  public Intent toIntent() {
    // ACTION_SEND with type text/plain offers the URL to any app that accepts shared text.
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, url);
    return share;
  }

  public String getUrl() {
    return url;
  }
}
