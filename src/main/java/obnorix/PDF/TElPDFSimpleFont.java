/*
 * Describes a simple PDF font, which is Type1 Helvetica by default, and writes it out as a font
 * dictionary. createFontDict starts from the base class dictionary. It then adds the name, the
 * encoding, the descriptor, the character range and the widths. The encoding and descriptor
 * objects are added to the document on first use, so they have an object number to reference.
 * Destroy releases the strings and the widths array.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElPDFSimpleFont extends TElPDFCustomFont 
{
  protected String FEncoding;
  protected String FFontName;
  protected TElPDFEncoding FEncodingObject;
  protected TElPDFFontDescriptor FFontDescriptor;
  protected int FFirstChar;
  protected int FLastChar;
  /**
   * These values are written in order into the Widths array, and an empty array leaves the key
   * out.
   */
  protected int[] FWidths;	
	
	
	public TElPDFSimpleFont()
	{
		super();
    FSubtype = "Type1";
		FBaseFont = "Helvetica";
		FEncoding = SBStrUtils.EmptyString;
		FFontName = SBStrUtils.EmptyString;
		FEncodingObject = null;
		FFontDescriptor = null;
		FFirstChar = 0;
		FLastChar = 0;
		FWidths = new int[0];	
	}
  
	
	public void Destroy()
	{
    // Each string, and the array, is released through a one-element holder, and the holder's
    // result is stored back into the field.
    String[] tempvar = new String[1];
    system.fpc_initialize_array_unicodestring(tempvar, 0);
    tempvar[0] = FEncoding;
    SBUtils.releaseString(tempvar);
    FEncoding = tempvar[0];
    String[] tempvar1 = new String[1];
    system.fpc_initialize_array_unicodestring(tempvar1, 0);
    tempvar1[0] = FFontName;
    SBUtils.releaseString(tempvar1);
    FFontName = tempvar1[0];
    int[][] tempvar2 = new int[1][];
    system.fpc_initialize_array_dynarr(tempvar2, 0);
    tempvar2[0] = FWidths;
    SBUtils.releaseArray(tempvar2);
    FWidths = tempvar2[0];
    // The encoding object and the descriptor are only dropped here, not destroyed.
    FEncodingObject = null;
    FFontDescriptor = null;
    super.Destroy();
	}	
  
	
	protected TElPDFDictionary createFontDict(TElPDFDocument document)
	{
		TElPDFDictionary result = null;
		TElPDFArray ar = null;
		TElPDFReal re = null;
		int I = 0;
		result = super.createFontDict(document);
		if (((FFontName == null) ? 0 : FFontName.length()) > 0)
    {
      SBPDFCore.addNameObjectToDictionary(result, "Name", FFontName);
    }
		// An encoding object takes precedence, and the FEncoding name is written only when no
		// object is set and the name is non-empty.
		if (FEncodingObject == null)
		{
			if (((FEncoding == null) ? 0 : FEncoding.length()) > 0)
      {
        SBPDFCore.addNameObjectToDictionary(result, "Encoding", FEncoding);
      }
			
		}
		else
		{
			// An object number of 0 means the object is not yet in the document, so it is added
			// first to get the number the reference needs.
			if (FEncodingObject.FObjNum == 0)
      {
        FEncodingObject.addToDocument(document);
      }
      
      SBPDFCore.addReferenceToDictionary(result, "Encoding", document.createReference(FEncodingObject.FObjNum, FEncodingObject.FGenNum));
		}
		
		
		if (FFontDescriptor != null)
		{
			if (FFontDescriptor.FObjNum == 0)
      {
        FFontDescriptor.addToDocument(document);
      }
			
			SBPDFCore.addReferenceToDictionary(result, "FontDescriptor", document.createReference(FFontDescriptor.FObjNum, FFontDescriptor.FGenNum));
		}
		
		
		// Both keys are written when either one is above 0, so 0 and 255 writes both, while 0 and
		// 0 writes neither.
		if (FFirstChar > 0 || FLastChar > 0)
		{
			SBPDFCore.addIntObjectToDictionary(result, "FirstChar", FFirstChar);
			SBPDFCore.addIntObjectToDictionary(result, "LastChar", FLastChar);
		}
		
		
		if ((((FWidths != null) ? FWidths.length : 0)) > 0)
		{
			ar = new TElPDFArray(document.FPDFFile);
			// Rendering stays off while the items are appended and is turned back on once the
			// array is complete.
			ar.setRender(false);
			ar.setBetween(TByteArrayConst.assign(SBConstants.SpaceByteArray));
			ar.setAfter(TByteArrayConst.assign(SBConstants.CRLFByteArray));
			ar.setBefore(SBUtils.emptyArray());
			I = -1;
			do
			{
				I++;
				re = new TElPDFReal(document.FPDFFile);
				re.setIntValue(FWidths[I]);
				// The items carry no trailing bytes, so the space set as the array's separator
				// divides the widths.
				re.setAfter(SBUtils.emptyArray());
				ar.add(re);
			}
			while (!((((FWidths != null) ? FWidths.length : 0) - 1 <= I)));
			ar.setRender(true);
			result.add(SBUtils.bytesOfString("Widths"), ar);
		}
		return result;
	}	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
  
	
	public String getEncoding()
{
  return FEncoding;
}


public TElPDFEncoding getEncodingObject()
{
  return FEncodingObject;
}

public int getFirstChar()
{
	return FFirstChar;
}


public TElPDFFontDescriptor getFontDescriptor()
{
	return FFontDescriptor;
}


public String getFontName()
{
  return FFontName;
}

public int getLastChar()
{
	return FLastChar;
}


public int[] getWidths()
{
  return FWidths;
}

public void setEncoding(String value)
{
  FEncoding = value;
}


public void setEncodingObject(TElPDFEncoding value)
{
  FEncodingObject = value;
}

public void setFirstChar(int value)
{
	FFirstChar = value;
}


public void setFontDescriptor(TElPDFFontDescriptor value)
{
	FFontDescriptor = value;
}


public void setFontName(String value)
{
  FFontName = value;
}

public void setLastChar(int value)
{
	FLastChar = value;
}


public void setWidths(int[] value)
{
  FWidths = value;
}
}
