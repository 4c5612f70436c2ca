package com.fentenia.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

public class Indexer implements Serializable {
	
	static Log _logger = LogFactory.getLog(Indexer.class);
	
	public static final String TICKET_INDEX_DIR = ServerConfig.getInstance().getServerDataPath()+ "/ticket_index";
	public static final String FAQ_INDEX_DIR = ServerConfig.getInstance().getServerDataPath() + "/faq_index";
	public static final String ID = "id";
	
	private static final Map<Long, Indexer$TicketIndexer> _ticketIndexerMap = new Hashtable<Long, Indexer$TicketIndexer>();
	private static final Map<Long, Indexer$FaqIndexer> _faqIndexerMap = new Hashtable<Long, Indexer$FaqIndexer>();
	
	private String _indexDir;

	public static synchronized Indexer$TicketIndexer getTicketIndexer(long customerID) {
		Indexer$TicketIndexer indexer = _ticketIndexerMap.get(customerID);
		if(indexer ==null) {
			indexer = new Indexer$TicketIndexer(TICKET_INDEX_DIR + "/" + customerID);
			_ticketIndexerMap.put(customerID, indexer);
		}
		return indexer;
	}

	public static synchronized void destroyTicketIndexer(long customerID) {
		Indexer$TicketIndexer indexer = _ticketIndexerMap.remove(customerID);
		if(indexer!=null) {
			File file = new File(indexer.getDir());
			FileUtils.deleteQuietly(file);
		}
	}

	public static synchronized Indexer$FaqIndexer getFaqIndexer(long customerID) {
		Indexer$FaqIndexer indexer = _faqIndexerMap.get(customerID);
		if(indexer ==null) {
			indexer = new Indexer$FaqIndexer(FAQ_INDEX_DIR + "/" + customerID);
			_faqIndexerMap.put(customerID, indexer);
		}
		return indexer;
	}

	public static synchronized void destroyFaqIndexer(long customerID) {
		Indexer$FaqIndexer indexer = _faqIndexerMap.remove(customerID);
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

	protected IndexWriter open() throws IOException {
		File indexFile = new File(this._indexDir);
		SimpleFSDirectory indexDir = new SimpleFSDirectory(indexFile);
		StandardAnalyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
    	boolean indexCreate = !indexFile.exists();
        IndexWriter writer = new IndexWriter(indexDir,analyzer, indexCreate,IndexWriter.MaxFieldLength.UNLIMITED);
        return writer;
	}
	
	protected void close(IndexWriter writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				_logger.error("", e);
			}
		}
	}
		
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
	
	public IndexSearcher createSearcher() throws IOException {
		File indexFile = new File(this._indexDir);
		if(!indexFile.exists()) {
			throw new FileNotFoundException();
		}
		
		FSDirectory d1 = FSDirectory.open(indexFile);
        return new IndexSearcher(d1);
	}

	private static PhraseQuery buildPhraseQuery(String field, String[] words) {
		PhraseQuery query = new PhraseQuery();
        for(String word : words) {
            query.add(new Term(field, word));
        }
        // very large slop: the words may appear anywhere in the field
        query.setSlop(100000);
        return query;
	}
	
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
	
}
