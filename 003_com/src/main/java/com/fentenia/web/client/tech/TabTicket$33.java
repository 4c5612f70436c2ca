/*
 * Prepares the agent check items each time the menu event fires, based on the grid's current
 * ticket selection. Each check item is cleared and is enabled only when at least one ticket is
 * selected. With exactly one ticket selected, an item is checked when its agent's id matches a
 * tech assigned to the detail panel's ticket.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.event.Listener;
import com.extjs.gxt.ui.client.event.MenuEvent;
import com.extjs.gxt.ui.client.widget.menu.CheckMenuItem;
import com.extjs.gxt.ui.client.widget.menu.Menu;
import com.fentenia.data.User;

import java.util.HashSet;
import java.util.List;

class TabTicket$33 implements Listener<MenuEvent> {
	final Menu menu;
	final TabTicket owner;

	TabTicket$33(TabTicket tabticket, Menu menu) {
		owner = tabticket;
		this.menu = menu;
	}

	public void handleEvent(MenuEvent be) {
		List<?> selectedTickets = owner._ticketGrid.getSelectionModel()
				.getSelectedItems();
		// A null selection counts as zero, which disables every item.
		int selectedCount = selectedTickets == null ? 0 : selectedTickets
				.size();

		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) instanceof CheckMenuItem) {
				CheckMenuItem item = (CheckMenuItem) menu.getItem(i);
				item.setEnabled(selectedCount > 0);
				item.setChecked(false);
				// With two or more tickets selected every item stays unchecked. The single-ticket
				// match reads the detail panel's ticket, not the grid selection.
				if (selectedCount == 1) {
					HashSet<User> techs = owner.ticketWithDetailPanel
							.getTicket().getAssignTechs();
					// A ticket with no assigned techs leaves this item unchecked and moves on to
					// the next item.
					if (techs == null)
						continue;

					for (User tech : techs) {
						// Items without agent data are never checked; the first matching tech ends
						// the search for this item.
						if ((item.getData("agent") != null)
								&& (tech.getId() == ((User) item
										.getData("agent")).getId())) {
							item.setChecked(true);
							break;
						}
					}
				}
			}
		}
	}
}
