/*
 * Holds the shared Registry that Registry.getInstance sets lazily.
 */
package app.signing;

class SingletonHolder {
   public static Registry instance = null;
}
