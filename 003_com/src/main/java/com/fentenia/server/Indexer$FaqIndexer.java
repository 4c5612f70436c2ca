// Moved into Indexer.java as the nested class Indexer.FaqIndexer; this piece is to be deleted.
