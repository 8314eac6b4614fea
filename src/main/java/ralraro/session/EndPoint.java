/*
 * An immutable value for one server address and how it was reached; toString joins the four fields
 * with ':' and '/' separators for log and report text.
 */
package ralraro.session;

/**
 * A server a session talks to, as the statistics report it: host, port, protocol (1 TCP, 2 HTTP)
 * and the kind of server list it came from.
 */
public class EndPoint {

    private final String host;
    private final int port;
    private final int protocol;
    private final int serverType;

    public EndPoint(String host, int port, int protocol, int serverType) {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
        this.serverType = serverType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getServerType() {
        return serverType;
    }

    @Override
    public String toString() {
        // For example, host h, port 80, protocol 2 and type 1 give "h:80/2/1".
        return host + ":" + port + "/" + protocol + "/" + serverType;
    }
}
