/*
 * Converts booleans to and from text for the DC encoding layer, and keeps one process-wide default
 * encoding object behind a getter and setter.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBDCEnc 
{
    static final String SBadBooleanValue = "Bad boolean value";
    static final String SEncodingObjectNotFound = "Encoding object not found";
    static final String SNotImplementedUseDerivedClasses = "Method not implemented. Use derived classes.";
    static final String SRequiredNodeNotFound = "Required node not found";
    static TElDCEncoding G_DCDefaultEncoding;

    static final String booleanToStr(boolean B)
    {
        // Indexes BooleanStrings with 1 for true and 0 for false.
        return SBConstants.BooleanStrings[B ? (short)1 : (short)0];
    }

    static final boolean strToBoolean(String S)
    {
        boolean result;
        // Lowercasing first means 'TRUE' or 'False' are accepted. Unlike dcStrToBool, there is no
        // default, so any other text throws EElDCEncodingError.
        S = SBStrUtils.lowerCase(S);
        if (system.fpc_unicodestr_compare_equal(S, "true") == 0)
        {
            result = true;
        }
        else
        {
            if (system.fpc_unicodestr_compare_equal(S, "false") == 0)
            {
                result = false;
            }
            else
            {
                throw new EElDCEncodingError(SBadBooleanValue);
            }
        }
        return result;
    }

    static final public TElDCEncoding getDefaultDCEncoding()
    {
        return G_DCDefaultEncoding;
    }

    /**
     * Replaces the shared default for all later getDefaultDCEncoding calls, and null is stored as
     * given.
     */
    static final public void setDefaultDCEncoding(TElDCEncoding newDCEncoding)
    {
        G_DCDefaultEncoding = newDCEncoding;
    }

}
