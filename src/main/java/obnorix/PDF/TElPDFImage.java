/*
 * Describes one image or image mask and writes it into a PDF document as an image XObject stream.
 * The type ordinal decides which Filter is written, whether a Decode array and ImageMask flag are
 * added, and whether the data gets compressed. setImageType also overwrites the bits-per-component
 * and colour-space fields to match the new type. A mask is either a second TElPDFImage, which is
 * written first as its own object and then referenced, or a flat list of integer colour ranges
 * written inline as an array. The object and generation numbers are kept between calls and updated
 * by each addToDocument.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * This class represents an image. May have a mask.
 */
public class TElPDFImage extends TObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}
    /**
     * Passed to createIndirectObject as in-out values and overwritten with what it returns. clear
     * resets both to 0.
     */
    protected int FObjNum;
    protected int FGenNum;
    protected TSBPDFImageType FImageType = TSBPDFImageType.pitJPEG2000;
    protected TSBPDFColorSpaceType FColorSpaceType = TSBPDFColorSpaceType.pcstNone;
    protected int FBitsPerComponent;
    protected String FResourceName = SBStrUtils.EmptyString;
    protected boolean FInterpolate;
	/**
	 * A flat list of Integer pairs: each even index holds a range minimum and the following odd
	 * index holds its maximum. The list is created on the first addMaskColorComponent call.
	 */
	protected ArrayList FMaskColorComponents/* Of Integer */;
    /**
     * Created lazily by getMaskImage and freed by Destroy, so this image owns its mask.
     */
    protected TElPDFImage FMaskImage;
    protected byte[] FData = new byte[0];
    protected int FWidth;
    protected int FHeight;

    public void Destroy()
    {
		Object[] __dummy_1 = {FMaskImage};
		SBUtils.freeAndNil(__dummy_1);
		FMaskImage = (TElPDFImage)__dummy_1[0];
		Object[] __dummy_2 = {FMaskColorComponents};
		SBUtils.freeAndNil(__dummy_2);
		FMaskColorComponents = (ArrayList)__dummy_2[0];
		String[] __dummy_3 = new String[1];
		system.fpc_initialize_array_unicodestring(__dummy_3, 0);
		__dummy_3[0] = FResourceName;
		SBUtils.releaseString(__dummy_3);
		FResourceName = __dummy_3[0];
		byte[][] __dummy_4 = new byte[1][];
		system.fpc_initialize_array_dynarr(__dummy_4, 0);
		__dummy_4[0] = FData;
		SBUtils.releaseArray(__dummy_4);
		FData = __dummy_4[0];
		super.Destroy();
    }
    
    /**
     * Checks run before anything is created: the document must be open and the type ordinal must
     * be 0 to 4. Only after that is the stream built and registered. A mask image is added
     * recursively before this image's own object, so a mask gets its object numbers first.
     */
    protected final TElPDFIndirect addToDocument(TElPDFDocument aDocument)
    {
    	TElPDFIndirect result;
    	TElPDFStream stream;
    	TElPDFDictionary dict;
    	String cs = "";
    	TElPDFArray arr;
    	int on;
    	int gn;
    	
    	if (!aDocument.getOpened())
    		throw new EElPDFError(720967, "Document is not opened");
    		
		if (!((FImageType.fpcOrdinal() == 0) || (FImageType.fpcOrdinal() == 1) || (FImageType.fpcOrdinal() == 4)
					|| (FImageType.fpcOrdinal() == 2) || (FImageType.fpcOrdinal() == 3)))
			throw new EElPDFError(720981, "Unsupported image type");

		// A mask counts only when the mask image has data or at least one colour value is stored.
		// In that case the base image must have ordinal 0, 1 or 4, and the mask image, whenever
		// the object exists, must have ordinal 2 or 3. For example, base 4 with mask 2 passes,
		// while a base of ordinal 2 with any mask throws.
		if (((FMaskImage != null) && ((FMaskImage.FData == null ? 0 : FMaskImage.FData.length) > 0)) || ((FMaskColorComponents != null) && (FMaskColorComponents.getCount() > 0)))
		{
			if (!((FImageType.fpcOrdinal() == 0 || FImageType.fpcOrdinal() == 1 || FImageType.fpcOrdinal() == 4)
				&& (FMaskImage == null || (FMaskImage.FImageType.fpcOrdinal() == 2 || FMaskImage.FImageType.fpcOrdinal() == 3))))
					throw new EElPDFError(720982, "Unsupported mask image type");
		}

		stream = SBPDFCore.createStream(aDocument.FPDFFile);
		dict = stream.getDict();

		// Populate the dictionary with the image info;
		SBPDFCore.addNameObjectToDictionary(dict, "Type", "XObject");
		SBPDFCore.addNameObjectToDictionary(dict, "Subtype", "Image");
		SBPDFCore.addIntObjectToDictionary(dict, "Width", FWidth);
		SBPDFCore.addIntObjectToDictionary(dict, "Height", FHeight);

		// image type affects the Filter and BitsPerComponent entries;
		if (FImageType.fpcOrdinal() == 0)
			SBPDFCore.addNameObjectToDictionary(dict, "Filter", "JPXDecode");
			
		if (FImageType.fpcOrdinal() == 1)
		{
			SBPDFCore.addNameObjectToDictionary(dict, "Filter", "DCTDecode");
			if (FBitsPerComponent <= 0)
				SBPDFCore.addIntObjectToDictionary(dict, "BitsPerComponent", 8);
		}

		// Ordinal 0 leaves out the ColorSpace entry. Ordinals 1, 2 and 3 map to gray, RGB and
		// CMYK, and any other value throws.
		if (FColorSpaceType.fpcOrdinal() != 0)
		{
			switch (FColorSpaceType.fpcOrdinal())
			{
				case 3:
					cs = "DeviceCMYK";
					break;
				
				case 2:
					cs = "DeviceRGB";
					break;

				case 1:
					cs = "DeviceGray";
					break;
				
				default:
					throw new EElPDFError(720983, "Unsupported color space type");
			};
			
            SBPDFCore.addNameObjectToDictionary(dict, "ColorSpace", cs);
		}

		if (FBitsPerComponent > 0)
			SBPDFCore.addIntObjectToDictionary(dict, "BitsPerComponent", FBitsPerComponent);

		if (FInterpolate)
			SBPDFCore.addBooleanObjectToDictionary(dict, "Interpolate", true);

		// image mask types get the ImageMask flag and a Decode array;
		if (FImageType.fpcOrdinal() == 2 || FImageType.fpcOrdinal() == 3)
		{
			SBPDFCore.addBooleanObjectToDictionary(dict, "ImageMask", true);

			// Add the Decode array. In the simple case just [0 1] and [1 0]
            arr = new TElPDFArray(aDocument.FPDFFile);
			// Ordinal 2 gets the Decode array [0 1] and ordinal 3 gets [1 0].
			if (FImageType.fpcOrdinal() != 2)
			{
				SBPDFCore.addIntObjectToArray(arr, 1);
				SBPDFCore.addIntObjectToArray(arr, 0);
			} else
			{
				SBPDFCore.addIntObjectToArray(arr, 0);
				SBPDFCore.addIntObjectToArray(arr, 1);
			}

			arr.setRender(true);
			dict.add(SBUtils.bytesOfString("Decode"), arr);
		}

		// if a mask image is specified - add it to the document first, then reference to it;
		if (((FMaskImage != null) && ((FMaskImage.FData == null ? 0 : FMaskImage.FData.length) > 0)))
		{
			result = FMaskImage.addToDocument(aDocument);
			on = result.getObjNumber();
			gn = result.getGenNumber();
			SBPDFCore.addReferenceToDictionary(dict, "Mask", aDocument.createReference(on, gn));
		} else
		if ((FMaskColorComponents != null) && (FMaskColorComponents.getCount() > 0))
		{
			arr = new TElPDFArray(aDocument.FPDFFile);
			// The do-while visits indexes 0 to stop and copies every stored value in order. For
			// example, ranges (10,20) and (30,40) produce Mask [10 20 30 40].
			int stop = FMaskColorComponents.getCount() - 1;
            if (stop >= 0) 
            {
                int fcvar = -1;
                do 
                {
                    fcvar ++;
                    SBPDFCore.addIntObjectToArray(arr, (Integer)FMaskColorComponents.getItem(fcvar));
                    
                } while (stop > fcvar); 
            }            

			arr.setRender(true);
			dict.add(SBUtils.bytesOfString("Mask"), arr);
		}

		// add the stream and compress if necessary;
		stream.setStream(FData);

		// Only ordinals 2, 3 and 4 are compressed here. Ordinals 0 and 1 keep their data as given,
		// under the Filter already set above.
		if (FImageType.fpcOrdinal() == 4 || FImageType.fpcOrdinal() == 2 || FImageType.fpcOrdinal() == 3)
			SBPDFCore.compressStream(stream, false);

		dict.setRender(true);

		int[] onRef = {FObjNum};
		int[] gnRef = {FGenNum};
		// result is reused after the mask branch, so the returned object is always this image's
		// own, not its mask's.
		result = aDocument.createIndirectObject(stream, onRef, gnRef);
		FObjNum = onRef[0];
		FGenNum = gnRef[0];
		return result;
    }

    /**
     * Adds a new color component range to the mask and returns its index.
     */
    public final int addMaskColorComponent(int cmin, int cmax)
    {
    	int result;
		if (FMaskColorComponents == null)
			FMaskColorComponents = new ArrayList();

		// The new range's index equals the number of pairs before the add. For example, with 4
		// values already stored, the method returns 2 and the list grows to 6.
		result = FMaskColorComponents.getCount() >>> 1;
        FMaskColorComponents.add_2(cmin);
        FMaskColorComponents.add_2(cmax);
        return result;
    }
    
    /**
     * Deletes the mask color component by index.
     */
    public final void deleteMaskColorComponent(int idx)
    {
		if ((FMaskColorComponents == null) || (idx < 0) || (idx << 1) >= FMaskColorComponents.getCount())
			throw new EElPDFError(720899, "Index out of bounds (%d)", idx);

		// The same index is removed twice because the first removal shifts the maximum into that
		// slot. For example, with idx 1 on [a b c d e f], c is removed and then d, leaving [a b e
		// f].
		FMaskColorComponents.removeAt(idx << 1);
		FMaskColorComponents.removeAt(idx << 1);
    }
    
    public final int getMaskColorComponentCount()
    {
        if (FMaskColorComponents == null)
            return 0;
        else
            return FMaskColorComponents.getCount() >>> 1;
    }
    
    protected final int getMaskColorComponentsMin(int idx)
    {
        if ((FMaskColorComponents == null) || (idx < 0) || (idx << 1) >= FMaskColorComponents.getCount())
            throw new EElPDFError(720899, "Index out of bounds (%d)", idx);

        return ((Integer)FMaskColorComponents.getItem(idx << 1));
    }
    
    protected final int getMaskColorComponentsMax(int idx)
    {
    	// The check is made on the odd slot (idx*2+1), which holds the maximum.
    	if ((FMaskColorComponents == null) || (idx < 0) || ((idx << 1) + 1 >= FMaskColorComponents.getCount()))
    		throw new EElPDFError(720899, "Index out of bounds (%d)", idx);
    
    	return (Integer)FMaskColorComponents.getItem((idx << 1) + 1);
    }

    /**
     * Returns a mask object for the caller to fill. The mask takes effect in addToDocument only
     * once its data is non-empty.
     */
    public final TElPDFImage getMaskImage()
    {
    	if (FMaskImage == null)
    		FMaskImage = new TElPDFImage(); 		
    	
    	return FMaskImage;
    }

    /**
     * Call this before setBitsPerComponent or setColorSpaceType, because it overwrites both.
     * Ordinal 2 or 3 sets 1 bit; ordinal 1 or 4 sets 8 bits with RGB; ordinal 0 sets 0 bits, and
     * then neither key is written unless changed later. Every ordinal except 1 and 4 resets the
     * colour space to none.
     */
    public final void setImageType(TSBPDFImageType value)
    {
		FImageType = value;

		// Some of the properties may get set or forced after setting the image type;
		if ((getImageType().fpcOrdinal() == 2) || (getImageType().fpcOrdinal() == 3))
            FBitsPerComponent = 1;
			
		else if (getImageType().fpcOrdinal() != 0)
            FBitsPerComponent = 8;
            
		else
            FBitsPerComponent = 0;

		if (((FImageType.fpcOrdinal() == 1) || (FImageType.fpcOrdinal() == 4)))
			FColorSpaceType = TSBPDFColorSpaceType.pcstRGB;
		else
			FColorSpaceType = TSBPDFColorSpaceType.pcstNone;
    }
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getBitsPerComponent()
	{
		return FBitsPerComponent;
	}

	public TSBPDFColorSpaceType getColorSpaceType()
	{
		TSBPDFColorSpaceType pcstNone = TSBPDFColorSpaceType.pcstNone;
		return FColorSpaceType;
	}

	public byte[] getData()
	{
		return FData;
	}

	public int getHeight()
	{
		return FHeight;
	}

	public TSBPDFImageType getImageType()
	{
		TSBPDFImageType pitJPEG2000 = TSBPDFImageType.pitJPEG2000;
		return FImageType;
	}

	public boolean getInterpolate()
	{
		return FInterpolate;
	}

	public String getResourceName()
	{
		return FResourceName;
	}

	public int getWidth()
	{
		return FWidth;
	}

	public void setBitsPerComponent(int Value)
	{
		FBitsPerComponent = Value;
	}

	public void setColorSpaceType(TSBPDFColorSpaceType Value)
	{
		FColorSpaceType = Value;
	}

	public void setData(byte[] Value)
	{
		FData = Value;
	}

	public void setHeight(int Value)
	{
		FHeight = Value;
	}

	public void setInterpolate(boolean Value)
	{
		FInterpolate = Value;
	}

	public void setResourceName(String Value)
	{
		FResourceName = Value;
	}

	public void setWidth(int Value)
	{
		FWidth = Value;
	}

	/**
	 * Public wrappers around the protected range getters, with the same index checks.
	 */
	public final int tElPDFImage$MaskColorComponentsMax$public$getter$149(int idx)
	{
		return getMaskColorComponentsMax(idx);
	}

	public final int tElPDFImage$MaskColorComponentsMin$public$getter$146(int idx)
	{
		return getMaskColorComponentsMin(idx);
	}

	/**
	 * Resets every field to its declared default but keeps the mask list and mask image objects,
	 * emptying them in place. The mask image is cleared recursively.
	 */
	public final void clear()
	{
		FObjNum = 0;
		FGenNum = 0;
		FImageType = TSBPDFImageType.pitJPEG2000;
		FColorSpaceType = TSBPDFColorSpaceType.pcstNone;
		FBitsPerComponent = 0;
		FResourceName = SBStrUtils.EmptyString;
		FInterpolate = false;
		if (FMaskColorComponents != null)
			FMaskColorComponents.clear();

		if (FMaskImage != null)
			FMaskImage.clear();

		FData = new byte[0];
		FWidth = 0;
		FHeight = 0;
	}
}
