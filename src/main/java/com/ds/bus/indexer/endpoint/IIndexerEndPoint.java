package com.ds.bus.indexer.endpoint;

import com.ds.bus.message.data.IItem;
import com.exalead.apollo.datamodel.patch.DataModelPatchList;
import com.exalead.papi.helper.V4A.message.PushAPIMsg;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;

/**
 * Exposes methods for posting documents to the indexer for indexing.
 */
public interface IIndexerEndPoint extends Closeable {

	/**
	 * Checks the existence and availability of the end point.
	 * 
	 * @return true if the end point is reachable, false otherwise
	 */
	boolean isReachable();

	/**
	 * Requests the session identifier used to identify the index. This can be
	 * used to be notified that the index has been restarted.
	 * 
	 * @return the current session upId
	 * @throws IOException
	 */
	String getUpId() throws IOException;

	/**
	 * Deletes a list of documents referenced by their identifier.
	 * 
	 * @param idList
	 * @throws IOException
	 */
	void deleteDocuments(List<String> idList) throws IOException;

	/**
	 * Deletes a list of documents matching the provided search query.
	 * 
	 * @param dataField     specific data section where the query targets documents
	 * @param searchedQuery the searched query
	 * @throws IOException
	 */
	void deleteDocumentsByQuery(String dataField, String searchedQuery) throws IOException;

	/**
	 * Sends a list of documents in 'PAPI' format to be indexed
	 * 
	 * @param itemList list of documents to index
	 * @throws IOException in case of failure
	 * @return the list of warnings returned by PAPI
	 */
	List<PushAPIMsg.ImportWarning> putDocuments(List<IItem> itemList) throws IOException;

	/**
	 * Clears the index content completely. Note this method is potentially
	 * dangerous.
	 * 
	 * @throws IOException
	 */
	void clearIndexUnitContent() throws IOException;

	/**
	 * Pushes the provided datamodel patches to the indexer.
	 * 
	 * @param patch the datamodel patch
	 * @throws IOException
	 */
	void applyDataModelPatch(DataModelPatchList patch) throws IOException;

	/**
	 * Asynchronously commits the performed PAPI operations.
	 * 
	 * @throws IOException
	 */
	void commitAsync() throws IOException;

	/**
	 * Synchronously commits the performed PAPI operations.
	 * 
	 * @return the obtained commit identifier
	 * @throws IOException
	 */
	BigInteger commit() throws IOException;

	/**
	 * Stores a value under the provided index key.
	 * 
	 * @return the identifier returned by the index
	 * @throws IOException
	 */
	BigInteger putKV(String indexKey, String indexValue) throws IOException;

	/**
	 * Retrieves the value stored under the provided index key.
	 * 
	 * @return the keyValue of the index key
	 * @throws IOException
	 */
	String getKV(String indexKey) throws IOException;

	/**
	 * Checks whether the documents of a specific commit are searchable.
	 * 
	 * @param commitId the commit identifier to check
	 * @return true if the documents are searchable, false otherwise
	 * @throws IOException in case of failure
	 */
	boolean areDocumentsSearchable(BigInteger commitId) throws IOException;
}
