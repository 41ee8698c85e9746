/*
 * Models a SAML assertion. loadFromXML reads an Assertion element in the 2.0 or 1.0 assertion
 * namespace into the version, ID, issue instant, issuer, the optional subject, conditions, advice
 * and signature, and a list of statements. saveToXML writes them back as a 2.0-namespace
 * Assertion. Loading creates the child objects and cleanup releases them; both clear and Destroy
 * call cleanup, so a reload with clearing frees the earlier children first. Signing goes through
 * the inherited handler: loading calls its unprotect when a signature is present, and saving calls
 * protect when the signed flag is set and the handler is a TElSAMLSignatureHandler.
 */
package obnorix.SAMLCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLSignature;

public class TElSAMLAssertionElement extends TElSAMLAssertionType
{
	protected TElSAMLAdviceElement FAdvice;
	protected TElSAMLConditionsElement FConditions;
	protected String FID;
	protected Date FIssueInstant; 
	protected TElSAMLIssuerElement FIssuer;
	protected TElXMLSignature FSignature;
	protected TElSAMLSubjectElement FSubject;
	/**
	 * Holds TElSAMLStatementAbstractType objects in document order. getStatement, cleanup and
	 * saveToXML cast every entry to that type, so the list must hold only statements.
	 */
	protected ArrayList FStatements = new ArrayList();
	protected String FVersion = "2.0";
	/**
	 * Set by loadFromXML when a Signature child exists, or by setSigned; saveToXML calls the
	 * handler's protect only when it is true.
	 */
	protected boolean FSigned = false;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Runs cleanup before freeing the statement list itself, so the statements are freed while the
	 * list still exists.
	 */
	public  void Destroy()
	{
		cleanup();
		// Each release goes through a one-slot array and reads slot 0 back, so the field takes
		// whatever value freeAndNil leaves there.
		Object[] os = {FStatements};
		SBUtils.freeAndNil(os);
		FStatements = (ArrayList)os[0];
		String[] ss = {FVersion};
		SBUtils.releaseString(ss);
		FVersion = ss[0];
		super.Destroy();
	}

    /**
     * Frees the issuer, signature, subject, conditions and advice, resets the signed flag,
     * releases the version and ID strings, then frees every statement and empties the list so it
     * is ready for a new load.
     */
    private  void cleanup()
    {
        Object[] os = {FIssuer};
        SBUtils.freeAndNil(os);
        FIssuer = (TElSAMLIssuerElement)os[0];
        Object[] os1 = {FSignature};
        SBUtils.freeAndNil(os1);
        FSignature = (TElXMLSignature)os1[0];
        Object[] os2 = {FSubject};
        SBUtils.freeAndNil(os2);
        FSubject = (TElSAMLSubjectElement)os2[0];
        Object[] os3 = {FConditions};
        SBUtils.freeAndNil(os3);
        FConditions = (TElSAMLConditionsElement)os3[0];
        Object[] os4 = {FAdvice};
        SBUtils.freeAndNil(os4);
        FAdvice = (TElSAMLAdviceElement)os4[0];
        FSigned = false;
        String[] ss = {FVersion};
        SBUtils.releaseString(ss);
        FVersion = ss[0];
        String[] ss1 = {FID};
        SBUtils.releaseString(ss1);
        FID = ss1[0];
        int i = 0;
        for (i = 0; i <= FStatements.getCount() - 1; i++)  
        {
            // Freed items are not written back into the list; the clear call below drops all the
            // entries at once.
            Object[] os5 = {(TElSAMLStatementAbstractType)FStatements.getItem(i)};
            SBUtils.freeAndNil(os5);
        }
        FStatements.clear();
    }

	public void clear()
	{
		cleanup();
		super.clear();
	}

    /**
     * Returns null instead of failing when index is negative or not below the count; with two
     * statements, for example, index 2 gives null.
     */
    public final TElSAMLStatementAbstractType getStatement(int index)
    {
        TElSAMLStatementAbstractType result;
        result = null;
        if (index < 0 || FStatements.getCount() <= index)  
            return result;
        result = (TElSAMLStatementAbstractType)FStatements.getItem(index);
        return result;
    }

    public final int getStatementCount()
    {
        return FStatements.getCount();
    }

    /**
     * Appends without checking for null or duplicates and returns what add_2 reports for the new
     * entry; from then on cleanup frees the statement along with the rest of the list.
     */
    public final int addStatement(TElSAMLStatementAbstractType statement)
    {
        int result;
        result = FStatements.add_2(statement);
        return result;
    }

    /**
     * Out-of-range indexes are ignored; the removed statement is not freed here, unlike in
     * cleanup.
     */
    public final void removeStatement(int index)
    {
        if (index < 0 || FStatements.getCount() <= index)  
            return;
        FStatements.removeAt(index);
    }

    /**
     * Always loads with clearing, so any earlier children are freed first.
     */
    public  void loadFromXML(TElXMLDOMElement Element)
    {
        loadFromXML(Element,true);
    }

    /**
     * Checks the element, clears if asked, then reads the attributes and the children. With AClear
     * false, objects held from before are kept, and where the new element has a matching child the
     * field is set to a newly created object.
     */
    public final void loadFromXML(TElXMLDOMElement Element, boolean AClear)
    {
        
        TElXMLDOMElement SE = null;
        TElXMLDOMNode an = null;
        TElXMLDOMElement Signed = null;
        TElXMLDOMNode o = null;
        TElSAMLElement ae = null;
        

        // The trace is written only when a dumper exists at a non-zero level, so getInnerXML is
        // not computed otherwise.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null)
        {
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "LoadFromXML", "Element: " + Element.getInnerXML());
        }

        if (Element == null)  
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        // Only the local name is checked here; the namespace decides, further down, which
        // attribute and child forms are accepted.
        if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "Assertion") != 0)
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        if (AClear)  
        {
            clear();
        }
        // Recorded before the attributes are read, so the element is kept even when a later check
        // throws.
        FXMLElement = Element;
        an = Element.getAttributes().getNamedItem("Version");
        if (an == null)  
        {
            // only SAML 1.0 assertions may omit the Version attribute
            if (system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:assertion") != 0)  
            {
                throw new EElSAMLError("Missing required attribute");
            }
        }
        else
        {
            FVersion = ((TElXMLDOMAttr)an).getValue();
        }
        // Under the 1.0 namespace a missing ID falls back to AssertionID; under any other
        // namespace a missing ID throws.
        an = Element.getAttributes().getNamedItem("ID");
        if (an == null)  
        {
            if (system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:assertion") == 0)  
            {
                an = Element.getAttributes().getNamedItem("AssertionID");
            }
            if (an == null)  
            {
                throw new EElSAMLError("Missing required attribute");
            }
            else
            {
                FID = ((TElXMLDOMAttr)an).getValue();
            }
        }
        else
        {
            FID = ((TElXMLDOMAttr)an).getValue();
        }
        // IssueInstant is required in every namespace, and its text is parsed by
        // xmlStringToDateTime.
        an = Element.getAttributes().getNamedItem("IssueInstant");
        if (an == null)  
        {
            throw new EElSAMLError("Missing required attribute");
        }
        else
        {
            FIssueInstant = SBXMLUtils.xmlStringToDateTime(((TElXMLDOMAttr)an).getValue());
        }
        // Issuer is looked up as a 2.0 child first, then as a 1.0 child; a 1.0 assertion that has
        // an Issuer attribute and no Issuer child takes the attribute path below.
        SE = SBXMLSAMLCore.samlFindChildElement(Element,"Issuer","urn:oasis:names:tc:SAML:2.0:assertion");
        if (SE == null)  
        {
            SE = SBXMLSAMLCore.samlFindChildElement(Element,"Issuer","urn:oasis:names:tc:SAML:1.0:assertion");
        }
        if (SE == null)  
        {
            // SAML 1.0 keeps the issuer in an attribute
            if (system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:assertion") == 0)  
            {
                an = Element.getAttributes().getNamedItem("Issuer");
                if (an != null)  
                {
                    FIssuer = new TElSAMLIssuerElement();
                    FIssuer.setValue(((TElXMLDOMAttr)an).getValue());
                }
            }
            if (FIssuer == null)  
            {
                throw new EElSAMLError("Missing required element");
            }
        }
        else
        {
            FIssuer = new TElSAMLIssuerElement();
            FIssuer.loadFromXML(SE);
        }
        // The signature is read from a child in the XML-DSig namespace; its presence alone marks
        // the assertion as signed, whether or not a handler is set.
        Signed = SBXMLSAMLCore.samlFindChildElement(Element,"Signature","http://www.w3.org/2000/09/xmldsig#");
        if (Signed != null)  
        {
            FSigned = true;
            FSignature = new TElXMLSignature();
            FSignature.loadFromXML(Signed);
            if (FHandler != null && FHandler instanceof TElSAMLSignatureHandler)  
            {
                // The one-slot array receives the element that unprotect passes back through its
                // output parameter, and that element is read into Signed.
                TElXMLDOMElement[] pTempArray1 = new TElXMLDOMElement[1];
                ((TElSAMLSignatureHandler)FHandler).unprotect(Element.getOwnerDocument(), Element, pTempArray1);
                Signed = pTempArray1[0];
            }
        }
        // Subject, Conditions and Advice are optional; each is tried in the 2.0 namespace, then in
        // 1.0, and stays null when absent.
        SE = SBXMLSAMLCore.samlFindChildElement(Element,"Subject","urn:oasis:names:tc:SAML:2.0:assertion");
        if (SE == null)  
        {
            SE = SBXMLSAMLCore.samlFindChildElement(Element,"Subject","urn:oasis:names:tc:SAML:1.0:assertion");
        }
        if (SE != null)  
        {
            FSubject = new TElSAMLSubjectElement();
            FSubject.loadFromXML(SE);
        }
        SE = SBXMLSAMLCore.samlFindChildElement(Element,"Conditions","urn:oasis:names:tc:SAML:2.0:assertion");
        if (SE == null)  
        {
            SE = SBXMLSAMLCore.samlFindChildElement(Element,"Conditions","urn:oasis:names:tc:SAML:1.0:assertion");
        }
        if (SE != null)  
        {
            FConditions = new TElSAMLConditionsElement();
            FConditions.loadFromXML(SE);
        }
        SE = SBXMLSAMLCore.samlFindChildElement(Element,"Advice","urn:oasis:names:tc:SAML:2.0:assertion");
        if (SE == null)  
        {
            SE = SBXMLSAMLCore.samlFindChildElement(Element,"Advice","urn:oasis:names:tc:SAML:1.0:assertion");
        }
        if (SE != null)  
        {
            FAdvice = new TElSAMLAdviceElement();
            FAdvice.loadFromXML(SE);
        }
        // Statements are collected by walking every direct child instead of a single lookup, so
        // several statements of one kind are all kept in document order; non-element nodes and
        // children with other names or namespaces are skipped.
        o = Element.getFirstChild(); 
        while (o != null)
        {
            if (o instanceof TElXMLDOMElement)  
            {
                ae = null;
                // Authentication statements are named AuthnStatement in 2.0 and
                // AuthenticationStatement in 1.0; the other two kinds use the same name in both
                // namespaces.
                if ((system.fpc_unicodestr_compare_equal(o.getLocalName(), "AuthnStatement") == 0 && system.fpc_unicodestr_compare_equal(o.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") == 0) || (system.fpc_unicodestr_compare_equal(o.getLocalName(), "AuthenticationStatement") == 0 && system.fpc_unicodestr_compare_equal(o.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:assertion") == 0))  
                {
                    ae = new TElSAMLAuthnStatementElement();
                }
                else if ((system.fpc_unicodestr_compare_equal(o.getLocalName(), "AuthzDecisionStatement") == 0 && (system.fpc_unicodestr_compare_equal(o.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") == 0 || (system.fpc_unicodestr_compare_equal(o.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:assertion") == 0))))  
                {
                    ae = new TElSAMLAuthzDecisionStatementElement();
                }
                else if ((system.fpc_unicodestr_compare_equal(o.getLocalName(), "AttributeStatement") == 0 && (system.fpc_unicodestr_compare_equal(o.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") == 0 || (system.fpc_unicodestr_compare_equal(o.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.0:assertion") == 0))))  
                {
                    ae = new TElSAMLAttributeStatementElement();
                }
                if (ae != null)  
                {
                    ae.loadFromXML(((TElXMLDOMElement)o));
                    FStatements.add_2(ae);
                }
            }
            o = o.getNextSibling(); 
        }
    }

    /**
     * Builds a 2.0-namespace Assertion whatever version was loaded, taking the Version attribute
     * from FVersion; children are appended as issuer, subject, conditions, advice, then statements
     * in list order.
     */
    public  TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement result;
        
        result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null)
        {
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "SaveToXML", "Document: " + Document.getInnerXML());
        }
        result = SBXMLSAMLCore.createElementNS(Document,"urn:oasis:names:tc:SAML:2.0:assertion","Assertion");
        result.setAttribute("Version",FVersion);
        result.setAttribute("ID",FID);
        result.setAttribute("IssueInstant",SBXMLSAMLCore.dateTimeToString(FIssueInstant));
        // The issuer is written unconditionally, so it must be set before saving.
        result.appendChild(FIssuer.saveToXML(Document));
        if (FSubject != null)  
        {
            result.appendChild(FSubject.saveToXML(Document));
        }
        if (FConditions != null)  
        {
            result.appendChild(FConditions.saveToXML(Document));
        }
        if (FAdvice != null)  
        {
            result.appendChild(FAdvice.saveToXML(Document));
        }
        int i = 0;
        for (i = 0; i <= FStatements.getCount() - 1; i++)  
        {
            // attribute values are typed with xsi/xs prefixes
            if (FStatements.getItem(i) instanceof TElSAMLAttributeStatementElement)  
            {
                // The declarations go on the Assertion element itself and are set again, with the
                // same values, for each attribute statement; two attribute statements set both
                // pairs twice.
                result.setAttributeNS("","xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
                result.setAttributeNS("","xmlns:xs","http://www.w3.org/2001/XMLSchema");
            }
            result.appendChild(((TElSAMLStatementAbstractType)FStatements.getItem(i)).saveToXML(Document));
        }
        // FSignature is not written out here. Any signature comes from the handler's protect call,
        // which runs after all children are appended so that it receives the complete element.
        if (FSigned && FHandler != null && FHandler instanceof TElSAMLSignatureHandler)  
        {
            FHandler.protect(Document, result);
        }

        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
        {
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionElement", "SaveToXML", "Result: " + result.getInnerXML());
        }
        return result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSAMLAdviceElement getAdvice()
	{
		return FAdvice;
	}

	public TElSAMLConditionsElement getConditions()
	{
		return FConditions;
	}

	public String getID()
	{
		return FID;
	}

	public Date getIssueInstant()
	{
		return FIssueInstant;
	}

	public TElSAMLIssuerElement getIssuer()
	{
		return FIssuer;
	}

	public TElXMLSignature getSignature()
	{
		return FSignature;
	}

	public boolean getSigned()
	{
		return FSigned;
	}

	public TElSAMLSubjectElement getSubject()
	{
		return FSubject;
	}

	public String getVersion()
	{
		return FVersion;
	}

	public void setAdvice(TElSAMLAdviceElement value)
	{
		FAdvice = value;
	}

	public void setConditions(TElSAMLConditionsElement value)
	{
		FConditions = value;
	}

	public void setID(String value)
	{
		FID = value;
	}

	public void setIssueInstant(Date value)
	{
		FIssueInstant = value;
	}

	/**
	 * Replaces the reference without freeing the previous issuer; cleanup later frees whichever
	 * object is held at that time.
	 */
	public void setIssuer(TElSAMLIssuerElement value)
	{
		FIssuer = value;
	}

	/**
	 * Setting true makes saveToXML call the handler's protect, the same as when loading found a
	 * Signature child.
	 */
	public void setSigned(boolean value)
	{
		FSigned = value;
	}

	public void setSubject(TElSAMLSubjectElement value)
	{
		FSubject = value;
	}

	/**
	 * Sets the value saveToXML writes as the Version attribute; the field starts as "2.0", and
	 * loadFromXML overwrites it only when the element has a Version attribute.
	 */
	public void setVersion(String value)
	{
		FVersion = value;
	}
}
