/*
 * Base type for SAML protocol queries about a subject; it adds one Subject element to what the
 * inherited request type reads and writes. loadFromXML lets the parent parse the request first,
 * then requires a SAML 2.0 Subject child and parses it into a new TElSAMLSubjectElement that this
 * object owns. saveToXML appends the subject after the parent's output and then runs doAfterSave.
 * The subject is freed by cleanup on both clear and Destroy.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLSubjectQueryAbstractType extends TElSAMLRequestAbstractType
{
    protected TElSAMLSubjectElement FSubject;

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElSAMLSubjectElement getSubject()
    {
        return FSubject;
    }
    
    public void setSubject(TElSAMLSubjectElement Value)
    {
        FSubject = Value;
    }
    
    
    private void cleanup()
    {
        Object[] subjectHolder = {FSubject};
        SBUtils.freeAndNil(subjectHolder);
        FSubject = (TElSAMLSubjectElement) subjectHolder[0];
    }
    
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }
    
    public void clear()
    {
        cleanup();
        super.clear();
    }
    
    
    public void loadFromXML(TElXMLDOMElement el)
    {
        TElXMLDOMElement e;

        super.loadFromXML(el);
        // Only the SAML 2.0 namespace is searched here, and a missing Subject fails with 725009.
        e = SBXMLSAMLCore.samlFindChildElement(el, "Subject", "urn:oasis:names:tc:SAML:2.0:assertion");

        if (e == null)
            throw new EElSAMLError(725009, "Invalid XML element.");

        FSubject = new TElSAMLSubjectElement();
        FSubject.loadFromXML(e);
    }
    
    
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmtr)
    {
        TElXMLDOMElement result;

        result = super.saveToXML(doc, fmtr);
        // FSubject must be set before saving, since it is used here without a null check.
        result.appendChild(FSubject.saveToXML(doc, fmtr));

        // doAfterSave runs only after the subject has been appended, so it sees the complete
        // element.
        this.doAfterSave(doc, result);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
                    "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLSubjectQueryAbstractType",
                    "SaveToXML", "Result: " + result.getInnerXML());
        return result;
    } 
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }    
    
    
    public TElSAMLSubjectQueryAbstractType()
    {
        // Defaults to version 2.0 and element name SubjectQuery; a subclass constructor may
        // overwrite FElementName afterwards.
        FVersion = "2.0";
        FElementName = "SubjectQuery";
    }
    
}
