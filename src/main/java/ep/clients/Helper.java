package ep.clients;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Helper
{
     /**
      * Pads a number or text with leading zeros to two characters ("5" gives "05", "" gives "00");
      * a longer one is returned as it is.
      */
     public static String fillToLength2(String value)
     {
          StringBuilder result = new StringBuilder(value);
          while( result.length() < 2 )
               result.insert(0, '0');
          return result.toString();
     }

     public static String fillToLength2(int value)
     {
          return fillToLength2(String.valueOf(value));
     }

     /**
      * The throwable's stack trace as text.
      */
     public static String throwable2String(Throwable throwable)
     {
          StringWriter writer = new StringWriter();
          throwable.printStackTrace(new PrintWriter(writer));
          return writer.toString();
     }
}
