/*
 * Reads a fixed-layout 16-byte binary record from a stream into typed fields: four 16-bit values,
 * a 32-bit flags word, two single-byte versions and a trailing 16-bit reserved word that is read
 * and discarded. Each getter and setter pair exposes one field directly, with no validation or
 * range check.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeWorkbookBOF extends TElOfficeBinaryObject
{
	short FVers;
	short FDT; // document type
	short FRupBuild; // build of the application that saved the file
	short FRupYear; // release year of the application
	int FFlags; // misc flags
	byte FVerLowestBiff; // lowest BIFF version able to read the file
	byte FVerLastXLSaved; // version it was last saved in


	public short getVersion()
	{
		return (short)(FVers & 0xFFFF);
	}

	public void setVersion(short value)
	{
		FVers = (short)(value & 0xFFFF);
	}

	public short getDocumentType()
	{
		return (short)(FDT & 0xFFFF);
	}

	public void setDocumentType(short value)
	{
		FDT = (short)(value & 0xFFFF);
	}

	public short getRupBuild()
	{
		return (short)(FRupBuild & 0xFFFF);
	}

	public void setRupBuild(short value)
	{
		FRupBuild = (short)(value & 0xFFFF);
	}

	public short getRupYear()
	{
		return (short)(FRupYear & 0xFFFF);
	}

	public void setRupYear(short value)
	{
		FRupYear = (short)(value & 0xFFFF);
	}

	public int getFlags()
	{
		return FFlags;
	}

	public void setFlags(int value)
	{
		FFlags = value;
	}

	public byte getVersionLowestBiff()
	{
		return (byte)(FVerLowestBiff & 0xFF);
	}

	public void setVersionLowestBiff(byte value)
	{
		FVerLowestBiff = (byte)(value & 0xFF);
	}

	public byte getVersionLastXLSaved()
	{
		return (byte)(FVerLastXLSaved & 0xFF);
	}

	public void setVersionLastXLSaved(byte value)
	{
		FVerLastXLSaved = (byte)(value & 0xFF);
	}


	@Override
	public void loadFromStream(TElStream stream)
	{
		// A null stream is rejected before any field is touched, so values from an earlier load
		// stay intact.
		if (stream == null)
			throw new EElOfficeReadError(733956, "No Stream Available");
		// Field order here is the on-stream layout: 2+2+2+2 bytes, then 4 for flags, then 1+1,
		// then 2 reserved, so a successful load advances the stream by 16 bytes.
		FVers = readUInt16(stream);
		FDT = readUInt16(stream);
		FRupBuild = readUInt16(stream);
		FRupYear = readUInt16(stream);
		FFlags = readUInt32(stream);
		FVerLowestBiff = readUInt8(stream);
		FVerLastXLSaved = readUInt8(stream);
		// reserved
		readUInt16(stream);
	}

	@Override
	public void saveToStream(TElStream stream)
	{
		throw new EElOfficeWriteError(733186, "Not implemented");
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
