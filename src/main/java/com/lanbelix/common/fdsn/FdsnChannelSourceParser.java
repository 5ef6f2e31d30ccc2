package com.lanbelix.common.fdsn;

import android.util.Log;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.Feature;
import com.lanbelix.common.core.FeatureCollection;
import com.lanbelix.common.core.Geometry;

import java.util.ArrayList;

/**
 * <p>
 * Parses a raw document based on the type assigned to this instance.
 */
public final class FdsnChannelSourceParser {

    /**
     * Holds both the type ids and the parse routines. The constructor accepts any int, and an
     * unknown one is only rejected in parse.
     */
    public static class Type {
        public final static int TEXT = 0;
        public final static int JSON = 1;

        private static ArrayList<EarthquakeModel> from_text(FdsnChannelSource source, String rawDocument) {
            ArrayList<EarthquakeModel> returnable = new ArrayList<>();
            // An empty document gives one empty line and so no models. Trailing empty lines are
            // dropped by split.
            String[] lines = rawDocument.split("\\n");
            String name = source.getName();
            // Starts at 1 to skip the header line, e.g. a 3-line document yields 2 models.
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i];
                // Escaped because split takes a regex, where an unescaped "|" would mean
                // alternation.
                String[] tokens = line.split("\\|");
                EarthquakeModel model = new EarthquakeModel(tokens, name);
                model.transform();
                returnable.add(model);
            }
            return returnable;
        }

        private static ArrayList<EarthquakeModel> from_json(FdsnChannelSource source, String rawDocument) {
            ArrayList<EarthquakeModel> returnable = new ArrayList<>();
            FeatureCollection featureCollection = FeatureCollection.fromJson(rawDocument);
            Feature[] features = featureCollection.getFeatures();
            String name = source.getName();
            for (Feature f : features) {
                EarthquakeModel model = f.getProperties();
                // The properties are transformed before being combined with the geometry into the
                // model that is returned.
                model.transform();
                Geometry g = f.getGeometry();
                returnable.add(new EarthquakeModel(model, g, name));
            }
            return returnable;
        }
    }

    private final int type;

    public FdsnChannelSourceParser(int type) {
        this.type = type;
    }

    /**
     * <p>
     * Returns the parsed raw document based on the configured type. If type is incorrect the
     * results will likely be erroneous; an unknown type throws an IllegalStateException.
     *
     * @param source      FdsnChannelSource where rawDocument was retrieved.
     * @param rawDocument Raw response from the FDSN client.
     * @return A list of the EarthquakeModels parsed from the document.
     */
    public ArrayList<EarthquakeModel> parse(FdsnChannelSource source, String rawDocument) {
        // Logs the whole raw document at debug level, which may be up to 1000 events long.
        Log.d("FCSP", rawDocument);
        if (this.type == Type.TEXT) {
            return Type.from_text(source, rawDocument);
        } else if (this.type == Type.JSON) {
            return Type.from_json(source, rawDocument);
        } else {
            throw new IllegalStateException("Error, `type` not valid.");
        }
    }
}
