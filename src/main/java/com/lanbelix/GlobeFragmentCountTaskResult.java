/*
 * Carries the parsed region shapes, the per-region earthquake counts and the key attribute from
 * the count task to the fragment. The map is the task's own instance, not a copy. Although the
 * class is Serializable, every field is transient, so a serialized form keeps none of this data.
 */
package com.lanbelix;

import com.mousebird.maply.VectorObject;

import java.io.Serializable;
import java.util.HashMap;

public class GlobeFragmentCountTaskResult implements Serializable {
    private final transient VectorObject vectorObject;

    private final transient HashMap<String, Integer> regionMap;

    private final transient String attributeName;

    public GlobeFragmentCountTaskResult(VectorObject vectorObject,
                                        HashMap<String, Integer> regionMap,
                                        String attributeName) {
        this.vectorObject = vectorObject;
        this.regionMap = regionMap;
        this.attributeName = attributeName;
    }

    public VectorObject getVectorObject() {
        return vectorObject;
    }

    public HashMap<String, Integer> getRegionMap() {
        return regionMap;
    }

    public String getAttributeName() {
        return attributeName;
    }
}
