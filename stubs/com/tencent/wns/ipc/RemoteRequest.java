// Stand-in for the WNS SDK's com.tencent.wns.ipc.RemoteRequest (not served by any registry): a request from the client to the WNS service, carried as a Bundle (ipc.cmd names its kind).
package com.tencent.wns.ipc;

import android.os.Bundle;

public abstract class RemoteRequest {

    public static final int CMD_BIND = 4, CMD_TRANSFER = 5, CMD_LOGOUT = 6, CMD_COMMAND = 8, CMD_STRING = 12;

    protected final Bundle data = new Bundle();

    protected RemoteRequest(int cmd) {
        data.putInt("ipc.cmd", cmd);
    }

    public void setSeqNo(int seqNo) {
        data.putInt("ipc.seq", seqNo);
    }

    public Bundle getData() {
        return data;
    }

    public static class TransferRequest extends RemoteRequest {
        public TransferRequest() {
            super(CMD_TRANSFER);
        }

        public void setUid(String uid) {
            data.putString("uid", uid);
        }

        public void setCommand(String command) {
            data.putString("command", command);
        }

        public void setTimeout(int timeout) {
            data.putInt("timeout", timeout);
        }

        public int getTimeout() {
            return data.getInt("timeout");
        }

        public void setPayload(byte[] payload) {
            data.putByteArray("payload", payload);
        }

        public void setExtraInfo(byte[] extra) {
            data.putByteArray("extra", extra);
        }
    }

    public static class BindRequest extends RemoteRequest {
        public BindRequest() {
            super(CMD_BIND);
        }

        public void setBind(boolean bind) {
            data.putBoolean("bind", bind);
        }

        public void setUid(String uid) {
            data.putString("uid", uid);
        }
    }

    public static class LogoutRequest extends RemoteRequest {
        public LogoutRequest() {
            super(CMD_LOGOUT);
        }

        public LogoutRequest(long uin, String uid, boolean tellServer, boolean sync) {
            this();
            data.putLong("uin", uin);
            data.putString("uid", uid);
            data.putBoolean("tellServer", tellServer);
            data.putBoolean("sync", sync);
        }

        public boolean isSync() {
            return data.getBoolean("sync");
        }

        public void setReset(boolean reset) {
            data.putBoolean("reset", reset);
        }
    }

    public static class CommandRequest extends RemoteRequest {
        public CommandRequest() {
            super(CMD_COMMAND);
        }
    }

    public static class StringRequest extends RemoteRequest {
        public StringRequest() {
            super(CMD_STRING);
        }
    }
}
