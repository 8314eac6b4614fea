/*
 * Keeps a process-wide map from IP string to URL and a request-id counter, each created lazily on
 * first use. createMapping and removeMapping add and delete entries, returning the URL previously
 * held for that IP, and nextRequestId encodes successive counter values with ByteCodec.
 */
package ralraro.http;

import ralraro.codec.ByteCodec;

import com.tencent.wns.client.log.WnsClientLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class IpMapping {

    private static volatile ConcurrentHashMap hostMap;

    private static volatile AtomicInteger uniqueReqNo;

    private static ConcurrentHashMap getHostMap() {
        // Double-checked locking; the volatile field makes a fully built map visible to threads
        // that skip the lock.
        if (hostMap == null) {
            synchronized (IpMapping.class) {
                if (hostMap == null) {
                    hostMap = new ConcurrentHashMap();
                    WnsClientLog.d("IpMappingHostUtil", "hostMap : " + hostMap.hashCode());
                }
            }
        }
        return hostMap;
    }

    private static AtomicInteger getUniqueReqNo() {
        if (uniqueReqNo == null) {
            synchronized (IpMapping.class) {
                if (uniqueReqNo == null) {
                    uniqueReqNo = new AtomicInteger(0x01000000);
                    WnsClientLog.d("IpMappingHostUtil", "uniqueReqNO : " + uniqueReqNo.hashCode());
                }
            }
        }
        return uniqueReqNo;
    }

    public static String nextRequestId() {
        // getAndIncrement gives each call a distinct value: the first id encodes 0x01000000, the
        // next 0x01000001.
        return ByteCodec.encodeInt(getUniqueReqNo().getAndIncrement());
    }

    /**
     * 建立ip与host的映射，返回原先映射的host
     */
    public static String createMapping(String ip, String url) {
        WnsClientLog.d("IpMappingHostUtil", "createMapping ip[" + ip + "] -> host[" + (url) + "]");
        // ConcurrentHashMap rejects null keys and values, so a null ip or url throws
        // NullPointerException.
        return (String) getHostMap().put(ip, url);
    }

    /**
     * remove mapping (ip -> url)
     */
    public static String removeMapping(String ip) {
        String url = (String) getHostMap().remove(ip);
        WnsClientLog.d("IpMappingHostUtil", "removeMapping ip[" + ip + "] -> host[" + (url) + "]");
        return url;
    }

}
