/*
 * Connects the RecvBuffer to its Session: each handled or sent packet resets the session's
 * read-timeout count before passing to the request queue, and accepts reports a sequence number as
 * lost (530).
 */
package ralraro.session;

class SessionRecvAdapter
  implements PacketFilter
{
  final Session session;

  SessionRecvAdapter(Session session)
  {
    this.session = session;
  }

  @Override
  public boolean handlePacket(byte[] data)
  {
    this.session.timeoutCount = 0;
    return this.session.requestQueue.handlePacket(data);
  }

  @Override
  public boolean sendPacket(boolean first, boolean second, int value, byte[] data)
  {
    this.session.timeoutCount = 0;
    return this.session.requestQueue.sendPacket(first, second, value, data);
  }

  @Override
  public boolean accepts(int seqNo)
  {
    return this.session.onTimeOut(seqNo, 530);
  }
}
