/*
 * Defines the base for report scripts: each holds a start and end time, parses one argument
 * string, then builds a report.
 */
package com.dorrerio.aar.core;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;

/**
 * The abstract base class for all aar generation scripts
 */
public abstract class AARScript
{
	public long startTime;
	public long endTime;
	
	public AARScript(long startTime, long endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public abstract JasperReportBuilder generate() throws Exception;
	/**
	 * Returning false makes the servlet skip generate.
	 */
	public abstract boolean parseArguments(String arguments) throws Exception;
}
