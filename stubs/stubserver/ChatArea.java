// Stand-in for the app's backend: chat and messages (the talk server, the message-centre counts,
// reply, topic, group and friend-request notices, new fans and the chat backgrounds).
package stubserver;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Starts the {@link TalkServer} and hands its port out as the chat port of hosts_get.json (Store
 * value "chat.port"). Seeds two users who talk with each other, 阿梅 (phone 13800000021) and 小芸
 * (13800000022), both with password 123456.
 */
public class ChatArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        final Store store = server.store();
        try {
            TalkServer talk = new TalkServer(store);
            server.closeOnStop(talk);
            store.put("chat.port", talk.port());
            seed(server, store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seed(StubServer server, Store store) throws Exception {
        JSONObject mei = store.addUser(new JSONObject().put("phone", "13800000021").put("password", "123456")
                .put("nickname", "阿梅").put("avatar", server.url("/avatar/mei.png")));
        JSONObject yun = store.addUser(new JSONObject().put("phone", "13800000022").put("password", "123456")
                .put("nickname", "小芸").put("avatar", server.url("/avatar/yun.png")));
        // a message 小芸 sent while 阿梅 was away: 阿梅 gets it when she logs on
        TalkServer.keep(store, "talk", "seed-1", yun.getString("userid"), mei.getString("userid"), 0, "在吗？周末一起去逛街吧",
                mei.getString("userid"));
    }
}
