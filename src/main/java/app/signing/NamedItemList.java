/*
 * Holds a list of PgpKeyInfo items on top of BaseItemList. createItem and createEmpty supply the
 * concrete item and list types, getItem and getEntry cast stored items back to PgpKeyInfo, and
 * findByName searches the items one by one by key id.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public class NamedItemList extends BaseItemList {
   public PgpKeyInfo getEntry(int itemIndex) {
      return this.getItem(itemIndex);
   }

   @Override
   public BaseItemList createEmpty() {
      return new NamedItemList();
   }

   /**
    * Returns the first item whose getKeyId matches name through SBStrUtils.stringEquals with its
    * flag set to true, or null when nothing matches; with an empty list the loop never runs and
    * null is returned.
    */
   public PgpKeyInfo findByName(String name) {
      int i = 0;
      int count = this.count();
      if (i <= count - 1) {
         while (true) {
            if (SBStrUtils.stringEquals(this.getItem(i).getKeyId(), name, true)) {
               return this.getItem(i);
            }

            if (i == count - 1) {
               break;
            }

            i++;
         }
      }

      return null;
   }

   @Override
   public void copyFrom(BaseItemList source) {
      // Only another NamedItemList is accepted as a source; anything else goes to
      // CoreUtils.throwInvalidObjectType before the base copy runs.
      if (!(source instanceof NamedItemList)) {
         CoreUtils.throwInvalidObjectType();
      }

      super.copyFrom(source);
   }

   @Override
   public Item createItem() {
      return new PgpKeyInfo();
   }

   public PgpKeyInfo getItem(int index) {
      return (PgpKeyInfo)this.fetch(index);
   }
}
