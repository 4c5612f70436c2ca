package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;

import java.util.Iterator;
import java.util.List;

/**
 * This class creates a dropdown menu containing the radiologists provided by GetpbsToolbox
 * in editing mode. In viewing mode, the value is displayed.
 *
 */
public class RadiologistInputMacro extends InputMacro {

	private static final FieldPointer AUTHOR = new FieldPointer("addendum", "author");

	public RadiologistInputMacro(LayoutPart parent) {
		super(parent);
	}

	public void checkProperties() throws IMException {}

	public void init() throws IMException {}

	public String getHtml(String indent, OperatingMode mode, LayoutDataSource ds, String sfieldID) {
		// Get the value
		String value = (String) (ds.getValue(AUTHOR));

		//if we are in EDIT mode and this field is editable (single field)
		if (mode.equals(EDITING) && ds.isEditable(AUTHOR)) {
			String html = "";
			// Set value to authors username if no previous data existed
			if (value == null || value.length() == 0) {
				// An empty value defaults to the current user's name. Any failure in that lookup
				// leaves the value unchanged.
				try {
					value = (Helper.getUserName(ds.getSession().regID));
				} catch (Throwable t) {
				}
			}

			// Generate html for  select options
			html += indent + "<select name=\"" + ds.getFormInputName(AUTHOR) +
				"\" id=\"" + ds.getFormInputName(AUTHOR) + "\" onChange=\"valueChanged();\">\n";
			boolean selectFlag = false;
			boolean found = false;

			indent = indent(indent);

			// The blank entry is preselected only for a null value. Marking found here stops a
			// null value from getting an extra option below.
			if (value == null) {
				selectFlag = true;
				found = true;
			}
			html += indent + "<option value=\"\"";
			if (selectFlag) {
				html += " selected";
			}
			html += "> ------------\n";

			// Retrieve radiologists via GetpbsToolbox
			List r = GetpbsToolbox.getRadiologists();

			String val = "";
			if (r != null) {
				for (Iterator i = r.iterator(); i.hasNext(); ) {
					val = (String) i.next();

					if (val != null) {
						boolean selected = val.equals(value);
						// found stays true once any list entry matches the current value.
						found = (found | selected);
						html += indent + "<option value=\"" +
							Helper.htmlEncode(val) + "\"";
						if (selected) {
							html += " selected";
						}
						html += "> " + IMTypePN.displayOrdinaryText(val) + "\n";
					}
				}
			}
			// If the value is not on the list, add it as an option that is already selected
			if (!found) {
				// A value missing from the radiologist list is still offered and selected, so
				// saving does not silently replace it.
				html += indent + "<option value=\"" +
					Helper.htmlEncode(value) + "\" selected> ";
				html += IMTypePN.displayOrdinaryText(value) + "\n";
			}

			html += this.unIndent(indent);
			String fieldName = ds.getFormInputName(AUTHOR);
			// The hidden "qo_" field keeps the value the select was rendered with, or an empty
			// string for null.
			return html + "</select>" +
				"<script language=javascript>" +
				"registerInput(\"" + fieldName + "\",\"select\");\n" +
				"writeHidden(\"qo_" + fieldName + "\", \"" +
				((value == null) ? "" : Helper.htmlEncode(value)) +
				"\");" +
				"</script>" + "\n";
		}
		else {
			//in VIEW mode handle html specialCharacters
			if (value == null) {
				value = "";
			}
			return IMTypePN.displayOrdinaryText(value);
		}
	}

	protected String getFieldName() {
		return "radiologist";
	}

	protected String getValue(LayoutDataSource ds) {
		return (String) (ds.getValue(AUTHOR));
	}

	public FieldPointer getFieldPointer() {
		// A new FieldPointer is returned each time, so callers never receive the shared AUTHOR
		// constant itself.
		return new FieldPointer(AUTHOR);
	}

	public String getFocusID(DBLayoutDataSource dbLDS) {
		return null;
	}

}
