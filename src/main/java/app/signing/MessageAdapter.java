/*
 * Passes error events from an ErrorListener on to forwardError of the AuthenticodeSigner given at
 * construction.
 */
package app.signing;

final class MessageAdapter implements ErrorListener {
    private final AuthenticodeSigner target;


    public MessageAdapter(AuthenticodeSigner target) {
        this.target = target;
    }


    @Override
    public final void fireError(int errorCode, String message) {
        target.forwardError(errorCode, message);
    }
}
