/*
 * Plain holder of per-segment values for both arms, both legs and the whole body. It has four
 * groups of five fields, with the _kg groups as masses beside the percentages; there is no
 * behaviour or validation.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * 八电极分段数据: 体脂率/脂肪量, 肌肉率/肌肉量
 */
public class ICWeightExtData {
    public double left_arm;
    public double right_arm;
    public double left_leg;
    public double right_leg;
    public double all_body;
    public double left_arm_kg;
    public double right_arm_kg;
    public double left_leg_kg;
    public double right_leg_kg;
    public double all_body_kg;
    public double left_arm_muscle;
    public double right_arm_muscle;
    public double left_leg_muscle;
    public double right_leg_muscle;
    public double all_body_muscle;
    public double left_arm_muscle_kg;
    public double right_arm_muscle_kg;
    public double left_leg_muscle_kg;
    public double right_leg_muscle_kg;
    public double all_body_muscle_kg;
}
