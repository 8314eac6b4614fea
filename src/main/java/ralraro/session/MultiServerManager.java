/*
 * Picks which server endpoints a session should try on the current network. getAll rebuilds the
 * TCP and HTTP candidate lists from ports, carrier, WiFi and configured IPs. It then returns
 * either the single remembered recent server or a parallel batch. query hands out the next
 * candidates after a failure by advancing per-list cursors shared with getAll, so getAll must run
 * before query because the lists start empty. insert remembers a working endpoint in memory and
 * persists it under a key for the current network, and loadRecentServers reads it back when getAll
 * sees the network type or WiFi BSSID change.
 */
package ralraro.session;

import ralraro.config.ConfigManager;
import ralraro.config.NetworkDefaults;
import ralraro.config.ServerAddress;
import ralraro.log.WnsLogger;
import ralraro.network.CarrierType;
import ralraro.network.NetworkType;
import ralraro.network.NetworkUtil;
import ralraro.network.WifiAccessPoint;
import ralraro.thread.UploadHttpClient.ProxyConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class MultiServerManager extends Store {
    private static MultiServerManager instance;
    /**
     * Ports used for every fallback, primary and secondary entry; loadPorts keeps it non-empty,
     * using four defaults when the config is absent on first load or unparsable.
     */
    private int ports[] = null; //默认端口列表
    private String lastBssid = null; //上次连接的WiFi标识
    private int cdnPort = 80;   //CDN端口配置
    /**
     * Endpoint remembered as working on the current network, stored by insert with type 3 or read
     * back by loadRecentServers; null when none is known.
     */
    private ProxyEndpoint recentTcpServer = null;
    private ProxyEndpoint recentHttpServer = null;
    /**
     * Save time of the loaded profile; only loadRecentServers sets it, and isEmpty measures age
     * from it.
     */
    private long lastUpdateTime = 0;    //最近服务器的保存时间
    /**
     * Network type seen on the previous getAll; a difference triggers reloading the recent servers
     * and server IPs.
     */
    private String networkType = NetworkType.NONE.getValue();
    private int tcpParallelCount = 2;   //tcp前几个服务器
    private int httpParallelCount = 2;  //http前几个服务器
    private String fallbackIp = null;   //托底IP
    private String primaryIp = null;    //第一服务器,获取不到时用托底IP
    private String secondaryIp = null;  //第二服务器,
    private String cdnHost = null;  //CDN的域名
    private List tcpServers = null; //tcp候选服务器列表
    private List httpServers = null;    //http候选服务器列表
    /**
     * Cursor into tcpServers: buildTcpServers resets it to 0, nextTcpServer advances it, and
     * reaching the list size means no TCP candidate is left; httpIndex works the same way for
     * httpServers.
     */
    private int tcpIndex = 0;
    private int httpIndex = 0;
    /**
     * Flag from the last getAll call; when true, getAll skips the recent-server shortcut and
     * insert re-saves even an endpoint matching the recent one.
     */
    private boolean isBackground = false;

    /**
     * Reads the parallel counts and ports from config; a missing primary or secondary address
     * falls back to the default IP, and when both are missing they are equal, so no secondary
     * entries get added. The candidate lists stay empty until getAll builds them.
     */
    private MultiServerManager() { //创建的时候初始化tcp和http服务器列表
        loadPorts();
        tcpParallelCount = (int) ConfigManager.getInstance().getConfigStore().getLong("TcpParallelConnCount");
        httpParallelCount = (int) ConfigManager.getInstance().getConfigStore().getLong("HttpParallelConnCount");
        tcpServers = new ArrayList();
        httpServers = new ArrayList();
        tcpIndex = 0;
        httpIndex = 0;
        fallbackIp = NetworkDefaults.getDefaultIp();

        ServerAddress primaryAddress = ConfigManager.getInstance().getBizHelper().getPrimaryServer();
        primaryIp = primaryAddress == null ? NetworkDefaults.getDefaultIp() : primaryAddress.getIp();

        ServerAddress secondaryAddress = ConfigManager.getInstance().getBizHelper().getSecondaryServer();
        secondaryIp = secondaryAddress == null ? NetworkDefaults.getDefaultIp() : secondaryAddress.getIp();

        cdnHost = NetworkDefaults.getCdnHost();

        recentTcpServer = null;
        recentHttpServer = null;

        isBackground = false;
    }

    /**
     * Creates the single instance lazily under the class lock and returns it as its Store base
     * type.
     */
    public static synchronized Store getInstance() {
        if (instance == null) instance = new MultiServerManager();
        return instance;
    }

    /**
     * Rebuilds the TCP candidates in trying order, each with protocol 1 and type 1, 4 or 5. The
     * primary IP on each port comes first for the three listed carriers; otherwise, on WiFi, one
     * configured WiFi server comes first. Then follow the fallback IP on each port and the
     * secondary IP on each port. Example: another carrier, no WiFi, four ports and a secondary
     * equal to the primary give just the four fallback entries.
     */
    private void buildTcpServers() {    //生成tcp服务器列表加入缓存
        ProxyEndpoint profile = null;
        tcpServers.clear();
        tcpIndex = 0;
        if (NetworkUtil.getCarrier().getValue() == CarrierType.CHINA_MOBILE.getValue() ||
                NetworkUtil.getCarrier().getValue() == CarrierType.CHINA_UNICOM.getValue() ||
                NetworkUtil.getCarrier().getValue() == CarrierType.CHINA_TELECOM.getValue()) {
            //如果是中国移动 中国联通 还是中国电信使用第一服务器
            for (int i = 0; i < ports.length; i++) {
                profile = new ProxyEndpoint(primaryIp, ports[i], 1, 1);
                tcpServers.add(profile);
            }
        } else {    //如果不是这三家就用其他的服务器
            if (NetworkUtil.isWifi()) {    //WiFi网络下
                ServerAddress address = ConfigManager.getInstance().getBizHelper().getWifiServer();
                if (address != null) { //ip不等于空的时候
                    profile = new ProxyEndpoint(address.ip, address.port, 1, 1);
                    tcpServers.add(profile);    //添加到tcp缓存列表
                }
            }
        }

        for (int i = 0; i < ports.length; i++) {
            profile = new ProxyEndpoint(fallbackIp, ports[i], 1, 4);
            tcpServers.add(profile);    //托底服务器列表
        }
        // Skipped when the secondary is null or equals the primary, so one address is not listed
        // twice under both roles.
        if (secondaryIp != null && !secondaryIp.equals(primaryIp)) {
            for (int i = 0; i < ports.length; i++) {
                profile = new ProxyEndpoint(secondaryIp, ports[i], 1, 5);
                tcpServers.add(profile);    //第二服务器列表
            }
        }
    }

    /**
     * Same order as buildTcpServers but with protocol 2, plus one final CDN entry of type 6 on
     * cdnPort, so the list holds at least ports.length + 1 entries.
     */
    private void buildHttpServers() {   //生成http的服务器列表
        ProxyEndpoint profile = null;
        httpServers.clear();
        httpIndex = 0;
        if (NetworkUtil.getCarrier().getValue() == CarrierType.CHINA_MOBILE.getValue() ||
                NetworkUtil.getCarrier().getValue() == CarrierType.CHINA_UNICOM.getValue() ||
                NetworkUtil.getCarrier().getValue() == CarrierType.CHINA_TELECOM.getValue()) {
            for (int i = 0; i < ports.length; i++) {
                profile = new ProxyEndpoint(primaryIp, ports[i], 2, 1);
                httpServers.add(profile);
            }
        } else {
            if (NetworkUtil.isWifi()) {
                ServerAddress address = ConfigManager.getInstance().getBizHelper().getWifiServer();
                if (address != null) {
                    profile = new ProxyEndpoint(address.ip, address.port, 2, 1);
                    httpServers.add(profile);
                }
            }
        }
        for (int i = 0; i < ports.length; i++) {
            profile = new ProxyEndpoint(fallbackIp, ports[i], 2, 4);
            httpServers.add(profile);
        }
        if (secondaryIp != null && !secondaryIp.equals(primaryIp)) {
            for (int i = 0; i < ports.length; i++) {
                profile = new ProxyEndpoint(secondaryIp, ports[i], 2, 5);
                httpServers.add(profile);
            }
        }
        profile = new ProxyEndpoint(cdnHost, cdnPort, 2, 6);
        httpServers.add(profile);
    }

    /**
     * Drops the first candidate matching a remembered server, so that after getAll returns the
     * remembered one alone, later query calls do not hand the same endpoint out again. Each recent
     * server is checked only against its own protocol's list.
     */
    private void removeRecentServers() {    //从候选列表中去掉最近的服务器
        if (recentTcpServer != null && recentTcpServer.getProtocol() == 1) {
            for (int i = 0; i < tcpServers.size(); i++) {
                if (recentTcpServer.matches((ProxyEndpoint) tcpServers.get(i))) {
                    tcpServers.remove(i);
                    break;
                }
            }
        }

        if (recentHttpServer != null && recentHttpServer.getProtocol() == 2) {
            for (int i = 0; i < httpServers.size(); i++) {
                if (recentHttpServer.matches((ProxyEndpoint) httpServers.get(i))) {
                    httpServers.remove(i);
                    break;
                }
            }
        }
    }

    //暴露在外面的方法,获取全部
    @Override
    public ProxyEndpoint[] getAll(boolean background) {
        // If the network type changed, or on the same WiFi the BSSID changed, reload the
        // remembered servers for the new network and re-read the primary and secondary IPs before
        // building the lists.
        String currentNetworkType = NetworkUtil.getNetworkType();
        if (!networkType.equalsIgnoreCase(currentNetworkType)) {
            networkType = currentNetworkType;
            loadRecentServers();

            ServerAddress primaryAddress = ConfigManager.getInstance().getBizHelper().getPrimaryServer();
            primaryIp = primaryAddress == null ? NetworkDefaults.getDefaultIp() : primaryAddress.getIp();

            ServerAddress secondaryAddress = ConfigManager.getInstance().getBizHelper().getSecondaryServer();
            secondaryIp = secondaryAddress == null ? NetworkDefaults.getDefaultIp() : secondaryAddress.getIp();
        } else {
            if (NetworkUtil.isWifi()) {
                String bssid = WifiAccessPoint.getBssid();
                if (bssid != null && !bssid.equals(lastBssid)) {
                    lastBssid = WifiAccessPoint.getBssid();
                    loadRecentServers();

                    ServerAddress primaryAddress = ConfigManager.getInstance().getBizHelper().getPrimaryServer();
                    primaryIp = primaryAddress == null ? NetworkDefaults.getDefaultIp() : primaryAddress.getIp();

                    ServerAddress secondaryAddress = ConfigManager.getInstance().getBizHelper().getSecondaryServer();
                    secondaryIp = secondaryAddress == null ? NetworkDefaults.getDefaultIp() : secondaryAddress.getIp();
                }
            }
        }

        // Ports and lists are rebuilt on every call, which also resets both cursors to 0, so each
        // getAll starts candidate iteration afresh.
        loadPorts();

        buildTcpServers();
        buildHttpServers();

        this.isBackground = background;
        // In the foreground a remembered TCP server wins over a remembered HTTP one and is
        // returned alone; background calls always take the parallel batch below.
        if (!this.isBackground) {
            removeRecentServers();

            if (recentTcpServer != null) {    //获取缓存的服务器信息
                //using recently tcp server currently
                ProxyEndpoint[] serversl = new ProxyEndpoint[1];
                serversl[0] = recentTcpServer;
                WnsLogger.info("MutiServerManager", "reset isBackGroud = " + isBackground + ",has recently tcp server" + recentTcpServer);
                return serversl;
            }
            if (recentHttpServer != null) {
                //using recently http server currently
                ProxyEndpoint[] serversl = new ProxyEndpoint[1];
                serversl[0] = recentHttpServer;
                WnsLogger.info("MutiServerManager", "reset isBackGroud = " + isBackground + ",has recently http server" + recentHttpServer);
                return serversl;
            }
        }
        //没有最近的服务器时取前几个tcp和http服务器
        ProxyEndpoint[] servers = new ProxyEndpoint[tcpParallelCount + httpParallelCount];
        // Batch of tcpParallelCount TCP plus httpParallelCount HTTP candidates from the list
        // heads. Example with counts 2 and 2, another carrier, no WiFi and the default ports:
        // fallback ports 80 and 443 over TCP, then the same two over HTTP. TCP slots past the end
        // of the list come back null.
        for (int i = 0; i < tcpParallelCount; i++) {
            servers[i] = nextTcpServer();
        }
        for (int i = 0; i < httpParallelCount; i++) {
            // HTTP slots read the list directly rather than through nextHttpServer, still
            // advancing httpIndex past them for later query calls.
            servers[tcpParallelCount + i] = (ProxyEndpoint) httpServers.get(httpIndex++);
        }

        for (int i = 0; i < servers.length; i++) {
            WnsLogger.info("MutiServerManager", "reset isBackGroud = " + isBackground + ",has no recently server, so try "
                    + tcpParallelCount + "+" + httpParallelCount + ",server No." + i + ":" + servers[i]);
        }
        return servers;
    }

    /**
     * Reports whether the remembered servers have aged past their refresh interval: false when
     * none is remembered; with only an HTTP server the limit is NoneTcpRetryInterval, otherwise
     * UpdateOptimumIpInterval. Example: a TCP server saved 10 minutes ago with a 5 minute
     * UpdateOptimumIpInterval gives true.
     */
    @Override
    public boolean isEmpty() {  //最近的服务器是否已超过重试间隔
        if (recentTcpServer == null && recentHttpServer == null) return false;
        else {
            long now = System.currentTimeMillis();
            if (recentTcpServer == null) {
                if (now - lastUpdateTime >= ConfigManager.getInstance().getConfigStore().getLong("NoneTcpRetryInterval"))
                    return true;
            } else {
                if (now - lastUpdateTime >= ConfigManager.getInstance().getConfigStore().getLong("UpdateOptimumIpInterval"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the next endpoints to try after currentServerProfile failed; reason is only logged.
     * Results come from the cursors left by getAll, so repeated failures walk further down the
     * lists, and null means nothing to try, no input or no network.
     */
    @Override
    public ProxyEndpoint[] query(ProxyEndpoint currentServerProfile, int reason) { //获取下一批要尝试的服务器
        if (currentServerProfile == null) {
            WnsLogger.error("MutiServerManager", "getNext serverProfile == null!!!");
            return null;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            WnsLogger.error("MutiServerManager", "getNext Network is not available!!!");
            return null;
        }

        WnsLogger.info("MutiServerManager", "getNext failserver info:" + currentServerProfile + ",failReason = " + reason);

        if (currentServerProfile.getProtocol() == 1) {    //当前服务器是TCP的时候
            // Types 3 and 8 take the batch path; 3 is the type insert gives remembered servers, so
            // a failed remembered TCP server opens a fresh parallel batch instead of a single next
            // entry.
            if (currentServerProfile.getType() == 3 ||
                    currentServerProfile.getType() == 8) {
                //最近的tcp服务器连接失败
                if (recentHttpServer != null) { //缓存服务器不是空
                    // The remembered HTTP server fills the last slot in place of fresh HTTP
                    // candidates; any TCP slot past the end of the list is null.
                    ProxyEndpoint[] servers = new ProxyEndpoint[tcpParallelCount + 1];//tcp并发数+最近的http服务器

                    for (int i = 0; i < tcpParallelCount; i++)
                        servers[i] = nextTcpServer();

                    servers[tcpParallelCount] = recentHttpServer;

                    for (int i = 0; i < servers.length; i++)
                        WnsLogger.info("MutiServerManager", "getNext recently tcp failed,and has rencently http server,so try "
                                + tcpParallelCount + "+1"
                                + ", server No." + i + ":" + servers[i]);
                    return servers;
                } else {
                    ProxyEndpoint[] servers = new ProxyEndpoint[tcpParallelCount + httpParallelCount];
                    for (int i = 0; i < tcpParallelCount; i++)
                        servers[i] = nextTcpServer();

                    for (int i = 0; i < httpParallelCount; i++)
                        servers[tcpParallelCount + i] = nextHttpServer();

                    for (int i = 0; i < servers.length; i++)
                        WnsLogger.info("MutiServerManager", "getNext recently tcp failed,and has no rencently http server,so try "
                                + tcpParallelCount + "+" + httpParallelCount
                                + ", server No." + i + ":" + servers[i]);
                    return servers;
                }
            } else {
                // An ordinary TCP failure moves to the single next TCP candidate; once the cursor
                // is at the end, null ends the TCP attempts.
                if (tcpIndex == tcpServers.size()) {
                    //处理一下没有服务器可以尝试的问题
                    WnsLogger.info("MutiServerManager", "getNext no tcp server to try");
                    return null;
                }
                ProxyEndpoint[] servers = new ProxyEndpoint[1];
                servers[0] = nextTcpServer();

                WnsLogger.info("MutiServerManager", "getNext get tcp server," + servers[0]);
                return servers;
            }
        } else if (currentServerProfile.getProtocol() == 2) { //如果是http就取下一个http服务器
            // A failed HTTP server of type 3 or 8 gets httpParallelCount further HTTP candidates,
            // some of which may be null once the list runs out.
            if (currentServerProfile.getType() == 3 ||
                    currentServerProfile.getType() == 8) {
                ProxyEndpoint[] servers = new ProxyEndpoint[httpParallelCount];
                for (int i = 0; i < httpParallelCount; i++)
                    servers[i] = nextHttpServer();
                for (int i = 0; i < servers.length; i++)
                    WnsLogger.info("MutiServerManager", "getNext recently http failed,so try "
                            + httpParallelCount + " http server"
                            + ", server No." + i + ":" + servers[i]);
                return servers;
            } else {
                // On a WAP network the same HTTP endpoint is retried once through the configured
                // proxy; the profile is modified in place, so when it fails again its proxy IP is
                // set and the next branch moves on to a new candidate.
                if (NetworkUtil.isWap() && currentServerProfile.getProxyIp() == null) {
                    //wap网络下改走代理重试
                    currentServerProfile.setProxyIp(ProxyConfig.getProxyHost());
                    currentServerProfile.setProxyPort(ProxyConfig.getProxyPort());
                    ProxyEndpoint[] servers = new ProxyEndpoint[1];
                    servers[0] = currentServerProfile;
                    WnsLogger.info("MutiServerManager", "getNext http server failed,and is wap network,so try "
                            + " :" + currentServerProfile);
                    return servers;
                } else {
                    if (httpIndex == httpServers.size()) {
                        //处理一下没有服务器可以尝试的问题
                        WnsLogger.info("MutiServerManager", "getNext no http server to try");
                        return null;
                    }
                    ProxyEndpoint[] servers = new ProxyEndpoint[1];
                    servers[0] = nextHttpServer();

                    WnsLogger.info("MutiServerManager", "getNext get http server," + servers[0]);
                    return servers;
                }
            }
        }
        // Protocols other than 1 (TCP) and 2 (HTTP) give no candidates.
        return null;
    }

    /**
     * Key under which remembered servers are stored: the APN on mobile, the BSSID on WiFi, a fixed
     * string on ethernet, and null otherwise.
     */
    private String getNetworkKey() {    //获取网络ID
        String networkKey = null;
        if (NetworkUtil.isMobile()) {    //移动网络用APN作为key
            networkKey = NetworkUtil.getApn();
        } else if (NetworkUtil.isWifi()) {
            networkKey = WifiAccessPoint.getBssid();
        } else if (NetworkUtil.isEthernet()) {
            networkKey = "ethernet";    //有线网络
        } else {
            WnsLogger.info("MutiServerManager", "Network(" + NetworkUtil.getNetworkTypeName() +
                    ") is unkown,so donot save recently IP");
        }

        // That literal BSSID also yields null, so insert and loadRecentServers neither save nor
        // load anything for it.
        if ("00:00:00:00:00:00".equals(networkKey)) {
            return null;
        }

        return networkKey;
    }


    /**
     * Remembers a working endpoint as the recent server of its protocol and persists both recent
     * servers under the current network key. Returns true when saved, or in the foreground when
     * the endpoint already matches the recent one; false for null, type 7, other protocols or no
     * key.
     */
    @Override
    public boolean insert(ProxyEndpoint endpoint) { //重写父类的方法，插入
        if (endpoint == null || endpoint.getType() == 7) //如果插入的对象为空，或者类型为7
            return false;

        endpoint.setSourceIp(com.tencent.wns.network.a.a().a(endpoint.getSourceIp()));
        if (endpoint.getProtocol() == 1) {
            // Returning early avoids rewriting storage with an unchanged server; in the background
            // the save happens regardless.
            if (!isBackground && recentTcpServer != null && recentTcpServer.matches(endpoint)) return true;

            // A copy typed 3 is kept, which is how query later recognises a failure of the
            // remembered server.
            recentTcpServer = new ProxyEndpoint(endpoint.getSourceIp(), endpoint.getSourcePort(),
                    endpoint.getProxyIp(), endpoint.getProxyPort(),
                    endpoint.getProtocol(), 3);
        } else if (endpoint.getProtocol() == 2) {
            if (!isBackground && recentHttpServer != null && recentHttpServer.matches(endpoint)) return true;

            recentHttpServer = new ProxyEndpoint(endpoint.getSourceIp(), endpoint.getSourcePort(),
                    endpoint.getProxyIp(), endpoint.getProxyPort(),
                    endpoint.getProtocol(), 3);
        } else {
            return false;
        }

        // The in-memory recent server is already updated above, so it takes effect for this
        // session even when no key exists and false is returned.
        String key = getNetworkKey();
        if (key == null) {
            WnsLogger.error("MutiServerManager", "save key == null!!!");
            return false;
        }

        WnsLogger.info("MutiServerManager", "save key = " + key + ", server profile = " + endpoint);

        ProfileStore storage = new ProfileStore();
        ProfileEntry profile = storage.load(key);
        if (profile == null)
            profile = new ProfileEntry();

        // Both server slots are written from memory, so the stored entry for the other protocol
        // becomes whatever is currently remembered, possibly null.
        profile.setTcpServer(recentTcpServer);
        profile.setHttpServer(recentHttpServer);
        profile.setSaveTime(System.currentTimeMillis());
        storage.save(key, profile);
        return true;
    }

    /**
     * Clears the remembered servers first so that a network without a stored profile never
     * inherits the previous network's servers; lastUpdateTime changes only when a profile is
     * found.
     */
    private void loadRecentServers() {  //加载最近的服务器，读取insert保存的对象
        recentTcpServer = null;
        recentHttpServer = null;

        String key = getNetworkKey();
        if (key == null) {
            WnsLogger.error("MutiServerManager", "updateRecentlyServerProfile key == null!!!");
            return;
        }

        WnsLogger.info("MutiServerManager", "updateRecentlyServerProfile key = " + key);

        ProfileStore storage = new ProfileStore();
        ProfileEntry profile = storage.load(key);
        if (profile != null) {
            recentTcpServer = profile.getTcpServer();
            recentHttpServer = profile.getHttpServer();
            lastUpdateTime = profile.getSaveTime();
        }
    }

    /**
     * Parses the comma-separated accPort config into ports. Example: "80,443" gives [80, 443],
     * while "80,abc" and "80, 443" both make Integer.parseInt throw, the latter because of the
     * space, so both give the defaults 80, 443, 8080 and 14000.
     */
    private void loadPorts() {  //加载接入端口
        String accPortStr = (String) ConfigManager.getInstance().getConfigStore()
                .getValue("accPort", null);
        boolean flag = true;
        String[] strs = null;
        int[] temp = ports;
        if (accPortStr != null) {
            try {
                strs = accPortStr.split(",");
                flag = true;
            } catch (PatternSyntaxException e) {
                flag = false;
            }
            if (strs != null) {
                temp = new int[strs.length];
                int j = 0;
                for (String s : strs) {
                    try {
                        temp[j++] = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        flag = false;
                        break;
                    }
                }
            } else {
                flag = false;
            }
        } else {
            // With no accPort value, temp keeps the current ports, so an earlier list survives; on
            // the first call it is null and the defaults are used.
            flag = true;
        }

        // flag is false after any unparsable entry, and the partly filled temp is then discarded.
        if (temp != null && temp.length > 0 && flag) {
            ports = temp;
        } else {
            ports = new int[4];
            ports[0] = 80;
            ports[1] = 443;
            ports[2] = 8080;
            ports[3] = 14000;
        }
        // Re-read on every call so cdnPort follows config; the field's initial 80 is replaced as
        // soon as the constructor runs loadPorts.
        cdnPort = (int) ConfigManager.getInstance().getConfigStore().getLong("CdnPort");
    }

    /**
     * Returns the next TCP candidate and advances the cursor, or returns null at the end of the
     * list without moving it.
     */
    private ProxyEndpoint nextTcpServer() { //下一个TCP服务器
        if (tcpIndex == tcpServers.size())
            return null;
        else
            return (ProxyEndpoint) tcpServers.get(tcpIndex++);
    }

    /**
     * HTTP counterpart of nextTcpServer, over httpServers and httpIndex.
     */
    private ProxyEndpoint nextHttpServer() {    //下一个http的服务器
        if (httpIndex == httpServers.size())
            return null;
        else
            return (ProxyEndpoint) httpServers.get(httpIndex++);
    }
}
