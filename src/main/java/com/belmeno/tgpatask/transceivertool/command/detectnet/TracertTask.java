/*
 * Runs a traceroute-style probe towards a host named in the task's parameter map and fills a
 * result map for the report. checkParamValid must run first: it checks the map, clamps the numeric
 * options and copies host, maxHops, method, count, size, v4v6 and sensitiveInfo into fields that
 * executeTask later reads. executeTask checks the release list and the whitelist, resolves the
 * host through local DNS, keeps the first IPv4 and first IPv6 address, and calls doTraceCmd. That
 * either probes each TTL with the system ping and parses router addresses and delays from its
 * text, or, for method 6, hands the whole trace to the native layer.
 */
package com.belmeno.tgpatask.transceivertool.command.detectnet;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.SensitiveInfoMaganer;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TracertTask extends TNetCommandTask {

    /**
     * Markers searched for in lowercased ping output: the IPv4 and IPv6 expiry messages name the
     * router that dropped the probe, and the first-reply marker is used when the destination
     * itself answers.
     */
    static String rMatchTtlExceed4 = "time to live exceeded";
    static String rMatchTtlExceed6 = "time exceeded: hop limit";
    static String rMatchTtlIp = "icmp_seq=1 ttl=";
    /**
     * Set once this instance has queued its IPv6 companion task, so the "all" branch does not
     * queue another if executeTask runs again on the same object.
     */
    private  boolean  hasDevided = false;

    /**
     * Filled by checkParamValid from the data map; they keep these defaults if validation was
     * skipped or failed.
     */
    String hostParam ="";
    String v4v6Param ="";
    String sensitiveInfoParam="";
    int maxHopsParam =0;
    int methodParam =0;
    int countParam =0;
    int sizeParam  =0;
    /**
     * The incoming map is copied, so the normalising writes in checkParamValid do not reach the
     * caller's map. Every result key is pre-filled with "" so the report carries the same keys
     * even when the task stops early.
     */
    public TracertTask(String name, long taskId, String type, HashMap<String, String> data, String taskScene)
    {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;

        this.data = new HashMap<String, String>();
        this.data.putAll(data);

        this.result = new HashMap<String, String>();
        result.put("taskScene",taskScene);
        result.put("taskid",String.valueOf(taskId));

        // Each instance gets a fresh event id, including the IPv6 companion task built from this
        // one.
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type",name);
        // param info
        result.put("client_type","");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain", "");
        result.put("network_type", "");
        result.put("size", "");
        result.put("count", "");
        result.put("maxHops", "");
        result.put("method", "");

        // monitor info
        result.put("trace_info","");
        result.put("dns_resolve_time", "");

        // result msg
        result.put("event_code","");
        result.put("event_total_time","");
    }

    public String doTraceCmd(String ip, int count, int bufsize, int method, int maxhops) {
        StringBuilder tracertResult = new StringBuilder();
        if (method != 6) {
            for (int ttl = 1; ttl <= maxhops; ttl++) {
                String hopPingResult = pingCmd(1, 32, ttl, ip);//这个本身没有打印时延，不用解析时延信息
                // Output under three characters means ping produced almost nothing (pingCmd
                // returns "" when exec fails), so only the hops gathered so far are returned.
                if (hopPingResult.length() < 3) {
                    LogUtil.i("TGPATask_Task", "调用执行ping命令异常");
                    return tracertResult.toString();
                }
                String routerIp = parseIpFromPing(hopPingResult);

                String delay = "";
                // A hop with no parsable router ends the trace under method 1; any other method
                // records "***" with delay "*" and goes on to the next TTL.
                if ((routerIp == null) || (routerIp.length() == 0)) {
                    if (method == 1) {
                        break;
                    } else {
                        routerIp = "***";
                        delay = "*";
                    }
                } else {
                    String pingCmdResult = pingCmd(count, bufsize, 30, routerIp);
                    delay = parseDelayFromPing(pingCmdResult);
                }

                tracertResult.append(String.format(Locale.ENGLISH, "%d %s %s;", ttl, routerIp, delay));
                // parseIpFromPing lowercases the output, so a case-insensitive comparison lets an
                // IPv6 target written with uppercase hex digits still end the loop.
                if (routerIp.compareToIgnoreCase(ip) == 0) {
                    break;
                }
            }
        } else {
            // Method 6 passes a zeroed buffer of bufsize bytes, count, maxhops and the literals 10
            // and 300 to the native tracert, and its returned text is used unchanged.
            String nativeCmdTraceResult = NativeManager.getInstance().tracert(ip, new byte[bufsize], count, 10, 300, maxhops);
            tracertResult.append(nativeCmdTraceResult);
        }
        return tracertResult.toString();
    }

    /**
     * Collects the token after "time=" from each line that also holds "icmp_seq=" and "ttl=",
     * joined by spaces. Example: "icmp_seq=1 ttl=64 time=1.23 ms" and "icmp_seq=2 ttl=64 time=1.40
     * ms" give "1.23 1.40". Null, empty or reply-free output gives ""; an exception keeps the
     * values found before it.
     */
    private String parseDelayFromPing(String pingCmdResult) {
        String delay ="";
        if ((null != pingCmdResult) && (pingCmdResult.length() > 0)) {
            try {
                pingCmdResult = pingCmdResult.toLowerCase();
                String[] pingCmdResults = pingCmdResult.split("\\n");
                for (String line : pingCmdResults)
                {
                    if(line.contains("icmp_seq=") && line.contains("ttl=") && line.contains("time="))
                    {
                        String parts[] = line.split("time=");
                        String time = parts[1].split(" ")[0];
                        // The first append leaves a leading space, which trim removes on return.
                        delay = String.format("%s %s",delay,time);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return delay.trim();
    }

    private String parseIpFromPing(String pingResult) {
        String nextRouter = "";
        if ((null != pingResult) && (pingResult.length() > 0)) {
            try {
                pingResult = pingResult.toLowerCase();
                if (pingResult.contains(rMatchTtlExceed4)) {
                    String[] results = pingResult.split(rMatchTtlExceed4)[0].split("\n");
                    if (results.length > 0) {
                        nextRouter = results[results.length - 1].split(":")[0].split(" ")[1];
                    }
                }
                else if (pingResult.contains(rMatchTtlExceed6)) {
                    // IPv6 addresses contain colons, so this branch takes the second word of the
                    // trimmed last line without cutting at ":", e.g. "from fe80::1 icmp_seq=1"
                    // gives "fe80::1".
                    String[] results = pingResult.split(rMatchTtlExceed6)[0].split("\n");
                    if (results.length > 0) {
                        nextRouter = results[results.length - 1].trim().split(" ")[1];
                    }
                }
                else if (pingResult.contains("time=")) {
                    if (pingResult.contains(rMatchTtlIp)) {
                        String[] results = pingResult.split(rMatchTtlIp)[0].split("\n");
                        if (results.length > 0) {
                            String[] ipcontent = results[results.length - 1].trim().split(" ");
                            nextRouter = ipcontent[ipcontent.length - 1];
                            if (nextRouter.endsWith(":")) {
                                nextRouter = nextRouter.substring(0, nextRouter.length() - 1);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return nextRouter;
    }

    private String pingCmd(int count, int size, int ttl, String ip) {
        StringBuilder cmdResult = new StringBuilder();
        ArrayList<String> commands = new ArrayList<>();
        String cmd = "ping";
        // A colon in the address picks ping6, so IPv6 literals get the IPv6 tool.
        if (ip.contains(":")) {
            cmd = "ping6";
        } else {
            cmd = "ping";
        }
        // 强制停止，执行 ,count的次数，每包大小为size，时间间隔0.2s，超时时间为1s(失败or成功)，ttl为指定ttl
        commands.add(cmd);
        commands.add("-c");
        commands.add(String.valueOf(count));
        commands.add("-s");
        commands.add(String.valueOf(size));
        commands.add("-i");
        commands.add("0.2");
        commands.add("-w");
        commands.add("1");
        commands.add("-t");
        commands.add(String.valueOf(ttl));
        commands.add(ip);

        InputStreamReader output = null;
        Process process = null;
        Reader reader = null;

        try {
            // The arguments go in as an array, so the host string is passed to ping as a single
            // argument.
            process = Runtime.getRuntime().exec(commands.toArray(new String[0]));

            String line;
            // Standard error is read to its end before standard output, so error text comes first
            // in the combined string the parsers search. On any exec or read failure the text
            // gathered so far, possibly "", is returned.
            LineNumberReader errorReader = new LineNumberReader(new InputStreamReader(process.getErrorStream()));
            reader = errorReader;
            while ((line = errorReader.readLine()) != null) {
                cmdResult.append(line + "\n");
            }

            output = new InputStreamReader(process.getInputStream());
            reader = new LineNumberReader(output);
            while ((line = ((LineNumberReader) reader).readLine()) != null) {
                cmdResult.append(line).append("\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // reader points to whichever LineNumberReader was opened last, so when both were
            // opened only the stdout reader is closed here.
            try {
                if (output != null) {
                    output.close();
                }

                if (process != null) {
                    process.destroy();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cmdResult.toString();
    }

    /**
     * Returns false only when data is null, "type" is missing, or "host" is missing or empty.
     * Missing, non-numeric or out-of-range numbers are replaced by defaults in both the fields and
     * data, and each replacement is noted in "fixedParam" with no separator, e.g. maxHops "50" and
     * a missing count, with valid method and size, give "maxHops:30count:3".
     */
    @Override
    public boolean checkParamValid()
    {
        if(null == this.data)
        {
            return  false;
        }

        //params check
        do {
            if (!this.data.containsKey("type")) {
                break;
            }

            if (!this.data.containsKey("host") || this.data.get("host") == null || this.data.get("host").length() < 1) {
                break;
            }
            this.hostParam = this.data.get("host");

            StringBuilder fixedParamDescribe = new StringBuilder();
            try {
                // Accepted ranges: maxHops 1 to 32, else 30; method 1 to 9, else 1; count 1 to 10,
                // else 3; size 1 to 1500, else 16. Integer.parseInt on a missing key throws and
                // takes the default path.
                maxHopsParam = Integer.parseInt(this.data.get("maxHops"));
                if ((maxHopsParam > 32) || (maxHopsParam < 1)) {
                    maxHopsParam = 30;
                    this.data.put("maxHops", String.valueOf(maxHopsParam));
                    fixedParamDescribe.append("maxHops:30");
                }
            } catch (Exception e) {
                maxHopsParam = 30;
                this.data.put("maxHops", String.valueOf(maxHopsParam));
                fixedParamDescribe.append("maxHops:30");
            }

            try {
                methodParam = Integer.parseInt(this.data.get("method"));
                if ((methodParam > 9) || (methodParam < 1)) {
                    this.methodParam = 1;
                    this.data.put("method", String.valueOf(methodParam));
                    fixedParamDescribe.append("method:1");
                }
            } catch (Exception e) {
                this.methodParam = 1;
                this.data.put("method", String.valueOf(methodParam));
                fixedParamDescribe.append("method:1");
            }

            try {
                countParam = Integer.parseInt(this.data.get("count"));
                if ((countParam > 10) || (countParam < 1)) {
                    this.countParam = 3;
                    this.data.put("count", String.valueOf(countParam));
                    fixedParamDescribe.append("count:3");
                }
            } catch (Exception e) {
                this.countParam = 3;
                this.data.put("count", String.valueOf(countParam));
                fixedParamDescribe.append("count:3");
            }

            try {
                sizeParam = Integer.parseInt(this.data.get("size"));
                if ((sizeParam > 1500) || (sizeParam < 1)) {
                    sizeParam = 16;
                    this.data.put("size", String.valueOf(sizeParam));
                    fixedParamDescribe.append("size:16");
                }
            } catch (Exception e) {
                sizeParam = 16;
                this.data.put("size", String.valueOf(sizeParam));
                fixedParamDescribe.append("size:16");
            }

            // v4v6 falls back to "all" and sensitiveInfo to "", so both fields are non-null after
            // a successful check.
            if (!this.data.containsKey("v4v6") || this.data.get("v4v6") == null) {
                this.data.put("v4v6", "all");
            }
            v4v6Param = this.data.get("v4v6");

            if (!this.data.containsKey("sensitiveInfo") || this.data.get("sensitiveInfo") == null) {
                this.data.put("sensitiveInfo", "");
            }
            sensitiveInfoParam =this.data.get("sensitiveInfo");

            this.result.put("fixedParam",fixedParamDescribe.toString());

            return true;
        } while (false);

        return false;
    }

    /**
     * Must follow a successful checkParamValid, since every probe option comes from the fields it
     * fills. A type missing from the release list or a host failing the whitelist breaks out
     * early; the release-list path sets errorCode but leaves status unchanged.
     */
    @Override
    public void executeTask()
    {
        long  beginTime = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(),beginTime));
        
        try
        {
            do
            {
                try {
                    this.result.put("size", data.get("size"));
                    this.result.put("count", data.get("count"));
                    this.result.put("method", data.get("method"));
                    this.result.put("maxHops", data.get("maxHops"));
                    this.result.put("domain", hostParam);
                    this.result.put("network_type",TransceiverManager.getInstance().netaccesstype);
                    this.result.put("client_type",TransceiverManager.getInstance().netprottype);

                    // The comma-separated sensitiveInfo names are passed to getGdprInfo, and its
                    // returned map is merged over the result.
                    HashMap<String, String> gdprInfo = SensitiveInfoMaganer.getGdprInfo(sensitiveInfoParam.split(","));
                    this.result.putAll(gdprInfo);

                    if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(this.type)) {
                        LogUtil.e("TGPATask_Task", String.format("forbidden task type %s",this.name));
                        this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                        break;
                    }

                    if (!TransceiverManager.getInstance().getBaseConfig().checkDetectValidByWhiteList(hostParam)) {
                        LogUtil.e("TGPATask_Task", String.format("Taskid=%d Failed: checkDetectValidByWhiteList false", taskID));
                        this.status = TaskStatus.FAILED.getKey();
                        this.errorCode = ErrorCode.ERROR_IP_NOT_IN_WHITELIST.getKey();
                        break;
                    }

                    // dns_resolve_time counts only the milliseconds spent in local resolution.
                    long dnsBeginTime = System.currentTimeMillis();
                    ArrayList<String> dnsIps = NetUtil.getIPByLocalDns(hostParam);
                    this.result.put("dns_resolve_time",String.valueOf(System.currentTimeMillis() - dnsBeginTime));
                    String ipv4 = null;
                    String ipv6 = null;
                    // Only the first address of each family, in resolver order, is kept; further
                    // addresses of the same family are ignored.
                    for(int i=0;i<dnsIps.size();i++)
                    {
                        if(InetAddress.getByName(dnsIps.get(i)) instanceof Inet6Address)
                        {
                            if(ipv6 == null)
                            {
                                ipv6 = dnsIps.get(i);
                            }
                        }
                        else if(InetAddress.getByName(dnsIps.get(i)) instanceof Inet4Address)
                        {
                            if(ipv4 == null)
                            {
                                ipv4 = dnsIps.get(i);
                            }
                        }
                    }

                    LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s", this.taskID,ipv4,ipv6,v4v6Param));

                    //双触发流程：任务中含有ipv4和ipv6，则默认只执行ipv4的，然后补充一条记录
                    String finalResult = "";
                    if(this.v4v6Param.compareToIgnoreCase("all") == 0)
                    {
                        if(ipv4!=null)
                        {
                            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                            this.result.put("server_addr", ipv4);
                            this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                            this.result.put("client_iptype", "4");
                            finalResult = doTraceCmd(ipv4, countParam, sizeParam, methodParam,maxHopsParam);
                        }
                        //如果同时有ipv4和ipv6，则同时投递一条ipv6请求
                        if(ipv6!=null && (!hasDevided))
                        {
                            // With only an IPv6 address, "all" mode traces it here. With both, a
                            // copy of data with v4v6 set to "v6" is queued under the same name and
                            // task id, so that copy runs only the IPv6 branch and never queues
                            // again.
                            if(ipv4 == null)
                            {
                                this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                                this.result.put("server_addr", ipv6);
                                this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                                this.result.put("client_iptype", "6");
                                finalResult = doTraceCmd(ipv6, countParam, sizeParam, methodParam,maxHopsParam);
                            }
                            else {
                                //补发一个任务，来支持ipv6下的探测
                                HashMap<String, String> param = new HashMap<String, String>(this.data);
                                param.put("v4v6", "v6");
                                TransceiverManager.getInstance().addTaskList(-1, new TracertTask(this.name, this.taskID, "tracert", param,taskScene));
                                LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "Taskid=%d Host %s has v6 ip,so auto add a new task:ipv4=%s,ipv6=%s,v4v6=%s", this.taskID, hostParam, ipv4, ipv6, v4v6Param));
                                this.hasDevided = true;
                            }
                        }
                    }
                    else if(this.v4v6Param.compareToIgnoreCase("v6") == 0)
                    {
                        if(ipv6!=null)
                        {
                            this.result.put("client_addr", TransceiverManager.getInstance().localIp6);
                            this.result.put("server_addr", ipv6);
                            this.result.put("local_dns", TransceiverManager.getInstance().localDns6);
                            this.result.put("client_iptype", "6");
                            finalResult = doTraceCmd(ipv6, countParam, sizeParam, methodParam,maxHopsParam);
                        }
                    }
                    else if(this.v4v6Param.compareToIgnoreCase("v4") == 0)
                    {
                        if(ipv4!=null)
                        {
                            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
                            this.result.put("server_addr", ipv4);
                            this.result.put("local_dns", TransceiverManager.getInstance().localDns4);
                            this.result.put("client_iptype", "4");
                            finalResult = doTraceCmd(ipv4, countParam, sizeParam, methodParam,maxHopsParam);
                        }
                    }
                    // If the requested family did not resolve, or v4v6 holds another value,
                    // trace_info stays "" while status is still DONE.
                    this.result.put("trace_info",finalResult);
                    this.status = TaskStatus.DONE.getKey();
                }
                catch (Exception ex)
                {
                    // An exception from resolution, address parsing or manager calls marks the
                    // task failed with the unknown-error code instead of propagating.
                    this.status =  TaskStatus.FAILED.getKey();
                    this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                    LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH,"Taskid=%d Fail:%s", this.taskID, ex.toString()));
                }
            }
            while (false);
        }
        finally
        {
            LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"Taskid=%d End! ",this.taskID));

            // The finally block runs on every path, including the early breaks, so event_code and
            // the elapsed milliseconds since beginTime are always recorded.
            this.result.put("event_code",String.valueOf(errorCode));
            long finishTimeStamp = System.currentTimeMillis();
            this.result.put("event_total_time",String.valueOf(finishTimeStamp-beginTime));
        }
    }
}
