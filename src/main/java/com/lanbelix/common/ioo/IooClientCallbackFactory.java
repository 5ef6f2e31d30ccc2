/*
 * Turns each request type sent by IooClient into an OkHttp callback that knows how to read that
 * request's response. create maps the integer constant to one private builder. Each builder
 * returns an anonymous IooClientCallback whose onSuccess reads the whole body as a string, parses
 * it into the matching model and hands the result to one observer method through runOnUiThread.
 * The two delete builders read no body and only signal completion.
 */
package com.lanbelix.common.ioo;

import java.io.IOException;

import okhttp3.Response;

public final class IooClientCallbackFactory {

    /**
     * Type codes 0 to 9 passed from IooClient to create; the values must stay distinct, since
     * create returns the builder for the first constant that equals the given type.
     */
    public static int TYPE_CREATE_FELT = 0;
    public static int TYPE_DESTROY_FELT = 1;
    public static int TYPE_GET_SELF_FELT = 2;
    public static int TYPE_GET_FELT_LIST = 3;

    public static int TYPE_GET_COMMENT_LIST = 4;
    public static int TYPE_GET_REPLY_LIST = 5;

    public static int TYPE_CREATE_COMMENT = 6;
    public static int TYPE_CREATE_REPLY = 7;

    public static int TYPE_UPDATE_COMMENT = 8;

    public static int TYPE_DESTROY_COMMENT = 9;

    /**
     * Checks the constants in order and builds a new callback on every call, so no callback is
     * shared between requests; any value outside the ten constants, e.g. create(10, client),
     * throws IllegalArgumentException.
     */
    public static IooClientCallback create(int type, IooClient client) {
        if (type == TYPE_CREATE_FELT) {
            return createFelt(client);
        }
        else if (type == TYPE_DESTROY_FELT) {
            return destroyFelt(client);
        }
        else if (type == TYPE_GET_SELF_FELT) {
            return getSelfFelt(client);
        }
        else if (type == TYPE_GET_FELT_LIST) {
            return getFeltList(client);
        }
        else if (type == TYPE_GET_COMMENT_LIST) {
            return getCommentList(client);
        }
        else if (type == TYPE_GET_REPLY_LIST) {
            return getReplyList(client);
        }
        else if (type == TYPE_CREATE_COMMENT) {
            return createComment(client);
        }
        else if (type == TYPE_CREATE_REPLY) {
            return createReply(client);
        }
        else if (type == TYPE_UPDATE_COMMENT) {
            return updateComment(client);
        }
        else if (type == TYPE_DESTROY_COMMENT) {
            return destroyComment(client);
        }
        else {
            throw new IllegalArgumentException("Unexpected value: " + type);
        }
    }

    private static IooClientCallback createFelt(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                // string() reads and consumes the entire body, so it can be called only once per
                // response; an IOException while reading leaves onSuccess before any observer
                // call.
                String json = response.body().string();
                // Parsing happens on the thread running the callback, so only the finished Felt is
                // captured by the lambda posted to the UI thread.
                Felt felt = Felt.fromJson(json);
                IooClientObserver observer = getObserver();
                runOnUiThread(() -> observer.onCreateFelt(felt));
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback destroyFelt(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) {
                // The bound method reference evaluates getObserver() right here, before posting;
                // onDestroyFelt takes no arguments because nothing from the response is used.
                runOnUiThread(getObserver()::onDestroyFelt);
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback getSelfFelt(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                FeltCollection coll = FeltCollection.fromJson(json);
                // A count of 0 yields null, so onSelfFelt receives null; a count of 3 still passes
                // only the first item.
                final Felt felt = coll.getCount() > 0 ? coll.getItems().get(0) : null;

                IooClientObserver observer = getObserver();
                runOnUiThread(() -> observer.onSelfFelt(felt));
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback getFeltList(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                // The whole page is passed on unchanged; the offset and limit that produced it
                // stay with the caller of getFeltList.
                FeltCollection coll = FeltCollection.fromJson(json);

                IooClientObserver observer = getObserver();
                runOnUiThread(() -> observer.onFeltCollection(coll));
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback getCommentList(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                CommentCollection coll = CommentCollection.fromJson(json);

                IooClientObserver observer = getObserver();
                // Top-level comments and replies both arrive through onCommentCollection, so the
                // call itself does not tell the observer which request produced the page.
                runOnUiThread(() -> observer.onCommentCollection(coll));
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback getReplyList(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                CommentCollection coll = CommentCollection.fromJson(json);

                IooClientObserver observer = getObserver();
                runOnUiThread(() -> observer.onCommentCollection(coll));
            }

            @Override
            protected void onError(Response response) {

            }

        };
    }

    private static IooClientCallback createComment(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                Comment comment = Comment.fromJson(json);
                IooClientObserver observer = getObserver();
                runOnUiThread(() -> observer.onCreateComment(comment));
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback createReply(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                // Parsed the same way as a new comment but delivered through onCreateReply, which
                // keeps replies apart from top-level comments.
                Comment reply = Comment.fromJson(json);
                IooClientObserver observer = getObserver();
                runOnUiThread(() -> observer.onCreateReply(reply));
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback updateComment(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                // The comment parsed from the response, not the one that was sent, reaches
                // onUpdateComment.
                Comment comment = Comment.fromJson(json);

                IooClientObserver observer = getObserver();
                runOnUiThread(() -> observer.onUpdateComment(comment));
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }

    private static IooClientCallback destroyComment(IooClient client) {
        return new IooClientCallback(client) {
            @Override
            protected void onSuccess(Response response) {
                // Like destroyFelt, reports only success; the response body is never read.
                runOnUiThread(getObserver()::onDestroyComment);
            }

            @Override
            protected void onError(Response response) {

            }
        };
    }
}
