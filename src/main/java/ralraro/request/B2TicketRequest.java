/*
 * Adds nothing: the uin and the command go straight to the GetWidRequest constructor.
 */
package ralraro.request;

/**
 * The B2 login request under the name the servant uses: it is the wid/B2 request, which brings the
 * account's wid and its B2 ticket.
 */
public class B2TicketRequest extends GetWidRequest {

    public B2TicketRequest(long uin, String command) {
        super(uin, command);
    }
}
