/*
 * Keeps at most one monitor thread per instance: each startMonitor first interrupts the previous
 * one. An interrupt ends the loop early, but the delays gathered so far are still reported.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Pings one ip with the system ping every freqMs ms for durationSec s on its own thread, then
 * reports the delays ("-1" for a lost probe) as "qosPingMonitor" and, if given, to the callback.
 */
public class PingMonitor {
    /**
     * Only the latest thread; stopMonitor clears it.
     */
    private volatile Thread worker;

    /**
     * With durationSec at 0 or below, the loop never runs and an empty "delays" is still reported.
     * A round takes the ping's own time plus freqMs, so fewer probes than durationSec*1000/freqMs
     * can be made.
     */
    public void startMonitor(final String ip, final int durationSec, final int freqMs, final String tag, final VmpCallback cb) {
        stopMonitor();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder delays = new StringBuilder();
                // The end time is fixed once, when the thread starts.
                long end = System.currentTimeMillis() + durationSec * 1000L;
                while (!Thread.currentThread().isInterrupted() && System.currentTimeMillis() < end) {
                    delays.append(pingOnce(ip)).append(' ');
                    try {
                        // An interrupt during the sleep, or one set during a ping, makes sleep
                        // throw and ends the loop.
                        Thread.sleep(freqMs);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                HashMap<String, String> report = new HashMap<>();
                report.put("ip", ip);
                report.put("qosTag", tag);
                // Read from QosService for this ip when the report is built, after the loop.
                report.put("qosUuid", String.valueOf(QosService.getInstance().getQosEventId(ip)));
                report.put("delays", delays.toString().trim());
                ReportBase.report("qosPingMonitor", report);
                if (cb != null) {
                    // The callback receives {"pingMonitor":{...}} holding the same fields as the
                    // report.
                    cb.notifySystemInfo(String.format("{\"pingMonitor\":%s}", new org.json.JSONObject(report)));
                }
            }
        }, "enq_ping_monitor");
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    /**
     * Does nothing when no monitor is running, and returns without waiting for the thread to send
     * its report.
     */
    public void stopMonitor() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** One system ping of ip: its delay in ms as ping prints it, or "-1" when it is lost. */
    public static String pingOnce(String ip) {
        Process process = null;
        try {
            // An ip containing ':' is treated as IPv6 and goes to ping6. It sends one probe (-c 1)
            // with a 1 s deadline (-w 1), and stderr is merged so error lines are read as well.
            process = new ProcessBuilder(ip.contains(":") ? "ping6" : "ping", "-c", "1", "-w", "1", ip)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                int at = line.indexOf("time=");
                if (at >= 0) {
                    // Takes the text after "time=" up to the next space, so "time=23.4 ms" gives
                    // "23.4".
                    return line.substring(at + 5).split(" ")[0];
                }
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", "ping " + ip + " failed:" + e);
        } finally {
            if (process != null) {
                // The process is destroyed whether or not its output was read to the end.
                process.destroy();
            }
        }
        // Reached when no line contains "time=" or the ping fails to run.
        return "-1";
    }
}
