/*
 * Adds amount to total only when every bit of flag is set in mask.
 */
package app.signing;

final class FlagCounter {
   public int mask;
   public int total;

   public FlagCounter() {
   }

   public void addIfMasked(int flag, int amount) {
      if ((this.mask & flag) == flag) {
         this.total += amount;
      }

   }
}
