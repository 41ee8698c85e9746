package obnorix.PKIPDF;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.PDF.TElPDFIndirect;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler
{
protected TElSignedCMSMessage FCMS;
protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
/* Collects revocation info for the given certificate, the signer of the first signature,
   the signers of its timestamps and the signers of its countersignatures. */
protected final void validateChainAndCollectRevocationInfo(TElX509Certificate cert)
{
TElX509Certificate signingCert;
int i1;
int i2;
// Cleared first so the result describes only this call; entries from an earlier validation never
// carry over.
FCollectedRevocationInfo.clear();
// With no signatures nothing is collected, and getSignature(0) below is only reached when at least
// one exists.
if (FCMS.getSignatureCount() >= 1)
{
if (cert != null)
collectSingleRevocationInfo(FCMS, cert, null, null, null, null);
signingCert = getSigningCertificate(FCMS.getSignature(0), FCMS.getCertificates());
if (signingCert != null)
collectSingleRevocationInfo(FCMS, signingCert, null, null, null, null);
i1 = -1;
// Count minus one is the last index; a count of zero gives -1, so the do-while loop, which always
// runs once, is skipped.
i2 = FCMS.getSignature(0).getTimestampCount() - 1;
if (i2 >= 0)
{
do {
i1++;
// A timestamp without signatures has no signer to check, and getSignature(0) on it is not reached.
if (FCMS.getSignature(0).getTimestamp(i1).getSignatureCount() > 0)
{
signingCert = getSigningCertificate(FCMS.getSignature(0).getTimestamp(i1).getSignature(0), FCMS.getSignature(0).getTimestamp(i1).getCertificates());
if (signingCert != null)
collectSingleRevocationInfo(FCMS, signingCert, null, null, null, null);
}
} while (!(i2 <= i1));
}
i1 = -1;
i2 = FCMS.getSignature(0).getCountersignatureCount() - 1;
if (i2 >= 0)
{
do {
i1++;
// Countersigners are looked up in the outer message's certificates, while timestamp signers use
// each timestamp's own set.
signingCert = getSigningCertificate(FCMS.getSignature(0).getCountersignature(i1), FCMS.getCertificates());
if (signingCert != null)
collectSingleRevocationInfo(FCMS, signingCert, null, null, null, null);
} while (!(i2 <= i1));
}
}
}
/* Walks up the parent chain and marks the nearest indirect object for the xref table. */
public static final void updateUpperIndirect(SBPAdESNestedVars.Var ctx, TElPDFObject obj)
{
TElPDFIndirect indirectObject;
while (obj != null)
{
if (obj instanceof TElPDFIndirect)
{
indirectObject = (TElPDFIndirect)obj;
indirectObject.xrefAdd();
break;
}
// An object that is its own parent would repeat forever, so the walk stops there.
if (obj.getParent() == obj)
break;
obj = obj.getParent();
}
}
/* Returns the uppercase hex hash of the signature value. */
public static final String getSignatureVRIKey(SBPAdESNestedVars.Var ctx)
{
String result;
byte[] hash;
TElHashFunction hashFunc;
result = "";
hash = new byte[0];
hashFunc = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
try
{
// A null signature is hashed as zero bytes instead of reading its length.
hashFunc.update(ctx.self.FSignature, 0, (ctx.self.FSignature != null) ? ctx.self.FSignature.length : 0);
hash = hashFunc.finish();
result = SBStrUtils.stringToUpperInvariant(SBBufferUtils.binaryToString(hash));
return result;
}
finally
{
{Object[] tempVar0 = {hashFunc};
// Releasing in finally frees the hash object and buffer on both normal return and exception.
SBUtils.freeAndNil(tempVar0);
hashFunc = ((TElHashFunction)tempVar0[0]);}
{byte[][] tempVar0 = new byte[][]{hash};
SBUtils.releaseArray(tempVar0);
hash = (byte[])(tempVar0[0]);}
}
}
}
