/*
 * Holds a timestamp, a parent record set, a ClaimInfo payload and a flag as plain mutable fields;
 * only the payload and the flag can be read back, and a new entry starts at zero, null, null and
 * false.
 */
package app.signing;

class TimedEntry {

    protected long timestamp;
    protected SyncRecordSet parent;
    protected ClaimInfo payload;
    protected boolean flagged;

    public ClaimInfo getPayload() {
        return this.payload;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void setParent(SyncRecordSet value) {
        this.parent = value;
    }

    public void setPayload(ClaimInfo value) {
        this.payload = value;
    }

    public void setFlagged(boolean value) {
        this.flagged = value;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /** Default constructor. */
    public TimedEntry() {
        this.timestamp = 0;
        this.parent = null;
        this.payload = null;
        this.flagged = false;
    }

}
