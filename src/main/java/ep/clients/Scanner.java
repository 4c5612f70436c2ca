package ep.clients;

import javax.swing.JTextArea;

/**
 * The scanner client, as far as PropertyDialog needs it: its debug log, and a start that opens the
 * dialog for a document type whose modality and study date may be edited, then prints what was
 * chosen. Arguments: [modality [scheduled date yyyyMMdd [scheduled time hhmmss]]].
 */
public class Scanner
{
     /** The debug log that the client's parts append their lines to. */
     public static final JTextArea m_debugFrame = new JTextArea();

     public static void main(String[] args)
     {
          DoctypeData data = new DoctypeData("yes", args.length > 0 ? args[0] : "MR", "yes", PropertyDialog.STUDYDATE_SCHEDULED);
          PropertyDialog dialog = new PropertyDialog(data, args.length > 1 ? args[1] : "", args.length > 2 ? args[2] : "");
          dialog.pack();
          dialog.setLocationRelativeTo(null);
          dialog.setVisible(true);
          System.out.println("Modality: " + dialog.getModality() + ", study date: " + dialog.getStudyDate()
                             + ", study time: " + dialog.getStudyTime());
          System.out.println(m_debugFrame.getText());
          System.exit(0);
     }
}
