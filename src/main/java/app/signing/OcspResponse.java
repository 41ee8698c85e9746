/*
 * Holds one parsed OCSP response together with the location it was taken from, and exposes its
 * responder, production time and basic encoding. Each constructor creates its own response object
 * and loads into it from a stream, file or byte range, or leaves it empty.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.TElOCSPResponse;

public class OcspResponse extends Item {
   protected TElOCSPResponse response;
   protected String sourceUrl;

   public OcspResponse(InputStream stream) {
      this.response = new TElOCSPResponse();

      CertLoader.loadOcspResponseFromStream(this.response, stream);
      this.sourceUrl = this.getSourceUrl();
   }

   /**
    * The file path doubles as the source location; the buffer constructor sets none.
    */
   public OcspResponse(String source) {
      this.response = new TElOCSPResponse();

      CertLoader.loadOcspResponseFromFile(this.response, source);
      this.sourceUrl = source;
   }

   public OcspResponse(byte[] buffer, int index,int count) {
      this.response = new TElOCSPResponse();

      CertLoader.loadOcspResponseFromBuffer(this.response, buffer, index, count);
   }

   public OcspResponse() {
      this.response = new TElOCSPResponse();
   }

   /**
    * Only another OcspResponse is accepted, otherwise throwInvalidObjectType; its content is
    * assigned into this object's own response, which stays the same instance, and its source
    * location is taken too.
    */
   @Override
   public void copyFrom(Item item) {

      boolean resp = (item instanceof OcspResponse);

      if(!( resp)) {
         CoreUtils.throwInvalidObjectType();
      }

      this.response.assign(( resp ? (OcspResponse)item : null).response);
      this.sourceUrl = ( resp ? (OcspResponse)item : null).sourceUrl;
   }

   public void setSourceUrl(String url) {
      this.sourceUrl = url;
   }

   public byte[] toBasicBytes() {
      return this.response.saveBasic();
   }

   @Override
   public Item newInstance() {
      return new OcspResponse();
   }

   public int getResponseCount() {
      return this.response.getResponseCount();
   }

   public String getResponderName() {
      return HashAlgorithms.rdnToDisplayName(this.response.getResponderID().getName());
   }

   public String getResponderDnString() {
      return this.response.getResponderID().getName().saveToDNString();
   }

   public String getProducedAtString() {
      return CoreUtils.dateToString(this.response.getProducedAt());
   }

   public String getSourceUrl() {
      return this.sourceUrl;
   }

   public TElOCSPResponse getResponse() {
      return this.response;
   }
}
