/*
 * Holds report thresholds as mutable public statics with defaults, so any code can change them at
 * run time.
 */
package com.dorrerio.rum.aaer;

public class AARConfig {
	public  static long DURATION_THRESHOLD = 0; //config static variable

    public  static long FBT_REQSTART_DIFF_THRESHOLD = 0; //config static variable
    
    public  static long OVERALL_DOMAIN_HD_THRESHOLD = 20; //config static variable
    public  static long DOMAIN_HIGHDURATION_THRESHOLD = 50; //config static variable

    public  static long SAMPLE_SIZE_THRESHOLD = 20; //config static variable

    /**
     * Declared int, while the other thresholds are long.
     */
    public  static int RESOURCE_MIN_PAGE_VIEW_PCT=20;
}
