package mellevex.dotcom.multihub;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.ObsoleteStudyTraversal;
import mellevex.dotcom.SetOwnerTraversal;
import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.MessageBox;
import mellevex.util.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

/**
 * This class is able to runs the system lock, object copy and other command in a correcttion script.
 * 
*/

public class CorrectionTool 
{
  
  /** Prints a javascript code
   * @param out JSP writer
   * @param script JavaScript code
   */
  public static void printJS(JspWriter out, String script) throws IOException
  { 
    out.println("<script language=\"JavaScript\">");
    out.println(script);
    out.println("</script>");
    // Flushing sends each script to the browser at once, so the progress bar updates while the
    // later steps still run.
    out.flush();
  }  
  
  /** This method displays a next step in a progress bar.
   * @param out JSP writer
   * @param stepName step name
   */
  public static void nextStep(JspWriter out, String stepName) throws IOException
  {
    printJS(out, "changeStyleColor('"+stepName+"', 'black');");
  }

  /** This method evaluates an operation's result.
   * @param out JSP writer
   * @param result result
   * @param backAction back button action
   * @param resultField progress bar result field
   * @return status (true - ok, false - fail)
   */  
  public static boolean checkResult(JspWriter out, MessageBox result, String backAction, String resultField) throws IOException
  {
    // A null result means the step succeeded. Any other value prints the message, a back button
    // and the closing page tags, so a caller getting false must write nothing more to the page.
    if (result==null) // ok
    {
      printJS(out, "writeTD('"+resultField+"','<span class=FontOK>OK</span>');");
      return true;
    }
    else
    {
       printJS(out, "writeTD('"+resultField+"','<font color=red>FAILED</font>');");           
       result.addButton(new Button(backAction, "BUTTON_BACK", "BUTTON_BACK_TITLE"));
       result.print(out);
       out.println("</CENTER></BODY></HTML>");
       return false;
    }
  }
  
  /** This method system locks the study. 
   * @param study study data
   * @param imsession currently logged user's data
   * @return null of operation is successfull, messagebox otherwise
   */
  public static MessageBox systemLock(StudyComparator study, IMSession imsession) 
  {  
    Vector _errorDevices = new Vector();
    String title = LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_LOCK_ERROR_TITLE");
 
    try 
    {
      // A true return means every device took the lock. On false the lock call is expected to have
      // filled _errorDevices, which the message below reports.
      if (study.lock("Break", imsession._sid, true, imsession, _errorDevices))
        return null;
    } 
    catch (Throwable e)
    { 
      // Any throwable from the lock attempt gives one generic message without the device list.
      MessageBox message = new MessageBox(title, "60%");
      message.setMessage("<H2><BR>"+LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_LOCK_ERROR_MSG")+"<BR><BR></H2>");
      return message;
    }

    StringBuffer messageBuffer = new StringBuffer();
    messageBuffer.append("<H2>");

    Iterator it = _errorDevices.iterator();
    while (it.hasNext()) 
    {
      // Each entry is a Properties holding the failed device's name under "DEVICE". An empty list
      // still gives a box, with no device lines.
      Properties props = (Properties) it.next();
      String device2 = props.getProperty("DEVICE"); 
      messageBuffer.append("<BR>"+ LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_LOCK_ERROR_DEVICE",new Format[]{null}, new Object[]{device2}, false) + "<P>\n");       
    }
    messageBuffer.append("</H2>");
    MessageBox result = new MessageBox(title, "60%");
    result.setMessage(messageBuffer.toString());
    return result;
  }  

  /** This method fetches a study's objects from an arbitrary device.
   * @param file destination data
   * @param study study name
   * @param session session name
   * @param source source device's name
   * @param copyObjects copy DICOM objects
   * @param copyReport copy report
   * @param exceptObjects except DICOM objects
   * @param newPatientId new patient id.
   * @param newPatientName new patient name.
   * @return null of operation is successful, messagebox otherwise
   */
  public static MessageBox getObjectsFrom(File file, String study, String session, String source, boolean copyObjects, boolean copyReport, Set<ObjectData> exceptObjects, String newPatientId, String newPatientName) 
  {  
    StringBuffer param = new StringBuffer();
    param.append("cStudy=").append(Helper.URLEncode(study));
    param.append("&cSession=").append(Helper.URLEncode(session));
    param.append("&cShortcuts=true");
    if (copyReport) param.append("&cReport=true");
    // Excepted objects only apply when images are copied. With copyObjects false, exceptObjects is
    // ignored.
    if (copyObjects) 
    {
      param.append("&cImages=true");
      if (exceptObjects!=null)
      {            
        Iterator objectsIter = exceptObjects.iterator();
        while (objectsIter.hasNext()) 
        {       
          String objectName = ((ObjectData) objectsIter.next()).getName();
          param.append("&cExcept=").append(Helper.URLEncode(objectName));    
        }
      }
    }
    if (newPatientId!=null) param.append("&cUser=").append(Helper.URLEncode(newPatientId));
    if (newPatientName!=null) param.append("&cTarget=").append(Helper.URLEncode(newPatientName));

    try 
    {                      
      Helper.DEBUG("CorrectionTool.getObjects runs, device: "+source);
      // The request goes to the next server on the route towards source. When that is a different
      // server, cEndDevice tells it where the request should end up.
      String neighbourDevice = DotcomConfig.getConfig().getServerNameTowards(source);
      Helper.DEBUG("CorrectionTool.getObjects runs, neighbourDevice: "+neighbourDevice);
      
      if (!source.equals(neighbourDevice)) 
        param.append("&cEndDevice=").append(Helper.URLEncode(source));
        
      Dotcom.getHttpPage(file, neighbourDevice, "/dotcom/getObjects.jsp", param.toString(), null, null);
          
      // The page call is expected to write its response into file. No file at all counts as a
      // failure.
      if (!file.exists())
      {
         Helper.DEBUG("CorrectionTool.getObjects, data file not exists: "+file); 
         throw new IMException("Objects file does not exist");
      }
     
      // An empty response counts as success: the study had nothing to send for the chosen options.
      if (file.length()==0)
      {
        Helper.DEBUG("CorrectionTool.getObjects, data file is empty: "+file);
        return null;
      } 
      // "tar tzf" lists a gzipped tar archive. A non-zero exit means the data cannot be unpacked
      // later, so the step fails.
      if (Helper.runCommandEx(new String[]{"tar", "tzf", file.getAbsolutePath()}, null).getExitCode() != 0)
      {
        Helper.DEBUG("CorrectionTool.getObjects, data file is not a valid tar file: "+file);
        throw new IMException(file.getAbsolutePath()+" is not a valid tar file");
      } 
      
      Helper.DEBUG("CorrectionTool.getObjects, data file is OK: "+file);
      return null;      
    } 
    catch (Throwable e)
    {
      String title = LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_GET_OBJECTS_ERROR_TITLE");
      MessageBox messageBox = new MessageBox(title, "60%");
      
      StringBuffer buffer = new StringBuffer(512);      
      buffer.append("<H2><BR>");
      buffer.append(LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_GET_OBJECTS_ERROR_MSG", new Format[]{null}, new Object[]{source}, false));
      // The stack trace goes inside an HTML comment, so it shows in the page source but not on
      // screen.
      buffer.append("<BR><BR></H2>\n<!-- \n").append(Helper.throwable2String(e)).append("\n-->\n");
      messageBox.setMessage(buffer.toString());
      return messageBox;
    }
  }

  /** This method set's study owner to an arbitrary user.
   * @param session currently logged user's data
   * @param newOwner new study's owner
   * @param study study 
   * @return null of operation is successful, messagebox otherwise
   */
  public static MessageBox setOwnerTo(IMSession session, String newOwner, String study)
  {
    try 
    {
      SetOwnerTraversal setOwnerTraversal = new SetOwnerTraversal(study, newOwner);
      // Any throwable from the traversal becomes a message naming newOwner. A normal return means
      // the owner was set.
      setOwnerTraversal.doAndCall(session);
    } 
    catch (Throwable e) 
    {
      String title = LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_SET_OWNER_ERROR_TITLE"); 
      MessageBox message = new MessageBox(title, "60%");
      
      StringBuffer buffer = new StringBuffer(512);      
      buffer.append("<H2><BR>");
      buffer.append(LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_SET_OWNER_ERROR_MSG", new Format[]{null}, new Object[]{newOwner}, false));
      buffer.append("<BR><BR></H2>\n<!-- \n").append(Helper.throwable2String(e)).append("\n-->\n");
      message.setMessage(buffer.toString());
      return message;
    }
    return null;
  }
  
  /** This method put's DICOM and report objects into study. 
   * @param destination study name
   * @param request DICOM and report objects
   * @return null of operation is successful, messagebox otherwise
   */
  public static MessageBox putObjectsTo(String destination, MultipartRequest request)
  {
    String result = null;
    StringBuffer resultBuffer = new StringBuffer();
    try 
    {
      String neighbourDevice = DotcomConfig.getConfig().getServerNameTowards(destination);
      // As in getObjectsFrom, cEndDevice is only added when the upload passes through another
      // server first.
      if (!destination.equals(neighbourDevice)) 
        request.addParam("cEndDevice", destination, 0);     
        
      result = Dotcom.getMultipartHttpPage(neighbourDevice, "/dotcom/putObjects.jsp", request, null, null);
      // The raw response is kept before the check, so a failure message carries it in an HTML
      // comment. If the call itself throws, the buffer stays empty.
      resultBuffer.append( "\n<!--"+result+"-->\n");
      // Success needs the exact marker "#RESULT: OK" followed by a newline. A null result or any
      // other text is treated as failure.
      if (result == null || result.indexOf("#RESULT: OK\n") == -1) 
      {
         throw new IMException("Result failed");
      } 
    } 
    catch (Throwable e) 
    {
      String title = LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_PUT_OBJECTS_ERROR_TITLE");
      
      MessageBox messageBox = new MessageBox(title, "60%");
      StringBuffer buffer = new StringBuffer(512);      
      buffer.append("<H2><BR>");
      buffer.append(LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_PUT_OBJECTS_ERROR_MSG", new Format[]{null}, new Object[]{destination}, false));
      buffer.append("<BR><BR></H2>").append(resultBuffer);
      messageBox.setMessage(buffer.toString());
      return messageBox;
    }
    return null;
  }
  
  /** This method makes old study status to "Obsolete" and create a new one.
   * @param imsession currently logged user's data
   * @param session study name
   * @param app study session name
   * @param images array of image UIDs, except them
   * @param user new patient id
   * @param target new patient name
   * @return null of operation is successful, messagebox otherwise
   */
  public static MessageBox obsoleteStudy(IMSession imsession, String session, String app, Set<String> images, String user, String target) 
  {  
    String result = null;
    try 
    {
      result = new ObsoleteStudyTraversal(session,app, user, target,images).doAndCall(imsession);
      // Here the rule is reversed from putObjectsTo. Any output without "#RESULT: ERROR" counts as
      // success, and only null or that marker fails.
      if (result == null || result.indexOf("#RESULT: ERROR")!=-1)               
        throw new IMException("Result failed");
    } 
    catch (Throwable e) 
    {
      Helper.ERRORLOG("obsoleteStudy exception:"+Helper.throwable2String(e));
      String title = LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_OBSOLETE_ERROR_TITLE");
      MessageBox messageBox = new MessageBox(title, "60%");
      
      StringBuffer buffer = new StringBuffer(512);      
      buffer.append("<H2><BR>");
      
      buffer.append(LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_OBSOLETE_ERROR_MSG"));
      // Holds the traversal's raw output, or null when it threw before returning.
      buffer.append("<BR><BR></H2>\n<!-- \n").append(result).append("\n-->\n");
      messageBox.setMessage(buffer.toString());
      return messageBox;
    }
    return null;
  }


  
}
