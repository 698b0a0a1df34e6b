package com.alvevia.bestvideodownloader.app;

/**
 * Holds the tracker target enum used for tracking.
 */
public class AnalyticsTrackers
{
    /**
     * Identifies the tracker used for tracking.
     */
    public enum Target
    {
        /**
         * APP is the only target.
         */
        APP
    }
}
