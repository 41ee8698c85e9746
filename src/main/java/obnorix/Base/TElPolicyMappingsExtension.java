/*
 * Decodes and encodes the certificate policy mappings extension as an owned list of
 * TElPolicyMapping objects. setValue grows the list through setCount and fills each new entry, and
 * getValue builds the DER sequence from the list. In this class, remove, clearList and setCount
 * drop entries, each freeing the mapping it drops; Destroy and clear empty the list through
 * clearList.
 */
package obnorix.Base;

public class TElPolicyMappingsExtension extends 
	TElCustomExtension
{
	protected ArrayList FList;

	public final TElPolicyMapping getPolicy(int index) 
	{
		return ((TElPolicyMapping)(FList.getItem(index)));
	}
	
	public final int getCount() 
	{
		return FList.getCount();
	}
	
	{
		// Created in an instance initializer, so the list exists before any constructor body runs.
		FList = new ArrayList();
	}
	
	@Override
	public void Destroy()
	{
		clearList();
		Object[] listRef = { FList };
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList)listRef[0];
		super.Destroy();
	}

	@Override
	protected void clear()
	{		
		clearList();
	}

	public byte[] getOID() 
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS);
	}

	public void setOID(byte[] lValue) 
	{
		// do nothing
	}

	@Override
	public void setValue(byte[] lValue)
	{
		super.setValue(lValue);
		int i, j;
		TElASN1ConstrainedTag Tag, Tag1;
		boolean ret;
		Tag = TElASN1ConstrainedTag.createInstance();
		try	{
			ret = Tag.loadFromBuffer(lValue);
			if (!ret)
				raiseInvalidExtensionError();
			else
				if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)0x30, true))
					raiseInvalidExtensionError();
				else
					{
						// Each element of the outer sequence must be a SEQUENCE of exactly two
						// OIDs (0x06). Entries are appended after whatever the list already holds,
						// because this method does not empty it.
						for (i = 0; i <= (((TElASN1ConstrainedTag)Tag.getField(0)).getCount() - 1); i++)
						{
							if (!((TElASN1ConstrainedTag)Tag.getField(0)).getField(i).checkType((byte)0x30, true))
								raiseInvalidExtensionError();
							else
							{
								Tag1 = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(0)).getField(i);
								// each mapping is a pair of object identifiers
								if ((Tag1.getCount() != 2) 
									|| !Tag1.getField(0).checkType((byte)0x06, false)
									|| !Tag1.getField(1).checkType((byte)0x06, false))						
									raiseInvalidExtensionError();										
								else									
								{
									// setCount(j + 1) adds one empty mapping at index j: with 2
									// entries, j is 2 and the new mapping lands at index 2, which
									// the next two calls fill.
									j = getCount();
									setCount(j + 1);
									getPolicy(j).setIssuerDomainPolicy(((TElASN1SimpleTag)Tag1.getField(0)).getContent());
									getPolicy(j).setSubjectDomainPolicy(((TElASN1SimpleTag)Tag1.getField(1)).getContent());
								}
							}
						}
					}
		} finally {
			Object[] tagRef = { Tag };
			SBUtils.freeAndNil(tagRef);
		}
	}

	public final void setCount(int lValue) 
	{
		// Grows by appending new empty mappings or shrinks by removing from the end; going from 3
		// to 1 removes index 2 and then index 1, freeing each. Equal counts take the growth branch
		// and change nothing.
		if (FList.getCount() <= lValue)		
			while (FList.getCount() < lValue)					
				FList.add_2(new TElPolicyMapping());							
		else
			while (FList.getCount() > lValue)				
				remove(FList.getCount() - 1);						    
	}
	
	public final void remove(int index) 
	{
		// The mapping is freed, then its slot is removed; index must be within the list.
		Object[] itemRef = { (TElPolicyMapping)FList.getItem(index) };
		SBUtils.freeAndNil(itemRef);
		FList.removeAt(index);
	}
	
	protected final void clearList() 
	{
		while (FList.getCount() > 0)		
			remove(FList.getCount() - 1);
	}

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		TElByteArrayList mappings = new TElByteArrayList();
		// Each mapping becomes an inner SEQUENCE of issuer OID then subject OID, in list order,
		// and the inner sequences are wrapped in one outer sequence, matching what setValue
		// accepts.
		for (int i = 0; i < getCount(); i++)
			mappings.add(SBASN1.writeArraySequence(new byte[][] { SBASN1.writeOID(getPolicy(i).getIssuerDomainPolicy()), SBASN1.writeOID(getPolicy(i).getSubjectDomainPolicy()) }));
		return SBASN1.writeListSequence(mappings);
	}
}
