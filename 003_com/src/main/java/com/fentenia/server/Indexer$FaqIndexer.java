package com.fentenia.server;

import com.fentenia.data.FAQ;
import com.fentenia.data.User;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopScoreDocCollector;

public class Indexer$FaqIndexer extends Indexer {
	
	public static final String QUESTION = "question";
	public static final String ANSWER = "answer";
	public static final String VISIBLE = "visible";
	
	Indexer$FaqIndexer(String indexDir) {
		super(indexDir);
	}	
	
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
		Field f = new Field(ID, String.valueOf(faq.getID()), Field.Store.YES, Field.Index.NOT_ANALYZED);
		document.add(f);
		f = new Field(QUESTION, faq.getQuestion(), Field.Store.NO, Field.Index.ANALYZED);
		document.add(f);	
		f = new Field(ANSWER, faq.getAnswer(), Field.Store.NO, Field.Index.ANALYZED);
		document.add(f);		
		f = new Field(VISIBLE, String.valueOf(faq.isVisible()), Field.Store.YES, Field.Index.NOT_ANALYZED);
		document.add(f);		
		writer.updateDocument(new Term(ID, String.valueOf(faq.getID())), document);
	}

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

    public static TopScoreDocCollector search(IndexSearcher searcher, User operator, String qs) throws IOException {  
    	Query query = buildFaqQuery(qs, operator);
        TopScoreDocCollector collector = TopScoreDocCollector.create(1000, false);
        searcher.search(query, collector);
        return collector;
    }
    
	private static Query buildFaqQuery(String qs, User operator) {
		BooleanQuery booleanQuery = new BooleanQuery();	
		
		BooleanQuery nameBooleanQuery = new BooleanQuery();
		String[] terms = StringUtils.split(qs.toLowerCase(),' ');
		PhraseQuery query = Indexer.phraseQuery(QUESTION, terms);
		nameBooleanQuery.add(query, BooleanClause.Occur.SHOULD);
		query = Indexer.phraseQuery(ANSWER, terms);
		nameBooleanQuery.add(query, BooleanClause.Occur.SHOULD);	
		
        booleanQuery.add(nameBooleanQuery, BooleanClause.Occur.MUST);	
        
        if(operator.isEndUser()) {
        	TermQuery termQuery = new TermQuery(new Term(VISIBLE, String.valueOf(true)));
        	booleanQuery.add(termQuery, BooleanClause.Occur.MUST);
        }	
		
		return booleanQuery;
	}
}
