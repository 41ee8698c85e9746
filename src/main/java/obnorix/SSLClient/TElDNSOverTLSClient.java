/*
 * Sends DNS queries over a TLS connection held in an inner SSL client, on port 853 by default.
 * activate takes the certificate validator and accepted server domains from
 * TElDNSOverTLSParameters passed as appData and keeps them in fields only while the connection
 * opens. During the handshake, handleCertificateValidate uses them, and FReason tells activate
 * whether a failure came from a domain mismatch. performExchange frames each query with a two-byte
 * length prefix, waits within the remaining time, and reads a length-prefixed answer. Timeouts and
 * bad replies there close the connection, so getActive then reports false.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElDNSClientError;
import obnorix.Base.EElDNSTimeoutError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomDNSClient;
import obnorix.Base.TElDNSOverTLSParameters;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElGeneralNames;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBHostRole;

public class TElDNSOverTLSClient extends TElCustomDNSClient
{
	protected TElSimpleSSLClient FClient;
	protected TElX509CertificateValidator FCertValidator;
	protected String[] FServerDomains;
	/**
	 * Set to 512 by handleCertificateValidate only when a certificate's DNS names match none of
	 * FServerDomains, and zero otherwise; activate reads it to choose its error.
	 */
	protected int FReason;
	
	public TElDNSOverTLSClient()
	{
		FPort = 853;
		FStayActive = true;
		FClient = new TElSimpleSSLClient();
		// Routes certificate checks during the handshake to handleCertificateValidate, bound by
		// method name and parameter types.
		FClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleCertificateValidate", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
	}
	
	/**
	 * Closes any open connection before the inner client is freed.
	 */
	public void Destroy()
	{
		deactivate(null);
		{
			Object[] clientHolder = new Object[] { FClient };
			SBUtils.freeAndNil(clientHolder);
			FClient = (TElSimpleSSLClient) clientHolder[0];
		}
		super.Destroy();
	}
	
	/**
	 * Does nothing beyond clearing state if already connected. The lock is held for the whole
	 * call. The finally block clears the validator and domains, so handleCertificateValidate can
	 * use them only while open runs.
	 */
	public void activate(TObject appData)
	{
		lock();
		try {
			if (!getActive())
			{
				// appData must be a TElDNSOverTLSParameters carrying a validator; null or any
				// other type is rejected with 42836.
				if (!(appData instanceof TElDNSOverTLSParameters) || (((TElDNSOverTLSParameters) appData).getCertValidator() == null))
					throw new EElDNSClientError(42836,"Cannot establish a TLS session without an X.509 certificate validator");
				FCertValidator = ((TElDNSOverTLSParameters) appData).getCertValidator();
				FServerDomains = ((TElDNSOverTLSParameters) appData).getServerDomains();
				FClient.setAddress(FAddress);
				// Masks the port to the 0 to 65535 range.
				FClient.setPort(FPort & 65535);
				FClient.setSocketTimeout(FTimeout);
				FClient.setEnabled(true);
				FClient.setUseIPv6(FUseIPv6);
				FClient.setUseSSLSessionResumption(true);
				FClient.getSocketBinding().assign(FBinding);
				try {
					FClient.open();
				} catch (EObnoRixError ex) {
					FClient.close(true);
					{
						// A nonzero FReason means open failed because no DNS name matched an
						// expected domain, which is reported as 42838. Other library errors become
						// 42837 and carry their own code.
						if (FReason == 0)
							throw new EElDNSClientError(42837,ex.getErrorCode(),SBStrUtils.format("Cannot establish a secure session with a DNS server at %s:%d because of error \"%s\" (code %d)",new Object[]{FClient.getAddress(), Integer.valueOf(FClient.getPort()), ex.getMessage(), Integer.valueOf(ex.getErrorCode())}));
						else
							throw new EElDNSClientError(42838,SBStrUtils.format("Cannot validate a TLS certificate for a DNS server at %s:%d",new Object[]{FClient.getAddress(), Integer.valueOf(FClient.getPort())}));
					}
				} catch (Exception ex) {
					// Exceptions outside the library's error type are reported as 42837 with code
					// 0.
					FClient.close(true);
					{
						throw new EElDNSClientError(42837,SBStrUtils.format("Cannot establish a secure session with a DNS server at %s:%d because of error \"%s\" (code %d)",new Object[]{FClient.getAddress(), Integer.valueOf(FClient.getPort()), ex.getMessage(), Integer.valueOf(0)}));
					}
				}
			}
		} finally {
			FCertValidator = null;
			{
				String[] emptyDomains = new String[0];
				system.fpc_initialize_array_unicodestring(emptyDomains, 0);
				FServerDomains = emptyDomains;
			}
			unlock();
		}
	}
	
	/**
	 * True only when a non-empty DNS-name entry among the subject alternative names equals one of
	 * FServerDomains under stringEquals. Returns false when no domains were given or the
	 * certificate lacks the extension.
	 */
	protected final boolean checkDNSName(TElX509Certificate certificate)
	{
		boolean result;
		TElGeneralNames al;
		TElGeneralName aname;
		result = false;
		if ((((FServerDomains != null) ? FServerDomains.length : 0) != 0) && (certificate.getExtensions() != null)
				&& (certificate.getExtensions().getSubjectAlternativeName() != null))
		{
			al = certificate.getExtensions().getSubjectAlternativeName().getContent();
			int last = al.getCount() - 1;
			for (int i = 0; i <= last; i += 1)
			{
				aname = al.getName(i);
				// name type 1: DNS name
				if (!aname.getIsEmpty() && (aname.getNameType().fpcOrdinal() == 1))
				{
					int lastDomain = ((FServerDomains != null) ? FServerDomains.length : 0) - 1;
					for (int j = 0; j <= lastDomain; j += 1)
						if (SBStrUtils.stringEquals(aname.getDNSName(),FServerDomains[j],true))
						{
							result = true;
							return true;
						}
				}
			}
		}
		return result;
	}
	
	/**
	 * Closes only when getActive holds; getActive may itself have already closed a connection that
	 * failed its checks.
	 */
	public void deactivate(TObject appData)
	{
		lock();
		try {
			if (getActive())
				FClient.close(false);
		} finally {
			unlock();
		}
	}
	
	/**
	 * Connected only if the inner client and its socket exist, the socket state is 4, and the
	 * client reports active. The socket must also pass canReceive and canSend with a zero wait; if
	 * either fails, the connection is closed and false is returned.
	 */
	public boolean getActive()
	{
		boolean result;
		result = false;
		lock();
		try {
			TElBaseSocketClient client = FClient;
			result = (client != null) && (client.getInternalSocket() != null) && (FClient.getInternalSocket().getState() == 4) && FClient.getActive();
			if (result)
			{
				if (!FClient.getInternalSocket().canReceive(0) || !FClient.getInternalSocket().canSend(0))
				{
					FClient.close(true);
					result = false;
				}
			}
		} finally {
			unlock();
		}
		return result;
	}
	
	public String getBoundAddress()
	{
		// Returns an empty string here, and 0 for the port below, when no socket exists.
		return ((FClient != null) && (FClient.getInternalSocket() != null)) ? FClient.getInternalSocket().getBoundAddress() : SBStrUtils.EmptyString;
	}
	
	public short getBoundPort()
	{
		return (short) (((FClient != null) && (FClient.getInternalSocket() != null)) ? FClient.getInternalSocket().getBoundPort() & 65535 : 0);
	}
	
	public boolean getUsingIPv6()
	{
		return (FClient != null) && FClient.getUsingIPv6();
	}
	
	/**
	 * Checks only the end-entity certificate, meaning one with no chain or the first in its chain;
	 * other chain members are marked valid here. A certificate naming an IP address is validated
	 * for SSL against the connection address. One naming only DNS names is validated and must then
	 * match FServerDomains. One naming neither is marked invalid with reason 512 without setting
	 * FReason.
	 */
	protected final void handleCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult validateResult)
	{
		FReason = 0;
		if ((certificate.getChain() == null) || (certificate.getChain().getCertificate(0) == certificate))
		{
			if (!hasIPAddress(certificate))
			{
				if (!hasDNSName(certificate))
				{
					validateResult.Validity = TSBCertificateValidity.cvInvalid;
					validateResult.Reason = 512;
				}
				else {
					FCertValidator.validate(certificate,null,true,SBDateUtils.dateTimeUtcNow(),validateResult);
					if (validateResult.Validity.fpcOrdinal() == 0)
					{
						if (!checkDNSName(certificate))
						{
							validateResult.Validity = TSBCertificateValidity.cvInvalid;
							validateResult.Reason = 512;
							FReason = validateResult.Reason;
						}
					}
				}
			}
			else {
				// For IP-address certificates, the validator is told to skip the SSL key usage
				// check.
				FCertValidator.setIgnoreSSLKeyUsage(true);
				FCertValidator.validateForSSL(certificate,SBStrUtils.EmptyString,FClient.getAddress(),TSBHostRole.hrServer,null,true,SBDateUtils.dateTimeUtcNow(),validateResult);
			}
		}
		else
		{
			validateResult.Validity = TSBCertificateValidity.cvOk;
			validateResult.Reason = 0;
		}
	}
	
	/**
	 * Returns true at the first non-empty subject alternative name of the given type; returns
	 * false when the certificate has no extensions or no such entry.
	 */
	protected final boolean hasAltName(TElX509Certificate certificate, TSBGeneralName nameType)
	{
		boolean result;
		TElGeneralNames al;
		TElGeneralName aname;
		result = false;
		if ((certificate.getExtensions() != null) && (certificate.getExtensions().getSubjectAlternativeName() != null))
		{
			al = certificate.getExtensions().getSubjectAlternativeName().getContent();
			int last = al.getCount() - 1;
			for (int i = 0; i <= last; i += 1)
			{
				aname = al.getName(i);
				if (!aname.getIsEmpty() && (nameType.fpcOrdinal() == aname.getNameType().fpcOrdinal()))
				{
					result = true;
					return true;
				}
			}
		}
		return result;
	}
	
	protected final boolean hasDNSName(TElX509Certificate certificate)
	{
		return hasAltName(certificate,TSBGeneralName.gnDNSName);
	}
	
	protected final boolean hasIPAddress(TElX509Certificate certificate)
	{
		return hasAltName(certificate,TSBGeneralName.gnIPAddress);
	}
	
	/**
	 * Sends one DNS message and returns the reply. FTimeLeft serves as both the readiness wait and
	 * the socket timeout and is rechecked with checkIfTimeLeft before each step. A wait that runs
	 * out, a short read, or a reply shorter than the 12-byte DNS header closes the connection and
	 * throws.
	 */
	protected byte[] performExchange(byte[] buffer, TObject appData)
	{
		byte[] result;
		short msgSize_s;
		byte[] msgSize_b;
		byte[] packet;
		result = new byte[0];
		packet = new byte[0];
		checkIfTimeLeft();
		packet = (byte[]) system.fpc_setlength_dynarr_generic(packet, new byte[((buffer != null) ? buffer.length : 0) + 2], false, true);
		// Masks the length prefix to 16 bits; the message is copied after the prefix, at the
		// offset that swapUInt16 leaves.
		msgSize_s = (short) (((buffer != null) ? buffer.length : 0) & '\uffff');
		{
			// two-byte length prefix followed by the message
			byte[][] packetHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(packetHolder, 0);
			packetHolder[0] = packet;
			int[] offset = new int[] { 0 };
			SBUtils.swapUInt16(msgSize_s,packetHolder,offset);
			packet = packetHolder[0];
			SBBufferUtils.sbMove(buffer, 0, packet, offset[0], buffer != null ? buffer.length : 0);
		}
		if (!FClient.getInternalSocket().canSend(FTimeLeft))
		{
			FClient.close(true);
			throw new EElDNSTimeoutError();
		}
		checkIfTimeLeft();
		FClient.setSocketTimeout(FTimeLeft);
		FClient.sendData(packet, 0, packet != null ? packet.length : 0);
		{
			byte[][] sentHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(sentHolder, 0);
			sentHolder[0] = packet;
			SBUtils.releaseArray(sentHolder);
			packet = sentHolder[0];
		}
		checkIfTimeLeft();
		if (!FClient.canReceive(FTimeLeft))
		{
			FClient.close(true);
			throw new EElDNSTimeoutError();
		}
		checkIfTimeLeft();
		FClient.setSocketTimeout(FTimeLeft);
		msgSize_b = (byte[]) system.fpc_setlength_dynarr_generic(packet, new byte[2], false, true);
		FClient.receiveData(msgSize_b, 0, 2, false);
		// Masks the decoded reply length to 0 to 65535 so that a high-bit prefix does not turn
		// negative.
		int msgSize = SBUtils.swapUInt16(msgSize_b,0) & '\uffff';
		{
			byte[][] sizeHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(sizeHolder, 0);
			sizeHolder[0] = msgSize_b;
			SBUtils.releaseArray(sizeHolder);
			msgSize_b = sizeHolder[0];
		}
		if (msgSize < 12)
		{
			FClient.close(true);
			throw new EElDNSClientError(42801,"Invalid DNS message size: %d (expected at least 12 bytes)",msgSize);
		}
		checkIfTimeLeft();
		FClient.setSocketTimeout(FTimeLeft);
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[msgSize], false, true);
		// Accepts the reply only if all msgSize bytes arrive; a shorter read is treated as a
		// timeout.
		int received = FClient.receiveData(buffer, 0, msgSize, true);
		if (received == msgSize)
			result = buffer;
		else
		{
			FClient.close(true);
			{
				byte[][] replyHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(replyHolder, 0);
				replyHolder[0] = buffer;
				SBUtils.releaseArray(replyHolder);
				buffer = replyHolder[0];
			}
			throw new EElDNSTimeoutError();
		}
		return result;
	}
	
	/**
	 * Creates the client through CreateMethodType, which calls create__fpcvirtualclassmethod__ by
	 * reflection with _self; that method builds a plain TElDNSOverTLSClient.
	 */
	public static TElDNSOverTLSClient create(Class<? extends TElCustomDNSClient> _self)
	{
		return new CreateMethodType(_self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
	}
	
	public static TElDNSOverTLSClient create__fpcvirtualclassmethod__(Class<? extends TElCustomDNSClient> _self)
	{
		return new TElDNSOverTLSClient();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Wraps a method bound by object, name and parameter types; invoke casts its result to
	 * TElDNSOverTLSClient.
	 */
	private final static class CreateMethodType extends FpcBaseProcVarType
	{
		public CreateMethodType()
		{}
		
		public CreateMethodType(Object theObject, String methodName, Class<?>[] parameterTypes)
		{
			super(theObject, methodName, parameterTypes);
		}
		
		public CreateMethodType(TMethod theMethod)
		{
			super(theMethod);
		}
		
		public final TElDNSOverTLSClient invoke()
		{
			return (TElDNSOverTLSClient) invokeObjectFunc(new Object[0]);
		}
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
