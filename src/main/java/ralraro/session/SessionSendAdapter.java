/*
 * Lets the RequestQueue call into its Session: send-done checks go to the current connection
 * (false when there is none), resends go through handleRequest, and errors go through onError.
 */
package ralraro.session;

import ralraro.request.BaseRequest;
import ralraro.request.SendCallback;

class SessionSendAdapter
  implements SendCallback
{
  final Session session;

  SessionSendAdapter(Session session)
  {
    this.session = session;
  }

  @Override
  public boolean isSendDone(int seqNo)
  {
    boolean sendDone = false;

    if (this.session.connection != null) {
      sendDone = this.session.connection.isSendDone(seqNo);
    }
    return sendDone;
  }

  @Override
  public boolean sendRequest(BaseRequest request)
  {
    return this.session.handleRequest(request);
  }

  @Override
  public int getSessionNo()
  {
    return this.session.sessionNo;
  }

  @Override
  public void onError(int errorCode)
  {
    this.session.onError(errorCode);
  }
}
