/*
 * Supplies a fixed test server address in place of stored endpoints, chosen by the current
 * network: Wi-Fi, one of three carriers, or a default. The constructor takes either a plain
 * host:port string used for every network, or a JSON object with wifi, default and a mobile object
 * holding three carrier keys, plus an optional try_port flag. getAll picks the address, parses it
 * into host and port, and reloads the candidate port list, which restarts the cursor. query then
 * hands out one alternative port per call until the list runs out. Inserts are ignored, and the
 * store never reports itself empty.
 */
package ralraro.session;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import ralraro.common.ByteCodec;
import ralraro.config.ConfigManager;
import ralraro.log.WnsLogger;
import ralraro.network.CarrierType;
import ralraro.network.NetworkUtil;

public class TestServerManager extends Store {
    String wifiServer;
    String cmccServer;
    String unicomServer;
    String telecomServer;
    String defaultServer;
    private boolean tryPort;
    String host;
    int port;
    /**
     * Candidate ports for query, filled by loadPorts; portIndex points at the next one to hand
     * out.
     */
    private int ports [];
    private int portIndex;

    public TestServerManager(String server) {
    	this.ports = null;
        portIndex = 0;
        
        // tryPort stays false on this path, and after a JSON error, so query never offers other
        // ports then.
        if (server == null || server.startsWith("{") == false) {
        	wifiServer = server;
        	cmccServer = server;
        	unicomServer = server;
        	telecomServer = server;
        	defaultServer = server;
        } else {
        	try {
        		JSONObject jsonObj = new JSONObject(server);
                this.wifiServer = jsonObj.getString("wifi");
                
                JSONObject jsonObj2 = jsonObj.getJSONObject("mobile");
        	    this.cmccServer = jsonObj2.getString("cmcc");
        	    this.unicomServer = jsonObj2.getString("unicom");
        	    this.telecomServer = jsonObj2.getString("telecom");
        	    
                this.defaultServer = jsonObj.getString("default");
                // try_port defaults to true when the key is absent.
                this.tryPort = jsonObj.has("try_port")?jsonObj.getBoolean("try_port"):true;
            } catch (JSONException e) {
            	// On a JSON error every server is cleared, so getAll returns null on any network.
            	wifiServer = null;
            	cmccServer = null;
            	unicomServer = null;
            	telecomServer = null;
            	defaultServer = null;
                WnsLogger.warn("TestServerManager", "Debug IP Format Error : ", e);
            } catch (Exception e) {
                // Other exceptions keep whatever fields were set before the failure.
                WnsLogger.warn("TestServerManager", "Debug IP Format Error : ", e);
            }        	
        }
    }

    /**
     * Endpoints are not stored; the call only logs and reports success.
     */
    @Override
    public boolean insert(ProxyEndpoint endPoint) {
        WnsLogger.info("TestServerManager", "save");

        return true;
    }

    /**
     * needToCreate is not used. Each call resets the port cursor through loadPorts, so query
     * starts over from the first port afterwards.
     */
    @Override
    public ProxyEndpoint[] getAll(boolean needToCreate) {
		loadPorts();
    	
    	String server = null;

        if (NetworkUtil.isWifi()) {
            server = wifiServer;
        } else {
            CarrierType carrier = NetworkUtil.getCarrier();

            switch (carrier) {
                case CHINA_MOBILE:
                    server = cmccServer;
                    break;

                case CHINA_UNICOM:
                    server = unicomServer;
                    break;

                case CHINA_TELECOM:
                    server = telecomServer;
                    break;

                default:
                    server = defaultServer;
            }
        }

        // When there is no address for the current network, as after a JSON error, the result is
        // null instead of an array.
        if (server == null)
	        return null;

        try{
        	// Splits on colons and uses the first two parts, so srv:8080 gives host srv and port
        	// 8080; a value without a colon logs a warning and still yields one endpoint with a
        	// null host and port 0.
        	String items[] = server.split(":");

        	if (items != null && items.length > 1) {
        		this.host = items[0].trim();
        		this.port = ByteCodec.toInt(items[1].trim(), 0);
        	} else {
        		WnsLogger.warn("TestServerManager", "Server Format Error, Change to Null Server");
        		this.host = null;
        		this.port = 0;
        	}
        } catch (NullPointerException npe) {
        	WnsLogger.info("TestServerManager", "reset NullPointerException", npe);
    		return null;
        } catch (PatternSyntaxException pe) {
        	WnsLogger.info("TestServerManager", "reset NullPointerException", pe);
    		return null;
    	}
    
        // Reaching here always yields exactly one endpoint, built from the parsed host and port.
        ProxyEndpoint[] endPoints = {new ProxyEndpoint(host, port, 1, 7)};
        
        WnsLogger.info("TestServerManager", "reset " + endPoints[0]);

        return endPoints;
    }

    /**
     * Always false, so callers never see this store as empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Returns null when no endpoint is given, port trying is off, or every port has been handed
     * out. With the default list, successive calls give ports 80, 443, 8080 and 14000 on the
     * endpoint's source IP, then null.
     */
    @Override
    public ProxyEndpoint[] query(ProxyEndpoint endPoint, int maxSaveCount) {
        WnsLogger.info("TestServerManager", "query");

        if (endPoint == null || tryPort == false || portIndex >= ports.length) {
            return null;
        }

        ProxyEndpoint[] endPoints = new ProxyEndpoint[1];

        // Keeps the given endpoint's source IP, protocol and type, swaps only the port and
        // advances the cursor.
        ProxyEndpoint bestEndPoint = new ProxyEndpoint(endPoint.getSourceIp(), ports[portIndex++], endPoint.getProtocol(), endPoint.getType());
        endPoints[0] = bestEndPoint;
        return endPoints;
    }

	/**
	 * Rebuilds ports from the comma-separated accPort config value, falling back to 80, 443, 8080
	 * and 14000 when the value fails to parse or yields no entries; when accPort is absent, ports
	 * keeps the list from an earlier call, if there is one.
	 */
	private void loadPorts() {
        portIndex = 0;
		
        String accPort = (String)ConfigManager.getInstance().getConfigStore().get("accPort", null);
		boolean isFailed = false;
        if (accPort != null) {
            String items [] = null;
            try {
                items = accPort.split(",");
            } catch (PatternSyntaxException pe) {
                isFailed = true;
            }
            if (items != null) {
                this.ports = new int[items.length];
                int i = 0;
                for (String item : items) {
                    try {
                        // A non-numeric entry stops the loop and marks the load failed, so the
                        // whole list is replaced by the defaults; Integer.parseInt rejects spaces,
                        // so 80, 443 fails this way too.
                        this.ports[i++] = Integer.parseInt(item);
                    } catch (NumberFormatException e) {
                        isFailed = true;
                        break;
                    }
                }
            }
        }

        if (this.ports == null || this.ports.length <= 0 || isFailed) {
            this.ports = new int[4];
            this.ports[0] = 80;
            this.ports[1] = 443;
            this.ports[2] = 8080;
            this.ports[3] = 14000;
        }
	}
}
