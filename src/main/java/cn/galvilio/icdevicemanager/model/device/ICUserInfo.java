/*
 * Describes the user a scale measures. A fresh instance defaults to index 1, 172 cm, 60 kg, target
 * 50 kg, age 24, male, normal people type, WHO BMI standard, kg unit, Unknown algorithm types and
 * impedance measurement on. clone is a field copy; equals compares every field, while hashCode and
 * toString use only subsets of them.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.Objects;

/**
 * 用户信息
 */
public class ICUserInfo implements Cloneable {
    public int userIndex = 1;
    public int userId;
    public String nickName;
    public int nickNameCS;
    public int headType;
    public int headTypeSequence;
    /** 身高, cm */
    public int height = 172;
    /** 体重, kg */
    public double weight = 60.0;
    public double targetWeight = 50.0;
    public double startWeight;
    public int age = 24;
    public int lang;
    public ICConstant.ICSexType sex = ICConstant.ICSexType.ICSexTypeMale;
    public ICConstant.ICPeopleType peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
    public ICConstant.ICBmiStandard bmiStanard = ICConstant.ICBmiStandard.ICBmiStandardWHO;
    public ICConstant.ICWeightUnit weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
    public ICConstant.ICBFAType bfaType = ICConstant.ICBFAType.ICBFATypeUnknown;
    /** 锁定的算法类型, Unknown为不锁定 */
    public ICConstant.ICBFAType lockBfaType = ICConstant.ICBFAType.ICBFATypeUnknown;
    public boolean enableMeasureImpendence = true;
    public boolean enableMeasureBalance;
    public boolean enableMeasureHr;
    public boolean enableMeasureGravity;

    @Override
    public ICUserInfo clone() {
        try {
            // A field copy is enough, since every field is a primitive, a String or an enum.
            return (ICUserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ICUserInfo)) {
            return false;
        }
        ICUserInfo info = (ICUserInfo) o;
        return userIndex == info.userIndex && userId == info.userId && nickNameCS == info.nickNameCS
                && headType == info.headType && headTypeSequence == info.headTypeSequence
                && height == info.height && Double.compare(weight, info.weight) == 0
                && Double.compare(targetWeight, info.targetWeight) == 0
                && Double.compare(startWeight, info.startWeight) == 0 && age == info.age && lang == info.lang
                && Objects.equals(nickName, info.nickName) && sex == info.sex && peopleType == info.peopleType
                && bmiStanard == info.bmiStanard && weightUnit == info.weightUnit && bfaType == info.bfaType
                && lockBfaType == info.lockBfaType && enableMeasureImpendence == info.enableMeasureImpendence
                && enableMeasureBalance == info.enableMeasureBalance && enableMeasureHr == info.enableMeasureHr
                && enableMeasureGravity == info.enableMeasureGravity;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals checks, so equal objects still get equal hashes.
        // Users differing only in fields outside the subset, such as lang, collide.
        return Objects.hash(userIndex, userId, nickName, height, weight, age, sex);
    }

    @Override
    public String toString() {
        // Prints only some fields; targetWeight, lang and the measurement switches are left out,
        // so different users can print the same text.
        return "ICUserInfo{userIndex=" + userIndex + ", userId=" + userId + ", nickName=" + nickName
                + ", height=" + height + ", weight=" + weight + ", age=" + age + ", sex=" + sex
                + ", peopleType=" + peopleType + ", weightUnit=" + weightUnit + ", bfaType=" + bfaType + "}";
    }
}
