/*
 * Stores one certificate user notice: an organization, a list of notice numbers and an explicit
 * text. The numbers live in a dynamic int array whose length is the count, the index accessors
 * check against that length, and setNoticeNumbersCount resizes it. Destroy releases all three
 * fields before the base destructor runs.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Contains information about a single user notice.
 */
public class TElUserNotice extends TObject
{
    protected int[] FNoticeNumbers;
    protected String FOrganization;
    protected String FExplicitText;

    static
    {
        initTypedConsts();
    }

    public void Destroy()
    {
        String[] organizationHolder;
        int[][] numbersHolder;
        String[] explicitTextHolder;

        // Each field goes through a one-element holder so the release helper can replace the
        // reference, which is then written back to the field.
        organizationHolder = new String[1];
        system.fpc_initialize_array_unicodestring(organizationHolder, 0);
        organizationHolder[0] = FOrganization;
        SBUtils.releaseString(organizationHolder);
        FOrganization = organizationHolder[0];
        numbersHolder = new int[1][];
        system.fpc_initialize_array_dynarr(numbersHolder, 0);
        numbersHolder[0] = FNoticeNumbers;
        SBUtils.releaseArray(numbersHolder);
        FNoticeNumbers = numbersHolder[0];
        explicitTextHolder = new String[1];
        system.fpc_initialize_array_unicodestring(explicitTextHolder, 0);
        explicitTextHolder[0] = FExplicitText;
        SBUtils.releaseString(explicitTextHolder);
        FExplicitText = explicitTextHolder[0];
        super.Destroy();
    }

    public final int getNoticeNumber(int Index)
    {
        // A null array counts as zero entries; an index equal to or above the count raises
        // EElCertificateError, so with count 3 only 0 to 2 pass this check.
        if ((FNoticeNumbers != null ? FNoticeNumbers.length : 0) <= Index)
            throw new EElCertificateError("List index out of bounds");
        return FNoticeNumbers[Index];
    }

    public final void setNoticeNumber(int Index, int AValue)
    {
        if ((FNoticeNumbers != null ? FNoticeNumbers.length : 0) <= Index)
            throw new EElCertificateError("List index out of bounds");
        FNoticeNumbers[Index] = AValue;
    }

    public final int getNoticeNumbersCount()
    {
        return FNoticeNumbers != null ? FNoticeNumbers.length : 0;
    }

    public final void setNoticeNumbersCount(int AValue)
    {
        // The runtime resize helper gets the current array and a new array of AValue entries, and
        // its result becomes FNoticeNumbers.
        FNoticeNumbers = (int[]) system.fpc_setlength_dynarr_generic(FNoticeNumbers, new int[AValue], false, true);
    }

    public static void initTypedConsts()
    {
    }

    public String getExplicitText()
    {
        return FExplicitText;
    }

    public String getOrganization()
    {
        return FOrganization;
    }

    public void setExplicitText(String value)
    {
        FExplicitText = value;
    }

    public void setOrganization(String value)
    {
        FOrganization = value;
    }

}
