package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;

public class TElExtensionReader extends TObject 
{
	TElCertificateExtensions FCertificateExtensions;
	boolean FStrictMode;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElExtensionReader(TElCertificateExtensions extensions, boolean StrictMode) 
	{
		FCertificateExtensions = extensions;
		FStrictMode = StrictMode;
	}

	public final void parseExtension(byte[] oid, boolean critical, byte[] value) {
		TElCustomExtension extension = null;
		if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS) ||
			SBBufferUtils.compareContent(oid, SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\n", (short) 0)))) 
		{
			extension = FCertificateExtensions.getBasicConstraints();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 256);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER) ||
				   SBBufferUtils.compareContent(oid, SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("U\u001d\u0001", (short) 0)))) 
		{
			extension = FCertificateExtensions.getAuthorityKeyIdentifier();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 1);
			if (FStrictMode && critical) {
				throw new EElCertificateError("Non-critical extension is marked as critical");
			}
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER)) 
		{
			extension = FCertificateExtensions.getSubjectKeyIdentifier();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 2);
			if (FStrictMode && critical) {
				throw new EElCertificateError("Non-critical extension is marked as critical");
			}
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_KEY_USAGE)) 
		{
			extension = FCertificateExtensions.getKeyUsage();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 4);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD)) 
		{
			extension = FCertificateExtensions.getPrivateKeyUsagePeriod();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 8);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_CERTIFICATE_POLICIES)) 
		{
			extension = FCertificateExtensions.getCertificatePolicies();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 16);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS)) 
		{
			extension = FCertificateExtensions.getPolicyMappings();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 32);
			if (FStrictMode && critical) {
				throw new EElCertificateError("Non-critical extension is marked as critical");
			}
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS)) 
		{
			extension = FCertificateExtensions.getPolicyConstraints();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x400);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_EXTENDED_KEY_USAGE)) 
		{
			extension = FCertificateExtensions.getExtendedKeyUsage();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x800);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS)) 
		{
			extension = FCertificateExtensions.getAuthorityInformationAccess();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x2000);
			if (FStrictMode && critical) {
				throw new EElCertificateError("Non-critical extension is marked as critical");
			}
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NAME_CONSTRAINTS)) 
		{
			extension = FCertificateExtensions.getNameConstraints();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x200);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS)) 
		{
			extension = FCertificateExtensions.getCRLDistributionPoints();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x1000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_ISSUER_ALTERNATIVE_NAME)) 
		{
			extension = FCertificateExtensions.getIssuerAlternativeName();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x80);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME)) 
		{
			extension = FCertificateExtensions.getSubjectAlternativeName();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x40);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_CERT_TYPE)) 
		{
			extension = FCertificateExtensions.getNetscapeCertType();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x4000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL)) 
		{
			extension = FCertificateExtensions.getNetscapeBaseURL();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x8000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL)) 
		{
			extension = FCertificateExtensions.getNetscapeRevokeURL();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x10000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL)) 
		{
			extension = FCertificateExtensions.getNetscapeCARevokeURL();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x20000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL)) 
		{
			extension = FCertificateExtensions.getNetscapeRenewalURL();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x40000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY)) 
		{
			extension = FCertificateExtensions.getNetscapeCAPolicy();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x80000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME)) 
		{
			extension = FCertificateExtensions.getNetscapeServerName();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x100000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT)) 
		{
			extension = FCertificateExtensions.getNetscapeComment();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x200000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COMMON_NAME)) 
		{
			extension = FCertificateExtensions.getCommonName();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x400000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES)) 
		{
			extension = FCertificateExtensions.getSubjectDirectoryAttributes();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x800000);
		}         
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_OCSP_NO_CHECK)) 
		{
			extension = FCertificateExtensions.getOCSPNoCheck();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x1000000);
		} 
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_QUALIFIED_STATEMENTS)) 
		{
			extension = FCertificateExtensions.getQualifiedStatements();
			FCertificateExtensions.setIncluded(FCertificateExtensions.getIncluded() | 0x2000000);
		}
		else 
		{
			extension = new TElCustomExtension();
			FCertificateExtensions.FOtherList.add(extension);
		} 

		if (extension != null) {
			extension.setCritical(critical);
			try {
				extension.setValue(value);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, "")) {
					throw e;
				}
				if (critical && FStrictMode) {
					throw e;
				}
			}
			extension.setOID(oid);
		}
	}

	public TElExtensionReader() {
		super();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElCertificateExtensions getExtensions() {
		return FCertificateExtensions;
	}
}
