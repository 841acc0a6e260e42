/*
 * Routes events between layers through one static map from an exact event class to its callbacks.
 * subscribe and unsubscribe change the map under the class lock. post copies the matching list
 * under that lock, then calls each callback outside it, synchronously on the caller's thread and
 * in subscription order.
 */
package cn.galvilio.icdevicemanager.notify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知中心: 按事件类订阅, 同步派发 (主线程)
 */
public class ICNotificationCenter {
    /**
     * Keys match the event's runtime class exactly, so subscribers of a superclass never see
     * subclass events; lists that become empty stay in the map.
     */
    private static final Map<Class<? extends ICBaseEvent>, List<ICNotificationCallBack>> subscribers = new HashMap<>();

    public static synchronized void subscribe(Class<? extends ICBaseEvent> eventClass, ICNotificationCallBack callBack) {
        List<ICNotificationCallBack> list = subscribers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventClass, list);
        }
        // contains uses equals, so subscribing the same callback twice to one class still gives
        // one call per post.
        if (!list.contains(callBack)) {
            list.add(callBack);
        }
    }

    /** 取消该回调的所有订阅 */
    public static synchronized void unsubscribe(ICNotificationCallBack callBack) {
        for (List<ICNotificationCallBack> list : subscribers.values()) {
            list.remove(callBack);
        }
    }

    /** 派发给订阅时的列表副本, 回调中可以订阅或取消订阅 */
    public static void post(ICBaseEvent event) {
        List<ICNotificationCallBack> list;
        synchronized (ICNotificationCenter.class) {
            List<ICNotificationCallBack> current = subscribers.get(event.getClass());
            if (current == null) {
                return;
            }
            list = new ArrayList<>(current);
        }
        for (ICNotificationCallBack callBack : list) {
            callBack.onNotificationCallBack(event);
        }
    }

    public interface ICNotificationCallBack {
        void onNotificationCallBack(ICBaseEvent event);
    }
}
