/*
 * Base for SSH authentication handlers that attach to a container implementing
 * IElSSHAuthHandlerContainer. setSSHClass keeps registration in step by removing the handler from
 * the old container and adding it to the new one, and does nothing when the same container is set
 * again. Subclasses implement signing, key blobs, key lookup and signature checks. They reach the
 * container's control for SSH2 parameters and key validation.
 */
package obnorix.SSHCommon;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public abstract class TElSSHAuthHandler extends TSBBaseObject
{
	protected IElSSHAuthHandlerContainer FSSHClass;
	
	public final void setSSHClass(IElSSHAuthHandlerContainer value)
	{
		if (FSSHClass != value)
		{
			if (FSSHClass != null)
				FSSHClass.removeAuthHandler(this);
			FSSHClass = value;
			if (value != null)
				FSSHClass.addAuthHandler(this);
		}
	}
	
	protected final TSSH2Params getSSH2Params() 
	{
		// Returns a copy of the control's SSH2 parameters. A container must be attached, or this
		// throws.
		TSSH2Params temp = new TSSH2Params();
		FSSHClass.getControl().FSSH2Params.fpcDeepCopy(temp);
		return temp; 
	}
	
	protected final void doKeyValidate(TElSSHKey key, TSBBoolean result) 
	{ 
		// The control decides and writes the verdict into result.
		FSSHClass.getControl().doKeyValidate(key, result); 
	}
	
	// Properties
	public IElSSHAuthHandlerContainer getSSHClass() { return FSSHClass; }
	
	public abstract byte[] calculateServerSignature(TElSSHKey key, byte[] exchangeHash);

	
	public abstract int getAlgorithmFromClientKexDHReply(byte[] clientKexDHReplyMessage);
	
	public abstract byte[] getKeyBlob(TElSSHKey key);
	
	public abstract int findKeyByAlgorithm(TElSSHCustomKeyStorage storage, int algorithm);
	
	public abstract TElSSHKey keyBlobToKey(String format, byte[] blob);
	
	public abstract boolean serverValidateClientSignature(byte[] signBlob, byte[] keyBlob, byte[] auth, byte[] algName, TSBBoolean allow);
	
	public abstract boolean validateServerSignature(int keyIdentifier, byte[] fingerprint, byte[] result, byte[] keyBlob, int hashAlg, int[] r1, String[] addData);
	
	public abstract int hashAlgFromKey(TElSSHKey Key);

	
}
