/*
 * Decodes, holds, encodes and applies a certificate name-constraints extension. setValue parses
 * the ASN.1 value into two lists of TElNameConstraint, one permitted and one excluded, through
 * readGeneralSubtrees, and getValue writes them back through writeSubtree in the same layout.
 * areNamesAcceptable checks a subject DN and its alternative names against both lists: any
 * excluded match rejects, and when permitted entries exist at least one must match. The lists own
 * their entries, so the count setters, the remove methods and clearList free each entry they drop.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElNameConstraintsExtension extends TElCustomExtension
{
    protected ArrayList FPermittedList = new ArrayList();
    protected ArrayList FExcludedList = new ArrayList();

    /**
     * Carries the owning extension into the static readGeneralSubtrees so that errors are raised
     * on it.
     */
    static class NestedVars{
        TElNameConstraintsExtension owner;
		
			NestedVars(TElNameConstraintsExtension _owner){
            owner = _owner;
        }
    }

	/**
	 * Each child must be a constructed SEQUENCE (0x30); otherwise raiseInvalidExtensionError is
	 * called. Each valid child appends a new entry, and its fields are read in order: the base,
	 * then an optional [0] (0x80) minimum, then an optional [1] (0x81) maximum. An empty child
	 * leaves the entry with an empty base, a minimum of 0 and a maximum of 0.
	 */
	protected static void readGeneralSubtrees(NestedVars vars, TElASN1ConstrainedTag tag, ArrayList list)
    {
        int i = 0;
        int last = 0;
        int listIndex = 0;
        TElASN1ConstrainedTag subtree = null;
        last = tag.getCount() - 1;
        if (last >= 0)
            do {
                if (!tag.getField(i).checkType((byte) 0x30, true)) {
                    vars.owner.raiseInvalidExtensionError();
                } 
                else {
                    listIndex = list.add_2(new TElNameConstraint());
                    subtree = (TElASN1ConstrainedTag)tag.getField(i);
                    if (subtree.getCount() > 0) {
                        ((TElNameConstraint)list.getItem(listIndex)).FBase.loadFromTag(subtree.getField(0));
                        // Example: {base, [0] 2, [1] 5} gives a minimum of 2 and a maximum of 5,
                        // while {base, [1] 5} gives a minimum of 0 and a maximum of 5. The maximum
                        // is only accepted right after the fields before it.
                        if (subtree.getCount() > 1 && subtree.getField(1).checkType((byte) 0x80, false)) {
                            ((TElNameConstraint)list.getItem(listIndex)).FMinimum = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)subtree.getField(1));
                            if (subtree.getCount() > 2 && subtree.getField(2).checkType((byte) 0x81, false)) {
                                ((TElNameConstraint)list.getItem(listIndex)).FMaximum = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)subtree.getField(2));
                            } 
                        } 
                        else {
                            ((TElNameConstraint)list.getItem(listIndex)).FMinimum = 0;
                            if (subtree.getCount() > 1 && subtree.getField(1).checkType((byte) 0x81, false)) {
                                ((TElNameConstraint)list.getItem(listIndex)).FMaximum = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)subtree.getField(1));
                            } 
                        } 
                    } 
                } 
            } while (i++ != last);
    }
    
    public byte[] getOID() {
        return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS);
    }

    public final TElNameConstraint getPermittedSubtree(int i) {
        return (TElNameConstraint)FPermittedList.getItem(i);
    }

    public final TElNameConstraint getExcludedSubtree(int i) {
        return (TElNameConstraint)FExcludedList.getItem(i);
    }

    public void Destroy() {
        // Entries are freed before the lists that hold them.
        clearList();
        Object __self = null;
        __self = FPermittedList;
        Object[] __t = new Object[1];
        __t[0] = __self;
        SBUtils.freeAndNil(__t);
        FPermittedList = (ArrayList)__t[0];
        __self = FExcludedList;
        Object[] __t1 = new Object[1];
        __t1[0] = __self;
        SBUtils.freeAndNil(__t1);
        FExcludedList = (ArrayList)__t1[0];
        super.Destroy();
    }

    protected void clear()
    {
        clearList();
    }

    /**
     * The raw value is handed to super first, then parsed. The outer tag must hold exactly one
     * SEQUENCE, whose optional [0] (0xA0) permitted part precedes the optional [1] (0xA1) excluded
     * part. When the first field is not [0], it is read as the excluded part only if it is [1].
     * Parsed entries are appended to whatever the lists already hold.
     */
    public void setValue(byte[] value) {
        TElASN1ConstrainedTag tag = null;
        TElASN1ConstrainedTag subtree = null;
        NestedVars vars = new NestedVars(this);
        //inherited;
        super.setValue(value);
        tag = TElASN1ConstrainedTag.createInstance();
        try {
            if (!tag.loadFromBuffer( value)) {
                vars.owner.raiseInvalidExtensionError();
                return;
            } 
             
            if (tag.getCount() != 1 || !tag.getField(0).checkType((byte) 0x30, true)) {
                vars.owner.raiseInvalidExtensionError();
                return;
            } 
             
            subtree = (TElASN1ConstrainedTag)tag.getField(0);
             
            if (subtree.getCount() > 0 && subtree.getField(0).checkType((byte) 0xA0, true)) {
                readGeneralSubtrees(vars,(TElASN1ConstrainedTag)subtree.getField(0), vars.owner.FPermittedList);
                 
                if (subtree.getCount() > 1 && subtree.getField(1).checkType((byte) 0xA1, true)) {
                    readGeneralSubtrees(vars,(TElASN1ConstrainedTag)subtree.getField(1), vars.owner.FExcludedList);
                } 
            } 
            else {
                if (subtree.getCount() > 0 && subtree.getField(0).checkType((byte) 0xA1, true)) {
                    readGeneralSubtrees(vars,(TElASN1ConstrainedTag)subtree.getField(0), vars.owner.FExcludedList);
                } 
            } 
        } finally {
            // Runs on every path, including the early returns after an error is raised, so the
            // parsed tag is always released.
            Object __self = null;
            __self = tag;
            Object[] __t = new Object[1];
            __t[0] = __self;
            SBUtils.freeAndNil(__t);
            __self = (TElASN1ConstrainedTag)__t[0];
        }
    }

    public final int getPermittedCount() {
        return FPermittedList.getCount();
    }

    public final int getExcludedCount() {
        return FExcludedList.getCount();
    }

    /**
     * Growing appends default entries. Shrinking removes entries from the end and frees each one.
     * Example: with 3 entries and a value of 1, entries 2 and then 1 are freed. A value of 0 or
     * less empties the list.
     */
    public final void setPermittedCount(int value) {
        TElNameConstraint nc = null;
         
        if (FPermittedList.getCount() <= value) {
            while (FPermittedList.getCount() < value)
                FPermittedList.add_2( new TElNameConstraint());
            return;
        } 
        while (FPermittedList.getCount() > value) {
            nc = (TElNameConstraint)FPermittedList.getItem(FPermittedList.getCount() - 1);
            FPermittedList.removeAt(FPermittedList.getCount() - 1);
            Object __self = null;
            __self = nc;
            Object[] __t = new Object[1];
            __t[0] = __self;
            SBUtils.freeAndNil(__t);
            __self = (TElNameConstraint)__t[0];
        } 
    }

    /**
     * Same rules as setPermittedCount, applied to the excluded list.
     */
    public final void setExcludedCount(int value) {
        TElNameConstraint nc = null;
         
        if (FExcludedList.getCount() <= value) {
            while (FExcludedList.getCount() < value)
                FExcludedList.add_2( new TElNameConstraint());
            return;
        } 
        while (FExcludedList.getCount() > value) {
            nc = (TElNameConstraint)FExcludedList.getItem(FExcludedList.getCount() - 1);
            FExcludedList.removeAt(FExcludedList.getCount() - 1);
            Object __self = null;
            __self = nc;
            Object[] __t = new Object[1];
            __t[0] = __self;
            SBUtils.freeAndNil(__t);
            __self = (TElNameConstraint)__t[0];
        } 
    }

    /**
     * The OID is fixed by getOID, so any value passed here is ignored.
     */
    public void setOID(byte[] value) {
        //do nothing
    }

    /**
     * Names of different types never match. The ordinal selects the matcher: 1 is DNS, 0 is
     * RFC822, 4 is URI, 2 is directory name and 5 is IP address. Any other type gives false.
     */
    protected final boolean nameSubtreeCorresponds(TElGeneralName constraint, TElGeneralName name)
    {
        boolean Result = false;
         
        if (name.getNameType().fpcOrdinal() != constraint.getNameType().fpcOrdinal()) {
            Result = false;
            return Result;
        } 
        switch (constraint.getNameType().fpcOrdinal()) {
            case 1: 
                Result = dnsNameCorresponds(constraint.FDNSName, name.getDNSName());
                break;
            case 0: 
                Result = eMailAddressCorresponds(constraint.getRFC822Name(), name.FRFC822Name);
                break;
            case 4: 
                Result = uriCorresponds(constraint.FUniformResourceIdentifier, name.getUniformResourceIdentifier());
                break;
            case 2: 
                Result = directoryNameCorresponds(constraint.FDirectoryName, name.FDirectoryName);
                break;
            case 5: 
                Result = ipAddressCorresponds(constraint.getIpAddressBytes(), name.getIpAddressBytes());
                break;
            default: 
                Result = false;
                break;
        } 
        return Result;
    }

    /**
     * With no alternative names, only two checks apply: email attributes in the subject DN are
     * tested against RFC822 bases, and directory-name bases are tested against the whole DN. With
     * alternative names, each of them is tested through nameSubtreeCorresponds, and directory-name
     * bases are still tested against the subject DN. Result starts true, and the first excluded
     * match sets it false and ends the outer loop.
     */
    public final boolean areNamesAcceptable(TElRelativeDistinguishedName subjectDN, TElGeneralNames subjectAltNames)
    {
        boolean Result = false;
        int i = 0;
        int j = 0;
         
        Result = false;
        if (subjectAltNames == null) {
            /* looking for email in subjectDN */
                Result = true;
            i = getExcludedCount() - 1;
            if (i >= 0)
                do {
                    j = subjectDN.getCount() - 1;
                    if (j >= 0)
                        do {
                            // The break leaves only the inner loop; the outer loop condition then
                            // stops on the false Result.
                            if (getExcludedSubtree(i).getBase().getNameType().fpcOrdinal() == 0 && SBBufferUtils.compareContent(subjectDN.getOID(j), SBConstants.SB_CERT_OID_EMAIL) && eMailAddressCorresponds(getExcludedSubtree(i).getBase().FRFC822Name, SBRDN.getRDNStringValue(subjectDN, j))) {
                                Result = false;
                                break;
                            } 
                        } while (j-- != 0);
                    if (Result && getExcludedSubtree(i).getBase().getNameType().fpcOrdinal() == 2) {
                        Result = !(directoryNameCorresponds(getExcludedSubtree(i).getBase().getDirectoryName(), subjectDN));
                    } 
                } while (!(!Result) && i-- != 0);
            // Runs only when nothing was excluded and at least one permitted entry exists. Result
            // is reset to false, so some permitted entry must match. Example: with only DNS
            // permitted entries and a subject carrying only email names, the result is false.
            if (Result && getPermittedCount() > 0) {
                Result = false;
                i = getPermittedCount() - 1;
                if (i >= 0)
                    do {
                        j = subjectDN.getCount() - 1;
                        if (j >= 0)
                            do {
                                if (getPermittedSubtree(i).getBase().getNameType().fpcOrdinal() == 0 && SBBufferUtils.compareContent(subjectDN.getOID(j), SBConstants.SB_CERT_OID_EMAIL) && eMailAddressCorresponds(getPermittedSubtree(i).getBase().FRFC822Name, SBRDN.getRDNStringValue(subjectDN, j))) {
                                    Result = true;
                                    break;
                                } 
                            } while (j-- != 0);
                        if (!(Result) && getPermittedSubtree(i).getBase().getNameType().fpcOrdinal() == 2) {
                            Result = directoryNameCorresponds(getPermittedSubtree(i).getBase().getDirectoryName(), subjectDN);
                        } 
                    } while (!(Result) && i-- != 0);
            } 
        } 
        else {
            /* looking for all names */
                Result = true;
            // Every alternative name is tested against each excluded base, from the last of each
            // list to the first.
            i = getExcludedCount() - 1;
            if (i >= 0)
                do {
                    j = subjectAltNames.getCount() - 1;
                    if (j >= 0)
                        do {
                            if (nameSubtreeCorresponds(getExcludedSubtree(i).getBase(), subjectAltNames.getName(j))) {
                                Result = false;
                                break;
                            } 
                        } while (j-- != 0);
                    if (Result && getExcludedSubtree(i).getBase().getNameType().fpcOrdinal() == 2) {
                        Result = !(directoryNameCorresponds(getExcludedSubtree(i).getBase().getDirectoryName(), subjectDN));
                    } 
                } while (!(!Result) && i-- != 0);
            // As in the DN-only branch, a name whose type has no permitted entry can never make
            // Result true.
            if (Result && getPermittedCount() > 0) {
                Result = false;
                i = getPermittedCount() - 1;
                if (i >= 0)
                    do {
                        j = subjectAltNames.getCount() - 1;
                        if (j >= 0)
                            do {
                                if (nameSubtreeCorresponds(getPermittedSubtree(i).getBase(), subjectAltNames.getName(j))) {
                                    Result = true;
                                    break;
                                } 
                            } while (j-- != 0);
                        if (!(Result) && getPermittedSubtree(i).getBase().getNameType().fpcOrdinal() == 2) {
                            Result = directoryNameCorresponds(getPermittedSubtree(i).getBase().getDirectoryName(), subjectDN);
                        } 
                    } while (!(Result) && i-- != 0);
            } 
        } 
        return Result;
    }
    /**
     * The host is taken from the parsed URI. When parsing throws, the exception is rethrown only
     * if defaultExceptionHandler returns true; otherwise the host stays empty and the comparison
     * still runs. A constraint starting with "." matches hosts ending in it: ".ex.org" matches the
     * host "a.ex.org" but not "ex.org". Any other constraint must equal the host.
     */
    protected final boolean uriCorresponds(String constraint, String name)
    {
        boolean Result = false;
         
            String host = "";
        try {
            {
                    String[] scheme = {""};
                    String[] userInfo = {""};
                    String[] pass = {""};
                    String[] hostPart = {""};
                    short[] port = {(short)0};
                    String[] path = {""};
                    String[] query = {""};
                    String[] fragment = {""};
                
                SBStrUtils.parseURL(name, false, scheme, userInfo, pass, hostPart, port, path, query, fragment);
                host = hostPart[0];
            } 
        }
        catch (Exception E){
            if (SBBaseClasses.defaultExceptionHandler( E,"")) {
                throw E;
            }
        }
        
        if (SBStrUtils.stringStartsWith(constraint, ".")) {
            Result = SBStrUtils.stringEndsWith(host, constraint, true);
        } 
        else {
            Result = SBStrUtils.stringEquals(constraint, host, true);
        } 
        return Result;
    }

    protected final boolean eMailAddressCorresponds(String constraint, String name)
    {
        boolean Result = false;
         
        // A constraint with '@' past its first character is a full mailbox and must equal the
        // name. Otherwise it names a host or domain and is compared with the text after the name's
        // '@'. A leading "." there means a suffix match, so ".ex.org" matches the domain part
        // "a.ex.org" while "ex.org" matches only "ex.org".
        if (SBStrUtils.stringIndexOf(constraint, '@') < 1) {
            int p = SBStrUtils.stringIndexOf(name, '@');
            // A name whose '@' index is below 1 cannot match a domain constraint.
            if (p < 1) {
                Result = false;
            } 
            else {
                String S = SBStrUtils.stringSubstring(name, p + 1);
                 
                if (SBStrUtils.stringStartsWith(constraint, ".")) {
                    Result = SBStrUtils.stringEndsWith(S, constraint, true);
                } 
                else {
                    Result = SBStrUtils.stringEquals(constraint, S, true);
                } 
            } 
        } 
        else {
            Result = SBStrUtils.stringEquals(constraint, name, true);
        } 
        return Result;
    }

    /**
     * Matches the exact name or any subdomain (both ignoring case). Example:
     * constraint "ex.org" matches "a.ex.org" but not "aex.org".
     */
    protected final boolean dnsNameCorresponds(String constraint, String name)
    {
        boolean Result = false;
         
        String[] S = {""};
        system.fpc_unicodestr_concat(S, ".", constraint);
        Result = SBStrUtils.stringEquals(constraint, name, true) || SBStrUtils.stringEndsWith(name, S[0], true);
        return Result;
    }

    protected final boolean directoryNameCorresponds(TElRelativeDistinguishedName constraint, TElRelativeDistinguishedName name)
    {
        boolean Result = false;
         
        // Matching is left wholly to nonstrictCompareRDN.
        Result = SBRDN.nonstrictCompareRDN(constraint, name);
        return Result;
    }

    protected final boolean ipAddressCorresponds(byte[] constraint, byte[] name)
    {
        boolean Result = false;
            byte[] addr = SBUtils.emptyArray();
            byte[] mask = SBUtils.emptyArray();

         
        Result = false;
         
        if (constraint != null && constraint.length == 8 && name != null && name.length == 4) {
            addr = SBBufferUtils.cloneArray(constraint, 0, 4);
            mask = SBBufferUtils.cloneArray(constraint, 4, 4);
        } 
        else {
            if (constraint != null && constraint.length == 32 && name != null && name.length == 16) {
                addr = SBBufferUtils.cloneArray(constraint, 0, 16);
                mask = SBBufferUtils.cloneArray(constraint, 16, 16);
            } 
            else {
                return Result;
            } 
        } 
        int i = 0;
        int p = 0;
        int q = 0;
        // Each byte is compared under the mask from the last byte to the first, and the first
        // difference returns false.
        i = (addr != null ? addr.length : 0) - 1;
        if (i >= 0)
            do {
                p = mask[i] & 0xFF;
                q = name[i] & 0xFF & p & 0xFF;
                if (((addr[i]& 0xFF) & p & 0xFF) != q) {
                    return Result;
                } 
            } while (i-- != 0);
        Result = true;
        return Result;
    }

    /**
     * Each entry is freed and then removed from the end of both lists, leaving the lists empty but
     * still allocated.
     */
    protected final void clearList()
    {
        TElNameConstraint item = null;
        while (FPermittedList.getCount() > 0) {
            item = (TElNameConstraint)FPermittedList.getItem(FPermittedList.getCount() - 1);
            
            Object __self = null;
            __self = item;
            Object[] __t = new Object[1];
            __t[0] = __self;
            SBUtils.freeAndNil(__t);
            __self = (TElNameConstraint)__t[0];
            FPermittedList.removeAt(FPermittedList.getCount() - 1);
        } 
        while (FExcludedList.getCount() > 0) {
            item = (TElNameConstraint)FExcludedList.getItem(FExcludedList.getCount() - 1);
            
            Object __self = null;
            __self = item;
            Object[] __t = new Object[1];
            __t[0] = __self;
            SBUtils.freeAndNil(__t);
            __self = (TElNameConstraint)__t[0];
            FExcludedList.removeAt(FExcludedList.getCount() - 1);
        } 
    }

    /**
     * Frees the entry before removing it, so later entries shift down one index.
     */
    public final void removePermitted(int i)
    {
        Object __self = null;
        __self = (TElNameConstraint)FPermittedList.getItem(i);
        Object[] __t = new Object[1];
        __t[0] = __self;
        SBUtils.freeAndNil(__t);
        __self = (TElNameConstraint)__t[0];
        FPermittedList.removeAt(i);
    }

    public final void removeExcluded(int i)
    {
        Object __self = null;
        __self = (TElNameConstraint)FExcludedList.getItem(i);
        Object[] __t = new Object[1];
        __t[0] = __self;
        SBUtils.freeAndNil(__t);
        __self = (TElNameConstraint)__t[0];
        FExcludedList.removeAt(i);
    }
    public static void fpc_init_typed_consts_helper(){}
    static{
        fpc_init_typed_consts_helper();
    }

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		// Each subtree is encoded in list order.
		TElByteArrayList permitted = new TElByteArrayList(), excluded = new TElByteArrayList();
		for (int i = 0; i < getPermittedCount(); i++)
			permitted.add(writeSubtree(getPermittedSubtree(i)));
		for (int i = 0; i < getExcludedCount(); i++)
			excluded.add(writeSubtree(getExcludedSubtree(i)));
		TElByteArrayList fields = new TElByteArrayList();
		// An empty list leaves out its tagged field, so with no entries only the outer SEQUENCE is
		// written. The [0] field is written before [1], in the order setValue reads them.
		if (permitted.getCount() > 0)
			fields.add(SBASN1.writePrimitiveListSeq((byte)0xA0, permitted));
		if (excluded.getCount() > 0)
			fields.add(SBASN1.writePrimitiveListSeq((byte)0xA1, excluded));
		return SBASN1.writeListSequence(fields);
	}

	/**
	 * GeneralSubtree: the base, then the minimum and maximum when not 0.
	 */
	static byte[] writeSubtree(TElNameConstraint c)
	{
		TElByteArrayList fields = new TElByteArrayList();
		fields.add(writeGeneralName(c.getBase()));
		// A value of 0 is left out; readGeneralSubtrees reads a missing minimum or maximum back as
		// 0, so the entry decodes to the same values.
		if (c.getMinimum() != 0)
			fields.add(SBASN1.writeInteger(c.getMinimum(), (byte)0x80));
		if (c.getMaximum() != 0)
			fields.add(SBASN1.writeInteger(c.getMaximum(), (byte)0x81));
		return SBASN1.writeListSequence(fields);
	}
}
