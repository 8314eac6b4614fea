/*
 * Lazily creates a single shared SqliteTicketStore from the global context on the first getStore
 * call. A class-level lock with a second null check keeps concurrent first callers from building
 * two stores.
 */
package ralraro.b2;

import ralraro.storage.SqliteTicketStore;
import ralraro.storage.TicketStore;

import com.tencent.base.Global;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TicketStoreProvider {
	
	private static TicketStore store;
	private static final Map cache = Collections.synchronizedMap(new HashMap());

	public TicketStoreProvider() {
	}

	public static TicketStore getStore() {
		if (store == null) {
			synchronized (TicketStoreProvider.class) {
				if (store == null) {
					store = new SqliteTicketStore(Global.getContext());
				}
			}
		}
		return store;
	}
}
