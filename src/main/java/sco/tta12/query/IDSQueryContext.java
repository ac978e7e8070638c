package sco.tta12.query;

/** Sends the queries of one notification; its replies go to that notification's newData. */
public interface IDSQueryContext {
	IDSQuery setQuery(IDSQuery query, boolean notify);

	void deleteQuery(IDSQuery query);
}
