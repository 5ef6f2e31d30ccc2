/*
 * Describes one FDSN query: a name, an endpoint, ordered query parameters and the parser for the
 * reply. FdsnChannelClient calls toRequest to build the HTTP request and getParser to decode the
 * body, and the parser hands the name to each model it builds.
 */
package com.lanbelix.common.fdsn;

import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * <p>
 * A source of data sent using the FDSN specification.
 */
public final class FdsnChannelSource {

    public static class Builder {
        private String name;
        private String endpoint;
        /**
         * Key-value pairs kept in insertion order; repeated keys are kept too, and each becomes
         * its own query parameter.
         */
        private final ArrayList<String[]> params = new ArrayList<>();
        private FdsnChannelSourceParser parser;

        public Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public String getName() {
            return name;
        }

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public Builder addParam(String key, String value) {
            String[] kvp = {key, value};
            this.params.add(kvp);
            return this;
        }

        /**
         * Returns the live list, unlike FdsnChannel.Builder.getSources.
         */
        public ArrayList<String[]> getParams() {
            return this.params;
        }

        public Builder setParser(FdsnChannelSourceParser parser) {
            this.parser = parser;
            return this;
        }

        public FdsnChannelSourceParser getParser() {
            return this.parser;
        }

        public FdsnChannelSource build() {
            return new FdsnChannelSource(this);
        }
    }

    private final Builder builder;

    public FdsnChannelSource(Builder builder) {
        this.builder = builder;
    }

    public String getName() {
        return this.builder.getName();
    }

    public FdsnChannelSourceParser getParser() {
        return this.builder.getParser();
    }

    /**
     * HttpUrl.parse returns null for an endpoint that is not a well-formed http or https URL, so
     * this line then throws NullPointerException. With params limit=1000 and format=text, the
     * query becomes ?limit=1000&format=text, with values percent-encoded, and the request is sent
     * as a GET.
     */
    public Request toRequest() {
        HttpUrl.Builder httpUrlBuilder = HttpUrl
                .parse(this.builder.getEndpoint())
                .newBuilder();
        for (String[] param : this.builder.getParams()) {
            String key = param[0];
            String val = param[1];
            httpUrlBuilder.addQueryParameter(key, val);
        }
        HttpUrl httpUrl = httpUrlBuilder.build();
        return new Request.Builder().url(httpUrl).build();
    }
}
