package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.AreaGroup;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Creates a button with a little plus or minus sign on it that lets the user add a record to a linked
 * (repeating) field  or delete a record from a linked (repeating) field.
 */
public class RecordButtonMacro extends ButtonMacro {

	/**
	 * This property must contain the name of the joined table.
	 */
	protected static final String RECORDDESC = "table";

	/**
	 * This property must contain a valid operation descriptor, currently one of
	 * <code>"Add"</code> for adding a new record or
	 * <code>"Del"</code> for deleting the current record from its parent.
	 */
	public static final String EDITRECORDOPER = "oper";

	/**
	 * All possible operationDescriptors.
	 */
	protected static final String RECORDOPERADD = "Add";
	public static final String RECORDOPERDEL = "Del";

	/**
	 * Use this Set to check the values passed as "cOp".
	 */
	private static Set VALIDOPERSET = new HashSet(); //<String>

	private static Properties IMAGENAMES;

	private String m_sparentTable;
	private String m_sjoinedTable;
	private String m_soper;
	protected boolean isTableConnectionChecked = false;

	static {
		//initialize our resources
		VALIDOPERSET.add(RECORDOPERADD);
		VALIDOPERSET.add(RECORDOPERDEL);
		IMAGENAMES = new Properties();
		IMAGENAMES.setProperty(RECORDOPERADD, "recadd");
		IMAGENAMES.setProperty(RECORDOPERDEL, "recdelete");
	}

	/**
	 * This function handles the cOp parameter passed by RecordButtonMacros
	 * and posts. This is the request parameter format:
	 * <pre>
	 * RecordAdd_&lt;form input name of the field instance pointer&gt;
	 * <br>
	 * or<br>
	 * RecordDel_&lt;form input name of the field instance pointer&gt;
	 *</pre>
	 *
	 * @param dbLayoutDataSource the data source of this IMSession !! will be modified !!
	 * @param session the current session (used for request parameters)
	 * @return true if the operation was performed
	 */
	public static boolean doRecordOperation(DBLayoutDataSource dbLayoutDataSource, IMSession session) {

		//so this function should be called only if we got a corresponding request param

		//the non modified complete param to read the field instance pointer from
		String operation = session.request.getParameter("cOp");
		//this contains the field id to set on added records
		String sfid = session.request.getParameter("cFIDColid");

		// cOp must begin with "Record", which is six characters long. For example, "RecordAdd_xyz"
		// leaves "Add_xyz"; the operation is "Add" and the pointer's form input name is "xyz".
		if (operation == null || !operation.startsWith("Record")) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation",
						 "The parameter \"cOp\" does not seem to contain a valid operDescriptor. (0)");
			return false;
		}

		Helper.DEBUG("RecordButtonMacro.doRecordOperation", "oper=\"" + operation + "\"");

		//get the record descriptor
		String operDescriptor = operation.substring(6);
		//cut off the operation
		int pos = operDescriptor.indexOf('_');
		// Without an underscore the operation cannot be separated from the pointer. Only the first
		// underscore splits, so later underscores stay in the pointer name.
		if (pos < 0) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation",
						 "The parameter \"cOp\" does not seem to contain a valid operDescriptor. (1)");
			return false;
		}

		FieldInstancePointer fp = FieldInstancePointer.decomposeFormInputName(operDescriptor.substring(pos + 1));

		Helper.DEBUG("RecordButtonMacro.doRecordOperation", "fp=\"" + fp + "\"");

		if (fp == null) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation",
						 "The parameter \"cOp\" does not seem to contain a valid FieldPointer.");
			return false;
		}

		// For Add, the pointer addresses the parent record through its own table, and the field ID
		// names the joined table. For Del, the row IDs belong to the joined record itself. This
		// matches the pointers built in getHtml.
		String rdsc = fp.m_source.m_stable;
		List rids = fp.m_rowIDs;
		String sfida = fp.m_sfieldID;

		//get the operation (one of RECORDOPERADD or RECORDOPERDEL)
		operation = operDescriptor.substring(0, pos);

		//date needed to refresh fully repeated fields
		List rectoberefreshedtypes = null;

		// The operation is checked against the same set that checkProperties uses, so only "Add"
		// or "Del" get past this point.
		if (!VALIDOPERSET.contains(operation)) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation",
						 "The parameter \"cOp\" contains an invalid operation \"" + operation + "\"");
			return false;
		} else {
			//valid operation

			//date of the be refreshed records
			Object recordRoot = null;

			DBLDSEntry dbLDSEntry = dbLayoutDataSource.getEntry();
			if (RECORDOPERDEL.equals(operation)) //delete
			{
				//delete the current record
				recordRoot = dbLDSEntry.getRecord(sfida, rids).getParent();

				// Get the fields that should be refreshed
				rectoberefreshedtypes = IMBaseFieldManager.getCommonFields(((DBLDSRecord) recordRoot).m_stable, sfida);

				// This is the same record whose parent was read above. The parent has to be taken
				// first because it is the record whose fields get refreshed.
				DBLDSRecord r = dbLDSEntry.getRecord(sfida, rids);
				r.setDeleted();

				// refreshType and the refreshing properties tell later request handling which kind
				// of change happened and which records it affected.
				session.imRequest.setProperty("refreshType", "recDel");

				//propagate the record parent that has been changed
				if (recordRoot != null) {
					session.imRequest.setProperty("refreshingRecParent",
												  new RecordPointer(((DBLDSRecord) recordRoot).
							m_stable, ((DBLDSRecord) recordRoot).m_rowID).encode());
				}
			} else if (RECORDOPERADD.equals(operation)) //add
			{
				//add a new record to the current record
				session.imRequest.setProperty("refreshType", "recAdd");

				// For Add, recordRoot is the record that receives the new child, not a parent of
				// it.
				recordRoot = dbLDSEntry.getRecord(rdsc, rids);

				//propagate the record parent that has been changed
				session.imRequest.setProperty("refreshingRecParent",
											  new RecordPointer(((DBLDSRecord) recordRoot).
						m_stable, ((DBLDSRecord) recordRoot).m_rowID).encode());

				//initialize the changed fields that can be faster refreshed if we have saved the field names of this
				//record type that contain referrals or user settable funktions
				rectoberefreshedtypes = IMBaseFieldManager.getCommonFields(((DBLDSRecord) recordRoot).m_stable, sfida);

				Helper.DEBUG("RecordButtonMacro.doRecordOperation", " \"" + operation + "\"");

				//get the field ids
				String[] arRecIDs = session.imRequest.getVals("cID");

				//check if we are in the multi add mode
				if (arRecIDs == null || arRecIDs.length == 0) {
					//only one record has to be added
					DBLDSRecord rec = dbLDSEntry.addRecord(sfida, (DBLDSRecord) recordRoot);
					Helper.DEBUG("new Record: " + rec);
					// In single add mode refreshingRecs is one encoded pointer. In multi add mode
					// it is a String array, so readers must handle both forms.
					session.imRequest.setProperty("refreshingRecs", new RecordPointer(
							rec.m_stable, rec.m_rowID).encode());
				} else {
					//now we add several records at once
					List recs = new Vector();
					// One record is added per cID value. Each new record gets that value stored in
					// the field named by cFIDColid.
					for (int i = 0; i < arRecIDs.length; i++) {
						DBLDSRecord rec = dbLDSEntry.addRecord(sfida, (DBLDSRecord) recordRoot);
						rec.setValue(sfid, arRecIDs[i]); //now set the current field id
						recs.add(new RecordPointer(rec.m_stable, rec.m_rowID).encode());
					}
					((DBLDSRecord) recordRoot).setID(((DBLDSRecord) recordRoot).m_rowID);
					session.imRequest.setProperty("refreshingRecs", (String[]) recs.toArray(new String[0]));
				}
				Helper.debugTrace();
			} else {
				return false;
			}

			//refresh the corresponding record field if needed
			if (rectoberefreshedtypes.size() > 0) {
				// Only the first common field is refreshed. Element 1 of its entry is used as the
				// field ID.
				fp = new FieldInstancePointer(((DBLDSRecord) recordRoot).m_stable,
											  ((DBLDSRecord) recordRoot).m_rowID,
											  ( (String[])rectoberefreshedtypes.get(0))[1]);
				session.imRequest.setProperty("refreshingField", fp.composeFormInputName());
			}
		}

		return true;
	}

	/**
	 * @param parent the parent layout part
	 */
	public RecordButtonMacro(LayoutPart parent) {
		super(parent);
	}

	/**
	 * Determines and checks all properties.
	 */
	public void checkProperties() throws IMException {
		String id = getID();

		String id2;
		if (id == null) {
			id2 = "";
		} else {
			id2 = " " + id;
		}

		// oper is required and must be "Add" or "Del".
		m_soper = getProperty(RecordButtonMacro.EDITRECORDOPER);
		if (m_soper == null) {
			throw new IMException("Required property \"" +
								  RecordButtonMacro.EDITRECORDOPER + "\" missing in RecordButtonMacro" +
								  id2 + "!");
		} else {
			if (!RecordButtonMacro.VALIDOPERSET.contains(m_soper)) {
				throw new IMException("The property \"" +
									  RecordButtonMacro.EDITRECORDOPER + "\" contains an invalid value (" +
									  m_soper + "), valid values are " +
									  Helper.array2String(
										RecordButtonMacro.VALIDOPERSET.toArray()));
			}
		}

		String sjt = getProperty(RecordButtonMacro.RECORDDESC);
		// Only Del may omit the table property; it then falls back to the repeating type's table.
		// Add always needs it.
		if (sjt == null && "Del".equals(m_soper)) {
			sjt = getRepeatingType().m_stable;
		}

		//check the parent table join (linkID)
		if (sjt == null) {
			throw new IMException("Required property \"" +
								  RecordButtonMacro.RECORDDESC + "\" missing in RecordButtonMacro" +
								  id2 + "!");
		} else {
			m_sjoinedTable = sjt;

			// The parent table is determined in getHtml().
			m_sparentTable = null;
			// Clearing these makes getHtml resolve the parent table again after the properties are
			// rechecked.
			isTableConnectionChecked = false;
		}
	}

	public void init() throws IMException {}

	public String getHtml(String indent, OperatingMode mode, LayoutDataSource data, String shtmlID) {
		if (!(data instanceof DBLayoutDataSource)) {
			throw new RuntimeException("GenericDBInputMacro should be used with a DBLayoutDataSource.");
		}
		DBLayoutDataSource ds = (DBLayoutDataSource) data;

		// The parent table lookup needs the data source, so it happens on the first render and is
		// then cached until checkProperties runs again.
		if (!isTableConnectionChecked) {
			//only once.. find out the parent table of the joined table
			if (m_sparentTable == null) {
				m_sparentTable = ds.getParentOf(m_sjoinedTable);
				if (m_sparentTable == null) {
					throw new RuntimeException("Invalid value of property \"" + RecordButtonMacro.RECORDDESC +
											   "\" (" + m_sjoinedTable + "), parent table could not be determined " +
											   "in AddRecordButtonMacro " + getID() + "!");
				}
			}
			isTableConnectionChecked = true;
		}

		//only in EDIT mode the button is available
		if (!mode.equals(EDITING)) {
			// Outside editing mode a non-breaking space keeps the cell from collapsing.
			return "&nbsp;";
		}

		//the request parameter name: Record plus the operation that should be triggered is
		//followed by an underscore and the path back to this recordRoot
		FieldInstancePointer rp;

		// Add publishes the parent's row IDs, and Del publishes the joined record's row IDs.
		// doRecordOperation depends on this split.
		if ("Add".equals(m_soper)) {
			//publish the parent entry for recAdd
			rp = new FieldInstancePointer(m_sparentTable, ds.getIDFieldVals(m_sparentTable), m_sjoinedTable);
		} else {
			//Del
			rp = new FieldInstancePointer(m_sparentTable, ds.getIDFieldVals(m_sjoinedTable), m_sjoinedTable);
		}

		// The format must stay "Record" + oper + "_" + pointer name, because doRecordOperation
		// parses it back.
		String sparam = "Record" + m_soper + "_" + rp.composeFormInputName();
		//if this is add record button and the records should be added into a collapsable group, expand it
		String collapseString = "";

		// Expands a collapsable parent group so that newly added records are visible.
		if ("Add".equals(m_soper) && getParent() != null && getParent() instanceof AreaGroup &&
			"true".equals(getParent().getProperty("collapsable")) &&
			(mode.equals(EDITING) || mode.equals(VIEWING))) {
			collapseString = "showCollapsed('collID_" + Helper.encodeByRty(getParent().getID()) + "'); ";
		}

		// This string closes the click handler's quote and opens an onMouseOver attribute without
		// closing it. It only yields valid markup inside a double-quoted attribute.
		String jsStr = collapseString + "doSubmit(self.document.saveForm,'" + sparam +
					   "');\" onMouseOver=\"window.status='" + m_soper +
					   " record'; return true";

		StringBuffer buff = new StringBuffer(1024);
		// IMAGENAMES supplies the image name for each operation, drawn at 24 by 24.
		buff.append(
			JSHelper.getJsButtonLink(ds.getSession(), jsStr, IMAGENAMES.getProperty(m_soper), 24, 24, m_soper +
									 " record"));
		return buff.toString();
	}
}
