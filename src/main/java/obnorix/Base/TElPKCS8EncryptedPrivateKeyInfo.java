/*
 * Converts an object holding an algorithm identifier, its parameters and an encrypted-data octet
 * string to and from ASN.1 bytes, streams and tag trees. loadFromStream reads bytes and hands them
 * to loadFromBuffer, which parses a tag tree, checks the outer shape and delegates field
 * extraction to loadFromTag. The save path runs the other way: saveToStream asks saveToBuffer for
 * the size, then saves for real, and saveToBuffer builds its tree through saveToTag. Loads report
 * problems as non-zero integer codes, while saves report only success or failure.
 */
package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS8EncryptedPrivateKeyInfo  extends TObject 
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	// Assembles container from value stored in supplied buffer. Returns error code in case of any
	// error.
	public final int loadFromBuffer(byte[] buffer, int offset, int length)
	{
		int result = 0;
		TElASN1ConstrainedTag asn1 = null;
		asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!asn1.loadFromBuffer(buffer, offset, length))
			{
				result = 8961;
				return result;
			}
			// Exactly one top-level element is accepted, and it must be constructed with tag 48;
			// trailing or differently shaped data gives 8962, while bytes that don't parse at all
			// gave 8961 above.
			if (!(asn1.getCount() == 1 && asn1.getField(0).getIsConstrained() && (asn1.getField(0).getTagId() & 0xff) == 48))
			{
				result = 8962;
				return result;
			}
			result = this.loadFromTag((TElASN1ConstrainedTag)(asn1.getField(0)));
		}
		finally
		{
			// Runs on the early returns too, so the temporary tree is freed on every path.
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
		byte[] temp  = null;
		TElASN1ConstrainedTag asn1 = null;
		byte[][] bufRef = new byte[1][];
		int[] sizeRef = new int[1];
		byte[][] outRef = new byte[1][];
		int[] outSizeRef = new int[1];
		temp = new byte[0];
		asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			this.saveToTag(asn1);
			// The first pass only measures the encoded size
			bufRef[0] = temp;
			sizeRef[0] = 0;
			asn1.saveToBuffer(bufRef, sizeRef);
			temp = bufRef[0];
			// length[0] is the caller's free space; if the measured size exceeds it, e.g. 120
			// needed but 100 offered, nothing is copied, false is returned and length[0] is set to
			// 120 so the caller can retry with a bigger buffer.
			if (length[0] >= sizeRef[0])
			{
				temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[sizeRef[0]], false, true);
				
				outRef[0] = temp;
				outSizeRef[0] = sizeRef[0];
				asn1.saveToBuffer(outRef, outSizeRef);
				temp = outRef[0];
				sizeRef[0] = outSizeRef[0];
				
				SBBufferUtils.sbMove(temp, 0, buffer, offset, sizeRef[0]);
				
				result = true;
			}
			bufRef[0] = temp;
			SBUtils.releaseArray(bufRef);
			
			temp = bufRef[0];
			// Set on both paths, so after a call length[0] always holds the encoded size, whether
			// or not the bytes were written.
			length[0] = sizeRef[0];
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {asn1});
		}
		return result;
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
	
	// Assembles container from ASN.1 tag. Returns error code in case of any error.
	public final int loadFromTag(TElASN1ConstrainedTag tag)
	{
		int result = 0;
		TElASN1SimpleTag oct = null;
		byte[][] algorithmRef = new byte[1][];
		byte[][] paramsRef = new byte[1][];
		// Requires exactly two children, a constructed tag 48 followed by a primitive tag 4; any
		// other layout gives 8962 before any field is touched.
		if (!(tag.getCount() == 2 && tag.getField(0).getIsConstrained() && !tag.getField(1).getIsConstrained() && (tag.getField(0).getTagId() & 0xff) == 48 && (tag.getField(1).getTagId() & 0xff) == 4))
		{
			result = 8962;
			return result;
		}
		algorithmRef[0] = FEncryptionAlgorithm;
		paramsRef[0] = FEncryptionAlgorithmParams;
		result = SBPKCS7Utils.processAlgorithmIdentifier(tag.getField(0), algorithmRef, paramsRef, false);
		// The algorithm fields are written back whatever the result, while the encrypted data
		// below is read only when the identifier was processed with result 0.
		FEncryptionAlgorithm = algorithmRef[0];
		FEncryptionAlgorithmParams = paramsRef[0];
		if (result == 0)
		{
			oct = (obnorix.Base.TElASN1SimpleTag)(tag.getField(1));
			FEncryptedData = oct.getContent();
		}
		return result;
	}
	
	// Saves container to ASN.1 tag.
	public final boolean saveToTag(TElASN1ConstrainedTag tag)
	{
		boolean result = false;
		TElASN1SimpleTag oct = null;
		result = true;
		tag.setTagId((byte)(48));
		SBPKCS7Utils.saveAlgorithmIdentifier((obnorix.Base.TElASN1ConstrainedTag)(tag.getField(tag.addField(true))), FEncryptionAlgorithm, FEncryptionAlgorithmParams, (byte)(0), true);
		oct = (obnorix.Base.TElASN1SimpleTag)(tag.getField(tag.addField(false)));
		oct.setTagId((byte)(4));
		oct.setContent(FEncryptedData);
		return result;
	}
	
	protected byte[] FEncryptionAlgorithm;
	
	protected byte[] FEncryptionAlgorithmParams;
	
	protected byte[] FEncryptedData;
	
	public byte[] getEncryptionAlgorithm() 
	{
		byte[] result;
		result = FEncryptionAlgorithm;
		return result;
	}
	
	public byte[] getEncryptionAlgorithmParams() 
	{
		byte[] result;
		result = FEncryptionAlgorithmParams;
		return result;
	}
	
	public byte[] getEncryptedData() 
	{
		byte[] result;
		result = FEncryptedData;
		return result;
	}
	
	public final void setEncryptionAlgorithm(byte[] value) 
	{
		FEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
	}
	
	public final void setEncryptionAlgorithmParams(byte[] value) 
	{
		FEncryptionAlgorithmParams = SBBufferUtils.cloneArray(value);
	}
	
	public final void setEncryptedData(byte[] value) 
	{
		FEncryptedData = SBBufferUtils.cloneArray(value);
	}
	
	
	public TElPKCS8EncryptedPrivateKeyInfo()
	{
		super();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
}
