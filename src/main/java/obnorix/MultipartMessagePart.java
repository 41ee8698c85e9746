/*
 * Wraps a CertificateInfo and presents its string properties under message-part names, with all
 * state held in the delegate. Each getter returns one delegate field and each setter writes the
 * same field, turning XmlSecurityException into ObnoRixException. The names do not match the
 * delegate's, so content description is stored as the delegate's code and filename as its url.
 * Wrappers built on the same delegate share its state. Cloning copies the delegate and wraps the
 * copy.
 */
package obnorix;

import app.signing.CertificateInfo;
import app.signing.XmlSecurityException;

public class MultipartMessagePart implements Cloneable
{
	// Delegate: an object of CertificateInfo class to delegate
	// all implementation to.
	private CertificateInfo delegate = null; 

	//
	// Constructors.
	//

	public MultipartMessagePart()
	{
		// The public constructor starts from a fresh, empty delegate, so every property begins
		// with whatever CertificateInfo's constructor sets.
		delegate = new CertificateInfo();
	}

	//
	// Constructor for a wrapper object based on the delegate
	//

	MultipartMessagePart(CertificateInfo aCertificateInfo)
	{
		// Wraps an existing delegate without copying it, so changes made through this wrapper are
		// seen by anything else holding the same delegate. MultipartMessagePartList uses this to
		// wrap the items of its backing list.
		delegate = aCertificateInfo;
	}


	//
	// Properties.
	//

	public String getContentDescription()
	{
		// Content description is read from the delegate's code field, the same field that
		// setContentDescription writes.
		return delegate.getCode();
	}


	/**
	 * Each setter wraps the delegate's XmlSecurityException in ObnoRixException so callers
	 * catch one exception type.
	 */
	public void setContentDescription(String contentDescription) throws ObnoRixException
	{
		try
		{
			delegate.setCode(contentDescription);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getContentDisposition()
	{
		return delegate.getDescription();
	}


	public void setContentDisposition(String contentDisposition) throws ObnoRixException
	{
		try
		{
			delegate.setDescription(contentDisposition);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getContentID()
	{
		// Content ID is kept in the delegate's version field.
		return delegate.getVersion();
	}


	public void setContentID(String contentID) throws ObnoRixException
	{
		try
		{
			delegate.setVersion(contentID);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getContentTransferEncoding()
	{
		return delegate.getSignature();
	}


	public void setContentTransferEncoding(String contentTransferEncoding) throws ObnoRixException
	{
		try
		{
			delegate.setSignature(contentTransferEncoding);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getContentType()
	{
		return delegate.getIssuer();
	}


	public void setContentType(String contentType) throws ObnoRixException
	{
		try
		{
			delegate.setIssuer(contentType);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getCustomHeaders()
	{
		// Custom headers are held as the delegate's subject string.
		return delegate.getSubject();
	}


	public void setCustomHeaders(String customHeaders) throws ObnoRixException
	{
		try
		{
			delegate.setSubject(customHeaders);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getFieldName()
	{
		return delegate.getSerial();
	}


	public void setFieldName(String fieldName) throws ObnoRixException
	{
		try
		{
			delegate.setSerial(fieldName);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getFieldValue()
	{
		return delegate.getThumbprint();
	}


	public void setFieldValue(String fieldValue) throws ObnoRixException
	{
		try
		{
			delegate.setThumbprint(fieldValue);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public String getFilename()
	{
		// The filename is kept in the delegate's url field.
		return delegate.getUrl();
	}


	public void setFilename(String filename) throws ObnoRixException
	{
		try
		{
			delegate.setUrl(filename);
		}
		catch (XmlSecurityException e)
		{
			throw new ObnoRixException(e);
		}
	}



	//
	// Cloning capabilities.
	//

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The delegate's clone is turned into a wrapper with `new`.

		return new MultipartMessagePart((CertificateInfo)delegate.clone());
	}


	// An internal method to access delegate object.
	CertificateInfo getDelegate()
	{
		// Returns the live delegate, not a copy, so MultipartMessagePartList's unwrap stores the
		// same object this wrapper reads and writes.
		return delegate;
	}


}
