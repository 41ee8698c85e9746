/*
 * Converts an object holding a private-key algorithm identifier, its parameters and the private
 * key bytes to and from ASN.1 bytes and streams. loadFromStream hands raw bytes to loadFromBuffer,
 * which resets the fields, parses a tag tree and checks each element in order: version, algorithm
 * identifier, then an octet-string key. saveToStream calls saveToBuffer twice, once with no space
 * to learn the size and once with a buffer of that size; saveToBuffer builds the tree and
 * serializes it in the same two passes.
 */
package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS8PrivateKeyInfo  extends TObject 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	// Assembles container from value stored in supplied stream. Returns error code in case of any
	// error.
	public final int loadFromStream(InputStream stream, int count)
	{
		int result = 0;
		byte[] buffer = null;
		buffer = SBUtils.streamToBuffer(stream, count);
		result = this.loadFromBuffer(buffer, 0, ((buffer != null) ? buffer.length : 0));
		return result;
	}
	
	// Saves container to supplied stream. Returns false in case of any error.
	public final boolean saveToStream(OutputStream stream)
	{
		boolean result = false;
		byte[] buffer = null;
		int[] buflen = new int[1];
		byte[][] bufRef = new byte[1][];
		int[] sizeRef = new int[1];
		buffer = new byte[0];
		sizeRef[0] = 0;
		// Called with 0 bytes of space purely to learn the encoded size; its false result is
		// expected and ignored.
		this.saveToBuffer(buffer, 0, sizeRef);
		buflen[0] = sizeRef[0];
		buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[buflen[0]], false, true);
		
		sizeRef[0] = buflen[0];
		result = this.saveToBuffer(buffer, 0, sizeRef);
		buflen[0] = sizeRef[0];
		if (result)
		{
			SBStreams.streamWrite(stream, buffer, 0, buflen[0]);
			bufRef[0] = buffer;
			SBUtils.releaseArray(bufRef);
			
			buffer = bufRef[0];
		}
		return result;
	}
	
	// Assembles container from value stored in supplied buffer. Returns error code in case of any
	// error.
	public final int loadFromBuffer(byte[] buffer, int offset, int length)
	{
		int result = 0;
		TElASN1ConstrainedTag asn1 = null;
		TElASN1ConstrainedTag tag = null;
		TElASN1SimpleTag stTag = null;
		TElASN1CustomTag algIdTag = null;
		byte[] version = null;
		byte[][] algorithmRef = new byte[1][];
		byte[][] paramsRef = new byte[1][];
		version = SBUtils.emptyArray();
		// Fields are reset before parsing, so a failed load leaves the private key empty instead
		// of keeping a key from an earlier load.
		this.clear();
		asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!asn1.loadFromBuffer(buffer, offset, length))
			{
				result = 8961;
				return result;
			}
			if (!(asn1.getCount() == 1 && asn1.getField(0).getIsConstrained() && (asn1.getField(0).getTagId() & 0xff) == 48))
			{
				result = 8962;
				return result;
			}
			tag = (obnorix.Base.TElASN1ConstrainedTag)(asn1.getField(0));
			// The outer tag-48 element must hold 3 or 4 children, starting with a primitive tag 2;
			// a fourth child is accepted but never read.
			if (!(tag.getCount() >= 3 && tag.getCount() <= 4 && !tag.getField(0).getIsConstrained() && (tag.getField(0).getTagId() & 0xff) == 2))
			{
				result = 8962;
				return result;
			}
			stTag = (obnorix.Base.TElASN1SimpleTag)(tag.getField(0));
			version = stTag.getContent();
			// The version must be exactly one byte equal to 0: null, an empty value, a two-byte
			// value or a value of 1 all give 8965.
			if (version == null || version.length != 1 || (version[0] & 0xff) != 0)
			{
				result = 8965;
				return result;
			}
			algIdTag = tag.getField(1);
			algorithmRef[0] = FPrivateKeyAlgorithm;
			paramsRef[0] = FPrivateKeyAlgorithmParams;
			// Any non-zero code from processing the algorithm identifier is returned as it is,
			// leaving the private key empty.
			result = SBPKCS7Utils.processAlgorithmIdentifier(algIdTag, algorithmRef, paramsRef, false);
			FPrivateKeyAlgorithm = algorithmRef[0];
			FPrivateKeyAlgorithmParams = paramsRef[0];
			if (result != 0)
			{
				return result;
			}
			// The third child must be a primitive tag 4, and its content becomes the private key.
			if (!(!tag.getField(2).getIsConstrained() && (tag.getField(2).getTagId() & 0xff) == 4))
			{
				result = 8962;
				return result;
			}
			FPrivateKey = ((obnorix.Base.TElASN1SimpleTag)(tag.getField(2))).getContent();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {asn1});
		}
		return result;
	}
	
	// Saves container to supplied buffer. Returns false if buffer has not enough space. As
	// argument you should pass amount of available space. After saving operation length
	// contains amount of saved bytes.
	public final boolean saveToBuffer(byte[] buffer, int offset, int[] length)
	{
		boolean result = false;
		byte[] buf = null;
		TElASN1ConstrainedTag asn1 = null;
		TElASN1SimpleTag algIdTag = null;
		TElASN1SimpleTag tag = null;
		byte[][] bufRef = new byte[1][];
		int[] sizeRef = new int[1];
		int[] writtenRef = new int[1];
		buf = new byte[0];
		asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			asn1.setTagId((byte)(48));
			algIdTag = (obnorix.Base.TElASN1SimpleTag)(asn1.getField(asn1.addField(false)));
			algIdTag.setTagId((byte)(2));
			// The version is always written as the single byte 0, the only value loadFromBuffer
			// accepts, and no fourth child is ever written.
			algIdTag.setContent(SBBufferUtils.getByteArrayFromByte((byte)(0)));
			SBPKCS7Utils.saveAlgorithmIdentifier((obnorix.Base.TElASN1ConstrainedTag)(asn1.getField(asn1.addField(true))), FPrivateKeyAlgorithm, FPrivateKeyAlgorithmParams, (byte)(0), true);
			tag = (obnorix.Base.TElASN1SimpleTag)(asn1.getField(asn1.addField(false)));
			tag.setTagId((byte)(4));
			tag.setContent(FPrivateKey);
			// The first pass only measures the encoded size
			bufRef[0] = buf;
			sizeRef[0] = 0;
			asn1.saveToBuffer(bufRef, sizeRef);
			buf = bufRef[0];
			// length[0] is the caller's free space; if the measured size exceeds it, e.g. 90
			// needed but 64 offered, nothing is copied, false is returned and length[0] becomes
			// 90.
			if (length[0] >= sizeRef[0])
			{
				buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[sizeRef[0]], false, true);
				
				bufRef[0] = buf;
				writtenRef[0] = sizeRef[0];
				asn1.saveToBuffer(bufRef, writtenRef);
				buf = bufRef[0];
				sizeRef[0] = writtenRef[0];
				SBBufferUtils.sbMove(buf, 0, buffer, offset, sizeRef[0]);
				
				result = true;
			}
			bufRef[0] = buf;
			SBUtils.releaseArray(bufRef);
			
			buf = bufRef[0];
			// Set on both paths, so callers always learn the encoded size, which is what
			// saveToStream relies on.
			length[0] = sizeRef[0];
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {asn1});
		}
		return result;
	}
	
	protected byte[] FPrivateKeyAlgorithm;
	
	protected byte[] FPrivateKeyAlgorithmParams;
	
	protected byte[] FPrivateKey;
	
	public byte[] getPrivateKeyAlgorithm() 
	{
		byte[] result;
		result = FPrivateKeyAlgorithm;
		return result;
	}
	
	public byte[] getPrivateKeyAlgorithmParams() 
	{
		byte[] result;
		result = FPrivateKeyAlgorithmParams;
		return result;
	}
	
	public byte[] getPrivateKey() 
	{
		byte[] result;
		result = FPrivateKey;
		return result;
	}
	
	public final void setPrivateKeyAlgorithm(byte[] value) 
	{
		FPrivateKeyAlgorithm = SBBufferUtils.cloneArray(value);
	}
	
	public final void setPrivateKeyAlgorithmParams(byte[] value) 
	{
		FPrivateKeyAlgorithmParams = SBBufferUtils.cloneArray(value);
	}
	
	public final void setPrivateKey(byte[] value) 
	{
		FPrivateKey = SBBufferUtils.cloneArray(value);
	}
	
	
	/**
	 * Resets all three fields to empty arrays rather than null.
	 */
	protected final void clear()
	{
		FPrivateKeyAlgorithm = new byte[0];
		FPrivateKeyAlgorithmParams = new byte[0];
		FPrivateKey = new byte[0];
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElPKCS8PrivateKeyInfo()
	{
		super();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	
}
