/*
 * Stores an update date as text and as milliseconds.
 */
package dataformat;

public class UpdateTimeInfo {
    public String updateDate;
    public long updateDateTimeInMillis;
}
