package obnorix.PKI;
import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;
	protected long FHandle;
	protected long FPubHandle;
	protected long FSessionHandle;
	protected byte[] FCurveOID;
	protected byte[] FKeyID;
	protected byte[] FKeySubject;
	protected boolean FDisposeTokenObject;
	
	/**
	 * Generates an EC key pair on the token and makes this object refer to the private half,
	 * keeping the public handle alongside.
	 */
	protected final void generateECDSA(byte[] oid, long sessionHandle, TElCPParameters cpParameters)
	{
		try {
		byte[] oidBuf = new byte[0];
		
		// With no parameters, or the flag absent, generated handles are registered with the
		// session.
		boolean freeObject = cpParameters == null ? false : SBCryptoProvUtils.getBoolFromBuffer(cpParameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
		
		TElPKCS11Module module = getModule();
		SB_CK_MECHANISM mech = new SB_CK_MECHANISM(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		TElPKCS11AttributeList attrs1 = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		TElPKCS11AttributeList attrs2 = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		try {
			mech.mechanism = 4160L; // CKM_EC_KEY_PAIR_GEN
			mech.pParameter = SBDynStruct.nullPtr();
			mech.ulParameterLen = 0;
			JNI.Pointer pMech = mech.getPointer();
			
			// public key template
			attrs1.add(1L, true); // CKA_TOKEN
			attrs1.add(2L, true); // CKA_PRIVATE
			attrs1.add(266L, true); // CKA_VERIFY
			attrs1.add(384L, normalizeCurveOID(oid)); // CKA_EC_PARAMS
			
			// private key template
			attrs2.add(1L, true); // CKA_TOKEN
			attrs2.add(2L, true); // CKA_PRIVATE
			attrs2.add(259L, true); // CKA_SENSITIVE
			attrs2.add(264L, true); // CKA_SIGN
	
			// Both templates get the same ID and subject so the two halves of the pair can be
			// matched later; empty or null values are left out.
			if ((FKeyID != null ? FKeyID.length : 0) > 0) {
				attrs1.add(258L, FKeyID); // CKA_ID
				attrs2.add(258L, FKeyID);
			}
	
			if ((FKeySubject != null ? FKeySubject.length : 0) > 0) {
				attrs1.add(257L, FKeySubject); // CKA_SUBJECT
				attrs2.add(257L, FKeySubject);
			}
			
			// Extra attributes may be applied to the templates here, so this must come before the
			// size query below or the buffers would be too small.
			doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKeyPair, attrs1, attrs2);
			
			int sz1 = 0, sz2 = 0;
			int [] _sz1 = new int[] { 0 };
			// A null target only reports the byte size needed; the second call writes into a
			// buffer of that size.
			attrs1.serialize(null, _sz1);
			sz1 = _sz1[0];
			int [] _sz2 = new int[] { 0 };
			attrs2.serialize(null, _sz2);
			sz2 = _sz2[0];
			
			long hPubKey = 0, hPrivKey = 0;
	        JNI.Pointer pAttrs1 = JNI.Pointer.getInstance(sz1);
	        try {
		        int [] _sz1_ = new int[] { sz1 };
	            attrs1.serialize(pAttrs1, _sz1_);
	            sz1 = _sz1_[0];
	            
		        JNI.Pointer pAttrs2 = JNI.Pointer.getInstance(sz2);
		        try {
		            int [] _sz2_ = new int[] { sz2 };
	                attrs2.serialize(pAttrs2, _sz2_);
	                sz2 = _sz2_[0];
	                
	                ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
	                try {
	                    long hLib = module.getHLib();
	                    long[] _hPubKey = new long[] { 0L };
	                    long[] _hPrivKey = new long[] { 0L };
	                    long rc = SBPKCS11Base.c_GenerateKeyPair(
								module.getHLib(), 
								sessionHandle, 
								pMech, 
								pAttrs1, 
								attrs1.getCount(), 
								pAttrs2, 
								attrs2.getCount(), 
								_hPubKey, 
								_hPrivKey);
	                    // Handles are copied out before the return code is checked, so an error
	                    // raises without the fields below being changed.
	                    hPubKey = _hPubKey[0];
	                    hPrivKey = _hPrivKey[0];
	                    SBPKCS11Base.pkcs11CheckError(hLib, 59, rc);
	                }
	                finally {
	                	((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
	                }
		        }
		        finally {
		        	pAttrs2.free();
		        }
	        }
	        finally {
	        	pAttrs1.free();
	        }
	        
			// Fields are assigned only after generation succeeded and both native buffers were
			// freed.
			FAlgorithm = 29702;
			FHandle = hPrivKey;
			FPubHandle = hPubKey;
			FSessionHandle = sessionHandle;
			FCurveOID = SBBufferUtils.cloneArray(oidBuf);
			
			// When the flag is off, both handles are tracked by the owning session; otherwise this
			// key holds them untracked.
			if (!freeObject)
			{
				TElPKCS11SessionInfo sess = module.getSessionByHandle(sessionHandle);
				if (sess != null) {
					sess.addGeneratedObject(hPubKey);
					sess.addGeneratedObject(hPrivKey);
				}
			}
			// Runs last because it depends on the handles and session set above.
			reloadPublicKeyInfo();
		}
		finally {
			SBUtils.freeAndNil(new Object[] { attrs1 });
			SBUtils.freeAndNil(new Object[] { attrs2 });
			SBUtils.freeAndNil(new Object[] { mech });
		}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Generates a secret key as a session object and makes this key refer to it.
	 */
	protected final void generateSecretKey(int bits, long sessionHandle, TElCPParameters cpParameters)
	{
		try {
		long hKey = 0;
		
		boolean freeObject = cpParameters == null ? false : SBCryptoProvUtils.getBoolFromBuffer(cpParameters.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT)), false);
		
		// Any object this key already holds is dropped before a new one is generated.
		if (FHandle != 0)
			dropObject();

		TElPKCS11Module module = getModule();
		TElPKCS11SessionInfo sess = null;
		for (int i = 0; i <= module.getSessionCount() - 1; i++)
			if (module.getSession(i).getHandle() == sessionHandle) {
				sess = module.getSession(i);
				break;
			}
		
		// Fails before any native structure is allocated when the handle matches no open session.
		if (sess == null)
			throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

		SB_CK_MECHANISM mech = new SB_CK_MECHANISM(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		TElPKCS11AttributeList attrs = new TElPKCS11AttributeList(module.getPlatformAlignment(), module.getPlatformPointerSize(), module.getPlatformLongIntSize(), module.getAnsiCPaddingMode());
		int objNdx = 0;
		try {
			mech.mechanism = 4224L; // CKM_AES_KEY_GEN
			mech.pParameter = SBDynStruct.nullPtr();
			mech.ulParameterLen = 0;
			JNI.Pointer pMech = mech.getPointer();
	
			// False here makes this a session object rather than a persistent token object.
			attrs.add(1L, false); // CKA_TOKEN
			attrs.add(2L, true); // CKA_PRIVATE
			attrs.add(0L, 4L); // CKA_CLASS = CKO_SECRET_KEY
			attrs.add(260L, true); // CKA_ENCRYPT
			attrs.add(261L, true); // CKA_DECRYPT
	
			if ((FKeyID != null ? FKeyID.length : 0) > 0)
				attrs.add(258L, FKeyID); // CKA_ID

			if ((FKeySubject != null ? FKeySubject.length : 0) > 0)
				attrs.add(257L, FKeySubject); // CKA_SUBJECT

			// CKA_VALUE_LEN, key length in bytes
			attrs.add(353L, bits >>> 3);
			
			// May change the template, so it must run before the size is measured.
			doAttributesPrepared(TSBPKCS11CryptoObjectOperation.pcooGenerateKey, attrs, null);
			
			long rc;

			int sz = 0;
			int [] _sz = new int[] { 0 };
			attrs.serialize(null, _sz);
			sz = _sz[0];
			
	        JNI.Pointer pAttrs = JNI.Pointer.getInstance(sz);
	        try {
	        	int [] _sz_ = new int[] { sz };
	            attrs.serialize(pAttrs, _sz_);
	            sz = _sz_[0];
    
				((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
				try {
				    long hLib = module.getHLib();
				    long[] _hKey = new long[] { 0L };
					rc = SBPKCS11Base.c_GenerateKey(
							module.getHLib(),
							sessionHandle,
							pMech,
							pAttrs,
							attrs.getCount(),
							_hKey );
						hKey = _hKey[0];
						SBPKCS11Base.pkcs11CheckError(
								hLib, 
								58, 
								rc);
	            }
	            finally {
	            	((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
	            }
	        }
	        finally {
	        	pAttrs.free();
	        }
	        
			// The index returned by the session is used below to read the handle back from the
			// session's own record.
			if (!freeObject)
				objNdx = sess.addGeneratedObject(hKey);
			FDisposeTokenObject = true;
		} 
		finally {
			SBUtils.freeAndNil(new Object[] { attrs });
			SBUtils.freeAndNil(new Object[] { mech });
		}

		// Assigned after the templates are freed; on any earlier exception FHandle keeps the
		// cleared value left by the drop.
		if (!freeObject)
			FHandle = sess.getObject(objNdx).getHandle();
		else
			FHandle = hKey;

		FSessionHandle = sessionHandle;
		FAlgorithm = 28706;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Always throws; the algorithm of this key is never changed through this method.
	 */
	@Override
	public void changeAlgorithm(int algorithm)
	{
		throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
	}


}
