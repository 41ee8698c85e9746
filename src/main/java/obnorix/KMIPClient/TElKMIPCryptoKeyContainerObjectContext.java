/*
 * Describes one object held in a key container: its unique identifier, object type, key ID,
 * subject, issuer and list of links. The is* predicates classify the object by its type's ordinal.
 * Ordinal 0 counts as a symmetric key, 1 and 2 as asymmetric keys, 3 as a certificate and 4 as
 * data.
 */
package obnorix.KMIPClient;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

class TElKMIPCryptoKeyContainerObjectContext extends TSBBaseObject
{
	protected String FUniqueIdentifier;

	protected TSBKMIPCryptoObjectType FObjectType;

	protected byte[] FKeyID;

	protected byte[] FSubject;

	protected byte[] FIssuer;

	protected TElStringList FLinks;

	/**
	 * Ordinals 0 to 2 are exactly the union of the symmetric and asymmetric tests below, so a key
	 * object matches exactly one of them.
	 */
	public final boolean isKeyObject()
	{
		boolean result;
		result = (FObjectType.fpcOrdinal() == 0) || 
				(FObjectType.fpcOrdinal() == 1) || 
				(FObjectType.fpcOrdinal() == 2);
		return result;
	}

	public final boolean isAsymmetricKeyObject()
	{
		boolean result;
		result = (FObjectType.fpcOrdinal() == 1) || 
				(FObjectType.fpcOrdinal() == 2);
		return result;
	}

	public final boolean isSymmetricKeyObject()
	{
		boolean result;
		result = FObjectType.fpcOrdinal() == 0;
		return result;
	}

	public final boolean isCertificateObject()
	{
		boolean result;
		result = FObjectType.fpcOrdinal() == 3;
		return result;
	}

	public final boolean isDataObject()
	{
		boolean result;
		result = FObjectType.fpcOrdinal() == 4;
		return result;
	}

	/**
	 * Byte arrays pass through cloneArray, and links are assigned into a new list that this object
	 * owns and Destroy frees.
	 */
	public TElKMIPCryptoKeyContainerObjectContext(String uniqueIdentifier, 
        TSBKMIPCryptoObjectType objectType, byte[] keyID, byte[] subject, byte[] issuer, TElStringList links)
	{
		super();
		FUniqueIdentifier = uniqueIdentifier;
		FObjectType = objectType;
		FKeyID = SBBufferUtils.cloneArray(keyID);
		FSubject = SBBufferUtils.cloneArray(subject);
		FIssuer = SBBufferUtils.cloneArray(issuer);
		FLinks = new TElStringList();
		FLinks.assign(links);
	}

	/**
	 * Leaves FObjectType null, so every is* predicate throws NullPointerException on an object
	 * built this way.
	 */
	public TElKMIPCryptoKeyContainerObjectContext()
	{
	}

	public void Destroy()
	{
		// freeAndNil works on a slot of an Object array; whatever it leaves in the slot is copied
		// back into FLinks.
		Object[] o = new Object[]{FLinks};
		SBUtils.freeAndNil(o);
		FLinks = (TElStringList) o[0];
	}

	public String getUniqueIdentifier()
	{
		String result;
		result = FUniqueIdentifier;
		return result;
	}

	public TSBKMIPCryptoObjectType getObjectType()
	{
		TSBKMIPCryptoObjectType result = TSBKMIPCryptoObjectType.cotSymKey;
		result = FObjectType;
		return result;
	}

	/**
	 * The getters return the stored arrays and list themselves, so a caller who modifies them
	 * modifies this object's state.
	 */
	public byte[] getKeyID()
	{
		byte[] result;
		result = FKeyID;
		return result;
	}

	public byte[] getSubject()
	{
		byte[] result;
		result = FSubject;
		return result;
	}

	public byte[] getIssuer()
	{
		byte[] result;
		result = FIssuer;
		return result;
	}

	public TElStringList getLinks()
	{
		TElStringList result;
		result = FLinks;
		return result;
	}

}
