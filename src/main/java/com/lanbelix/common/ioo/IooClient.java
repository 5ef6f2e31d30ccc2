/*
 * Builds and sends the HTTP requests for felt reports and comments on one earthquake, using the
 * app's shared OkHttp client reached through the fragment. Each public request method formats a
 * path under the v1 earthquakes endpoint from the model id and adds the X-API-Key header. It then
 * enqueues the call asynchronously with a callback chosen by an integer type from
 * IooClientCallbackFactory. The client passes itself to every callback and exposes getObserver and
 * runOnUiThread for handing results back to the fragment.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.EarthquakeModel;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class IooClient {

    /**
     * Supplies both the HTTP client, through getApp, and, through a cast, the observer that
     * receives results.
     */
    private final AppFragment appFragment;

    /**
     * Read once at construction, so every request from this instance sends the same key even if
     * App.getIooApiKey would later return another value.
     */
    private final String apiKey;

    public IooClient(AppFragment appFragment) {
        this.appFragment = appFragment;
        this.apiKey = App.getIooApiKey();
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * The fragment must implement IooClientObserver, otherwise this cast throws ClassCastException
     * when called rather than when the client is constructed.
     */
    public IooClientObserver getObserver() {
        return (IooClientObserver) appFragment;
    }

    /**
     * Posts only while the fragment is resumed; a runnable passed at any other time is dropped,
     * not queued, so it never runs.
     */
    public void runOnUiThread(Runnable runnable) {
        if (appFragment.isResumed()) {
            appFragment.runOnUiThread(runnable);
        }
    }

    /**
     * POSTs the felt report as JSON to the earthquake's felt collection, e.g. model id 42 gives
     * the path /v1/earthquakes/42/felt; the call returns at once and the factory's callback for
     * this type parses the response as a Felt.
     */
    public void createFelt(EarthquakeModel model, Felt felt) {
        String filter = String.format("%s/v1/earthquakes/%s/felt", "https://ioo.example", model.getId());
        String apiKey = getApiKey();
        // HttpUrl.parse returns null for a string it cannot read as an HTTP URL, which would throw
        // NullPointerException on newBuilder; the builder round-trip adds nothing here and only
        // normalizes the URL.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        String url = httpUrlBuilder.build().toString();
        String json = felt.toJson();
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, json);
        Request request = new Request.Builder().url(url).post(body)
                .addHeader("X-API-Key", apiKey)
                .build();
        // The type constant must match the request, because it decides how the response body is
        // parsed and which observer method is called.
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_CREATE_FELT, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    public void destroyFelt(EarthquakeModel model, Felt felt) {
        // The felt must carry its id, which becomes the last path segment, e.g.
        // /v1/earthquakes/42/felt/7.
        String filter = String.format("%s/v1/earthquakes/%s/felt/%s", "https://ioo.example", model.getId(), felt.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        String url = httpUrlBuilder.build().toString();
        Request request = new Request.Builder().url(url).delete()
                .addHeader("X-API-Key", apiKey)
                .build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_DESTROY_FELT, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Queries the same felt path filtered by userId; the matching callback passes only the first
     * returned item, or null when none come back.
     */
    public void getSelfFelt(EarthquakeModel model, String userId) {
        String filter = String.format("%s/v1/earthquakes/%s/felt", "https://ioo.example", model.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        httpUrlBuilder.addQueryParameter("userId", userId);
        String url = httpUrlBuilder.build().toString();
        Request request = new Request.Builder().url(url).addHeader("X-API-Key", apiKey).build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_GET_SELF_FELT, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Offset and limit go out as query parameters, e.g. offset 20 and limit 10 give
     * ?offset=20&limit=10, the third page of ten.
     */
    public void getFeltList(EarthquakeModel model, int offset, int limit) {
        String filter = String.format("%s/v1/earthquakes/%s/felt", "https://ioo.example", model.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        httpUrlBuilder.addQueryParameter("offset", String.valueOf(offset));
        httpUrlBuilder.addQueryParameter("limit", String.valueOf(limit));
        String url = httpUrlBuilder.build().toString();
        Request request = new Request.Builder().url(url).addHeader("X-API-Key", apiKey).build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_GET_FELT_LIST, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Same path as getReplyList but without a replyTo parameter.
     */
    public void getCommentList(EarthquakeModel model, int offset, int limit) {
        String filter = String.format("%s/v1/earthquakes/%s/comments", "https://ioo.example", model.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        httpUrlBuilder.addQueryParameter("offset", String.valueOf(offset));
        httpUrlBuilder.addQueryParameter("limit", String.valueOf(limit));
        String url = httpUrlBuilder.build().toString();
        Request request = new Request.Builder().url(url).addHeader("X-API-Key", apiKey).build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_GET_COMMENT_LIST, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    public void getReplyList(EarthquakeModel model, Comment comment, int offset, int limit) {
        String filter = String.format("%s/v1/earthquakes/%s/comments", "https://ioo.example", model.getId());
        String apiKey = getApiKey();
        // A null comment still sends the parameter, as the literal string None, e.g.
        // ?replyTo=None&offset=0&limit=20.
        String replyTo = (comment != null) ? comment.getId() : "None";
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        httpUrlBuilder.addQueryParameter("replyTo", replyTo);
        httpUrlBuilder.addQueryParameter("offset", String.valueOf(offset));
        httpUrlBuilder.addQueryParameter("limit", String.valueOf(limit));
        String url = httpUrlBuilder.build().toString();
        Request request = new Request.Builder().url(url).addHeader("X-API-Key", apiKey).build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_GET_REPLY_LIST, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Posts a new top-level comment; the response is parsed as a Comment and delivered through
     * onCreateComment.
     */
    public void createComment(EarthquakeModel model, Comment comment) {
        String filter = String.format("%s/v1/earthquakes/%s/comments", "https://ioo.example", model.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        String url = httpUrlBuilder.build().toString();
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, comment.toJson());
        Request request = new Request.Builder().url(url).post(body)
                .addHeader("X-API-Key", apiKey)
                .build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_CREATE_COMMENT, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Reply overload: posts the reply's JSON to a .reply sub-path under the parent, e.g.
     * /v1/earthquakes/42/comments/5/.reply, and reports through onCreateReply instead of
     * onCreateComment.
     */
    public void createComment(EarthquakeModel model, Comment parent, Comment reply) {
        String filter = String.format("%s/v1/earthquakes/%s/comments/%s/.reply", "https://ioo.example", model.getId(), parent.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        String url = httpUrlBuilder.build().toString();
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, reply.toJson());
        Request request = new Request.Builder().url(url).post(body)
                .addHeader("X-API-Key", apiKey)
                .build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_CREATE_REPLY, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Sends the whole comment as JSON with PATCH to the comment's own path, so the comment id must
     * already be set.
     */
    public void updateComment(EarthquakeModel model, Comment comment) {
        String filter = String.format("%s/v1/earthquakes/%s/comments/%s", "https://ioo.example", model.getId(), comment.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        String url = httpUrlBuilder.build().toString();
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, comment.toJson());
        Request request = new Request.Builder().url(url).patch(body)
                .addHeader("X-API-Key", apiKey)
                .build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_UPDATE_COMMENT, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Deletes the comment at its own path; the success callback carries no payload.
     */
    public void destroyComment(EarthquakeModel model, Comment comment) {
        String filter = String.format("%s/v1/earthquakes/%s/comments/%s", "https://ioo.example", model.getId(), comment.getId());
        String apiKey = getApiKey();
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(filter).newBuilder();
        String url = httpUrlBuilder.build().toString();
        Request request = new Request.Builder().url(url).delete()
                .addHeader("X-API-Key", apiKey)
                .build();
        IooClientCallback callback = IooClientCallbackFactory.create(IooClientCallbackFactory.TYPE_DESTROY_COMMENT, this);
        appFragment.getApp().getOkHttpClient().newCall(request).enqueue(callback);
    }
}
