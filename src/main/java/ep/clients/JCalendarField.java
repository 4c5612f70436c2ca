package ep.clients;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;

/**
 * A date field: shows and edits the date as yyyy-MM-dd, and hands it out in the internal (DICOM)
 * form yyyyMMdd, or "" when it is empty or holds no valid date.
 */
public class JCalendarField extends JTextField
{
     private static final long serialVersionUID = 1L;
     private static final String DISPLAY_FORMAT  = "yyyy-MM-dd";
     private static final String INTERNAL_FORMAT = "yyyyMMdd";

     public JCalendarField()
     {
          super(10);
     }

     /**
      * The month is zero-based, as Calendar.MONTH gives it.
      */
     public void setValue(int year, int month, int day)
     {
          setText(String.format("%04d-%02d-%02d", year, month + 1, day));
     }

     /**
      * Takes a date in the internal form yyyyMMdd; any other text empties the field.
      */
     public void setValue(String internalDate)
     {
          setText(convert(internalDate, INTERNAL_FORMAT, DISPLAY_FORMAT));
     }

     public void setEmpty()
     {
          setText("");
     }

     public String getInternalDate()
     {
          return convert(getText().trim(), DISPLAY_FORMAT, INTERNAL_FORMAT);
     }

     private static String convert(String date, String from, String to)
     {
          SimpleDateFormat parser = new SimpleDateFormat(from);
          parser.setLenient(false);
          try
          {
               return new SimpleDateFormat(to).format(parser.parse(date));
          }
          catch(ParseException exc)
          {
               return "";
          }
     }
}
