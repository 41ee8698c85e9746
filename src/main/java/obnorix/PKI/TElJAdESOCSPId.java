/*
 * Identifies an OCSP response by its responder, its producedAt time and an optional URI, and maps
 * these to and from a JSON object. An empty date value stands for "no time", and isEmpty,
 * loadFromJSON and saveToJSON all test for it. The responder is a nested object that this object
 * owns; clear resets it in place instead of replacing it.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElJAdESOCSPId extends TElJAdESBaseObject
{
	/* TElJAdESOCSPId - A base class for JSON-based OCSP identifiers. */

	Date FProducedAt;
	String FURI;
	TElJAdESResponderId FResponderId;

    public TElJAdESOCSPId()
    {
        super();
        // The empty-date marker means producedAt is unset.
        FProducedAt =  SBDateUtils.emptyDateTime();
        FURI = obnorix.Base.SBStrUtils.EmptyString;
        FResponderId = new TElJAdESResponderId();
    }

    @Override
    public void clear()
    {
        FProducedAt =  SBDateUtils.emptyDateTime();
        FURI = obnorix.Base.SBStrUtils.EmptyString;
        FResponderId.clear();
    }

    @Override
    public void Destroy()
    {
        String[] tempObj1 = new String[1];
        system.fpc_initialize_array_unicodestring(tempObj1,0);
        tempObj1[0] = FURI;
        SBUtils.releaseString(tempObj1);
        FURI = tempObj1[0];
        Object[] tempObj2 = new Object[1];
        tempObj2[0] = FResponderId;
        SBUtils.freeAndNil(tempObj2);
        FResponderId = (TElJAdESResponderId) tempObj2[0];
        super.Destroy();
    }

    @Override
    public boolean isEmpty()
    {
        // The URI is not considered, so an identifier that holds only a URI still reports empty
        // and is left out by a parent that skips empty children.
        return ((FResponderId.isEmpty()) && (SBDateUtils.isEmptyDateTime(FProducedAt)));
    }

    @Override
    public void loadFromJSON(TElJsonObject jsonObject, short stdNo)
    {
        TElJsonObject tempJsonObject;
        String tempString;
        clear();

        if (jsonObject == null)
            throw new EElJAdESError(738565, "No JSON object available.");

        tempJsonObject = jsonObject.getObjectIfExists("responderId");
        if (tempJsonObject != null)
            FResponderId.loadFromJSON(tempJsonObject, stdNo);

        // producedAt is parsed as ISO 8601 only when a non-empty string is present; otherwise the
        // empty date set by clear stays.
        tempString = SBJWCrypto.getJSONValueIfExists(jsonObject,"producedAt", obnorix.Base.SBStrUtils.EmptyString);

        if (!SBStrUtils.stringIsEmpty(tempString))
            FProducedAt = SBDateUtils.iso8601TimeToDateTime(tempString);

        FURI = SBJWCrypto.getJSONValueIfExists(jsonObject,"uri", obnorix.Base.SBStrUtils.EmptyString);
    }

    @Override
    public TElJsonObject saveToJSON(short stdNo)
    {
        TElJsonObject result;
        result = new TElJsonObject();

        if (!FResponderId.isEmpty())
            result.setValue("responderId", FResponderId.saveToJSON(stdNo));

        // The time is written only when it is set, while the URI goes to saveStringToJSON on every
        // save.
        if (!SBDateUtils.isEmptyDateTime(FProducedAt))
            SBJWCrypto.saveStringToJSON(result,"producedAt", SBDateUtils.dateTimeToISO8601Time(FProducedAt, false));

        SBJWCrypto.saveStringToJSON(result,"uri", FURI);

        return result;
    }

    public static void fpc_init_typed_consts_helper()
{
}

//initialization
static{
fpc_init_typed_consts_helper();
}

    public Date getProducedAt() {
        return FProducedAt;
    }

    public TElJAdESResponderId getResponderId() {
        return FResponderId;
    }

    public String getURI() {
        return FURI;
    }

    /**
     * This stores the given Date as is; isEmpty and saveToJSON then depend on whether it equals
     * the empty-date marker.
     */
    public void setProducedAt(Date FProducedAt) {
        this.FProducedAt = FProducedAt;
    }

    public void setURI(String FURI) {
        this.FURI = FURI;
    }
}
