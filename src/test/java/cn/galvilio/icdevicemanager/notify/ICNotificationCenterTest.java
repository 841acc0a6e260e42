/*
 * Checks the static notification hub. A post reaches only the callbacks subscribed to the event's
 * class, in the order they subscribed. A callback may unsubscribe itself while being called
 * without stopping delivery to the rest. Unsubscribing removes a callback from each class it was
 * on.
 */
package cn.galvilio.icdevicemanager.notify;

import static org.junit.Assert.assertEquals;

import cn.galvilio.icdevicemanager.notify.global.ICGPublishEvent;
import cn.galvilio.icdevicemanager.notify.setting.ICSettingFeedbackEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ICNotificationCenterTest {

    @Test
    public void postReachesSubscribersOfTheClassEvenWhenOneUnsubscribesDuringIt() {
        List<String> got = new ArrayList<>();
        // The one-slot array lets the lambda refer to itself, so it can unsubscribe during its own
        // call.
        ICNotificationCenter.ICNotificationCallBack[] first = new ICNotificationCenter.ICNotificationCallBack[1];
        first[0] = event -> {
            got.add("first");
            ICNotificationCenter.unsubscribe(first[0]);
        };
        ICNotificationCenter.ICNotificationCallBack second = event -> got.add("second");
        ICNotificationCenter.subscribe(ICGPublishEvent.class, first[0]);
        ICNotificationCenter.subscribe(ICGPublishEvent.class, second);
        ICNotificationCenter.subscribe(ICSettingFeedbackEvent.class, second);

        // On the first post, first runs and drops itself, yet second still runs. On the next post,
        // only second is left.
        ICNotificationCenter.post(ICGPublishEvent.create(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring, null));
        ICNotificationCenter.post(ICGPublishEvent.create(ICGPublishEvent.ICGPublishEventType.ICGPublishEventTypeMemoryWaring, null));
        ICNotificationCenter.unsubscribe(second);
        // second had subscribed to this class too, so getting nothing here shows unsubscribe
        // cleared it there as well.
        ICNotificationCenter.post(new ICSettingFeedbackEvent());

        assertEquals(List.of("first", "second", "second"), got);
    }
}
