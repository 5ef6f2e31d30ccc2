/*
 * JSON model of a plate feature's properties: a code and a plate name.
 */
package com.lanbelix;

import com.lanbelix.common.core.JsonModel;

public final class MapFragmentProperties extends JsonModel {

    private String code;

    private String plateName;

    public String getCode() {
        return code;
    }

    public String getPlateName() {
        return plateName;
    }

}
