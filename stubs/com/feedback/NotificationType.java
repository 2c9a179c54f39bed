/*
 * Stand-in for the feedback SDK's NotificationType: only the value the app uses.
 */
package com.feedback;

public enum NotificationType {
	NotificationBar
}
