/*
 * Lists the two promotion kinds whose announcements AnnouncementActivity can show.
 */
package ua.midalor.android.app;

public enum AnnouncementType {
    ECONOMY,
    SEVEN_DAYS
}
