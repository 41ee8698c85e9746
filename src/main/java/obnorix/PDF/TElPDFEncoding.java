/*
 * Builds a PDF `/Encoding` dictionary from an optional base encoding name and a 256-slot table of
 * glyph names indexed by character code. `createDict` always writes `/Type /Encoding`. It adds
 * `/BaseEncoding` only when that name is non-empty, and `/Differences` only when some slot is
 * non-empty. The index accessors reject positions outside the table.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

// Different encoding dictionaries
public class TElPDFEncoding extends TElPDFCustomFontObject
{

	static {
		fpc_init_typed_consts_helper();
	}

	protected String FBaseEncoding = SBStrUtils.EmptyString;
	/**
	 * A null or empty slot means that code has no difference entry.
	 */
	protected String[] FDifferences;

	@Override
	public void Destroy()  /* override */
	{
		String[][] differences = new String[][] { FDifferences };
		SBUtils.releaseArray(differences);
		FDifferences = differences[0];
		String[] baseEncoding = new String[] { FBaseEncoding };
		SBUtils.releaseString(baseEncoding);
		FBaseEncoding = baseEncoding[0];
		super.Destroy();
	}

	@Override
	protected TElPDFDictionary createDict(TElPDFDocument doc) /* override */
	{
		TElPDFDictionary Result;
		TElPDFArray arr;
		boolean hasDifs;
		int i;

		Result = new TElPDFDictionary(doc.FPDFFile);
		Result.setRender(true);
		SBPDFCore.addNameObjectToDictionary(Result, "Type", "Encoding");
		if ((FBaseEncoding == null ? 0 : FBaseEncoding.length()) > 0)
			SBPDFCore.addNameObjectToDictionary(Result, "BaseEncoding", FBaseEncoding);
		// The first pass only detects whether any slot is filled, so no empty `/Differences` array
		// is written.
		hasDifs = false;
		for (i = 0; i <= ((FDifferences != null ? FDifferences.length : 0) - 1); i++)
		{
			if ((FDifferences[i] == null ? 0 : FDifferences[i].length()) > 0)
			{
				hasDifs = true;
				break;
			}
		}
		if (hasDifs)
		{
			arr = new TElPDFArray(doc.FPDFFile);
			arr.setRender(true);
			Result.add(SBUtils.bytesOfString("Differences"), arr);
			hasDifs = false;
			// `hasDifs` now marks being inside a run, and each run is written as its start code
			// followed by its names. For example, slots 65="A", 66="B" and 70="F" produce [65 /A
			// /B 70 /F].
			for (i = 0; i <= ((FDifferences != null ? FDifferences.length : 0) - 1); i++)
			{
				if ((FDifferences[i] == null ? 0 : FDifferences[i].length()) <= 0)
				{
					// a gap starts a new run, which needs its own start code
					hasDifs = false;
					continue;
				}
				if (!hasDifs)
				{
					SBPDFCore.addIntObjectToArray(arr, i);
					hasDifs = true;
				}
				SBPDFCore.addNameObjectToArray(arr, FDifferences[i]);
			}
		}
		return Result;
	}

	public final String getDifference(int index)
	{
		String Result;

		// Throws `EElPDFError` unless `index` is in 0..length-1, which is 0..255 for a table
		// allocated by the constructor.
		if ((index < 0) || ((FDifferences != null ? FDifferences.length : 0) <= index))
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		Result = FDifferences[index];
		return Result;
	}


	public final void setDifference(int index, String value)
	{
		if ((index < 0) || ((FDifferences != null ? FDifferences.length : 0) <= index))
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		FDifferences[index] = value;
	}

	public TElPDFEncoding()
	{
		super();
		// Allocates one slot for each single-byte character code.
		String[] differences = new String[256];
		system.fpc_initialize_array_unicodestring(differences, 0);
		FDifferences = (String[])system.fpc_setlength_dynarr_generic(FDifferences,differences, false, true);
	}

	public String getBaseEncoding()
	{
		return FBaseEncoding;
	}

	public void setBaseEncoding(String value)
	{
		FBaseEncoding = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
