/*
 * Adds one text value to the base build data: it is written under the REx key of the dictionary
 * the base class builds, and read back from REx on load. The create, load and clear overrides run
 * the base version first and then handle the extra field, while isEmpty reports empty only when
 * the base data and the field are both empty.
 */
package obnorix.PDF;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

// This class extends TElPDFBuildData with REx entry handling
public class TElPDFApplicationBuildData extends TElPDFBuildData
{
    // The extended revision number, stored as REx
    protected String FRevisionNumberEx;
    
    public TElPDFApplicationBuildData()
    {
        super();
        FRevisionNumberEx = SBStrUtils.EmptyString;
    }

    @Override
    public void Destroy()
    {
        // The string is wrapped in a one-element array so releaseString can replace it, and the
        // result is stored back before the base is destroyed.
        String[] ref = new String[]{FRevisionNumberEx};
        SBUtils.releaseString(ref);
        FRevisionNumberEx = ref[0];
        super.Destroy();
    }

    @Override
    protected TElPDFDictionary createDict(TElPDFDocument doc)
    {
        TElPDFDictionary result;
        result = super.createDict(doc);
        // A null or empty value adds no REx entry.
        if (FRevisionNumberEx != null && FRevisionNumberEx.length() > 0)
            SBPDFCore.addStringObjectToDictionary(result, "REx", SBPDFCore.encodeTextString(FRevisionNumberEx),
                    TPDFStringEncoding.seBinary);
        return result;
    }

    @Override
    protected void loadFromDict(TElPDFDictionary dict)
    {
        super.loadFromDict(dict);
        FRevisionNumberEx = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(dict, "REx", false));
    }

    @Override
    protected void clear()
    {
        super.clear();
        FRevisionNumberEx = SBStrUtils.EmptyString;
    }

    @Override
    protected boolean isEmpty()
    {
        return super.isEmpty() && (FRevisionNumberEx == null || FRevisionNumberEx.length() == 0);
    }

    public String getRevisionNumberEx() {
		return FRevisionNumberEx;
	}

	public void setRevisionNumberEx(String fRevisionNumberEx) {
		FRevisionNumberEx = fRevisionNumberEx;
	}

}
