/*
 * Holds the revocation data itself rather than references to it: CRL values, OCSP values and a raw
 * JSON array of other values. The object owns these three containers until Destroy. loadFromJSON
 * reads them from the "crlVals", "ocspVals" and "otherVals" arrays, and saveToJSON emits only the
 * non-empty ones. The CRL and OCSP groups share one container type, TElJAdESPKIObjects, and only
 * the JSON key tells them apart.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESCustomRevocationValues extends TElJAdESBaseObject
{
	/* TElJAdESCustomRevocationValues - A base class for JSON-based revocation values. */

	TElJAdESPKIObjects FCRLValues;
	TElJAdESPKIObjects FOCSPValues;
	TElJsonArray FOtherValues;

    public TElJAdESCustomRevocationValues()
    {
        super();
        // The CRL and OCSP values use the same container class, so swapping the two fields would
        // not be caught by the compiler.
        FCRLValues = new TElJAdESPKIObjects();
		FOCSPValues = new TElJAdESPKIObjects();
		FOtherValues = new TElJsonArray();
    }

    @Override
    public void clear()
    {
        FCRLValues.clear();
        FOCSPValues.clear();
        FOtherValues.clear();
    }

    @Override
    public void Destroy()
    {
        // Children are released one by one through one-element arrays before the base class is
        // destroyed.
        Object[] tempObj1 = new Object[1];
        tempObj1[0] = FCRLValues;
        SBUtils.freeAndNil(tempObj1);
        FCRLValues = (TElJAdESPKIObjects) tempObj1[0];
        Object[] tempObj2 = new Object[1];
        tempObj2[0] = FOCSPValues;
        SBUtils.freeAndNil(tempObj2);
        FOCSPValues = (TElJAdESPKIObjects) tempObj2[0];
        Object[] tempObj3 = new Object[1];
        tempObj3[0] = FOtherValues;
        SBUtils.freeAndNil(tempObj3);
        FOtherValues = (TElJsonArray) tempObj3[0];
        super.Destroy();
    }

    @Override
    public boolean isEmpty()
    {
        return ((FCRLValues.isEmpty()) && (FOCSPValues.isEmpty()) && (FOtherValues.getLength() == 0));
    }

    @Override
    public void loadFromJSON(TElJsonObject jsonObject, short stdNo)
    {
        TElJsonArray tempJsonArray;
        // The reset happens before the null check, so even a failed call leaves all three groups
        // empty.
        clear();

        if (jsonObject == null)
            throw new EElJAdESError(738565, "No JSON object available.");

        tempJsonArray = jsonObject.getArrayIfExists("crlVals");
        if (tempJsonArray != null)
            FCRLValues.loadFromJSON(tempJsonArray, stdNo);

        tempJsonArray = jsonObject.getArrayIfExists("ocspVals");
        if (tempJsonArray != null)
            FOCSPValues.loadFromJSON(tempJsonArray, stdNo);

        tempJsonArray = jsonObject.getArrayIfExists("otherVals");
        // Other values are not parsed; assign copies the JSON elements into the owned array.
        if (tempJsonArray != null)
            FOtherValues.assign(tempJsonArray);
    }

    @Override
    public TElJsonObject saveToJSON(short stdNo)
    {
        TElJsonObject result;

        result = new TElJsonObject();

        // isEmpty is true exactly when none of these three branches writes a key.
        if (!FCRLValues.isEmpty())
            result.setValue("crlVals", FCRLValues.saveToJSON(stdNo));
        if (!FOCSPValues.isEmpty())
            result.setValue("ocspVals", FOCSPValues.saveToJSON(stdNo));
        if (FOtherValues.getLength() > 0)
        {
            result.setArray("otherVals", FOtherValues);
        }

        return result;
    }

    /**
     * Empty; the static block below calls it once when the class loads, so it has no effect.
     */
    public static void fpc_init_typed_consts_helper()
{
}

//initialization
static
{
fpc_init_typed_consts_helper();
}

    public TElJAdESPKIObjects getCRLValues() {
        return FCRLValues;
    }

    public TElJAdESPKIObjects getOCSPValues() {
        return FOCSPValues;
    }

    public TElJsonArray getOtherValues() {
        return FOtherValues;
    }
}
