package com.lanbelix.analytics;

import androidx.annotation.NonNull;

import com.mousebird.maply.RemoteTileInfoNew;
import com.mousebird.maply.SamplingParams;
import com.mousebird.maply.SphericalMercatorCoordSystem;

import java.io.File;

/**
 * A task that handles the construction of the remote tile information.
 */
public class GlobeFragmentTileTask extends GlobeFragmentTask {
    // Sampling parameters
    protected SamplingParams samplingParams;
    // Core tile information.
    protected RemoteTileInfoNew tileInfo;
    // Builder object.
    protected final Builder builder;

    /**
     * Constructor method.
     * @param builder This class uses the builder pattern to manage internal state.
     */
    public GlobeFragmentTileTask(@NonNull Builder builder) {
        super(builder.getGlobeFragment());
        this.builder = builder;
    }

    @Override
    public void onPreExecute() {
        runOnUiThread(globeFragment::onTileTaskStarted);
    }

    @Override
    public void onExecute() {
        // The cache directory has no default in the Builder, and File rejects a null child name
        // with a NullPointerException, so cacheDirectory() must be called before build().
        final File cacheDir = new File(getContext().getCacheDir(),  builder.getCacheDirectory());

        // mkdir creates only the final directory level, and its false result, such as when the
        // directory already exists, is ignored.
        cacheDir.mkdir();

        // With host "h", resource "r" and extension "png" this gives "h/r/{z}/{x}/{y}.png". The
        // placeholders stay literal for each tile request. With the default empty resource it
        // gives "h//{z}/{x}/{y}.png", and an unset host or extension is formatted as "null".
        String url = String.format("%s/%s/{z}/{x}/{y}.%s", builder.getHost(),
                builder.getResource(),
                builder.getExtension());

        // The zoom range comes straight from the Builder, 0 to 22 unless changed.
        tileInfo = new RemoteTileInfoNew(url, builder.getMinZoomIn(), builder.getMaxZoomIn());
        tileInfo.cacheDir = cacheDir;

        // Set up the sampling parameters
        samplingParams = new SamplingParams();
        // Spherical Mercator matches the z/x/y tile scheme of the URL template.
        samplingParams.setCoordSystem(new SphericalMercatorCoordSystem());
        // Mercator tiles stop short of the poles, so the polar caps are filled in separately.
        samplingParams.setCoverPoles(true);
        samplingParams.setEdgeMatching(true);
        // The zoom range is read back from tileInfo so sampling and the tile source always agree.
        samplingParams.setMinZoom(tileInfo.minZoom);
        samplingParams.setMaxZoom(tileInfo.maxZoom);
        samplingParams.setSingleLevel(true);
    }

    @Override
    public void onPostExecute() {
        // tileInfo and samplingParams stay null until onExecute has run.
        runOnUiThread(() -> globeFragment.onTileTaskCompleted(tileInfo, samplingParams));
    }

    @Override
    public int hashCode() {
        // This is a fixed per-type value, distinct from the other globe tasks (1, 2 and 3).
        return 4;
    }

    /**
     * This class uses the builder pattern to manage internal state.
     */
    public static class Builder {
        // The maximum zoom level.
        protected int maxZoomIn;
        // The minimum zoom level.
        protected int minZoomIn;
        // The extension of the map tiles.
        protected String extension;
        // The host server for the tiles.
        protected String host;
        // The resource for the server.
        protected String resource;
        // The name of the cache directory.
        protected String cacheDirectory;
        // Reference of the map fragment class.
        protected final GlobeFragment globeFragment;
        /**
         * Default constructor method.
         * @param globeFragment The globeFragment involved in the android life cycle.
         */
        public Builder(@NonNull GlobeFragment globeFragment) {
            // Only the zoom range and resource get defaults; host, extension and cacheDirectory
            // start null and must be set.
            minZoomIn = 0;
            maxZoomIn = 22;
            resource = "";
            this.globeFragment = globeFragment;
        }

        /**
         * Method used to set the host server for the tiles.
         * @param host The host server for the tiles.
         * @return Builder
         */
        public Builder host(@NonNull String host) {
            this.host = host;
            return this;
        }

        /**
         * Method used to set the resource for the server.
         * @param resource The resource for the server.
         * @return Builder
         */
        public Builder resource(@NonNull String resource) {
            this.resource = resource;
            return this;
        }

        /**
         * The extension of the map tiles.
         * @param extension The extension of the map tiles.
         * @return Builder
         */
        public Builder extension(@NonNull String extension) {
            this.extension = extension;
            return this;
        }

        /**
         * The name of the cache directory.
         * @param cacheDirectory The name of the cache directory.
         * @return Builder
         */
        public Builder cacheDirectory(@NonNull String cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        /**
         * The minimum zoom level.
         * @param minZoomIn The minimum zoom level.
         * @return Builder
         */
        public Builder minZoomIn(int minZoomIn) {
            this.minZoomIn = minZoomIn;
            return this;
        }

        /**
         * The maximum zoom level.
         * @param maxZoomIn The maximum zoom level.
         * @return Builder
         */
        public Builder maxZoomIn(int maxZoomIn) {
            this.maxZoomIn = maxZoomIn;
            return this;
        }

        /**
         * Method used to retrieve the associated globeFragment.
         * @return GlobeFragment
         */
        public GlobeFragment getGlobeFragment() {
            return this.globeFragment;
        }

        /**
         * Method used to retrieve the minimum zoom in level.
         * @return int
         */
        public int getMinZoomIn() {
            return this.minZoomIn;
        }

        /**
         * Method used to retrieve the maximum zoom in level.
         * @return int
         */
        public int getMaxZoomIn() {
            return this.maxZoomIn;
        }

        /**
         * Method used to retrieve the host url.
         * @return String
         */
        public String getHost() {
            return this.host;
        }

        /**
         * Method used to retrieve the resource name.
         * @return String
         */
        public String getResource() {
            return this.resource;
        }

        /**
         * Method used to retrieve the image type.
         * @return String
         */
        public String getExtension() {
            return this.extension;
        }

        /**
         * Method used to retrieve the name of the cache directory.
         * @return String
         */
        public String getCacheDirectory() {
            return this.cacheDirectory;
        }

        /**
         * Method used to create the task.
         * @return GlobeFragmentTileTask
         */
        public GlobeFragmentTileTask build() {
            // No field is checked here, so missing values only surface when the task executes.
            return new GlobeFragmentTileTask(this);
        }
    }
}
