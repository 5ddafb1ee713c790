/*
 * Serves report requests by loading the class named in the script parameter, checking that it
 * extends AARScript, building it from startTime and endTime, and calling parseArguments with the
 * data parameter before generate. The built report is exported under the work path as pdf or docx,
 * chosen by output, and the response body is the written file's path. A missing script, a wrong
 * type, rejected arguments or an unsupported format give 400, and any exception gives 500.
 */
package com.dorrerio.aar.core;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;

/**
 * Servlet that runs a report script and exports the generated report
 */
public class autoAnalyzer extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final String className = "autoAnalyzer";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String script = request.getParameter("script");
		String format = "pdf";
		String output = request.getParameter("output");
		JasperReportBuilder report = null;

		System.out.println("data : " + request.getParameter("data"));

		try
		{
			if(script == null)
			{
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No script");
				return;
			}

			// Create a new generate object for the required script type
			Class<?> generateClass = Class.forName(script, false, autoAnalyzer.class.getClassLoader());
			// Loading without initialization and checking the type first means only AARScript
			// subclasses are ever constructed.
			if(!AARScript.class.isAssignableFrom(generateClass))
			{
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, script + " is no report script");
				return;
			}
			// A missing or non-numeric startTime or endTime makes parseLong throw, which ends in
			// the 500 response.
			Object generate = generateClass.getDeclaredConstructor(long.class, long.class).newInstance(Long.parseLong(request.getParameter("startTime")), Long.parseLong(request.getParameter("endTime")));

			// Get parseArguments and generate methods
			Method parseArguments = generateClass.getMethod("parseArguments", String.class);
			Method generateReport = generateClass.getMethod("generate");

			// Invoke parseArguments of the script with data
			if(((Boolean) parseArguments.invoke(generate, request.getParameter("data"))) == true)
			{
				// If arguments are parsable generate the report
				report = (JasperReportBuilder) generateReport.invoke(generate);
			}

			// The output parameter is used as the file extension; without one the report is a pdf
			if(output == null)
				output = format;
			// The file name carries the current millisecond: for example, output docx at time 123
			// gives report123.docx under webapps/AAE.
			String reportPath = Config.getWorkPath() + "/webapps/AAE/report" + Long.toString(System.currentTimeMillis()) + "."+ output;
			if(report != null)
			{
				if(output.equals("pdf"))
					report.toPdf(DynamicReports.export.pdfExporter(reportPath));
				else if(output.equals("docx"))
					report.toDocx(DynamicReports.export.docxExporter(reportPath));
			}
			// Nothing is written when the script rejects its arguments or the output is neither pdf nor docx
			if(!new File(reportPath).isFile())
			{
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No report for these arguments and output " + output);
				return;
			}
			System.out.println(reportPath);
			// On success the body is just the file path, not the report content.
			response.getWriter().print(reportPath);
		}
		catch (Exception ex)
		{
			Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
			// Exceptions thrown inside the script arrive here wrapped in InvocationTargetException
			// by Method.invoke.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No report: " + ex);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// POST is handled exactly like GET.
		doGet(request, response);
	}
}
