/*
 * Removes one study by handing its UID to StudyRemover.nukeStudy. parseArguments maps -s to the
 * study, -H to a host to exclude, -u to the user and -c to an only-completed flag. runCommand
 * returns -3 when no study is given, 1 when nukeStudy reports false, and 0 otherwise. getProperty
 * supplies the study UID for the 1PST key.
 */
package cases;

import mellevex.dcprocessing.StudyRemover;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Syslog;

import java.util.Properties;

public class NukeStudy extends IMScript {
  /**
   * Generic script logger.
   */
  static Syslog genLogger = new Syslog("NukeStudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));

  protected boolean parseArguments(String[] args, Properties params) {
    if (null == args)
      return false;
    boolean bRet = true;

    try {
      GetOpt opt = new GetOpt(args, "cH:s:u:");
      String option = null;

      // An unknown option or a GetOpt error makes parsing fail, but options read before that point
      // stay set in params.
      while (null != (option = opt.getNextOption())) {
        if ("c".equals(option))
          params.setProperty("completed", "true");
        else if ("s".equals(option))
          params.setProperty("study", opt.getArgument());
        else if ("H".equals(option))
          params.setProperty("exceptHost", opt.getArgument());
        else if ("u".equals(option))
          params.setProperty("user", opt.getArgument());
        else
          bRet = false;
      }

      if (0 != opt.getError())
        bRet = false;
    }
    catch (Throwable t) {
      bRet = false;
    }

    return bRet;
  }

  protected int runCommand(Properties params, int logfd, IMScriptContext notificator) {
    int iRet = 0;

    String sStudy = params.getProperty("study");
    String exceptHost = params.getProperty("exceptHost");
    String user = params.getProperty("user");

    // The flag is true only when -c was given.
    boolean bOnlyCompleted = "true".equals(params.getProperty("completed"));

    if (null == sStudy) {
      genLogger.syslog(3, "Missing argument: Study Instance UID");
      return -3;
    }

    if (!StudyRemover.nukeStudy(notificator, sStudy, exceptHost, user, bOnlyCompleted)) {
      iRet = 1;
    }
    return iRet;
  }

  protected String getDisplayName(Properties params) {
    return "Nukes study from the entire hierarchy";
  }

  @Override
  protected String getProperty(String propname, Properties props) {
    // Falls back to "Unknown study" when no -s was given.
    if ("1PST".equals(propname))
      return props.getProperty("study", "Unknown study");
    return super.getProperty(propname, props);
  }
}
