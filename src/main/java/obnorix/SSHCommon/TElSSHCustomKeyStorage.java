/*
 * Abstract base for SSH key storage. Subclasses keep keys by index and load or save public keys
 * through TElStream, a file name or Java streams, with load and save returning int results. The
 * base owns a shared resource, which Destroy frees before the parent teardown, and keeps a crypto
 * provider manager set by the caller.
 */
package obnorix.SSHCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElSSHCustomKeyStorage extends TSBBaseObject
{
	protected TElSharedResource FSharedResource = new TElSharedResource();
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	
	@Override
	public void Destroy()
	{
		// The resource goes through a one-element array so freeAndNil can replace the field with
		// what it leaves in the slot.
		Object[] os = {FSharedResource};
		SBUtils.freeAndNil(os);
		FSharedResource = (TElSharedResource)os[0];
		super.Destroy();
	}
	
	
	// Properties
	public TElCustomCryptoProviderManager getCryptoProviderManager() { return FCryptoProviderManager; }
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) { FCryptoProviderManager = value; }

	public abstract void add(TElSSHKey key);

    public abstract void clear();

    public abstract int loadPublic(TElStream stream, int format);

    public abstract int loadPublic(String fileName);

    public abstract int loadPublic(InputStream stream, int format);

    public abstract void remove(int index);

    public abstract int savePublic(TElStream stream);

    public abstract int savePublic(String fileName);

    /**
     * Only the OutputStream variant declares IOException.
     */
    public abstract int savePublic(OutputStream stream) throws IOException;

	public abstract TElSSHKey getKey(int index);
	
	public abstract int getCount();
	
	public abstract int indexOf(TElSSHKey key);

}
