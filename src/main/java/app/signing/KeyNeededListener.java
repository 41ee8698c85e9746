/*
 * Key requests, one for a named entry; reject[0] declines either.
 */
package app.signing;

public interface KeyNeededListener {
    void fireEntryKeyNeeded(String name, boolean[] reject);
    void fireKeyNeeded(boolean[] reject);
}
