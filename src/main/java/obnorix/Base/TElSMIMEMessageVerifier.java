/*
 * Checks an S/MIME signed message once the inherited verifier has succeeded, by comparing the
 * signed message-digest attribute against a freshly computed hash. verify handles an embedded
 * signature buffer. It may first rewrite the children of the buffer's first constructed ASN.1
 * field without their headers, then hashes the first size bytes. verifyDetached hashes the
 * separate content instead. Both scan the inherited attribute list for the message digest and the
 * signing time, decoding the time through processTime into FSigningTime. A result of 0 means
 * success; 8272 marks a digest mismatch and 8200 a hashing problem, and verify alone returns 8273
 * when no digest attribute was found.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElSMIMEMessageVerifier extends TElMessageVerifier 
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public int verify(byte[] content, byte[] signature, TSBInteger size) 
	{
		int r;
		r = super.verify(content, signature, size);
		if (r == 0)
		{
			// Unwrapping only happens when size is non-zero and the first byte is 0x30, the DER
			// SEQUENCE tag; otherwise the buffer is hashed as given.
			if (TSBInteger.not_equal(size, 0) && (((signature[0] & 0xff) & 0xff) == 0x30))
			{
				TElASN1ConstrainedTag CMS = TElASN1ConstrainedTag.createInstance();
				try {
					if (CMS.loadFromBuffer(signature) && (CMS.getCount() != 0) && (CMS.getField(0).getIsConstrained()))
					{
						TElASN1ConstrainedTag ct;
						ct = (TElASN1ConstrainedTag)(CMS.getField(0));

						int ci, si, stop;

						si = 0;
						// rewrite the fields without their headers, so only their payload is hashed
						for (ci = 0, stop = (ct.getCount() - 1); ci <= stop; ci++)
						{
							// Each field is given the room still left after si. The field is
							// written at offset si, and si then advances by the count left in
							// c_Size[0].
							int[] c_Size = {TSBInteger.assign(TSBInteger.minus(size, si))};
							TElASN1CustomTag field = ct.getField(ci);
							field.setWriteHeader(false);
							// The one-element array lets saveToBuffer hand back a replacement
							// buffer, which is why signature is reassigned in both branches.
							byte[][] c_SecurityOptions = {signature};
							if (field.saveToBuffer(c_SecurityOptions, si, c_Size))
							{
								signature = c_SecurityOptions[0];
								si = si + 0 + c_Size[0];
							}
							else
							{ 
								signature = c_SecurityOptions[0];
							}
						}
						// size now equals the total payload written. For example, children of 10
						// and 20 payload bytes give si = 30, so only those 30 bytes are hashed
						// below.
						TSBInteger.assign(si).fpcDeepCopy(size);
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {CMS});
				}	
			
			}
			byte[] h1 = null;
			h1 = SBUtils.emptyArray();
			// If several digest attributes appear, the last one wins; a signing-time attribute is
			// decoded only when it has at least one value.
			if (getAttributes().getCount() > 0)
			{
				for (int i = 0, stop = (getAttributes().getCount() - 1); i <= stop; i++)
				{
					if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_MESSAGE_DIGEST))
						h1 = SBBufferUtils.cloneArray(getAttributes().getValue(i).getItem(0));
					else if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_SIGNING_TIME) && (getAttributes().getValue(i).getCount() > 0))
						FSigningTime = processTime(getAttributes().getValue(i).getItem(0));
				}
			}
			boolean fail;
			fail = (getAttributes().getCount() == 0) || (((h1) != null ? (h1).length : 0) == 0);
			if (!fail)
			{
				TElHashFunction hf;
				try {
					hf = new TElHashFunction(getHashAlgorithm(), (TElCustomCryptoProvider) null);
				}
				catch(Exception e)
				{
					// The shared handler decides: true rethrows, otherwise the failed hash setup
					// is recorded and the result becomes 8200.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw (e); 
					fail = true;
					hf = null;
				}
				if (!fail)
				{
					byte[] h2;
					try {
						hf.update(signature, 0, TSBInteger.assign(size));
						h2 = hf.finish();
					} finally {
						SBUtils.freeAndNil(new Object[] {hf});
					}
					// the digest attribute is an OCTET STRING: tag 0x04, length byte, then the hash
					int minOffset;
					minOffset = (((h2) != null ? (h2).length : 0) + 2);
					// For a 20-byte hash, h1 must be 22 bytes long, with h1[0] = 0x04, h1[1] = 20,
					// and bytes 2 to 21 equal to h2.
					if (!(((h1) != null ? (h1).length : 0) != minOffset)
							&& 
							!(((h1[0] & 0xff) & 0xff) != 0x04)
							&& 
							!((((h2) != null ? (h2).length : 0) & 0xff) != ((h1[1] & 0xff) & 0xff))
							&& 
							SBBufferUtils.compareMem(h1, 2, h2, 0, (h2 != null ? h2.length : 0))
						)
						r = 0;
					else
						r = 8272;
					SBUtils.releaseArray(new byte[][] {h1});
					SBUtils.releaseArray(new byte[][] {h2});
				}
				else
				{
					SBUtils.releaseArray(new byte[][] {h1});
					r = 8200;
				}
			}
			else
			{
				SBUtils.releaseArray(new byte[][] {h1});
				r = 8273;
			}
		}
		return r;
	}	

	@Override
	public int verifyDetached(byte[] content, byte[] signature) 
	{
		int r;
		byte[] c_SecurityOptions = new byte[0];
		byte[] h1 = null;
		h1 = SBUtils.emptyArray();		
		byte[] h2;
		h2 = SBUtils.emptyArray();
		try {
			c_SecurityOptions = (byte[]) system.fpc_setlength_dynarr_generic(c_SecurityOptions, new byte[((signature) != null ? (signature).length : 0)], false, true);
			
			r = super.verifyDetached(content, signature);
			if (r == 0)
			{
				// The attribute scan runs only after the inherited check returned 0; with no
				// attributes the loop body never runs.
				for (int i = 0, stop = (getAttributes().getCount() - 1); i <= stop; i++)
				{
					if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_MESSAGE_DIGEST))
						h1 = getAttributes().getValue(i).getItem(0);
					else if (SBBufferUtils.compareContent(getAttributes().getAttribute(i), SBSMIMESignatures.OID_SIGNING_TIME) && (getAttributes().getValue(i).getCount() > 0))
						FSigningTime = processTime(getAttributes().getValue(i).getItem(0));
				}
				
				if (getAttributes().getCount() > 0)
				{					
					TElHashFunction hf;
					hf = new TElHashFunction(getHashAlgorithm(), (TElCustomCryptoProvider) null);
					try {
						hf.update(content, 0, ((content) != null ? (content).length : 0));						
						h2 = hf.finish();
					} finally {
						SBUtils.freeAndNil(new Object[] {hf});
					}

					// An empty hash result is reported as 8200 rather than compared.
					if (((h2) != null ? (h2).length : 0) > 0)
					{
						// the digest attribute is an OCTET STRING: tag 0x04, length byte, then the hash
						int minOffset;
						minOffset = (((h2) != null ? (h2).length : 0) + 2);
						if (((h1) != null ? (h1).length : 0) != minOffset) 
							r = 8272;
						else
						{
							if ((((h1[0] & 0xff) & 0xff) == 0x04) && 
								 ((((h2 != null ? h2.length : 0)) & 0xff) == ((h1[1] & 0xff) & 0xff))) 
							{
								if (!SBBufferUtils.compareMem(h1, 2, h2, 0, (h2 != null ? h2.length : 0)))
									r = 8272;
								else
							   		r = 0;
							}
							else
								r = 8272;
						}
					}
					else
						r = 8200;
				}
			}
			return r;
		} finally {
			SBUtils.releaseArray(new byte[][] {h1});
			SBUtils.releaseArray(new byte[][] {h2});
			SBUtils.releaseArray(new byte[][] {c_SecurityOptions});
		}		
	}

	/**
	 * Expects a short-form TLV: a tag byte, then one length byte equal to the number of remaining
	 * bytes. A 13-character UTCTime, for example, must arrive as 15 bytes with attrVal[1] = 13.
	 * Tag 0x17 (UTCTime) and 0x18 (GeneralizedTime) are converted from their text; any other tag,
	 * or a length mismatch, yields the empty date.
	 */
	final Date processTime(byte[] attrVal) 
	{
		Date result;
		byte[] contents;
		if ((((attrVal) != null ? (attrVal).length : 0) >= 2) && ((attrVal[1] & 0xff) == (attrVal.length - 2)))
		{		
			int tag;
			tag = ((attrVal[0] & 0xff) & 0xff);
			contents = new byte[0];
			contents = (byte[]) system.fpc_setlength_dynarr_generic(contents, new byte[((attrVal) != null ? (attrVal).length : 0) - 2], false, true);
			SBBufferUtils.sbMove(attrVal, 2, contents, 0, (contents != null ? contents.length : 0));
			switch (tag)
			{
				case 0x17: 
				{
					result = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(contents), false);
					break;
				}
				case 0x18:
				{
					result = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(contents));
					break;
				}
				default:
				{
					result = SBDateUtils.emptyDateTime();
					break;
				}
			}
			SBUtils.releaseArray(new byte[][] {contents});
		}
		else
		{
			result = SBDateUtils.emptyDateTime();
		}
		return result;
	}



	public TElSMIMEMessageVerifier() {
		super();
	}

	public TElSMIMEMessageVerifier(TSBBaseObject AOwner) {
		super(AOwner);
	}

	public static void fpc_init_typed_consts_helper() {}

}
