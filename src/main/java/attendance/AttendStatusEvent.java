/*
 * An immutable event holding one integer status, assigned once in the constructor and read through
 * the public final field.
 */
package attendance;

/**
 * Posted when the attendance status should be refreshed.
 */
public class AttendStatusEvent {
    public final int status;

    public AttendStatusEvent(int status) {
        this.status = status;
    }
}
