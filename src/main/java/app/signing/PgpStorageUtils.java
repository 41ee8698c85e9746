/*
 * Moves CRLs, certificates and OCSP responses between the library's storage objects and the
 * application's wrapper lists, in both directions. Every method works in the same order:
 * optionally clear the target, return early if the source is null, then walk the source by index
 * and add each element. The save and add methods wrap each element in a new entry, can skip
 * duplicates by scanning the target, and pass a half-built entry to CoreUtils.ignore before
 * rethrowing if copying into it fails. The plain variants fix the private-key and uniqueness flags
 * for the common case.
 */
package app.signing;

import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;

public class PgpStorageUtils {
	public static void loadCrlList(CrlList crlList, TElCustomCRLStorage crls, boolean clear) {
		// Clearing comes before the null check, so clear=true with a null crlList still empties
		// crls.
		if (clear) {
			crls.clear();
		}
		if (crlList == null)
			return;
		int cnt = crlList.count();
		for (int i = 0; i < cnt; i++) {
			crls.add(crlList.getCrlAt(i).getCrl());
		}
	}
	public static void loadCertList(CertificateWrapperList certList, TElCustomCertStorage certs, boolean clear) {
		// Same as loadCertListChecked with checkPrivateKey set to true.
		loadCertListChecked(certList, certs, clear, true);
	}
	public static void loadCertListChecked(CertificateWrapperList certList, TElCustomCertStorage certs, boolean clear, boolean checkPrivateKey) {
		if (clear) {
			certs.clear();
		}
		if (certList == null)
			return;
		int cnt = certList.count();
		for (int i = 0; i < cnt; i++) {
			certs.add(certList.getCertificateAt(i).getCertificate(), checkPrivateKey);
		}
	}
	public static void loadOcspList(OcspResponseList ocspList, TElOCSPResponseStorage ocsps, boolean clear) {
		if (clear) {
			ocsps.clear();
		}
		if (ocspList == null)
			return;
		int cnt = ocspList.count();
		for (int i = 0; i < cnt; i++) {
			ocsps.add(ocspList.getResponseAt(i).getResponse());
		}
	}
	public static void saveCrlList(TElCustomCRLStorage crls, CrlList crlList, boolean clear, boolean uniqOnly) {
		if (clear) {
			crlList.clear();
		}
		if (crls == null)
			return;
		int cnt = crls.getCount();
		next_crl:for (int i = 0; i < cnt; i++) {
			TElAbstractCRL crl = crls.getCRL(i);
			if (uniqOnly) {
				// Re-read for each source CRL, so entries added earlier in this call are compared
				// as well, and duplicates within crls itself are also dropped.
				int existCnt = crlList.count();
				for (int k = 0; k < existCnt; k++) {
					if (crl.equals(crlList.getCrlEntry(k).getCrl())) {
						continue next_crl;
					}
				}
			}
			CrlWrapper entry = new CrlWrapper();
			try {
				entry.getCrl().assign(crl);
			}
			catch (Throwable ex) {
				// The entry goes to CoreUtils.ignore and the error is rethrown, so crlList gains
				// nothing for a CRL that could not be copied.
				CoreUtils.ignore(entry);
				throw ex;
			}
			crlList.addAndIndex(entry);
		}
	}
	public static void saveCertList(TElCustomCertStorage certs, CertificateWrapperList certList, boolean clear) {
		// Checks the private key but skips no duplicates, so every certificate is appended.
		saveCertListChecked(certs, certList, clear, true, false);
	}
	public static void saveCertListChecked(TElCustomCertStorage certs, CertificateWrapperList certList, boolean clear, boolean checkPrivateKey, boolean uniqOnly) {
		if (clear) {
			certList.clear();
		}
		if (certs == null)
			return;
		int cnt = certs.getCount();
		next_cert:for (int i = 0; i < cnt; i++) {
			TElX509Certificate cert = certs.getCertificate(i);
			if (uniqOnly) {
				int existCnt = certList.count();
				for (int k = 0; k < existCnt; k++) {
					if (cert.sameCertificate(certList.getCertificateAt(k).getCertificate())) {
						// A matching entry forces a skip unless checkPrivateKey is on, the new
						// certificate has a private key and that entry lacks one; if no match
						// forces a skip, the certificate is added beside the old entries.
						if (!checkPrivateKey)
							continue next_cert;
						else if (!cert.getPrivateKeyExists() || certList.getCertificateAt(k).getCertificate().getPrivateKeyExists())
							continue next_cert;
					}
				}
			}
			CertificateWrapper entry = new CertificateWrapper();
			try {
				entry.setCertificate(cert, checkPrivateKey);
			}
			catch (Throwable ex) {
				CoreUtils.ignore(entry);
				throw ex;
			}
			certList.addAndIndex(entry);
		}
	}
	public static void saveOcspList(TElOCSPResponseStorage ocsps, OcspResponseList ocspList, boolean clear, boolean uniqOnly) {
		if (clear) {
			ocspList.clear();
		}
		if (ocsps == null)
			return;
		int cnt = ocsps.getCount();
		next_ocsp:for (int i = 0; i < cnt; i++) {
			TElOCSPResponse ocspResponse = ocsps.getResponse(i);
			if (uniqOnly) {
				int existCnt = ocspList.count();
				for (int k = 0; k < existCnt; k++) {
					if (ocspResponse.equalsTo(ocspList.getResponse(k).getResponse())) {
						continue next_ocsp;
					}
				}
			}
			OcspResponse entry = new OcspResponse();
			try {
				entry.getResponse().assign(ocspResponse);
			}
			catch (Throwable ex) {
				CoreUtils.ignore(entry);
				throw ex;
			}
			ocspList.addAndIndex(entry);
		}
	}
	public static void addCertToList(TElX509Certificate cert, CertificateWrapperList certList, boolean clear) {
		// Same defaults as saveCertList: private key checked, no duplicate check.
		addCertToListChecked(cert, certList, clear, true, false);
	}
	public static void addCertToListChecked(TElX509Certificate cert, CertificateWrapperList certList, boolean clear, boolean checkPrivateKey, boolean uniqOnly) {
		if (clear) {
			certList.clear();
		}
		if (cert == null)
			return;
		if (uniqOnly) {
			int existCnt = certList.count();
			for (int i = 0; i < existCnt; i++) {
				// Same duplicate rule as saveCertListChecked: a certificate with a private key is
				// still added when every matching entry lacks one.
				if (cert.sameCertificate(certList.getCertificateAt(i).getCertificate()) &&
						(!checkPrivateKey ||
						!cert.getPrivateKeyExists() ||
						certList.getCertificateAt(i).getCertificate().getPrivateKeyExists())) {
					return;
				}
			}
		}
		CertificateWrapper entry = new CertificateWrapper();
		try {
			entry.setCertificate(cert, checkPrivateKey);
		}
		catch (Throwable ex) {
			CoreUtils.ignore(entry);
			throw ex;
		}
		certList.addAndIndex(entry);
	}
	public static void addCertChainToList(TElX509Certificate firstCert, CertificateWrapperList certList, boolean clear) {
		if (clear) {
			certList.clear();
		}
		if (firstCert == null)
			return;
		// Without a chain only firstCert is added; with one, each chain certificate is added in
		// order with no private-key or duplicate check, so calling again without clear appends
		// them all again.
		if (firstCert.getChain() == null) {
			addCertToListChecked(firstCert, certList, false, false, false);
		}
		else {
			int cnt = firstCert.getChain().getCount();
			for (int i = 0; i < cnt; i++) {
				addCertToListChecked(firstCert.getChain().getCertificate(i), certList, false, false, false);
			}
		}
	}
}
