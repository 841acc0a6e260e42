/*
 * Stand-in for the body-composition library's type of the same name, which can't be had here.
 */
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsPeopleType {
    Normal, Sportman;

    public static ICBodyFatAlgorithmsPeopleType valueOf(int value) {
        return values()[value];
    }
}
