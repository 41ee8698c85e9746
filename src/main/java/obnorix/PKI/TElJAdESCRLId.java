/*
 * Identifies a CRL by issuer bytes, issue time, number and URI, and maps these to and from a JSON
 * object with keys issuer, issueTime, number and uri. Unset values are the empty array, the empty
 * date, -1 and the empty string; clear restores them, loadFromJSON starts from them, and
 * saveToJSON leaves out issueTime and number while they hold these markers. isEmpty looks only at
 * issuer and issue time.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESCRLId extends TElJAdESBaseObject  {

    Date FIssueTime = SBDateUtils.emptyDateTime();
    /**
     * -1 marks an unset number, matching clear, the default in loadFromJSON and the non-negative
     * test in saveToJSON.
     */
    int FNumber = -1;
    byte[] FIssuer = SBUtils.emptyArray();
    String FURI = SBStrUtils.EmptyString;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void clear() {
        FIssueTime = SBDateUtils.emptyDateTime();
        FNumber = -1;
        FIssuer = SBUtils.emptyArray();
        FURI = SBStrUtils.EmptyString;
    }

    @Override
    public void Destroy() {
        // Issuer and URI are released through one-element arrays so the released references are
        // written back to the fields.
        byte[][] b$ref$0 = new byte[1][];
        system.fpc_initialize_array_dynarr(b$ref$0, 0);
        b$ref$0[0] = FIssuer;
        SBUtils.releaseArray(b$ref$0);
        FIssuer = b$ref$0[0];
        String[] s$ref$1 = new String[1];
        system.fpc_initialize_array_unicodestring(s$ref$1, 0);
        s$ref$1[0] = FURI;
        SBUtils.releaseString(s$ref$1);
        FURI = s$ref$1[0];
        super.Destroy();
    }

    @Override
    public boolean isEmpty() {
        // True only when both issuer and issue time are empty; a number or URI alone does not make
        // the id non-empty, and TElJAdESCRLReference then leaves crlId out of its JSON.
        return (FIssuer != null ? FIssuer.length : 0) == 0 && SBDateUtils.isEmptyDateTime(FIssueTime);
    }

    @Override
    public void loadFromJSON(TElJsonObject object, short options) {
        String value = "";
        // Clearing first means keys absent from the JSON leave defaults instead of earlier values;
        // it also runs before the null check, so a null object still wipes the fields.
        clear();
        if (object == null) {
            throw new EElJAdESError(738565, "No JSON object available.");
        }
        FIssuer = SBJWCrypto.getJSONByteArrayUrl(object, "issuer", false);

        value = SBJWCrypto.getJSONValueIfExists(object, "issueTime",
                        SBStrUtils.EmptyString);
        // An absent or empty issueTime leaves the empty date, which saveToJSON later skips.
        if (!SBStrUtils.stringIsEmpty(value)) {
            FIssueTime = SBDateUtils.iso8601TimeToDateTime(value);
        }

        // An absent number yields -1, the unset marker; the long value is narrowed to int.
        FNumber = (int) object.getIntegerValue("number", (long) -1);
        FURI = SBJWCrypto.getJSONValueIfExists(object, "uri",
                        SBStrUtils.EmptyString);
    }

    @Override
    public TElJsonObject saveToJSON(short options) {
        TElJsonObject result = null;
        result = new TElJsonObject();

        // issuer and uri are written even when empty, unlike issueTime and number.
        SBJWCrypto.saveByteArrayToJSON(result, "issuer", FIssuer);

        if (!SBDateUtils.isEmptyDateTime(FIssueTime)) {
            SBJWCrypto.saveStringToJSON(result, "issueTime",
                            SBDateUtils.dateTimeToISO8601Time(FIssueTime, false));
        }

        // a negative number means "not set"
        if (FNumber >= 0) {
            result.setIntegerValue("number", (long) FNumber);
        }

        SBJWCrypto.saveStringToJSON(result, "uri", FURI);

        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public Date getIssueTime() {
        return FIssueTime;
    }

    public byte[] getIssuer() {
        return FIssuer;
    }

    public int getNumber() {
        return FNumber;
    }

    public String getURI() {
        return FURI;
    }

    public void setIssueTime(Date value) {
        FIssueTime = value;
    }

    public void setIssuer(byte[] value) {
        FIssuer = value;
    }

    public void setNumber(int value) {
        FNumber = value;
    }

    public void setURI(String value) {
        FURI = value;
    }
}
