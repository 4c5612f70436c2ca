/*
 * Turns XML lists returned by a remote help-desk service into this application's Organization,
 * Group, User, TicketView and Ticket objects. Each parseX(String) method reads the text with a SAX
 * reader that has external entities and external DTDs turned off. It then passes every matching
 * child of the root to a per-element parseX(Element) method and collects the results. Users are
 * returned in a map keyed by their remote id, and every other kind comes back as a list in
 * document order. Dates and numeric codes go through private helpers that convert the remote
 * formats and code values into local ones. INSTANCE holds one shared parser, which also shares a
 * single date formatter.
 */
package com.fentenia.server.product.zendesk;

import com.common.client.data.UserEmail;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketView;
import com.fentenia.data.User;

import java.io.Serializable;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * XML parsing helper
 * 
 */
public class XMLParser implements Serializable
{
    static Log                  _logger          = LogFactory.getLog(XMLParser.class);
    /**
     * Z accepts offsets such as +0200 but not +02:00. parseDate removes the colon before parsing
     * for this reason.
     */
    private SimpleDateFormat    DATE_FORMAT      = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    
    /*
     * Parse XML text without resolving external entities.
     */
    private Document parseDocument(String text) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            // If the reader rejects any of these features, the SAXException is wrapped in a
            // DocumentException and nothing is parsed.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e)
        {
            throw new DocumentException(e);
        }
        return reader.read(new StringReader(text));
    }
    
    @SuppressWarnings("unchecked")
    public List<Organization> parseOrganizations(String text) throws DocumentException
    {
        List<Organization> organizations = new ArrayList<Organization>();
        Document document = parseDocument(text);
        Element root = document.getRootElement();
        
        // Only direct children of the root named "organization" are read, and other elements are
        // ignored. An empty root gives an empty list.
        for (Iterator<Element> i = root.elements("organization").iterator(); i.hasNext();)
        {
            Element element = i.next();
            Organization organization = parseOrganization(element);
            organizations.add(organization);
        }
        return organizations;
    }
    
    public Organization parseOrganization(Element element)
    {
        Organization organization = new Organization();
        
        // The id is required: elementTextTrim returns null for a missing child, and Long.parseLong
        // then throws a NumberFormatException.
        organization.setId(Long.parseLong(element.elementTextTrim("id")));
        organization.setName(element.elementTextTrim("name"));
        
        String groupID = element.elementTextTrim("group-id");
        // The group-id is optional. If present, the organization gets a Group that holds only that
        // id.
        if (!StringUtils.isEmpty(groupID))
        {
            long id = Long.parseLong(groupID);
            Group group = new Group();
            group.setID(id);
            organization.setGroup(group);
        }
        
        // Boolean.valueOf is true only for the text "true", ignoring case. A missing or different
        // value gives false.
        organization.setShared(Boolean.valueOf(element.elementTextTrim("is-shared")));
        organization.setDescription(element.elementTextTrim("details"));
        
        return organization;
    }
    
    @SuppressWarnings("unchecked")
    public List<Group> parseGroups(String text) throws DocumentException
    {
        List<Group> orgs = new ArrayList<Group>();
        Document document = parseDocument(text);
        Element root = document.getRootElement();
        
        for (Iterator<Element> i = root.elements("group").iterator(); i.hasNext();)
        {
            Element element = i.next();
            Group org = parseGroup(element);
            orgs.add(org);
        }
        return orgs;
    }
    
    public Group parseGroup(Element element)
    {
        Group group = new Group();
        group.setID(Long.parseLong(element.elementTextTrim("id")));
        group.setName(element.elementTextTrim("name"));
        
        Element assigns = element.element("users");
        
        if (null != assigns)
        {
            assigns.elements("user");
        }
        
        return group;
    }
    
    @SuppressWarnings("unchecked")
    public Map<Long, User> parseUsers(String text) throws DocumentException
    {
        Map<Long, User> users = new HashMap<Long, User>();
        Document document = parseDocument(text);
        Element root = document.getRootElement();
        
        // A later user with the same id replaces the earlier one in the map.
        for (Iterator<Element> i = root.elements("user").iterator(); i.hasNext();)
        {
            Element element = i.next();
            Pair<Long, User> pair = parseUser(element);
            users.put(pair.getValue1(), pair.getValue2());
        }
        return users;
    }
    
    @SuppressWarnings("unchecked")
    public Pair<Long, User> parseUser(Element element)
    {
        User user = new User();
        
        // The remote role code is required and is converted by mapUserRole.
        user.setRole(mapUserRole(Integer.parseInt(element.elementTextTrim("roles"))));
        user.setName(element.elementTextTrim("name"));
        // The single email from the XML becomes the user's only email and is marked primary.
        List<UserEmail> emails = new ArrayList<UserEmail>();
        UserEmail userEmail = new UserEmail();
        userEmail.setEmail(element.elementTextTrim("email"));
        userEmail.setPrimary(true);
        emails.add(userEmail);
        user.setEmails(emails);
        user.setValidated(Boolean.valueOf(element.elementTextTrim("is-verified")));
        user.setPhoto(element.elementTextTrim("photo-url"));
        
        String orgID = element.elementTextTrim("organization-id");
        // Only the organization's id is known here, so the user gets a one-item list holding a
        // bare Organization.
        if (!StringUtils.isEmpty(orgID))
        {
            Long id = Long.parseLong(orgID);
            Organization org = new Organization();
            org.setId(id);
            List<Organization> orgs = new ArrayList<Organization>();
            orgs.add(org);
            user.setOrganizations(orgs);
        }
        
        Element groups = element.element("groups");
        // Without a groups element, the user gets an empty group list rather than null.
        List<Element> groupe = groups != null ? groups.elements("group") : new ArrayList<Element>();
        List<Group> groupsList = new ArrayList<Group>();
        for (Element ee : groupe)
        {
            groupsList.add(parseGroup(ee));
        }
        user.setGroups(groupsList);
        
        // The registration date is null when created-at is missing or cannot be parsed.
        user.setRegisterDate(parseDate(element.elementTextTrim("created-at")));
        
        Pair<Long, User> pair = new Pair<Long, User>();
        // The remote id is returned beside the user rather than set on it. parseUsers uses it as
        // the map key.
        pair.setValue1(Long.parseLong(element.elementTextTrim("id")));
        pair.setValue2(user);
        return pair;
    }
    
    @SuppressWarnings("unchecked")
    public List<TicketView> parseViews(String text) throws DocumentException
    {
        List<TicketView> views = new ArrayList<TicketView>();
        Document document = parseDocument(text);
        Element root = document.getRootElement();
        
        for (Iterator<Element> i = root.elements("view").iterator(); i.hasNext();)
        {
            Element element = i.next();
            TicketView view = parseView(element);
            views.add(view);
        }
        return views;
    }
    
    public TicketView parseView(Element element)
    {
        TicketView view = new TicketView();
        
        // The view's title becomes its name.
        view.setId(Long.parseLong(element.elementTextTrim("id")));
        view.setName(element.elementTextTrim("title"));
        
        return view;
    }
    
    @SuppressWarnings("unchecked")
    public List<Ticket> parseTickets(String text) throws DocumentException
    {
        List<Ticket> tickets = new ArrayList<Ticket>();
        Document document = parseDocument(text);
        Element root = document.getRootElement();
        
        for (Iterator<Element> i = root.elements("ticket").iterator(); i.hasNext();)
        {
            Element element = i.next();
            Ticket ticket = parseTicket(element);
            tickets.add(ticket);
        }
        return tickets;
    }
    
    public Ticket parseTicket(Element element)
    {
        Ticket ticket = new Ticket();  
        
        // The ticket id comes from nice-id, not from an id element.
        ticket.setID(Long.parseLong(element.elementTextTrim("nice-id")));
        ticket.setSubject(element.elementTextTrim("subject"));
        ticket.setDescription(element.elementTextTrim("description"));
        
        // The creator is a User whose name holds the requester's raw id text. A missing
        // requester-id still produces a creator, with a null name.
        String requestID = element.elementTextTrim("requester-id");
        User user1 = new User();
        user1.setName(requestID);
        ticket.setCreator(user1);
        
        String assignID = element.elementTextTrim("assignee-id");        
        // An assignee is set only when assignee-id is present, and it too carries the raw id as
        // its name.
        if (!StringUtils.isEmpty(assignID))
        {
            User user2 = new User();
            user2.setName(assignID);
            ticket.setAssignTech(user2);
        }
        
        
        TicketType type = new TicketType();
        // The type, priority and status codes are required numbers, each converted by its own
        // mapping helper.
        type.setID(mapTicketType(Integer.parseInt(element.elementTextTrim("ticket-type-id"))));
        ticket.setType(type);
        
        ticket.setPriority(mapPriority(Integer.parseInt(element.elementTextTrim("priority-id"))));
        
        TicketStatus status = new TicketStatus();
        status.setID(mapStatus(Short.parseShort(element.elementTextTrim("status-id"))));
        ticket.setStatus(status);
        
        ticket.setCreateDate(parseDate(element.elementTextTrim("created-at")));
        ticket.setDueDate(parseDate(element.elementTextTrim("due-date")));

        element.elementTextTrim("group-id");
        
        
        element.elementTextTrim("organization-id");
        
        String problemID = element.elementTextTrim("problem-id");
        // problem-id is optional. If absent, the linked problem id is left unset.
        if (!StringUtils.isEmpty(problemID))
        {
            ticket.setLinkedProblemID(Long.parseLong(problemID));
        }
        
        ticket.setLastModifiedDate(parseDate(element.elementTextTrim("updated-at")));
        
        return ticket;
    }
    
    private Date parseDate(String date)
    {
        // Empty or missing text gives null. A parse failure is logged and also gives null, so one
        // bad date does not stop the record.
        if (!StringUtils.isEmpty(date))
        {
            StringBuilder d = new StringBuilder(date);            
            // Removes the last colon, which sits inside the offset. For example,
            // "2010-05-01T10:00:00+02:00" becomes "2010-05-01T10:00:00+0200", which DATE_FORMAT
            // can read.
            d.deleteCharAt(d.lastIndexOf(":"));
            try
            {
                return DATE_FORMAT.parse(d.toString());
            }
            catch (ParseException e)
            {
                _logger.error("", e);
            }
        }
        
        return null;
    }
    
    private int mapUserRole(int role)
    {
        // Remote role 4 becomes 1 and role 2 stays 2. Every other value becomes 3.
        if (role == 4)
        {
            return 1;
        }
        else if (role == 2)
        {
            return 2;
        }
        return 3;
    }
    
    private int mapTicketType(int type)
    {
        // Remote type 3 becomes 1, and every other value becomes 0.
        if (type == 3)
        {
            return 1;
        }
        return 0;
    }
    
    private short mapStatus(short status)
    {
        // Remote statuses 4, 3 and 2 become 3, 2 and 1. Every other value becomes 0.
        if (status == 4)
        {
            return 3;
        }
        else if (status == 3)
        {
            return 2;
        }
        else if (status == 2)
        {
            return 1;
        }
        return 0;
    }
    
    private short mapPriority(int priority)
    {
        // Remote priorities 4, 3 and 2 become 3, 2 and 1. Every other value becomes 0.
        if (priority == 4)
        {
            return 3;
        }
        else if (priority == 3)
        {
            return 2;
        }
        else if (priority == 2)
        {
            return 1;
        }
        return 0;
    }
    
    /**
     * The shared instance is created when the class is loaded. Its DATE_FORMAT is used by every
     * caller.
     */
    public static final XMLParser INSTANCE = new XMLParser();
}
