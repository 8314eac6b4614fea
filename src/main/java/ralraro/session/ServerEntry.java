/*
 * Holds a request connection, an enabled flag and a byte array, all set once by the constructor
 * and read through getters; there are no setters.
 */
package ralraro.session;

import ralraro.request.BaseRequest;

public class ServerEntry
{
	private BaseRequest connection = null;
	
	// 是否可用
	private boolean enabled = false;
	
	private byte[] data = null;


	public ServerEntry(BaseRequest connection, boolean enabled, byte[] data)
	{
		this.connection = connection;
		this.enabled = enabled;
		this.data = data;
	}

	public BaseRequest getConnection()
	{
		return connection;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public byte[] getData()
	{
		return data;
	}
}
