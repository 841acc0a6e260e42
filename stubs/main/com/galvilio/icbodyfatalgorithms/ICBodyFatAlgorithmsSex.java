/*
 * Stand-in for the body-composition library's type of the same name, which can't be had here.
 */
package com.galvilio.icbodyfatalgorithms;

public enum ICBodyFatAlgorithmsSex {
    Unknown, Male, Female;

    public static ICBodyFatAlgorithmsSex valueOf(int value) {
        return values()[value];
    }
}
