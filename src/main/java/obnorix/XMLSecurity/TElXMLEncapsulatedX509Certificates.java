/*
 * Adds X.509 certificates to the PKI data list. addCertificate stores a certificate's binary form
 * as a new element. getCertificate parses an element's bytes into a certificate on first request
 * and caches it in FCerts at the same index. FCerts is returned as the parent's decoded cache, so
 * delete and insert keep it aligned. clear and Destroy free both the elements and the cached
 * certificates.
 */
package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;

public class TElXMLEncapsulatedX509Certificates extends TElXMLEncapsulatedPKIDataList
{
  protected ArrayList FCerts = new ArrayList();

  static
  {
    fpc_init_typed_consts_helper();
  }

  public final int addCertificate(TElX509Certificate cert, short version)
  {
      byte[] buff = null;
      TElXMLEncapsulatedPKIData pkidata = null;

      buff = cert.getCertificateBinary();
      // New elements come from createPKIData, which a subclass can override to change the element
      // type.
      pkidata = createPKIData(version);

      pkidata.setData(buff);
      // Encoding is set only when the version is not 1, because setEncoding throws for version 1;
      // code 1 is the DER URI.
      if (version != (short) 1)
        pkidata.setEncoding((short) 1);
      return this.add(pkidata) ;
  }

  @Override
  public void clear()
  {
      // The parent frees the elements first; then every non-null cached certificate is freed.
      super.clear();
      if (this.FCerts == null)
        return;

          for (int i = 0; i < this.FCerts.getCount(); i++)
          {
            if (this.FCerts.getItem(i) != null)
            {
              ((TElX509Certificate)this.FCerts.getItem(i)).Free();
              this.FCerts.setItem(i,null);
            }
          }
        this.FCerts.clear();
  }

  @Override
  protected ArrayList getDecodedCache()
  {
      return this.FCerts;
  }

  protected TElXMLEncapsulatedPKIData createPKIData(short version)
  {
      return new TElXMLEncapsulatedPKIData(version);
  }

  @Override
  public void Destroy()
  {
    this.clear();
    Object[] tmpRefParam = new Object[]{this.FCerts};
    SBUtils.freeAndNil(tmpRefParam);
    this.FCerts = (ArrayList)tmpRefParam[0];
    super.Destroy();
  }

  public final TElX509Certificate getCertificate(int index)
  {
      TElXMLEncapsulatedPKIData el = null;
      TElX509Certificate cert = null;
      Object[] tmpRefParam = null;
      byte[] tmpRefParam1 = null;
      int tmpRefParam2 = 0;

      if ((index < 0) || (this.getCount() <= index))
      {
        throw new EElXMLAdESError(724995, "Index out of bounds (%d).", Integer.valueOf(index));
      }
      // Pads the cache with nulls up to index: with one cached slot and index 3, three nulls are
      // added, so slot 3 exists.
      if (this.FCerts.getCount() <= index)
      {
        while (this.FCerts.getCount() <= index)
          this.FCerts.add_2(null);
      }

      // Certificates are parsed lazily from the encapsulated data and cached
      cert = (TElX509Certificate)this.FCerts.getItem(index);
      if (cert == null)
      {
        el = this.getPKIData(index);
        cert = new TElX509Certificate(null);
        try
        {
          tmpRefParam1 = el.getData();
          byte[] lengthSource = el.getData();
          tmpRefParam2 = (lengthSource != null) ? lengthSource.length : 0;
          // The whole data array is parsed; a null array is passed with length 0.
          cert.loadFromBuffer(tmpRefParam1, 0, tmpRefParam2);

          // The certificate is cached only after it loads without error.
          this.FCerts.setItem(index,cert);
        }
        catch (Throwable e)
        {
            // On a parse failure the new certificate is freed and the error rethrown, and the slot
            // stays null, so a later call parses again.
            tmpRefParam = new Object[]{cert};
            SBUtils.freeAndNil(tmpRefParam);
            throw e;
        }
      }

      // Returns the cached instance itself, which this list still owns and frees on clear.
      return cert;
  }

  public static void fpc_init_typed_consts_helper()
  {
      return;
  }

}
