package obnorix;

/**
 * Event data passed to externalSign. All fields are strings that start as null, and the handler
 * can set signedData.
 */
public class XadessignerExternalSignEvent extends java.util.EventObject
{
	public String operationId; 
	public String hashAlgorithm; 
	public String pars; 
	public String data; 
	public String signedData; 

	XadessignerExternalSignEvent(Object source)
	{
		super(source);
		this.operationId = null;
		this.hashAlgorithm = null;
		this.pars = null;
		this.data = null;
		this.signedData = null;
	}
}
