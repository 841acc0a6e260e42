package cn.galvilio.icdevicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter;
import cn.galvilio.icdevicemanager.standin.StandInScale;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the SDK as an app does, against a stand-in scale; records every delegate call. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScaleTestBase {
    protected static final String MAC = "C8:47:8C:00:12:34";
    /** each delegate call: its name, then its arguments */
    protected final List<List<Object>> calls = new ArrayList<>();
    /**
     * A proxy returning null suits only delegate methods that return void or an object; a method
     * returning a primitive would make the proxy throw NullPointerException.
     */
    protected final ICDeviceManagerDelegate delegate = (ICDeviceManagerDelegate) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{ICDeviceManagerDelegate.class}, (proxy, method, args) -> {
                List<Object> call = new ArrayList<>();
                call.add(method.getName());
                // Proxy passes null args for a method without parameters, so such a call is
                // recorded as just its name.
                call.addAll(Arrays.asList(args == null ? new Object[0] : args));
                calls.add(call);
                return null;
            });
    protected StandInScale scale;
    protected ICDevice device;

    @Before
    public void resetSdk() {
        // The SDK's singletons outlive a test in Robolectric's shared class loader.
        ReflectionHelpers.setStaticField(ICDeviceManager.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ICNotificationCenter.class, "subscribers")).clear();
        StandInScale.setBluetooth(true);
        scale = new StandInScale(MAC);
        device = new ICDevice();
        device.macAddr = MAC;
    }

    protected ICDeviceManager manager() {
        return ICDeviceManager.shared();
    }

    /** Inits the SDK, lets the scale advertise and adds it. */
    protected void connect() {
        // The delegate is set before initMgr so any callback raised during init is recorded too.
        manager().setDelegate(delegate);
        manager().initMgr(RuntimeEnvironment.getApplication());
        scale.advertise();
        manager().addDevice(device);
        // Runs the main-looper tasks the connection posted, so the calls are recorded before the
        // test reads them.
        idle();
    }

    protected static void idle() {
        // Runs only tasks due now; the looper clock is not advanced, so delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<List<Object>> calls(String name) {
        List<List<Object>> found = new ArrayList<>();
        for (List<Object> call : calls) {
            if (call.get(0).equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /** The last argument of the last call of that name. */
    protected Object last(String name) {
        List<List<Object>> found = calls(name);
        // Throws IndexOutOfBoundsException when no call of that name was recorded; a call without
        // arguments gives back its own name.
        List<Object> call = found.get(found.size() - 1);
        return call.get(call.size() - 1);
    }

    /** Makes a setting call and returns what its callback answered (null for no answer). */
    protected ICConstant.ICSettingCallBackCode setting(Consumer<ICDeviceManagerSettingManager.ICSettingCallback> call) {
        ICConstant.ICSettingCallBackCode[] code = new ICConstant.ICSettingCallBackCode[1];
        // The callback may answer at most once; idle below lets an answer posted to the main
        // looper arrive, else the result stays null.
        call.accept(result -> {
            if (code[0] != null) {
                throw new AssertionError("answered twice");
            }
            code[0] = result;
        });
        idle();
        return code[0];
    }
}
