/*
 * Keeps one certificate trust list, fetched over HTTPS from a base URL, and finds issuer
 * certificates in it when asked. findCACertificate holds the write lock for the whole lookup. It
 * downloads the list on the first call, when FCtl is still null. It then checks every item against
 * the certificate's authority key identifier or issuer hash. A matching item with no certificate
 * gets one fetched by downloadCert. Download and parse failures are swallowed, so a lookup can end
 * with nothing added to Chain.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.HTTPClient.TElHTTPSClient;

public class TElCTLManagerEntry extends TSBBaseObject
{
    protected TElCTLManager FOwner;
    /**
     * Guards FCtl and the items' certificates; taken for writing because a lookup may create the
     * list and fill in item certificates.
     */
    protected TElSharedResource FLock;
    /**
     * Stays null until the first findCACertificate call; after that it is never null again, so the
     * list is downloaded at most once per entry.
     */
    protected TElCTL FCtl;
    /**
     * Used as a plain string prefix: "authroot.stl" or a certificate file name is appended with no
     * separator added.
     */
    protected String FCtlURL;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElCTLManagerEntry()
    {
        
        super();
        
        // FCtl starts as null, which makes the first lookup trigger downloadCTL.
        FLock = new TElSharedResource();
        FCtl = null;
        FCtlURL = "";
        
    }

    @Override
    public void Destroy()
    {
        // Frees the list before the lock; freeAndNil works on an array slot, so the cleared
        // reference is read back into each field.
        Object[] tempObjects = new Object[] { FCtl };
        SBUtils.freeAndNil(tempObjects);
        FCtl = (TElCTL) tempObjects[0];
        Object[] tempObjects1 = new Object[] { FLock };
        SBUtils.freeAndNil(tempObjects1);
        FLock = (TElSharedResource) tempObjects1[0];
        super.Destroy();
    }

    public String getCtlURL()
    {
        String result;
        result = FCtlURL;
        return result;
    }

    public TElCTLManager getOwner()
    {
        TElCTLManager result;
        result = FOwner;
        return result;
    }

    public void setCtlURL(String Value)
    {
        FCtlURL = Value;
    }

    public void setOwner(TElCTLManager Value)
    {
        FOwner = Value;
    }

    protected final void handleEmptyCertificateValidate(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Validity)
    {
        Validity.Validity = TSBCertificateValidity.cvOk;
    }

    protected final void downloadCTL(TElX509CertificateValidator Validator, TElMemoryCertStorage Storage)
    {
        if (FCtl != null)
        {
            Object[] tempObjects = new Object[] { FCtl };
            SBUtils.freeAndNil(tempObjects);
            FCtl = (TElCTL) tempObjects[0];
        }

        // The list object exists before the download starts, so a failed or non-2xx fetch leaves
        // FCtl as a non-null empty list and later lookups do not retry.
        FCtl = new TElCTL();

        try
        {
            TElHTTPSClient client = new TElHTTPSClient();
            TElMemoryStream stream = new TElMemoryStream();
            try
            {
                client.setOutputStream(stream);
                String[] url = new String[1];
                system.fpc_initialize_array_unicodestring(url, 0);
                url[0] = "";
                system.fpc_unicodestr_concat(url, FCtlURL, "authroot.stl");
                // Integer division accepts any 2xx status: 200 / 100 = 2 and 204 / 100 = 2, but
                // 304 / 100 = 3 is skipped.
                if ((client.get(url[0]) / 100) == 2)
                {
                    // The client has written into the stream and left its position at the end, so
                    // it is rewound before parsing.
                    client.getOutputStream().setPosition(0);
                    FCtl.loadFromStream(client.getOutputStream(), Validator, Storage);
                }
            }
            finally {
                // Client and stream are freed on success and on failure; any exception then
                // reaches the catch below.
                Object[] tempObjects2 = new Object[] { client };
                SBUtils.freeAndNil(tempObjects2);
                client = (TElHTTPSClient) tempObjects2[0];
                Object[] tempObjects1 = new Object[] { stream };
                SBUtils.freeAndNil(tempObjects1);
                stream = (TElMemoryStream) tempObjects1[0];
            }

        }
        catch (Throwable e)
        {
            // a failed download leaves the list empty
        }

    }

    protected final void downloadCert(TElCTLItem Item)
    {
        // Only items still without a certificate are fetched; a failed attempt leaves FCert null,
        // so the next matching lookup tries again.
        if (Item.FCert == null)
        {
            String[] fileName = new String[1];
            system.fpc_initialize_array_unicodestring(fileName, 0);
            fileName[0] = "";
            // The file name is the string form of the item's hash followed by ".crt", fetched
            // relative to FCtlURL.
            system.fpc_unicodestr_concat(fileName, SBBufferUtils.binaryToString(Item.getHash()), ".crt");
            String certFile = fileName[0];
            try
            {
                TElHTTPSClient client = new TElHTTPSClient();
                TElMemoryStream stream = new TElMemoryStream();
                try
                {
                    client.setOutputStream(stream);
                    String[] url = new String[1];
                    system.fpc_initialize_array_unicodestring(url, 0);
                    url[0] = "";
                    system.fpc_unicodestr_concat(url, FCtlURL, certFile);
                    if ((client.get(url[0]) / 100) == 2)
                    {
                        client.getOutputStream().setPosition(0);
                        // Bodies of 8192 bytes or more are ignored, leaving the item without a
                        // certificate.
                        if (SBStreams.streamSize(client.getOutputStream()) < 8192)
                        {
                            TElX509Certificate cert = new TElX509Certificate(null);
                            try
                            {
                                cert.loadFromStream(client.getOutputStream(), 0);
                                // On success the item takes ownership of the parsed certificate;
                                // on a parse error the certificate is freed instead.
                                Item.FCert = cert;
                            }
                            catch (Throwable e)
                            {
                                Object[] tempObjects3 = new Object[] { cert };
                                SBUtils.freeAndNil(tempObjects3);
                                cert = (TElX509Certificate) tempObjects3[0];
                            }

                        }

                    }

                }
                finally {
                    Object[] tempObjects5 = new Object[] { client };
                    SBUtils.freeAndNil(tempObjects5);
                    client = (TElHTTPSClient) tempObjects5[0];
                    Object[] tempObjects4 = new Object[] { stream };
                    SBUtils.freeAndNil(tempObjects4);
                    stream = (TElMemoryStream) tempObjects4[0];
                }

            }
            catch (Throwable e)
            {
                // a failed download leaves the item without a certificate
            }

        }

    }

    public final boolean findCACertificate(TElX509Certificate Certificate, ArrayList Chain, TElX509CertificateValidator Validator, TElMemoryCertStorage Depot)
    {
        boolean result;
        int i = 0;
        byte[] AKID = null;
        byte[] h = null;
        int hl = 0;
        int n = 0;

        result = false;
        FLock.waitToWrite();
        try
        {
            if (FCtl == null)
                downloadCTL(Validator, Depot);

            // The identifier is cloned so the comparisons below use a private copy.
            AKID = SBBufferUtils.cloneArray(Certificate.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
            hl = 0;
            // A null encoded issuer is hashed with length 0 rather than skipped.
            h = Certificate.getEncodedIssuer();
            if (h != null)
            {
                hl = h.length;
            }

            // MD5 digest of the issuer, matched against the subject hashes of the list
            h = TElHashFunction.hash(TElHashFunction.class, 28930, h, 0, hl);
            // i is the last index; the loop runs n from 0 to i inclusive, and an empty list skips
            // it entirely.
            i = FCtl.getCount() - 1;
            if (i >= 0)
            {
                n = -1;
                while (true)
                {
                    n = n + 1;
                    hl = 0;
                    if (AKID != null)
                    {
                        hl = AKID.length;
                    }

                    // && binds tighter than ||, so the test is (non-empty identifier and key IDs
                    // equal) or subject hashes equal; with no identifier, only the hash can match.
                    if ((hl > 0) && SBBufferUtils.compareContent(FCtl.getItems(n).getKeyID(), AKID) || SBBufferUtils.compareContent(FCtl.getItems(n).getSubjectMD5Hash(), h))
                    {
                        if (FCtl.getItems(n).getCert() == null)
                            downloadCert(FCtl.getItems(n));
                        if (FCtl.getItems(n).getCert() != null)
                        {
                            // Every matching item is added, not just the first, so Chain can gain
                            // several certificates; result is true if at least one was added.
                            Chain.add_2(FCtl.getItems(n).getCert());
                            result = true;
                        }
                    }

                    if (i <= n)
                        break;
                }

            }

        }
        finally {
            // The lock is released even if the lookup throws; exceptions outside the download
            // helpers reach the caller.
            FLock.done();
        }

        return result;
    }

    /**
     * Has nothing to initialise; the static block calls it only for form.
     */
    public static void fpc_init_typed_consts_helper() 
    {

    }

}
