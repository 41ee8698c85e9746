/*
 * Holds the two forms of a responder identity, a SHA-1 key hash and a relative distinguished name,
 * in one object. The name object is created with the instance and is reset in place by clear. The
 * key hash is replaced as a whole on each set.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

//class TElOCSPResponderID
public class TElOCSPResponderID extends TObject
{
	public static void fpc_init_typed_consts_helper() {}

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	protected byte[] FSHA1KeyHash;
	protected TElRelativeDistinguishedName FName = new TElRelativeDistinguishedName();

	public TElOCSPResponderID()
	
	{
		super();
		
	}

//destructor  Destroy; override;
	public void Destroy()
	{
Object[] tmp = new Object[1];
tmp[0] = FName;
SBUtils.freeAndNil(tmp);
FName = (TElRelativeDistinguishedName)(tmp)[0];
		super.Destroy();
	}

	public final void setSHA1KeyHash( byte[] value)
	{
		FSHA1KeyHash = SBBufferUtils.cloneArray(value);
	}

//procedure  Clear;
	public final void clear()
	{
		FSHA1KeyHash = SBUtils.emptyArray();
		FName.clear();
	}

	public TElRelativeDistinguishedName getName()
	{
		return FName;
	}

//property SHA1KeyHash: ByteArray  read FSHA1KeyHash write setSHA1KeyHash;
	public byte[] getSHA1KeyHash()
	{
		// Returns the stored array itself, so a caller that changes its bytes changes this object.
		return FSHA1KeyHash;
	}

}
