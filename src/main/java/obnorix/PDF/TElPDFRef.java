/*
 * Holds an indirect reference, written as "objN genN R", that looks up its target object only when
 * first asked for it. Lookup goes through the file's root list of refs. The root ref with the same
 * numbers keeps the loaded object, so refs to one object share one instance.
 */
package obnorix.PDF;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFRef extends TElPDFObject
{
	protected TElPDFIndirect fObj;
	protected int fObjN;
	protected int fGenN;
	protected boolean fArtifical;
	protected boolean fLoaded;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPDFRef(TElPDFFile aFile)
	{
		super(aFile);
		
		fObj = null;
		fObjN = 0;
		fGenN = 0;
		fArtifical = false;
		fLoaded = false;
	}
	
	public void Destroy()
	{
		fObj = null;
		
		super.Destroy();
	}
	
	/**
	 * The result is cached only when an object was found, so a failed lookup runs again on the
	 * next call.
	 */
	protected final TElPDFIndirect loadObj()
	{
		TElPDFRef touched;
		int i;
		
		if (!fLoaded)
		{
		
			// Any root ref that was already loaded gives its object directly, and the stream is
			// not read.
			touched = ((TElPDFRefSortedArray)FFile.fRoot).find(fObjN, fGenN);
		
			if ((touched) != null && (touched.getLoaded()))
				fObj = touched.getObj();
		
			if (fObj == null)
			{
				fObj = FFile.loadObjByRef(FFile.fStream, fObjN, fGenN);
		
				if (fObj == null)
				{
					// The root ref's object is taken only if the file's touched list has an entry
					// with exactly these object and generation numbers.
					if (touched != null && touched != this && touched.getObj() != null)
					{
						// take the root ref's object if this object number was touched
						for (i = 0; i <= FFile.fTouched.getCount() - 1; i++)
						{
							if (((TElPDFXrefEntry)FFile.fTouched.getItem(i)).ObjN == fObjN
									&& ((TElPDFXrefEntry)FFile.fTouched.getItem(i)).GenN == fGenN)
							{
								touched.fLoaded = true;
								fObj = touched.getObj();
								break;
							}
						}
					}
				}
				else
				{
					// Links the object to its indirect wrapper and the wrapper to the root ref,
					// then caches the object on the root ref so later refs reuse it.
					fObj.fObj.FParent = fObj;
		
					if (touched == null)
						throw new EElPDFTypeError(0xB0001, "Internal error");
		
					fObj.FParent = touched;
					touched.fObj = fObj;
					touched.fLoaded = true;
				}
		
		
			}
			if (fObj != null)
				fLoaded = true;
		
		}
		return fObj;
	}
	
	protected void refresh()
	{
		// For example, object 12 generation 0 becomes the bytes of "12 0 R".
		FData = SBUtils.bytesOfString(SBStrUtils.format("%d %d R", new Object[] {fObjN, fGenN}));
	}
	
	protected final void wObjN(int aValue)
	{
		fObjN = aValue;
		refresh();
	}
	
	protected final void wGenN(int aValue)
	{
		fGenN = aValue;
		refresh();
	}
	
	public final void setNumbers(int aObjNum, int aGenNum)
	{
		fObjN = aObjNum;
		fGenN = aGenNum;
		refresh();
	}
	
	public TElPDFObject createCopy()
	{
		TElPDFObject result;
		TElPDFRef nr;
		
		result = new TElPDFRef(FFile);
		copyBaseProps(result);
		nr = ((TElPDFRef)result);
		nr.fObjN = fObjN;
		nr.fGenN = fGenN;
		// The copy points to the same indirect object and keeps the same loaded state.
		nr.fObj = fObj;
		nr.fArtifical = fArtifical;
		nr.fLoaded = fLoaded;
		
		return result;
	}
	
	public TElPDFRef()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	public final void setGenNumber(int value)
	{
		wGenN(value);

	}
	public int getGenNumber()
	{
		return fGenN;
	}
	public boolean getLoaded()
	{
		return fLoaded;
	}
	public final void setObjNumber(int value)
	{
		wObjN(value);
	}
	public final TElPDFIndirect getObj()
	{
		return loadObj();
	}
	public int getObjNumber()
	{
		return fObjN;
	}
}
