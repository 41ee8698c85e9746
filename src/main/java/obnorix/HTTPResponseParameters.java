/*
 * Holds an HTTP response's status code, reason phrase, date and content length by passing each get
 * and set straight to one ResponseHeaders object. The public constructor builds fresh headers,
 * while the package constructor and getParams let HTTPResponseParametersList share that same
 * object, so a change made through this wrapper is visible to the list and the reverse.
 */
package obnorix;

import app.signing.ResponseHeaders;
import app.signing.XmlSecurityException;

/**
 * Public wrapper over ResponseHeaders; every setter turns the engine's XmlSecurityException into
 * ObnoRixException.
 */
public class HTTPResponseParameters implements Cloneable {

    private ResponseHeaders params = null;

    public HTTPResponseParameters() {
        super();
        params = new ResponseHeaders();
    }

    /**
     * Keeps the given instance rather than a copy; HTTPResponseParametersList relies on this to
     * present the headers it stores.
     */
    HTTPResponseParameters( ResponseHeaders src ) {
        super();
        params = src;
    }

    public long getContentLength() {
        return params.getContentLength();
    }

    public void setContentLength(long v) throws ObnoRixException {
        try {
            params.setContentLength(v);
        } catch ( XmlSecurityException e ) {
            throw new ObnoRixException(e);
        }
    }

    public String getDate() {
        return params.getDate();
    }

    public void setDate(String v) throws ObnoRixException {
        try {
            params.setDate(v);
        } catch ( XmlSecurityException e ) {
            throw new ObnoRixException(e);
        }
    }

    public String getReasonPhrase() {
        return params.getReasonPhrase();
    }

    public void setReasonPhrase(String v) throws ObnoRixException {
        try {
            params.setReasonPhrase(v);
        } catch ( XmlSecurityException e ) {
            throw new ObnoRixException(e);
        }
    }

    public int getStatusCode() {
        return params.getStatusCode();
    }

    public void setStatusCode(int v) throws ObnoRixException {
        try {
            params.setStatusCode(v);
        } catch ( XmlSecurityException e ) {
            throw new ObnoRixException(e);
        }
    }

    /**
     * The new wrapper holds whatever ResponseHeaders.clone returns instead of the original
     * instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return new HTTPResponseParameters( (ResponseHeaders)params.clone() );
    }

    ResponseHeaders getParams() {
        return params;
    }

}
