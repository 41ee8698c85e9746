package obnorix;

import app.signing.XmlSecurityException;

import java.io.InputStream;

/**
 * Wrapper that forwards every call to an app.signing.OcspResponse delegate.
 */
public class OCSPResponse implements Cloneable
{
	// Delegate: an object of OcspResponse class to delegate
	// all implementation to.
	private app.signing.OcspResponse delegate = null; 

	public OCSPResponse(byte[] bytes, int bytesOffset, int bytesCount) throws ObnoRixException
	{
		try
		{
			// The input bytes are cloned, so later changes by the caller do not reach the parsed
			// response.
			delegate = new app.signing.OcspResponse(bytes == null ? null : bytes.clone(), bytesOffset, bytesCount);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public OCSPResponse(String url) throws ObnoRixException
	{
		try
		{
			delegate = new app.signing.OcspResponse(url);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public OCSPResponse(InputStream stream) throws ObnoRixException
	{
		try
		{
			delegate = new app.signing.OcspResponse(stream);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}


	public OCSPResponse()
	{
		delegate = new app.signing.OcspResponse();
	}


	//
	// Constructor for a wrapper object based on the delegate
	//

	OCSPResponse(app.signing.OcspResponse aOcspResponse)
	{
		// Shares the given delegate rather than copying it; used by OCSPResponseList.
		this.delegate = aOcspResponse;
	}


	public byte[] getBytes()
	{
		// Returns the delegate's basic encoding, which may differ from the bytes passed in.
		return delegate.toBasicBytes();
	}


	public int getEntryCount()
	{
		return delegate.getResponseCount();
	}


	public String getIssuer()
	{
		return delegate.getResponderName();
	}


	public String getIssuerRDN()
	{
		return delegate.getResponderDnString();
	}


	public String getLocation()
	{
		return delegate.getSourceUrl();
	}


	public String getProducedAt()
	{
		return delegate.getProducedAtString();
	}



	//
	// Cloning capabilities.
	//

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The delegate's clone is turned into a wrapper with `new`.

		return new OCSPResponse((app.signing.OcspResponse)delegate.clone());
	}


	// An internal method to access delegate object.
	app.signing.OcspResponse getDelegate()
	{
		return delegate;
	}


}
