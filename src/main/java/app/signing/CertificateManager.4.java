package app.signing;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBString;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

/**
 * Maps string properties onto the certificate's extensions and keeps each extension's inclusion
 * flag in step with its content.
 */
public class CertificateManager extends BaseSigner implements TSBCSRRemoteSignEvent.Callback,
        TSBCertRemoteSignEvent.Callback {
    protected Certificate2 certHolder = new Certificate2();
    protected CertRequest certRequestHolder = new CertRequest();
    protected AttributeList state = new AttributeList();

    protected Certificate2 certificate = null;
    protected CertRequest certificateRequest = null;

    public static class Codec extends ValueConverter {
        public static final Codec instance = new Codec();

        protected Codec() { }
    }

    /**
     * Sets one extension field from a string. The name picks the extension and field, and the
     * bracketed part is either an item index or the keyword Value or State. Each branch ends by
     * deciding again whether that extension is included. An unknown name raises error 1048577.
     */
    protected void setExtensionProperty(String name, String value) {
        // Every branch goes through certificate.getCertificate(), so nothing can be set before a
        // certificate is assigned.
        if (certificate == null) {
            CoreUtils.throwIntError(1048578, "No certificate provided");
        }

        TSBString idx = new TSBString();
        // Starts empty so that a name without brackets goes to the field or append path and not
        // the Value or State paths.
        idx.value = "";

        // split "Name[Index]" into the extension name and its index or sub-property
        String extName = splitIndexedName(name, idx);

        if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthKeyId") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertIssuer") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertSerial")) {

            // The raw Value form replaces the encoded extension bytes directly. The inclusion
            // check at the end still runs, using the structured fields.
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                // State codes: 0 drops the extension and returns early, skipping the inclusion
                // check below. 1 marks it critical and 2 non-critical. Any other number changes
                // nothing and falls through to the check.
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthKeyId"))
                    certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setKeyIdentifier(CoreUtils.parseBytes(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertIssuer")) {
                    // The count is taken before any append so the catch block can tell whether
                    // this call added an issuer name.
                    int ccount = certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
                    int cidx = 0;
                    // With no index a new issuer name is appended. An explicit index must address
                    // an existing entry.
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().add();
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        CryptoParamMapper.setGeneralNameFromString(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(cidx), value);
                    } catch (Throwable ex) {
                        // Only an entry appended by this call is removed, which leaves an existing
                        // list the size it was on entry.
                        if (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > ccount)
                            certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().remove(certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() - 1);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthCertSerial"))
                    certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().setAuthorityCertSerial(CoreUtils.parseBytes(value));
            }

            // Bit 1 is the inclusion flag for this extension. It stays set while any of key id,
            // issuer names or serial is non-empty.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1, ((certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier() != null ? certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier().length : 0) > 0) || (certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount() > 0) || ((certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertSerial() != null ? certificate.getCertificate().getExtensions().getAuthorityKeyIdentifier().getAuthorityCertSerial().length : 0) > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "SubjKeyId")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value")) {
                certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setValue(CoreUtils.parseBytes(value));
            } else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(CoreUtils.parseBytes(value));


            // Inclusion flag 2 follows only the key identifier. Bytes written through Value do not
            // keep it set.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2, ((certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier() != null ? certificate.getCertificate().getExtensions().getSubjectKeyIdentifier().getKeyIdentifier().length : 0) > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "KeyUsage")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getKeyUsage().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getKeyUsage().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getKeyUsage().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The value is a bit mask: 1 digitalSignature, 2 nonRepudiation, 4
                // keyEncipherment, 8 dataEncipherment, 16 keyAgreement, 32 keyCertSign, 64
                // cRLSign, 128 encipherOnly, 256 decipherOnly. For example, 33 sets
                // digitalSignature and keyCertSign. Every bit is rewritten, so a bit left out of
                // the mask is cleared.
                try {
                    int num = CoreUtils.parseInt(value);
                    certificate.getCertificate().getExtensions().getKeyUsage().setDigitalSignature(AttributeCodec.hasFlag(1, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setNonRepudiation(AttributeCodec.hasFlag(2, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setKeyEncipherment(AttributeCodec.hasFlag(4, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setDataEncipherment(AttributeCodec.hasFlag(8, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setKeyAgreement(AttributeCodec.hasFlag(16, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setKeyCertSign(AttributeCodec.hasFlag(32, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setCRLSign(AttributeCodec.hasFlag(64, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setEncipherOnly(AttributeCodec.hasFlag(128, num));
                    certificate.getCertificate().getExtensions().getKeyUsage().setDecipherOnly(AttributeCodec.hasFlag(256, num));
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Flag 4 is kept only while at least one usage bit is set, so a mask of 0 removes the
            // extension.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4,
                    ((certificate.getCertificate().getExtensions().getKeyUsage().getDigitalSignature()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getNonRepudiation()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getKeyEncipherment()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getDataEncipherment()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getKeyAgreement()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getKeyCertSign()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getCRLSign()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getEncipherOnly()) ||
                            (certificate.getCertificate().getExtensions().getKeyUsage().getDecipherOnly())));
        } else
        if (SBStrUtils.stringStartsWith(extName, "PrivKeyValid", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Offset 13 skips the 12-character prefix plus one separator character. The
                // remainder must be From or To.
                String subExt = SBStrUtils.stringSubstring(extName, 13);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "From"))
                    certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setNotBefore(CoreUtils.parseDate(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "To"))
                    certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().setNotAfter(CoreUtils.parseDate(value));
                else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Included when either bound is set. Clearing both to empty dates removes the
            // extension.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8,
                    !(SBDateUtils.isEmptyDateTime(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotBefore()) &&
                            SBDateUtils.isEmptyDateTime(certificate.getCertificate().getExtensions().getPrivateKeyUsagePeriod().getNotAfter())));
        } else
        if (SBStrUtils.stringStartsWith(extName, "CertPolicy", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getCertificatePolicies().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getCertificatePolicies().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getCertificatePolicies().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Offset 11 skips the 10-character prefix plus one separator.
                String subExt = SBStrUtils.stringSubstring(extName, 11);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Id") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "URI") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Org") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Text") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Numbers")) {

                    // The policy count is saved so a failed write can shrink the list back,
                    // dropping a policy appended by this call.
                    int pcount = certificate.getCertificate().getExtensions().getCertificatePolicies().getCount();
                    int pidx = 0;
                    // With no index a new policy entry is appended. Otherwise the index must be
                    // below the current count.
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        pidx = certificate.getCertificate().getExtensions().getCertificatePolicies().getCount();
                        certificate.getCertificate().getExtensions().getCertificatePolicies().setCount(pidx + 1);
                    } else {
                        try {
                            pidx = CoreUtils.parseInt(idx.value);
                            if (pidx >= certificate.getCertificate().getExtensions().getCertificatePolicies().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Id")) {
                            certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).setPolicyIdentifier(SBStrUtils.strToOID(value));
                        } else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "URI")) {
                            // reuse the first qualifier that already holds a CPS URI
                            int count = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                            // If no qualifier yet carries a CPS URI, one is appended. Repeated URI
                            // writes overwrite that same qualifier.
                            int curidx = -1;
                            for (int i = 0; i <= count - 1; i++)
                                if (!SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(i).getCPSURI())) {
                                    curidx = i;
                                    break;
                                }

                            if (curidx == -1) {
                                curidx = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).setQualifierCount(curidx + 1);
                            }

                            certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).setCPSURI(value);
                        } else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Org") ||
                                SBStrUtils.stringEqualsIgnoreCase(subExt, "Text") ||
                                SBStrUtils.stringEqualsIgnoreCase(subExt, "Numbers")) {

                            // user notice fields go to the first qualifier without a CPS URI
                            int count = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                            // User notice fields share the first qualifier that has no CPS URI.
                            // This keeps Org, Text and Numbers on one notice.
                            int curidx = -1;
                            for (int i = 0; i <= count - 1; i++)
                                if (SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(i).getCPSURI())) {
                                    curidx = i; break;
                                }

                            if (curidx == -1) {
                                curidx = certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getQualifierCount();
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).setQualifierCount(curidx + 1);
                            }

                            if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Org")) {
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setOrganization(value);
                            } else
                            if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Text")) {
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setExplicitText(value);
                            } else
                            if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Numbers")) {
                                // The notice numbers list is cleared first, so the value replaces
                                // the previous numbers and does not add to them.
                                certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setNoticeNumbersCount(0);
                                // The value is a comma-separated list. For example, "1,x,3" stores
                                // the two numbers 1 and 3.
                                String[] values = SBStrUtils.stringSplit(value, ',', true);
                                int len = values != null ? values.length : 0;
                                for (int i = 0; i <= len - 1; i++)
                                    try {
                                        int v = CoreUtils.parseInt(values[i]);
                                        certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setNoticeNumbersCount(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().getNoticeNumbersCount() + 1);
                                        certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().setNoticeNumber(certificate.getCertificate().getExtensions().getCertificatePolicies().getPolicyInformation(pidx).getPolicyQualifier(curidx).getUserNotice().getNoticeNumbersCount() - 1, v);
                                    } catch (Throwable ex) {
                                        // entries that are not numbers are skipped
                                    }
                            }
                        }
                    } catch (Throwable ex) {
                        // Restoring the count removes a policy appended by this call. Changes made
                        // to an existing entry are kept.
                        certificate.getCertificate().getExtensions().getCertificatePolicies().setCount(pcount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Flag 16 stays set while at least one policy entry exists.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16,
                    (certificate.getCertificate().getExtensions().getCertificatePolicies().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "IssuerDomainPolicy") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "SubjDomainPolicy")) {

            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getPolicyMappings().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getPolicyMappings().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getPolicyMappings().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The count is saved so that a mapping appended for a failed OID parse is dropped
                // again.
                int pcount = certificate.getCertificate().getExtensions().getPolicyMappings().getCount();
                int pidx = 0;
                if (SBStrUtils.stringIsEmpty(idx.value)) {
                    pidx = certificate.getCertificate().getExtensions().getPolicyMappings().getCount();
                    certificate.getCertificate().getExtensions().getPolicyMappings().setCount(pidx + 1);
                } else {
                    try {
                        pidx = CoreUtils.parseInt(idx.value);
                        if (pidx >= certificate.getCertificate().getExtensions().getPolicyMappings().getCount())
                            CoreUtils.throwIntError(1048577, "Property index out of bound");
                    } catch (Throwable ex) {
                        CoreUtils.throwIntError(1048577, "Invalid extension name");
                    }
                }
                try {
                    if (SBStrUtils.stringEqualsIgnoreCase(extName, "IssuerDomainPolicy"))
                        certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(pidx).setIssuerDomainPolicy(SBStrUtils.strToOID(value));
                    else
                        certificate.getCertificate().getExtensions().getPolicyMappings().getPolicy(pidx).setSubjectDomainPolicy(SBStrUtils.strToOID(value));
                } catch (Throwable ex) {
                    certificate.getCertificate().getExtensions().getPolicyMappings().setCount(pcount);
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Flag 32 follows the number of mappings.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32,
                    (certificate.getCertificate().getExtensions().getPolicyMappings().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "SubjAlternativeName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value")) {
                certificate.getCertificate().getExtensions().getSubjectAlternativeName().setValue(CoreUtils.parseBytes(value));
            } else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 64, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getSubjectAlternativeName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getSubjectAlternativeName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // This uses the same append-or-index and rollback scheme as the issuer names
                // above, on the subject alternative names.
                int ccount = certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount();
                int cidx = 0;
                if (SBStrUtils.stringIsEmpty(idx.value)) {
                    cidx = certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().add();
                } else {
                    try {
                        cidx = CoreUtils.parseInt(idx.value);
                        if (cidx >= certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount())
                            CoreUtils.throwIntError(1048577, "Property index out of bound");
                    } catch (Throwable ex) {
                        CoreUtils.throwIntError(1048577, "Invalid extension name");
                    }
                }
                try {
                    CryptoParamMapper.setGeneralNameFromString(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getName(cidx), value);
                } catch (Throwable ex) {
                    if (certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() > ccount)
                        certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().remove(certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() - 1);
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Flag 64 follows the number of subject alternative names.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 64, (certificate.getCertificate().getExtensions().getSubjectAlternativeName().getContent().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "IssuerAlternativeName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value")) {
                certificate.getCertificate().getExtensions().getIssuerAlternativeName().setValue(CoreUtils.parseBytes(value));
            } else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 128, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getIssuerAlternativeName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getIssuerAlternativeName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Same append-or-index and rollback scheme, on the issuer alternative names.
                int ccount = certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount();
                int cidx = 0;
                if (SBStrUtils.stringIsEmpty(idx.value)) {
                    cidx = certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().add();
                } else {
                    try {
                        cidx = CoreUtils.parseInt(idx.value);
                        if (cidx >= certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount())
                            CoreUtils.throwIntError(1048577, "Property index out of bound");
                    } catch (Throwable ex) {
                        CoreUtils.throwIntError(1048577, "Invalid extension name");
                    }
                }
                try {
                    CryptoParamMapper.setGeneralNameFromString(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getName(cidx), value);
                } catch (Throwable ex) {
                    if (certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount() > ccount)
                        certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().remove(certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount() - 1);
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Flag 128 follows the number of issuer alternative names.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 128, (certificate.getCertificate().getExtensions().getIssuerAlternativeName().getContent().getCount() > 0));
        } else
        if (SBStrUtils.stringStartsWith(extName, "BasicConstraint", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getBasicConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 256, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getBasicConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getBasicConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Offset 16 skips the 15-character prefix plus one separator.
                String subExt = SBStrUtils.stringSubstring(extName, 16);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "CA"))
                    certificate.getCertificate().getExtensions().getBasicConstraints().setCA(Codec.instance.toBoolean(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "PathLen"))
                    certificate.getCertificate().getExtensions().getBasicConstraints().setPathLenConstraint(Codec.instance.toInt(value));
                else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
            }

            // Included when CA is set or the path length is positive. A non-CA value with path
            // length 0 removes it.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 256, (certificate.getCertificate().getExtensions().getBasicConstraints().getCA() || (certificate.getCertificate().getExtensions().getBasicConstraints().getPathLenConstraint() > 0)));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "PermConstraint")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNameConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                String subExt = SBStrUtils.stringSubstring(extName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Min") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Max")) {

                    // The permitted count is saved so a subtree appended by a failed write is
                    // truncated away.
                    int ccount = certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount();
                    int cidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount();
                        certificate.getCertificate().getExtensions().getNameConstraints().setPermittedCount(cidx + 1);
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name"))
                            CryptoParamMapper.setGeneralNameFromString(certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(cidx).getBase(), value);
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Min"))
                            certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(cidx).setMinimum(Codec.instance.toInt(value));
                        else
                            certificate.getCertificate().getExtensions().getNameConstraints().getPermittedSubtree(cidx).setMaximum(Codec.instance.toInt(value));
                    } catch (Throwable ex) {
                        // Restoring the count drops only a subtree appended by this call.
                        certificate.getCertificate().getExtensions().getNameConstraints().setPermittedCount(ccount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Flag 512 is kept while either subtree list is non-empty, so this branch also looks
            // at the excluded list.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, ((certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount() > 0) || (certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount() > 0)));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "ExclConstraint")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNameConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            // This drops the whole name-constraints extension, including the
                            // permitted subtrees.
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNameConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                String subExt = SBStrUtils.stringSubstring(extName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Min") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Max")) {

                    int ccount = certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount();
                    int cidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount();
                        certificate.getCertificate().getExtensions().getNameConstraints().setExcludedCount(cidx + 1);
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name"))
                            CryptoParamMapper.setGeneralNameFromString(certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(cidx).getBase(), value);
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Min"))
                            certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(cidx).setMinimum(Codec.instance.toInt(value));
                        else
                            certificate.getCertificate().getExtensions().getNameConstraints().getExcludedSubtree(cidx).setMaximum(Codec.instance.toInt(value));
                    } catch (Throwable ex) {
                        certificate.getCertificate().getExtensions().getNameConstraints().setExcludedCount(ccount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // The same rule as for permitted: either list keeps the shared extension included.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 512, ((certificate.getCertificate().getExtensions().getNameConstraints().getPermittedCount() > 0) || (certificate.getCertificate().getExtensions().getNameConstraints().getExcludedCount() > 0)));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "RequireExplicitPolicy") ||
                SBStrUtils.stringEqualsIgnoreCase(extName, "InhibitPolicyMapping")) {

            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getPolicyConstraints().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1024, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getPolicyConstraints().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getPolicyConstraints().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                if (SBStrUtils.stringEqualsIgnoreCase(extName, "RequireExplicitPolicy"))
                    certificate.getCertificate().getExtensions().getPolicyConstraints().setRequireExplicitPolicy(Codec.instance.toInt(value));
                else
                    certificate.getCertificate().getExtensions().getPolicyConstraints().setInhibitPolicyMapping(Codec.instance.toInt(value));
            }

            // Included while either skip count is non-zero. Setting both to 0 removes the
            // extension.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1024, ((certificate.getCertificate().getExtensions().getPolicyConstraints().getRequireExplicitPolicy() != 0) || (certificate.getCertificate().getExtensions().getPolicyConstraints().getInhibitPolicyMapping() != 0)));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "ExtendedKeyUsage")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getExtendedKeyUsage().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2048, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // The mask bits run from 512 for serverAuth doubling up to 131072 for the KDC
                // purpose. For example, 1536 sets server and client authentication. All nine
                // purposes are rewritten on each call.
                try {
                    int num = CoreUtils.parseInt(value);
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setServerAuthentication(AttributeCodec.hasFlag(512, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setClientAuthentication(AttributeCodec.hasFlag(1024, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setCodeSigning(AttributeCodec.hasFlag(2048, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setEmailProtection(AttributeCodec.hasFlag(4096, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setTimeStamping(AttributeCodec.hasFlag(8192, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setOCSPSigning(AttributeCodec.hasFlag(16384, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setSmartCardLogon(AttributeCodec.hasFlag(32768, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setKeyPurposeClientAuth(AttributeCodec.hasFlag(65536, num));
                    certificate.getCertificate().getExtensions().getExtendedKeyUsage().setKeyPurposeKDC(AttributeCodec.hasFlag(131072, num));
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Flag 2048 stays set while any purpose is set.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2048,
                    (certificate.getCertificate().getExtensions().getExtendedKeyUsage().getServerAuthentication() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getClientAuthentication() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getCodeSigning() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getEmailProtection() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getTimeStamping() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getOCSPSigning() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getSmartCardLogon() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getKeyPurposeClientAuth() ||
                            certificate.getCertificate().getExtensions().getExtendedKeyUsage().getKeyPurposeKDC()));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "AuthInfoAccess")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8192, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Offset 15 is taken from the whole name, and the remainder must be Method or
                // Location.
                String subExt = SBStrUtils.stringSubstring(extName, 15);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Method") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Location")) {

                    // The access-description count is saved for rollback when the OID or location
                    // fails to parse.
                    int pcount = certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount();
                    int pidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        pidx = certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount();
                        certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCount(pidx + 1);
                    } else {
                        try {
                            pidx = CoreUtils.parseInt(idx.value);
                            if (pidx >= certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }
                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Method"))
                            certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(pidx).setAccessMethod(SBStrUtils.strToOID(value));
                        else
                            CryptoParamMapper.setGeneralNameFromString(certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getAccessDescription(pidx).getAccessLocation(), value);
                    } catch (Throwable ex) {
                        certificate.getCertificate().getExtensions().getAuthorityInformationAccess().setCount(pcount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // Flag 8192 follows the number of access descriptions.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8192, (certificate.getCertificate().getExtensions().getAuthorityInformationAccess().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeCertType")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeCertType().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16384, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeCertType().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeCertType().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                try {
                    int num = CoreUtils.parseInt(value);

                    // Each line tests the input against a fixed mask and sets the paired output
                    // bit. For example, an input of 4 sets 16, 32 and 64, giving 112, and an input
                    // of 1 gives 42.
                    int cval = 0;
                    if ((num & 1) != 0) cval |= 2;
                    if ((num & 2) != 0) cval |= 4;
                    if ((num & 3) != 0) cval |= 8;
                    if ((num & 4) != 0) cval |= 16;
                    if ((num & 5) != 0) cval |= 32;
                    if ((num & 6) != 0) cval |= 64;

                    certificate.getCertificate().getExtensions().getNetscapeCertType().setCertType(cval);
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension value");
                }
            }

            // Flag 16384 is kept while any cert-type bit is set.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16384, (certificate.getCertificate().getExtensions().getNetscapeCertType().getCertType() != 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeComment")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeComment().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 2097152, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeComment().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeComment().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeComment().setContent(Codec.instance.toText(value));


            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(),
                    2097152, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeComment().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeBaseURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeBaseURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32768, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeBaseURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeBaseURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeBaseURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 32768, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeBaseURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeRevokeURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 65536, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeRevokeURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 65536, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeRevokeURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeCARevokeURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 131072, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 131072,
                    !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeCARevokeURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeRenewalURL")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 262144, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeRenewalURL().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 262144, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeRenewalURL().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeCAPolicy")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 524288, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeCAPolicy().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 524288, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeCAPolicy().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "NetscapeServerName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getNetscapeServerName().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1048576, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getNetscapeServerName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getNetscapeServerName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getNetscapeServerName().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 1048576, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getNetscapeServerName().getContent())));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "CommonName")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getCommonName().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4194304, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getCommonName().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getCommonName().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                certificate.getCertificate().getExtensions().getCommonName().setContent(Codec.instance.toText(value));

            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 4194304, !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getCommonName().getContent())));
        } else
        if (SBStrUtils.stringStartsWith(extName, "SubjDirAttr", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8388608, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Offset 12 skips the 11-character prefix plus one separator.
                String subExt = SBStrUtils.stringSubstring(extName, 12);

                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Value")) {

                    // The attribute count is saved so an attribute appended by a failed write is
                    // removed again.
                    int ccount = certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount();
                    int cidx = 0;
                    if (SBStrUtils.stringIsEmpty(idx.value)) {
                        cidx = certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount();
                        certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().setCount(cidx + 1);
                    } else {
                        try {
                            cidx = CoreUtils.parseInt(idx.value);
                            if (cidx >= certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount())
                                CoreUtils.throwIntError(1048577, "Property index out of bound");
                        } catch (Throwable ex) {
                            CoreUtils.throwIntError(1048577, "Invalid extension name");
                        }
                    }

                    try {
                        if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Name")) {
                            certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().setAttribute(cidx, SBStrUtils.strToOID(value));
                        } else {
                            // Only the first value of an attribute is stored. An existing first
                            // value is overwritten and the others are left as they are.
                            if (certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(cidx).getCount() > 0)
                                certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(cidx).setItem(0, CoreUtils.parseBytes(value));
                            else
                                certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getValue(cidx).add(CoreUtils.parseBytes(value));
                        }
                    } catch (Throwable ex) {
                        certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().setCount(ccount);
                        CoreUtils.throwIntError(1048577, "Invalid extension value");
                    }
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
            }

            // Flag 8388608 follows the number of directory attributes.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 8388608, (certificate.getCertificate().getExtensions().getSubjectDirectoryAttributes().getAttributes().getCount() > 0));
        } else
        if (SBStrUtils.stringEqualsIgnoreCase(extName, "OCSPNoCheck")) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getOCSPNoCheck().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16777216, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getOCSPNoCheck().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getOCSPNoCheck().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else
                // the extension has no content; the value only switches it on or off
                AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 16777216, Codec.instance.toBoolean(value));
        } else
        if (SBStrUtils.stringStartsWith(extName, "QualifiedStatement", true)) {
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "Value"))
                certificate.getCertificate().getExtensions().getQualifiedStatements().setValue(CoreUtils.parseBytes(value));
            else
            if (SBStrUtils.stringEqualsIgnoreCase(idx.value, "State")) {
                try {
                    int num = CoreUtils.parseInt(value);
                    switch (num) {
                        case 0:
                            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 33554432, false);
                            return;

                        case 1:
                            certificate.getCertificate().getExtensions().getQualifiedStatements().setCritical(true);
                            break;

                        case 2:
                            certificate.getCertificate().getExtensions().getQualifiedStatements().setCritical(false);
                            break;
                    }
                } catch (Throwable ex) {
                    CoreUtils.throwIntError(1048577, "Invalid extension name");
                }
            } else {
                // Offset 19 skips the 18-character prefix plus one separator.
                String subExt = SBStrUtils.stringSubstring(extName, 19);
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Compliance"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcCompliance(Codec.instance.toBoolean(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "LimitCurrency"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcLimitValueCurrency(Codec.instance.toText(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "LimitAmount"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcLimitValueAmount(Codec.instance.toInt(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "LimitExponent"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcLimitValueExponent(Codec.instance.toInt(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "RetentionPeriod"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcRetentionPeriod(Codec.instance.toInt(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "SSCD"))
                    certificate.getCertificate().getExtensions().getQualifiedStatements().setEuQcSSCD(Codec.instance.toBoolean(value));
                else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "PdsLocations")) {
                    // Semicolon-separated locations are appended, so repeated calls add to the
                    // existing list.
                    String[] values = SBStrUtils.stringSplit(value, ';', true);
                    int len = values != null ? values.length : 0;
                    for (int i = 0; i <= len - 1; i++)
                        certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().add(values[i]);
                } else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "CertTypes") ||
                        SBStrUtils.stringEqualsIgnoreCase(subExt, "Types")) {

                    // The words esign, eseal and web are mapped to their fixed OIDs. Any other
                    // entry is stored as given. The entries are appended to the existing list.
                    String[] values = SBStrUtils.stringSplit(value, ';', true);
                    int len = values != null ? values.length : 0;
                    for (int i = 0; i <= len - 1; i++) {
                        if (SBStrUtils.stringEqualsIgnoreCase(values[i], "esign"))
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.1");
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(values[i], "eseal"))
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.2");
                        else
                        if (SBStrUtils.stringEqualsIgnoreCase(values[i], "web"))
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add("0.4.0.1862.1.6.3");
                        else
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().add(values[i]);
                    }
                } else
                if (SBStrUtils.stringEqualsIgnoreCase(subExt, "Legislations")) {
                    // Legislation entries are appended and never cleared here.
                    String[] values = SBStrUtils.stringSplit(value, ';', true);
                    int len = values != null ? values.length : 0;
                    for (int i = 0; i <= len - 1; i++)
                        certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().add(values[i]);
                } else
                    CoreUtils.throwIntError(1048577, "Invalid extension name");

            }

            // The limit amount and exponent are not part of this check. Setting only those does
            // not include the extension.
            AttributeCodec.setIncluded(certificate.getCertificate().getExtensions(), 33554432,
                    (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCompliance() ||
                            !(SBStrUtils.stringIsEmpty(certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLimitValueCurrency())) ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcRetentionPeriod() != 0) ||
                            certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcSSCD() ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcPdsLocations().getCount() > 0) ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcCertTypes().getCount() > 0) ||
                            (certificate.getCertificate().getExtensions().getQualifiedStatements().getEuQcLegislations().getCount() > 0)));

        } else {
            CoreUtils.throwIntError(1048577, "Invalid extension name");
        }
    }
}
