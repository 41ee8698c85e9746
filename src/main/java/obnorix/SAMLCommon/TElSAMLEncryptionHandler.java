/*
 * Encrypts a SAML element into XML encrypted data, and decrypts such data back in place, using one
 * certificate as the key-encryption key in both directions. protect creates a fresh symmetric key
 * on each call, wraps it with the certificate and saves the encrypted result into the given
 * document. unprotect loads the encrypted data, unwraps the key with the same certificate and
 * swaps the decrypted node into the tree. Optional prepared events let a caller adjust or replace
 * the encryptor or decryptor just before it runs, and the last decryption status stays readable
 * afterwards.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.TElXMLDecryptor;
import obnorix.XMLSecurity.TElXMLEncryptor;
import obnorix.XMLSecurity.TElXMLKeyInfoSymmetricData;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

public class TElSAMLEncryptionHandler extends TElSAMLSecurityHandler 
{
	/**
	 * Certificate used as the key-encryption key by both protect and unprotect; it is only
	 * referenced here, never freed.
	 */
	protected TElX509Certificate FCertificate;
	/**
	 * Status of the last decryptor run; unprotect reports success only when it is 0.
	 */
	protected int FDecryptionResult;
	protected TSBSAMLXMLEncryptorPreparedEvent FOnXMLEncryptorPrepared = new TSBSAMLXMLEncryptorPreparedEvent();
	protected TSBSAMLXMLDecryptorPreparedEvent FOnXMLDecryptorPrepared = new TSBSAMLXMLDecryptorPreparedEvent();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public  TElSAMLEncryptionHandler()
	{
		super();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
		return;
	}
	
	@Override
	public TObject clone_2()
	{
		// Cloning is not supported; every call throws.
		throw new EElSAMLError("Unsupported operation");
	}
	
	@Override
	public TElXMLDOMElement protect(TElXMLDOMDocument ADocument, TElXMLDOMElement fromElement)
	{
		TElXMLDOMElement Result;
		TElXMLEncryptor er = null;
		TElXMLKeyInfoSymmetricData kid = null;
		TElXMLKeyInfoX509Data certData = null;
		boolean releaseEr = false;
		TElXMLEncryptor prepEr = null;
		er = new TElXMLEncryptor();
		releaseEr = true;
		try
		{
			er.setEncryptedDataType((short)0);
			er.setEncryptKey(true);
			er.setEncryptionMethod((short)1);
			er.setKeyTransportMethod((short)1);
			er.setKeyEncryptionType((short)0);
			// New key data is created on each call, so each protected element gets its own freshly
			// generated key and IV.
			kid = new TElXMLKeyInfoSymmetricData(true);
			try
			{
				kid.getKey().generate(256);
				kid.getKey().generateIV(128);
				er.setKeyData(kid);
				certData = new TElXMLKeyInfoX509Data(false);
				try
				{
					certData.setCertificate(FCertificate);
					er.setKeyEncryptionKeyData(certData);
					if (FOnXMLEncryptorPrepared.method.code != null)
					{
						prepEr = FOnXMLEncryptorPrepared.invoke(this, er);
						// When the handler returns a different encryptor, the local one is freed
						// at once and the returned one is used but never freed here, so its
						// lifetime stays with whoever supplied it.
						if (er != prepEr)
						{
							// the handler supplied its own encryptor; the original one is released here
							TObject[] oldErHolder = new TObject[1];
							oldErHolder[0] = er;
							SBUtils.freeAndNil(oldErHolder);
							er = (TElXMLEncryptor)oldErHolder[0];
							er = prepEr;
							releaseEr = false;
						}
						else releaseEr = true;
					}
					else releaseEr = true;
					er.encrypt(fromElement);
					Result = er.save(ADocument);
				}
				finally
				{
					// The finally blocks run innermost first: certificate data, then key data,
					// then the encryptor. Each object is detached from the encryptor after
					// release, so a handler-supplied encryptor that outlives this call keeps no
					// freed key objects.
					TObject[] certHolder = new TObject[1];
					certHolder[0] = certData;
					SBUtils.freeAndNil(certHolder);
					certData = (TElXMLKeyInfoX509Data)certHolder[0];
					er.setKeyEncryptionKeyData(null);
				}
			}
			finally
			{
				TObject[] kidHolder = new TObject[1];
				kidHolder[0] = kid;
				SBUtils.freeAndNil(kidHolder);
				kid = (TElXMLKeyInfoSymmetricData)kidHolder[0];
				er.setKeyData(null);
			}
		}
		finally
		{
			if (releaseEr)
			{
				TObject[] erHolder = new TObject[1];
				erHolder[0] = er;
				SBUtils.freeAndNil(erHolder);
				er = (TElXMLEncryptor)erHolder[0];
			}
		}
		return Result;
	}
	
	@Override
	public boolean unprotect(TElXMLDOMDocument ADocument, TElXMLDOMElement fromElement, TElXMLDOMElement[] toElement)
	{
		boolean Result;
		TElXMLDecryptor der = null;
		TElXMLKeyInfoX509Data certData = null;
		boolean releaseDer = false;
		TElXMLDecryptor prepDer = null;
		// toElement is reset so callers see null on every failure path, including the early return
		// below.
		toElement[0] = null;
		toElement[0] = null;
		der = new TElXMLDecryptor();
		releaseDer = true;
		try
		{
			der.load(fromElement);
			// Only data whose key is itself encrypted, with key-encryption type 0, is handled.
			// Anything else returns false, and the finally block still frees the decryptor.
			if (!(der.getEncryptKey() && der.getKeyEncryptionType() == (short)0))
			{
				Result = false;
				return false;
			}
			certData = new TElXMLKeyInfoX509Data(false);
			try
			{
				certData.setCertificate(FCertificate);
				der.setKeyEncryptionKeyData(certData);
				if (FOnXMLDecryptorPrepared.method.code != null)
				{
					prepDer = FOnXMLDecryptorPrepared.invoke(this, der);
					if (der != prepDer)
					{
						// the handler supplied its own decryptor; the original one is released here
						TObject[] oldDerHolder = new TObject[1];
						oldDerHolder[0] = der;
						SBUtils.freeAndNil(oldDerHolder);
						der = (TElXMLDecryptor)oldDerHolder[0];
						der = prepDer;
						releaseDer = false;
					}
					else releaseDer = true;
				}
				else releaseDer = true;
				FDecryptionResult = der.decrypt(ADocument);
				// A decrypted node can exist even when the status is non-zero. In that case the
				// tree is still updated and toElement is set, but the result is false.
				if (der.getDecryptedNode() != null)
				{
					toElement[0] = (TElXMLDOMElement) der.getDecryptedNode();
					fromElement.getParentNode().replaceChild(der.getDecryptedNode(), fromElement);
					// Detaches the node from the decryptor before the decryptor is released in the
					// finally block.
					der.setDecryptedNode(null);
					if (FDecryptionResult == 0) Result = true;
					else Result = false;
				}
				else Result = false;
			}
			finally
			{
				TObject[] certHolder = new TObject[1];
				certHolder[0] = certData;
				SBUtils.freeAndNil(certHolder);
				certData = (TElXMLKeyInfoX509Data)certHolder[0];
				der.setKeyEncryptionKeyData(null);
			}
		}
		finally
		{
			if (releaseDer)
			{
				TObject[] derHolder = new TObject[1];
				derHolder[0] = der;
				SBUtils.freeAndNil(derHolder);
				der = (TElXMLDecryptor)derHolder[0];
			}
		}
		return Result;
	}
	
	public TElX509Certificate getCertificate()
	{
		return FCertificate;
	}
	
	public int getDecryptionResult()
	{
		return FDecryptionResult;
	}
	
	public TSBSAMLXMLDecryptorPreparedEvent getOnXMLDecryptorPrepared()
	{
		TSBSAMLXMLDecryptorPreparedEvent Result = new TSBSAMLXMLDecryptorPreparedEvent();
		// Returns a copy, so changing the returned event does not change the handler's own.
		FOnXMLDecryptorPrepared.fpcDeepCopy(Result);
		return Result;
	}
	
	public TSBSAMLXMLEncryptorPreparedEvent getOnXMLEncryptorPrepared()
	{
		TSBSAMLXMLEncryptorPreparedEvent Result = new TSBSAMLXMLEncryptorPreparedEvent();
		FOnXMLEncryptorPrepared.fpcDeepCopy(Result);
		return Result;
	}
	
	public void setCertificate(TElX509Certificate Value)
	{
		FCertificate = Value;
	}
	
	public void setDecryptionResult(int Value)
	{
		FDecryptionResult = Value;
	}
	
	public void setOnXMLDecryptorPrepared(TSBSAMLXMLDecryptorPreparedEvent Value)
	{
		// Copies into the held event rather than keeping a reference to Value.
		Value.fpcDeepCopy(FOnXMLDecryptorPrepared);
	}
	
	public void setOnXMLEncryptorPrepared(TSBSAMLXMLEncryptorPreparedEvent Value)
	{
		Value.fpcDeepCopy(FOnXMLEncryptorPrepared);
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
