/*
 * Holds the metrics, flags and embedded font programs of one font and turns them into a PDF
 * FontDescriptor dictionary. Callers fill the fields through the setters. createDict then reads
 * all of them in one pass. It writes some keys every time and others only when their value passes
 * a check. Each non-empty font program is compressed, registered as its own indirect object, and
 * linked from the dictionary by reference. Destroy hands every string and array field to the
 * release helpers before calling the inherited Destroy.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFFontDescriptor extends TElPDFCustomFontObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	/**
	 * Written as a PDF name on every createDict call, even when empty. The other three strings
	 * (family, stretch and charset) are written only when they are non-null and non-empty.
	 */
	protected String FFontName;
	protected String FFontFamily;
	protected String FFontStretch;
	/**
	 * The constructor never assigns this field, so it keeps the Java default 0, and FontWeight
	 * stays out of the dictionary until a positive value is set.
	 */
	protected int FFontWeight;
	protected int FFlags;
	/**
	 * The four coordinates are written as one rectangle in the order X1, Y1, X2, Y2, which differs
	 * from the order the fields are declared in.
	 */
	protected int FFontBBoxX1;
	protected int FFontBBoxX2;
	protected int FFontBBoxY1;
	protected int FFontBBoxY2;
	protected double FItalicAngle;
	protected int FAscent;
	protected int FDescent;
	protected int FLeading;
	protected int FCapHeight;
	protected int FXHeight;
	protected int FStemV;
	protected int FStemH;
	protected int FAvgWidth;
	protected int FMaxWidth;
	protected int FMissingWidth;
	/**
	 * Up to three embedded font programs. Each non-empty one becomes a separate stream object,
	 * stored under the key that matches the field name.
	 */
	protected byte[] FFontFile;
	protected byte[] FFontFile2;
	protected byte[] FFontFile3;
	protected String FCharSet;
	/**
	 * Each field goes into a one-element array so the release helper can work on the slot by
	 * reference. Whatever the helper leaves in the slot is stored back in the field. The inherited
	 * Destroy runs only after all seven fields are handled.
	 */
	public void Destroy()
	{
		byte[][] __dummy_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(__dummy_1,0);
		__dummy_1[0] = FFontFile;
		SBUtils.releaseArray(__dummy_1);
		FFontFile = __dummy_1[0];
		byte[][] __dummy_3 = new byte[1][];
		system.fpc_initialize_array_dynarr(__dummy_3,0);
		__dummy_3[0] = FFontFile2;
		SBUtils.releaseArray(__dummy_3);
		FFontFile2 = __dummy_3[0];
		byte[][] __dummy_4 = new byte[1][];
		system.fpc_initialize_array_dynarr(__dummy_4,0);
		__dummy_4[0] = FFontFile3;
		SBUtils.releaseArray(__dummy_4);
		FFontFile3 = __dummy_4[0];
		String[] __dummy_2 = new String[1];
		system.fpc_initialize_array_unicodestring(__dummy_2,0);
		__dummy_2[0] = FFontName;
		SBUtils.releaseString(__dummy_2);
		FFontName = __dummy_2[0];
		String[] __dummy_5 = new String[1];
		system.fpc_initialize_array_unicodestring(__dummy_5,0);
		__dummy_5[0] = FFontFamily;
		SBUtils.releaseString(__dummy_5);
		FFontFamily = __dummy_5[0];
		String[] __dummy_6 = new String[1];
		system.fpc_initialize_array_unicodestring(__dummy_6,0);
		__dummy_6[0] = FFontStretch;
		SBUtils.releaseString(__dummy_6);
		FFontStretch = __dummy_6[0];
		String[] __dummy_7 = new String[1];
		system.fpc_initialize_array_unicodestring(__dummy_7,0);
		__dummy_7[0] = FCharSet;
		SBUtils.releaseString(__dummy_7);
		FCharSet = __dummy_7[0];
		super.Destroy();
	}

	/**
	 * A new dictionary is built on every call. For each non-empty font file, the method calls
	 * createIndirectObject again, so repeated calls on the same document register those streams
	 * again.
	 */
	protected TElPDFDictionary createDict(TElPDFDocument ADocument)
	{
		TElPDFDictionary result;
		int nstmpObjNumber;
		int nstmpGenNumber;
		TElPDFStream nstmpStream;
		result = new TElPDFDictionary(ADocument.FPDFFile);
		result.setRender(true);
		SBPDFCore.addNameObjectToDictionary(result,"Type","FontDescriptor");
		SBPDFCore.addNameObjectToDictionary(result,"FontName",FFontName);
		// A null family and an empty family both skip the entry. The text goes through
		// encodeTextString and is stored as a binary-encoded string object, not as a name.
		if ((FFontFamily == null ? 0 : FFontFamily.length()) > 0)
		{
			SBPDFCore.addStringObjectToDictionary(result,"FontFamily",SBPDFCore.encodeTextString(FFontFamily),TPDFStringEncoding.seBinary);
		}
		if ((FFontStretch == null ? 0 : FFontStretch.length()) > 0)
		{
			SBPDFCore.addNameObjectToDictionary(result,"FontStretch",FFontStretch);
		}
		if (FFontWeight > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"FontWeight",FFontWeight);
		}
		// Flags is written unconditionally, including the value 0, and so is ItalicAngle below.
		SBPDFCore.addIntObjectToDictionary(result,"Flags",FFlags);
		// The box is skipped only when X1 equals X2 and Y1 equals Y2; the default all-zero box is
		// one such case. Boxes such as (0, 0, 1000, 1000) and (0, -200, 1000, 900) are written.
		if (FFontBBoxX1 != FFontBBoxX2 || FFontBBoxY1 != FFontBBoxY2)
		{
			SBPDFCore.addRectangleObjectToDictionary(result,"FontBBox",FFontBBoxX1,FFontBBoxY1,FFontBBoxX2,FFontBBoxY2);
		}
		SBPDFCore.addRealObjectToDictionary(result,"ItalicAngle",FItalicAngle);
		// Ascent and Descent are tested with != 0, so negative values are written. Every metric
		// from Leading through MissingWidth is written only when positive, so zero or a negative
		// value leaves its key out.
		if (FAscent != 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"Ascent",FAscent);
		}
		if (FDescent != 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"Descent",FDescent);
		}
		if (FLeading > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"Leading",FLeading);
		}
		if (FCapHeight > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"CapHeight",FCapHeight);
		}
		if (FXHeight > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"XHeight",FXHeight);
		}
		if (FStemV > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"StemV",FStemV);
		}
		if (FStemH > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"StemH",FStemH);
		}
		if (FAvgWidth > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"AvgWidth",FAvgWidth);
		}
		if (FMaxWidth > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"MaxWidth",FMaxWidth);
		}
		if (FMissingWidth > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result,"MissingWidth",FMissingWidth);
		}
		// The object and generation numbers start at 0. Each createIndirectObject call receives
		// them through one-element arrays, and the values it leaves there are read back and passed
		// to createReference. For example, if only FFontFile2 is non-empty, the dictionary gets a
		// single "FontFile2" reference and no "FontFile" or "FontFile3" key.
		nstmpObjNumber = 0;
		nstmpGenNumber = 0;
		// Create a stream and add it to the document as an indirect object.;
		if ((FFontFile == null ? 0 : FFontFile.length) > 0)
		{
			nstmpStream = SBPDFCore.createStream(ADocument.FPDFFile);
			nstmpStream.setStream(FFontFile);
			// The stream is compressed before it is registered, so the indirect object holds the
			// compressed form.
			SBPDFCore.compressStream(nstmpStream,false);
			int[] objNumberRef = {nstmpObjNumber};
			int[] genNumberRef = {nstmpGenNumber};
			ADocument.createIndirectObject(nstmpStream,objNumberRef,genNumberRef);
			nstmpObjNumber = objNumberRef[0];
			nstmpGenNumber = genNumberRef[0];
			SBPDFCore.addReferenceToDictionary(result,"FontFile",ADocument.createReference(nstmpObjNumber,nstmpGenNumber));
		}
		if ((FFontFile2 == null ? 0 : FFontFile2.length) > 0)
		{
			nstmpStream = SBPDFCore.createStream(ADocument.FPDFFile);
			nstmpStream.setStream(FFontFile2);
			SBPDFCore.compressStream(nstmpStream,false);
			int[] objNumberRef = {nstmpObjNumber};
			int[] genNumberRef = {nstmpGenNumber};
			ADocument.createIndirectObject(nstmpStream,objNumberRef,genNumberRef);
			nstmpObjNumber = objNumberRef[0];
			nstmpGenNumber = genNumberRef[0];
			SBPDFCore.addReferenceToDictionary(result,"FontFile2",ADocument.createReference(nstmpObjNumber,nstmpGenNumber));
		}
		if ((FFontFile3 == null ? 0 : FFontFile3.length) > 0)
		{
			nstmpStream = SBPDFCore.createStream(ADocument.FPDFFile);
			nstmpStream.setStream(FFontFile3);
			SBPDFCore.compressStream(nstmpStream,false);
			int[] objNumberRef = {nstmpObjNumber};
			int[] genNumberRef = {nstmpGenNumber};
			ADocument.createIndirectObject(nstmpStream,objNumberRef,genNumberRef);
			nstmpObjNumber = objNumberRef[0];
			nstmpGenNumber = genNumberRef[0];
			SBPDFCore.addReferenceToDictionary(result,"FontFile3",ADocument.createReference(nstmpObjNumber,nstmpGenNumber));
		}
		// CharSet uses the same text encoding and binary string form as FontFamily.
		if ((FCharSet == null ? 0 : FCharSet.length()) > 0)
		{
			SBPDFCore.addStringObjectToDictionary(result,"CharSet",SBPDFCore.encodeTextString(FCharSet),TPDFStringEncoding.seBinary);
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Strings start empty and font files start as zero-length arrays, so every length check in
	 * createDict skips them. With these defaults the dictionary holds only Type, an empty
	 * FontName, Flags 0 and ItalicAngle 0.
	 */
	public TElPDFFontDescriptor()
	{
		super();
		FFontName = SBStrUtils.EmptyString;
		FFontFamily = SBStrUtils.EmptyString;
		FFontStretch = SBStrUtils.EmptyString;
		FFlags = 0;
		FFontBBoxX1 = 0;
		FFontBBoxX2 = 0;
		FFontBBoxY1 = 0;
		FFontBBoxY2 = 0;
		FItalicAngle = 0;
		FAscent = 0;
		FDescent = 0;
		FLeading = 0;
		FCapHeight = 0;
		FXHeight = 0;
		FStemV = 0;
		FStemH = 0;
		FAvgWidth = 0;
		FMaxWidth = 0;
		FMissingWidth = 0;
		FFontFile = new byte[0];
		FFontFile2 = new byte[0];
		FFontFile3 = new byte[0];
		FCharSet = SBStrUtils.EmptyString;
	}

	public int getAscent()
	{
		return FAscent;
	}

	public int getAvgWidth()
	{
		return FAvgWidth;
	}

	public int getCapHeight()
	{
		return FCapHeight;
	}

	public String getCharSet()
	{
		return FCharSet;
	}

	public int getDescent()
	{
		return FDescent;
	}

	public int getFlags()
	{
		return FFlags;
	}

	public int getFontBBoxX1()
	{
		return FFontBBoxX1;
	}

	public int getFontBBoxX2()
	{
		return FFontBBoxX2;
	}

	public int getFontBBoxY1()
	{
		return FFontBBoxY1;
	}

	public int getFontBBoxY2()
	{
		return FFontBBoxY2;
	}

	public String getFontFamily()
	{
		return FFontFamily;
	}

	/**
	 * The three font-file getters return the field's array itself, not a copy. Changing its
	 * contents alters what the next createDict call writes.
	 */
	public byte[] getFontFile()
	{
		return FFontFile;
	}

	public byte[] getFontFile2()
	{
		return FFontFile2;
	}

	public byte[] getFontFile3()
	{
		return FFontFile3;
	}

	public String getFontName()
	{
		return FFontName;
	}

	public String getFontStretch()
	{
		return FFontStretch;
	}

	public int getFontWeight()
	{
		return FFontWeight;
	}

	public double getItalicAngle()
	{
		return FItalicAngle;
	}

	public int getLeading()
	{
		return FLeading;
	}

	public int getMaxWidth()
	{
		return FMaxWidth;
	}

	public int getMissingWidth()
	{
		return FMissingWidth;
	}

	public int getStemH()
	{
		return FStemH;
	}

	public int getStemV()
	{
		return FStemV;
	}

	public int getXHeight()
	{
		return FXHeight;
	}

	public void setAscent(int Value)
	{
		FAscent = Value;
	}

	public void setAvgWidth(int Value)
	{
		FAvgWidth = Value;
	}

	public void setCapHeight(int Value)
	{
		FCapHeight = Value;
	}

	public void setCharSet(String Value)
	{
		FCharSet = Value;
	}

	public void setDescent(int Value)
	{
		FDescent = Value;
	}

	public void setFlags(int Value)
	{
		FFlags = Value;
	}

	public void setFontBBoxX1(int Value)
	{
		FFontBBoxX1 = Value;
	}

	public void setFontBBoxX2(int Value)
	{
		FFontBBoxX2 = Value;
	}

	public void setFontBBoxY1(int Value)
	{
		FFontBBoxY1 = Value;
	}

	public void setFontBBoxY2(int Value)
	{
		FFontBBoxY2 = Value;
	}

	public void setFontFamily(String Value)
	{
		FFontFamily = Value;
	}

	/**
	 * The array reference is stored as given. A null value is skipped by createDict, just like an
	 * empty array.
	 */
	public void setFontFile(byte[] Value)
	{
		FFontFile = Value;
	}

	public void setFontFile2(byte[] Value)
	{
		FFontFile2 = Value;
	}

	public void setFontFile3(byte[] Value)
	{
		FFontFile3 = Value;
	}

	/**
	 * Unlike the other strings, the name has no emptiness check in createDict, so whatever is
	 * stored here is always written.
	 */
	public void setFontName(String Value)
	{
		FFontName = Value;
	}

	public void setFontStretch(String Value)
	{
		FFontStretch = Value;
	}

	public void setFontWeight(int Value)
	{
		FFontWeight = Value;
	}

	public void setItalicAngle(double Value)
	{
		FItalicAngle = Value;
	}

	public void setLeading(int Value)
	{
		FLeading = Value;
	}

	public void setMaxWidth(int Value)
	{
		FMaxWidth = Value;
	}

	public void setMissingWidth(int Value)
	{
		FMissingWidth = Value;
	}

	public void setStemH(int Value)
	{
		FStemH = Value;
	}

	public void setStemV(int Value)
	{
		FStemV = Value;
	}

	public void setXHeight(int Value)
	{
		FXHeight = Value;
	}

}
