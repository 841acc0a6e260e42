/*
 * Stand-in for the body-composition library's result, which can't be had here.
 * Percentages are of body weight, masses in kg; what the stand-in can't compute stays 0.
 */
package com.galvilio.icbodyfatalgorithms;

public class ICBodyFatAlgorithmsResult {
    public double bmi, bfr, subcutfat, vfal, muscle, bone, water, protein, sm;
    public int bmr, age, bodyType;
    public double bodyScore, weightTarget, bfmControl, ffmControl, weightControl, whr;
    public double bfmStandard, bmiStandard, weightStandard, ffmStandard, smmStandard, bmrStandard, bfpStandard;
    public double bmiMax, bmiMin, bfmMax, bfmMin, bfpMax, bfpMin, weightMax, weightMin, smmMax, smmMin;
    public double boneMax, boneMin, bmrMax, bmrMin, waterMassMax, waterMassMin, proteinMassMax, proteinMassMin;
    public double muscleMassMax, muscleMassMin, smi, obesityDegree;
    public double leftArmBodyfatPercentage, rightArmBodyfatPercentage, leftLegBodyfatPercentage, rightLegBodyfatPercentage, trunkBodyfatPercentage;
    public double leftArmBodyfatMass, rightArmBodyfatMass, leftLegBodyfatMass, rightLegBodyfatMass, trunkBodyfatMass;
    public double leftArmMuscle, rightArmMuscle, leftLegMuscle, rightLegMuscle, trunkMuscle;
    public double leftArmMuscleMass, rightArmMuscleMass, leftLegMuscleMass, rightLegMuscleMass, trunkMuscleMass;
}
