/*
 * Pairs each of five page timing metrics with a numeric id and a display label in seconds, read
 * back through getMetricId and getValue.
 */
package com.dorrerio.rum.aaer;

enum MetricName{

	ONLOAD(6, "OnLoad(Sec)"),
	PRT(18,		"Perceived Render Time(Sec)"),
	FBT(13, "First Byte Time(Sec)"),
	TTDL(17,"DOMContentLoaded(Sec)"),
	TTI(19, 	"DomInteractive(Sec)");


	private int metricId;
	private String value;

	private MetricName(int metricId, String value) {

		this.metricId = metricId;
		this.value = value;

	}

	public int getMetricId() {
		return metricId;
	}

	public String getValue() {
		return value;
	}
	
}
