/*
 * Holds the sampling switches, cycles and server settings for game network-quality monitoring, and
 * builds them through get. get starts from the field initialisers. When the remote strategy's
 * errno is 0, it takes the values from the strategy and saves them to the "tri_gem_control_sp"
 * preferences; otherwise it reloads the last saved set. It then raises the four cycle fields to at
 * least MIN_CYCLE_MILLS. mControlSource records which source filled the fields, and the public
 * constructor is a separate path that sets the fields directly and applies the same floor.
 */
package com.tencent.gcloud.gpm.gem.core.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class ControllerInfo {
    public static final int MIN_CYCLE_MILLS = 1000;

    private static final int CONTROL_FROM_REMOTE = 0;
    private static final int CONTROL_FROM_LOCAL  = 1;
    private static final int CONTROL_FROM_DEFAULT_VALUE  = -1;

    /**
     * Keeps the default 1 when no errno is read, as with a null strategy; otherwise it holds the
     * last errno read, from the strategy or from the saved preferences.
     */
    int    errCode = 1;        //错误码。 0 表示没有错误
    String errMsg = "useDefaultValue";         //errno不为0时，errmsg为错误提示信息
    String sip = "";       //服务器ip
    int    sport = 17000;  //服务器port
    int    fps = 1;        //fps开关, 1为开启
    int    ping = 0;       //ping开关, 1为开启
    int    cpu = 1;        //cpu开关, 1为开启
    int    mem = 1;        //mem开关, 1为开启
    int    battery = 1;    //battery开关, 1为开启
    int    netflow = 1;    //netflow开关, 1为开启
    int    frequency = 2000;  //单位：ms
    public int fcntx0 = 20;	//用户启动加速后采样的连续包数
    int    pcntx00 = 200;   //ping值的正常连续间隔时间，单位：ms
    public int lfps1 = 5;     //lfps异常1（轻度卡顿）的卡顿异常上报频率
    public int lfps2 = 8;     //lfps异常2（中度卡顿）的卡顿异常上报频率
    public int lfps3 = 15;     //lfps异常3（重度卡顿）的卡顿异常上报频率
    int    wifi = 1;		 //wifi开关, 1为开启
    int    fps_cycle = 5000;  //fps读取cycle,单位毫秒
    int    cpu_cycle = 5000;  //cpu读取cycle,单位毫秒
    int    signal_cycle = 5000;  //wifi读取cycle,单位毫秒
    String speedlist = "useDefaultValue";	   //线路质量的ip列表
    int    mBatteryCycle = 1000 * 30;
    /**
     * Becomes CONTROL_FROM_REMOTE or CONTROL_FROM_LOCAL only when that source's errno is 0,
     * otherwise stays CONTROL_FROM_DEFAULT_VALUE; toString prints it under the name isCache.
     */
    int    mControlSource = CONTROL_FROM_DEFAULT_VALUE;

    private ControllerInfo() {}

    @Override
    public String toString() {
        return "{" +
                "errno=" + errCode +
                ", errmsg=" + errMsg +
                ", sip=" + sip +
                ", sport=" + sport +
                ", fps=" + fps +
                ", ping=" + ping +
                ", cpu=" + cpu +
                ", mem=" + mem +
                ", battery=" + battery +
                ", netflow=" + netflow +
                ", frequency=" + frequency +
                ", fcntx0=" + fcntx0 +
                ", pcntx00=" + pcntx00 +
                ", lfps1=" + lfps1 +
                ", lfps2=" + lfps2 +
                ", lfps3=" + lfps3 +
                ", wifi=" + wifi +
                ", fps_cycle=" + fps_cycle +
                ", cpu_cycle=" + cpu_cycle +
                ", signal_cycle=" + signal_cycle +
                ", speedlist=" + speedlist +
                ", isCache=" + mControlSource +
                "}";
    }

    /**
     * Leaves mControlSource at CONTROL_FROM_DEFAULT_VALUE. Only frequency and the three cycle
     * fields are floored: fps_cycle 200 becomes 1000 while 5000 stays, and every other value,
     * including zero or negative switches, is stored as given.
     */
    public ControllerInfo(
            int errCode, String errMsg, String sip, int sport, int fps,
            int ping, int cpu, int mem, int battery,
            int netflow, int frequency, int fcntx0, int pcntx00, int lfps1,
            int lfps2, int lfps3, int wifi, int fps_cycle, int cpu_cycle,
            int signal_cycle, String speedlist) {

        this.errCode = errCode;
        this.errMsg = errMsg;
        this.sip = sip;
        this.sport = sport;
        this.fps = fps;
        this.ping = ping;
        this.cpu = cpu;
        this.mem = mem;
        this.battery = battery;
        this.netflow = netflow;
        this.frequency = Math.max(frequency, MIN_CYCLE_MILLS);
        this.fcntx0 = fcntx0;
        this.pcntx00 = pcntx00;
        this.lfps1 = lfps1;
        this.lfps2 = lfps2;
        this.lfps3 = lfps3;
        this.wifi = wifi;
        this.fps_cycle = Math.max(fps_cycle, MIN_CYCLE_MILLS);
        this.cpu_cycle = Math.max(cpu_cycle, MIN_CYCLE_MILLS);
        this.signal_cycle = Math.max(signal_cycle, MIN_CYCLE_MILLS);
        this.speedlist = speedlist;
    }

    private static boolean fetchFromRemoteControl(ControllerInfo conInfo, CCStrategyTemplate ccStrategyTemplate) {
        if (conInfo == null || ccStrategyTemplate == null) {
            GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: -400");
            return false;
        }

        // A missing errno reads as 1, so a strategy without that key counts as a failed fetch.
        int errorCode = ccStrategyTemplate.getInt("errno", 1);

        GPMLogger.w("GEM REMOTE CONTROL ERROR CODE: " + errorCode);
        // These are written before the errno check, so a failed fetch still leaves the remote code
        // and message in conInfo; get then overwrites them from the preferences, except when the
        // preferences are null because the context was null.
        conInfo.errCode = errorCode;
        conInfo.errMsg = ccStrategyTemplate.getString("errmsg", "useDefaultValue", "useDefaultValue");

        if (errorCode != 0) {
            return false;
        }

        conInfo.mControlSource = CONTROL_FROM_REMOTE;
        conInfo.ping = ccStrategyTemplate.getInt("ping", 0);
        // The defaults passed here equal the field initialisers, so a key absent from the strategy
        // gives the same value as a fresh instance; nothing is floored yet, so a frequency of 0
        // stays 0 until get raises it.
        conInfo.frequency = ccStrategyTemplate.getInt("frequency", 2000);
        conInfo.pcntx00 = ccStrategyTemplate.getInt("pcntx00", 200);
        conInfo.sip = ccStrategyTemplate.getString("sip", "", "");
        conInfo.sport = ccStrategyTemplate.getInt("sport", 17000);
        conInfo.fps = ccStrategyTemplate.getInt("fps", 1);
        conInfo.fps_cycle = ccStrategyTemplate.getInt("fps_cycle", 5000);
        conInfo.lfps1 = ccStrategyTemplate.getInt("lfps1", 5);
        conInfo.lfps2 = ccStrategyTemplate.getInt("lfps2", 8);
        conInfo.lfps3 = ccStrategyTemplate.getInt("lfps3", 15);
        conInfo.cpu = ccStrategyTemplate.getInt("cpu", 1);
        conInfo.mem = ccStrategyTemplate.getInt("mem", 1);
        conInfo.cpu_cycle = ccStrategyTemplate.getInt("cpu_cycle", 5000);
        conInfo.wifi = ccStrategyTemplate.getInt("wifi", 1);
        conInfo.signal_cycle = ccStrategyTemplate.getInt("signal_cycle", 5000);
        conInfo.battery = ccStrategyTemplate.getInt("battery", 1);
        conInfo.netflow = ccStrategyTemplate.getInt("netflow", 1);
        conInfo.fcntx0 = ccStrategyTemplate.getInt("fcntx0", 20);
        conInfo.speedlist = ccStrategyTemplate.getString("speedlist", "useDefaultValue", "useDefaultValue");

        return true;
    }

    //获取手游网络质量的控制参数
    public static ControllerInfo get(Context context, CCStrategyTemplate ccStrategyTemplate) {
        // Starts from the field initialisers, so any field that no source fills keeps its
        // initialiser value.
        ControllerInfo conInfo = new ControllerInfo();
        if (ccStrategyTemplate == null) {
            GPMLogger.e("GEM strtegy is null");
            limitTheMinCycle(conInfo);
            return conInfo;
        }
        boolean fetchFromRemote = fetchFromRemoteControl(conInfo, ccStrategyTemplate);
        if (fetchFromRemote) {
            // Saved before the floor runs, so a remote frequency of 0 is stored as 0 and returned
            // as 1000, then floored again on each later load. Because this runs only after errno
            // 0, the saved errno is always 0.
            saveToLocalControl(conInfo, getGemControlSharedPreferences(context));
        } else {
            // Reached when the remote errno is non-zero; with an empty store the saved errno reads
            // as 1, so the defaults stay, errCode becomes 1 and errMsg becomes "useDefaultValue".
            loadFromLocalControl(conInfo, getGemControlSharedPreferences(context));
        }
        // Runs on the remote, saved and default paths alike, so frequency, fps_cycle, cpu_cycle and
        // signal_cycle are always at least 1000 ms here.
        limitTheMinCycle(conInfo);
        return conInfo;
    }

    private static SharedPreferences getGemControlSharedPreferences(Context context) {
        // Yields null for a null context; the load and save methods then return without reading or
        // writing anything.
        SharedPreferences sp = null;
        if (context != null) {
            sp = context.getSharedPreferences("tri_gem_control_sp", Context.MODE_PRIVATE);
        } else {
            GPMLogger.e("getGemControlSharedPreferences error for context is null");
        }
        return sp;
    }

    //设立控制参数的下限，避免0值影响gem业务逻辑
    private static void limitTheMinCycle(ControllerInfo conInfo) {
        if (conInfo == null) {
            return;
        }
        // Only values below 1000 ms change, e.g. 0 or -5 become 1000 while 2000 stays; pcntx00 and
        // the count fields are not floored.
        conInfo.frequency = Math.max(conInfo.frequency, MIN_CYCLE_MILLS);
        conInfo.fps_cycle = Math.max(conInfo.fps_cycle, MIN_CYCLE_MILLS);
        conInfo.cpu_cycle = Math.max(conInfo.cpu_cycle, MIN_CYCLE_MILLS);
        conInfo.signal_cycle = Math.max(conInfo.signal_cycle, MIN_CYCLE_MILLS);

    }

    //从本地读取上一次保存的数据
    private static boolean loadFromLocalControl(ControllerInfo conInfo, SharedPreferences sp) {
        // Returning here leaves conInfo untouched, so it keeps whatever errCode and errMsg the
        // remote fetch wrote.
        if (conInfo == null || sp == null) {
            return false;
        }

        int errorCode = sp.getInt("errno", 1);
        GPMLogger.w("GEM LOCAL CONTROL ERROR CODE: " + errorCode);
        conInfo.errCode = errorCode;
        conInfo.errMsg = sp.getString("errmsg", "useDefaultValue");
        // Only data written by saveToLocalControl carries errno 0, so this check passes only after
        // an earlier successful remote fetch.
        if (errorCode != 0) {
            return false;
        }

        conInfo.mControlSource = CONTROL_FROM_LOCAL;
        conInfo.ping = sp.getInt("ping", 0);
        conInfo.frequency = sp.getInt("frequency", 2000);
        conInfo.pcntx00 = sp.getInt("pcntx00", 200);
        conInfo.sip = sp.getString("sip", "");
        conInfo.sport = sp.getInt("sport", 17000);
        conInfo.fps = sp.getInt("fps", 1);
        conInfo.fps_cycle = sp.getInt("fps_cycle", 5000);
        conInfo.lfps1 = sp.getInt("lfps1", 5);
        conInfo.lfps2 = sp.getInt("lfps2", 8);
        conInfo.lfps3 = sp.getInt("lfps3", 15);
        conInfo.cpu = sp.getInt("cpu", 1);
        conInfo.mem = sp.getInt("mem", 1);
        conInfo.cpu_cycle = sp.getInt("cpu_cycle", 5000);
        conInfo.wifi = sp.getInt("wifi", 1);
        conInfo.signal_cycle = sp.getInt("signal_cycle", 5000);
        conInfo.battery = sp.getInt("battery", 1);
        conInfo.netflow = sp.getInt("netflow", 1);
        conInfo.fcntx0 = sp.getInt("fcntx0", 20);
        conInfo.speedlist = sp.getString("speedlist", "useDefaultValue");
        return true;
    }

    //存储最新一次更新到的手游网络质量参数到本地
    private static void saveToLocalControl(ControllerInfo conInfo, SharedPreferences sp) {
        if (conInfo == null || sp == null) {
            return;
        }

        // Writes the same keys that loadFromLocalControl reads. apply updates the in-memory
        // preferences at once and writes to disk in the background, so a failed write is not
        // reported here.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("errno", conInfo.errCode);
        editor.putString("errmsg", conInfo.errMsg);
        editor.putInt("ping", conInfo.ping);
        editor.putInt("frequency", conInfo.frequency);
        editor.putInt("pcntx00", conInfo.pcntx00);
        editor.putString("sip", conInfo.sip);
        editor.putInt("sport", conInfo.sport);
        editor.putInt("fps", conInfo.fps);
        editor.putInt("fps_cycle", conInfo.fps_cycle);
        editor.putInt("lfps1", conInfo.lfps1);
        editor.putInt("lfps2", conInfo.lfps2);
        editor.putInt("lfps3", conInfo.lfps3);
        editor.putInt("cpu", conInfo.cpu);
        editor.putInt("mem", conInfo.mem);
        editor.putInt("cpu_cycle", conInfo.cpu_cycle);
        editor.putInt("wifi", conInfo.wifi);
        editor.putInt("signal_cycle", conInfo.signal_cycle);
        editor.putInt("battery", conInfo.battery);
        editor.putInt("netflow", conInfo.netflow);
        editor.putInt("fcntx0", conInfo.fcntx0);
        editor.putString("speedlist", conInfo.speedlist);
        editor.apply();
    }
}
