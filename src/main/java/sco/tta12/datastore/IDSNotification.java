package sco.tta12.datastore;

import sco.tta12.query.IDSQuery;

/** Is told of the replies to the queries it sent. */
public interface IDSNotification {
	void newData(IDSQuery query, int status, boolean lastUpdate);

	void changedData(IDSQuery query, int status, boolean lastUpdate, DSDataObject[] newObjects,
			DSDataObject[] deletedObjects, DSDataObject[] changedObjects);

	void statusMsg(int status);
}
