/*
 * Passphrase requests answered through params, plus progress; reject[0] declines or stops.
 */
package app.signing;

public interface KeyPassphraseListener {
    void fireKeyPassphraseNeeded(String command, String extra, boolean direction, String[] params, boolean[] reject);
    void fireProgress(long current, long total, boolean[] reject);
}
