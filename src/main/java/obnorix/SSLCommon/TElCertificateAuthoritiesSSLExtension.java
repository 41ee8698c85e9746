/*
 * Keeps a list of distinguished names that this extension owns: add creates each entry, and
 * remove, clear, assign and Destroy free them. setExtensionData parses a payload made of a 2-byte
 * big-endian total length followed by entries, each a 2-byte length and an encoded name.
 * getExtensionData rebuilds that same layout. The extension reports type 47, TLS 1.3 only, and is
 * carried in CertificateRequest.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBDumperDetailLevel;

public class TElCertificateAuthoritiesSSLExtension extends TElCustomSSLExtension 
{
	/**
	 * Holds TElRelativeDistinguishedName objects that are freed by clearAuthorities and remove.
	 */
	protected ArrayList FAuthorities;

	public final TElRelativeDistinguishedName getAuthorities(int Index)
	{
		return getAuthority(Index);
	}

	protected final TElRelativeDistinguishedName getAuthority(int Index) 
	{
		return (TElRelativeDistinguishedName)FAuthorities.getItem(Index);
	}

	public  TElCertificateAuthoritiesSSLExtension()
	{
		super();
		FAuthorities = new ArrayList();
	}

	public final int getCount() 
	{
		return FAuthorities.getCount();
	}

	public int getExtensionType()
	{
		return 47;
	}

	public void setExtensionType(int value)
	{
	  //do nothing
	}
	
	public boolean getSupportedByTLS10()
	{
		return false;
	}

	public boolean getSupportedByTLS13()
	{
		return true;
	}

	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedCertificateRequest;
	}

	@Override
	protected EnumSet getTLS13SupportedDispositions()
	{
		return EnumSet.of(TSBSSLExtensionDisposition.tedCertificateRequest);
	}

	protected boolean getTLS13AllowedInHelloRetryRequest()
	{
		return false;
	}

	protected final void clearAuthorities()
	{
		int I;
		int LoopTo;
		// Each name is freed before the list is emptied, so no entry outlives the list.
		if (getCount() > 0)
		{
			LoopTo = FAuthorities.getCount() - 1;
			for (I = 0; I <= LoopTo; I++)
			{
				getAuthority(I).Free();
			}
		}
		FAuthorities.clear();
	}

	public final int add() 
	{
		// Returns the index of a new empty name, which callers then fill through getAuthorities.
		return FAuthorities.add_2(new TElRelativeDistinguishedName());
	}

	public final void remove(int index)
	{
		// The finally block removes the slot even if freeing the name throws.
		try 
		{
			getAuthority(index).Free();
		} 
		finally 
		{
			FAuthorities.removeAt(index);
		}
	}
	
	public void Destroy()
	{
		clearAuthorities();
		// freeAndNil works on a one-element array because Java cannot pass the field by reference;
		// its result is written back to the field.
		Object[] Holder = {FAuthorities};
		SBUtils.freeAndNil(Holder);
		FAuthorities = (ArrayList) Holder[0];
		super.Destroy();
		
	}
	
	@Override
	public void clear()
	{
		super.clear();
		clearAuthorities();
		
	}
	
	@Override
	public void assign(TElCustomSSLExtension Source) throws EConvertError
	{
		int I;
		
		if (!(Source instanceof TElCertificateAuthoritiesSSLExtension))
			throw new EConvertError("Invalid object type");
		
		super.assign(Source);
		// Existing entries are freed first, so the result is an exact copy rather than an addition
		// to the old list.
		clearAuthorities();
		
		TElCertificateAuthoritiesSSLExtension ext = (TElCertificateAuthoritiesSSLExtension) Source;
		int LoopTo = ext.getCount() - 1;
		for (I = 0; I <= LoopTo; I++)
		{
			getAuthorities(add()).assign(ext.getAuthorities(I));
		}
	}
	
	public void setExtensionData(byte [] Value)
	{
		super.setExtensionData(Value);
		
		// The payload is dropped unless the outer length matches exactly, for example {0, 4, ...}
		// must be 6 bytes long. Parsed entries are appended to whatever the list already holds.
		if (Value == null || Value.length < 2 || (((int) Value[0] & 0xff) * 256 + ((int) Value[1] & 0xff)) + 2 != Value.length)
			return;
		
		int Pos = 2;
		while (Value.length > Pos)
		{
			// Parsing stops when a single byte remains, because it cannot hold a 2-byte entry
			// length.
			if (Value.length <= Pos + 1)
				return;
			
			int Len = ((int) Value[Pos] & 0xff) * 256 + ((int) Value[Pos + 1] & 0xff);
			Pos  += 2;
			
			if (Pos + Len > Value.length)
				return;
			
			SBBufferUtils.cloneArray(Value, Pos, Len);
			
			int Idx = add();
			// If a name fails to parse, the failure is logged at debug level when a dumper is
			// active and parsing continues. The empty entry that was added stays in the list.
			try
			{
				getAuthorities(Idx).loadFromBuffer(Value, Pos, Len, false);
			}
			catch (Exception ex)
			{
				if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSLCommon", "SBSSLCommon",
							"TElCertificateAuthoritiesSSLExtension", "SetExtensionData", ex);
				}
			}
			// Pos advances by Len whether or not the name parsed.
			Pos += Len;
		}
	}
	
	public byte [] getExtensionData()
	{
		int I;
		int LoopTo;
		byte [] Result = new byte[0];
		byte [] Distinguished = new byte[0];
		
		LoopTo = FAuthorities.getCount() - 1;
		for (I = 0; I <= LoopTo; I++)
		{
			Distinguished = getAuthorities(I).saveToBuffer();
			
			// Each name gets a 2-byte big-endian length prefix, so a 300-byte name is preceded by
			// 0x01 0x2C.
			Result = SBBufferUtils.sbConcatArrays(Result, 
					SBBufferUtils.sbConcatArrays((byte)((Distinguished != null ? Distinguished.length : 0) >>> 8 & 0xff),
							(byte) ((Distinguished != null ? Distinguished.length : 0) & 0xff), Distinguished));
			
		}
		
		// The outer 2-byte length covers all entries; with no authorities the payload is {0, 0}.
		Result = SBBufferUtils.sbConcatArrays((byte)((Result != null ? Result.length : 0) >>> 8 & 0xff),
				(byte) ((Result != null ? Result.length : 0) & 0xff), Result);
		
		return Result;
		
	}
	
}
