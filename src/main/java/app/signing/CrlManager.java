/*
 * Keeps one revocation list and one CA certificate, and lets callers edit, sign, save and check
 * the list against that certificate. A list comes in through setCrl or one of the load and
 * download methods, each of which passes the previous list to CoreUtils.ignore before replacing
 * it. addEntry, removeEntry, clearEntries and selectEntry then work on its entries. The save
 * methods and getCrlBytes need both the list and a CA certificate with a private key, and they
 * fire before-save intercepts before encoding. validateCrl turns the list's validation code into a
 * smaller result set.
 */
package app.signing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBBufferUtils;

public class CrlManager extends BaseSigner {

	protected CertificateWrapper caCertificate = null;

	protected CrlWrapper crl = null;

	protected OcspCertStatus entryView = new OcspCertStatus();

	protected OcspCertStatus selectedEntry = null;

	protected FileEntry options = new FileEntry();


	public CrlManager(Object owner, Object target) {
		super(owner, target);

		Registry.getInstance().initialize();
	}


	/**
	 * Linear scan comparing byte content, returning the first matching index or -1 when no entry
	 * matches, so with duplicate serials only the earliest is reported.
	 */
	public int indexOfSerialNumber(byte[] serialNumber) {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		for (int i = 0, count = crl.getCrl().getCount(); i < count; i++) {
			if (SBBufferUtils.compareContent(serialNumber, crl.getCrl().getSerialNumber(i))) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * The index returned by add is reused for every follow-up call on the new item, so the date,
	 * the reason and the intercept all act on the entry just added.
	 */
	public int addEntry(byte[] serialNumber, String revocationDate, int revocationReason) {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		int result = crl.getCrl().add(serialNumber);
		crl.getCrl().getItem(result).setRevocationDate(CoreUtils.parseDate(revocationDate));

		// A reason of 0 adds no extension, and selectEntry then reports 0 because bit 1 of
		// getIncluded stays clear; any other value sets that bit and stores bitToFlag of the
		// reason, which selectEntry reverses with flagToBit.
		if (revocationReason != 0) {
			crl.getCrl().getItem(result).getExtensions().setIncluded(1);
			crl.getCrl().getItem(result).getExtensions().getReasonCode().setReason(HashAlgorithms.bitToFlag(revocationReason));
		}

		fireIntercept(0, "CRLManager.AfterAdd.CRLEntry", crl.getCrl().getItem(result));

		return result;
	}

	public CertificateWrapper getCaCertificate() {
		return caCertificate;
	}

	public void removeEntry(int idx) {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		// Both bounds are checked here, unlike selectEntry: with three entries, -1 and 3 both
		// throw.
		if ((idx < 0) || (idx >= crl.getCrl().getCount())) {
			CoreUtils.throwIndexError(idx, "");
		}

		crl.getCrl().remove(idx);
	}

	public void setCrl(CrlWrapper value) {
		// Passing the object already held does nothing; otherwise the old list goes to
		// CoreUtils.ignore, and a non-null value is copied into a fresh CrlWrapper through
		// copyFrom instead of being stored itself.
		if (value != crl) {
			if (crl != null) {
				try {
					CoreUtils.ignore(crl);
				}
				finally {
					crl = null;
				}
			}

			if (value != null) {
				crl = new CrlWrapper();
				crl.copyFrom(value);
			}
		}
	}

	public void setCaCertificate(CertificateWrapper value) {
		// Same replacement rule as setCrl, applied to the CA certificate.
		if (value != caCertificate) {
			if (caCertificate != null) {
				try {
					CoreUtils.ignore(caCertificate);
				}
				finally {
					caCertificate = null;
				}
			}

			if (value != null) {
				caCertificate = new CertificateWrapper();
				caCertificate.copyFrom(value);
			}
		}
	}

	public void loadCrlFromStream(InputStream stream) {
		if (crl != null) {
			try {
				CoreUtils.ignore(crl);
			}
			finally {
				crl = null;
			}
		}

		// The intercept below fires only after the wrapper has been built from the stream.
		crl = new CrlWrapper(stream);

		fireIntercept(0, "CRLManager.AfterLoad.CRL", crl.getCrl());
	}

	public void saveCrlToStream(OutputStream stream) {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		// The checks run in this order: the list must exist, then the CA certificate must exist,
		// then it must hold a private key, since saving signs with that key.
		if (caCertificate == null) {
			CoreUtils.throwIntError(1048578, "No CA certificate provided");
		}

		if (!caCertificate.getCertificate().getPrivateKeyExists()) {
			CoreUtils.throwIntError(1048581, "The CA certificate does not have an associated private key");
		}

		fireIntercept(0, "CRLManager.BeforeSave.CRL", crl.getCrl());
		fireIntercept(0, "CRLManager.BeforeSave.CACertificate", caCertificate.getCertificate());

		try {
			// A non-zero return code from saveToStream is turned into an error, and every
			// exception from this block goes through StreamUtils.wrapAndThrow.
			int errorCode = crl.getCrl().saveToStream(stream, caCertificate.getCertificate());

			if (errorCode != 0) {
				CoreUtils.throwIntError(errorCode, "CRL generation failed");
			}
		}
		catch (Exception ex) {
			StreamUtils.wrapAndThrow(ex);
		}
	}

	public void downloadCrl(String url) {
		if (this.crl != null) {
			CoreUtils.ignore(crl);
		}

		boolean isOk = false;

		try {
			// If building the wrapper or the intercept throws, isOk stays false and the finally
			// block leaves crl null, not half set.
			this.crl = new CrlWrapper(url);
			fireIntercept(0, "CRLManager.AfterDownload.CRL", this.crl.getCrl());
			isOk = true;
		}
		finally {
			if (! isOk) {
				this.crl = null;
			}
		}
	}

	public void onStatusChanged(String Sender, int DownloadResult) {
	}

	public void onDataReceived(String Sender, byte[] buf) {
	}

	public CrlWrapper getCrl() {
		return crl;
	}

	/**
	 * A negative index clears the selection; an index at or past the count throws. A valid index
	 * fills entryView and selects it.
	 */
	public void selectEntry(int idx) {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		// Only the upper bound throws here; negative values are handled below as clearing the
		// selection.
		if (idx >= crl.getCrl().getCount()) {
			CoreUtils.throwIndexError(idx, "");
		}

		if (idx < 0) {
			selectedEntry = null;
		}
		else {
			// entryView is a single shared object, so every valid selection overwrites the
			// instance that earlier getSelectedEntry callers still hold.
			entryView.setSerialNumber(ByteArrays.copyOrEmpty(crl.getCrl().getSerialNumber(idx)));
			entryView.setRevocationDate(CoreUtils.dateToString(crl.getCrl().getRevocationDate(idx)));
			// Both update fields are blanked so that nothing carries over from a previous
			// selection.
			entryView.setThisUpdate("");
			entryView.setNextUpdate("");
			entryView.setStatus(2);

			if ((crl.getCrl().getItem(idx).getExtensions().getIncluded() & 1) == 1) {
				entryView.setRevocationReason(HashAlgorithms.flagToBit(crl.getCrl().getItem(idx).getExtensions().getReasonCode().getReason()));
			}
			else {
				entryView.setRevocationReason(0);
			}

			selectedEntry = entryView;
		}
	}

	public void loadCrlFromBytes(byte[] buf) {
		if (crl != null) {
			try {
				CoreUtils.ignore(crl);
			}
			finally {
				crl = null;
			}
		}

		// A null buffer is passed as length 0 rather than being dereferenced.
		crl = new CrlWrapper(buf, 0, (buf != null) ? buf.length : 0);

		fireIntercept(0, "CRLManager.AfterLoad.CRL", crl.getCrl());
	}

	public int getEntryCount() {
		// Returns 0 with no list loaded instead of throwing, unlike the other entry methods.
		return (crl == null) ? 0 : crl.getCrl().getCount();
	}

	public OcspCertStatus getSelectedEntry() {
		return selectedEntry;
	}

	public void loadCrlFromFile(String path) {
		if (crl != null) {
			try {
				CoreUtils.ignore(crl);
			}
			finally {
				crl = null;
			}
		}

		crl = new CrlWrapper(path);

		fireIntercept(0, "CRLManager.AfterLoad.CRL", crl.getCrl());
	}

	public FileEntry getOptions() {
		return options;
	}

	public void saveCrlToFile(String path) {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		if (caCertificate == null) {
			CoreUtils.throwIntError(1048578, "No CA certificate provided");
		}

		if (!caCertificate.getCertificate().getPrivateKeyExists()) {
			CoreUtils.throwIntError(1048581, "The CA certificate does not have an associated private key");
		}

		fireIntercept(0, "CRLManager.BeforeSave.CRL", crl.getCrl());
		fireIntercept(0, "CRLManager.BeforeSave.CACertificate", caCertificate.getCertificate());

		// The stream is closed in the finally block even when encoding or the error check throws,
		// and IOException from saving or closing is rethrown unchecked.
		OutputStream stream = CoreUtils.openOutput(path);

		try {
			int errorCode;
			try {
				errorCode = crl.getCrl().saveToStream(stream, caCertificate.getCertificate());
			}
			catch (IOException ex) {
				throw sneakyThrow(ex);
			}

			if (errorCode != 0) {
				CoreUtils.throwIntError(errorCode, "CRL generation failed");
			}
		}
		finally {
			try {
				stream.close();
			}
			catch (IOException ex) {
				throw sneakyThrow(ex);
			}

			CoreUtils.ignore(stream);
		}
	}

	public void clearEntries() {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		crl.getCrl().clear();
	}

	public byte[] loadBytes(String path) {
		return CoreUtils.emptyBytes();
	}

	public int getEncodingType(String path) {
		return 0;
	}

	public byte[] getCrlBytes() {
		byte[] result = null;

		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		if (caCertificate == null) {
			CoreUtils.throwIntError(1048578, "No CA certificate provided");
		}

		if (!caCertificate.getCertificate().getPrivateKeyExists()) {
			CoreUtils.throwIntError(1048581, "The CA certificate does not have an associated private key");
		}

		fireIntercept(0, "CRLManager.BeforeSave.CRL", crl.getCrl());
		fireIntercept(0, "CRLManager.BeforeSave.CACertificate", caCertificate.getCertificate());

		try {
			// A one-slot array serves as the output parameter: saveToBuffer fills slot 0, and it
			// is read only after a zero return code.
			byte[][] buf = CoreUtils.resizeByteArrays((byte[][]) null, 1);
			buf[0] = null;

			int errorCode = crl.getCrl().saveToBuffer(buf, caCertificate.getCertificate());

			if (errorCode != 0) {
				CoreUtils.throwIntError(errorCode, "CRL generation failed");
			}

			result = buf[0];
		}
		catch (Exception ex) {
			StreamUtils.wrapAndThrow(ex);
		}

		return result;
	}

	public int validateCrl() {
		if (crl == null) {
			CoreUtils.throwIntError(1048578, "No CRL is provided");
		}

		if (caCertificate == null) {
			CoreUtils.throwIntError(1048578, "No CA certificate provided");
		}

		fireIntercept(0, "CRLManager.BeforeValidate.CRL", crl.getCrl());
		fireIntercept(0, "CRLManager.BeforeValidate.CACertificate", caCertificate.getCertificate());

		int validationCode = crl.getCrl().validate(caCertificate.getCertificate());

		int result;

		// Maps 0 to 0, 8707 to 3, 8708 to 2 and any other code to 4; for example, 8708 returns 2.
		switch (validationCode) {
			case 0: {
				result = 0;
				break;
			}

			case 8707: {
				result = 3;
				break;
			}

			case 8708: {
				result = 2;
				break;
			}

			default: {
				result = 4;
			}
		}

		return result;
	}

	public String getErrorMessage() {
		return null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased at runtime, so the original checked exception
		// propagates unchanged, and the RuntimeException return type lets callers write throw
		// sneakyThrow(ex) so the compiler accepts the control flow.
		throw (T) thrown;
	}

}
