package obnorix.PGPTLS;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBSeekOrigin;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TSBPGPSignatureValidity;
import obnorix.SSLCommon.TElOpenPGPCertDescriptorType;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;

/**
 *  Handles OpenPGP certificates for the SSL/TLS handshake.
 *
 */
public class TElSSLPGPCertificateTypeHandler extends TElSSLCertificateTypeHandler {

	/**
	 * Starts null, and getKeyCount, getPublicKeyAlgorithm and fSetKeyIndex read it without a null
	 * check.
	 */
	protected TElPGPKeyring FKeyring;
	/**
	 * Starts with no target, which validateRemoteCert detects through method.code being null.
	 */
	protected TElPGPSSLKeyFindEvent FOnKeyFind = new TElPGPSSLKeyFindEvent();
	protected TElPGPSSLKeyValidateEvent FOnKeyValidate = new TElPGPSSLKeyValidateEvent();
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Holds the reference to the key ring that stores the key.
	 */
	public TElPGPKeyring getKeyring() {
		return FKeyring;
	}

	/**
	 * Holds the reference to the key ring that stores the key.
	 */
	public final void setKeyring(TElPGPKeyring Value) {
		// Assigning an empty or null keyring keeps the previous FKeyIndex, so it can point past
		// the end of the new keyring.
		if (FKeyring != Value) {
			FKeyring = Value;
			if (Value != null && Value.getPublicCount() != 0) {
				FKeyIndex = 0;
			}
		}
	}

	/**
	 * Fires when a remote key given by its fingerprint is not found in the Keyring.
	 */
	public TElPGPSSLKeyFindEvent getOnKeyFind() {
		// Returns a copy, so changing the returned object does not change the handler; call the
		// setter to do that.
		TElPGPSSLKeyFindEvent _result = new TElPGPSSLKeyFindEvent();
		FOnKeyFind.fpcDeepCopy(_result);
		return _result;
	}

	/**
	 * Fires when a remote key given by its fingerprint is not found in the Keyring.
	 */
	public void setOnKeyFind(TElPGPSSLKeyFindEvent Value) {
		Value.fpcDeepCopy(FOnKeyFind);
	}

	/**
	 * Fires to validate the remote key.
	 */
	public TElPGPSSLKeyValidateEvent getOnKeyValidate() {
		TElPGPSSLKeyValidateEvent _result = new TElPGPSSLKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(_result);
		return _result;
	}

	/**
	 * Fires to validate the remote key.
	 */
	public void setOnKeyValidate(TElPGPSSLKeyValidateEvent Value) {
		Value.fpcDeepCopy(FOnKeyValidate);
	}
	/**
	 * Out-of-range values are ignored and leave the index unchanged, for example 3 on a keyring
	 * with 3 public keys. FKeyring must not be null.
	 */
	protected final void fSetKeyIndex(int Value) {
		if ((FKeyring.getPublicCount() > Value) && (Value >= 0)) {
			FKeyIndex = Value;
		}
	}

	/**
	 * Returns the type of the certificate, which is always ctPGP.
	 */
	@Override
	public TElSSLCertificateType getCertificateType() {
		return TElSSLCertificateType.ctPGP;
	}

	/**
	 * Returns the total number of certificates available through this handler.
	 */
	@Override
	public int getKeyCount() {
		return FKeyring.getPublicCount();
	}

	/**
	 * The method validates a remote certificate sent by the other side of the SSL connection. The certificate is sent
	 * as a raw array of bytes, specified by the first parameter of the method. The second parameter specifies the
	 * descriptor type: the data holds either the full key or its fingerprint. A fingerprint is looked up in the
	 * Keyring and, if the key is missing there, the OnKeyFind event is fired. The key is then passed to OnKeyValidate;
	 * without an OnKeyValidate handler the certificate is not accepted.
	 * @param certData Certificate data other side send to validate.
	 * @param descriptorValue Type of certificate sent.
	 */
	@Override
	public boolean validateRemoteCert(byte[] certData, int descriptorValue) {
		TSBObject fictObj;
		boolean retVal = false;
		TElPGPPublicKey key;
		TElMemoryStream streamToLoad;
		byte[] keyFP = new byte[0];
		TSBPGPSignatureValidity res;
		TElOpenPGPCertDescriptorType descType;
		fictObj = new TSBObject();
		res = TSBPGPSignatureValidity.svValid;
		streamToLoad = new TElMemoryStream();
		try {
			// Any path that never reaches OnKeyValidate therefore rejects the certificate,
			// including a parse failure, an unknown fingerprint or a missing handler.
			res = TSBPGPSignatureValidity.svNoKey;
			descType = TElOpenPGPCertDescriptorType.fpcValueOf(descriptorValue);
			// Descriptor ordinal 0 takes the fingerprint lookup in default, and every other
			// descriptor is parsed as a full key in case 0.
			switch ((descType.fpcOrdinal() == 0) ? 1 : 0) {
				case 0: {
					streamToLoad.write(certData, 0, (certData != null) ? certData.length : 0);
					key = new TElPGPPublicKey();
					try {
						// Writing leaves the stream position at the end, so it must be rewound
						// before the key is loaded.
						streamToLoad.seek(0, TSBSeekOrigin.soFromBeginning);
						try {
							key.loadFromStream(streamToLoad);
							// Without a validation handler the key is never accepted, even when it
							// parses.
							if (FOnKeyValidate.method.code == null) {
								res = TSBPGPSignatureValidity.svNoKey;
							}
							else {
								res = FOnKeyValidate.invoke(this, key, res);
							}
						}
						catch(Exception e)
						{
							// Unless the handler asks for a rethrow, a load failure is swallowed
							// and res stays svNoKey, so the result is a rejection.
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
						}
					}
					finally {
						// The parsed key is freed here, so a validation handler must not keep a
						// reference to it after it returns.
						Object[] keyRef = { key };
						SBUtils.freeAndNil(keyRef);
						key = (TElPGPPublicKey) keyRef[0];
					}
					break;
				}
				default: {
					// The fingerprint is copied, so neither the lookup nor OnKeyFind can change
					// the caller's certData.
					keyFP = (byte[]) system.fpc_setlength_dynarr_generic(keyFP, new byte[(certData != null) ? certData.length : 0], false, true);
					SBBufferUtils.sbMove(certData, 0, keyFP, 0, (certData != null) ? certData.length : 0);
					key = (TElPGPPublicKey) FKeyring.findPublicKeyByFP(keyFP);
					if (key == null) {
						if (FOnKeyFind.method.code != null) {
							// The handler must put a TElPGPPublicKey, or null, into fictObj.value;
							// any other type causes a ClassCastException in the cast.
							FOnKeyFind.invoke(this, keyFP, fictObj);
							key = (TElPGPPublicKey) fictObj.value;
						}
					}
					if (key != null) {
						if (FOnKeyValidate.method.code == null) {
							res = TSBPGPSignatureValidity.svNoKey;
						}
						else {
							res = FOnKeyValidate.invoke(this, key, res);
						}
					}
					break;
				}
			}
		}
		finally {
			Object[] streamRef = { streamToLoad };
			SBUtils.freeAndNil(streamRef);
			streamToLoad = (TElMemoryStream) streamRef[0];
		}
		// Only validity ordinal 0 counts as accepted.
		retVal = res.fpcOrdinal() == 0;
		return retVal;
	}

	/**
	 * The method extracts the public key algorithm and the key material from the remote certificate data, which
	 * holds either the full key or its fingerprint to look up in the Keyring.
	 * @param certData Certificate data sent by the other side.
	 * @param keyExchangeCodes Receives the key exchange code matching the public key algorithm.
	 * @param validCertTypes Receives the public key algorithm, or -1 if no key was obtained.
	 * @param keyMaterial A variable that will contain the reference to the key material for the certificate, or null.
	 */
	@Override
	public void getRemoteKeyMaterial(byte[] certData, int slot, int[] keyExchangeCodes, int[] validCertTypes, TElKeyMaterial[] keyMaterial) {
		byte[] keyFP = new byte[0];
		TElMemoryStream streamToLoad;
		TElPGPPublicKey key1;
		TElPGPCustomPublicKey key2;
		TElOpenPGPCertDescriptorType descType;
		// Defaults are set first, so every return leaves -1 and null when no key was obtained.
		validCertTypes[0] = -1;
		keyMaterial[0] = null;
		descType = TElOpenPGPCertDescriptorType.fpcValueOf(-1);
		switch ((descType.fpcOrdinal() == 0) ? 1 : 0) {
			case 0: {
				streamToLoad = new TElMemoryStream();
				try {
					key1 = new TElPGPPublicKey();
					try {
						try {
							streamToLoad.write(certData, 0, (certData != null) ? certData.length : 0);
							streamToLoad.seek(0, TSBSeekOrigin.soFromBeginning);
							key1.loadFromStream(streamToLoad);
						}
						catch(Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
							// the key could not be loaded: nothing to report
							return;
						}
						// Both outputs are filled before the finally block frees key1.
						validCertTypes[0] = key1.getPublicKeyAlgorithm();
						keyMaterial[0] = key1.exportKeyMaterial();
						// Other algorithms leave keyExchangeCodes[0] as the caller set it.
						switch (key1.getPublicKeyAlgorithm()) {
							case 1:
							case 2:
							case 3:
								keyExchangeCodes[0] = 29697;
							break;
							case 17:
								keyExchangeCodes[0] = 29698;
							break;
						}
					}
					finally {
						Object[] keyRef = { key1 };
						SBUtils.freeAndNil(keyRef);
						key1 = (TElPGPPublicKey) keyRef[0];
					}
				}
				finally {
					Object[] streamRef = { streamToLoad };
					SBUtils.freeAndNil(streamRef);
					streamToLoad = (TElMemoryStream) streamRef[0];
				}
				break;
			}
			default: {
				keyFP = (byte[]) system.fpc_setlength_dynarr_generic(keyFP, new byte[(certData != null) ? certData.length : 0], false, true);
				SBBufferUtils.sbMove(certData, 0, keyFP, 0, (certData != null) ? certData.length : 0);
				// Only the local keyring is searched here, and OnKeyFind is not consulted.
				key2 = (TElPGPPublicKey) FKeyring.findPublicKeyByFP(keyFP);
				if (key2 != null) {
					validCertTypes[0] = key2.getPublicKeyAlgorithm();
					keyMaterial[0] = key2.exportKeyMaterial();
					switch (key2.getPublicKeyAlgorithm()) {
						case 1:
						case 2:
						case 3:
							keyExchangeCodes[0] = 29697;
						break;
						case 17:
							keyExchangeCodes[0] = 29698;
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns the algorithm of the public key at the current key index.
	 */
	@Override
	public int getPublicKeyAlgorithm() {
		int retVal = 0;
		// A key index out of range gives 0, the same value as algorithms 1 to 3, so the caller
		// cannot tell the two cases apart.
		if ((FKeyIndex >= 0) && (FKeyring.getPublicCount() > FKeyIndex)) {
			switch (FKeyring.getPublicKeys(FKeyIndex).getPublicKeyAlgorithm()) {
				case 1:
				case 2:
				case 3:
					retVal = 0;
				break;
				case 17:
					retVal = 4;
				break;
				default:
					retVal = 6;
				break;
			}
		}
		else {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * Returns the TElKeyMaterial object carrying the key material of the secret key at the current key index.
	 */
	@Override
	public TElKeyMaterial getKeyMaterial() {
		TElKeyMaterial retVal;
		if (FKeyring != null && (FKeyIndex >= 0) && (FKeyring.getSecretCount() > FKeyIndex)) {
			retVal = FKeyring.getSecretKeys(FKeyIndex).exportKeyMaterial(false);
		}
		else {
			retVal = null;
		}
		return retVal;
	}

	/**
	 * Returns the size in bytes of the public key at the current key index.
	 */
	@Override
	public int getPublicKeySize() {
		int retVal = 0;
		if (FKeyring != null && (FKeyIndex >= 0) && (FKeyring.getPublicCount() > FKeyIndex)) {
			// The bit length is converted to whole bytes, for example 2048 bits gives 256 and 1023
			// bits gives 127.
			retVal = FKeyring.getPublicKeys(FKeyIndex).getBitsInKey() >>> 3;
		}
		else {
			retVal = 0;
		}
		return retVal;
	}

	/**
	 * The method selects the first key of the Keyring that suits the key exchange algorithm and returns its data
	 * for sending to the remote party.
	 * @param keyExAlgorithm Specifies the key exchange algorithm to obtain a certificate for.
	 * @param writeMode Nonzero to return the key fingerprint, zero to return the full key.
	 * @param tag Receives the data for the remote party.
	 * @return The index of the selected key, or -1 if none suits.
	 */
	@Override
	public int getDataForRemote(int idx, TSBKeyExchangeAlgorithm keyExAlgorithm, byte[][] tag, int writeMode) {
		int retVal = 0;
		TElMemoryStream streamToLoad;
		byte[] dummy = SBUtils.emptyArray();
		int algID = 0;
		tag[0] = new byte[0];
		if (FKeyring != null) {
			// The search always restarts at the first key, so the lowest matching index wins and
			// any earlier selection is discarded.
			FKeyIndex = 0;
			switch (keyExAlgorithm.fpcOrdinal()) {
				case 1:
					algID = 0;
					break;
				case 2:
					algID = 6;
					break;
				case 3:
					algID = 4;
					break;
				default:
					// getPublicKeyAlgorithm returns only 0, 4 or 6, so with this value no key can
					// match and the method returns -1.
					algID = 65535;
					break;
			}
			while (FKeyring.getPublicCount() > FKeyIndex) {
				if (getPublicKeyAlgorithm() != algID) {
					FKeyIndex++;
				}
				else {
					break;
				}
			}
			// When no key matches, FKeyIndex becomes -1, which leaves the handler with no selected
			// key for later getters.
			if (FKeyring.getPublicCount() == FKeyIndex) {
				FKeyIndex = -1;
				retVal = FKeyIndex;
				return retVal;
			}
			streamToLoad = new TElMemoryStream();
			try {
				int size;
				// A fingerprint is sent when writeMode is nonzero, and the full serialized key is
				// sent when it is zero.
				if (writeMode != 0) {
					dummy = FKeyring.getPublicKeys(FKeyIndex).keyFP();
					size = (dummy != null) ? dummy.length : 0;
					tag[0] = (byte[]) system.fpc_setlength_dynarr_generic(tag[0], new byte[size], false, true);
					SBBufferUtils.sbMove(dummy, 0, tag[0], 0, size);
				}
				else {
					FKeyring.getPublicKeys(FKeyIndex).saveToStream(streamToLoad, false);
					// The size is taken after saving, and the stream must be rewound before
					// reading, otherwise the read returns nothing.
					size = (int) SBStreams.streamSize(streamToLoad);
					streamToLoad.seek(0, TSBSeekOrigin.soFromBeginning);
					tag[0] = (byte[]) system.fpc_setlength_dynarr_generic(tag[0], new byte[size], false, true);
					streamToLoad.read(tag[0], 0, size);
				}
				retVal = FKeyIndex;
			}
			finally {
				Object[] streamRef = { streamToLoad };
				SBUtils.freeAndNil(streamRef);
				streamToLoad = (TElMemoryStream) streamRef[0];
			}
		}
		else {
			retVal = -1;
		}
		return retVal;
	}

	{
		// No key is selected until a nonempty keyring is assigned or getDataForRemote finds a
		// match.
		FKeyIndex = -1;
	}
}
