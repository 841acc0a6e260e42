package cn.galvilio.icdevicemanager.common;

import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightExtData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithms;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsParams;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsPeopleType;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsResult;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsSex;
import com.galvilio.icbodyfatalgorithms.ICBodyFatAlgorithmsType;

public class ICAlgorithmManager {

    /** bmi 算法 */
    public static double getBMI(float weight_kg, int height_cm) {
        double bmi = weight_kg / ((height_cm * height_cm) / 10000.0);
        return ICCommon.ceil(bmi);
    }

    public static ICWeightData calc(ICUserInfo user, ICWeightData wd) {

        ICConstant.ICBFAType algType = wd.bfa_type;
        wd.bfa_type = (user.lockBfaType != null) && (user.lockBfaType != ICConstant.ICBFAType.ICBFATypeUnknown) ? user.lockBfaType : algType;
        if (wd.bfa_type == null) {
            wd.bfa_type = user.bfaType;
        }

        // 体重单位为kg
        ICBodyFatAlgorithmsParams bodyFatParams = new ICBodyFatAlgorithmsParams();
        bodyFatParams.weight = wd.weight_kg;
        bodyFatParams.height = user.height;
        bodyFatParams.sex = ICBodyFatAlgorithmsSex.valueOf(user.sex.ordinal());
        bodyFatParams.age = user.age;
        bodyFatParams.bmiStandard = user.bmiStanard.ordinal();
        bodyFatParams.peopleType = ICBodyFatAlgorithmsPeopleType.valueOf(user.peopleType.ordinal());
        bodyFatParams.imp1 = wd.imp;
        bodyFatParams.imp2 = wd.imp2;
        bodyFatParams.imp3 = wd.imp3;
        bodyFatParams.imp4 = wd.imp4;
        bodyFatParams.imp5 = wd.imp5;
        bodyFatParams.imps = wd.impendences;
        bodyFatParams.algType = ICBodyFatAlgorithmsType.valueOf(wd.bfa_type.getValue());

        ICBodyFatAlgorithmsResult result = ICBodyFatAlgorithms.calc(bodyFatParams);

        wd.bmi = result.bmi;
        wd.bodyFatPercent = result.bfr;
        wd.subcutaneousFatPercent = result.subcutfat;
        wd.visceralFat = result.vfal;
        wd.musclePercent = result.muscle;
        wd.bmr = result.bmr;
        wd.boneMass = result.bone;
        wd.moisturePercent = result.water;
        wd.physicalAge = result.age;
        wd.proteinPercent = result.protein;
        wd.smPercent = result.sm;
        wd.bodyScore = result.bodyScore;
        wd.bodyType = result.bodyType;
        wd.targetWeight = result.weightTarget;
        wd.bfmControl = result.bfmControl;
        wd.ffmControl = result.ffmControl;
        wd.weightControl = result.weightControl;
        wd.whr = result.whr;
        wd.bfmStandard = result.bfmStandard;
        wd.bmiStandard = result.bmiStandard;
        wd.weightStandard = result.weightStandard;
        wd.ffmStandard = result.ffmStandard;
        wd.smmStandard = result.smmStandard;
        wd.bmrStandard = result.bmrStandard;
        wd.bfpStandard = result.bfpStandard;

        wd.bmiMax = result.bmiMax;
        wd.bmiMin = result.bmiMin;
        wd.bfmMax = result.bfmMax;
        wd.bfmMin = result.bfmMin;
        wd.bfpMax = result.bfpMax;
        wd.bfpMin = result.bfpMin;
        wd.weightMax = result.weightMax;
        wd.weightMin = result.weightMin;
        wd.smmMax = result.smmMax;
        wd.smmMin = result.smmMin;
        wd.boneMax = result.boneMax;
        wd.boneMin = result.boneMin;
        wd.bmrMax = result.bmrMax;
        wd.bmrMin = result.bmrMin;
        wd.waterMassMax = result.waterMassMax;
        wd.waterMassMin = result.waterMassMin;
        wd.proteinMassMax = result.proteinMassMax;
        wd.proteinMassMin = result.proteinMassMin;
        wd.muscleMassMax = result.muscleMassMax;
        wd.muscleMassMin = result.muscleMassMin;
        wd.smi = result.smi;
        wd.obesityDegree = result.obesityDegree;

        // 八电极且有体脂率时填充分段数据
        if (wd.electrode == 8 && result.bfr > 0.1) {
            wd.extData = new ICWeightExtData();
            wd.extData.left_arm = result.leftArmBodyfatPercentage;
            wd.extData.right_arm = result.rightArmBodyfatPercentage;
            wd.extData.left_leg = result.leftLegBodyfatPercentage;
            wd.extData.right_leg = result.rightLegBodyfatPercentage;
            wd.extData.all_body = result.trunkBodyfatPercentage;
            wd.extData.left_arm_kg = result.leftArmBodyfatMass;
            wd.extData.right_arm_kg = result.rightArmBodyfatMass;
            wd.extData.left_leg_kg = result.leftLegBodyfatMass;
            wd.extData.right_leg_kg = result.rightLegBodyfatMass;
            wd.extData.all_body_kg = result.trunkBodyfatMass;
            wd.extData.left_arm_muscle = result.leftArmMuscle;
            wd.extData.right_arm_muscle = result.rightArmMuscle;
            wd.extData.left_leg_muscle = result.leftLegMuscle;
            wd.extData.right_leg_muscle = result.rightLegMuscle;
            wd.extData.all_body_muscle = result.trunkMuscle;
            wd.extData.left_arm_muscle_kg = result.leftArmMuscleMass;
            wd.extData.right_arm_muscle_kg = result.rightArmMuscleMass;
            wd.extData.left_leg_muscle_kg = result.leftLegMuscleMass;
            wd.extData.right_leg_muscle_kg = result.rightLegMuscleMass;
            wd.extData.all_body_muscle_kg = result.trunkMuscleMass;
        }

        return wd;
    }
}
