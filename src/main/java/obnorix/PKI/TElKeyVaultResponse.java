/*
 * Holds the result of one key vault request: status code, reason phrase, a private copy of the
 * headers and the parsed body. Callers read the body through getBody and cast it, as the
 * collection and secret classes do with TElJsonObject. Destroy frees the body and headers, so
 * callers extract what they need before freeing the response, typically in a finally block.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/**
 * Represents a response received from the key vault service.
 */
public class TElKeyVaultResponse extends TSBBaseObject {

    /**
     * Operation HTTP status code.
     */
    protected int FStatus;
    /**
     * Operation HTTP reason phrase.
     */
    protected String FReason;
    /**
     * Response headers.
     */
    protected TElStringList FHeader;
    /**
     * Response body.
     */
    protected TObject FBody;

    public TElKeyVaultResponse(int status, String reason, TElStringList header,
            TObject body) {
        FStatus = status;
        FReason = reason;
        // The headers are copied, so the caller keeps ownership of the list it passed; null stays
        // null rather than becoming an empty list.
        if (header != null) {
            FHeader = new TElStringList();
            FHeader.assign(header);
        } else {
            FHeader = null;
        }
        // The body is not copied; the response takes ownership and frees it in Destroy.
        FBody = body;
    }

    public TElKeyVaultResponse(int status, String reason) {
        FStatus = status;
        FReason = reason;
        FHeader = null;
        FBody = null;
    }

    @Override
    public void Destroy() {
        Object[] bodyRef = {FBody};
        SBUtils.freeAndNil(bodyRef);
        FBody = (TObject) bodyRef[0];
        Object[] headerRef = {FHeader};
        SBUtils.freeAndNil(headerRef);
        FHeader = (TElStringList) headerRef[0];
        String[] reasonRef = {FReason};
        SBUtils.releaseString(reasonRef);
        FReason = reasonRef[0];
        super.Destroy();
    }

    public TObject getBody() {
        return FBody;
    }

    public TElStringList getHeader() {
        return FHeader;
    }

    public String getHttpReason() {
        return FReason;
    }

    public int getHttpStatus() {
        return FStatus;
    }

    public TElKeyVaultResponse() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
