/*
 * Asks a peer host to apply an operation to a study by requesting /cases/changestudyprp.jsp
 * through Dotcom, and can then release the local lock and ownership. -s, -o and -H are required,
 * -t and -c are forwarded to the peer, and -u triggers the unlock. A reply of "true" counts as
 * success. A "nosuchstudy" reply to a nuke drops the local child reference instead of failing, and
 * any other reply returns 1. The other methods describe the task to the scheduler: its print and
 * display text, DrWatson alerts on retries, a per-peer resource and a duplicate key.
 */
package cases;

import mellevex.dotcom.Dotcom;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class SetStudyPrp extends IMNetScript implements Collapsible {
  protected String getPeer(Properties params) {
    return params.getProperty("hostid");
  }

  protected boolean parseArguments(String[] args, Properties params) {
    if (null == args)
      return false;
    boolean bRet = true;

    try {
      // -u and -c are plain flags, while -s, -o, -H and -t each take an argument.
      GetOpt opt = new GetOpt(args, "cs:o:H:t:u");
      String option = null;

      while (null != (option = opt.getNextOption())) {
        if ("s".equals(option))
          params.setProperty("study", opt.getArgument());
        else if ("o".equals(option))
          params.setProperty("oper", opt.getArgument());
        else if ("H".equals(option))
          params.setProperty("hostid", opt.getArgument());
        else if ("t".equals(option))
          params.setProperty("timestamp", opt.getArgument());
        else if ("u".equals(option))
          params.setProperty("unlock", "true");
        else if ("c".equals(option))
          params.setProperty("completed", "true");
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
    String sOper = params.getProperty("oper");
    String sHost = params.getProperty("hostid");

    boolean bUnlock = "true".equals(params.getProperty("unlock"));
    boolean bCompleted = "true".equals(params.getProperty("completed"));

    String sTimestamp = params.getProperty("timestamp");

    if (sStudy == null || sOper == null || sHost == null) {
      Helper.ERRORLOG("SetStudyPrp", "Missing arguments: [" + sStudy + "/" + sOper + "/" + sHost + "]");
      return -3;
    }

    StringBuffer logParams = new StringBuffer();
    logParams.append("study=").append(sStudy);
    logParams.append("&oper=").append(sOper);
    // Only the timestamp is URL-encoded; the study and operation are appended unchanged.
    if (sTimestamp != null)
      logParams.append("&timestamp=").append(Helper.URLEncode(sTimestamp));

    if (bCompleted) {
      logParams.append("&completed=true");
    }

    Properties jobContext = null;
    // The job context is forwarded only when the task runs with a context.
    if (null != notificator) {
      jobContext = new Properties();
      notificator.addJobContextTo(jobContext);
    }

    // The default "false" means that a request which throws ends in the failure branch and returns
    // 1.
    String sAns = "false";
    try {
      sAns = Dotcom.getHttpPage(sHost, "/cases/changestudyprp.jsp", logParams.toString(), jobContext, null);
    }
    catch (Throwable t) {
      Helper.ERRORLOG("SetStudyPrp", Helper.throwable2String(t));
    }
    
    // For a nuke, "nosuchstudy" means the peer no longer holds the study. The child_<host>
    // reference is dropped and the task goes on as a success, including the unlock step.
    if ("nosuchstudy".equals(sAns) && "nuke".equals(sOper)) {
      Helper.INFOLOG("SetStudyPrp: changestudyprp.jsp returned 'nosuchstudy' for '" 
          + sOper + "': removing child_" + sHost + " reference");
      ReferenceCounter.removeReference("STUDYDIR", sStudy, "child_" + sHost);
    } else if (! "true".equals(sAns)) {
      Helper.ERRORLOG("SetStudyPrp", "remote operation [" + sOper + "] of " + sStudy + " on " + sHost + " FAILED");
      return 1;
    }

    if (bUnlock) {
      // Removes the r_<study> lock file under LOCK_VAR and ignores the result of the delete.
      File stlock = new File(IMEnvBase.getEnv("LOCK_VAR")+"/r_"+sStudy);
      if (stlock.exists())
        stlock.delete();

      try {
        StoreState ss = new StoreState(sStudy);
        ss.load();

        // Clear ownership only for studies that have dotcom devices
        String[] ldsdc = ss.getDotcomDevices();
        // The --owner no change is written only for studies that list dotcom devices; other
        // studies keep their ownership.
        if (null != ldsdc && ldsdc.length > 0) {
          Vector initParams = new Vector();
          initParams.add("--owner");
          initParams.add("no");
          ss.setMode(1);
          ss.modify(initParams);
        }
      }
      catch (IMException imle) {
        // This failure makes the task return 1 even though the remote operation succeeded.
        Helper.ERRORLOG("SetStudyPrp", "updating storestate.rec file for " + sStudy + " FAILED");
        iRet = 1;
      }
    }
    return iRet;
  }

  protected String toPrintString(Properties params) {
    String sStudy = params.getProperty("study");
    String sOper = params.getProperty("oper");
    String sHost = params.getProperty("hostid");
    boolean bUnlock = "true".equals(params.getProperty("unlock"));
    StringBuffer sBuf = new StringBuffer();

    sBuf.append("Setting dotcom property (" + sOper + ") of study " + sStudy + " on " + sHost);

    if (bUnlock)
      sBuf.append(" (with unlock)");
    return sBuf.toString();
  }

  protected DrWatson getWatsonMessage(Properties params, int retry, int iRet) {
    String sStudy = params.getProperty("study");
    String sOper = params.getProperty("oper");
    String sHost = params.getProperty("hostid");

    // Callers can override the default alert id and message through drWatsonId and
    // drWatsonMessage.
    String sDrWatsonID = params.getProperty("drWatsonId", "setstudyprp." + sStudy + "." + sOper + "." + sHost);
    String sDrWatsonMsg = params.getProperty("drWatsonMessage", "Setting study dotcom property [" + sOper + "] on " + sHost + " (" + sStudy + ")");

    // A return of -1 gives a single ".failed" alert. A positive return raises an alert only on
    // retries that are multiples of 10, so retry 20 uses an id ending in ".20". All other cases
    // return null.
    if (iRet == -1) {
      return new DrWatson(sDrWatsonID + ".failed", 1, 0, "FAILED: " + sDrWatsonMsg);
    }
    if (iRet > 0 && (retry % 10) == 0) {
      return new DrWatson(sDrWatsonID + "." + retry, 1, 0, "ERROR: " + sDrWatsonMsg + " [Retry #" + retry + "]");
    }
    return null;
  }

  protected String getDisplayName(Properties params) {
    return "Setting dotcom property for study on peer";
  }

  @Override
  protected String getProperty(String propname, Properties props) {
    if ("1PST".equals(propname))
      return props.getProperty("study", "Unknown study");
    if ("1PPE".equals(propname))
      return props.getProperty("hostid", "Unknown peer");
    return super.getProperty(propname, props);
  }

  protected List<String> getResources(Properties params) {
    ArrayList list = new ArrayList();
    String peerid = getPeer(params);
    // Every task aimed at the same peer names the same resource, "System.NET.Devices:<hostid>".
    list.add("System.NET.Devices:" + peerid);
    return list;
  }

  // Tasks for the same study, operation, peer and unlock flag are treated
  // as duplicates of each other.
  public TaskDuplicate getDuplicateID(Properties params) {
    // Unlock defaults to "false", so the key looks like "<study>_nuke_<host>_false". The timestamp
    // and completed flag are not part of the key.
    String sStudy = params.getProperty("study");
    String sOper  = params.getProperty("oper");
    String sHost  = params.getProperty("hostid");
    String sUnlock= params.getProperty("unlock", "false");

    return new TaskDuplicate(sStudy + "_" + sOper + "_" + sHost + "_" + sUnlock, 0);
  }

}
