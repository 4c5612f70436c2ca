/*
 * Describes a field with three choices: the labels of AttachmentManager.ACCESS.DEFAULT, YES and
 * NO, in that order. inputField returns either a select list or, when JavaScript is requested, a
 * script that marks the option equal to the given value. The list is normally preceded by a hidden
 * qo_ input holding the prior value. convertNewValue returns the qe_ request parameter for the
 * field.
 */
package mellevex.types.enumeration;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.jsputil.AttachmentManager;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public final class IMTyped3 extends IMTypeEnum {

  /**
   * DEFAULT's label is first, so it is the first entry given to inputSelect.
   */
  public static final String values[] = {
    AttachmentManager.ACCESS.DEFAULT.getLabel(),
    AttachmentManager.ACCESS.YES.getLabel(),
    AttachmentManager.ACCESS.NO.getLabel()
  };

  public String[] enumValues() {
    return values;
  }

  public String inputField(String fieldName, String value, Properties props,
                           IMBaseFieldManager fm, boolean genJavaScript,
                           IMSession session) throws IOException {
    // f must name the form in the page's script context. The value is escaped through jsConvert
    // before being quoted.
    if (genJavaScript) {
      return
          "for (i = 0 ; i < f.qe_" + fieldName + ".options.length; i++)\n" +
          "{\n" +
          "  if (f.qe_" + fieldName + ".options[i].value == '" + jsConvert(value) + "')\n" +
          "    f.qe_" + fieldName + ".options[i].selected = true;\n" +
          "}\n" +
          "f.qe_" + fieldName + ".value='" + jsConvert(value) + "';\n";
    }
    // The EmptyInit property suppresses the hidden qo_ field.
    if (props != null && props.containsKey("EmptyInit")) {
      return inputSelect(fieldName, value, values, props, false, false)
          .toString();
    }
    // regular code
    StringBuffer buf = new StringBuffer(
        "\n<INPUT type=hidden name='qo_" + fieldName + "' value='");
    // The old value is HTML-encoded into the qo_ attribute.
    buf.append(Helper.htmlEncode(value)).append("'>\n");
    buf.append(inputSelect(fieldName, value, values, props, false, false));
    return buf.toString();
  }

  public String selectField(String fieldName, String selectSpec, String TD,
                            IMBaseFieldManager fm) throws IOException {
    // Always a non-breaking space.
    return "&nbsp;";
  }

  public String convertNewValue(HttpServletRequest request, String fieldName) throws IMException {
    // Null if no qe_ parameter was submitted.
    return request.getParameter("qe_" + fieldName);
  }
}
