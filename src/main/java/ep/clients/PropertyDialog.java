package ep.clients;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertyDialog extends JDialog
{
     private static final long serialVersionUID = -7522989995112212542L;
     /**
      * These strings are both the combo items and the values the configured StudyDateDefault is
      * compared against, so they must match exactly.
      */
     public static final String STUDYDATE_EMPTY = "Empty";
     public static final String STUDYDATE_CURRENT = "Current Date";
     public static final String STUDYDATE_SCHEDULED = "Scheduled Procedure Date";

     private DoctypeData  m_docTypedata    = null;  // to get the config data for a specific docType, if any
     private JComboBox    m_modalityBox    = null;  // to display all the modality options  
     private JCalendarField m_calendarField = null;  // to display the calendar date field
     private String  m_modality         = null;  // current selected modality
     private String  m_scheduledDate    = "";    // current scheduled procedure date
     private String  m_scheduledTime    = "";    // current scheduled procedure time
     private boolean m_isOK             = false; // if user clicked the 'OK' button
     private JComboBox    m_studyDateBox   = null;  // the combo box to display the studyDate option

     // text field to display the hour, minute, and second
     private JTextField m_hourField = null;
     private JTextField m_minField  = null;
     private JTextField m_secField  = null;

     JButton m_okButton = new JButton("OK");

     public PropertyDialog(DoctypeData docTypedata, String scheduledDate, String scheduledTime)
     {
          // docTypedata must not be null, because createGUI reads it without a check.
          m_docTypedata    = docTypedata;
          m_scheduledDate  = scheduledDate;
          m_scheduledTime  = scheduledTime;

          createGUI();
     }

     private void createGUI()
     {  
          // At this point no panel has been added yet, so the overridden setBackground and setFont
          // loops have no content-pane children to visit.
          this.setBackground(new java.awt.Color(204, 204, 204));
          this.setFont(new java.awt.Font("Tahoma", 1, 11));
          // Application-modal, so the caller's setVisible(true) blocks until setVisible(false)
          // runs in the OK handler.
          this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

          JPanel panel = new JPanel();
          panel.setLayout(new BorderLayout());
          panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
          this.add(panel);
          this.setTitle("Define Properties");

          JPanel topPanel    = new JPanel();
          JPanel bottomPanel   = new JPanel();
          panel.add(topPanel,  BorderLayout.CENTER);
          panel.add(bottomPanel, BorderLayout.SOUTH);
          topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));

          //==========================================================================================
          // create the modality panel
          if( "yes".equals(m_docTypedata.getModalityEditable()) )
          {
               m_modality = m_docTypedata.getModalityDefault();

               JPanel modalityPanel = new JPanel();
               modalityPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
               topPanel.add(modalityPanel);
               modalityPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
               modalityPanel.add(new JLabel("Modality:"));

               // create an combobox with all the modalities
               String[] modList = new String[]{"CR", "CT", "DX", "ES", "MG", "MR", 
                                               "NM", "OT", "RF", "RG", "SC", "US", "XA", "PT"};
               m_modalityBox = new JComboBox(modList);

               // preselect the modality that is in the configuration file
               int cnt = 0;
               // If the configured default is not in modList, "CR" is shown. m_modality keeps the
               // configured value until fill() replaces it on OK.
               for(int x1=0; x1<modList.length; x1++)
               {
                    if( modList[x1].equals(m_modality) )
                    {
                         cnt = x1;
                         break;
                    }
               }
               m_modalityBox.setSelectedIndex(cnt);
               modalityPanel.add(m_modalityBox);
          }

          //==========================================================================================
          // create the study date panel
         if( "yes".equals(m_docTypedata.getStudyDateEditable()) )
          {
               // create the upper panel
               JPanel studyDatePanel = new JPanel();
               studyDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
               studyDatePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
               topPanel.add(studyDatePanel);
               studyDatePanel.add(new JLabel("Study Date:"));

               // create an combobox with all the studyDate options
               String[] studyDateList = new String[]{STUDYDATE_EMPTY, STUDYDATE_SCHEDULED, STUDYDATE_CURRENT};
               m_studyDateBox = new JComboBox(studyDateList);

               // preselect the studyDate that is specified in the configuration file
               int cnt = 0;
               // An unmatched or null default selects STUDYDATE_EMPTY, which matches
               // setDateTimeSelected clearing the fields for any unknown value.
               for(int x1=0; x1<studyDateList.length; x1++)
               {
                    if( studyDateList[x1].equals(m_docTypedata.getStudyDateDefault()) )
                    {
                         cnt = x1;
                         break;
                    }
               }
               // The index is set before the listener is attached, so it does not fire while the
               // calendar and time fields are still null.
               m_studyDateBox.setSelectedIndex(cnt);

               // setup the action listener on the studyDate list box, when an option is selected
               // the corresponding date will fill into the date fields
               m_studyDateBox.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae)
                    {
                         // The combo list is fixed and the box is not editable, so the selected
                         // item is never null here.
                         setDateTimeSelected( m_studyDateBox.getSelectedItem().toString() );
                    }});
               studyDatePanel.add(m_studyDateBox);


               //=================================================================
               // create the date/time field panel
               JPanel dateTimePanel = new JPanel();
               dateTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
               dateTimePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
               topPanel.add(dateTimePanel);
               dateTimePanel.add(new JLabel("   "));

               m_calendarField = new JCalendarField();
               dateTimePanel.add(m_calendarField);

               dateTimePanel.add(new JLabel("  "));

               // hour text field
               m_hourField = new JTextField(2);
               dateTimePanel.add(m_hourField);

               dateTimePanel.add(new JLabel(":"));

               // min text field
               m_minField = new JTextField(2);
               dateTimePanel.add(m_minField);

               dateTimePanel.add(new JLabel(":"));

               // sec text field
               m_secField = new JTextField(2);
               dateTimePanel.add(m_secField);

               //=================================================================
               setDateTimeSelected( m_docTypedata.getStudyDateDefault() );
          }

          bottomPanel.add(m_okButton);
          // Pressing OK hides the dialog only when check() accepts the time fields. Rejected
          // fields are cleared and the dialog stays open for another try.
          m_okButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent ae)
             {
                  // This is set only after validation, so isOK() reports that OK was pressed
                  // with accepted input.
                  if( check() )
                  {
                       m_isOK = true;
                       fill();
                       setVisible(false);
                  }
             }
          });
     }

     /**
      * Returns true when the study-date section is not shown, because the time fields are then
      * never created. All three fields are checked on every call, so every bad field is cleared in
      * one pass.
      */
     private boolean check()
     {
          //return true to indicate the info are ok
          //return false to indicate that the info is not acceptable

          // check studyDate only
          if( m_docTypedata != null && "yes".equals(m_docTypedata.getStudyDateEditable()) )
          {
               boolean check = true;

               //===========================
               // check the hour text field
               String fieldStr = m_hourField.getText();
               if( fieldStr == null )
               {
                    // should never happen
                    check = false;
               }
               else if( "".equals(fieldStr) )
               {
                    // leave it blank, allow this
               }
               else
               {
                    // non-empty value in the hour field, check if the input is valid
                    try
                    {
                         // parseInt accepts a sign, so "+5" passes as 5. Text such as "ab" or
                         // "5.0" is cleared.
                         int value = Integer.parseInt(fieldStr);
                         // Hour range is 0-23, the same range Calendar.HOUR_OF_DAY produces for
                         // the current-date option.
                         if(value<0 || value>23)
                         {
                              m_hourField.setText("");
                              check = false;
                         }
                    }
                    catch(Exception exc) { m_hourField.setText("");  check = false; }
               }

               //===========================
               // check the min text field
               fieldStr = m_minField.getText();
               if( fieldStr == null )
               {
                    // should never happen
                    check = false;
               }
               else if( "".equals(fieldStr) )
               {
                    // leave it blank, allow this
               }
               else
               {
                    // non-empty value in the min field, check if the input is valid
                    try
                    {
                         int value = Integer.parseInt(fieldStr);
                         if(value<0 || value>59)
                         {
                              m_minField.setText("");
                              check = false;
                         }
                    }
                    catch(Exception exc) { m_minField.setText("");  check = false; }
                    
               }

               //===========================
               // check the second text field
               fieldStr = m_secField.getText();
               if( fieldStr == null )
               {
                    // should never happen
                    check = false;
               }
               else if( "".equals(fieldStr) )
               {
                    // leave it blank, allow this
               }
               else
               {
                    // non-empty value in the second field, check if the input is valid
                    try
                    {
                         int value = Integer.parseInt(fieldStr);
                         if(value<0 || value>59)
                         {
                              m_secField.setText("");
                              check = false;
                         }
                    }
                    catch(Exception exc) { m_secField.setText("");  check = false; }
               }

               return check;
          }

          return true;
     }

     /**
      * Only the modality is copied out here. Study date and time are read live from the fields by
      * their getters.
      */
     private void fill()
     {
          //fill in the data after user clicked the OK button

          if( m_docTypedata != null && "yes".equals(m_docTypedata.getModalityEditable()) )
          {
               m_modality = (String)m_modalityBox.getSelectedItem();
               Scanner.m_debugFrame.append("Final modality is:"+m_modality);
          }
     }

     /**
      * True once OK has been pressed with input that check() accepted.
      */
     public boolean isOK()
     {
          return m_isOK;
     }

     //=============================================
     // to provide the get() methods to other classes
     //=============================================
     public String getModality()
     {
          //return the selected modality
          return m_modality;
          
     }

     /**
      * Valid only when the study date is editable; otherwise m_calendarField is null.
      */
     public String getStudyDate()
     {
          //return the studyDate from the calendar field
          return m_calendarField.getInternalDate();
     }

     /**
      * Valid only when the study date is editable, since the time fields are otherwise null. The
      * result is "" only when all three fields are blank. Otherwise each part, including a blank
      * one, goes through fillToLength2.
      */
     public String getStudyTime()
     {
          // return the studyTime in hhmmss format
          String hourData = m_hourField.getText();
          String minData  = m_minField.getText();
          String secData  = m_secField.getText();

          if( hourData == null ||
              minData  == null ||
              secData  == null )
          {
               // these 3 fields at least must have non-null value
               return "";
          }
          else if( "".equals(hourData) &&
                   "".equals(minData)  &&
                   "".equals(secData)  )
          {
               // all the 3 data fields are empty, return an empty studyTime string
               return "";
          }
          else
          {
               // at least 1 of the 3 fields are non-empty, return the studyTime string
               return  Helper.fillToLength2(hourData)
                     + Helper.fillToLength2(minData)
                     + Helper.fillToLength2(secData);
          }
     }

     /**
      * This must only be called after the calendar and time fields have been built.
      */
     private void setDateTimeSelected(String selected)
     {
          // this method gets called when:
          // 1. the StudyDate combo box was changed
          // 2. the Dialog was initialized, and this method helps filling in the dates

          if( STUDYDATE_CURRENT.equals(selected) )
          {
               // set the date/time fields to the current date
               GregorianCalendar calendar = new GregorianCalendar();
               // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
               m_calendarField.setValue(calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));
               m_hourField.setText( Helper.fillToLength2(calendar.get(Calendar.HOUR_OF_DAY)) );
               m_minField.setText( Helper.fillToLength2(calendar.get(Calendar.MINUTE)) );
               m_secField.setText( Helper.fillToLength2(calendar.get(Calendar.SECOND)) );
          }
          else if( STUDYDATE_SCHEDULED.equals(selected) )
          {
               // set the date/time fields to the scheduled procedure date/time
               // if either of these 2 fields are empty, set the component
               // to empty

               if( "".equals(m_scheduledDate) )
                    m_calendarField.setEmpty();
               else
                    m_calendarField.setValue(m_scheduledDate);

               // m_scheduledTime is read as hhmmss. A shorter value throws partway through and is
               // only logged. For example, "0930" sets hour 09 and minute 30, and the second field
               // is left blank.
               m_hourField.setText("");
               m_minField.setText("");
               m_secField.setText("");
               if( !"".equals(m_scheduledTime) )
               {
                    try
                    {
                         m_hourField.setText( m_scheduledTime.substring(0,2) );
                         m_minField.setText( m_scheduledTime.substring(2,4)  );
                         m_secField.setText( m_scheduledTime.substring(4,6)  );
                    }
                    catch(Exception exc) 
                    {
                         Scanner.m_debugFrame.append("EXCEPTION in setting hour/min/sec, time is:"+m_scheduledTime
                           +" eception:"+Helper.throwable2String(exc));
                    }
               }
          }
          else
          {
               // any other value is treated as STUDYDATE_EMPTY
               // clear all the fields, and make sure all the fields are clear
               m_calendarField.setEmpty();
               m_hourField.setText("");
               m_minField.setText("");
               m_secField.setText("");
          }
     }

     //===============================================
     // to offer 2 overridden methods
     //===============================================
     public void setBackground(java.awt.Color color)
     {
          int cpntCount = this.getContentPane().getComponentCount();
          for(int x1=0; x1<cpntCount; x1++)
               this.getContentPane().getComponent(x1).setBackground(color);

          super.setBackground(color);
     }

     /**
      * The font goes to the child components as well as to the dialog itself.
      */
     public void setFont(java.awt.Font font)
     {
          int cpntCount = this.getContentPane().getComponentCount();
          for(int x1=0; x1<cpntCount; x1++)
               this.getContentPane().getComponent(x1).setFont(font);

          super.setFont(font);
     }
}
