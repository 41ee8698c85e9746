/*
 * Holds the signed-data-object properties of an XAdES-style signature: the commitment type
 * indications, the data object formats, and two timestamp lists, one covering all data objects and
 * one covering individual data objects, plus an optional Id. The constructor's version number
 * decides which timestamp list class is created, and that same version later steers loading.
 * loadFromXML walks the child elements and sends each one to the matching list by its local name.
 * saveToXML writes the lists back in a fixed order. clear, isEmpty and saveToXML all accept null
 * timestamp lists, because some versions never create them.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Every list is owned by this object: Destroy frees each list, and clear empties each list but
 * keeps it.
 */
public class TElXMLSignedDataObjectProperties extends TElXMLAdESElement
{
	protected TElXMLCommitmentTypeIndicationList FCommitmentTypeIndications;
	protected TElXMLDataObjectFormatList FDataObjectFormats;
	/**
	 * Stays null when the version is not 1 to 4, so any code that reads this field must check for
	 * null first.
	 */
	protected TElXMLCustomTimestampList FAllDataObjectsTimestamps;
	protected TElXMLCustomTimestampList FIndividualDataObjectsTimestamps;
	protected String FID;
	
	/**
	 * Runs once when the class loads; the helper it calls has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Always throws, so this element cannot be copied from another element.
	 */
	public void assign(TElXMLAdESElement element)
	{
		throw new EElXMLAdESError("Not implemented");
	}

	public void clear()
	{
		super.clear();
        
		// Resets the Id to the empty XML string rather than to null, so it matches the state the
		// constructors leave.
		FID = SBXMLDefs.EmptyXMLString;
		
		FCommitmentTypeIndications.clear();
		FDataObjectFormats.clear();
		
		// A version outside 1 to 4 leaves these lists null, so they are cleared only if they
		// exist.
		if (FAllDataObjectsTimestamps != null)
		    FAllDataObjectsTimestamps.clear();
		if (FIndividualDataObjectsTimestamps != null)
		    FIndividualDataObjectsTimestamps.clear();
	}

	/**
	 * Uses the fixed element name "SignedDataObjectProperties" with universal set to false;
	 * createInstance relies on this constructor.
	 */
	public TElXMLSignedDataObjectProperties(short version)
	{
		super(version, "SignedDataObjectProperties", false);		
				
		FCommitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
		FDataObjectFormats = new TElXMLDataObjectFormatList();
		
		// Picks the timestamp list class by version: 1 gets TElXMLTimestampList, 2 gets
		// TElXMLTimestampList_v1_2_2, and 3 or 4 get TElXMLGenericTimestampList. For example,
		// version 0 or 5 matches no case, so both timestamp fields stay null.
		if (version >= 1)
		{
		    switch (version)
		    {
		    	case 1:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLTimestampList();
		    	    FIndividualDataObjectsTimestamps = new TElXMLTimestampList();
		    	    break;
		    	}
		    	case 2:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
		    	    FIndividualDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
		    	    break;
		    	}
		    	case 3:
		    	case 4:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLGenericTimestampList();
		    	    FIndividualDataObjectsTimestamps = new TElXMLGenericTimestampList();
		    	    break;
		    	}
		    }
		}
		
		FID = SBXMLDefs.EmptyXMLString;
	}
	
	/**
	 * Same setup as the one-argument constructor, but the caller supplies the element name;
	 * universal is false.
	 */
	public TElXMLSignedDataObjectProperties(short version, String name)
	{
		super(version, name, false);		

		FCommitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
		FDataObjectFormats = new TElXMLDataObjectFormatList();
		
		if (version >= 1)
		{
		    switch (version)
		    {
		    	case 1:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLTimestampList();
		    	    FIndividualDataObjectsTimestamps = new TElXMLTimestampList();
		    	    break;
		    	}
		    	case 2:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
		    	    FIndividualDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
		    	    break;
		    	}
		    	case 3:
		    	case 4:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLGenericTimestampList();
		    	    FIndividualDataObjectsTimestamps = new TElXMLGenericTimestampList();
		    	    break;
		    	}
		    }
		}

		FID = SBXMLDefs.EmptyXMLString;
	}	
	
	/**
	 * Same setup again, with both the name and the universal flag passed through to the base
	 * element.
	 */
	public TElXMLSignedDataObjectProperties(short version, String name, boolean universal)
	{
		super(version, name, universal);		

		FCommitmentTypeIndications = new TElXMLCommitmentTypeIndicationList();
		FDataObjectFormats = new TElXMLDataObjectFormatList();
		
		if (version >= 1)
		{
		    switch (version)
		    {
		    	case 1:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLTimestampList();
		    	    FIndividualDataObjectsTimestamps = new TElXMLTimestampList();
		    	    break;
		    	}
		    	case 2:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
		    	    FIndividualDataObjectsTimestamps = new TElXMLTimestampList_v1_2_2();
		    	    break;
		    	}
		    	case 3:
		    	case 4:
		    	{
		    	    FAllDataObjectsTimestamps = new TElXMLGenericTimestampList();
		    	    FIndividualDataObjectsTimestamps = new TElXMLGenericTimestampList();
                    break;
		    	}
		    }
		}

		FID = SBXMLDefs.EmptyXMLString;
	}	
	
	/**
	 * Returns a new instance of this class with the default name, built only from the version.
	 */
	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLSignedDataObjectProperties(version);
	}
	  
	/**
	 * freeAndNil takes a one-element array and may write into slot 0, so each field is wrapped,
	 * freed, and then set from the slot it returns. The base class Destroy runs only after this
	 * object's own fields are released.
	 */
	public void Destroy()
	{
		Object[] holder = { FCommitmentTypeIndications };
		SBUtils.freeAndNil(holder);
		FCommitmentTypeIndications = (TElXMLCommitmentTypeIndicationList)holder[0];
		holder = new Object[] { FDataObjectFormats };
		SBUtils.freeAndNil(holder);
		FDataObjectFormats = (TElXMLDataObjectFormatList)holder[0];
		holder = new Object[] { FAllDataObjectsTimestamps };
		SBUtils.freeAndNil(holder);
		FAllDataObjectsTimestamps = (TElXMLCustomTimestampList)holder[0];
		holder = new Object[] { FIndividualDataObjectsTimestamps };
		SBUtils.freeAndNil(holder);
		FIndividualDataObjectsTimestamps = (TElXMLCustomTimestampList)holder[0];
		
		String[] idHolder = new String[] { FID };
		SBUtils.releaseString(idHolder);
		FID = idHolder[0];
		
		super.Destroy();
	}
	
	/**
	 * A null Id counts as length 0, and a missing timestamp list counts as empty. The result is
	 * true only when the Id is empty and all four collections hold no items.
	 */
	public boolean isEmpty()
	{
		return (FCommitmentTypeIndications.getCount() == 0) &&
				   ((FID == null) ? 0 : FID.length()) == 0 && (FDataObjectFormats.getCount() == 0) &&
				   ((FAllDataObjectsTimestamps == null) || (FAllDataObjectsTimestamps.getCount() == 0)) &&
				   ((FIndividualDataObjectsTimestamps == null) || (FIndividualDataObjectsTimestamps.getCount() == 0));
	}
	
	public void loadFromXML(TElXMLDOMElement element)
	{
		String tmpStr = "";
		super.loadFromXML(element);
        
		// Version 1 never reads the Id attribute, so any Id present in the XML is dropped.
		if (FVersion == 1) 
			FID = "";
		else 
		    FID = element.getAttribStrings("Id");
		
		try
		{
		    // Items are appended to the existing lists; this method does not clear them first.
		    TElXMLDOMNode child = element.getFirstChild();
		    while (child != null)
		    {    	
		        // element node
		        if (child.getNodeType() == 1)
		        {
		        	// The local name is lowercased, so prefixes and letter case do not affect
		        	// which list receives the element.
		        	tmpStr = SBStrUtils.stringToLowerInvariant(child.getLocalName());
		        	if (system.fpc_unicodestr_compare_equal(tmpStr, "commitmenttypeindication") == 0)
		        	{
		        		TElXMLCommitmentTypeIndication commitmentTypeIndication = new TElXMLCommitmentTypeIndication(FVersion);
		        		// If a child fails to load, its half-built object is freed and the error
		        		// is rethrown. Children loaded before it stay in the list.
		        		try
		        		{
		        		    commitmentTypeIndication.loadFromXML((TElXMLDOMElement)child);
		        		    FCommitmentTypeIndications.add(commitmentTypeIndication);
		        		}
		        		catch (java.lang.Throwable t_)
		        		{
		        		    SBUtils.freeAndNil(new Object[] { commitmentTypeIndication });
							throw t_;
		        		}
		        	}
		        	else
		            if (system.fpc_unicodestr_compare_equal(tmpStr, "dataobjectformat") == 0)
		            {
		            	TElXMLDataObjectFormat dataObjectFormat = new TElXMLDataObjectFormat(FVersion);
		            	try
		            	{
		            	    dataObjectFormat.loadFromXML((TElXMLDOMElement)child);
		            	    FDataObjectFormats.add(dataObjectFormat);
		            	}
		            	catch (java.lang.Throwable t_)
		            	{
		            		SBUtils.freeAndNil(new Object[] { dataObjectFormat });
							throw t_;
		            	}
		            }
		            else
		            if (system.fpc_unicodestr_compare_equal(tmpStr, "alldataobjectstimestamp") == 0)
		            	SBXMLAdES.loadTimestamp(FAllDataObjectsTimestamps, (TElXMLDOMElement)child , FVersion, "AllDataObjectsTimeStamp");
		            else
		            if (system.fpc_unicodestr_compare_equal(tmpStr, "individualdataobjectstimestamp") == 0)
		            	SBXMLAdES.loadTimestamp(FIndividualDataObjectsTimestamps, (TElXMLDOMElement)child, FVersion, "IndividualDataObjectsTimeStamp");
		            else
		            	throw new EElXMLAdESError(725012, "Unexpected XML element: %s", child.getNodeName());
		        }
		        child = child.getNextSibling();
		    }
		}
		finally
		{
			// Runs on both normal and failed exits, so the temporary string is released either
			// way.
			SBUtils.releaseString(new String[] { tmpStr });
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter customFormatter)
	{
		TElXMLDOMElement selement = super.saveToXML(document, customFormatter);
		
		// The Id attribute is written only when the Id is non-empty; a null Id also counts as
		// empty.
		if (((FID == null) ? 0 : FID.length()) > 0)
			selement.setAttribStrings("Id", FID);

		// Writes children in this order: data object formats, then commitment type indications,
		// then all-data-objects timestamps, then individual timestamps. Each loop starts at i = -1
		// and increments before use. For example, a count of 3 gives last = 2 and visits i = 0, 1,
		// 2; a count of 0 gives last = -1 and skips the loop.
		int last = FDataObjectFormats.getCount() - 1;
		int i;
		if (last >= 0)
		{
		    i = -1;
		    do 
		    {		    	
			   ++i;
			   TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, selement, FDataObjectFormats.getDataObjectFormat(i), document);
		    }
		    while (i < last);
		}
		
		last = FCommitmentTypeIndications.getCount() - 1;
		if (last >= 0)
		{
		    i = -1;
		    do 
		    {
				++i;
		    	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, selement, FCommitmentTypeIndications.getCommitmentTypeIndication(i), document);
		    }
		    while (i < last);
		}
		
		if (FAllDataObjectsTimestamps != null)
		{
		    last = FAllDataObjectsTimestamps.getCount() - 1;
		    if (last >= 0)
		    {
		        i = -1;
		        do 
		        {		        	
			        ++i;
		        	// Sets each timestamp's element name before writing it, so the output name is
		        	// fixed whatever name the timestamp had before.
		        	FAllDataObjectsTimestamps.getTimestamp(i).FName = "AllDataObjectsTimeStamp";
		        	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, selement, FAllDataObjectsTimestamps.getTimestamp(i), document);
		        }
		        while (i < last);
		    }
		}
		
		if (FIndividualDataObjectsTimestamps != null)
		{
			last = FIndividualDataObjectsTimestamps.getCount() - 1;
		    
			if (last >= 0)
		    {
		        i = -1;
		        do 
		        {
			        ++i;
		        	// Same renaming for the individual timestamps, so the two lists come out with
		        	// distinct element names.
		        	FIndividualDataObjectsTimestamps.getTimestamp(i).FName = "IndividualDataObjectsTimeStamp";
		        	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, customFormatter, selement, FIndividualDataObjectsTimestamps.getTimestamp(i), document);
		        }
		        while (i < last);
		    }
		}
		
		return selement;
	}
	
	/**
	 * Leaves every field unset; no lists are created here.
	 */
	public TElXMLSignedDataObjectProperties()
	{
		
	}

	/**
	 * Finds the method named "create__fpcvirtualclassmethod__" on the given class and calls it
	 * with the version, name and universal flag. This lets a subclass passed as the type supply
	 * its own factory.
	 */
	public static TElXMLSignedDataObjectProperties create(Class<? extends TElXMLAdESElement> type, short version, String name, boolean universal)
	{
		__fpc_virtualclassmethod_pv_t1802 m = new __fpc_virtualclassmethod_pv_t1802(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class});
		return m.invoke(version, name, universal);
	}
	
	/**
	 * The default factory reached through create; it builds this class with all three arguments.
	 */
	public static TElXMLSignedDataObjectProperties create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> type, short version, String name, boolean universal)
	{
		return new TElXMLSignedDataObjectProperties(version, name, universal);
	}

    public static void fpc_init_typed_consts_helper()
    {

    }
    
    public TElXMLCustomTimestampList getAllDataObjectsTimestamps() { return FAllDataObjectsTimestamps; }
   
    public TElXMLCommitmentTypeIndicationList getCommitmentTypeIndications() { return FCommitmentTypeIndications; }
   
    public TElXMLDataObjectFormatList getDataObjectFormats() { return FDataObjectFormats; }
   
    public String getID() { return FID; }
   
    public TElXMLCustomTimestampList getIndividualDataObjectsTimestamps() { return FIndividualDataObjectsTimestamps; }
   
    public final void setID(String value) { FID = value; }
    
    private static final class __fpc_virtualclassmethod_pv_t1802 extends FpcBaseProcVarType
    {
	    public __fpc_virtualclassmethod_pv_t1802()
	    {
	    }
	    
	    public __fpc_virtualclassmethod_pv_t1802(Object obj, String name, java.lang.Class<?>[] parameterTypes)
	    {
	        super(obj, name, parameterTypes);
	    }
	    
	    public __fpc_virtualclassmethod_pv_t1802(TMethod tm)
	    {
	        super(tm);
	    }
	
	    /**
	     * Passes the three arguments as an object array and casts the result to this class.
	     */
	    public final TElXMLSignedDataObjectProperties invoke(short version, String name, boolean universal)
	    {
	    	return (TElXMLSignedDataObjectProperties)invokeObjectFunc(new Object[] {version, name, universal });
	    }
    }
}
