/*
 * Stand-in for the body-composition library's type of the same name, which can't be had here.
 * The algorithm numbers are the ones the scales report.
 */
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsType {
    Default(0), Type08(0x08), Type0A(0x0A), Type11(0x11);

    public final int value;

    ICBodyFatAlgorithmsType(int value) {
        this.value = value;
    }

    /** Unknown numbers fall back to Default. */
    public static ICBodyFatAlgorithmsType valueOf(int value) {
        for (ICBodyFatAlgorithmsType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Default;
    }
}
