/*
 * Keeps one scheduler task for automatic baseline generation in step with the nv.rum.auto_baseline
 * setting. taskCheck lists the scheduler's tasks through nsi_schedular_admin and deletes each task
 * whose name and command match the baseline job. It then adds a fresh task on a daily or weekly
 * cron schedule when the setting asks for one. When anything was deleted or added, it reloads the
 * scheduler through the init script chosen from the work path. main only calls taskCheck.
 */
package com.dorrerio.rum.aaer;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class BaselineSchedulerCheck {

  private static final String className = "BaselineSchedulerCheck";

  private static final String pathName = System.getenv("NS_WDIR");

  /**
   * Both strings run the same class. commandBaseline carries outer quotes and escaped inner quotes
   * so that, inside the bash -c line built for the add, it stays one -c argument.
   * commandBaselineComp is the unquoted form compared with column 3 of each listing row.
   */
  private static final String commandBaseline = "\"java -cp \\\"" + pathName + "/webapps/netvision/WEB-INF/lib/*\\\" com.dorrerio.rum.aaer.BaselineGeneration\"";
  private static final String commandBaselineComp = "java -cp \"" + pathName + "/webapps/netvision/WEB-INF/lib/*\" com.dorrerio.rum.aaer.BaselineGeneration";

  //check for baseline entry in scheduler and delete and insert depending upon changes
  public static void taskCheck() throws SQLException, IOException {
    Log.debugLog(className, "taskCheck", "", "", "INSIDE TASKCHECK");
    String binPath = System.getenv("NS_WDIR") + "/webapps/scheduler/bin";
    String queryList = "nsi_schedular_admin -o show";
    String queryDelete = "nsi_schedular_admin -o delete -i";
    String name = "nv_auto_baseline";
    String type = "aggParser";
    String queryAdd = "nsi_schedular_admin -o add";
    String schedulerPath;
    // For "/home/dorrerio/work" the split gives ["", "home", "dorrerio", "work"], so index 3 is
    // "work". Any other name there is a controller's, whose scheduler script carries that name. A
    // path with fewer than three segments throws ArrayIndexOutOfBoundsException.
    String pathSingleOrMulti = Config.getWorkPath().split("/")[3];
    if (pathSingleOrMulti.equalsIgnoreCase("work")) {
      schedulerPath = "/etc/init.d/scheduler";
    } else
      schedulerPath = "/etc/init.d/scheduler_" + pathSingleOrMulti;
    String schedulerReload = "";
    boolean deleted = false;

    // Stays "off" only when getValue throws; a null return would make the switch below throw
    // NullPointerException, as switching on a null String does.
    String autoBaseline = "off";
    try {
      autoBaseline = Config.getValue("nv.rum.auto_baseline");
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    Runtime runtime = Runtime.getRuntime();
    // This exec(String) form splits the command on whitespace and runs it without a shell.
    Process process = runtime.exec(binPath + "/" + queryList);

    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String row = "";
    System.out.println(commandBaselineComp);
    while ((row = in.readLine()) != null) {
      try {
        Log.debugLog(className, "taskCheck", "", "", " update scheduler status:" + row);

        // Column 0 is taken as the numeric task id, 1 as the name and 3 as the command. A row with
        // fewer than four fields or a non-numeric id throws, is caught below and skipped, so
        // header or blank lines do not end the loop.
        String col[] = row.split("\\|");
        // Every matching row is deleted, so duplicate baseline tasks are all removed before at
        // most one is added back.
        if (col[1].equalsIgnoreCase(name) && col[3].equalsIgnoreCase(commandBaselineComp)) {
          int id = Integer.parseInt(col[0]);

          Log.debugLog(className, "taskCheck", "", "", binPath + "/" + queryDelete + " " + id);
          System.out.println(binPath + "/" + queryDelete + " " + id);

          Process process1 = runtime.exec(binPath + "/" + queryDelete + " " + id);
          // Set before the delete's output is read, so the reload below runs even when the delete
          // prints an error.
          deleted = true;
          BufferedReader in1 = new BufferedReader(new InputStreamReader(process1.getInputStream()));
          String line = "";
          while ((line = in1.readLine()) != null) {
            System.out.println("DELETE OPERATION MSG" + line);
            Log.debugLog(className, "taskCheck", "", "", "DELETE OPERATION MSG" + line);
          }
        }
      } catch (Exception e) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
        System.out.println("SCHEDULER IS EMPTY");
        Log.debugLog(className, "taskCheck", "", "", "SCHEDULER IS EMPTY");
      }
    } // for reading the input from console

    switch (autoBaseline) {
      case "daily": {
        System.out.println("nv.rum.auto_baseline" + autoBaseline);
        // The cron expression "0 2 * * *" fires at 02:00 every day; the weekly case uses "0 2 * *
        // 6", which is 02:00 on Saturdays.
        String command = binPath + "/" + queryAdd + " -n " + name + " -t " + type + " -T " + "\"0 2 * * *\"" + " -c " + commandBaseline;
        System.out.println(command);
        Log.debugLog(className, "taskCheck", "", "", command);
        // Run through bash -c so the quotes group the cron expression and the command into single
        // arguments; exec(String) would split them at every space.
        Process process1 = runtime.exec(new String[]{"bash", "-c", command});
        BufferedReader in1 = new BufferedReader(new InputStreamReader(process1.getInputStream()));
        String line = "";
        while ((line = in1.readLine()) != null) {
          System.out.println("TASK ADDED DAILY STATUS:" + line);
          Log.debugLog(className, "taskCheck", "", "", "TASK ADDED DAILY STATUS:" + line);
        }
        break;
      }
      case "weekly": {
        System.out.println("nv.rum.auto_baseline" + autoBaseline);
        String command = binPath + "/" + queryAdd + " -n " + name + " -t " + type + " -T " + "\"0 2 * * 6\"" + " -c " + commandBaseline;
        System.out.println(command);
        Log.debugLog(className, "taskCheck", "", "", command);
        Process process1 = runtime.exec(new String[]{"bash", "-c", command});
        BufferedReader in1 = new BufferedReader(new InputStreamReader(process1.getInputStream()));
        String line = "";
        while ((line = in1.readLine()) != null) {
          System.out.println("WEEKLY INSERTION STATUS:" + line);
          Log.debugLog(className, "taskCheck", "", "", "TASK ADDED WEEKLY STATUS:" + line);
        }
        break;
      }
      case "off": {
        System.out.println("nv.rum.auto_baseline" + autoBaseline);
        Log.debugLog(className, "taskCheck", "", "", "nv.rum.auto_baseline" + autoBaseline);
        break;
      }
      // The switch is case-sensitive, so a value such as "Daily" lands here and adds no task.
      default: {
        System.out.println("WRONG Keyword nv.rum.auto_baseline" + autoBaseline);
        Log.debugLog(className, "taskCheck", "", "", "WRONG Keyword nv.rum.auto_baseline" + autoBaseline);
        break;
      }
    }
    // The scheduler is reloaded after an add or a delete, and only then.
    if (deleted || autoBaseline.equals("daily") || autoBaseline.equals("weekly")) {
      schedulerReload = schedulerPath + " update";
      Process schedulerprocess = Runtime.getRuntime().exec(schedulerReload);
      BufferedReader bs = new BufferedReader(new InputStreamReader(schedulerprocess.getInputStream()));
      String line = "";
      while ((line = bs.readLine()) != null) {
        System.out.println(line);
        Log.debugLog(className, "taskCheck", "", "", "update scheduler status" + line);
      }
    }
  }

  public static void main(String as[]) throws SQLException, IOException {
    taskCheck();
  }

}
