/*
 * Parses a WebDAV REPORT body element. The element's local name becomes the report name, and for
 * names ending in "-multiget" the text of each DAV:href child is appended to an href list. The
 * all-prop and evaluation-result flags are only stored and read back; loadFromXML never sets them.
 * Destroy releases the name and the list.
 */
package obnorix.DAVServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVExtendedRequest extends TSBBaseObject  
{
	/**
	 * Owned list of href texts. loadFromXML appends to it without clearing, so a second call adds
	 * to the earlier entries.
	 */
	protected TElStringList FHrefs;
	protected boolean FAllProp;
	protected String FReportName;
	protected boolean FEvaluationResult;
	
	public TElWebDAVExtendedRequest() 
	{
		super();
		FReportName = "";
		FHrefs = new TElStringList();
		FAllProp = false;
	}
	
	@Override
	public void Destroy()
	{
		String[] ss = {FReportName};
		SBUtils.releaseString(ss);
		FReportName = ss[0];
		Object[] os = {FHrefs};
		SBUtils.freeAndNil(os);
		FHrefs = (TElStringList)os[0];
		super.Destroy();
	}
	
	public boolean loadFromXML(TElXMLDOMElement elem)
	{
		boolean result = true;
		// Tracing is guarded by a non-null check because the message reads the element's inner
		// XML.
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && elem != null)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer"
				, "TElWebDAVExtendedRequest", "LoadFromXML", "Element: "+elem.getInnerXML());
		}
		if (elem == null) return false;
		// Any element name is accepted, and the result stays true for every non-null element, even
		// one with no hrefs.
		FReportName = elem.getLocalName();
		// Only names ending in -multiget collect hrefs, for example calendar-multiget; every other
		// report leaves the list untouched.
		boolean isMultiGet = SBStrUtils.stringEndsWith(FReportName, "-multiget");
		if (isMultiGet)
		{
			TElXMLNamespaceMap nsm = new TElXMLNamespaceMap();
			TElXMLNodeSet nset = null;
			try
			{
				nsm.addNamespace("D","DAV:");
				nset = elem.selectNodes("D:href",nsm);
				if (nset != null)
				{
					int nodeCnt = nset.getCount();
					for (int ii = 0; ii < nodeCnt; ii++)
					{
						TElXMLDOMElement item = (TElXMLDOMElement)nset.getNode(ii);
						FHrefs.add(item.getTextContent());
					}
				}
			}
			finally
			{
				// Runs on success or exception so the node set and namespace map are freed; nset
				// may still be null here.
				Object[] os = {nset};
				SBUtils.freeAndNil(os);
				nset = (TElXMLNodeSet)os[0];
				Object[] os1 = {nsm};
				SBUtils.freeAndNil(os1);
				nsm = (TElXMLNamespaceMap)os1[0];
			}
		}
		return result;
	}

	public boolean getAllProp() 
	{
		return FAllProp;
	}
	
	public boolean getEvaluationResult() 
	{
		return FEvaluationResult;
	}
	
	public TElStringList getHrefs() 
	{
		return FHrefs;
	}
	
	public String getReportName() 
	{
		return FReportName;
	}
	
	public void setAllProp(boolean value) 
	{
		FAllProp = value;
	}
	
	public void setEvaluationResult(boolean value) 
	{
		FEvaluationResult = value;
	}
	
	public void setReportName(String value) 
	{
		FReportName = value;
	}
}
