/*
 * Carries an int type and a long value; value stays 0 unless assigned.
 */
package unnamed;

public class LiveEvent {
    public int type;
    public long value;

    public LiveEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getValue() {
        return value;
    }
}
