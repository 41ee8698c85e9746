/*
 * Converts text between the source and destination charsets held by TPlConverter. convertStreams
 * runs the inherited stream conversion and turns an exception into a false result unless the
 * default handler asks for a rethrow. convert wraps the ANSI source in a MIME stream and a
 * wide-string buffer, runs convertStreams, reads back the wide data, and frees both streams in
 * finally.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;

import obnorix.Base.IPlCharset;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TPlConverter;

public class TElConverter extends TPlConverter 
{
	public final boolean convertStreams(TElStream src, TElStream dest, short  flags, int maxBufferSize)
	{
		boolean Result;
		try 
		{
			super.convert(src, dest, flags, maxBufferSize)
			;
			Result = true;
		}
		catch (Exception E)
		{
			// A true answer from defaultExceptionHandler rethrows the exception; otherwise the
			// failure is reported as false.
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
				throw E;
			Result = false;
		}
		return Result;
	}
	/**
	 * dest is a one-element output array. A null or empty source sets it to "" and returns true.
	 */
	public final boolean convert(AnsistringClass source, String [] dest, short  flags)
	{
		boolean Result;
		boolean includeConverted;
		TAnsiStringMIMEStream sourceStream;
		TWideStringMIMEStream destStream;
		sourceStream = null
		;
		destStream = null
		;
		try 
		{
			Result = true;
			if ((source == null || source.length() == 0))
			{
				dest[0] = "";
				return Result;
			}
			// When compareText reports the two charset names as equal, the stream conversion is
			// skipped and the bytes are widened directly.
			includeConverted = SBStrUtils.compareText(this.getSrcCharsetName(), this.getDstCharsetName()) != 0;
			if (includeConverted)
			{
				sourceStream = new TAnsiStringMIMEStream(source);
				// The initial capacity is twice the source length; for example, 10 source bytes
				// give 20.
				destStream = new TWideStringMIMEStream((source == null ? 0 : source.length()) << 1)
				;
				Result = this.convertStreams(sourceStream, destStream, (short) 0, 0);
				dest[0] = destStream.getWideData();
			}
			else
				dest[0] = SBStrUtils.ansiStringToByteWideString(source);
		}
		finally
		{
			// freeAndNil takes a holder array so it can clear the reference, and each variable is
			// read back from its holder. This runs even if a stream is still null or the
			// conversion threw.
			Object[] destHolder = new Object[] {destStream}; 
			SBUtils.freeAndNil(destHolder);
			destStream = (TWideStringMIMEStream) destHolder[0];
			Object[] sourceHolder = new Object[] {sourceStream}; 
			SBUtils.freeAndNil(sourceHolder);
			sourceStream = (TAnsiStringMIMEStream) sourceHolder[0];
		}
		return Result;
	}
	public TElConverter()  
	{
		super();
		
	}
	public TElConverter(String srcCharsetName, String dstCharsetName)  
	{
		super(srcCharsetName, dstCharsetName);
		
	}
	public TElConverter(IPlCharset srcCharset, IPlCharset dstCharset)  
	{
		super(srcCharset, dstCharset);
		
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
		
	}
}
