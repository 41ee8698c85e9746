/*
 * Adapts ErrorListener to a SignatureValidator by passing every fireError call, with its arguments
 * unchanged, to reportErrorAlt.
 */
package app.signing;

final class ErrorForwarder implements ErrorListener {

    public ErrorForwarder(SignatureValidator target) {
        this.target = target;
    }


    @Override
    public final void fireError(int errorCode, String description) {
        target.reportErrorAlt(errorCode, description);
    }

    private final SignatureValidator target;

}
