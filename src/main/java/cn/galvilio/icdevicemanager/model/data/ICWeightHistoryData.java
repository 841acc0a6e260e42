/*
 * Holds one weighing as public fields: weight in several units with their divisions and
 * precisions, heart rate, time, electrode count and impedances. clone copies the impedance list so
 * the copies never share it.
 */
package cn.galvilio.icdevicemanager.model.data;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 秤上报的一次称重 (历史记录, 也是体重数据的测量部分)
 */
public class ICWeightHistoryData implements Cloneable {
    public int userId;
    public ICConstant.ICBFAType bfa_type;
    public int kg_scale_division;
    public int lb_scale_division;
    public int precision_kg;
    public int precision_lb;
    public int precision_st_lb;
    public int weight_g;
    public double weight_kg;
    public double weight_lb;
    public int weight_st;
    public double weight_st_lb;
    public int hr;
    /** 时间戳, 秒 */
    public long time;
    /** 电极数 */
    public int electrode;
    public int impendenceProperty;
    public int impendenceType;
    public double imp;
    public double imp2;
    public double imp3;
    public double imp4;
    public double imp5;
    /**
     * A fresh instance starts with an empty list, not null. clone keeps null if a caller has set
     * it to null.
     */
    public List<Double> impendences = new ArrayList<>();

    @Override
    public ICWeightHistoryData clone() {
        // CloneNotSupportedException cannot occur because the class implements Cloneable, so it is
        // rethrown as an AssertionError.
        try {
            ICWeightHistoryData data = (ICWeightHistoryData) super.clone();
            data.impendences = impendences == null ? null : new ArrayList<>(impendences);
            return data;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
