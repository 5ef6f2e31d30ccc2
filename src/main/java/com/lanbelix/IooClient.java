/*
 * Wraps a community REST API for earthquakes. Each public method builds a URL under the
 * v1/earthquakes/{id} path, adds the X-API-Key header from EnvironmentContext, and enqueues the
 * request on the client returned by getInstance(). Response handling lives in an
 * IooClientCallbackRunnable that is wrapped in an IooClientCallback. Where a reply has a body, it
 * is read once as a string and parsed with the JsonParser singleton. Results reach the current
 * IooClientObserver through the fragment's runOnUiThread, so callers start a request and then wait
 * for the matching observer method rather than getting a return value. The fragment and the
 * observer are the only state the methods share.
 */
package com.lanbelix;

import com.lanbelix.common.core.AppFragment;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.EnvironmentContext;
import com.lanbelix.common.core.HttpClient;
import com.lanbelix.common.core.JsonParser;
import com.lanbelix.community.Comment;
import com.lanbelix.community.CommentCollection;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IooClient extends HttpClient {
    private final AppFragment appFragment;
    /**
     * Starts as the fragment itself and may be swapped by setIooClientObserver. It is read when a
     * result is delivered, not when the request is made.
     */
    private IooClientObserver iooClientObserver;

    public IooClient(AppFragment appFragment) {
        this.appFragment    = appFragment;
        // The fragment must implement IooClientObserver. Otherwise this cast throws
        // ClassCastException and no client is created.
        iooClientObserver   = (IooClientObserver)appFragment;
    }

    public AppFragment getAppFragment() {
        return appFragment;
    }

    /**
     * Requests already in flight also report to this observer, because each delivery lambda calls
     * getIooClientObserver() at the moment it runs.
     */
    public void setIooClientObserver(IooClientObserver iooClientObserver) {
        this.iooClientObserver = iooClientObserver;
    }

    /**
     * Every observer notification in this class goes through here, so results are handed to the
     * fragment's UI-thread runner instead of being called directly from onExecute.
     */
    protected void runOnUiThread(Runnable runnable) {
        getAppFragment().runOnUiThread(runnable);
    }

    protected IooClientObserver getIooClientObserver() {
        return iooClientObserver;
    }

    /**
     * Posts a Felt for this earthquake and user, then reports the Felt the server returns to
     * onFeltAdded.
     */
    public void addFelt(EarthquakeModel earthquakeModel, String userId) {

        final String url = HttpUrl.parse(String.format("%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "felt"))
                .newBuilder()
                .build()
                .toString();

        // The body repeats the earthquake id that is already in the path, alongside the user id.
        final Felt feltRequest = new Felt(earthquakeModel.getId(), userId);

        // Serialised to JSON and sent as UTF-8 application/json, the same encoding that
        // addComment, addReply and editComment use.
        final RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                JsonParser.getInstance().toJson(feltRequest)
        );

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        // string() consumes the whole body, so it can be read only once. The
                        // parsed result is what the observer receives.
                        final String responseString = response.body().string();
                        final Felt result = JsonParser.getInstance().fromJson(responseString, Felt.class);
                        runOnUiThread(() -> getIooClientObserver().onFeltAdded(result));
                    }
                }).build();

        // enqueue returns at once, so this method never reports success or failure itself; only
        // the observer callback does.
        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Deletes the given Felt by its own id under the earthquake's felt path, for example
     * .../earthquakes/42/felt/7.
     */
    public void removeFelt(EarthquakeModel earthquakeModel, Felt felt) {

        final String url = HttpUrl.parse(String.format("%s/%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "felt", felt.getId()))
                .newBuilder()
                .build()
                .toString();

        final Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) {
                        // No body is read here. onFeltRemoved carries no data, so the caller must
                        // already know which Felt it removed.
                        runOnUiThread(() -> getIooClientObserver().onFeltRemoved());
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Checks whether the given user has a Felt on this earthquake by filtering the felt list with
     * a userId query.
     */
    public void getFeltBySelf(EarthquakeModel earthquakeModel, String userId) {

        final HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "felt"))
                .newBuilder();

        // addQueryParameter encodes the value, so userId u1 gives
        // .../earthquakes/42/felt?userId=u1.
        builder.addQueryParameter("userId", userId);

        final String url = builder.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        final String responseString = response.body().string();
                        final FeltCollection feltCollection = JsonParser.getInstance().fromJson(responseString, FeltCollection.class);
                        // Only the first item is kept. When getCount() is 0 the observer receives
                        // null, meaning the user has no Felt here. The choice rests on the count
                        // the server reports, not on the size of the item list.
                        final Felt result = feltCollection.getCount() > 0 ? feltCollection.getItems().get(0) : null;
                        runOnUiThread(() -> getIooClientObserver().onFeltBySelfReceived(result));
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);

    }

    /**
     * Fetches one page of Felts for the earthquake. Offset and limit are passed through unchecked.
     */
    public void getFeltList(EarthquakeModel earthquakeModel, int offset, int limit) {

        final HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "felt"))
                .newBuilder();

        // Offset 20 and limit 10 give .../felt?offset=20&limit=10.
        builder.addQueryParameter("offset", String.valueOf(offset));
        builder.addQueryParameter("limit", String.valueOf(limit));

        final String url = builder.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        final String responseString = response.body().string();
                        final FeltCollection feltCollection = JsonParser.getInstance().fromJson(responseString, FeltCollection.class);
                        // Unlike getFeltBySelf, this hands the whole collection, count included,
                        // to the observer.
                        runOnUiThread(() -> getIooClientObserver().onFeltReceived(feltCollection));
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Fetches one page of comments for the earthquake with no replyTo filter and delivers it to
     * onCommentsReceived.
     */
    public void getCommentList(EarthquakeModel earthquakeModel, int offset, int limit) {

        final HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "comments"))
                .newBuilder();

        builder.addQueryParameter("offset", String.valueOf(offset));
        builder.addQueryParameter("limit", String.valueOf(limit));

        final String url = builder.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        final String responseString = response.body().string();
                        final CommentCollection commentCollection = JsonParser.getInstance().fromJson(responseString, CommentCollection.class);
                        runOnUiThread(() -> getIooClientObserver().onCommentsReceived(commentCollection));
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Fetches one page of comments filtered by the comment they answer. Here reply is the parent
     * comment, not a reply to send.
     */
    public void getCommentReplyList(EarthquakeModel earthquakeModel, Comment reply, int offset, int limit) {

        // Holds the comments collection URL, identical to the one getCommentList uses. The parent
        // filter is added as a query parameter below.
        final String replyTo = String.format("%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "comments");

        final HttpUrl.Builder builder = HttpUrl.parse(replyTo)
                .newBuilder();

        // A null parent sends the literal string None, for example
        // ?replyTo=None&offset=0&limit=20. Otherwise the parent's id is sent.
        builder.addQueryParameter("replyTo", (reply == null) ? "None" : reply.getId());
        builder.addQueryParameter("offset", String.valueOf(offset));
        builder.addQueryParameter("limit", String.valueOf(limit));

        final String url = builder.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        final String responseString = response.body().string();
                        final CommentCollection commentCollection = JsonParser.getInstance().fromJson(responseString, CommentCollection.class);
                        // Uses the same observer method as getCommentList, so the observer gets no
                        // sign of which of the two requests produced a collection.
                        runOnUiThread(() -> getIooClientObserver().onCommentsReceived(commentCollection));
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Posts a new comment to the comments path and reports the server's returned version to
     * onCommentAdded.
     */
    public void addComment(EarthquakeModel earthquakeModel, Comment comment) {

        final String url = HttpUrl.parse(String.format("%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "comments"))
                .newBuilder()
                .build()
                .toString();

        final RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                JsonParser.getInstance().toJson(comment)
        );

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        final String responseString = response.body().string();
                        final Comment result = JsonParser.getInstance().fromJson(responseString, Comment.class);
                        runOnUiThread(() -> getIooClientObserver().onCommentAdded(result));
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Posts reply as an answer to toReply and reports the created comment to onCommentReplied.
     */
    public void addReply(EarthquakeModel earthquakeModel, Comment toReply, Comment reply) {

        // The path ends in a literal .reply segment after the parent id, for example
        // .../earthquakes/42/comments/9/.reply.
        final String url = HttpUrl.parse(String.format("%s/%s/%s/%s/%s/%s/.reply", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "comments", toReply.getId()))
                .newBuilder()
                .build()
                .toString();

        final RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                JsonParser.getInstance().toJson(reply)
        );

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        final String responseString = response.body().string();
                        final Comment result = JsonParser.getInstance().fromJson(responseString, Comment.class);
                        runOnUiThread(() -> getIooClientObserver().onCommentReplied(result));
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Sends the whole comment to its own path, so comment must already carry an id.
     */
    public void editComment(EarthquakeModel earthquakeModel, Comment comment) {

        final String url = HttpUrl.parse(String.format("%s/%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "comments", comment.getId()))
                .newBuilder()
                .build()
                .toString();

        final RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                JsonParser.getInstance().toJson(comment)
        );

        // Uses PATCH rather than POST. The Comment the server returns, not the local one, goes to
        // onCommentEdited.
        final Request request = new Request.Builder()
                .url(url)
                .patch(body)
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) throws IOException {
                        final String responseString = response.body().string();
                        final Comment result = JsonParser.getInstance().fromJson(responseString, Comment.class);
                        runOnUiThread(() -> getIooClientObserver().onCommentEdited(result));
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

    /**
     * Deletes the comment at .../comments/{id}. Like removeFelt, it reads no body and calls
     * onCommentRemoved without data.
     */
    public void removeComment(EarthquakeModel earthquakeModel, Comment comment) {

        final String url = HttpUrl.parse(String.format("%s/%s/%s/%s/%s/%s", "https://api.terra-community.example", "v1", "earthquakes", earthquakeModel.getId(), "comments", comment.getId()))
                .newBuilder()
                .build()
                .toString();

        final Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("X-API-Key", EnvironmentContext.getIooApiKey())
                .build();

        final IooClientCallback callback = new IooClientCallback.Builder()
                .runnable(new IooClientCallbackRunnable() {
                    @Override
                    public void onExecute(Response response) {
                        runOnUiThread(() -> getIooClientObserver().onCommentRemoved());
                    }
                }).build();

        getInstance().newCall(request).enqueue(callback);
    }

}
