/*
 * Two public boolean flags, both false on construction.
 */
package app.signing;

public class OptionFlags {
    public boolean
            verified,
            enabled;
}
