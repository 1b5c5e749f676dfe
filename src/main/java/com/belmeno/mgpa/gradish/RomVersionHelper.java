/*
 * Resolves the ROM version and display id once and caches them in SdkState, preferring the vendor
 * property names from the registered config's RomProps and falling back to standard Android build
 * properties.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.toolkit.util.SysProperty;

/**
 * Rom版本信息辅助类
 *
 */

public final class RomVersionHelper {

    private static final String TAG = TgpaConstants.TAG_PREFIX + "_RomVersionHelper";

    /**
     * <p>此函数会读取厂商配置对应的系统属性</p>
     *
     * 可能存在以下返回的信息：
     * <li>初始化了RomProp，优先获取厂商的表示，若获取为空取ro.build.version.release的版本</li>
     * <li>没有初始化RomProp，返回已缓存的值，有可能为null</li>
     *
     * @return 系统Rom版本号
     */
    public static String getRomVersion() {
        RomProps romProps = ComponentRegistry.getInstance().config.romProps;
        if (SdkState.getRomVersion() == null && romProps != null) {
            String romVersion = SysProperty.getProp(romProps.romVersion);
            // When the fallback property is also missing, the literal string "null" is stored;
            // being non-null, it stops any later lookup.
            SdkState.setRomVersion(StringUtil.isEmptyChar(romVersion) ? SysProperty.getProp("ro.build.version.release", "null") : romVersion);
        }
        return SdkState.getRomVersion();
    }

    /**
     * <p>此函数会读取厂商配置对应的系统属性</p>
     *
     * 可能存在以下返回的信息：
     * <li>初始化了RomProp，优先获取厂商的表示，若获取为空取ro.build.display.id的版本</li>
     * <li>没有初始化RomProp，返回已缓存的值，有可能为null</li>
     *
     * @return 系统Rom软件版本号或者厂商定义的名称
     */
    public static String getRomDisplayId() {
        RomProps romProps = ComponentRegistry.getInstance().config.romProps;
        if (SdkState.getRomDisplayId() == null && romProps != null) {
            String softwareVersion = SysProperty.getProp(romProps.softwareVersion);
            // Same rule as getRomVersion, with ro.build.display.id as the fallback and "null"
            // stored when that is missing too.
            SdkState.setRomDisplayId(StringUtil.isEmptyChar(softwareVersion) ? SysProperty.getProp("ro.build.display.id", "null") : softwareVersion);
        }

        return SdkState.getRomDisplayId();
    }

}
