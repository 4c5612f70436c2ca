// Moved into Indexer.java as the nested class Indexer.TicketIndexer; this piece is to be deleted.
