/*
 * Keeps one Lucene index directory per customer for tickets and one for FAQs under the server data
 * path, and builds the queries that search them. Static synchronized factories cache one indexer
 * per customer id; the destroy methods drop it from the cache and delete its directory. Each write
 * opens a fresh IndexWriter, replaces documents keyed by the "id" term, and closes the writer in a
 * finally block, so synchronized instance methods keep writes to one index in sequence. Readers
 * get a searcher from createSearcher, run one of the static search methods, and may take one page
 * of hits with page.
 */
package com.fentenia.server;

import com.fentenia.data.CategoryCondition;
import com.fentenia.data.Condition.NumberCondition;
import com.fentenia.data.Condition.StringCondition;
import com.fentenia.data.Condition;
import com.fentenia.data.FAQ;
import com.fentenia.data.Group;
import com.fentenia.data.GroupCondition;
import com.fentenia.data.Organization;
import com.fentenia.data.PrefTechnician;
import com.fentenia.data.RuleBase;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketRuleCondition;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketTypeCondition;
import com.fentenia.data.User;
import com.fentenia.data.UserCondition;
import com.fentenia.data.UserSearchCondition;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

/**
 * Base type holding the index directory path and the shared open/close, delete, optimize and
 * searcher steps that FaqIndexer and TicketIndexer build on.
 */
public class Indexer implements Serializable {
	
	static Log _logger = LogFactory.getLog(Indexer.class);
	
	/**
	 * Both paths are computed once, when the class is initialised, so ServerConfig must already
	 * know the data path by then.
	 */
	public static final String TICKET_INDEX_DIR = ServerConfig.getInstance().getServerDataPath()+ "/ticket_index";
	public static final String FAQ_INDEX_DIR = ServerConfig.getInstance().getServerDataPath() + "/faq_index";
	public static final String ID = "id";
	
	/**
	 * Caches from customer id to indexer; they are only read or changed inside the static
	 * synchronized methods, which lock on the Indexer class.
	 */
	private static final Map<Long, TicketIndexer> _ticketIndexerMap = new Hashtable<Long, TicketIndexer>();
	private static final Map<Long, FaqIndexer> _faqIndexerMap = new Hashtable<Long, FaqIndexer>();
	
	private String _indexDir;

	/**
	 * Get-or-create: customer 42 gets an indexer on TICKET_INDEX_DIR + "/42"; construction does
	 * not touch the disk, so the directory only appears on the first write.
	 */
	public static synchronized TicketIndexer getTicketIndexer(long customerID) {
		TicketIndexer indexer = _ticketIndexerMap.get(customerID);
		if(indexer ==null) {
			indexer = new TicketIndexer(TICKET_INDEX_DIR + "/" + customerID);
			_ticketIndexerMap.put(customerID, indexer);
		}
		return indexer;
	}

	public static synchronized void destroyTicketIndexer(long customerID) {
		// The directory is deleted only if an indexer was cached; an index left on disk for an
		// uncached customer is not removed. A later getTicketIndexer builds a new indexer, and its
		// first open() creates a new index because the directory is gone.
		TicketIndexer indexer = _ticketIndexerMap.remove(customerID);
		if(indexer!=null) {
			File file = new File(indexer.getDir());
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * Same get-or-create rule as the ticket cache, under FAQ_INDEX_DIR.
	 */
	public static synchronized FaqIndexer getFaqIndexer(long customerID) {
		FaqIndexer indexer = _faqIndexerMap.get(customerID);
		if(indexer ==null) {
			indexer = new FaqIndexer(FAQ_INDEX_DIR + "/" + customerID);
			_faqIndexerMap.put(customerID, indexer);
		}
		return indexer;
	}

	/**
	 * Same remove-then-delete rule as destroyTicketIndexer, for the FAQ index.
	 */
	public static synchronized void destroyFaqIndexer(long customerID) {
		FaqIndexer indexer = _faqIndexerMap.remove(customerID);
		if(indexer!=null) {
			File file = new File(indexer.getDir());
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * lazy init indexer and do not init reader/writer.
	 */
	Indexer(String indexDir) {
		this._indexDir = indexDir;
	}
	
	public String getDir() {
		return this._indexDir;
	}

	/**
	 * The create flag is true only while the directory is absent, so the first write makes a new
	 * index and later writes append to it. UNLIMITED keeps every token of long fields such as
	 * attachment text. The caller owns the writer and must pass it to close().
	 */
	protected IndexWriter open() throws IOException {
		File indexFile = new File(this._indexDir);
		SimpleFSDirectory indexDir = new SimpleFSDirectory(indexFile);
		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
    	boolean indexCreate = !indexFile.exists();
        IndexWriter writer = new IndexWriter(indexDir,analyzer, indexCreate,IndexWriter.MaxFieldLength.UNLIMITED);
        return writer;
	}
	
	/**
	 * Accepts null so finally blocks can call it even when open() failed; a failed close is
	 * logged, not thrown.
	 */
	protected void close(IndexWriter writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				_logger.error("", e);
			}
		}
	}
		
	/**
	 * Deletes through a reader opened writable (readOnly false); the deletion of every document
	 * whose id term matches is written when the reader is closed. Errors propagate to the caller,
	 * unlike the write methods, which log them.
	 */
	public synchronized void delete(long id) throws IOException {		
		IndexReader indexReader = null;
		try {
			File indexFile = new File(this._indexDir);
			SimpleFSDirectory indexDir = new SimpleFSDirectory(indexFile);
			indexReader = IndexReader.open(indexDir,false);
			indexReader.deleteDocuments(new Term(ID, String.valueOf(id)));
		} finally {
			if(indexReader!=null) {
				indexReader.close();
			}
		}
	}

	/**
	 * Merges the index segments with a short-lived writer; failures are only logged.
	 */
	public synchronized void optimize() {
		IndexWriter writer = null;
		try {
			writer = open();
			writer.optimize();
		} catch (IOException e) {
			_logger.error("IO error 901. "+e.getMessage());
		} catch (Exception e) {
			_logger.error("Error in index.",e);
		} finally {			
			close(writer);
		}
	}
	
	/**
	 * A missing directory raises FileNotFoundException, so callers can tell "no index yet" from
	 * other IO errors. The caller must close the returned searcher.
	 */
	public IndexSearcher createSearcher() throws IOException {
		File indexFile = new File(this._indexDir);
		if(!indexFile.exists()) {
			throw new FileNotFoundException();
		}
		
		FSDirectory d1 = FSDirectory.open(indexFile);
        return new IndexSearcher(d1);
	}

	/**
	 * Words are added as terms exactly as given, without analysis, so callers lowercase them to
	 * match what StandardAnalyzer stored.
	 */
	private static PhraseQuery buildPhraseQuery(String field, String[] words) {
		PhraseQuery query = new PhraseQuery();
        for(String word : words) {
            query.add(new Term(field, word));
        }
        // very large slop: the words may appear anywhere in the field
        query.setSlop(100000);
        return query;
	}
	
	/**
	 * Returns the stored documents of up to MAX_SEARCH_SIZE ranked hits beginning at rank start;
	 * for example start 20 and size 10 yields hits 21 to 30. Lucene's topDocs may be called once
	 * per search, so each collector yields a single page.
	 */
	public List<Document> page(IndexSearcher indexSearcher, TopScoreDocCollector collector,int start, final int MAX_SEARCH_SIZE) throws Exception {
    	List<Document> documents = new ArrayList<Document>();
        ScoreDoc[] results = collector.topDocs(start,MAX_SEARCH_SIZE).scoreDocs;
        for(ScoreDoc result : results) {
         	Document document = indexSearcher.doc(result.doc);
         	documents.add(document);
         }
    	return documents;
	}

	static PhraseQuery phraseQuery(String field, String[] words) {
		return buildPhraseQuery(field, words);
	}

	/**
	 * FAQ index: one document per FAQ with its id, searchable question and answer text, and a
	 * visible flag used to filter what end users may find.
	 */
	public static class FaqIndexer extends Indexer {
	
		/**
		 * QUESTION and ANSWER are analyzed and not stored, so only their tokens can be searched;
		 * ID and VISIBLE are stored as single untokenized terms.
		 */
		public static final String QUESTION = "question";
		public static final String ANSWER = "answer";
		public static final String VISIBLE = "visible";
	
		FaqIndexer(String indexDir) {
			super(indexDir);
		}	
	
		/**
		 * Indexes or re-indexes one FAQ; IO errors are logged, not thrown.
		 */
		public synchronized void indexFaq(FAQ faq) {
			IndexWriter writer = null;
			try {
				writer = open();
				addFaqDocument(writer, faq);
			} catch (IOException e) {
				_logger.error("IndexFaq Error", e);
			} finally {
				close(writer);
			}		
		}

		private void addFaqDocument(IndexWriter writer, FAQ faq)
				throws IOException {
			Document document = new Document();
			// ID is indexed untokenized, so the update term below and Indexer.delete match it
			// exactly.
			Field f = new Field(ID, String.valueOf(faq.getID()), Field.Store.YES, Field.Index.NOT_ANALYZED);
			document.add(f);
			f = new Field(QUESTION, faq.getQuestion(), Field.Store.NO, Field.Index.ANALYZED);
			document.add(f);	
			f = new Field(ANSWER, faq.getAnswer(), Field.Store.NO, Field.Index.ANALYZED);
			document.add(f);		
			// Stored as the text "true" or "false", which is what buildFaqQuery's visibility term
			// compares against.
			f = new Field(VISIBLE, String.valueOf(faq.isVisible()), Field.Store.YES, Field.Index.NOT_ANALYZED);
			document.add(f);		
			// updateDocument deletes any document with the same id term before adding, so indexing
			// a FAQ again replaces it instead of duplicating it.
			writer.updateDocument(new Term(ID, String.valueOf(faq.getID())), document);
		}

		/**
		 * All FAQs share one writer; the catch sits outside the loop, so a failure on one FAQ
		 * skips the ones after it.
		 */
		public synchronized void index(List<FAQ> faqs) {
			IndexWriter writer = null;
			try {
				writer = open();
				Iterator<FAQ> it = faqs.iterator();
		        while(it.hasNext()) {
		        	FAQ faq = it.next();
		        	addFaqDocument(writer, faq);	     
		         }
			} catch (IOException e) {
				_logger.error("IO error 901. "+e.getMessage());
			} catch (Exception e) {
				_logger.error("Error in index.",e);
			} finally {			
				close(writer);
			}
		}

	    /**
	     * Keeps at most the 1000 best-scoring hits; false tells the collector not to assume
	     * documents arrive in id order.
	     */
	    public static TopScoreDocCollector search(IndexSearcher searcher, User operator, String qs) throws IOException {  
	    	Query query = buildFaqQuery(qs, operator);
	        TopScoreDocCollector collector = TopScoreDocCollector.create(1000, false);
	        searcher.search(query, collector);
	        return collector;
	    }
    
		/**
		 * Text must match as a phrase in the question or the answer (either SHOULD clause inside
		 * one MUST group); end users are also limited to visible FAQs. For example "Reset
		 * Password" becomes the terms reset and password.
		 */
		private static Query buildFaqQuery(String qs, User operator) {
			BooleanQuery booleanQuery = new BooleanQuery();	
		
			BooleanQuery nameBooleanQuery = new BooleanQuery();
			// StringUtils.split drops empty tokens, so repeated spaces do not create empty terms.
			String[] terms = StringUtils.split(qs.toLowerCase(),' ');
			PhraseQuery query = Indexer.phraseQuery(QUESTION, terms);
			nameBooleanQuery.add(query, BooleanClause.Occur.SHOULD);
			query = Indexer.phraseQuery(ANSWER, terms);
			nameBooleanQuery.add(query, BooleanClause.Occur.SHOULD);	
		
	        booleanQuery.add(nameBooleanQuery, BooleanClause.Occur.MUST);	
        
	        // Users other than end users also find FAQs marked invisible.
	        if(operator.isEndUser()) {
	        	TermQuery termQuery = new TermQuery(new Term(VISIBLE, String.valueOf(true)));
	        	booleanQuery.add(termQuery, BooleanClause.Occur.MUST);
	        }	
		
			return booleanQuery;
		}
	}

	/**
	 * Ticket index: one document per ticket holding searchable text (subject, description,
	 * comments, text attachments) plus stored fields for the filters built in createQuery.
	 */
	public static class TicketIndexer extends Indexer {
	
		/**
		 * Field names used at index time and in queries; the query builders must use the same
		 * names and numeric types, or conditions silently match nothing.
		 */
		public static final String SUBJECT = "subject";
		public static final String DESCRIPTION = "description";
		public static final String COMMENTS = "comments";
		public static final String CREATOR = "creator";
		public static final String PRIORITY = "priority";
		public static final String STATUS = "status";
		public static final String TYPE = "type";
		public static final String CATEGORY = "category";
		public static final String SUB_CATEGORY = "sub_category";
		public static final String GROUP = "group";
		public static final String ASSIGNEE = "assignee";
		public static final String CREATE_DATE = "create_date";
	
		TicketIndexer(String indexDir) {
			super(indexDir);
		}
	
		/**
		 * Each ticket has its own try, so one ticket that fails to index is logged and the rest of
		 * the batch still goes through the same writer.
		 */
		public synchronized void index(List<Ticket> tickets) {
			IndexWriter writer = null;
			try {
				writer = open();
				Iterator<Ticket> it = tickets.iterator();
		        while(it.hasNext()) {
		        	Ticket ticket = it.next();
		        	try {
		        		addTicketDocument(writer, ticket);
		        	} catch (Exception e) {
		        		_logger.error("Error in index.",e);
		        	}
		         }
			} catch (IOException e) {
				_logger.error("IO error 901. "+e.getMessage());
			} catch (Exception e) {
				_logger.error("Error in index.",e);
			} finally {			
				close(writer);
			}
		}
	
		/**
		 * Indexes or replaces one ticket; errors are logged, not thrown.
		 */
		public synchronized void index(Ticket ticket) {
			IndexWriter writer = null;
			try {
				writer = open();
				addTicketDocument(writer, ticket);	     
			} catch (IOException e) {
				_logger.error("IO error 901. "+e.getMessage());
			} catch (Exception e) {
				_logger.error("Error in index.",e);
			} finally {			
				close(writer);
			}
		}

		/**
		 * Text fields are analyzed and not stored; ids, names and the mark are stored untokenized
		 * for exact matching; priority, status, create date and size are trie-encoded
		 * NumericFields so NumericRangeQuery can match them. Status and size are int fields,
		 * priority and create date long fields, and buildConditionQuery uses the matching int or
		 * long range for each.
		 */
		private void addTicketDocument(IndexWriter writer, Ticket ticket)
				throws IOException {
			Document document = new Document();
			Field f = new Field(ID, String.valueOf(ticket.getID()), Field.Store.YES, Field.Index.NOT_ANALYZED);
			document.add(f);
			if(ticket.getSubject()!=null) {
				f = new Field(SUBJECT, ticket.getSubject(), Field.Store.NO, Field.Index.ANALYZED);
				document.add(f);
			}
			String description = ticket.getDescription();
			if(description!=null) {
				f = new Field(DESCRIPTION, description, Field.Store.NO, Field.Index.ANALYZED);
				document.add(f);
			}
			// Each comment adds another value under the same COMMENTS field, so a phrase can match
			// any comment.
			List comments = ticket.getComments();
			if(comments!=null) {
				for (Iterator i$ = comments.iterator(); i$.hasNext();) {
					TicketComment comment = (TicketComment) i$.next();
					f = new Field(COMMENTS, comment.getContent(), Field.Store.NO, Field.Index.ANALYZED);
					document.add(f);				
				}
			}
		
			if(ticket.getCreator()!=null && ticket.getCreator().getName()!=null) {
				f = new Field(CREATOR, ticket.getCreator().getName(), Field.Store.YES, Field.Index.NOT_ANALYZED);
				document.add(f);
			}
			document.add(new NumericField(PRIORITY, Field.Store.YES, true).setLongValue(ticket.getPriority()));
			document.add(new NumericField(STATUS, Field.Store.YES, true).setIntValue(ticket.getStatus().getID()));
			f = new Field(TYPE, String.valueOf(ticket.getType().getID()), Field.Store.YES, Field.Index.NOT_ANALYZED);
			document.add(f);
			TicketCategory category = ticket.getCategory();
			if(category!=null) {
				f = new Field(CATEGORY, String.valueOf(category.getID()), Field.Store.YES, Field.Index.NOT_ANALYZED);
				document.add(f);
			}
			TicketSubCategory sub = ticket.getSubCategory();
			if(sub!=null) {
				f = new Field(SUB_CATEGORY, String.valueOf(sub.getID()), Field.Store.YES, Field.Index.NOT_ANALYZED);
				document.add(f);
			}
			Group group = ticket.getGroup();
			if(group!=null) {
				f = new Field(GROUP, String.valueOf(group.getID()), Field.Store.YES, Field.Index.NOT_ANALYZED);
				document.add(f);
			}
			// One ASSIGNEE value per assigned technician, matched by exact name in createQuery's
			// ASSIGNED view and in ASSIGNED_TO conditions.
			HashSet<User> assignTechs = ticket.getAssignTechs();
			if(assignTechs!=null && assignTechs.size()>0) {
				for (Iterator<User> i$ = assignTechs.iterator(); i$.hasNext();) {
					User user = i$.next();
					f = new Field(ASSIGNEE, user.getName(), Field.Store.YES, Field.Index.NOT_ANALYZED);
					document.add(f);
				}
			}
			Date createDate = ticket.getCreateDate();
			if(createDate!=null) {
				document.add(new NumericField(CREATE_DATE, Field.Store.YES, true).setLongValue(createDate.getTime()));
			}
			// createQuery only returns tickets whose mark text is "0" or "1"; documents with any
			// other mark value drop out of condition searches.
			f = new Field("mark", String.valueOf(ticket.getMarkAs()), Field.Store.YES, Field.Index.NOT_ANALYZED);
			document.add(f);
		
			// If the size cannot be computed it is logged and indexed as 0, so the field is always
			// present for size conditions.
			int size = 0;
			try {
				size = TicketFile.getTicketSizeMB(ticket);
			} catch (Exception e) {
				_logger.error("", e);
			}	
			document.add(new NumericField("size", Field.Store.YES, true).setIntValue(size));
		
			// Only attachments with the exact, case-sensitive extension "gzip" or "zip" contribute
			// text; other files are not indexed.
			List<String> filePaths = TicketFile.getAttachmentFiles(ticket);
			for(String file:filePaths) {
				String extension = FilenameUtils.getExtension(file);
				if("gzip".equals(extension)) {
					addGzipAttachment(new File(file), document);
				} else if ("zip".equals(extension)) {
					addZipAttachments(new File(file), document);
				}
			}
		
			// Replaces any earlier document with the same ticket id.
			writer.updateDocument(new Term(ID, String.valueOf(ticket.getID())), document);
		}

		/**
		 * Each entry whose name ends in ".txt" is read to the end of that entry and added as its
		 * own "attachment" value; other entries are skipped. Any error is logged and ends the
		 * scan, but fields already added stay on the document.
		 */
		private void addZipAttachments(File zipFile, Document document) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(zipFile);
				ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
				ZipEntry e;
				while((e = zin.getNextEntry()) != null) {
					if(e.getName().endsWith(".txt")) {
						String attach = IOUtils.toString(zin);
						Field f = new Field("attachment", attach, Field.Store.NO, Field.Index.ANALYZED);
						document.add(f);
					}
				}
				// Closing the zip stream also closes the file stream; the finally block closes the
				// file stream again for the error paths.
				zin.close();
			} catch (FileNotFoundException e) {
				_logger.error("", e);
			} catch (IOException e) {
				_logger.error("", e);
			} catch (Exception e) {
				_logger.error("", e);
			} finally {
				if(in!=null) {
					try {
						in.close();
					} catch (IOException e) {
						_logger.error("", e);
					}
				}
			}
		}

		/**
		 * The whole decompressed content becomes one "attachment" value; errors are logged and the
		 * ticket is indexed without it.
		 */
		private void addGzipAttachment(File gzFile, Document document) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(gzFile);
				GZIPInputStream gin = new GZIPInputStream(in);
				String attach = IOUtils.toString(gin);
				Field f = new Field("attachment", attach, Field.Store.NO, Field.Index.ANALYZED);
				document.add(f);
			} catch (Exception e) {
				_logger.error("", e);
			} finally {
				if(in!=null) {
					try {
						in.close();
					} catch (IOException e) {
						_logger.error("", e);
					}
				}
			}
		}

	    /**
	     * Free-text query: the lowercased words must appear as a phrase in any of subject,
	     * description, comments or attachment text. For example "Printer Jam" gives the terms
	     * printer and jam, and four optional clauses, so a hit in any one field is enough.
	     */
	    public static Query createContentQuery(String qs) {  
			String[] terms = StringUtils.split(qs.toLowerCase(),' ');

			PhraseQuery qSubject = Indexer.phraseQuery(SUBJECT, terms);
			PhraseQuery qDescription = Indexer.phraseQuery(DESCRIPTION, terms);
			PhraseQuery qComments = Indexer.phraseQuery(COMMENTS, terms);
        
			PhraseQuery qAttachment = Indexer.phraseQuery("attachment", terms);
		
			BooleanQuery query = new BooleanQuery();
		
			query.add(qSubject, BooleanClause.Occur.SHOULD);
			query.add(qDescription, BooleanClause.Occur.SHOULD);
			query.add(qComments, BooleanClause.Occur.SHOULD);
			query.add(qAttachment, BooleanClause.Occur.SHOULD);
		
	        return query;
	    }
    
	    /**
	     * First adds MUST clauses for the mark and the operator's visibility, then one clause per
	     * search condition. With AND criteria every condition is required; otherwise at least one
	     * must match.
	     */
	    public static Query createQuery(TicketSearchCondition condition, User operator) {  
			BooleanQuery booleanQuery = new BooleanQuery();	

			// Only documents whose mark term is "0" or "1" pass this required group.
			TermQuery termQuery = new TermQuery(new Term("mark", String.valueOf(0)));
			BooleanQuery markQuery = new BooleanQuery();
			markQuery.add(termQuery, BooleanClause.Occur.SHOULD);
			termQuery = new TermQuery(new Term("mark", String.valueOf(1)));
			markQuery.add(termQuery, BooleanClause.Occur.SHOULD);
			booleanQuery.add(markQuery, BooleanClause.Occur.MUST);
		
			BooleanQuery bQuery = null;
			// Role 2 is limited by the technician's view preference and role 3 by creator; other
			// roles get no visibility clause.
			switch (operator.getRole()) {
			case 2: // technician
				// The technician's preference is loaded through the DAO on every query.
				PrefTechnician pref = (PrefTechnician)DaoManager.getInstance().getPrefDao(operator.getCustomerID()).getPrefPersonal(operator.getId());
				switch (pref.getPrefPermission().getPermissionView().getView()) {
				case ALL:
					break;
				case ASSIGNED:
					termQuery = new TermQuery(new Term("assignee", operator.getName()));
	        	    booleanQuery.add(termQuery, BooleanClause.Occur.MUST);
					break;
				case GROUP:
					// Any of the operator's groups matches; an operator with no groups adds an
					// empty required query, which matches no document.
					bQuery = new BooleanQuery();
					List groups = operator.getGroups();
					Iterator itGroup = groups.iterator();
					while(itGroup.hasNext()) {
						Group group = (Group) itGroup.next();	
						termQuery = new TermQuery(new Term("group", String.valueOf(group.getID())));
						bQuery.add(termQuery, BooleanClause.Occur.SHOULD);
					}
					booleanQuery.add(bQuery, BooleanClause.Occur.MUST);
					break;
				default:
					break;
				}
				break;
			case 3: // end user
				// An end user without organizations sees only tickets they created. With
				// organizations, each shared one adds every fetched member as an allowed creator;
				// if none is shared, the user again sees only their own tickets.
				List<Organization> organizations = operator.getOrganizations();
				if(organizations == null || organizations.size()<=0) {
					termQuery = new TermQuery(new Term("creator", operator.getName()));
					booleanQuery.add(termQuery, BooleanClause.Occur.MUST);
				} else {
					boolean creatorRestricted = false;
					bQuery = new BooleanQuery();
					for (Organization organization : organizations) {
						if(organization.shared()) {
							UserSearchCondition usc = new UserSearchCondition();
							usc.setOrganizationId(organization.getId());
							SimplePagingConfig pagingConfig = new SimplePagingConfig();
							// At most the first 1000 users of each shared organization become
							// allowed creators.
							pagingConfig.setLimit(1000);
							pagingConfig.setOffset(0);
							List orgUsers = new ArrayList();
							DaoManager.getInstance().getUserDao(operator.getCustomerID()).getUsers(pagingConfig, orgUsers, usc);
						
							Iterator ittUser = orgUsers.iterator();
							while(ittUser.hasNext()) {
								User ouser = (User) ittUser.next();
								termQuery = new TermQuery(new Term("creator", ouser.getName()));
								bQuery.add(termQuery, BooleanClause.Occur.SHOULD);
							}
							creatorRestricted = true;
						} 
					}
					if(!creatorRestricted) {
						termQuery = new TermQuery(new Term("creator", operator.getName()));
						booleanQuery.add(termQuery, BooleanClause.Occur.MUST);
					} else {
						booleanQuery.add(bQuery, BooleanClause.Occur.MUST);
					}
				}
				break;
			}		

			// RuleBase AND criteria turn every condition into a required clause; any other
			// criteria makes them optional.
			BooleanClause.Occur occur;
			if(condition.getCriteria()==RuleBase.Criteria.AND) {
				occur = BooleanClause.Occur.MUST;
			} else {
				occur = BooleanClause.Occur.SHOULD;
			}
		
			// the clauses above are all MUST, so with OR one of the conditions added below must match
			int restrictions = booleanQuery.clauses().size();
			List<Condition> conditions = condition.getConditions();
			for (Condition cond : conditions) {
				// Properties without a case add no clause.
				switch (cond.getProperty()) {
				case SUBJECT:
				case DESCRIPTION:
					// SUBJECT and DESCRIPTION both run the full free-text query over all four text
					// fields, and the comparator is not used.
					Query contentQuery = createContentQuery(cond.getValue().toString());
					booleanQuery.add(contentQuery, occur);
					break;
				case CREATOR:	
					booleanQuery.add(buildConditionQuery(cond,CREATOR), occur);
					break;
				case GROUP:
					booleanQuery.add(buildConditionQuery(cond,GROUP), occur);
					break;
				case CATEGORY:
					booleanQuery.add(buildConditionQuery(cond,CATEGORY), occur);
					break;
				case SUB_CATEGORY:
					booleanQuery.add(buildConditionQuery(cond,SUB_CATEGORY), occur);
					break;
				case PRIORITY:
					booleanQuery.add(buildConditionQuery(cond,PRIORITY), occur);
					break;
				case STATUS:
					booleanQuery.add(buildConditionQuery(cond,STATUS), occur);
					break;
				case REQUEST_TYPE:
					booleanQuery.add(buildConditionQuery(cond,TYPE), occur);
					break;
				case ASSIGNED_TO:
					booleanQuery.add(buildConditionQuery(cond,ASSIGNEE), occur);
					break;
				case CREATE_DATE:
					booleanQuery.add(buildConditionQuery(cond,CREATE_DATE), occur);
					break;
				case SIZE:
					booleanQuery.add(buildConditionQuery(cond,"size"), occur);
					break;
				}
			}
			// Example: the mark group plus two OR conditions gives restrictions 1 and three
			// clauses, so at least one of the two conditions must match. With no condition added
			// nothing is set and only the restrictions apply.
			if(occur == BooleanClause.Occur.SHOULD && booleanQuery.clauses().size() > restrictions) {
				booleanQuery.setMinimumNumberShouldMatch(1);
			}

	        return booleanQuery;
	    }

		/**
		 * Converts rule conditions into search conditions, then builds a query by condition class:
		 * IS gives the plain query, and IS_NOT wraps it in a lone MUST_NOT clause or splits a
		 * numeric range. Returns null when no class or comparator case applies.
		 */
		private static Query buildConditionQuery(Condition cond, String field) {
			Condition searchCond = toSearchCondition(cond);
			if(searchCond instanceof CategoryCondition) {
				CategoryCondition categoryCond = (CategoryCondition) searchCond;
				// Matches the category or subcategory id as decimal text, as it was stored at
				// index time.
				Term term = new Term(field, String.valueOf(((TicketCategoryBase)searchCond.getValue()).getID()));
				TermQuery termQuery = new TermQuery(term);
				Condition.Comparator comparator = categoryCond.getComparator();
				switch (comparator) {
				case IS:
					return termQuery;
				case IS_NOT:
					BooleanQuery booleanQuery = new BooleanQuery();
					booleanQuery.add(termQuery, BooleanClause.Occur.MUST_NOT);
					return booleanQuery;
				}
			} else if(searchCond instanceof TicketTypeCondition) {			
				// The id comes from a Number or a TicketType and stays 0 for any other value; the
				// TYPE field is used whatever field was passed.
				long value = 0;
				if(searchCond.getValue() instanceof Number) {
					value = ((Number)searchCond.getValue()).longValue();
				} else if(searchCond.getValue() instanceof TicketType) {
					value = ((TicketType)searchCond.getValue()).getID();
				}
				Term term = new Term(TYPE, String.valueOf(value));
				TermQuery termQuery = new TermQuery(term);
				Condition.Comparator comparator = searchCond.getComparator();
				switch (comparator) {
				case IS:
					return termQuery;
				case IS_NOT:
					BooleanQuery booleanQuery = new BooleanQuery();
					booleanQuery.add(termQuery, BooleanClause.Occur.MUST_NOT);
					return booleanQuery;
				}
			} else if(searchCond instanceof UserCondition) {	
				UserCondition userCond = (UserCondition)searchCond;
				// Exact match on the untokenized user name, for CREATOR or ASSIGNEE.
				String text = userCond.getValue().getName();
				TermQuery termQuery = new TermQuery(new Term(field, text));
				Condition.Comparator comparator = userCond.getComparator();
				switch (comparator) {
				case IS:
					return termQuery;
				case IS_NOT:
					BooleanQuery booleanQuery = new BooleanQuery();
					booleanQuery.add(termQuery, BooleanClause.Occur.MUST_NOT);
					return booleanQuery;
				}
	        } else if(searchCond instanceof StringCondition) {	
	        	StringCondition stringCondition = (StringCondition)searchCond;
				Condition.Comparator comparator = stringCondition.getComparator();
				String text = stringCondition.getValue();
				// A null value becomes an empty term.
				if(text==null) text ="";
				TermQuery termQuery = new TermQuery(new Term(field, text));
				switch (comparator) {
				case IS:
					return termQuery;
				case IS_NOT:
					BooleanQuery booleanQuery = new BooleanQuery();
					booleanQuery.add(termQuery, BooleanClause.Occur.MUST_NOT);
					return booleanQuery;
				}
	        } else if(searchCond instanceof NumberCondition) {	
	        	NumberCondition numberCondition = (NumberCondition)searchCond;
	        	Query targetQuery;
	        	// Request type and group are indexed as text fields, so they are matched as
	        	// decimal terms; status is an exact int range, and other properties such as
	        	// priority and create date an exact long range. Size returns at once as "at least
	        	// this many MB" whatever the comparator: value 5 covers 5 up to, but not
	        	// including, Integer.MAX_VALUE.
	        	if(searchCond.getProperty()==Ticket.Property.REQUEST_TYPE || searchCond.getProperty()==Ticket.Property.GROUP){
	        		targetQuery = new TermQuery(new Term(field, String.valueOf(numberCondition.getValue().longValue())));
	        	} else if(searchCond.getProperty()==Ticket.Property.STATUS) {
	        		targetQuery = NumericRangeQuery.newIntRange(field, numberCondition.getValue().intValue(), numberCondition.getValue().intValue(), true, true);
	        	} else if(searchCond.getProperty()==Ticket.Property.SIZE) {
	        		targetQuery = NumericRangeQuery.newIntRange(field, numberCondition.getValue().intValue(), Integer.MAX_VALUE, true, false);
	        		return targetQuery;
	        	} else {
	        		targetQuery = NumericRangeQuery.newLongRange(field, numberCondition.getValue().longValue(), numberCondition.getValue().longValue(), true, true);
	        	}
				Condition.Comparator comparator = numberCondition.getComparator();
				switch (comparator) {
				case IS:
					return targetQuery;
				case IS_NOT:
					// IS_NOT on a numeric field is the union of the ranges below and above the
					// value: status 3 gives [0,3) or (3,MAX]. Negative values fall outside both
					// ranges.
					if(searchCond.getProperty()==Ticket.Property.REQUEST_TYPE || searchCond.getProperty()==Ticket.Property.GROUP){
						BooleanQuery booleanQuery = new BooleanQuery();
						booleanQuery.add(targetQuery, BooleanClause.Occur.MUST_NOT);
						return booleanQuery;
					} else if(searchCond.getProperty()==Ticket.Property.STATUS) {
						// status is indexed as an int field
						NumericRangeQuery query1 = NumericRangeQuery.newIntRange(field, 0, numberCondition.getValue().intValue(), true, false);
						NumericRangeQuery query2 = NumericRangeQuery.newIntRange(field, numberCondition.getValue().intValue(), Integer.MAX_VALUE, false, true);
						BooleanQuery booleanQuery = new BooleanQuery();
						booleanQuery.add(query1, BooleanClause.Occur.SHOULD);
						booleanQuery.add(query2, BooleanClause.Occur.SHOULD);
						return booleanQuery;
					} else {
						NumericRangeQuery query1 = NumericRangeQuery.newLongRange(field, 0l, numberCondition.getValue().longValue(), true, false);
						NumericRangeQuery query2 = NumericRangeQuery.newLongRange(field, numberCondition.getValue().longValue(), Long.MAX_VALUE, false, true);
						BooleanQuery booleanQuery = new BooleanQuery();
						booleanQuery.add(query1, BooleanClause.Occur.SHOULD);
						booleanQuery.add(query2, BooleanClause.Occur.SHOULD);
						return booleanQuery;
					}
				// GE and GT end at the current time in milliseconds, so they fit long date fields
				// such as create date.
				case GE: 
					return NumericRangeQuery.newLongRange(field, numberCondition.getValue().longValue(), System.currentTimeMillis(), true, true);	
				case GT: 
					return NumericRangeQuery.newLongRange(field, numberCondition.getValue().longValue(), System.currentTimeMillis(), false, true);	
				// The upper bound is raised by 86,400,000 ms, one day: value 1,000,000,000 gives
				// an upper bound of 1,086,400,000, so a day-start date also covers the rest of
				// that day.
				case LE: 
					return NumericRangeQuery.newLongRange(field, 0l, numberCondition.getValue().longValue()+24*3600*1000, true, true);
				case LT: 
					return NumericRangeQuery.newLongRange(field, 0l, numberCondition.getValue().longValue()+24*3600*1000, true, false);
				}        	
	        }
			return null;
		}
	
		/**
		 * Non-rule conditions pass through unchanged. A rule condition is mapped by the runtime
		 * type of its value; a category set uses its subcategory and a status its int id. Any
		 * other value type gives null.
		 */
		private static Condition toSearchCondition(Condition cond) {
			if(!(cond instanceof TicketRuleCondition)) {
				return cond;
			}

			Condition searchCond = null;
			Object value = cond.getValue();
			if(value instanceof String) {
				searchCond = new StringCondition(); 
			} else if(value instanceof Number) {
				searchCond = new NumberCondition();
			} else if(value instanceof User) {
				searchCond = new UserCondition();
			} else if(value instanceof TicketCategoryBase) {
				searchCond = new CategoryCondition();
			} else if(value instanceof TicketCategorySet) {
				searchCond = new CategoryCondition();
				searchCond.setValue(((TicketCategorySet)value).getTicketSubCategory());
			} else if(value instanceof Group) {
				searchCond = new GroupCondition();
			} else if(value instanceof TicketType) {
				searchCond = new TicketTypeCondition();
			} else if(value instanceof TicketStatus) {
				searchCond = new NumberCondition();
				searchCond.setValue(((TicketStatus)value).getID());
			}
		
			if(searchCond!=null) {
				// The original value is copied only when the branch above did not already set a
				// converted one.
				if(searchCond.getValue()==null) {
					searchCond.setValue(cond.getValue());
				}
				searchCond.setComparator(cond.getComparator());
				searchCond.setProperty(cond.getProperty());
			}
			return searchCond;
		}

	    /**
	     * Free-text ticket search keeping the 1000 best-scoring hits.
	     */
	    public static TopScoreDocCollector search(IndexSearcher searcher, String qs) throws Exception {    
	        Query query = createContentQuery(qs);
	        TopScoreDocCollector collector = TopScoreDocCollector.create(1000, false);
	        searcher.search(query, collector);
	        return collector;
	    }
    
	    /**
	     * Returns every match (n is Integer.MAX_VALUE), by relevance or in the given sort, with no
	     * filter.
	     */
	    public static TopDocs search(IndexSearcher searcher, TicketSearchCondition ticketSearchCondition, User operator, Sort sort) throws Exception {    
	        Query query = createQuery(ticketSearchCondition, operator);
	        TopDocs topDocs;
	        if(sort==null) {
	        	topDocs = searcher.search(query, null, Integer.MAX_VALUE);
	        } else {
	        	topDocs = searcher.search(query, null, Integer.MAX_VALUE, sort);
	        }
	        return topDocs;
	    }
    
	    /**
	     * Returns only the stored fields of the ticket's document. A missing index or missing
	     * ticket makes the lookup throw; this is logged and null is returned. The searcher is
	     * always closed.
	     */
	    public Document getTicketDocument(long ticketId) {
	    	IndexSearcher searcher = null;
	    	try {
				searcher = createSearcher();
				Term term = new Term(ID, String.valueOf(ticketId));
				Query query = new TermQuery(term);
				TopDocs docs = searcher.search(query, 1);
				ScoreDoc[] results = docs.scoreDocs;
		        Document document = searcher.doc(results[0].doc);
		        return document;
			} catch (Exception e) {
				_logger.error("", e);
			} finally {
				if(searcher!=null) {
					try {
						searcher.close();
					} catch (IOException e) {
						_logger.error("", e);
					}
				}
			}
			return null;
		}

		/**
		 * Uses the comment only for its ticket id and commenter's customer id; the new comment
		 * text enters the index when the whole ticket is reloaded and indexed again. A ticket not
		 * yet indexed is logged and skipped. Only IOException is caught, so other failures reach
		 * the caller after the writer is closed.
		 */
		public synchronized void addCommentIndex(TicketComment comment) {
			IndexWriter writer = null;
			try {
				writer = open();
				Document document = getTicketDocument(comment.getTicketID());
				if(document==null) {
					_logger.error("Ticket not found in index: " + comment.getTicketID());
					return;
				}
				// the index keeps only the stored fields, so the document is built again from the ticket
				Ticket ticket = DaoManager.getInstance().getTicketDao(comment.getCommenter().getCustomerID()).getTicket(comment.getTicketID(), null);
				addTicketDocument(writer, TicketFile.getCompleteTickets(Arrays.asList(ticket)).get(0));
			} catch (IOException e) {
				_logger.error("", e);
			} finally {
				close(writer);
			}
		}
	}
}
