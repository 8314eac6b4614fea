/*
 * Plain holder for one server endpoint: the IP text converted from its binary form by ByteCodec,
 * plus port, type and apn; toString prints these four and leaves out reserved.
 */
package ralraro.config;

import ralraro.util.ByteCodec;

public class ServerAddress
{
    public int apn = 0;
    public String ip;
    public int port = 0;
    public String reserved = null;
    public int type = 0;

    public ServerAddress() {}

    public ServerAddress(byte[] ipBin, int port, int type, int apn)
    {
        this.apn = apn;
        this.ip = ByteCodec.bytesToIp(ipBin);
        this.port = port;
        this.reserved = null;
        this.type = type;
    }

    public String getIp() {
        return this.ip;
    }

    @Override
    public String toString()
    {
        return "apn = " + this.apn + " ip = " + this.ip + " port = " + this.port + " type = " + this.type;
    }
}
