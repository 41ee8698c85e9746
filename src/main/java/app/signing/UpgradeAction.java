package app.signing;

/**
 * How an existing CAdES signature is extended: upgraded to a level, timestamped, or archived
 * (baseline or extended).
 */
public enum UpgradeAction {
    cuaUpgrade,
    cuaTimestamp,
    /**
     * The two archive actions differ only in baseline or extended form.
     */
    cuaArchiveBaseline,
    cuaArchiveExtended
}
