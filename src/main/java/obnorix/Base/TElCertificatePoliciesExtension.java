/*
 * Holds the policy entries of an X.509 certificate policies extension in a list and converts
 * between that list and DER bytes. setValue loads the bytes into an ASN.1 tree and walks the outer
 * SEQUENCE of policies. It appends one TElSinglePolicyInformation per policy whose first field is
 * an OBJECT IDENTIFIER, and attaches CPS URI and user notice qualifiers to it; user notices are
 * parsed by readUserNotice. getValue and writeUserNotice encode the list back in the same shape.
 * Entries taken out by clearList, setCount, remove and Destroy are freed as they are removed.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElCertificatePoliciesExtension extends TElCustomExtension
{
    protected ArrayList FList = new ArrayList();

    public final TElSinglePolicyInformation getPolicyInformation(int index)
    {
        return (TElSinglePolicyInformation)(FList.getItem(index));
    }

    public final int getCount()
    {
        return FList.getCount();
    }

    protected void clear()
    {
        clearList();
    }

    public byte[] getOID()
    {
        return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES);
    }

    /**
     * Fills notice from a UserNotice SEQUENCE. A leading SEQUENCE is taken as the notice
     * reference, and it is used only when it has exactly two fields: a primitive UTF8String (12),
     * IA5String (22) or VisibleString (26) organization, then a SEQUENCE of numbers. If it does
     * not match it is skipped but still counts as field 0, and explicit text is then read from the
     * next field only if that field is primitive.
     */
    public static final void $setValue$1096$readUserNotice(SBX509ExtNestedVars390 stack, TElASN1ConstrainedTag policy, TElUserNotice notice)
    {
        int i = 0;
        TElASN1ConstrainedTag t = null;
        if (policy.getCount() > 0 && policy.getField(0).checkType((byte)0x30, true))
        {
            t = (TElASN1ConstrainedTag)(policy.getField(0));
            if (t.getCount() == 2 &&
                    ((((t.getField(0).getTagId() & 0xff) == 12) || ((t.getField(0).getTagId() & 0xff) == 22) || ((t.getField(0).getTagId() & 0xff) == 26)) && (!t.getField(0).getIsConstrained()) && (t.getField(1).checkType((byte)0x30, true))))
            {
                notice.FOrganization = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag)(t.getField(0))).getContent(), t.getField(0).getTagId() & 0xff);

                // m is the last index of the numbers SEQUENCE; it is -1 when that SEQUENCE is
                // empty, which skips the loop.
                int m = (((TElASN1ConstrainedTag)(t.getField(1))).getCount()) - 1;

                if (m >= 0)
                {
                    int n = -1;
                    // Visits indexes 0..m and passes over children that are not INTEGERs. Each
                    // INTEGER grows FNoticeNumbers by one, so numbers 3 and 7 give length 1 and
                    // then 2, ending as {3, 7}.
                    do
                    {
                        n++;
                        if (((TElASN1ConstrainedTag)(t.getField(1))).getField(n).checkType((byte)0x02, false))
                        {
                            int oldLen = notice.FNoticeNumbers == null ? 0 : notice.FNoticeNumbers.length;
                            notice.FNoticeNumbers = (int[])system.fpc_setlength_dynarr_generic(notice.FNoticeNumbers, new int[oldLen + 1], false, true);
                            notice.FNoticeNumbers[oldLen] = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(t.getField(1))).getField(n))));
                        }
                    }
                    while (!(m <= n));
                }
            }
            // the notice reference occupies the first field, explicit text follows it
            i = 1;
        }
        // i stays 0 when no reference SEQUENCE came first, so a lone explicit text in field 0 is
        // still read; a constructed field there is ignored.
        if (policy.getCount() > i && !policy.getField(i).getIsConstrained())
        {
            notice.FExplicitText = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag)(policy.getField(i))).getContent(), policy.getField(i).getTagId() & 0xff);
        }
    }

    /**
     * Appends parsed entries to FList without clearing it first. A buffer that fails to load, or
     * an outer value that is not a single SEQUENCE, raises the invalid extension error.
     */
    public void setValue(byte[] value)
    {
        SBX509ExtNestedVars390 stack = new SBX509ExtNestedVars390();
        // The base class receives the raw bytes before any of the checks below.
        super.setValue(value);
        byte[] tempData = SBUtils.emptyArray();
        TElASN1ConstrainedTag xs = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!xs.loadFromBuffer(value))
            {
                raiseInvalidExtensionError();
                return;
            }

            if (xs.getCount() != 1 || !xs.getField(0).checkType((byte)0x30, true))
            {
                raiseInvalidExtensionError();
                return;
            }
            TElASN1ConstrainedTag cp = (TElASN1ConstrainedTag)(xs.getField(0));
            int i = cp.getCount()-1;
            if (i >= 0)
            {
                int j = -1;
                // Walks every policy index from 0 to i. A policy that is not a SEQUENCE raises the
                // invalid extension error before continue moves on to the next index.
                do
                {
                    j++;
                    if (!cp.getField(j).checkType((byte)0x30, true))
                    {
                        raiseInvalidExtensionError();
                        continue;
                    }
                    TElASN1ConstrainedTag policy = (TElASN1ConstrainedTag)(cp.getField(j)), t;
                    int k, l;
                    // A policy without a leading OBJECT IDENTIFIER is dropped silently rather than
                    // rejected.
                    if (policy.getCount() <= 0 || !policy.getField(0).checkType((byte)6, false))
                    {
                        // skip policy
                    }
                    else
                    {
                        tempData = ((TElASN1SimpleTag)(policy.getField(0))).getContent();
                        // k indexes the new entry so that its qualifiers can be attached to it
                        // below.
                        k = FList.add_2(new TElSinglePolicyInformation());
                        ((TElSinglePolicyInformation)(FList.getItem(k))).setPolicyIdentifier(tempData);
                        TElSinglePolicyQualifier pq;
                        // Qualifiers are optional: a missing or non-SEQUENCE second field leaves
                        // the entry with only its identifier.
                        if (policy.getCount() <= 1 || !policy.getField(1).checkType((byte)0x30, true))
                        {
                            // skip qualifiers
                        }
                        else
                        {
                            l = (((TElASN1ConstrainedTag)(policy.getField(1))).getCount()) - 1;
                            if (l >= 0)
                            {
                                int m = -1;
                                do
                                {
                                    m++;
                                    if (!((TElASN1ConstrainedTag)(policy.getField(1))).getField(m).checkType((byte)0x30, true))
                                        continue;
                                    t = (TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(policy.getField(1))).getField(m));
                                    // Each qualifier needs an OID followed by a value. Only CPS
                                    // with an IA5String (22) value and UserNotice with a SEQUENCE
                                    // value are kept; other qualifiers and single-field entries
                                    // are ignored.
                                    if (t.getCount() > 0 && t.getField(0).checkType((byte)6, false))
                                    {
                                        tempData = ((TElASN1SimpleTag)(t.getField(0))).getContent();
                                        if (t.getCount() > 1)
                                        {
                                            if (SBBufferUtils.compareContent(tempData, SBConstants.SB_OID_QT_CPS) && t.getField(1).checkType((byte)22, false))
                                            {
                                                pq = new TElSinglePolicyQualifier();
                                                pq.FCPSURI = SBUtils.stringOfBytes(((TElASN1SimpleTag)(t.getField(1))).getContent());
                                                ((TElSinglePolicyInformation)(FList.getItem(k))).FPolicyQualifiers.add_2(pq);
                                            }
                                            else
                                            {
                                                if (SBBufferUtils.compareContent(tempData, SBConstants.SB_OID_QT_UNOTICE) && t.getField(1).checkType((byte)0x30, true))
                                                {
                                                    pq = new TElSinglePolicyQualifier();
                                                    // readUserNotice writes into pq.FUserNotice, so the
                                                    // qualifier is expected to create that object
                                                    // itself.
                                                    $setValue$1096$readUserNotice(stack, (TElASN1ConstrainedTag)(t.getField(1)), pq.FUserNotice);
                                                    ((TElSinglePolicyInformation)(FList.getItem(k))).FPolicyQualifiers.add_2(pq);
                                                }
                                                else
                                                {
                                                    // ignore non-specified qualifiers
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // skip empty
                                        }
                                    }
                                    else
                                    {
                                        // skip qualifiers entry
                                    }
                                }
                                while (!(l <= m));
                            }
                        }
                    }
                }
                while (!(i <= j));
            }
        }
        finally
        {
            // The parsed tree is released whether parsing finished or threw.
            Object[] os = {xs};
            SBUtils.freeAndNil(os);
        }
    }

    /**
     * Grows by appending empty entries, or shrinks by freeing and removing from the end; going
     * from 3 to 1 frees index 2 and then index 1. An equal count changes nothing.
     */
    public final void setCount(int value)
    {
        if (FList.getCount() <= value)
        {
            while (FList.getCount() < value)
            {
                FList.add_2(new TElSinglePolicyInformation());
            }
        }
        else
        {
            while (FList.getCount() > value)
            {
                TElSinglePolicyInformation itm = (TElSinglePolicyInformation)(FList.getItem(FList.getCount() - 1));
                Object[] os = {itm};
                SBUtils.freeAndNil(os);
                FList.removeAt(FList.getCount() - 1);
            }
        }
    }

    /**
     * The OID is fixed by getOID, so assignments are ignored.
     */
    public void setOID(byte[] value)
    {
    }

    /**
     * Entries are freed first and then the list itself. The field is set from the array slot, so
     * it holds whatever freeAndNil left there.
     */
    public void Destroy()
    {
        clearList();
        Object[] os = {FList};
        SBUtils.freeAndNil(os);
        FList = (ArrayList)os[0];
        super.Destroy();
    }

    /**
     * Frees from the last entry backward, so each removeAt drops the tail.
     */
    protected final void clearList()
    {
        while (FList.getCount() > 0)
        {
            TElSinglePolicyInformation itm = (TElSinglePolicyInformation)(FList.getItem(FList.getCount() - 1));
            Object[] os = {itm};
            SBUtils.freeAndNil(os);
            FList.removeAt(FList.getCount() - 1);
        }
    }

    /**
     * Frees the entry at index before removing its slot, so later entries shift down by one.
     */
    public final void remove(int index)
    {
        Object[] os = {(TElSinglePolicyInformation)(FList.getItem(index))};
        SBUtils.freeAndNil(os);
        FList.removeAt(index);
    }

    public static void fpc_init_typed_consts_helper(){}


    static
    {
        fpc_init_typed_consts_helper();
    }

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		TElByteArrayList policies = new TElByteArrayList();
		// Each policy becomes SEQUENCE { OID, SEQUENCE of qualifiers }. The qualifiers SEQUENCE is
		// left out when there are none, which matches what setValue accepts.
		for (int i = 0; i < getCount(); i++)
		{
			TElSinglePolicyInformation p = getPolicyInformation(i);
			TElByteArrayList qualifiers = new TElByteArrayList();
			for (int j = 0; j < p.getQualifierCount(); j++)
			{
				TElSinglePolicyQualifier q = p.getPolicyQualifier(j);
				// A qualifier with a non-empty CPS URI is written as CPS with an IA5String. Any
				// other qualifier is written as a UserNotice, even when its notice is empty.
				if ((q.getCPSURI() != null) && (q.getCPSURI().length() > 0))
					qualifiers.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBConstants.SB_OID_QT_CPS.Data), SBASN1.writeIA5String(q.getCPSURI()) }));
				else
					qualifiers.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(SBConstants.SB_OID_QT_UNOTICE.Data), writeUserNotice(q.getUserNotice()) }));
			}
			policies.add((qualifiers.getCount() > 0) ? SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(p.getPolicyIdentifier()), SBASN1.writeListSequence(qualifiers) })
				: SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(p.getPolicyIdentifier()) }));
		}
		// An empty list encodes as an empty outer SEQUENCE, which setValue reads back as no
		// entries.
		return SBASN1.writeListSequence(policies);
	}

	/**
	 * UserNotice: the notice reference when it has an organization or numbers, then the explicit
	 * text when not empty, both as UTF8String.
	 */
	static byte[] writeUserNotice(TElUserNotice n)
	{
		TElByteArrayList fields = new TElByteArrayList();
		// The reference is written when either part is present; no organization but numbers {1}
		// still produces a reference.
		if (((n.getOrganization() != null) && (n.getOrganization().length() > 0)) || (n.getNoticeNumbersCount() > 0))
		{
			TElByteArrayList numbers = new TElByteArrayList();
			for (int i = 0; i < n.getNoticeNumbersCount(); i++)
				numbers.add(SBASN1.writeInteger(n.getNoticeNumber(i), (byte)0x02));
			fields.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeStringPrimitive((byte)12, SBStrUtils.strToUTF8(n.getOrganization())), SBASN1.writeListSequence(numbers) }));
		}
		if ((n.getExplicitText() != null) && (n.getExplicitText().length() > 0))
			fields.add(SBASN1.writeStringPrimitive((byte)12, SBStrUtils.strToUTF8(n.getExplicitText())));
		// With neither a reference nor text, the result is an empty SEQUENCE.
		return SBASN1.writeListSequence(fields);
	}
}
