/*
 * Parsed plate attributes holding a plate code and plate name.
 */
package com.lanbelix.common.core;

public final class Properties extends JsonModel {
    private String code;
    private String plateName;

    public String getCode() {
        return code;
    }

    public String getPlateName() {
        return plateName;
    }
}
