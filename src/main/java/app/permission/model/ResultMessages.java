/*
 * Resolves display text from static lookup tables: result codes, permission names with their
 * descriptions, and operator codes with carrier names. All three tables are built once by
 * double-brace initialization into raw HashMaps, and each lookup falls back when no entry exists.
 * A non-blank caller message wins over the code table, and unknown permissions or operator codes
 * come back unchanged.
 */
package app.permission.model;

import app.device.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ResultMessages {
    /**
     * Keys are autoboxed Integer codes. Positive codes are grouped in blocks by operation, such as
     * init near 50, login near 100, payment near 130 and share near 180. The negative codes are
     * the same ones kept in ErrorCodes.
     */
    private static final Map messages = new HashMap() {{
        put(1, "未知错误");
        put(2, "没有网络连接");
        put(3, "网络连接错误");
        put(4, "结果解析错误");

        put(11, "图片不存在");
        put(13, "未安装微信或者微信版本过低");
        put(14, "未安装QQ或者QQ版本过低");
        put(15, "未安装微博或者微博版本过低");
        put(16, "未安装小红书或者小红书版本过低");

        put(21, "参数错误");
        put(22, "参数不全");

        put(50, "SDK初始化成功");
        put(51, "SDK初始化失败");
        put(52, "SDK没有初始化");
        put(53, "SDK初始化失败，点击确定退出");

        put(100, "登录成功");
        put(101, "登录失败");
        put(102, "登录超时");
        put(103, "取消登录");
        put(104, "没有登录");
        put(105, "获取登录令牌失败");
        put(106, "登录令牌已过期");

        put(110, "实名注册成功");
        put(111, "实名注册失败");
        put(112, "未实名认证");
        put(113, "获取到用户信息");
        put(116, "防沉迷查询结果");

        put(120, "登出成功");
        put(121, "登出失败");

        put(125, "退出应用");
        put(126, "退出失败");
        put(127, "取消退出");

        put(130, "支付成功");
        put(131, "支付失败");
        put(132, "取消支付");
        put(133, "支付正在处理中 ...");
        put(134, "订单重复请求");
        put(135, "支付结果未知");

        put(150, "添加Tag成功");
        put(151, "添加Tag失败");
        put(152, "删除Tag成功");
        put(153, "删除Tag失败");

        put(160, "添加Alias成功");
        put(161, "添加Alias失败");
        put(162, "删除Alias成功");
        put(163, "删除Alias失败");

        put(170, "Push收到消息");

        put(180, "分享成功");
        put(181, "分享失败");
        put(182, "分享取消");

        put(190, "更新成功");
        put(191, "更新失败");
        put(192, "更新取消");

        put(-20100001, "小红书未安装");
        put(-20100002, "小红书版本号太低");
        put(-20100003, "资源缺失，图文和视频都没传");
        put(-20100004, "图片或者视频文件不存在");
        put(-20100005, "文件处理失败");
        put(-20100006, "生成跨应用 uri 失败");
        put(-20100007, "分享方法重复调用，上次分享流程还没有结束");
        put(-20100008, "鉴权失败");
        put(-20100009, "打开分享页面失败");
        put(-20100010, "传递数据有误");
        put(-20100011, "传递数据有误");
        put(-20100012, "分享时还没有注册过");
        put(-20100013, "分享上下文为空");
        put(-20100014, "sessionId 与上下文不一致");
        put(-20100015, "数据处理错误");
        put(-20100016, "IO 错误");
        put(-20100017, "数据处理线程被打断");
        put(-20100018, "JSON 处理错误");
        put(-20100019, "无法打开小红书");

        put(-20302001, "数据解析失败");
        put(-20302002, "数据解析失败");
        put(-20302003, "数据解析失败");
        put(-20302004, "数据解析失败");
        put(-20302005, "小红书内部被新的分享打断并替代");
        put(-20302006, "数据解析失败");
        put(-20302999, "数据解析失败");
        put(-20400001, "小红书内部被新的分享打断并替代");
        put(-20400002, "无法发布，不满足小红书的发布规范");
        put(-20400003, "用户取消发布");
        put(-20400004, "分享过程中提前切回第三方 app，导致获取不到分享结果");

    }};

    /**
     * The key set of this map is the permission list that getPermissions returns.
     */
    private static final Map permissionMessages = new HashMap() {{
        put("android.permission.READ_PHONE_STATE", "获取手机信息");
        put("android.permission.WRITE_EXTERNAL_STORAGE", "读写手机存储");
    }};

    private static final Map carrierNames = new HashMap() {{
        put(46000, "中国移动");
        put(46002, "中国移动");
        put(46004, "中国移动");
        put(46007, "中国移动");
        put(46008, "中国移动");

        put(46001, "中国联通");
        put(46006, "中国联通");
        put(46009, "中国联通");

        put(46003, "中国电信");
        put(46005, "中国电信");
        put(46011, "中国电信");

        put(46020, "中国铁通");
    }};

    /**
     * A caller message that is not blank is returned unchanged. Otherwise the code's text is used,
     * and an unknown code falls back to the entry for 1. For example, (130, null) returns the text
     * for 130, and (999, "") returns the text for 1.
     */
    public static final String getMessage(int code, String msg) {
        if (DeviceUtils.isBlank(msg)) {
            // The int code is boxed to Integer here, so it matches the map's keys.
            if (messages.containsKey(code)) {
                msg = (String) messages.get(code);
            } else {
                msg = (String) messages.get(1);
            }
        }

        return msg;
    }

    /**
     * Returns a new array; the order follows the HashMap and is not fixed.
     */
    public static final String[] getPermissions() {
        return (String[]) permissionMessages.keySet().toArray(new String[0]);
    }

    public static final String getPermissionMessage(String permission) {
        // An unknown permission name is returned as is, so callers always get something to show.
        return permissionMessages.containsKey(permission) ? (String) permissionMessages.get(permission) : permission;
    }

    public static final String getCarrierName(String operatorCode) {
        // Null or empty input becomes 0, which has no entry, so the method returns the original
        // null or empty string. Text that is not a number makes parseInt throw
        // NumberFormatException.
        int code = operatorCode != null && !operatorCode.isEmpty() ? Integer.parseInt(operatorCode) : 0;

        // Matching works on the parsed number, so "046000" finds the entry for 46000. A number
        // with no entry, such as "12345", returns the input text.
        return carrierNames.containsKey(code) ? (String) carrierNames.get(code) : operatorCode;
    }

}
