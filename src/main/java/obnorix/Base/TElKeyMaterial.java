/*
 * Wraps a crypto key object and the provider it belongs to, exposing the key's algorithm,
 * identifier and subject through the key's property store. The key-related accessors check for a
 * missing key: getters return an empty array or a marker value, and setters do nothing. invalidate
 * hands the key back to its provider, while forgetKey and Destroy just drop the reference.
 * generate, load and save do nothing here, and the bits, exportable and valid getters return fixed
 * values.
 */
package obnorix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class TElKeyMaterial extends TSBBaseObject
{
	protected TElCustomCryptoKey FCryptoKey;
	protected Object FTag;
	protected TElCustomCryptoProvider FProvider;

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public void assign(TElKeyMaterial Source)
	{
		throw new EObnoRixError("Not implemented");
	}

	public boolean equals(TElKeyMaterial AMaterial, boolean ContainersOnly)
	{
		throw new EObnoRixError("Not implemented");
	}

	public void assignCryptoKey(TElCustomCryptoKey Source)
	{
		throw new EObnoRixError("Not implemented");
	}

	public Object clone()
	{
		throw new EObnoRixError("Not implemented");
	}

	public  TElKeyMaterial() {
  
   super(); FCryptoKey = null;FTag = null;
}

public  TElKeyMaterial(TElCustomCryptoKey Key, TElCustomCryptoProvider Provider) {
  
   super();
	TElCustomCryptoProvider CurProvider;
	// Without an explicit provider the key's own provider is used, so Key must not be null in that
	// case.
	if (Provider == null) CurProvider = Key.getCryptoProvider();
	else CurProvider = Provider;
	FCryptoKey = Key;
	FProvider = CurProvider;
	FTag = null;
}

public void Destroy()
{
	FCryptoKey = null;
	super.Destroy();
}

public int getAlgorithm()
{
	int Result = 0;
	// 32767 marks an unknown algorithm when no key is attached
	Result = (FCryptoKey == null) ? 32767 : FCryptoKey.getAlgorithm();
	return Result;
}

public final byte[] getKeyID()
{
	byte[] Result;
	if (FCryptoKey == null) Result = SBUtils.emptyArray();
	else
	{
		// Looks the identifier up in three properties in turn (generic ID, PKCS#11 ID, then
		// Windows container name) and keeps the first non-empty one; with none set, the
		// container-name lookup's result is returned.
		Result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
		if ((Result!= null ? Result.length : 0) == 0) Result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), SBUtils.emptyArray());
		if ((Result!= null ? Result.length : 0) == 0) Result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), SBUtils.emptyArray());
	}
	return Result;
}

public final void setKeyID(byte[] Value)
{
	if (FCryptoKey != null)
	{
		// Writes the same bytes to all three ID properties, so getKeyID finds them whichever
		// property it checks first.
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_ID), Value);
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME), Value);
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ID), Value);
	}
}

public final byte[] getKeySubject()
{
	byte[] Result;
	if (FCryptoKey == null) Result = SBUtils.emptyArray();
	else Result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), SBUtils.emptyArray());
	return Result;
}

public final void setKeySubject(byte[] Value)
{
	if (FCryptoKey != null) FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT), Value);
}

public void persistentiate() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
{
	// Passes null to the key's persistentiate; with no key nothing is stored and nothing is
	// thrown.
	if (FCryptoKey != null) FCryptoKey.persistentiate(null);
}

public void invalidate()
{
	if (FCryptoKey != null)
	{
		TElCustomCryptoProvider P;
		P = FCryptoKey.getCryptoProvider();
		// The key goes in a one-element array so releaseKey can replace the reference; whatever it
		// leaves there becomes FCryptoKey.
		TElCustomCryptoKey[] Keys = new TElCustomCryptoKey[] { FCryptoKey };
		P.releaseKey(Keys);
		FCryptoKey = Keys[0];
	}
}

public static void fpc_init_typed_consts_helper()
{
}

public void forgetKey()
{
	// Drops the reference without returning the key to its provider, unlike invalidate.
	FCryptoKey = null;
}

public void generate(int Bits)
{
}

public int getBits()
{
	return 0;
}

public TElCustomCryptoKey getCryptoKey()
{
	return FCryptoKey;
}

public boolean getExportable()
{
	return false;
}

public Object getTag()
{
	return super.getTag();
}

public boolean getValid()
{
	return false;
}

public void load(InputStream AStream, int ConvType) throws IOException
{
}

public void save(OutputStream AStream)
{
}

public void setTag(Object Value)
{
	super.setTag(Value);
}

}
