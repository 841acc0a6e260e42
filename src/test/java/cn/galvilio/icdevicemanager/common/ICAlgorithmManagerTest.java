/*
 * Runs the SDK's body-composition step directly, with no device. Each test fills a user and an
 * ICWeightData, calls calc, and checks the fields calc writes back into that same weight data.
 */
package cn.galvilio.icdevicemanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.Arrays;

import org.junit.Test;

public class ICAlgorithmManagerTest {

    @Test
    public void calcFillsBodyCompositionFromWeightAndImpedance() {
        ICUserInfo user = new ICUserInfo();
        user.height = 175;
        user.age = 30;
        user.sex = ICConstant.ICSexType.ICSexTypeMale;
        ICWeightData wd = new ICWeightData();
        wd.weight_kg = 70;
        wd.imp = 500;
        wd.electrode = 4;

        ICAlgorithmManager.calc(user, wd);

        // 70 / 1.75² = 22.857, rounded to one decimal gives 22.9, and calc must copy that value
        // into wd.bmi.
        assertEquals(22.9, ICAlgorithmManager.getBMI(70f, 175), 1e-9);
        assertEquals(22.9, wd.bmi, 1e-9);
        // Sun 2003: -10.68 + 0.65 * 175² / 500 + 0.26 * 70 + 0.02 * 500 = 57.33 kg fat-free
        assertEquals(18.1, wd.bodyFatPercent, 1e-9);
        // Worked through the stub: fat 70 − 57.33 = 12.67 kg, or 18.1 %. Water 0.738 × 57.33 / 70
        // = 60.4 %. Bone 0.068 × 57.33 = 3.9 kg.
        assertEquals(60.4, wd.moisturePercent, 1e-9);
        assertEquals(3.9, wd.boneMass, 1e-9);
        // 10 × 70 + 6.25 × 175 − 5 × 30 + 5 for a man = 1648.75, rounded to 1649.
        assertEquals(1649, wd.bmr);
        assertTrue(wd.musclePercent > 0 && wd.proteinPercent > 0 && wd.smPercent > 0);
        // With four electrodes the test expects no segment data, and the type to stay Unknown.
        assertEquals(ICConstant.ICBFAType.ICBFATypeUnknown, wd.bfa_type);
        assertNull(wd.extData);
    }

    @Test
    public void lockedAlgorithmAndEightElectrodesGiveSegments() {
        ICUserInfo user = new ICUserInfo();
        // The type locked on the user must win over the 08 carried by the weight data, as the
        // first assertion below checks.
        user.lockBfaType = ICConstant.ICBFAType.ICBFAType0A;
        ICWeightData wd = new ICWeightData();
        wd.bfa_type = ICConstant.ICBFAType.ICBFAType08;
        wd.weight_kg = 60;
        wd.electrode = 8;
        wd.imp = 25;
        wd.imp2 = 300;
        wd.imp3 = 310;
        wd.imp4 = 240;
        wd.imp5 = 250;
        // The stub shares muscle by length² / impedance, so the lower right-arm value (300 against
        // 310) and the legs' lower values should give those segments more muscle.
        wd.impendences = Arrays.asList(25.0, 300.0, 310.0, 240.0, 250.0);

        ICAlgorithmManager.calc(user, wd);

        assertEquals(ICConstant.ICBFAType.ICBFAType0A, wd.bfa_type);
        assertTrue(wd.bodyFatPercent > 0.1);
        assertTrue(wd.extData.right_leg_muscle_kg > wd.extData.right_arm_muscle_kg);
        assertTrue(wd.extData.right_arm_muscle > wd.extData.left_arm_muscle);
    }
}
