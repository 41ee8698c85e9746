/*
 * Holds one policy mapping as a pair of object identifier contents, an issuer-domain policy and a
 * subject-domain policy. Setters pass values through SBBufferUtils.cloneArray. Destroy releases
 * both arrays through one-element wrappers, so that releaseArrays can replace the references, and
 * copies the results back before the base destructor runs.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElPolicyMapping extends TObject 
{
	protected byte[] FIssuerDomainPolicy;
	protected byte[] FSubjectDomainPolicy;

	public byte[] getIssuerDomainPolicy() 
	{
		return FIssuerDomainPolicy;
	}
	
	public byte[] getSubjectDomainPolicy() 
	{
		return FSubjectDomainPolicy;
	}
	
	public final void setIssuerDomainPolicy(byte[] lValue)
	{
		FIssuerDomainPolicy = SBBufferUtils.cloneArray(lValue);
	}
	
	public final void setSubjectDomainPolicy(byte[] lValue)
	{
		FSubjectDomainPolicy = SBBufferUtils.cloneArray(lValue);
	}
	
	@Override
	public void Destroy()
	{
		byte[][] issuer = { FIssuerDomainPolicy };
		byte[][] subject = { FSubjectDomainPolicy };
		SBUtils.releaseArrays(issuer, subject);
		FIssuerDomainPolicy = issuer[0];
		FSubjectDomainPolicy = subject[0];
		super.Destroy();
	}
}
