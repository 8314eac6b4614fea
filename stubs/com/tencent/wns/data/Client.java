// Stand-in for the WNS SDK's com.tencent.wns.data.Client (not served by any registry): the app's identity (app id, version, channel, build) handed from the client to the service.
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Client implements Parcelable {

    private int appId;
    private String version;
    private String channelId;
    private int build;
    private boolean quickVerification;
    private int whichDns;

    public Client() {
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public boolean isQuickVerification() {
        return quickVerification;
    }

    public void setQuickVerification(boolean quickVerification) {
        this.quickVerification = quickVerification;
    }

    public void setWhichDns(int whichDns) {
        this.whichDns = whichDns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(appId);
        out.writeString(version);
        out.writeString(channelId);
        out.writeInt(build);
        out.writeInt(quickVerification ? 1 : 0);
        out.writeInt(whichDns);
    }

    public static final Creator<Client> CREATOR = new Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel in) {
            Client c = new Client();
            c.appId = in.readInt();
            c.version = in.readString();
            c.channelId = in.readString();
            c.build = in.readInt();
            c.quickVerification = in.readInt() != 0;
            c.whichDns = in.readInt();
            return c;
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };

    @Override
    public String toString() {
        return "Client[appId=" + appId + ", version=" + version + ", channel=" + channelId + ", build=" + build + "]";
    }
}
