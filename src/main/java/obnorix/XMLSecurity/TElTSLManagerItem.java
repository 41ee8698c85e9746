/*
 * Holds the state kept for one trust-status list source: its URL, an XML document, a
 * TElTrustServiceStatusList, a retrieval log, a validation log, a numeric state and a custom flag.
 * The URL constructor creates the document, the list and both logs, and starts the state at 0. The
 * no-argument constructor creates none of them, so those getters return null until the fields are
 * filled in. Destroy frees all four objects and sets their fields to null, and the certificate
 * event handler copies validator log lines into the validation log.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.TElXMLDOMDocument;

public class TElTSLManagerItem extends TObject
{
    static {
        fpc_init_typed_consts_helper();
    }

	public TElTSLManagerItem(String AURL, boolean ACustomTSL) {            
        FURL = AURL;
        FXMLDocument = new TElXMLDOMDocument();
        FTSL = new TElTrustServiceStatusList(null);
        FRetrieveLog = new TElStringList();
        FValidationLog = new TElStringList();			
        FState = 0;
        FCustomTSL = ACustomTSL;
	}	

    public TElTSLManagerItem() {
    }
	
    @Override
	public void Destroy()
    {                 
        Object[] obj;
        String[] url = new String[1];
        
        // The URL is passed to releaseString through a one-element array, and whatever that call
        // leaves in the array is stored back in FURL.
        system.fpc_initialize_array_unicodestring(url, 0);
        url[0] = FURL;
        SBUtils.releaseString(url);
        FURL = url[0];
        
        obj = new Object[]{FRetrieveLog};
        SBUtils.freeAndNil(obj);
        FRetrieveLog = (TElStringList) obj[0];
        
        obj = new Object[]{FValidationLog};
        SBUtils.freeAndNil(obj);
        FValidationLog = (TElStringList) obj[0];
        
        obj = new Object[]{FXMLDocument};
        SBUtils.freeAndNil(obj);
        FXMLDocument = (TElXMLDOMDocument) obj[0];
        
        obj = new Object[]{FTSL};
        SBUtils.freeAndNil(obj);
        FTSL = (TElTrustServiceStatusList) obj[0];
        
        super.Destroy();
    }
	
	protected final void handleXAdESAfterCertificateValidateEvent(TObject Sender, TElX509Certificate Certificate,
            TElX509CertificateValidator Validator, TSBCertificateValidity Validity, int CertificateErrors)
    {
        String s;
        int i;
        // Only the validator's log is read. Each call reads that log from index 0, so the
        // validation log receives the validator's whole log as it stands when the event fires.
        for (i = 0; i <= Validator.getInternalLogger().getLog().getCount() - 1; i++)
        {
           s = Validator.getInternalLogger().getLog().getString(i);
           FValidationLog.add(s);  
        }
    }

    static public void fpc_init_typed_consts_helper() {
    }

    public boolean getCustomTSL() {
        return FCustomTSL;
    }
    
    public TElStringList getRetrieveLog() 
    {
        return FRetrieveLog;
    }
    
    public int getState() 
    {
        return FState;
    }
    
    public TElTrustServiceStatusList getTSL() 
    {
        return FTSL;
    }
    
    public String getURL() 
    {
        return FURL;
    }
    
    public TElStringList getValidationLog() 
    {
        return FValidationLog;
    }
    
    public TElXMLDOMDocument getXMLDocument() 
    {
        return FXMLDocument;
    }
    
    public void setCustomTSL(boolean value) 
    {
        FCustomTSL = value;
    }
    
    public void setState(int value) 
    {
        FState = value;
    }

    String FURL;
    TElXMLDOMDocument FXMLDocument;
    TElTrustServiceStatusList FTSL;
    protected byte[] FHash;
    TElStringList FRetrieveLog;
    TElStringList FValidationLog;
    /**
     * Set to 0 by the URL constructor; any other value comes only from setState.
     */
    int FState;
    boolean FCustomTSL;
}
