/*
 * Keeps an RSA public key (modulus and exponent) for domain-key records and converts it to and
 * from text. Text is base64 of a DER SubjectPublicKeyInfo: a SEQUENCE holding an algorithm
 * identifier (rsaEncryption OID plus a parameter) and a BIT STRING that wraps SEQUENCE { INTEGER
 * modulus, INTEGER exponent }. load and generate first call clear, then fill the two arrays and
 * set the inherited FAvailable and FRevoked flags, which save reads. An empty text stands for a
 * revoked key in both directions.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRSA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBMathProgressFunc;
import obnorix.Base.TSBString;

public class TElDKRSAPublicKey extends TElDKPublicKey
{
	/**
	 * Exponent bytes as taken from the INTEGER content or from generation; set to an empty array
	 * rather than null until filled.
	 */
	protected byte[] FExponent;
	/**
	 * Modulus bytes, kept the same way as the exponent.
	 */
	protected byte[] FModulus;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * A source of another key class gets only the base copy; for an RSA source the two arrays are
	 * copied first and the base state after them.
	 */
	@Override
	public void assign(TElDKPublicKey Source) {
		if (!(Source instanceof TElDKRSAPublicKey)) {
			super.assign(Source);
			return;
		}
		
		clear();
		FModulus = SBStrUtils.sbCopy(((TElDKRSAPublicKey) Source).FModulus);
		FExponent = SBStrUtils.sbCopy(((TElDKRSAPublicKey) Source).FExponent);
		super.assign(Source);
		
	}
	
	/**
	 * releaseArray works on a one-slot array reference, so each field is passed in a slot and read
	 * back from it afterwards; one slot is reused for both fields.
	 */
	@Override
	public void clear() {
		byte[][] ref = { FModulus };
		SBUtils.releaseArray(ref);
		FModulus = ref[0];
		ref[0] = FExponent;
		SBUtils.releaseArray(ref);
		FExponent = ref[0];
		super.clear();
	}
	
	@Override
	public TElDKPublicKey clone_2() {
		// The copy is made through assign, so it gets fresh arrays and the base state.
		TElDKPublicKey obj = new TElDKRSAPublicKey();
		obj.assign(this);		
		return obj;
		
	}
	
	public TElDKRSAPublicKey()
	{
		super();
		
		FKeyType = 0;
		FExponent = SBUtils.emptyArray();
		FModulus = SBUtils.emptyArray();
		
	}
	
	/**
	 * Uses a two-call size protocol. The first SBRSA.generate call gets empty buffers and only
	 * reports the sizes needed. The buffers are then grown to those sizes for the second call.
	 * After success, every output is trimmed to the size the second call reports.
	 */
	public final byte[] generate(int KeySize)
		 {
			byte[] result = new byte[0];
			byte[] P = new byte[0];
			byte[] Q = new byte[0];
			clear();
			byte[][] modulusRef = { FModulus };
			int[] modulusSize = { 0 };
			byte[][] exponentRef = { FExponent };
			int[] exponentSize = { 0 };
			byte[][] pRef = { P };
			int[] pSize = { 0 };
			byte[][] qRef = { Q };
			int[] qSize = { 0 };
			// called with empty buffers to obtain the required sizes
			SBRSA.generate(KeySize, modulusRef, modulusSize, exponentRef, exponentSize, pRef, pSize, qRef, qSize, new TSBMathProgressFunc(), null);
			FModulus = modulusRef[0];
			FExponent = exponentRef[0];
			P = pRef[0];
			Q = qRef[0];
			
			// Grows each buffer to the size the first call reported, so the second call has room
			// to write.
			FModulus = (byte[]) system.fpc_setlength_dynarr_generic(FModulus, new byte[modulusSize[0]], false, true);
			FExponent = (byte[]) system.fpc_setlength_dynarr_generic(FExponent, new byte[exponentSize[0]], false, true);
			P = (byte[]) system.fpc_setlength_dynarr_generic(P, new byte[pSize[0]], false, true);
			Q = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[qSize[0]], false, true);
			
			modulusRef[0] = FModulus;
			exponentRef[0] = FExponent;
			pRef[0] = P;
			qRef[0] = Q;
			boolean generated = SBRSA.generate(KeySize, modulusRef, modulusSize, exponentRef, exponentSize, pRef, pSize, qRef, qSize, new TSBMathProgressFunc(), null);
			FModulus = modulusRef[0];
			FExponent = exponentRef[0];
			P = pRef[0];
			Q = qRef[0];
			
			if (generated)
			{
				// The second call may report fewer bytes than were allocated, so the arrays are
				// cut to the exact lengths.
				FModulus = (byte[]) system.fpc_setlength_dynarr_generic(FModulus, new byte[modulusSize[0]], false, true);
				FExponent = (byte[]) system.fpc_setlength_dynarr_generic(FExponent, new byte[exponentSize[0]], false, true);
				// The returned array is the Q buffer trimmed to qSize; P is released.
				result = (byte[]) system.fpc_setlength_dynarr_generic(Q, new byte[qSize[0]], false, true);
				
				SBUtils.releaseArray(pRef);
				
				FAvailable = true;
				FRevoked = false;
				
			}
			else 
			{
				// On failure, all four buffers are released and the key stays cleared before the
				// exception.
				SBUtils.releaseArray(modulusRef);
				FModulus = modulusRef[0];
				SBUtils.releaseArray(exponentRef);
				FExponent = exponentRef[0];
				SBUtils.releaseArray(pRef);
				SBUtils.releaseArray(qRef);
				
				throw new EElDomainKeysError("Cannot generate DNS key");
				
			}
			
			return result;
				
		}

	/**
	 * Returns true only for an empty text (a revoked marker) or a fully matching
	 * SubjectPublicKeyInfo; any other shape returns false with the key still cleared.
	 */
	@Override
	public boolean load(String Text)
	{
		boolean Result = false;
		byte[] buf = new byte[0];
		int dlen = 0;
		byte[] dBuf = new byte[0];
		TElASN1ConstrainedTag oseq;
		//For SPKI format 
		TElASN1ConstrainedTag outerseq;
		TElASN1CustomTag outertag;
		TElASN1CustomTag alg_id;
		TElASN1CustomTag bstr;
		TElASN1ConstrainedTag seqofvalue;
		TElASN1SimpleTag modulus;
		TElASN1SimpleTag exponent;
		int mPos = 0;
		clear();
		// A null or empty string is the delete-record case: the key counts as available but
		// revoked.
		if ((Text == null ? 0 : Text.length()) == 0)
		{
			// Delete record command 
			FAvailable = true;
			FRevoked = true;
			Result = true;
		}
		else
		{
			dBuf = SBUtils.bytesOfString(Text);
			dlen = ((dBuf != null) ? dBuf.length : 0);
			// The encoded length is an upper bound for the decoded size, so the output buffer is
			// sized to it and then cut to resSize.
			byte[][] dBuff = { new byte[dlen] };
			int[] resSize = { dlen };
			// A nonzero status from base64Decode means the text did not decode; the result stays
			// false.
			if (SBEncoding.base64Decode(dBuf, dBuff, resSize) != 0)
				return Result;
			dlen = resSize[0];
			SBUtils.releaseArray(new byte[][] { dBuf });
			dBuf = (byte[]) system.fpc_setlength_dynarr_generic(dBuff[0], new byte[dlen], false, true);
			
			// Input that decodes to zero bytes falls through with a false result.
			if (dlen != 0)
			{
				oseq = TElASN1ConstrainedTag.createInstance();
				
				try
				{
					
					if (!oseq.loadFromBuffer(dBuf))
					{
						SBUtils.releaseArray(new byte[][] { dBuf });
						return Result;
					}
					
					SBUtils.releaseArray(new byte[][] { dBuf });
					
					// The DER must hold exactly one top-level element.
					if (oseq.getCount() != 1)
						return Result;
				    
					outertag = oseq.getField(0);
				    //Parse algoritm identifier structure
				if ( ((outertag.getTagId() & 0xFF) == 0x30) && (outertag.getIsConstrained()))				    
				{
					outerseq = (TElASN1ConstrainedTag) outertag;
					
					if  (!(outerseq.getCount() == 2))				    	
						return Result;

					alg_id = outerseq.getField(0);

					// The algorithm identifier must be a SEQUENCE of two elements whose first is
					// an OID (tag 6) equal to rsaEncryption; the second element is not examined.
					if  (!((alg_id.getTagId() & 0xFF) == 0x30 && 
						   alg_id.getIsConstrained() &&
						  ((TElASN1ConstrainedTag) alg_id).getCount() == 2 &&	
						  ((((TElASN1ConstrainedTag) alg_id).getField(0)).getTagId() & 0xFF) == 6 &&
				          SBBufferUtils.compareContent( ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) alg_id).getField(0))).getContent(), SBConstants.SB_OID_RSAENCRYPTION)  
					     ))
						return Result;
						
				    bstr = outerseq.getField(1);				   			    
				    
				    // BIT STRING
				    if  (!(
				    		(bstr.getTagId() & 0xFF) == 3
				    		) )
				    	return Result;
					
					    buf = ((TElASN1SimpleTag) bstr).getContent();					    
										
					    // Needs at least the unused-bits byte plus one data byte.
					    if ((buf == null) || (buf.length < 2))
						    return Result;
					    
					    // The same tag object is reused to parse the BIT STRING payload.
					    oseq.clear();
					    
					    // The first byte must be 0 (no unused bits); the rest is parsed from
					    // offset 1. For a 140-byte content, 139 bytes are parsed starting at index
					    // 1.
					    if  ((buf[0] & 0xFF) == 0 &&
						     (oseq.loadFromBuffer(buf,1, (buf != null ? buf.length : 0) - 1)) && 
						     (oseq.getIsConstrained()) && (oseq.getCount() == 1) &&
								 oseq.getField(0).getIsConstrained()
						   )
					    {
						    seqofvalue = (TElASN1ConstrainedTag) oseq.getField(0);
						    if (!((seqofvalue.getTagId() & 0xFF) == 0x30 && seqofvalue.getCount() == 2))
							    return Result;
						    
							    // both values must be INTEGERs
							    if (!((seqofvalue.getField(0).getTagId() & 0xFF) == 2 
							    	&& (seqofvalue.getField(1).getTagId() & 0xFF) == 2))
								    return Result;					
						    
						    	modulus = (TElASN1SimpleTag) seqofvalue.getField(0);
						    	exponent = (TElASN1SimpleTag) seqofvalue.getField(1);
						    	
							    // A zero-length INTEGER leaves the matching field as the empty
							    // array set by clear.
							    mPos = (modulus.getContent() != null ? modulus.getContent().length : 0);
								if (mPos > 0)
								{
									FModulus = (byte[]) system.fpc_setlength_dynarr_generic(FModulus, new byte[mPos], false, true);
									SBBufferUtils.sbMove(modulus.getContent(), 0, FModulus, 0, mPos);
								}
								
								mPos = (exponent.getContent() != null ? exponent.getContent().length : 0);
								if (mPos  > 0)
								{
									FExponent = (byte[]) system.fpc_setlength_dynarr_generic(FExponent, new byte[mPos], false, true);
									SBBufferUtils.sbMove(exponent.getContent(), 0, FExponent, 0, mPos);
								}
								
								FAvailable = true;
								FRevoked = false;
								
								Result = true;
							 
					    }	
						else
							return Result;									
					}
				}
				finally
				{
					// Runs on every return path, including the early false returns inside the try.
					SBUtils.freeAndNil(new Object[] { oseq });
					
				}
				
			}
			
		}
		
		return Result;
		
	}

	/**
	 * Builds the inner key SEQUENCE, encodes it, wraps it in SubjectPublicKeyInfo, encodes that,
	 * and base64-encodes the result into RetVal.
	 */
	@Override
	public boolean save(TSBString RetVal) {
		boolean Result = false;
		byte[] buf = new byte[0];
		int dlen = 0;
		TElASN1ConstrainedTag oseq;
		TElASN1ConstrainedTag outerseq;
		TElASN1SimpleTag outertag;
		TElASN1SimpleTag modulus;
		TElASN1SimpleTag exponent;
		
		// RetVal is set to empty first, so every false return leaves it empty. The revoked case
		// also leaves it empty but returns true.
		TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(RetVal);
		if (!FAvailable)
			return Result;
		
		if (FRevoked)
		{
			// A revoked key is written as an empty value
			Result = true;
			return Result;
		}	
		
		oseq = TElASN1ConstrainedTag.createInstance();
		try
		{
			try
			{							
					// Inner SEQUENCE of definite length with two INTEGER children: modulus first,
					// then exponent.
					oseq.setUndefSize(false);
					oseq.setTagId((byte) 0x30);
											  
					modulus = (TElASN1SimpleTag) oseq.getField(oseq.addField(false));
					
					modulus.setTagId((byte) 2);
				    modulus.setContent(SBBufferUtils.cloneArray(FModulus));
								  			
					exponent = (TElASN1SimpleTag) oseq.getField(oseq.addField(false));
					exponent.setTagId((byte) 2);
					exponent.setContent(SBBufferUtils.cloneArray(FExponent));
					
					  //Save to buffer
					
					byte[][] bufRef = { SBUtils.emptyArray() };
					int[] dlenw = { 0 };
					// Sizing pass: an empty buffer is passed only to learn the encoded length.
					oseq.saveToBuffer(bufRef, dlenw);
					buf = bufRef[0];
					dlen = dlenw[0];
					
				   if (dlen == 0)
					   return Result;
				    
					buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[dlen], false, true);
					
					bufRef[0] = buf;
					dlenw[0] = dlen;
									
				    // The real encoding pass writes into a buffer of the reported size, which is
				    // then trimmed to the written length.
				    boolean saved = oseq.saveToBuffer(bufRef, dlenw);
				    buf = bufRef[0];
				    dlen = dlenw[0];
				    if (!saved)
				    	return Result;
				    
				    buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[dlen], false, true);
				    if (dlen == 0)
				    	return Result;
					
					//clear seq just in case
										
				    oseq.clear();
				    oseq.setUndefSize(false);
				    oseq.setTagId((byte) 0x30);
					
					// addField(true) creates a constructed child, used here for the algorithm
					// identifier SEQUENCE.
					outerseq = (TElASN1ConstrainedTag)oseq.getField(oseq.addField(true));
					outerseq.setTagId((byte) 0x30);
					
					 //add algorithm identifier
					outertag = (TElASN1SimpleTag)outerseq.getField(outerseq.addField(false));
					outertag.setTagId((byte) 6);					 
					outertag.setContent(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
					
					// A tag-5 element with no content serves as the parameters entry after the
					// OID.
					outertag = (TElASN1SimpleTag)outerseq.getField(outerseq.addField( false));
					outertag.setTagId((byte) 5);
					
					//add subject's public key itself
			
					outertag = (TElASN1SimpleTag)oseq.getField(oseq.addField(false));
					outertag.setTagId((byte) 3);
					// The leading 0 is the unused-bits count, matching what load requires.
					outertag.setContent(SBBufferUtils.sbConcatArrays((byte) 0, buf));
					
					bufRef[0] = SBUtils.emptyArray();
					dlenw[0] = 0;
					// The outer SEQUENCE uses the same sizing pass and real pass as the inner one.
					oseq.saveToBuffer(bufRef, dlenw);
					buf = bufRef[0];
					dlen = dlenw[0];
					
					if (dlen == 0)
						return Result;
					
					buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[dlen], false, true);
					
					bufRef[0] = buf;
					dlenw[0] = dlen;					
			
					saved = oseq.saveToBuffer(bufRef, dlenw);
					buf = bufRef[0];
					dlen = dlenw[0];
					
					   if (!saved)
							return Result;
					   
					   buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[dlen], false, true);
					   
					   if (dlen == 0)
						   return Result;
						
						// base64Encode also works in two calls: the first reports the length, the
						// second fills a buffer of that length.
						byte[][] encRef = { SBUtils.emptyArray() };
						int[] bLen = { 0 };
						SBEncoding.base64Encode(buf, encRef, bLen, false);						
					
						if (bLen[0] == 0)
							return Result;
						
						encRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(encRef[0], new byte[bLen[0]], false, true);						
									
					    if (!SBEncoding.base64Encode(buf, encRef, bLen, false))
					    	   return Result;   
						
					    buf = (byte[]) system.fpc_setlength_dynarr_generic(encRef[0], new byte[bLen[0]], false, true);

					TSBString.assign(SBUtils.stringOfBytes(buf)).fpcDeepCopy(RetVal);
					SBUtils.releaseArray(new byte[][] { buf });
					
					Result = true;
				
			}
			catch (Exception e)
			{
				// The default handler decides whether the exception propagates; if not, the result
				// is false.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw rethrow(e);
				Result = false;
				
			}
			
		}
		finally
		{
			// The tag and the working buffer are released on success, failure and exception paths
			// alike.
			SBUtils.freeAndNil(new Object[] { oseq });
			SBUtils.releaseArray(new byte[][] { buf });
			
		}
		
		return Result;
		
	}

/**
 * Binds a procedure variable to the class method named create__fpcvirtualclassmethod__ on the
 * given class, then invokes it, so the named method picks the instance to build.
 */
public static TElDKRSAPublicKey create(Class<? extends TElDKPublicKey> c)
{
	CreateProcVar createProc = new CreateProcVar();
	new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(createProc);
	return createProc.invoke();
}

/**
 * The class argument is ignored; an RSA key is always built.
 */
public static TElDKRSAPublicKey create__fpcvirtualclassmethod__(Class<? extends TElDKPublicKey> cls) {
	return new TElDKRSAPublicKey();
}

/**
 * Empty hook run by the static initializer; there are no typed constants to set up.
 */
public static void fpc_init_typed_consts_helper() {}

	/**
	 * Access to exponent
	 */
public byte[] getExponent() { return FExponent;}

	/**
	 * Access to modulus
	 */
public byte[] getModulus() { return FModulus;}

/**
 * Throws any Throwable, checked ones included, without declaring it, by casting to the inferred
 * type parameter. The declared return type lets callers write throw rethrow(e).
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
}

private static final class CreateProcVar extends FpcBaseProcVarType {
	public CreateProcVar() {
		super();
	}
	public CreateProcVar(Object o, String s, Class[] cs) {
		super(o, s, cs);
	}
	public CreateProcVar(TMethod m) {
		super(m);
	}
	/**
	 * Calls the bound function with no arguments and casts the result to the RSA key type.
	 */
	public final TElDKRSAPublicKey invoke() {
		return (TElDKRSAPublicKey) invokeObjectFunc(new Object[0]);
	}
}

	}
