package ralraro.session;

import java.io.Serializable;

public class ProxyEndpoint implements Serializable
{
	private String sourceIp;
	private int sourcePort;
	private String proxyIp;
	private int proxyPort;
	private int protocol;
	private int type;
	
	public ProxyEndpoint(String sourceIp, int sourcePort, int protocol, int type)
	{
	    // Leaves the proxy side unset: null IP and port 0.
	    this(sourceIp, sourcePort, null, 0, protocol, type);
	}
	
	public ProxyEndpoint(String sourceIp, int sourcePort, String proxyIp, int proxyPort, int protocol, int type)
    {
        super();
        this.sourceIp = sourceIp;
        this.sourcePort = sourcePort;
        this.proxyIp = proxyIp;
        this.proxyPort = proxyPort;
        this.protocol = protocol;
        this.type = type;
    }

    public boolean matches(ProxyEndpoint endpoint)
	{
	    // An endpoint with no source IP or a zero source port never matches anything, not even an
	    // identical copy of itself.
	    if(sourceIp == null || sourcePort == 0 || endpoint == null)
	        return false;
	    if(!sourceIp.equals(endpoint.getSourceIp()))
	        return false;
	    if(sourcePort != endpoint.getSourcePort())
	        return false;
	    if(proxyIp == null && endpoint.getProxyIp() == null)
	        return true;
	    if((proxyIp != null && endpoint.getProxyIp() == null) || (proxyIp == null && endpoint.getProxyIp() != null))
	        return false;
	    if(proxyIp != null && !proxyIp.equals(endpoint.getProxyIp()))
	        return false;
	    // Proxy port is compared only when both proxy IPs are set and equal; with neither set, the
	    // ports are ignored.
	    if(proxyPort != endpoint.getProxyPort())
	        return false;
	    return true;
	}
	
	// Protocol and type are compared against the raw codes 1 and 2
	public boolean isCompatibleWith(ProxyEndpoint peer)
	{
	    if(peer == null)
	        return true;
	    
	    if(sourceIp == null || sourcePort == 0)
	        return false;

	    // With a null peer any endpoint counts as compatible, even one with no source address,
	    // because this check comes before the source check.
	    if(protocol == 1)
	    {
	        if(type == 2)
	            return true;
	        else
	        {
	            // A protocol 1 endpoint whose type is not 2 rejects only a peer that is protocol 1
	            // with type 2.
	            if(peer.getProtocol() == 1)
	            {
	                if(peer.getType() == 2)
	                    return false;
	                else
	                    return true;
	            }
	            else
	                return true;
	        }
	    }
	    else if(protocol == 2)
	    {
	        // A protocol 2 endpoint is never compatible with a protocol 1 peer, and otherwise only
	        // when its own type is 2.
	        if(peer.getProtocol() == 1)
	            return false;
	        if(type == 2)
	            return true;
	        return false;
	    }
	    // Any protocol code other than 1 or 2 is incompatible with every non-null peer.
	    return false;
	}
	
	
    public int getType()
    {
        return type;
    }

    public String getSourceIp()
    {
        return sourceIp;
    }

    public void setSourceIp(String sourceIp)
    {
        this.sourceIp = sourceIp;
    }

    public int getSourcePort()
    {
        return sourcePort;
    }

    public String getProxyIp()
    {
        return proxyIp;
    }

    public void setProxyIp(String proxyIp)
    {
        this.proxyIp = proxyIp;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort)
    {
        this.proxyPort = proxyPort;
    }

    public int getProtocol()
    {
        return protocol;
    }

    public void setProtocol(int protocol)
    {
        this.protocol = protocol;
    }
	
	@Override
	public String toString()
	{
	    return "sIP = " + sourceIp + ",sPort = " + sourcePort + ",pIP = " + proxyIp + ",pPort = " + proxyPort + ",protocol = " + WifiAuthDetector.getTypeName(protocol) + ",type = " + WifiAuthDetector.getSourceName(type);
	}
	
	public String describe()
	{
	    return getSourceIp() + ":" + getSourcePort() + " " + WifiAuthDetector.getTypeName(protocol) + " " + WifiAuthDetector.getSourceName(type);
	}
}
