/*
 * Repeating callback on the main looper built on a Handler. create leaves it idle, start schedules
 * the first tick one interval later, and each tick reposts itself before calling back.
 */
package cn.galvilio.icdevicemanager.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程定时器: 创建后停止, start后每隔interval毫秒回调一次
 */
public class ICTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final ICTimerCallBack callBack;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Because the repost comes before the callback, stop() called inside the callback
            // still cancels the next tick.
            handler.postDelayed(this, interval);
            callBack.onCallBack();
        }
    };

    private ICTimer(long interval, ICTimerCallBack callBack) {
        this.interval = interval;
        this.callBack = callBack;
    }

    public static ICTimer create(long interval, ICTimerCallBack callBack) {
        return new ICTimer(interval, callBack);
    }

    public void start() {
        // Removing first keeps repeated start calls from running two chains, and it restarts the
        // interval.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public interface ICTimerCallBack {
        void onCallBack();
    }
}
