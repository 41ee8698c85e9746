/*
 * Wraps a Diffie-Hellman key held in a provider key object, FCryptoKey, and exposes its parts as
 * byte arrays. Each getter and setter goes through getKeyProp or setKeyProp under a named
 * property, so the provider key is the store for P, G, X, Y and the peer Y. Of the fields declared
 * here, only FKeyFormat lives outside that key. Loading paths (XML, loadPublic, loadSecret,
 * loadParameters) fill the key, and saving paths (savePublic as an ASN.1 INTEGER, saveSecret,
 * saveToXML, saveParameters) read it back. Constructors either create a fresh provider key or
 * adopt a given one, and the static create methods build instances through reflective procedure
 * objects.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDHKeyMaterial extends TElPublicKeyMaterial {
	/**
	 * Key format, set to raw by reset and copied by assign; getKeyFormat returns it.
	 */
	protected TSBDHKeyFormat FKeyFormat;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Puts both the key format and the inherited store format back to raw; constructors call it,
	 * and internalGenerate calls it before generating.
	 */
	protected final void reset() {
		FKeyFormat = TSBDHKeyFormat.dhRaw;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	@Override
	public int getBits() {
		// The bit length comes from the provider key, not from the length of P.
		return FCryptoKey.getBits();
	}

	public final byte[] getP() {
		byte[] result;
		result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null);
		return result;
	}

	public final byte[] getG() {
		byte[] result;
		result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null);
		return result;
	}

	public final byte[] getX() {
		byte[] result;
		result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), null);
		return result;
	}

	public final byte[] getY() {
		byte[] result;
		result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
		return result;
	}

	public final byte[] getPeerY() {
		byte[] result;
		result = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), null);
		return result;
	}

	public final void setP(byte[] value) {
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), value);
	}

	public final void setG(byte[] value) {
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), value);
	}

	public final void setX(byte[] value) {
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_X), value);
	}

	public final void setY(byte[] value) {
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), value);
	}

	public final void setPeerY(byte[] value) {
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), value);
	}

	public final boolean getPreserveGroupParameters() {
		boolean result;
		// The stored buffer is turned back into a boolean, with false as the fallback passed to
		// getBoolFromBuffer.
		result = SBCryptoProvUtils.getBoolFromBuffer(FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS), null), false);
		return result;
	}

	public final void setPreserveGroupParameters(boolean value) {
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS), SBCryptoProvUtils.getBufferFromBool(value));
	}

	@Override
	public void loadFromXML(String xmlString) {
		byte[][] xmlValues = new byte[][] {};
		String[] names = new String[6];
		byte[] p;
		byte[] g;
		byte[] y;

		// clear() runs before any check below, so it happens even when the XML is then rejected.
		clear();
		// The order of names fixes each value's index in xmlValues: 0 P, 1 G, 2 Y, 3 X, 4
		// Generator, 5 Public.
		names[0] = "P";
		names[1] = "G";
		names[2] = "Y";
		names[3] = "X";
		names[4] = "Generator";
		names[5] = "Public";
		xmlValues = SBPublicKeyCrypto.parseXmlString(xmlString, "DHKeyValue", names);
		// The parser must return one slot per requested name; any other count is treated as
		// malformed input.
		if (xmlValues == null || xmlValues.length != 6) {
			throw new EElPublicKeyCryptoError("Invalid XML string");
		}
		// fall back to the alternative element names
		if ((xmlValues[1] != null ? xmlValues[1].length : 0) == 0) {
			// For input with a Generator element but no G, slot 1 is empty and takes slot 4's
			// bytes; Y and Public pair up the same way just below.
			xmlValues[1] = xmlValues[4];
		}
		if ((xmlValues[2] != null ? xmlValues[2].length : 0) == 0) {
			xmlValues[2] = xmlValues[5];
		}
		// After the fallbacks, P, G and Y must all be non-empty. A private X is refused.
		if ((xmlValues[0] != null ? xmlValues[0].length : 0) == 0 || (xmlValues[1] != null ? xmlValues[1].length : 0) == 0 || (xmlValues[2] != null ? xmlValues[2].length : 0) == 0) {
			throw new EElPublicKeyCryptoError("Invalid XML string");
		}
		p = xmlValues[0];
		g = xmlValues[1];
		y = xmlValues[2];
		// This check comes after P, G and Y were taken, so input holding X is refused only once
		// its public parts were found non-empty.
		if ((xmlValues[3] != null ? xmlValues[3].length : 0) > 0) {
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}
		// The Y read from XML is stored under the peer Y property through loadPublic, not under
		// SB_KEYPROP_DH_Y; a null array passes a length of 0.
		loadPublic(p, 0, (p != null ? p.length : 0), g, 0, (g != null ? g.length : 0), y, 0, (y != null ? y.length : 0));
	}

	/**
	 * Stores a slice of each input, given by offset and length, under P, G and peer Y; the third
	 * slice is the peer value.
	 */
	public final void loadPublic(byte[] p, int pOffset, int pLen, byte[] g, int gOffset, int gLen, byte[] peerY, int peerYOffset, int peerLenY) {
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), SBBufferUtils.cloneArray(p, pOffset, pLen));
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), SBBufferUtils.cloneArray(g, gOffset, gLen));
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBBufferUtils.cloneArray(peerY, peerYOffset, peerLenY));
	}

	@Override
	public void loadSecret(byte[] buffer, int bufferOffset, int bufferLen) {
		// The whole secret import is handed to the provider key; no format parsing happens here.
		FCryptoKey.importSecret(buffer, bufferOffset, bufferLen, null);
	}

	@Override
	public void savePublic(byte[] buffer, int bufferOffset, TSBInteger size) {
		byte[] finalBytes = new byte[] {};
		byte[] bufLocal;
		int realSize;
		byte[] resBytes;
		TElASN1SimpleTag tag = TElASN1SimpleTag.createInstance();
		try {
			tag.setTagId((byte) 2);
			bufLocal = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
			tag.setContent(bufLocal);
			// first pass only determines the encoded size
			{
				byte[][] ref_finalBytes = {
					finalBytes
				};
				int[] ref_realSize = {
					0
				};
				tag.saveToBuffer(ref_finalBytes, ref_realSize);
				finalBytes = ref_finalBytes[0];
				realSize = ref_realSize[0];
			}
			// Example: if Y encodes to 131 bytes and size is 0, size becomes 131 and nothing is
			// written.
			if (TSBInteger.equal(size, 0) || (buffer != null ? buffer.length : 0) == 0) {
				TSBInteger.assign(realSize).fpcDeepCopy(size);
				return;
			}
			// A size smaller than the encoding throws, leaving size unchanged.
			if (!TSBInteger.lower_or_equal(TSBInteger.assign(realSize), size)) {
				throw new EElPublicKeyCryptoError("Output buffer is too small");
			}
			if (bufferOffset == 0) {
				// At offset zero the tag writes straight into the caller's buffer, with size as
				// the limit.
				tag.saveToBuffer(buffer, size);
			} else {
				// At a nonzero offset the tag is encoded into a scratch array of realSize bytes,
				// which is then copied to buffer at bufferOffset, and size is set to the encoded
				// length.
				resBytes = (byte[]) system.fpc_setlength_dynarr_generic(finalBytes, new byte[realSize], false, true);
				{
					byte[][] ref_resBytes = {
						resBytes
					};
					int[] ref_realSize = {
						realSize
					};
					tag.saveToBuffer(ref_resBytes, ref_realSize);
					resBytes = ref_resBytes[0];
					realSize = ref_realSize[0];
				}
				if (TSBInteger.lower_or_equal(TSBInteger.assign(realSize), size)) {
					SBBufferUtils.sbMove(resBytes, 0, buffer, bufferOffset, realSize);
				}
				TSBInteger.assign(realSize).fpcDeepCopy(size);
				{
					byte[][] ref_resBytes = {
						resBytes
					};
					// The scratch array is released once its bytes are copied.
					SBUtils.releaseArray(ref_resBytes);
					resBytes = ref_resBytes[0];
				}
			}
		} finally {
			Object[] ref_tag = {
				tag
			};
			// The tag is freed whether encoding succeeds or throws.
			SBUtils.freeAndNil(ref_tag);
			tag = (TElASN1SimpleTag) ref_tag[0];
		}
	}

	@Override
	public void saveSecret(byte[] buffer, int bufferOffset, TSBInteger size) {
		// buffer and size go into one-element arrays so exportSecret can hand back changed values;
		// only the length is copied back into size.
		byte[][] ref_buffer = {
			buffer
		};
		int[] ref_size = {
			size.value
		};
		FCryptoKey.exportSecret(ref_buffer, bufferOffset, ref_size, null);
		size.value = ref_size[0];
	}

	@Override
	public String saveToXML(boolean savePrivate) {
		String result = "";
		// The private form, with X, is written only when savePrivate is set and a secret is
		// present. Otherwise the public form needs a public key, and with neither the result stays
		// an empty string. Each value is Base64 text.
		if (savePrivate && getSecretKey()) {
			result = SBStrUtils.format("<DHKeyValue><P>%s</P><G>%s</G><Y>%s</Y><X>%s</X></DHKeyValue>", new Object[] {
				SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY()), SBPublicKeyCrypto.convertToBase64String(getX())
			});
		} else if (getPublicKey()) {
			result = SBStrUtils.format("<DHKeyValue><P>%s</P><G>%s</G><Y>%s</Y></DHKeyValue>", new Object[] {
				SBPublicKeyCrypto.convertToBase64String(getP()), SBPublicKeyCrypto.convertToBase64String(getG()), SBPublicKeyCrypto.convertToBase64String(getY())
			});
		}
		return result;
	}

	@Override
	public boolean getValid() {
		// Always reports the key as valid; no check of P, G or Y is made.
		return true;
	}

	public final void loadPeerY(byte[] b, int offset, int len) {
		// Sets only the peer Y from a slice of b, leaving P and G as they are.
		FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_PEER_Y), SBBufferUtils.cloneArray(b, offset, len));
	}

	@Override
	public void loadParameters(TElAlgorithmIdentifier identifier) {
		// Only a DH algorithm identifier is accepted, and P and G are copied from it; any other
		// type throws.
		if (identifier instanceof TElDHAlgorithmIdentifier) {
			TElDHAlgorithmIdentifier sdh = (TElDHAlgorithmIdentifier) identifier;
			setP(sdh.getP());
			setG(sdh.getG());
		} else {
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		}
	}

	@Override
	public void saveParameters(TElAlgorithmIdentifier identifier) {
		byte[] q = new byte[] {};
		if (identifier instanceof TElDHAlgorithmIdentifier) {
			TElDHAlgorithmIdentifier sdh = (TElDHAlgorithmIdentifier) identifier;
			sdh.setP(getP());
			sdh.setG(getG());
			// Besides P and G, a one-byte Q holding 2 is written into the identifier.
			q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[1], false, true);
			q[0] = 2;
			sdh.setQ(q);
		} else {
			throw new EElPublicKeyCryptoError("Invalid key parameters");
		}
	}

	@Override
	protected void internalGenerate(int bits) {
		TSBProgressFunc progress = new TSBProgressFunc();
		if (FWorkingThread == null) {
			progress = new TSBProgressFunc();
		} else {
			progress = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread) FWorkingThread, "progressHandler", new Class<?>[] {
				long.class, long.class, TObject.class, TSBBoolean.class
			});
		}
		// reset runs before generation so the new key is described by raw formats.
		reset();
		FCryptoKey.generate(bits, null, new TSBProgressFunc(), null);
	}

	@Override
	public void assign(TElKeyMaterial source) {
		if (source instanceof TElDHKeyMaterial) {
			TElDHKeyMaterial sourceAsDh = (TElDHKeyMaterial) source;
			// The current provider key is released through this object's own provider before
			// FProvider is overwritten. The source key is then cloned through the source key's
			// provider, and the provider and manager are taken from the source.
			TElCustomCryptoKey[] ref_FProviderTemp = new TElCustomCryptoKey[] {
				FCryptoKey
			};
			FProvider.releaseKey(ref_FProviderTemp);
			FCryptoKey = ref_FProviderTemp[0];
			FCryptoKey = sourceAsDh.FCryptoKey.getCryptoProvider().cloneKey(sourceAsDh.FCryptoKey);
			FKeyFormat = sourceAsDh.FKeyFormat;
			FProvider = sourceAsDh.FProvider;
			FProviderManager = sourceAsDh.FProviderManager;
		} else {
			throw new EElPublicKeyCryptoError("Invalid key material type");
		}
	}

	@Override
	public Object clone() {
		// The new object is built on the same provider and then takes its state through assign, so
		// it gets a cloned provider key and the source's manager.
		Object dupe = new TElDHKeyMaterial(FProvider);
		((TElDHKeyMaterial) dupe).assign(this);
		return dupe;
	}

	@Override
	public boolean equals(TElKeyMaterial material, boolean excludePrivates) {
		boolean result = false;
		TElDHKeyMaterial m = null;
		// A non-DH material is never equal, nor is one that differs in whether a public key is
		// present.
		if (!(material instanceof TElDHKeyMaterial)) {
			return result;
		}
		if (material.getCryptoKey().getIsPublic() != getCryptoKey().getIsPublic()) {
			return result;
		}
		// When both keys hold secrets and privates count, the provider keys compare themselves and
		// the byte checks below are skipped.
		if (getCryptoKey().getIsSecret() && material.getCryptoKey().getIsSecret() && !excludePrivates) {
			return getCryptoKey().equals(material.getCryptoKey(), false, null);
		}
		m = (TElDHKeyMaterial) material;
		byte[] g = null;
		byte[] otherG = null;
		otherG = m.getG();
		g = getG();
		// Null and empty arrays both count as length 0, so two keys without G pass this step.
		// Lengths are checked before bytes, so a 128-byte value never matches a 129-byte one.
		if ((otherG != null ? otherG.length : 0) != (g != null ? g.length : 0) || !SBBufferUtils.compareMem(g, 0, otherG, 0, (g != null ? g.length : 0))) {
			return result;
		}
		byte[] p = null;
		byte[] otherP = null;
		otherP = m.getP();
		p = getP();
		if ((otherP != null ? otherP.length : 0) != (p != null ? p.length : 0) || !SBBufferUtils.compareMem(p, 0, otherP, 0, (p != null ? p.length : 0))) {
			return result;
		}
		byte[] y = null;
		byte[] otherY = null;
		otherY = m.getY();
		y = getY();
		if ((otherY != null ? otherY.length : 0) != (y != null ? y.length : 0) || !SBBufferUtils.compareMem(y, 0, otherY, 0, (y != null ? y.length : 0))) {
			return result;
		}
		result = true;
		return result;
	}

	@Override
	public boolean matches(TElKeyMaterial material) {
		boolean result = false;
		if (material instanceof TElDHKeyMaterial) {
			// Matching is left to the provider keys; a non-DH material gives false.
			result = getCryptoKey().matches(material.getCryptoKey(), null);
		}
		return result;
	}

	@Override
	public void clearSecret() {
		FCryptoKey.clearSecret();
	}

	@Override
	public void clearPublic() {
		FCryptoKey.clearPublic();
	}

	public TElDHKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider fProvider)
	{
		super(manager, fProvider);
		// Creates a fresh provider key of the type given by 29703 through the given provider.
		FCryptoKey = FProvider.createKey(29703, 0, null);
		reset();
	}

	/**
	 * Adopts an existing provider key instead of creating one, and a null provider is replaced by
	 * that key's own provider. reset runs before the fields are set.
	 */
	public TElDHKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider) {
		super();
		reset();
		if (provider == null) {
			provider = key.getCryptoProvider();
		}
		FCryptoKey = key;
		FProvider = provider;
	}
	
	public TElDHKeyMaterial(TElCustomCryptoProvider fProvider)
	{
		super(fProvider);
		FCryptoKey = FProvider.createKey(29703, 0, null);
		reset();
	}
	
	/**
	 * Each create overload binds cls, the name create__fpcvirtualclassmethod__ and its parameter
	 * types in a procedure object and invokes it, so the static method of that name with matching
	 * parameters builds the object.
	 */
	public static TElDHKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls) {
		CreateNoArgsProcVar p = new CreateNoArgsProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {
			Class.class
		});
		return p.invoke();
	}
	
	public static TElDHKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		CreateManagerProcVar p = new CreateManagerProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {
			Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class
		});
		return p.invoke(manager, provider);
	}
	
	public static TElDHKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider provider) {
		CreateProviderProcVar p = new CreateProviderProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {
			Class.class, TElCustomCryptoProvider.class
		});
		return p.invoke(provider);
	}
	
	public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls) {
		return new TElDHKeyMaterial();
	}

	public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElDHKeyMaterial(manager, provider);
	}
	
	public static TElDHKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider provider) {
		return new TElDHKeyMaterial(provider);
	}
	
	/**
	 * Passes a null provider to the base constructor, then creates its key through FProvider as
	 * the other constructors do.
	 */
	public TElDHKeyMaterial() {
		super(null);
		FCryptoKey = FProvider.createKey(29703, 0, null);
		reset();
	}

    public static void fpc_init_typed_consts_helper() {}

	public TSBDHKeyFormat getKeyFormat() {
		TSBDHKeyFormat dhRaw = TSBDHKeyFormat.dhRaw;
		return FKeyFormat;
	}
	
	//FPC procedural variable emulation
    private static final class CreateNoArgsProcVar extends FpcBaseProcVarType {
    	public CreateNoArgsProcVar(Object target, String methodName, Class[] paramTypes) {
    		super(target, methodName, paramTypes);
    	}

    	/**
    	 * Calls the bound method with no arguments and casts the result.
    	 */
    	public final TElDHKeyMaterial invoke() {
    		return (TElDHKeyMaterial) invokeObjectFunc(new Object[] {});
    	}
    }
    
    //FPC procedural variable emulation
    private static final class CreateManagerProcVar extends FpcBaseProcVarType {
    	public CreateManagerProcVar(Object target, String methodName, Class[] paramTypes) {
    		super(target, methodName, paramTypes);
    	}

    	public final TElDHKeyMaterial invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
    		// Passes manager and provider to the bound method and casts the result.
    		return (TElDHKeyMaterial) invokeObjectFunc(new Object[] { manager, provider });
    	}
    }
    
    //FPC procedural variable emulation
    private static final class CreateProviderProcVar extends FpcBaseProcVarType {
    	public CreateProviderProcVar(Object target, String methodName, Class[] paramTypes) {
    		super(target, methodName, paramTypes);
    	}

    	public final TElDHKeyMaterial invoke(TElCustomCryptoProvider provider) {
    		// Passes provider to the bound method and casts the result.
    		return (TElDHKeyMaterial) invokeObjectFunc(new Object[] { provider });
    	}
    }

}
