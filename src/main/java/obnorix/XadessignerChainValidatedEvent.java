/*
 * Event object reporting an index, a subject RDN and two integer result fields; the
 * package-private constructor leaves every field zero or null.
 */
package obnorix;

public class XadessignerChainValidatedEvent extends java.util.EventObject
{
	public int index; 
	public String subjectRDN; 
	public int validationResult; 
	public int validationDetails; 

	XadessignerChainValidatedEvent(Object source)
	{
		super(source);
		this.index = 0;
		this.subjectRDN = null;
		this.validationResult = 0;
		this.validationDetails = 0;
	}
}
