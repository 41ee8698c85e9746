/*
 * List of OcspResponse items: createItem and createEmpty supply the matching types, and copyFrom
 * refuses any other list type before the base copy runs.
 */
package app.signing;

public class OcspResponseList extends BaseItemList {
   @Override
   public BaseItemList createEmpty() {
      return new OcspResponseList();
   }

   @Override
   public void copyFrom(BaseItemList list) {

      boolean resp = (list instanceof OcspResponseList);
      if(!( resp)) {
         CoreUtils.throwInvalidObjectType();
      }

      super.copyFrom(list);
   }

   @Override
   public Item createItem() {
      return new OcspResponse();
   }

   /**
    * Returns null if the item at index is not an OcspResponse.
    */
   protected OcspResponse getResponseAt(int index) {
      Object item = this.fetch(index);
      return (item instanceof OcspResponse) ? (OcspResponse)item : null;
   }

   public OcspResponse getResponse(int index) {
      return this.getResponseAt(index);
   }
}
