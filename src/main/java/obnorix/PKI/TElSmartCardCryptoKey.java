/*
 * Holds the key material for a smart-card key and compares it with other keys: RSA modulus and
 * exponent, DSA parameters, an EC curve identifier and point, and raw blobs and a handle.
 * Subclasses supply the abstract parts. The provider constructor zeroes the handle, builds the EC
 * domain parameters and calls reset(). Destroy undoes this in reverse, ending in super.Destroy().
 * equals and matches first require the same algorithm as the source, then compare fields of this
 * key against properties read from the source; equals also compares private components. The static
 * create picks the creation method by class through a method-pointer wrapper.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDomainParameters;

/**
 * Every comparison in equals and matches reads the source only through getKeyProp, so the source
 * can be any TElCustomCryptoKey, not only a smart-card key.
 */
public abstract class TElSmartCardCryptoKey extends TElCustomCryptoKey
{
	
	protected boolean FDisposeTokenObject;
	
	protected boolean FRawPublicKey;
	
	protected byte[] FPrivateKeyBlob;
	
	protected byte[] FPublicKeyBlob;
	
		protected int FAlgorithm;
		
		/**
		 * Compared in equals and matches against the source's SB_KEYPROP_RSA_M property, with a
		 * null field counting as length zero.
		 */
		protected byte[] FRSAM;
	
		/**
		 * Compared against the source's SB_KEYPROP_RSA_E property in the same length-then-bytes
		 * way as FRSAM.
		 */
		protected byte[] FRSAE;
	
		/**
		 * This and the next three DSA fields are compared against SB_KEYPROP_DSA_P, Q, G and Y;
		 * private X is read through getKeyProp instead.
		 */
		protected byte[] FDSAP;
	
		protected byte[] FDSAQ;
	
		protected byte[] FDSAG;
	
		protected byte[] FDSAY;
	
		protected byte[] FIV;
	
		protected byte[] FKeyID;
	
		protected byte[] FKeySubject;
	
		/**
		 * Matched byte for byte against the source's SB_KEYPROP_EC_CURVE in the elliptic-curve
		 * branch, before any point comparison.
		 */
		protected byte[] FCurveOID;
	
		/**
		 * Compared with the source's SB_KEYPROP_EC_Q only when both are non-empty; if either is
		 * empty the result rests on the curve match alone.
		 */
		protected byte[] FECQ;
	
		protected byte[] FECD;
	
		protected byte[] FECQX;
	
		protected byte[] FECQY;
	
		protected boolean FECHybridPoints;
	
		protected boolean FECCompressPoints;
	
	
	protected boolean FInMemoryPublicKey;
	
		protected byte[] FValue;
	
	
	protected TElECDomainParameters FECDomainParameters;
	
	
	protected TElSmartCardCryptoKeyContainer FKeyContainer;
	
	
	protected abstract int getECKeyBits();
	
	
	protected abstract TElCustomCryptoKey getPublic();
	
	
	/**
	 * Set to 0 by the provider constructor; the no-argument constructor leaves it at Java's
	 * default of 0 as well.
	 */
	protected long FHandle;
	
	protected abstract void dropObject();
public TElSmartCardCryptoKey(TElCustomCryptoProvider provider) 
		 {
		super(provider);
		FHandle = 0 ;
		  
		// Created before reset() runs, so the object exists for the whole life of the key and
		// Destroy can free it.
		FECDomainParameters = new TElECDomainParameters();
		reset();

	} // .create
	
	
	/**
	 * reset() runs first, while the fields still hold their values; the buffers are released and
	 * the domain parameters freed only afterwards, and super.Destroy() is last.
	 */
	public void Destroy() {
		reset();

		// Each field is passed inside a one-element array so the helper can replace the reference;
		// the element is then copied back into the field, which keeps whatever freeAndNil or
		// releaseArrays left there.
		Object[] TempObjects1 = new Object[1];TempObjects1[0] = FECDomainParameters;SBUtils.freeAndNil(TempObjects1);FECDomainParameters = (TElECDomainParameters)TempObjects1[0];byte[][] TempByteArr2 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr2,0);TempByteArr2[0] = FPrivateKeyBlob;byte[][] TempByteArr3 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr3,0);TempByteArr3[0] = FPublicKeyBlob;byte[][] TempByteArr4 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr4,0);TempByteArr4[0] = FRSAM;byte[][] TempByteArr5 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr5,0);TempByteArr5[0] = FRSAE;byte[][] TempByteArr6 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr6,0);TempByteArr6[0] = FDSAP;byte[][] TempByteArr7 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr7,0);TempByteArr7[0] = FDSAQ;byte[][] TempByteArr8 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr8,0);TempByteArr8[0] = FDSAG;byte[][] TempByteArr9 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr9,0);TempByteArr9[0] = FDSAY;SBUtils.releaseArrays(TempByteArr2,TempByteArr3,TempByteArr4,TempByteArr5,TempByteArr6,TempByteArr7,TempByteArr8,TempByteArr9);FPrivateKeyBlob = TempByteArr2[0];FPublicKeyBlob = TempByteArr3[0];FRSAM = TempByteArr4[0];FRSAE = TempByteArr5[0];FDSAP = TempByteArr6[0];FDSAQ = TempByteArr7[0];FDSAG = TempByteArr8[0];FDSAY = TempByteArr9[0];byte[][] TempByteArr10 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr10,0);TempByteArr10[0] = FIV;byte[][] TempByteArr11 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr11,0);TempByteArr11[0] = FKeyID;byte[][] TempByteArr12 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr12,0);TempByteArr12[0] = FKeySubject;byte[][] TempByteArr13 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr13,0);TempByteArr13[0] = FCurveOID;byte[][] TempByteArr14 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr14,0);TempByteArr14[0] = FECQ;byte[][] TempByteArr15 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr15,0);TempByteArr15[0] = FECD;byte[][] TempByteArr16 = new byte[1][];system.fpc_initialize_array_dynarr(TempByteArr16,0);TempByteArr16[0] = FValue;SBUtils.releaseArrays(TempByteArr10,TempByteArr11,TempByteArr12,TempByteArr13,TempByteArr14,TempByteArr15,TempByteArr16);FIV = TempByteArr10[0];FKeyID = TempByteArr11[0];FKeySubject = TempByteArr12[0];FCurveOID = TempByteArr13[0];FECQ = TempByteArr14[0];FECD = TempByteArr15[0];FValue = TempByteArr16[0];super.Destroy();
	} // .destroy
	
	
	/**
	 * Returns false when the algorithms differ or the algorithm falls in no branch below. The
	 * export check throws error 88107 before any comparison if either key is secret and not
	 * exportable, whatever its algorithm.
	 */
	public boolean equals(TElCustomCryptoKey source, boolean matchPublic, TElCPParameters mutator) {
		boolean result = false;
		SBUtils.emptyArray();SBUtils.emptyArray();

		if (source.getAlgorithm() == getAlgorithm()) 
		{
			byte[] CP = null;
			byte[] EQ = null;
			
			if ((source.getIsSecret() && !source.getIsExportable()) || 
				(getIsSecret() && !getIsExportable())) 
			{
				throw new EElSmartCardCryptoProviderError(88107, "Failed to export secret key");
			} // .throw 
			
			// RSA key
			if (getAlgorithm() == 29697) 
			{
				// Both the MGF algorithm and key-format properties must match before any number is
				// compared; a mismatch here makes the rest of the chain short-circuit to false.
				result = (SBBufferUtils.compareContent(source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) && 
					SBBufferUtils.compareContent(source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null)));
				
				CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				// The length check comes first, so compareMem only runs over FRSAM's length once
				// both buffers are known to be that long. A null on either side counts as length
				// 0, so two missing values pass the length test.
				result = result && ((CP != null ? CP.length : 0) == (FRSAM != null ? FRSAM.length : 0) && SBBufferUtils.compareMem(FRSAM, 0, CP, 0, FRSAM != null ? FRSAM.length : 0));
				
				CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				result = result && ((CP != null ? CP.length : 0) == (FRSAE != null ? FRSAE.length : 0) && SBBufferUtils.compareMem(FRSAE, 0, CP, 0, FRSAE != null ? FRSAE.length : 0));
				
				// The private exponent is not held in a field here, so both sides are read through
				// getKeyProp; this is the part that matches leaves out.
				CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
				EQ = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
				result = result && ((CP != null ? CP.length : 0) == (EQ != null ? EQ.length : 0) && SBBufferUtils.compareMem(EQ, 0, CP, 0, EQ != null? EQ.length : 0));
			}
			else 
			{
				// DSA key
				if (getAlgorithm() == 29698) 
				{
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
					// Plain assignment, not a conjunction: this branch starts its chain from P
					// rather than from the MGF and format checks used for RSA.
					result =    (CP != null ? CP.length : 0) == (FDSAP != null ? FDSAP.length : 0) && 
						SBBufferUtils.compareMem(FDSAP, 0, CP, 0, FDSAP != null ? FDSAP.length : 0);
					
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
					result = result && ((CP != null ? CP.length : 0) == (FDSAQ != null ? FDSAQ.length : 0) && SBBufferUtils.compareMem(FDSAQ, 0, CP, 0, FDSAQ != null ? FDSAQ.length : 0));
					
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
					result = result && ((CP != null ? CP.length : 0) == (FDSAG != null ? FDSAG.length : 0) && SBBufferUtils.compareMem(FDSAG, 0, CP, 0, FDSAG != null ? FDSAG.length : 0));
					
					// As with RSA, the private value X is fetched from both keys by property and
					// compared after the public parameters.
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
					EQ = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
					result = result && ((CP != null ? CP.length : 0) == (EQ != null ? EQ.length : 0) && SBBufferUtils.compareMem(EQ, 0, CP, 0, EQ != null ? EQ.length : 0));
					
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
					result = result && ((CP != null ? CP.length : 0) == (FDSAY != null ? FDSAY.length : 0) && SBBufferUtils.compareMem(FDSAY, 0, CP, 0, FDSAY != null ? FDSAY.length : 0));
				}
				else 
				{
					// elliptic-curve keys
					if ((FAlgorithm == 29701) || (FAlgorithm == 29702)) 
					{
						CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
						// A differing curve ends the EC branch with false, and the point is never
						// fetched.
						result = SBBufferUtils.compareContent(FCurveOID, CP);
						
						if (result) 
						{
							EQ = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
							// Example: same curve, and the source returns an empty EC_Q while FECQ
							// holds a point; the test fails, result stays true from the curve
							// match, and the keys count as equal.
							if (((EQ != null ? EQ.length : 0) > 0) && ((FECQ != null ? FECQ.length : 0) > 0)) 
							{
								result = SBBufferUtils.compareContent(EQ, FECQ);
							} // .if 
						} // .if 
					} // .if
	
				} // .if
			} // .if
		} // .if (Source.Algorithm = Algorithm)										
		
		return result;
	} // .equals
	
	
	/**
	 * The public-only counterpart of equals: the same branches and ordering, without the private
	 * values RSA D and DSA X and without the export check, so it never throws error 88107 itself.
	 */
	public boolean matches(TElCustomCryptoKey source, TElCPParameters mutator) {
		boolean result = false;
		SBUtils.emptyArray();

		if (source.getAlgorithm() == getAlgorithm()) 
		{
			byte[] CP = null;
			byte[] EQ = null;
			
			// RSA key
			if (getAlgorithm() == 29697) 
			{
				result = (SBBufferUtils.compareContent(source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null)) && 
					SBBufferUtils.compareContent(source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null)));
				
				CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				result = result && ((CP != null ? CP.length : 0) == (FRSAM != null ? FRSAM.length : 0) && SBBufferUtils.compareMem(FRSAM, 0, CP, 0, FRSAM != null ? FRSAM.length : 0));
				
				CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				// With D left out, two RSA keys with equal MGF, format, modulus and exponent match
				// even if only one of them carries a private part.
				result = result && ((CP != null ? CP.length : 0) == (FRSAE != null ? FRSAE.length : 0) && SBBufferUtils.compareMem(FRSAE, 0, CP, 0, FRSAE != null ? FRSAE.length : 0));
			}
			else 
			{
				// DSA key
				if (getAlgorithm() == 29698) 
				{
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
					result = (CP != null ? CP.length : 0) == (FDSAP != null ? FDSAP.length : 0) && 
						SBBufferUtils.compareMem(FDSAP, 0, CP, 0, FDSAP != null ? FDSAP.length : 0);
					
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
					result = result && ((CP != null ? CP.length : 0) == (FDSAQ != null ? FDSAQ.length : 0) && SBBufferUtils.compareMem(FDSAQ, 0, CP, 0, FDSAQ != null ? FDSAQ.length : 0));
					
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
					result = result && ((CP != null ? CP.length : 0) == (FDSAG != null ? FDSAG.length : 0) && SBBufferUtils.compareMem(FDSAG, 0, CP, 0, FDSAG != null ? FDSAG.length : 0));
					
					CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
					// The chain is P, Q, G, then Y; X is skipped so a public DSA key can match its
					// private counterpart.
					result = result && ((CP != null ? CP.length : 0) == (FDSAY != null ? FDSAY.length : 0) && SBBufferUtils.compareMem(FDSAY, 0, CP, 0, FDSAY != null ? FDSAY.length : 0));
				}
				else 
				{
					// elliptic-curve keys
					if ((FAlgorithm == 29701) || (FAlgorithm == 29702)) 
					{
						CP = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
						result = SBBufferUtils.compareContent(FCurveOID, CP);
						
						if (result) 
						{
							EQ = source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
							if (((EQ != null ? EQ.length : 0) > 0) && ((FECQ != null ? FECQ.length : 0) > 0)) 
							{
								result = SBBufferUtils.compareContent(EQ, FECQ);
							} // .if 
						} // .if 
					} // .if
	
				} // .if
			} // .if
		} // .if (Source.Algorithm = Algorithm)										
		
		return result;
	} // .matches
	
	
	/**
	 * Neither resets the key nor creates FECDomainParameters, which therefore stays null until
	 * something assigns it.
	 */
	public TElSmartCardCryptoKey() {
		
	}
	
	
	/**
	 * Binds the named method on class c through the wrapper, copies that binding into a fresh
	 * instance, then invokes it with the provider and casts the returned object.
	 */
	public static TElSmartCardCryptoKey create(Class<? extends TElCustomCryptoKey> c, TElCustomCryptoProvider provider) {
		__fpc_virtualclassmethod_pv_t315 method = new __fpc_virtualclassmethod_pv_t315();
		new __fpc_virtualclassmethod_pv_t315(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
		return method.invoke(provider);
	}
	
	/**
	 * Wraps a method reference so a creation method chosen at run time can be called through one
	 * typed invoke.
	 */
	private final static class __fpc_virtualclassmethod_pv_t315 extends FpcBaseProcVarType
	{
	    public __fpc_virtualclassmethod_pv_t315() {
	    }
	    
	    public __fpc_virtualclassmethod_pv_t315(Object instance, String methodName, Class[] parameterTypes) {
	        super( instance, methodName, parameterTypes );
	    }

	    public __fpc_virtualclassmethod_pv_t315(TMethod m) {
	        super( m );
	    }
	
	    /**
	     * The cast throws ClassCastException if the bound method returns an object that is not a
	     * TElSmartCardCryptoKey.
	     */
	    public final TElSmartCardCryptoKey invoke(TElCustomCryptoProvider provider) {
	        return (TElSmartCardCryptoKey) invokeObjectFunc(new Object[]{ provider });
	    }
	}
	
	
	public static TElSmartCardCryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> c, TElCustomCryptoProvider provider){
	    return null;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
			}
	
} // TElSmartCardCryptoKey
