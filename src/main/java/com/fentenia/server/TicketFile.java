/*
 * Stores ticket data as files under the server data path and keeps the ticket and FAQ search
 * indexes in step with it. Descriptions, comments, FAQ answers and history XML go through
 * writeText and readText as gzipped UTF-8. Uploads pass through store, first plain into the temp
 * folder, and copyAttach later copies them gzipped beside a draft or ticket. Every path is built
 * from customer and item IDs by the private name helpers, so the writer and reader of one item
 * meet on the same file. Deletions remove files quietly and drop index entries per ID, and the
 * size methods read folder sizes in whole megabytes.
 */
package com.fentenia.server;

import com.common.server.CommonServlet;
import com.common.utils.FilePath;
import com.fentenia.data.Attach;
import com.fentenia.data.AttachProgress;
import com.fentenia.data.Customer;
import com.common.client.data.HostedEdition;
import com.fentenia.data.CommentAttach;
import com.fentenia.data.Draft;
import com.fentenia.data.DraftAttach;
import com.fentenia.data.FAQ;
import com.fentenia.data.TempAttach;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketAttach;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Disk storage under the server data path. Every stored name is relative to the data path, as
 * the servlets read them (data path + "/" + name):
 * <pre>
 * base(cid)/ticket/dir(tid)/TK_tid.gz      description (gzipped UTF-8)
 * base(cid)/ticket/dir(tid)/CM_id.gz       comment
 * base(cid)/ticket/dir(tid)/HS_tid.xml.gz  histories (XML)
 * base(cid)/ticket/dir(tid)/AC_id.gz       attachment (gzipped)
 * base(cid)/draft/dir(did)/DR_AC_id.gz     draft attachment (gzipped)
 * base(cid)/faq/dir(fid)/FAQ_fid.gz        FAQ answer
 * /temp/TMP_id                             upload waiting to be attached (plain)
 * </pre>
 * base(cid) is FilePath.getBaseDirectory(cid) and dir(id) FilePath.getFileDirectory(id).
 */
public class TicketFile {
	static Log _logger = LogFactory.getLog(TicketFile.class);

	/**
	 * Bytes in a megabyte; the size methods divide by it and drop the remainder, so 1,572,864
	 * bytes count as 1 MB.
	 */
	private static final long MB = 1024L * 1024L;

	private static String dataPath() {
		// Read on every call, so each path follows the data path configured at that moment.
		return ServerConfig.getInstance().getServerDataPath();
	}

	private static String ticketDir(long customerID, long ticketID) {
		// One folder holds all of a ticket's files (description, comments, histories and
		// attachments), so deleting it removes them together.
		return FilePath.getBaseDirectory(customerID) + "/ticket" + FilePath.getFileDirectory(ticketID);
	}

	private static String draftDir(long customerID, long draftID) {
		return FilePath.getBaseDirectory(customerID) + "/draft" + FilePath.getFileDirectory(draftID);
	}

	private static String faqName(long customerID, long faqID) {
		return FilePath.getBaseDirectory(customerID) + "/faq" + FilePath.getFileDirectory(faqID) + "/FAQ_" + faqID + ".gz";
	}

	private static String descriptionName(long customerID, long ticketID) {
		return ticketDir(customerID, ticketID) + "/TK_" + ticketID + ".gz";
	}

	private static String commentName(TicketComment comment) {
		// The folder comes from the commenter's customer ID, so the commenter must be set before a
		// comment file is written, read or deleted.
		return ticketDir(comment.getCommenter().getCustomerID(), comment.getTicketID()) + "/CM_" + comment.getID() + ".gz";
	}

	private static String historiesName(long customerID, long ticketID) {
		return ticketDir(customerID, ticketID) + "/HS_" + ticketID + ".xml.gz";
	}

	private static File file(String name) {
		return new File(dataPath() + "/" + name);
	}

	private static void writeText(String name, String text) throws IOException {
		File f = file(name);
		// Creates any missing folders, so the first file of a ticket needs no setup.
		f.getParentFile().mkdirs();
		OutputStream out = new GZIPOutputStream(new FileOutputStream(f));
		try {
			// A null text is stored as an empty file, which readText later returns as "" and not
			// null.
			out.write((text == null ? "" : text).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Null when nothing was stored under the name.
	 */
	private static String readText(String name) {
		File f = file(name);
		// A missing file yields null without logging; a file that cannot be read or unzipped is
		// logged and also yields null, and createHistoriesFile tells the two apart by checking
		// existence again.
		if (!f.exists())
			return null;
		InputStream in = null;
		try {
			in = new GZIPInputStream(new FileInputStream(f));
			return IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			_logger.error("", e);
			return null;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Copies the stream to the named file, gzipped or not, counting the bytes in the progress.
	 */
	private static void store(InputStream is, String name, boolean gzip, AttachProgress ap) throws IOException {
		File f = file(name);
		f.getParentFile().mkdirs();
		// Temp uploads are stored plain and all others gzipped; copyStored relies on this through
		// the ".gz" suffix of the name.
		OutputStream out = gzip ? new GZIPOutputStream(new FileOutputStream(f)) : new FileOutputStream(f);
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// Progress counts the bytes read from the stream, before compression, so it tracks
				// the upload size and not the size on disk.
				done += len;
				if (ap != null)
					ap.setCompleted(done);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Copies a stored upload into a gzipped file; a source that is gzipped already is copied as it is.
	 */
	private static void copyStored(String from, String to) throws IOException {
		InputStream in = new FileInputStream(file(from));
		try {
			// Gzipped sources (draft files) are copied byte for byte; plain temp uploads are
			// compressed on the way.
			if (from.endsWith(".gz")) {
				File f = file(to);
				f.getParentFile().mkdirs();
				FileUtils.copyInputStreamToFile(in, f);
			} else {
				store(in, to, true, null);
			}
		} finally {
			in.close();
		}
	}

	// ---- attachments

	public static Attach createAttachFile(long customerID, Attach attach, long ticketID, InputStream is) {
		return createFile(attach, ticketDir(customerID, ticketID) + "/AC_" + attach.getID() + ".gz", is, true, null);
	}

	public static Attach createDraftFile(long customerID, DraftAttach attach, long draftID, InputStream is) {
		return createFile(attach, draftDir(customerID, draftID) + "/DR_AC_" + attach.getID() + ".gz", is, true, null);
	}

	public static Attach createTempFile(TempAttach attach, InputStream is, AttachProgress ap) {
		// Temp uploads are kept uncompressed and are the only uploads reported to a progress.
		return createFile(attach, "/temp/TMP_" + attach.getID(), is, false, ap);
	}

	private static Attach createFile(Attach attach, String name, InputStream is, boolean gzip, AttachProgress ap) {
		try {
			store(is, name, gzip, ap);
			attach.setName(name);
			return attach;
		} catch (IOException e) {
			_logger.error("", e);
			// A failed write can leave a partial file, so it is removed and null returned; the
			// attach keeps its old name.
			FileUtils.deleteQuietly(file(name));
			return null;
		}
	}

	/**
	 * Stores the given temp or draft uploads as the ticket's attachments, which replace the ones it
	 * carries; the records are written when the ticket is saved.
	 */
	public static boolean copyAttachments(Ticket ticket, List<Attach> attaches) {
		// The new list is set on the ticket only when every copy succeeded; on the first failure
		// false is returned and the ticket keeps its old attachments.
		ArrayList<Attach> copies = new ArrayList<Attach>();
		for (Attach a : attaches) {
			TicketAttach copy = new TicketAttach();
			copy.setTicketId(ticket.getID());
			// The copy keeps the source ID, so upload 42 becomes AC_42.gz in the ticket's folder.
			if (!copyAttach(a, copy, ticketDir(ticket.getCustomerID(), ticket.getID()) + "/AC_" + a.getID() + ".gz"))
				return false;
			copies.add(copy);
		}
		ticket.setAttaches(copies);
		return true;
	}

	public static boolean copyAttachments(TicketComment comment, List<Attach> attaches) {
		ArrayList<Attach> copies = new ArrayList<Attach>();
		for (Attach a : attaches) {
			CommentAttach copy = new CommentAttach();
			copy.setCommentId(comment.getID());
			// Comment attachments lie in the ticket's folder beside the ticket's own, named the
			// same way.
			if (!copyAttach(a, copy, ticketDir(comment.getCommenter().getCustomerID(), comment.getTicketID()) + "/AC_" + a.getID() + ".gz"))
				return false;
			copies.add(copy);
		}
		comment.setAttaches(copies);
		return true;
	}

	private static boolean copyAttach(Attach from, Attach to, String name) {
		try {
			copyStored(from.getName(), name);
			// The record fields are set only after the file copy succeeded.
			to.setID(from.getID());
			to.setDisplayName(from.getDisplayName());
			to.setName(name);
			return true;
		} catch (IOException e) {
			_logger.error("", e);
			return false;
		}
	}

	public static ArrayList<DraftAttach> moveTempAttachToDraft(long customerID, Draft draft, List<TempAttach> temps) {
		ArrayList<DraftAttach> list = new ArrayList<DraftAttach>();
		for (TempAttach temp : temps) {
			DraftAttach da = new DraftAttach();
			if (!copyAttach(temp, da, draftDir(customerID, draft.getID()) + "/DR_AC_" + temp.getID() + ".gz"))
				return null;
			// The temp upload is deleted only after its copy succeeded; on a failed copy null is
			// returned at once.
			FileUtils.deleteQuietly(file(temp.getName()));
			list.add(da);
		}
		return list;
	}

	public static void deleteDraftFiles(List<Attach> attaches) {
		for (Attach a : attaches)
			FileUtils.deleteQuietly(file(a.getName()));
	}

	/**
	 * Full paths of the ticket's attachment files.
	 */
	public static List<String> getAttachmentFiles(Ticket ticket) {
		List<String> files = new ArrayList<String>();
		// A ticket without an attachment list yields an empty list.
		if (ticket.getAttaches() != null)
			for (Attach a : ticket.getAttaches())
				files.add(file(a.getName()).getPath());
		return files;
	}

	// ---- descriptions, comments, FAQs, histories

	public static void createTicketFile(Ticket ticket) throws IOException {
		writeText(descriptionName(ticket.getCustomerID(), ticket.getID()), ticket.getDescription());
	}

	public static String getDescription(Ticket ticket) {
		return readText(descriptionName(ticket.getCustomerID(), ticket.getID()));
	}

	public static void createCommentFile(TicketComment comment) throws IOException {
		writeText(commentName(comment), comment.getContent());
	}

	public static String getComment(TicketComment comment) {
		return readText(commentName(comment));
	}

	public static void deleteCommentFile(TicketComment comment) {
		FileUtils.deleteQuietly(file(commentName(comment)));
	}

	/**
	 * Writes the answer and indexes the FAQ for the FAQ search.
	 */
	public static void createFAQFile(FAQ faq) {
		try {
			writeText(faqName(faq.getCustomerID(), faq.getID()), faq.getAnswer());
			// The index is updated only after the answer was written; an IOException from either
			// step is logged, not thrown.
			Indexer.getFaqIndexer(faq.getCustomerID()).indexFaq(faq);
		} catch (IOException e) {
			_logger.error("", e);
		}
	}

	public static String getFAQ(FAQ faq) {
		return readText(faqName(faq.getCustomerID(), faq.getID()));
	}

	public static void deleteFAQFile(long customerID, List<Long> faqIDs, Map<Long, List> faqToAttaches) {
		for (Long id : faqIDs) {
			FileUtils.deleteQuietly(file(faqName(customerID, id)));
			try {
				// An index failure for one ID is logged and the loop goes on with the next FAQ.
				Indexer.getFaqIndexer(customerID).delete(id);
			} catch (IOException e) {
				_logger.error("", e);
			}
		}
		deleteAttaches(faqToAttaches);
	}

	/**
	 * Appends the histories to their tickets' history files.
	 */
	public static void createHistoriesFile(long customerID, List<TicketHistory> histories) {
		// Grouping by ticket lets each history file be read and rewritten once, in the order the
		// tickets first appear.
		Map<Long, List<TicketHistory>> byTicket = new LinkedHashMap<Long, List<TicketHistory>>();
		for (TicketHistory h : histories) {
			if (!byTicket.containsKey(h.getTicketId()))
				byTicket.put(h.getTicketId(), new ArrayList<TicketHistory>());
			byTicket.get(h.getTicketId()).add(h);
		}
		for (Map.Entry<Long, List<TicketHistory>> e : byTicket.entrySet()) {
			// Each read, append and rewrite runs under the class lock, so two callers appending to
			// the same ticket do not lose each other's entries.
			synchronized (TicketFile.class) {
				String name = historiesName(customerID, e.getKey());
				String xml = readText(name);
				// A file that exists but cannot be read is skipped, since writing would replace
				// its old histories with only the new ones.
				if (xml == null && file(name).exists()) {
					_logger.error("cannot read " + name);
					continue;
				}
				ArrayList<TicketHistory> all = parseHistories(xml);
				all.addAll(e.getValue());
				try {
					writeText(historiesName(customerID, e.getKey()), ObjectXMLConvertor.getInstance().toXML(all));
				} catch (IOException ex) {
					_logger.error("", ex);
				}
			}
		}
	}

	public static ArrayList<TicketHistory> getTicketHistories(long customerID, long ticketID) {
		return parseHistories(readText(historiesName(customerID, ticketID)));
	}

	/**
	 * An empty list when there is no text.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<TicketHistory> parseHistories(String xml) {
		if (xml == null)
			return new ArrayList<TicketHistory>();
		// The XML must hold a list of TicketHistory; copying it into an ArrayList gives a list
		// that can be appended to.
		return new ArrayList<TicketHistory>((List<TicketHistory>) ObjectXMLConvertor.getInstance().fromXML(xml));
	}

	// ---- tickets and customers

	/**
	 * Removes the tickets' folders, their attachment files and their index entries.
	 */
	public static void deleteTicketFile(long customerID, List<Long> ticketIDs, Map<Long, List> ticketToAttaches) {
		for (Long id : ticketIDs) {
			FileUtils.deleteQuietly(file(ticketDir(customerID, id)));
			try {
				Indexer.getTicketIndexer(customerID).delete(id);
			} catch (IOException e) {
				_logger.error("", e);
			}
		}
		// Attachment files already gone with the folder make deleteQuietly do nothing.
		deleteAttaches(ticketToAttaches);
	}

	private static void deleteAttaches(Map<Long, List> attaches) {
		if (attaches == null)
			return;
		// A null map does nothing; each list element is cast to Attach and its stored file
		// deleted.
		for (List list : attaches.values())
			for (Object a : list)
				FileUtils.deleteQuietly(file(((Attach) a).getName()));
	}

	public static void deleteCustomerTicketFiles(long customerID) {
		FileUtils.deleteQuietly(file(FilePath.getBaseDirectory(customerID) + "/ticket"));
	}

	public static void deleteCustomerIndexFiles(long customerID) {
		// The ticket indexer is destroyed before its folder under TICKET_INDEX_DIR is deleted.
		Indexer.destroyTicketIndexer(customerID);
		FileUtils.deleteQuietly(new File(Indexer.TICKET_INDEX_DIR + "/" + customerID));
	}

	public static void deleteCustomerFiles(long customerID) {
		// Removes every stored file of the customer, then both search indexes and their folders.
		FileUtils.deleteQuietly(file(FilePath.getBaseDirectory(customerID)));
		deleteCustomerIndexFiles(customerID);
		Indexer.destroyFaqIndexer(customerID);
		FileUtils.deleteQuietly(new File(Indexer.FAQ_INDEX_DIR + "/" + customerID));
	}

	public static int getTicketSizeMB(Ticket ticket) {
		File dir = file(ticketDir(ticket.getCustomerID(), ticket.getID()));
		// A missing folder counts 0; otherwise the size is rounded down, e.g. 3.9 MB gives 3.
		return dir.exists() ? (int) (FileUtils.sizeOfDirectory(dir) / MB) : 0;
	}

	public static long getCustomerStorageMB(long customerID) {
		File dir = file(FilePath.getBaseDirectory(customerID));
		return dir.exists() ? FileUtils.sizeOfDirectory(dir) / MB : 0;
	}

	/**
	 * Only the hosted edition has a quota: the edition's storage plus the purchased storage,
	 * against the usage last recorded for the customer.
	 */
	public static boolean storageAvailable(long customerID) {
		// Installations that are not the hosted edition have no limit.
		if (!CommonServlet.getConfig().isHostedEdition())
			return true;
		Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
		// Compares the usage recorded on the customer, not the size on disk: an edition of 500 MB
		// plus 100 MB bought allows storing while usage is 599 and refuses it at 600.
		return customer.getUsedStorage() < (long) HostedEdition.getEdition(customer.getEdition()).getMaxStorageInMega()
				+ customer.getAdditionalStorage();
	}

	// ---- index

	public static void index(Ticket ticket) {
		// A null ticket is ignored.
		if (ticket != null)
			Indexer.getTicketIndexer(ticket.getCustomerID()).index(ticket);
	}

	/**
	 * Fills in the descriptions and comments of tickets read as summaries, for indexing.
	 */
	public static List<Ticket> getCompleteTickets(List<Ticket> tickets) {
		// Each ticket is changed in place with one file read and one comment query, and the same
		// list is returned.
		for (Ticket t : tickets) {
			t.setDescription(getDescription(t));
			t.setComments(new ArrayList<TicketComment>(DaoManager.getInstance().getTicketDao(t.getCustomerID()).getAllTicketComments(t.getID(), null, true)));
		}
		return tickets;
	}
}
