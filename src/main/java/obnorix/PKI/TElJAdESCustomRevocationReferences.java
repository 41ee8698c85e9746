/*
 * Holds the three groups of revocation references a JAdES object can carry: CRL references, OCSP
 * references and an uninterpreted JSON array of other references. The object owns all three from
 * construction until Destroy. loadFromJSON fills them from the "crlRefs", "ocspRefs" and
 * "otherRefs" arrays of a JSON object. saveToJSON writes back only the groups that are non-empty,
 * and isEmpty, clear and the getters all work on the same three children.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESCustomRevocationReferences extends TElJAdESBaseObject
{
    /* TElJAdESCustomRevocationReferences - A base class for JSON-based revocation references. */

	TElJAdESCRLReferences FCRLReferences;
	TElJAdESOCSPReferences FOCSPReferences;
	TElJsonArray FOtherReferences;
	
    public TElJAdESCustomRevocationReferences()
    {
        super();
        // The children are created once here and no other method replaces them, so the getters
        // return these same instances until Destroy.
        FCRLReferences = new TElJAdESCRLReferences();
		FOCSPReferences = new TElJAdESOCSPReferences();
		FOtherReferences = new TElJsonArray();
    }

    @Override
    public void clear()
    {
        FCRLReferences.clear();
        FOCSPReferences.clear();
        FOtherReferences.clear();
    }

    @Override
    public void Destroy()
    {
        // Each child is freed through a one-element array so that freeAndNil can reset the slot,
        // and the field is then read back from it; the parent's Destroy runs only after all three.
        Object[] tempObj1 = new Object[1];
        tempObj1[0] = FCRLReferences;
        SBUtils.freeAndNil(tempObj1);
        FCRLReferences = (TElJAdESCRLReferences) tempObj1[0];
        Object[] tempObj2 = new Object[1];
        tempObj2[0] = FOCSPReferences;
        SBUtils.freeAndNil(tempObj2);
        FOCSPReferences = (TElJAdESOCSPReferences) tempObj2[0];
        Object[] tempObj3 = new Object[1];
        tempObj3[0] = FOtherReferences;
        SBUtils.freeAndNil(tempObj3);
        FOtherReferences = (TElJsonArray) tempObj3[0];
        super.Destroy();
    }

    @Override
    public boolean isEmpty()
    {
        return ((FCRLReferences.isEmpty()) && (FOCSPReferences.isEmpty()) && (FOtherReferences.getLength() == 0));
    }

    @Override
   public void loadFromJSON(TElJsonObject jsonObject, short stdNo)
    {
        TElJsonArray tempJsonArray;

        // Clearing first means a key missing from the input leaves that group empty instead of
        // keeping earlier data; a null object still throws, but only after the clear.
        clear();

        if (jsonObject == null)
            throw new EElJAdESError(738565, "No JSON object available.");

        tempJsonArray = jsonObject.getArrayIfExists("crlRefs");
        if (tempJsonArray != null)
            FCRLReferences.loadFromJSON(tempJsonArray, stdNo);

        tempJsonArray = jsonObject.getArrayIfExists("ocspRefs");
        if (tempJsonArray != null)
            FOCSPReferences.loadFromJSON(tempJsonArray, stdNo);

        tempJsonArray = jsonObject.getArrayIfExists("otherRefs");
        if (tempJsonArray != null)
            FOtherReferences.assign(tempJsonArray);
    }

    @Override
    public TElJsonObject saveToJSON(short stdNo)
    {
        TElJsonObject result;

        result = new TElJsonObject();
        // Empty groups are left out, so saving a freshly cleared object gives an empty JSON
        // object.
        if (!FCRLReferences.isEmpty())
            result.setValue("crlRefs", FCRLReferences.saveToJSON(stdNo));
        if (!FOCSPReferences.isEmpty())
            result.setValue("ocspRefs", FOCSPReferences.saveToJSON(stdNo));
        if (FOtherReferences.getLength() > 0)
            result.setArray("otherRefs", FOtherReferences);

        return result;
    }
	
public static void fpc_init_typed_consts_helper()
{
}

//initialization
static
{
fpc_init_typed_consts_helper();
}

    public TElJAdESCRLReferences getCRLReferences() {
        return FCRLReferences;
    }

    public TElJAdESOCSPReferences getOCSPReferences() {
        return FOCSPReferences;
    }

    public TElJsonArray getOtherReferences() {
        return FOtherReferences;
    }
}
