/*
 * Builds the shared column model and cell renderers for ticket grids, and routes subject clicks
 * back to the grid that should show the ticket. A static initializer fills the localized column
 * labels and a field-name-to-label map once per class load. createColumnConfigs then pairs each
 * field name with its label, width and renderer, and hides the columns the user's preferences
 * leave out. The subject renderer writes the ticket ID into a data-reference attribute whose
 * inline handler calls the static viewDetail, which walks up the widget tree and hands the ID to
 * each enclosing TicketGridBase's overridable viewDetail.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.fentenia.data.TicketStatus;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.Component;
import com.extjs.gxt.ui.client.widget.ComponentManager;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.grid.ColumnConfig;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.fentenia.data.PrefPersonal.PrefTicketColumns;
import com.fentenia.data.Ticket;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.common.CommonConstant;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketGridBase extends ContentPanel
{
  /**
   * What the subject cells' onclick runs (as $wnd.HelpDesk.getMyCallback().viewDetail(cell), set
   * up by HelpDesk): the grids holding the cell show the ticket of its data-reference.
   */
  public static void viewDetail(Element cell)
  {
    // Throws NumberFormatException if the cell lacks a numeric data-reference; cells made by the
    // subject renderer carry the ticket's long ID there, so they parse.
    long ticketId = Long.parseLong(cell.getAttribute("data-reference"));
    // find resolves the GXT component that owns the DOM element; if none is found, the loop below
    // runs zero times and the click is ignored.
    Component c = ComponentManager.get().find(cell);
    // The walk does not stop at the first match, so a grid nested inside another TicketGridBase
    // triggers viewDetail on both, innermost first.
    for (Widget w = c; w != null; w = w.getParent())
    {
      if (w instanceof TicketGridBase)
        ((TicketGridBase) w).viewDetail(ticketId);
    }
  }

  /** Shows the ticket whose subject was clicked; a grid without a detail pane does nothing. */
  protected void viewDetail(long ticketId)
  {
  }

  protected static final int PAGE_LIMIT = 25;
  /**
   * Localized header labels filled by the static block; index i here, in COLUMN_NAMES and in
   * COLUMN_WIDTH all describe the same column.
   */
  protected static final String[] COLUMNS = new String[12];
  protected static final Map<String, String> FIELD_TO_COLUMN_MAP = new HashMap<String, String>();

  protected static final String[] COLUMN_NAMES = CommonConstant.TICKET_FIELD_NAMES;

  /**
   * Pixel widths by column index, with the subject column at index 0 the widest.
   */
  protected static final int[] COLUMN_WIDTH = new int[] {
    220, 108, 88, 80, 80, 88, 88, 108, 108, 88, 88, 88
  };
  static
  {
    COLUMNS[0] = AppGlobal.getAppConstants().labelSubject();
    COLUMNS[1] = AppGlobal.getAppConstants().labelCategory();
    COLUMNS[2] = AppGlobal.getAppConstants().labelAssignTo();
    COLUMNS[3] = AppGlobal.getAppConstants().labelStatus();
    COLUMNS[4] = AppGlobal.getAppConstants().labelPriority();
    COLUMNS[5] = AppGlobal.getAppConstants().dueDate();
    COLUMNS[6] = AppGlobal.getAppConstants().labelCreator();
    COLUMNS[7] = AppGlobal.getAppConstants().labelCreateDate();
    COLUMNS[8] = AppGlobal.getAppConstants().labelLastModifiedDate();
    COLUMNS[9] = AppGlobal.getAppConstants().labelLastModifiedBy();
    COLUMNS[10] = AppGlobal.getAppConstants().labelLastCommentBy();
    COLUMNS[11] = AppGlobal.getAppConstants().timeSpend();
    // Each field name is paired with the label at the same index, so COLUMN_NAMES must hold no
    // more than the 12 entries COLUMNS has, or the loop reads past its end.
    for (int i = 0; i < COLUMN_NAMES.length; i++)
    {
      FIELD_TO_COLUMN_MAP.put(COLUMN_NAMES[i], COLUMNS[i]);
    }
  }

  protected static List<ColumnConfig> createColumnConfigs()
  {
    // Visibility comes from the user's saved appearance preferences; a null set falls back to a
    // fresh PrefTicketColumns, whose own contents then decide what shows.
    PrefTicketColumns ticketColumns = AppGlobal.getPrefPersonal().getPrefAppearance()
      .getTicketColumns();

    if (ticketColumns == null)
      ticketColumns = new PrefTicketColumns();
    List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
    ColumnConfig cc;

    // Each column is hidden, not omitted, unless its c_ key is in the preferences, so the list
    // always holds the same 13 configs in the same order.
    cc = new ColumnConfig(COLUMN_NAMES[0], COLUMNS[0], COLUMN_WIDTH[0]);
    cc.setRenderer(createSubjectRenderer());
    cc.setHidden(!ticketColumns.contains("c_subject"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[1], COLUMNS[1], COLUMN_WIDTH[1]);
    cc.setHidden(!ticketColumns.contains("c_category"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[2], COLUMNS[2], COLUMN_WIDTH[2]);
    cc.setHidden(!ticketColumns.contains("c_assign_to"));
    // Assignee is the only preference-controlled column that cannot be sorted.
    cc.setSortable(false);
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[3], COLUMNS[3], COLUMN_WIDTH[3]);
    cc.setRenderer(getStatusRenderer());
    cc.setHidden(!ticketColumns.contains("c_status"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[4], COLUMNS[4], COLUMN_WIDTH[4]);
    cc.setRenderer(getPriorityRenderer());
    cc.setHidden(!ticketColumns.contains("c_priority"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[5], COLUMNS[5], COLUMN_WIDTH[5]);
    cc.setRenderer(getDueDateRender());
    cc.setHidden(!ticketColumns.contains("c_due_date"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[6], COLUMNS[6], COLUMN_WIDTH[6]);
    cc.setHidden(!ticketColumns.contains("c_creator"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[7], COLUMNS[7], COLUMN_WIDTH[7]);
    cc.setHidden(!ticketColumns.contains("c_create_date"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[8], COLUMNS[8], COLUMN_WIDTH[8]);
    cc.setHidden(!ticketColumns.contains("c_last_modified_date"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[9], COLUMNS[9], COLUMN_WIDTH[9]);
    cc.setHidden(!ticketColumns.contains("c_last_modified_by"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[10], COLUMNS[10], COLUMN_WIDTH[10]);
    cc.setHidden(!ticketColumns.contains("c_last_comment_by"));
    columns.add(cc);

    cc = new ColumnConfig(COLUMN_NAMES[11], COLUMNS[11], COLUMN_WIDTH[11]);
    cc.setHidden(!ticketColumns.contains("c_time_spend"));
    columns.add(cc);

    // The attachment column ignores the preferences: it is always shown, fixed at 32 px, and has
    // no menu or sorting; its header is the icon itself.
    cc = new ColumnConfig("attach", "<img src=\"./img/hd/attachment_icon.png\">", 32);
    cc.setRenderer(createAttachmentRenderer());
    cc.setResizable(false);
    cc.setMenuDisabled(true);
    cc.setSortable(false);
    columns.add(cc);

    return columns;
  }

  private static GridCellRenderer createAttachmentRenderer()
  {
    return new GridCellRenderer<BeanModel>()
    {
      public Object render(BeanModel model, String property, ColumnData config,
        int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
      {
        ModelTicket mt = (ModelTicket)model.getBean();
        Ticket t = mt.getTicket();
        // A count above zero shows the icon; otherwise the cell holds only a non-breaking space.
        String value = t.hasAttaches() > 0 ? "<img src=\"./img/hd/attachment_icon.png\">" : "&nbsp;";
        return value;
      }

    };
  }

  private static GridCellRenderer createSubjectRenderer()
  {
    return new GridCellRenderer<BeanModel>()
    {
      public Object render(BeanModel model, String property, ColumnData config,
        int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
      {
        ModelTicket bean = (ModelTicket)model.getBean();
        Ticket ticket = bean.getTicket();
        String title = (String)model.get(property);
        // Escaped once here because the same title feeds the tooltip, the data-org-subject
        // attribute and the highlighted text.
        title = AppGlobal.escapeHtml(title);

        StringBuilder sb = new StringBuilder();

        String cssClass;
        // Type ID 1 (problem tickets, per the comment below) gets a double-click handler and no
        // ticket image or tree-joint class; every other type opens on a single click.
        if (ticket.getType().getID() == 1L)
        {
          cssClass = "ticket-node ticket-leaf grid-ticket-subject";
          sb.append("<div ondblclick=\"HelpDesk.getMyCallback().viewDetail(this)\" class=\""
            + cssClass + "\" title=\"" + title + "\"");
        }
        else
        {
          cssClass = "ticket-node ticket-leaf " + bean.getTicket().getImage() + " grid-ticket-subject x-tree3-node-joint";
          sb.append("<div onclick=\"HelpDesk.getMyCallback().viewDetail(this)\" class=\""
            + cssClass + "\" title=\"" + title + "\"");
        }

        // data-reference carries the ticket ID that the static viewDetail parses back out of the
        // clicked element.
        sb.append(" data-org-subject=\"" + title + "\" data-reference=\"" + ticket.getID() + "\">");

        if (bean.getTicket().getType().getID() == 1L)
        { // type is problem, add prefix
          sb.append(AppGlobal.createHighlightString(title,
            AppGlobal.getAppConstants().problem().toUpperCase() + ": "));
        }
        else
        { // normal subject
          sb.append(AppGlobal.createHighlightString(title, bean.getTicket().getSubjectPrefix()));
        }
        sb.append("</div>");
        return sb.toString();
      }
    };
  }

  protected static GridCellRenderer<BeanModel> getStatusRenderer()
  {
    return new GridCellRenderer<BeanModel>()
    {
      public Object render(BeanModel model, String property, ColumnData config,
        int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
      {
        ModelTicket bean = (ModelTicket)model.getBean();
        // The status title serves as both tooltip and visible text, and the status image name
        // becomes the span's CSS class.
        return "<span title=\"" + bean.getTicket().getStatus().getTitle() + "\" class=\""
          + bean.getTicket().getStatus().getImage() + "\"" + ">"
          + bean.getTicket().getStatus().getTitle() + "</span>";
      }
    };
  }

  protected static GridCellRenderer<BeanModel> getPriorityRenderer()
  {
    return new GridCellRenderer<BeanModel>()
    {
      public Object render(BeanModel model, String property, ColumnData config,
        int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
      {

        ModelTicket bean = (ModelTicket)model.getBean();
        String title = AppGlobal.getPriorityLabel(bean.getTicket().getPriority());
        // The raw priority number forms the CSS class, e.g. priority 3 gives ticket-priority-3,
        // while getPriorityLabel supplies the tooltip and the text.
        return "<span title=\"" + title + "\" class=\""
          + "ticket-priority-" + bean.getTicket().getPriority() + "\" "
          + "style=\"padding:0px;margin:0px;\">" + title + "</span>";
      }
    };
  }

  protected static GridCellRenderer<BeanModel> getDueDateRender()
  {
    return new GridCellRenderer<BeanModel>()
    {
      public Object render(BeanModel model, String property, ColumnData config,
        int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
      {
        ModelTicket ticketModel = (ModelTicket)model.getBean();
        // Closed tickets and tickets with no due date are never flagged; the test uses the
        // ticket's Date, while the shown text is the model's getDueDate value. For example, an
        // open ticket due two days ago falls past the one-day margin and is wrapped in an over-due
        // div.
        Date dueDate = ticketModel.getTicket().getDueDate();
        // overdue once the due date lies more than one day (86400000 ms) in the past
        if (ticketModel.getTicket().getStatus().getID() != TicketStatus.STATUS_CLOSED &&
          dueDate != null && dueDate.getTime() <= (System.currentTimeMillis() - 86400000L))
          return "<div class=\"over-due\" title=\"" + AppGlobal.getAppConstants().overDue() + "\">" + ticketModel.getDueDate() + "</div>";
        else
          return ticketModel.getDueDate();
      }
    };
  }
}
