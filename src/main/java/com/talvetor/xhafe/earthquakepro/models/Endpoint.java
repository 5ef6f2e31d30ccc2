package com.talvetor.xhafe.earthquakepro.models;

/**
 * Constants only. The five provider query URLs share the FDSN event web service path, so they
 * accept the same query parameters and differ only in host.
 */
public class Endpoint {

    /// Earthquake APP
    public static final String URL_EARTHQUAKE_APP =
            "https://efps.developer.example/";

    /// Earthquakes streaming from webSocket
    public static final String URL_STREAMING = "wss://" +
            "api.ws.efps.developer.example/v1/broadcasts/earthquakes";

    /// Live discussion from webSocket
    public static final String URL_CHAT_ROOM = "wss://" +
            "api.ws.efps.developer.example/v1/broadcasts/chats";

    /// Earthquake base endpoint
    public static final String ENDPOINT_BASE_EARTHQUAKE = "https://" +
            "api.tes-rest.developer.example/v1/earthquake";

    /// Felt reports endpoint
    public static final String ENDPOINT_FELT =
            "https://api.tes-rest.developer.example/v1/earthquake/reports";

    /// Comments endPoint
    public static final String ENDPOINT_COMMENT = "https://" +
            "api.tes-rest.developer.example/v1/earthquake/comments";

    /// The endpoint to obtain data from - United States Geological Survey (USGS )
    public static final String USGS_URL = "https://" +
            "earthquake.usgs.gov/fdsnws/event/1/query";

    /// The endpoint to obtain data from - Istituto Nazionale di Geofisica e Vulcanologia (INGV)
    public static final String INGV_URL = "http://" +
            "webservices.rm.ingv.it/fdsnws/event/1/query";

    /// The endpoint to obtain data from - Incorporated Research Institutions for Seismology (IRIS)
    public static final String IRIS_URL = "http://" +
            "service.iris.edu/fdsnws/event/1/query";

    /// The endpoint to obtain data from - GeoNet NewZealand
    public static final String GEONET_URL = "https://" +
            "service.geonet.org.nz/fdsnws/event/1/query";

    /// The endpoint to obtain data from - Seismicportal (EMSC)
    public static final String EMSC_URL = "http://" +
            "www.seismicportal.eu/fdsnws/event/1/query";

    public static final String PRIVACY_POLICY_URL =
            "https://developer.example/earthquake-pro-policy.html";

    /**
     * The id in the query must match the application id for this store page to open.
     */
    public static final String GOOGLE_PLAY_URL =
            "https://play.google.com/store/apps/details?id=com.talvetor.xhafe.earthquakepro";

    public static final String NEWS_URL =
            "https://www.google.com/search?q=earthquake&tbm=nws";

    public static final String STATIC_MAP_URL =
            "https://maps.googleapis.com/maps/api/staticmap";

    /**
     * The tile bases end with a slash, so tile paths are appended without adding one.
     */
    public static final String CARTO_URL =
            "https://cartodb-basemaps-a.global.ssl.fastly.net/";

    public static final String MAPBOX_URL =
            "https://a.tiles.mapbox.com/v3/";

    public static final String OPEN_STREET_FR_URL =
            "https://a.tile.openstreetmap.fr/";

    public static final String OPEN_STREET_URL =
            "http://a.tile.openstreetmap.org/";

    public static final String SPUTNIK_URL =
            "http://a.tiles.maps.sputnik.ru/";

    public static final String STAMEN_URL =
            "https://stamen-tiles.a.ssl.fastly.net/";

}
