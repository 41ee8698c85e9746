/*
 * Event object carrying a certificate, its CA certificate and a location string, each null until
 * assigned.
 */
package obnorix;

import java.util.EventObject;

public class CertificatevalidatorOCSPDownloadedEvent extends EventObject {

	public String cert = null;
	public String CACert = null;
	public String location = null;

	CertificatevalidatorOCSPDownloadedEvent(Object source) { 
		super(source);
	}
}
