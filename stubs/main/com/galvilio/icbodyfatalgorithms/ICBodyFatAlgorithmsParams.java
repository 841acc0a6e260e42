/*
 * Stand-in for the body-composition library's input, which can't be had here.
 */
package com.galvilio.icbodyfatalgorithms;

import java.util.List;

public class ICBodyFatAlgorithmsParams {
    /** kg */
    public double weight;
    /** cm */
    public int height;
    public ICBodyFatAlgorithmsSex sex;
    public int age;
    public int bmiStandard;
    public ICBodyFatAlgorithmsPeopleType peopleType;
    /** Ohm: whole body, or the trunk when imp2..imp5 hold the limbs (right arm, left arm, right leg, left leg). */
    public double imp1;
    public double imp2;
    public double imp3;
    public double imp4;
    public double imp5;
    public List<Double> imps;
    public ICBodyFatAlgorithmsType algType;
}
