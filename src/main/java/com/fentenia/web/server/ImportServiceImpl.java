/*
 * Handles remote calls from the web client that bring users and ticket data into the signed-in
 * user's customer account. Users come from CSV text or a directory option through UserImporter and
 * are bulk-saved. The Zendesk import chains four steps (groups, organizations, users, tickets).
 * Each step saves records under fresh local IDs and returns a map from remote ID to local key,
 * which the later steps use to relink references. Every entry point checks for a session user
 * first and reports failure with a status string or null rather than throwing.
 */
package com.fentenia.web.server;

import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketView;
import com.fentenia.data.User;
import com.fentenia.data.UserImportAD.UserImportAdOption;
import com.fentenia.data.UserImportCsv.UserImportCsvOption;
import com.fentenia.server.DaoManager;
import com.fentenia.server.UserImporter;
import com.fentenia.server.product.zendesk.Client;
import com.fentenia.server.product.zendesk.XMLParser;
import com.fentenia.web.client.ImportService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class ImportServiceImpl extends RemoteServiceBase implements ImportService {
    static Log _logger = LogFactory.getLog(ImportServiceImpl.class);

    @Override
    public String importUsers(final String str, final UserImportCsvOption option) {
        // With no session user, nothing is imported and the string "failed" is returned.
        final User user = getUser();

        if (user == null) {
            return "failed";
        }

        final long customerID = getCustomerID(user);
        final StringBuffer sb = new StringBuffer();
        // Problems found while parsing are appended to sb, but the users that were returned are
        // still saved on the next line.
        final List<User> users = UserImporter.getInstance(customerID).doImport(str, sb, option);
        DaoManager.getInstance().getUserDao(customerID).bulkAddUsers(users, option.updateExistingUsers());

        // An empty buffer means no problem was reported, so the success message key is returned;
        // otherwise the collected text goes back to the client.
        if (sb.length() == 0) {
            return "import_user_succeed";
        } else {
            return sb.toString();
        }
    }

    @Override
    public String importUsers(final UserImportAdOption option) {
        final User user = getUser();

        if (user == null) {
            return "failed";
        }

        final long customerID = getCustomerID(user);
        final StringBuffer sb = new StringBuffer();
        // Same flow as the CSV overload, except that users come from the directory option instead
        // of pasted text.
        final List<User> users = UserImporter.getInstance(customerID).doImport(option, sb);
        DaoManager.getInstance().getUserDao(customerID).bulkAddUsers(users, option.updateExistingUsers());

        if (sb.length() == 0) {
            return "import_user_succeed";
        } else {
            return sb.toString();
        }
    }

    @Override
    public List<TicketView> getZendeskViews(final String url, final String username,
            final String password) {
        // Returns null both when there is no session user and when fetching or parsing fails, so
        // the caller cannot tell these cases apart.
        if (getUser() == null) {
            return null;
        }
        final Client client = new Client(url, username, password);
        try {
            final String s = client.getViews();
            return XMLParser.INSTANCE.parseViews(s);
        } catch (final IOException e) {
            _logger.error("", e);
        } catch (final Exception e) {
            _logger.error("", e);
        }
        return null;
    }

    @Override
    public String importZendesk(final String url, final String username,
            final String password, final List<TicketView> views) {
        final User user = getUser();
        // Role 3 is refused in the same way as a missing session user.
        if (user == null || user.getRole() == 3) {
            return "failed";
        }
        final Client client = new Client(url, username, password);
        // get groups
        try {
            String s = client.getGroups();
            final List<Group> groups = XMLParser.INSTANCE.parseGroups(s);
            // Groups are imported first because organizations and users refer to groups by their
            // remote IDs and need this map.
            final Map<Long, Long> groupMapping = importGroups(groups);
            // get organizations
            s = client.getOrganizations();
            final List<Organization> organizations = XMLParser.INSTANCE
                    .parseOrganizations(s);
            final Map<Long, Long> orgMapping = importOrganizations(organizations,
                    groupMapping);
            // get users
            s = client.getUsers();
            final Map<Long, User> users = XMLParser.INSTANCE.parseUsers(s);
            // The result maps each remote user key to the saved user's name, which importTickets
            // uses to find creators and technicians.
            final Map<Long, String> userMapping = importZendeskUsers(users,
                    groupMapping, orgMapping);
            // Tickets from all chosen views are merged into one set before anything is saved.
            final Set<Ticket> tickets = new HashSet<Ticket>();
            for (final TicketView view : views) {
                s = client.getTicketsByView(view.getId());
                tickets.addAll(XMLParser.INSTANCE.parseTickets(s));
            }
            // Any exception in the steps above is logged and "failed" is returned, but records
            // saved by earlier steps stay saved; null means success.
            importTickets(tickets, userMapping);
        } catch (final IOException e) {
            _logger.error("", e);
            return "failed";
        } catch (final Exception e) {
            _logger.error("", e);
            return "failed";
        }
        return null;
    }

    private Map<Long, Long> importGroups(final List<Group> groups) {
        final Map<Long, Long> groupMapping = new HashMap<Long, Long>();
        for (final Group g : groups) {
            g.setCustomerID(getCustomerIDFromSession());
            final long id = g.getID();
            // The ID is set to -1 before saving, and the ID is then read back from the returned
            // group. For example, remote group 17 saved as 42 puts 17→42 in the map.
            g.setID(-1);
            // No per-group catch here, so one failing group ends the whole Zendesk import through
            // importZendesk's handler.
            final Group nG = DaoManager.getInstance().getCustomerDao()
                    .addGroup(g);
            groupMapping.put(id, nG.getID());
        }
        return groupMapping;
    }

    private Map<Long, Long> importOrganizations(
            final List<Organization> organizations,
            final Map<Long, Long> groupMapping) {
        final Map<Long, Long> orgMapping = new HashMap<Long, Long>();
        for (final Organization org : organizations) {
            org.setCustomerId(getCustomerIDFromSession());
            // Each organization has its own try, so a failed one is logged and skipped and has no
            // entry in orgMapping.
            try {
                final Group g = org.getGroup();
                // The remote group reference is replaced with the local group that groupMapping
                // points to.
                if (g != null) {
                    org.setGroup(DaoManager.getInstance().getCustomerDao()
                            .getGroup(groupMapping.get(g.getID())));
                }
                final long id = org.getId();
                org.setId(-1);
                final Organization nOrg = DaoManager.getInstance()
                        .getCustomerDao().addOrganization(org);
                orgMapping.put(id, nOrg.getId());
            } catch (final Exception e) {
                _logger.error("", e);
            }
        }
        return orgMapping;
    }

    private Map<Long, String> importZendeskUsers(final Map<Long, User> users,
            final Map<Long, Long> groupMapping,
            final Map<Long, Long> orgMapping) {
        final Map<Long, String> userMapping = new HashMap<Long, String>();
        for (final Entry<Long, User> e : users.entrySet()) {
            final User u = e.getValue();
            u.setCustomerID(getCustomerIDFromSession());
            try {
                final List<Group> groups = u.getGroups();
                final List<Group> newGroups = new ArrayList<Group>();
                // Only groups that resolve to a stored local group are kept; unmapped ones are
                // dropped silently.
                for (final Group g : groups) {
                    final Group ng = DaoManager.getInstance().getCustomerDao()
                            .getGroup(groupMapping.get(g.getID()));
                    if (ng != null) {
                        newGroups.add(ng);
                    }
                }
                u.setGroups(newGroups);
                final List<Organization> orgs = u.getOrganizations();
                if (orgs != null) {
                    final List<Organization> nOrgs = new ArrayList<Organization>();
                    for (final Organization org : orgs) {
                        final Organization nOrg = DaoManager.getInstance()
                                .getCustomerDao().getOrganization(orgMapping.get(org.getId()));
                        if (nOrg != null) {
                            nOrgs.add(nOrg);
                        }
                    }
                    u.setOrganizations(nOrgs);
                }
                DaoManager.getInstance().getUserDao(getCustomerIDFromSession())
                        .addUser(u, null);
                // Only users whose save did not throw are recorded, so tickets that refer to a
                // skipped user get whatever getUser returns for a null name.
                userMapping.put(e.getKey(), u.getName());
            } catch (final Exception ex) {
                _logger.error("", ex);
            }
        }
        return userMapping;
    }

    private void importTickets(final Set<Ticket> tickets,
            final Map<Long, String> users) {
        final List<Ticket> l = new ArrayList<Ticket>(tickets);
        // Sorting by linked problem ID puts unlinked tickets (-1) ahead of linked ones, so a
        // problem ticket with no link of its own is saved before the tickets that point to it.
        Collections.sort(l, new Comparator<Ticket>() {
            @Override
            public int compare(final Ticket o1, final Ticket o2) {
                return (int) (o1.getLinkedProblemID() - o2.getLinkedProblemID());
            }
        });
        // Maps each remote ticket ID to its new local ID as tickets are saved, so later tickets
        // can relink to them.
        final Map<Long, Long> ticketMapping = new HashMap<Long, Long>();
        for (final Ticket t : l) {
            final long before = t.getID();
            t.setCustomerID(getCustomerIDFromSession());
            t.setID(-1);
            // The parsed creator carries the remote user ID as its name. Here it is turned back
            // into a number, mapped to a local name, and loaded as the local user.
            final long id = Long.parseLong(t.getCreator().getName());
            final User nU = DaoManager.getInstance()
                    .getUserDao(getCustomerIDFromSession())
                    .getUser(users.get(id));
            t.setCreator(nU);
            final HashSet<User> assignTechs = t.getAssignTechs();
            if (assignTechs != null && assignTechs.size() > 0) {
                // Only the first assigned technician is carried over.
                final long id2 = Long.parseLong(assignTechs.iterator().next()
                        .getName());
                final User nU2 = DaoManager.getInstance()
                        .getUserDao(getCustomerIDFromSession())
                        .getUser(users.get(id2));
                t.setAssignTech(nU2);
            }
            // A link is kept only if its target was imported earlier in this loop and can still be
            // loaded. For example, if ticket 5 links to 3 and 3 was saved as 120, ticket 5 now
            // links to 120; otherwise the link becomes -1.
            if (t.getLinkedProblemID() != -1) {
                final Long new_id = ticketMapping.get(t.getLinkedProblemID());
                if (new_id != null && DaoManager.getInstance()
                        .getTicketDao(getCustomerIDFromSession())
                        .getTicket(new_id, null) != null) {
                    t.setLinkedProblemID(new_id);
                } else {
                    t.setLinkedProblemID(-1);
                }
            }
            // The resolved creator is passed as the acting user when the ticket is added.
            final long id2 = DaoManager
                    .getInstance()
                    .getTicketDao(getCustomerIDFromSession())
                    .addTicket(t, nU).getID();
            ticketMapping.put(before, id2);
        }
    }

}
