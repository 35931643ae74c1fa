/*
 * Stand-in for the analytics client (com.analytics.Analytics), an outside service that is not
 * rebuilt here: flush() would send the buffered events; this one has none to send.
 */
package com.analytics;

public class Analytics {

    public void flush() {
    }
}
