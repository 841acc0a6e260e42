/*
 * Stand-in for the body-composition library, which can't be had here. It computes from its
 * inputs with published formulas:
 *  - BMI, and the WHO (or China, bmiStandard 1) normal range with BMI 22 as the target weight;
 *  - BMR by Mifflin-St Jeor (1990);
 *  - fat-free mass from the resistance by Sun et al. (2003), body fat as its complement;
 *  - water, protein and mineral (bone) as 73.8 / 19.4 / 6.8 % of fat-free mass (Wang et al., 1992);
 *  - skeletal muscle by Janssen et al. (2000), its index as SM / height²;
 *  - for eight electrodes, the soft lean mass split over the five segments in proportion to
 *    length² / impedance (Hoffer 1969), with segment lengths as fractions of height (Drillis & Contini).
 * Everything else stays 0.
 */
package com.galvilio.icbodyfatalgorithms;

public class ICBodyFatAlgorithms {

    private static final double ARM_LENGTH = 0.44, LEG_LENGTH = 0.49, TRUNK_LENGTH = 0.30;

    public static ICBodyFatAlgorithmsResult calc(ICBodyFatAlgorithmsParams params) {
        ICBodyFatAlgorithmsResult result = new ICBodyFatAlgorithmsResult();
        double w = params.weight;
        double h = params.height;
        if (w <= 0 || h <= 0) {
            return result;
        }
        double hm2 = (h / 100) * (h / 100);
        boolean male = params.sex == ICBodyFatAlgorithmsSex.Male;
        boolean female = params.sex == ICBodyFatAlgorithmsSex.Female;

        result.bmi = round(w / hm2);
        result.bmiMin = 18.5;
        result.bmiMax = params.bmiStandard == 1 ? 24 : 25;
        result.weightMin = round(result.bmiMin * hm2);
        result.weightMax = round(result.bmiMax * hm2);
        result.weightTarget = round(22 * hm2);
        result.obesityDegree = round((w - result.weightTarget) / result.weightTarget * 100);
        result.bmr = (int) Math.round(10 * w + 6.25 * h - 5 * params.age + (male ? 5 : female ? -161 : -78));

        boolean segmental = params.imp2 > 0 && params.imp3 > 0 && params.imp4 > 0 && params.imp5 > 0;
        double r = segmental ? (params.imp2 + params.imp3) / 2 + params.imp1 + (params.imp4 + params.imp5) / 2 : params.imp1;
        if (r <= 0) {
            return result;
        }
        double ffm = male ? -10.68 + 0.65 * h * h / r + 0.26 * w + 0.02 * r
                : -9.53 + 0.69 * h * h / r + 0.17 * w + 0.02 * r;
        ffm = Math.max(0, Math.min(w, ffm));
        double bone = 0.068 * ffm;
        double softLean = ffm - bone;
        double sm = 0.401 * h * h / r + (male ? 3.825 : 0) - 0.071 * params.age + 5.102;
        result.bfr = round((w - ffm) / w * 100);
        result.water = round(0.738 * ffm / w * 100);
        result.protein = round(0.194 * ffm / w * 100);
        result.bone = round(bone);
        result.muscle = round(softLean / w * 100);
        result.sm = round(sm / w * 100);
        result.smi = round(sm / hm2);

        if (segmental) {
            double rightArm = ARM_LENGTH * ARM_LENGTH / params.imp2;
            double leftArm = ARM_LENGTH * ARM_LENGTH / params.imp3;
            double rightLeg = LEG_LENGTH * LEG_LENGTH / params.imp4;
            double leftLeg = LEG_LENGTH * LEG_LENGTH / params.imp5;
            double trunk = TRUNK_LENGTH * TRUNK_LENGTH / params.imp1;
            double sum = rightArm + leftArm + rightLeg + leftLeg + trunk;
            result.rightArmMuscle = round(rightArm / sum * 100);
            result.leftArmMuscle = round(leftArm / sum * 100);
            result.rightLegMuscle = round(rightLeg / sum * 100);
            result.leftLegMuscle = round(leftLeg / sum * 100);
            result.trunkMuscle = round(trunk / sum * 100);
            result.rightArmMuscleMass = round(softLean * rightArm / sum);
            result.leftArmMuscleMass = round(softLean * leftArm / sum);
            result.rightLegMuscleMass = round(softLean * rightLeg / sum);
            result.leftLegMuscleMass = round(softLean * leftLeg / sum);
            result.trunkMuscleMass = round(softLean * trunk / sum);
        }
        return result;
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
