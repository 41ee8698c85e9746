/*
 * Orders annotation or field dictionaries for sorting. Each dictionary is keyed by the T string
 * found highest up its Parent chain, as getOldestT finds it, and the keys are compared as byte
 * buffers; ties fall back to each dictionary's own NM string.
 */
package obnorix.PDF;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

class TAnnotSortFunc extends TObject implements Comparator
{	
    /**
     * Walks from dict up through Parent links, overwriting the result with each non-empty T string
     * it meets, so the value kept belongs to the topmost ancestor that has one; returns an empty
     * array if none does.
     */
    private static byte[] getOldestT(TElPDFDictionary dict)
    {
        byte[] result = SBUtils.emptyArray();
        TElPDFDictionary dictNow;
        TElPDFObject tmpObj;
        byte[] str;
        dictNow = dict;
        while (dictNow != null)
        {
            tmpObj = dictNow.getItemByName("T");
            if (tmpObj instanceof TElPDFString)
            {
	        str = ((TElPDFString) tmpObj).getBinaryValue();
                if (str != null && str.length > 0)
		    result = str;
            }
            tmpObj = dictNow.getItemByName("Parent");
            if (tmpObj instanceof TElPDFRef)
            {
                // A reference whose target is unresolved leaves tmpObj as the reference itself,
                // which is not a dictionary, so the walk stops there.
                if (((TElPDFRef)tmpObj).getObj() != null)
                    tmpObj = ((TElPDFRef)tmpObj).getObj().getObj();
            }

            if (tmpObj instanceof TElPDFDictionary)
                dictNow = (TElPDFDictionary)tmpObj;
            else
                dictNow = null;
        }

        return result;
    }
    
    @Override
    public final int compare(Object o1, Object o2) {
        TElPDFDictionary elementA, elementB;
        byte[] aStr, bStr;
        int result = 0;

        // Equal objects return 0 before any cast is tried.
        if (o1.equals(o2))
            return result;

        aStr = new byte[]{};
        bStr = new byte[]{};
        try
        {
	    // Operands that are not dictionaries fail here with a ClassCastException.
	    elementA = (TElPDFDictionary)o1;
            elementB = (TElPDFDictionary)o2;

            // taking the "T" of the topmost ancestor that has one, in each dict

            aStr = getOldestT(elementA);
            bStr = getOldestT(elementB);

            // now comparing the strings thus retrieved

            result = SBBufferUtils.compareBuffers(aStr, bStr);
            // Two fields under the same topmost named ancestor reach this branch, since their T
            // keys are identical.
            if (result == 0)
            {
                // still equal? check the NMs next
                aStr = SBPDFCore.getStringObjectFromDictionary(elementA, "NM", false);
                bStr = SBPDFCore.getStringObjectFromDictionary(elementB, "NM", false);
                // A dictionary with no NM sorts after one that has it; if both lack it they
                // compare equal.
                if (aStr == null || aStr.length == 0)
                    result = (bStr == null || bStr.length == 0) ? 0 : 1;
                else
                    if (bStr == null || bStr.length == 0)
                        result = -1;
                    else
                        result = SBBufferUtils.compareArrays(aStr, bStr);
            }

        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{aStr});
            SBUtils.releaseArray(new byte[][]{bStr});
        }
        return result;
    }
}
