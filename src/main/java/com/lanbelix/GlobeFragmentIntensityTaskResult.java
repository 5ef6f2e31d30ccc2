/*
 * Carries the region shapes, the per-region magnitude sums and quake counts, and the key attribute
 * from the intensity task to the fragment. The maps are the task's own instances, not copies, and
 * sumMap and countMap share the same keys. Although the class is Serializable, all fields are
 * transient, so a serialized form holds none of this data.
 */
package com.lanbelix;

import com.mousebird.maply.VectorObject;

import java.io.Serializable;
import java.util.HashMap;

public class GlobeFragmentIntensityTaskResult implements Serializable {
    private final transient VectorObject vectorObject;

    private final transient HashMap<String, Double> sumMap;

    private final transient HashMap<String, Integer> countMap;

    private final transient String attributeName;

    public GlobeFragmentIntensityTaskResult(VectorObject vectorObject,
                                            HashMap<String, Double> sumMap,
                                            HashMap<String, Integer> countMap,
                                            String attributeName) {
        this.vectorObject = vectorObject;
        this.sumMap = sumMap;
        this.countMap = countMap;
        this.attributeName = attributeName;
    }

    public VectorObject getVectorObject() {
        return vectorObject;
    }

    public HashMap<String, Double> getSumMap() {
        return sumMap;
    }

    public HashMap<String, Integer> getCountMap() {
        return countMap;
    }

    public String getAttributeName() {
        return attributeName;
    }
}
