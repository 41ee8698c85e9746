/*
 * Represents an SSH key kept on a PKCS#11 token and identified by a session, a key ID and object
 * handles for its public and private parts. update rebuilds the subject, the comment and the
 * public numbers from the token objects and the key material, then regenerates the SSH blob. copy
 * and clone_2 pass the session, ID and handles to another instance of this class, and clear resets
 * them. The key always reports itself as not extractable.
 */
package obnorix.SSHCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TSBObject;
import obnorix.PKI.TElPKCS11Object;
import obnorix.PKI.TElPKCS11PrivateKeyObject;
import obnorix.PKI.TElPKCS11PublicKeyObject;
import obnorix.PKI.TElPKCS11SessionInfo;

public class TElPKCS11SSHKey extends TElSSHKey
{
	protected TElPKCS11SessionInfo FSession;
	protected byte[] FKeyID;
	/**
	 * A handle of 0 means no token object, and update then skips the lookup for that part.
	 */
	protected long FPubHandle;
	protected long FPrivHandle;

	@Override
	public void Destroy()
	{
		// Key material is freed and the key ID array released before the base class teardown.
		if (FKeyMaterial != null)
		{
			Object[] os = {FKeyMaterial};
			SBUtils.freeAndNil(os);
			FKeyMaterial = (TElPublicKeyMaterial)os[0];
		}
		byte[][] keyID = new byte[1][];
		keyID[0] = FKeyID;
		SBUtils.releaseArray(keyID);
		FKeyID = keyID[0];
		super.Destroy();
	}

	protected final void update()
	{
		TElPKCS11Object Obj;

		// Subject and comment are emptied first, so they stay empty when neither handle resolves
		// to a key object.
		this.FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
		this.FSubject = SBUtils.emptyArray();
		this.FComment = SBUtils.emptyArray();
		if (FPubHandle != 0)
		{
			Obj = FSession.getObjectByHandle(FPubHandle);
			if (Obj instanceof TElPKCS11PublicKeyObject)
			{
				this.FSubject = ((TElPKCS11PublicKeyObject)Obj).getSubject();
				this.FComment = SBStrUtils.strToUTF8(Obj.getObjectLabel());
			}
		}

		// The private object is read second, so when both handles resolve its subject and label
		// replace the public object's. The label is stored as UTF-8 bytes.
		if (FPrivHandle != 0)
		{
			Obj = FSession.getObjectByHandle(FPrivHandle);
			if (Obj instanceof TElPKCS11PrivateKeyObject)
			{
				this.FSubject = ((TElPKCS11PrivateKeyObject)Obj).getSubject();
				this.FComment = SBStrUtils.strToUTF8(Obj.getObjectLabel());
			}
		}

		// Public numbers are cloned from RSA or DSA material. Any other material type leaves these
		// fields as they were.
		if (FKeyMaterial instanceof TElRSAKeyMaterial)
		{
			FRSAPublicExponent = SBBufferUtils.cloneArray(((TElRSAKeyMaterial)FKeyMaterial).getPublicExponent());
			FRSAPublicModulus = SBBufferUtils.cloneArray(((TElRSAKeyMaterial)FKeyMaterial).getPublicModulus());
		}
		else if(FKeyMaterial instanceof TElDSAKeyMaterial)
		{
			FDSSP = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getP());
			FDSSQ = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getQ());
			FDSSG = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getG());
			FDSSY = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)FKeyMaterial).getY());
		}

		regenerateSSHBlob();
	}
	
	@Override 
	public void copy(TSBObject destination)
	{
		TElSSHKey t;

		// A new TElSSHKey would not pass the type check below. Callers therefore pass a container
		// that already holds a TElPKCS11SSHKey, as clone_2 does.
		if (destination.value == null)
			destination.value = new TElSSHKey();
		t = (TElSSHKey)(destination.value);
		if ((t instanceof TElPKCS11SSHKey))
		{
			TElPKCS11SSHKey pt = (TElPKCS11SSHKey)t;
			super.copy(destination);
			pt.FSession = FSession;
			// The key ID array and the session are shared with the copy, not duplicated.
			pt.FKeyID = FKeyID;
			pt.FPubHandle = FPubHandle;
			pt.FPrivHandle = FPrivHandle;
		}
		else
			throw new EElSSHKeyStorageError("Incompatible key object type");
	}
	
	@Override
	public TElSSHKey createObjectInstance()
	{
		return new TElPKCS11SSHKey();
	}
	
	@Override
	public TElSSHKey clone_2()
	{
		TSBObject cont = new TSBObject();
		// The fresh instance is put into the container, so copy fills result with this key's
		// fields.
		TElPKCS11SSHKey result = new TElPKCS11SSHKey();
		TSBObject.assign((Object)result).fpcDeepCopy(cont);
		copy(cont);
		return result;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		this.FSession = null;
		// The key ID becomes an empty array rather than null.
		this.FKeyID = SBUtils.emptyArray();
		this.FPubHandle = 0;
		this.FPrivHandle = 0;
	}
	
	
	// Properties
	@Override
	public boolean getIsExtractable() { return false; }
	
	public byte[] getKeyID() { return FKeyID; }
	
	@Override
	protected void intSetKeyMaterial(TElPublicKeyMaterial Value)
	{
		super.intSetKeyMaterial(Value);
	}
	
	@Override
	protected void intSetIsPrivate(boolean Value)
	{
		super.intSetIsPrivate(Value);
	}
	
	@Override
	protected void intSetAlgorithm(int Value)
	{
		super.intSetAlgorithm(Value);
	}
	
	{
		// Each instance starts with no key material.
		this.FKeyMaterial = null;
	}
}
