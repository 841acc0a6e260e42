/*
 * Extends one weighing record with body-composition results, their standard values, min/max ranges
 * and segment data. It has no logic beyond clone, and every field is public and written directly
 * by whoever fills it.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * 体重数据: 测量值及体脂计算结果
 */
public class ICWeightData extends ICWeightHistoryData {
    public boolean isStabilized;
    public boolean isSupportHR;
    /** 测量状态 */
    public int state;
    public double temperature;
    public double bmi;
    public double bodyFatPercent;
    public double subcutaneousFatPercent;
    public double visceralFat;
    public double musclePercent;
    public int bmr;
    public double boneMass;
    public double moisturePercent;
    public int physicalAge;
    public double proteinPercent;
    public double smPercent;
    public double bodyScore;
    public int bodyType;
    public double targetWeight;
    public double bfmControl;
    public double ffmControl;
    public double weightControl;
    public double whr;
    public double bfmStandard;
    public double bmiStandard;
    public double weightStandard;
    public double ffmStandard;
    public double smmStandard;
    public double bmrStandard;
    public double bfpStandard;
    public double bmiMax;
    public double bmiMin;
    public double bfmMax;
    public double bfmMin;
    public double bfpMax;
    public double bfpMin;
    public double weightMax;
    public double weightMin;
    public double smmMax;
    public double smmMin;
    public double boneMax;
    public double boneMin;
    public double bmrMax;
    public double bmrMin;
    public double waterMassMax;
    public double waterMassMin;
    public double proteinMassMax;
    public double proteinMassMin;
    public double muscleMassMax;
    public double muscleMassMin;
    public double smi;
    public double obesityDegree;
    /** 八电极分段数据 */
    public ICWeightExtData extData;

    /**
     * Inherits the parent's copying, which duplicates the impedance list. extData is a reference
     * copied by Object.clone, so the original and the clone share one segment object.
     */
    @Override
    public ICWeightData clone() {
        return (ICWeightData) super.clone();
    }
}
