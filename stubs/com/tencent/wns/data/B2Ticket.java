// Stand-in for the WNS SDK's com.tencent.wns.data.B2Ticket (not served by any registry): the session ticket the server issues (ticket bytes and its key) for one uin; the SDK's obfuscated setters and getters kept by their names.
package com.tencent.wns.data;

public class B2Ticket {

    private long uin;
    private byte[] ticket;
    private byte[] key;
    private byte[] uid;
    private int a2Hash;
    private int version;

    public B2Ticket() {
    }

    public B2Ticket(long uin, byte[] ticket, byte[] key) {
        this.uin = uin;
        this.ticket = ticket;
        this.key = key;
    }

    public byte[] getTicket() {
        return ticket;
    }

    public byte[] getKey() {
        return key;
    }

    /** Sets the uin. */
    public void a(long uin) {
        this.uin = uin;
    }

    /** Sets the uid bytes. */
    public void a(byte[] uid) {
        this.uid = uid;
    }

    /** Sets the storage version. */
    public void a(int version) {
        this.version = version;
    }

    /** The ticket bytes. */
    public byte[] b() {
        return ticket;
    }

    /** Sets the ticket bytes. */
    public void b(byte[] ticket) {
        this.ticket = ticket;
    }

    /** Sets the A2 hash. */
    public void b(int a2Hash) {
        this.a2Hash = a2Hash;
    }

    /** The ticket key. */
    public byte[] c() {
        return key;
    }

    /** Sets the ticket key. */
    public void c(byte[] key) {
        this.key = key;
    }

    /** The A2 hash. */
    public int e() {
        return a2Hash;
    }

    /** The uid bytes. */
    public byte[] f() {
        return uid == null ? new byte[0] : uid;
    }
}
