package app.signing;

/**
 * The name under which the PGP keyring component takes the keyring manager's (empty) set of callbacks.
 */
public interface ComponentEvents extends KeyringManagerEvents {
}
