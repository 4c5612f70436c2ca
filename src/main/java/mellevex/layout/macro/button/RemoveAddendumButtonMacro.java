/*
 * Renders a delete link for an addendum record, shown only to sessions whose regRights hold 64 or
 * 65 and only on the last repeat of the addendum source. The link requests deleteAddendum.jsp with
 * the addendum's sopiuid and, when present, the RefererHost request value; isVisible applies the
 * same two tests, so both methods must change together.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

public class RemoveAddendumButtonMacro extends ButtonMacro {

	private final static FieldPointer SOPIUID = new FieldPointer("addendum", "sopiuid");
	private final static SourcePointer ADDENDUM = new SourcePointer("addendum");

	public RemoveAddendumButtonMacro(LayoutPart parent) {
		super(parent);
	}

	public void checkProperties() throws IMException {}

	public void init() throws IMException {}

	/**
	 * Placement inside an "external" type is rejected when the layout is checked.
	 */
	public void check() throws IMException {
		if (isInType("external")) {
			throw new IMException("Unfinal button may not be added to externals!");
		}
	}

	public String getHtml(String indent, OperatingMode mode, LayoutDataSource data, String shtmlID) {
		// Because && binds tighter than ||, this reads as null rights or neither 64 nor 65.
		if (data.getSession().regRights == null ||
			data.getSession().regRights.indexOf(64) <= -1 &&
			data.getSession().regRights.indexOf(65) <= -1) {
			return "";
		}

		// With three addenda, pointer 2 gives 0 and renders the link; pointer 1 gives -1 and
		// returns empty.
		int delIndex = (data.getRepeatPointer(ADDENDUM) == data.getRepeatCount(ADDENDUM) - 1) ? 0 : -1;

		if (delIndex != 0) {
			return "";
		}
		String sopiuid = (String) data.getValue(SOPIUID);

		//remove addendum link
		StringBuffer buffer = new StringBuffer(512);
		buffer.append(indent + "<A HREF=\"/cases/deleteAddendum.jsp?cSOPIUID=" +
					  Helper.URLEncode(String.valueOf(sopiuid)));
		String refererHost = data.getSession().imRequest.getVal("RefererHost");
		// An empty value is dropped rather than sent as an empty parameter.
		if (refererHost != null && refererHost.length() > 0) {
			buffer.append("&RefererHost=").append(Helper.URLEncode(refererHost));
		}
		buffer.append("\" ");
		buffer.append("onMouseOver=\"window.status='Unfinal'\">\n");
		indent = this.indent(indent);
		buffer.append(indent +
					  JSHelper.getJsLocalizedButton("BUTTON_DELETE",
				"DELETE_ADDENDUM_TITLE", false) + "\n");
		indent = this.unIndent(indent);
		buffer.append(indent +
					  "</a>\n");
		return buffer.toString();
	}

	public boolean isVisible(OperatingMode mode, LayoutDataSource data) {
		if (data.getSession().regRights == null ||
			data.getSession().regRights.indexOf(64) <= -1 &&
			data.getSession().regRights.indexOf(65) <= -1) {
			return false;
		}

		return data.getRepeatPointer(ADDENDUM) == data.getRepeatCount(ADDENDUM) - 1;
	}
}
