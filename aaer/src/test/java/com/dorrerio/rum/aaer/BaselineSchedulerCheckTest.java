/*
 * Runs BaselineSchedulerCheck in its own process against a throwaway work directory, then reads
 * back the scheduler's task file to see what it registered. The check reads nv.rum.auto_baseline
 * from webapps/sys/aar.properties. It turns the value into a cron-style task that runs
 * BaselineGeneration, or removes the task when the value is off. The work directory's last name
 * decides which scheduler service script the check calls.
 */
package com.dorrerio.rum.aaer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/**
 * The scheduler registration of the baseline task, against the scheduler's stand-ins (the tool in
 * the work directory, the script installed as /etc/init.d/scheduler).
 */
public class BaselineSchedulerCheckTest
{
  /**
   * The scheduler's rows after a check with nv.rum.auto_baseline set to the value.
   */
  private static List<String> check(Path work, String autoBaseline) throws Exception
  {
    Path settings = work.resolve("webapps/sys/aar.properties");
    // The settings file is overwritten on every call, so one work directory can serve several
    // values in a row.
    Files.writeString(settings, "nv.rum.auto_baseline=" + autoBaseline + "\n");
    TestWork.run(work, work, "com.dorrerio.rum.aaer.BaselineSchedulerCheck");
    // One row per task: fields joined by '|', ending with the cron schedule.
    return Files.readAllLines(work.resolve("webapps/scheduler/bin/nsi_schedular_tasks"));
  }

  /**
   * A work path /tmp/<new folder>/name, with the scheduler's tool.
   */
  private static Path work(String name) throws Exception
  {
    // The folder sits under /tmp and name becomes the last path element, which is what the check
    // reads to pick the scheduler.
    Path work = Files.createTempDirectory(Paths.get("/tmp"), "scheduler").resolve(name);
    Files.createDirectories(work.resolve("webapps/sys"));
    Files.createDirectories(work.resolve("webapps/scheduler/bin"));
    // The check needs the admin tool in place under webapps/scheduler/bin; the task file it reads
    // back lives in the same folder.
    Files.copy(TestWork.REPO.resolve("stubs/scheduler/nsi_schedular_admin"), work.resolve("webapps/scheduler/bin/nsi_schedular_admin"));
    return work;
  }

  @Test
  public void theTaskFollowsTheSetting() throws Exception
  {
    // a work path like /home/<user>/work, whose scheduler is /etc/init.d/scheduler
    Path work = work("work");
    String command = "java -cp \"" + work + "/webapps/netvision/WEB-INF/lib/*\" com.dorrerio.rum.aaer.BaselineGeneration";

    List<String> daily = check(work, "daily");
    // daily runs at 02:00 every day and weekly at 02:00 on day 6 of the week. Each check replaces
    // the row rather than adding one, and off leaves the file empty.
    assertEquals(List.of("1|nv_auto_baseline|aggParser|" + command + "|0 2 * * *"), daily);
    List<String> weekly = check(work, "weekly");
    assertEquals(List.of("1|nv_auto_baseline|aggParser|" + command + "|0 2 * * 6"), weekly);
    assertEquals(List.of(), check(work, "off"));
  }

  @Test
  public void aControllersWorkPathReloadsThatControllersScheduler() throws Exception
  {
    // a work path like /home/<user>/<controller>, whose scheduler this machine does not have
    Path work = work("controller7");
    Files.writeString(work.resolve("webapps/sys/aar.properties"), "nv.rum.auto_baseline=daily\n");
    TestWork.Run run = TestWork.run(work, work, "com.dorrerio.rum.aaer.BaselineSchedulerCheck");
    // For "controller7" the check calls the scheduler script suffixed with that name. That script
    // does not exist here, so starting it fails with Java's "Cannot run program" message.
    assertTrue(run.output(), run.output().contains("Cannot run program \"/etc/init.d/scheduler_controller7\""));
  }
}
