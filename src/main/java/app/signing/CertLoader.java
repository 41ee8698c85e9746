/*
 * Static helpers that fill certificate, CRL, OCSP response, certificate request and private key
 * objects from streams, files or byte ranges. The certificate, key and CRL loaders turn a failing
 * library result into an exception through CoreUtils.throwIntError, with the library's code or a
 * fixed code for unsupported formats. CRL and request loaders choose the plain or PEM loader from
 * a detected format code of 1 or 2. Certificate and key loaders use the library's automatic
 * variants. File loaders for CRLs, OCSP responses and requests pass any thrown exception up
 * unchanged through rethrow.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.PKI.TElCertificateRequest;

class CertLoader
{
	public static void loadCrlFromStream(TElCertificateRevocationList crl, InputStream strm)
	{
		int fileFormat = TElCertificateRevocationList.detectCRLFileFormat(null, strm);
		boolean success = false;
		// Format 1 uses the plain loader and format 2 the PEM one. Any other code leaves success
		// false and ends in the unsupported-format error, as does a nonzero loader result.
		switch (fileFormat)
		{
			case 1: success = crl.loadFromStream(strm, 0) == 0; break;
			case 2: success = crl.loadFromStreamPEM(strm, "", 0) == 0; break;
		}

		if (!success)
			CoreUtils.throwIntError(28311564, "Unsupported CRL format");
	}

	public static void loadCrlFromFile(TElCertificateRevocationList crl, String fileName)
	{
		try
		{
			if (SBStrUtils.stringIndexOf(fileName, "://") >= 1)
			{
				CoreUtils.throwNotSupported();
				return;
			}

			boolean success;
			// Files get no format detection. The plain loader is tried first, and PEM is tried
			// only after a nonzero result.
			InputStream strm = CoreUtils.openInput(fileName);
			try
			{
				success = crl.loadFromStream(strm, 0) == 0;
			}
			finally
			{
				strm.close();
				CoreUtils.ignore(strm);
			}

			if (!success)
			{
				// The first stream is already closed, so a new stream from the start of the file
				// is opened for the PEM attempt.
				strm = CoreUtils.openInput(fileName);
				try
				{
					success = crl.loadFromStreamPEM(strm, "", 0) == 0;
				}
				finally
				{
					strm.close();
					CoreUtils.ignore(strm);
				}

				if (!success)
					CoreUtils.throwIntError(28311564, "Unsupported CRL format");
			}
		}
		catch (Throwable e)
		{
			// Checked and unchecked exceptions both reach the caller as the same object.
			throw rethrow(e);
		}
	}

	public static void loadCrlFromBuffer(TElCertificateRevocationList crl, byte [] buffer, int offset, int count)
	{
		boolean success;

		// Detection sees a copy of just the offset/count range. The plain loader then reads the
		// original range in place, and the PEM loader gets a fresh copy.
		int fileFormat = TElCertificateRevocationList.detectCRLFileFormat(ByteArrays.copyRange(buffer, offset, count));
		switch (fileFormat)
		{
			case 1: success = crl.loadFromBuffer(buffer, offset, count) == 0; break;
			case 2: success = crl.loadFromBufferPEM(ByteArrays.copyRange(buffer, offset, count), "") == 0; break;
			default: success = false; break;
		}

		if (!success)
			CoreUtils.throwIntError(28311564, "Unsupported CRL format");
	}

	public static void loadOcspResponseFromStream(TElOCSPResponse response, InputStream strm)
	{
		byte [] buffer = SBUtils.streamToBuffer(strm, 0);
		// The whole stream is read into memory first; a null buffer is passed on with count 0.
		loadOcspResponseFromBuffer(response, buffer, 0, (buffer != null ? buffer.length : 0));
	}

	public static void loadOcspResponseFromFile(TElOCSPResponse response, String fileName)
	{
		try
		{
			if (SBStrUtils.stringIndexOf(fileName, "://") >= 1)
			{
				CoreUtils.throwNotSupported();
				return;
			}

			byte [] buffer = null;
			InputStream strm = CoreUtils.openInput(fileName);
			try
			{
				buffer = SBUtils.streamToBuffer(strm, 0);
			}
			finally
			{
				strm.close();
				CoreUtils.ignore(strm);
			}

			loadOcspResponseFromBuffer(response, buffer, 0, (buffer != null ? buffer.length : 0));
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public static void loadOcspResponseFromBuffer(TElOCSPResponse response, byte [] buffer, int offset, int count)
	{
		response.load(buffer, offset, count);
	}

	/**
	 * The certificate must load before any key is read, and one password serves both. A null key
	 * stream loads only the certificate.
	 */
	public static void loadCertificateAndKeyFromStream(TElX509Certificate certificate, InputStream certStrm, InputStream keyStrm, String password)
	{
		int code = certificate.loadFromStreamAuto(certStrm, password, 0);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the certificate");

		if (keyStrm != null)
		{
			code = certificate.loadKeyFromStreamAuto(keyStrm, password, 0);
			if (code != 0)
				CoreUtils.throwIntError(code, "Failed to load the private key");
		}
	}

	public static void loadCertificateFromStream(TElX509Certificate certificate, InputStream strm, String password)
	{
		int code = certificate.loadFromStreamAuto(strm, password, 0);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the certificate");
	}

	public static void loadCertificateFromFile(TElX509Certificate certificate, String fileName, String password)
	{
		int code = certificate.loadFromFileAuto(fileName, password);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the certificate");
	}

	public static void loadCertificateAndKeyFromFile(TElX509Certificate certificate, String certFileName, String keyFileName, String password)
	{
		int code = certificate.loadFromFileAuto(certFileName, password);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the certificate");

		// A null or empty key file name skips key loading.
		if ((keyFileName != null ? keyFileName.length() : 0) > 0)
		{
			code = certificate.loadKeyFromFileAuto(keyFileName, password);
			if (code != 0)
				CoreUtils.throwIntError(code, "Failed to load the private key");
		}
	}

	public static void loadCertificateFromTStream(TElX509Certificate certificate, TElStream strm, String password)
	{
		int code = certificate.loadFromStreamAuto(strm, password, 0);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the certificate");
	}

	public static void loadCertificateFromBuffer(TElX509Certificate certificate, byte [] buffer, int offset, int count, String password)
	{
		int code = certificate.loadFromBufferAuto(buffer, offset, count, password);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the certificate");
	}

	public static void loadCertificateAndKeyFromBuffer(TElX509Certificate certificate, byte [] certBuffer, int certOffset, int certCount, byte [] keyBuffer, int keyOffset, int keyCount, String password)
	{
		int code = certificate.loadFromBufferAuto(certBuffer, certOffset, certCount, password);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the certificate");

		// A keyCount of 0 or less skips key loading, and keyBuffer is then never touched.
		if (keyCount > 0)
		{
			code = certificate.loadKeyFromBufferAuto(keyBuffer, keyOffset, keyCount, password);
			if (code != 0)
				CoreUtils.throwIntError(code, "Failed to load the private key");
		}
	}

	public static void loadCertRequestFromStream(TElCertificateRequest request, InputStream strm)
	{
		switch (TElCertificateRequest.detectCertReqFileFormat(null, strm))
		{
			case 1: request.loadFromStream(strm, 0); break;
			case 2: request.loadFromStreamPEM(strm, 0); break;
			default: CoreUtils.throwIntError(28311573, "Unsupported certificate request format"); break;
		}
	}

	public static void loadCertRequestFromFile(TElCertificateRequest request, String fileName)
	{
		try
		{
			// The format is detected through the file-name overload before the stream is opened,
			// so loading reads the stream from its start. The finally block closes the stream even
			// when the unsupported-format error is thrown.
			int fileFormat = TElCertificateRequest.detectCertReqFileFormat(null, fileName);

			TElStream strm = StreamUtils.openStreamRead(fileName);
			try
			{
				switch (fileFormat)
				{
					case 1: request.loadFromStream(strm, 0); break;
					case 2: request.loadFromStreamPEM(strm, 0); break;
					default: CoreUtils.throwIntError(28311573, "Unsupported certificate request format"); break;
				}
			}
			finally
			{
				strm.close();
				CoreUtils.ignore(strm);
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public static void loadCertRequestFromTStream(TElCertificateRequest request, TElStream strm)
	{
		switch (TElCertificateRequest.detectCertReqFileFormat(null, strm))
		{
			case 1: request.loadFromStream(strm, 0); break;
			case 2: request.loadFromStreamPEM(strm, 0); break;
			default: CoreUtils.throwIntError(28311573, "Unsupported certificate request format"); break;
		}
	}

	public static void loadCertRequestFromBuffer(TElCertificateRequest request, byte [] buffer, int offset, int count)
	{
		try
		{
			// No format detection happens here. A plain parse is tried first, and any Throwable
			// from it leads to a PEM parse of a new copy of the range. An exception from the PEM
			// parse propagates.
			request.loadFromBuffer(ByteArrays.copyRange(buffer, offset, count));
		}
		catch (Throwable e)
		{
			request.loadFromBufferPEM(ByteArrays.copyRange(buffer, offset, count));
		}
	}

	public static void loadKeyFromStream(TElX509Certificate certificate, InputStream strm, String password)
	{
		int code = certificate.loadKeyFromStreamAuto(strm, password, 0);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the private key");
	}

	public static void loadKeyFromFile(TElX509Certificate certificate, String fileName, String password)
	{
		int code = certificate.loadKeyFromFileAuto(fileName, password);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the private key");
	}

	public static void loadKeyFromBuffer(TElX509Certificate certificate, byte [] buffer, int offset, int count, String password)
	{
		int code = certificate.loadKeyFromBufferAuto(buffer, offset, count, password);
		if (code != 0)
			CoreUtils.throwIntError(code, "Failed to load the private key");
	}

	// Rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is erased at run time, so the original exception object is thrown as is. The
		// RuntimeException return type lets callers write throw rethrow(e), and no value is ever
		// returned.
		throw (T) thrown;
	}
}
