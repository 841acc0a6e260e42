/*
 * Process-wide SDK settings held in an eagerly created singleton whose fields are read directly.
 */
package cn.galvilio.icdevicemanager.common;

import java.util.Collections;
import java.util.List;

/**
 * SDK 配置
 */
public class ICConfigManager {
    private static final ICConfigManager instance = new ICConfigManager();

    /** RSSI 读取间隔, 毫秒; 小于1000不读取 */
    public int rssiRefreshSpeed = 5000;

    public static ICConfigManager shared() {
        return instance;
    }

    /** 扫描的服务 */
    public List<String> getServices() {
        // Builds a new immutable one-element list on each call; add or remove on it throws
        // UnsupportedOperationException.
        return Collections.singletonList("0000FFB0-0000-1000-8000-00805F9B34FB");
    }
}
