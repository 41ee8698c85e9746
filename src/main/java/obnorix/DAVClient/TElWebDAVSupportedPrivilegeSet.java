/*
 * Holds the privileges listed in a DAV "supported-privilege-set" XML element and answers whether a
 * privilege code is marked abstract anywhere in that tree. loadFromXML checks the root element's
 * name. It then selects the DAV-namespaced "supported-privilege" children, builds one
 * TElWebDAVSupportedPrivilege from each and appends it to FList. isAbstract walks each top-level
 * entry through the recursive checkAbstract. Destroy frees every entry FList holds, then the list
 * itself.
 */
package obnorix.DAVClient;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVSupportedPrivilegeSet extends TSBBaseObject 
{
	
	/**
	 * Owns its TElWebDAVSupportedPrivilege items: Destroy frees each one, so entries returned by
	 * getAggregatedPrivilege become invalid after Destroy.
	 */
	ArrayList FList;
	
	public TElWebDAVSupportedPrivilegeSet() {
		FList = new ArrayList();
	}
	
	@Override
    public void Destroy() 
	{
        // lvb is the last index, and the guard skips the loop for an empty list; with count 3, lvb
        // is 2 and the do-while frees items 0, 1 and 2.
        int lvb = FList.getCount() - 1;
        if (lvb >= 0) {
	        int i = -1;
	        do {
	          i++;
	          ((TElWebDAVSupportedPrivilege) FList.getItem(i)).Free();
	        }
	        while (lvb > i);
        }
        
        // freeAndNil receives a one-element array, and the element is read back into FList
        // afterwards so the field holds whatever freeAndNil left there.
        Object[] lvParams = { FList };
        SBUtils.freeAndNil(lvParams);
        this.FList = (ArrayList) lvParams[0];
        super.Destroy();
    }
	
	public final TElWebDAVSupportedPrivilege getAggregatedPrivilege(int Index) 
	{
		return (TElWebDAVSupportedPrivilege) FList.getItem(Index);
	}
	
	public final int getAggregatedPrivilegeCount() 
	{
		return FList.getCount();
	}
	
	public final void loadFromXML(TElXMLDOMElement Element)
	{
	
		TElXMLNodeSet obj = null;
		
		if (SBDumper.Dumper != null) {
        	// The trace is written only when a dumper exists and its level ordinal is non-zero, so
        	// Element.getInnerXML is not evaluated otherwise.
        	if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0 ) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient", "SBWebDAVClient", "TElWebDAVSupportedPrivilegeSet" ,"LoadFromXML", "Element: " + Element.getInnerXML());
		}
		
		// Only the local name is compared; the element's namespace is not checked here.
		if (!SBStrUtils.stringEquals(Element.getLocalName(), "supported-privilege-set")) throw new EElWebDAVError(178177, "Invalid XML structure");
		
		TElXMLNamespaceMap lvMap = new TElXMLNamespaceMap();
		
		try {
			// Binding prefix "D" to "DAV:" lets the "D:supported-privilege" query match children
			// in the DAV namespace.
			lvMap.addNamespace("D", "DAV:");
			obj = Element.selectNodes("D:supported-privilege", lvMap);
			TElWebDAVSupportedPrivilege lvPrivilege = null;
			int lvb = obj.getCount() - 1;
			if (lvb >= 0) {
				int i = -1;
				do {
					i++;
					lvPrivilege = new TElWebDAVSupportedPrivilege();
					// If a child fails to load, the new privilege is freed before the error is
					// rethrown; entries added for earlier children stay in FList.
					try {
						lvPrivilege.loadFromXML((TElXMLDOMElement) obj.getNode(i));
					} catch (Throwable generatedExceptionName) {
						Object[] lvParams = { lvPrivilege };
				        SBUtils.freeAndNil(lvParams);
				        lvPrivilege = (TElWebDAVSupportedPrivilege) lvParams[0];
						throw generatedExceptionName;
					}
					// An entry is added only after it has loaded without error.
					FList.add_2(lvPrivilege);
				}
				while (lvb > i);
			}
		}
		finally {
			// Runs on success and on error; obj is still null here if selectNodes threw.
			Object[] lvParams = { obj };
	        SBUtils.freeAndNil(lvParams);
	        obj = (TElXMLNodeSet) lvParams[0];
	        lvParams = new Object[] { lvMap };
	        SBUtils.freeAndNil(lvParams);
	        lvMap = (TElXMLNamespaceMap) lvParams[0];
		}
	}
	
	/**
	 * Checks depth-first and stops at the first hit. Example: root with code 1 (not abstract) and
	 * one abstract child with code 5; checkAbstract(V, root, 5) fails on the root, recurses into
	 * the child, matches and returns true.
	 */
	public static final boolean checkAbstract(SBWebDAVClientNestedVars106 V, TElWebDAVSupportedPrivilege Node, int PrvCode)
	{
		boolean result = false;
        if ((Node.getValue() == PrvCode) && Node.get_Abstract())
        {
          result = true;
          return result;
        }

        for(int i = 0, stop = Node.getAggregatedPrivilegeCount() - 1; i <= stop; i++)
          if (checkAbstract(V, Node.getAggregatedPrivilege(i), PrvCode))
          {
            result = true;
            break;
          }

        return result;
	}
	
	/**
	 * Returns false for an empty list; otherwise returns true as soon as any top-level subtree
	 * contains an abstract node with PrvCode.
	 */
	public final boolean isAbstract(int PrvCode)
	{
        SBWebDAVClientNestedVars106 V = new SBWebDAVClientNestedVars106();

        for(int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
          if (checkAbstract(V, (TElWebDAVSupportedPrivilege)FList.getItem(i), PrvCode))
            return true;
        return false;
	}


	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}

}
