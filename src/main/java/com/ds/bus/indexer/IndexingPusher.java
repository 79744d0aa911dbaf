/*
 * Buffers indexing work from bus orders and pushes it to an indexer endpoint in batches. The visit
 * methods route each order by item type and operation into one of four buffers: documents to put,
 * identifiers to delete, data model patches, or key-value checkpoints. Before an add, every other
 * non-empty buffer is flushed, so at most one kind of buffer holds entries and the endpoint sees
 * operations in arrival order. flush pushes items, then deletions, then patches after a commit,
 * then checkpoints. It empties each buffer in a finally block once that push is attempted.
 * Counters on the notifier and optional stats record each handled order.
 */
package com.ds.bus.indexer;

import com.ds.bus.indexer.endpoint.IIndexerEndPoint;
import com.ds.bus.indexer.source.UnprocessedTransactionOrder;
import com.ds.bus.message.BusMessageConstants;
import com.ds.bus.message.BusMessageProtos;
import com.ds.bus.message.TypeDefinitionFactory;
import com.ds.bus.message.data.IItem;
import com.ds.bus.message.data.INotification;
import com.ds.bus.message.data.IOrder;
import com.ds.bus.message.data.IOrderVisitor;
import com.ds.bus.message.data.ITransaction;
import com.exalead.apollo.datamodel.api.ClassDefinition;
import com.exalead.apollo.datamodel.api.TypeDefinition;
import com.exalead.apollo.datamodel.patch.AddTypeDefinition;
import com.exalead.apollo.datamodel.patch.DataModelPatch;
import com.exalead.apollo.datamodel.patch.DataModelPatchList;
import com.exalead.apollo.datamodel.patch.RemoveTypeDefinition;
import com.exalead.papi.helper.V4A.message.PushAPIMsg;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexingPusher implements IOrderVisitor<IndexerProcessingStats,Void> {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(IndexingPusher.class);
	/**
	 * A flush happens only when a buffer grows past its limit, so a batch holds up to 1001
	 * entries. The item limit is also used for pending deletions.
	 */
	private static final int MAX_PENDING_ITEMS = 1000;
	private static final int MAX_PENDING_DATAMODEL_PATCHES = 1000;
	private static final int MAX_PENDING_KV = 1000;
	
	private final IIndexerEndPoint indexerEndPoint;
	private final String tenantName;
	private final String indexUnitName;
	private final Producer<String, BusMessageProtos.Chunk> producer;
	/**
	 * Receives every buffered item, including derived ones, just before the batch is sent to
	 * putDocuments.
	 */
	private final Consumer<IItem> listener;
	/**
	 * Derived items are buffered ahead of the item that produced them, so they are pushed first.
	 */
	private final Function<IItem, List<IItem>> derived;
	/**
	 * Between flushes, only one of these four buffers is non-empty, because each add path flushes
	 * the others first.
	 */
	private final List<IItem> items = new ArrayList<>();
	private final List<String> itemsToDelete = new ArrayList<>();
	private final List<KV> kv = new ArrayList<>();
	private final List<DataModelPatch> dataModelPatches = new ArrayList<>();

	public IndexingPusher(String tenantName, String indexUnitName, IIndexerEndPoint indexerEndPoint, Producer<String, BusMessageProtos.Chunk> producer, Consumer<IItem> listener, Function<IItem, List<IItem>> derived) {
		this.tenantName = tenantName;
		this.indexUnitName = indexUnitName;
		// Only the endpoint is required. A null listener or derived function is skipped, and the
		// producer is only handed to the notifier.
		this.indexerEndPoint = Objects.requireNonNull(indexerEndPoint, "indexerEndPoint");
		this.producer = producer;
		this.listener = listener;
		this.derived = derived;
	}

	// IOrderVisitor
	@Override
	public Void visit(INotification notification, IndexingNotifier indexingNotifier, IndexerProcessingStats indexerProcessingStats) throws IOException {
		// Notifications are only logged, and the text is built only when INFO is enabled. Null
		// fields are left out, and each present field goes on its own tab-indented line.
		if (LOGGER.isInfoEnabled()) {
			StringBuilder sb = new StringBuilder();
			if (notification.getKind() != null) { sb.append("\t").append("kind").append(" = '").append(notification.getKind()).append("'"); }
			if (notification.getTaskActivity() != null) { sb.append(System.lineSeparator()).append("\t").append("activity").append(" = '").append(notification.getTaskActivity()).append("'"); }
			if (notification.getTaskProcessor() != null) { sb.append(System.lineSeparator()).append("\t").append("processor").append(" = '").append(notification.getTaskProcessor()).append("'"); }
			if (notification.getCreationInstant() != null) { sb.append(System.lineSeparator()).append("\t").append("creationInstant").append(" = '").append(notification.getCreationInstant()).append("'"); }
			if (notification.getContextTenant() != null) { sb.append(System.lineSeparator()).append("\t").append("tenant").append(" = '").append(notification.getContextTenant()).append("'"); }
			if (notification.getContextUser() != null) { sb.append(System.lineSeparator()).append("\t").append("user").append(" = '").append(notification.getContextUser()).append("'"); }
			if (notification.getMessage() != null) { sb.append(System.lineSeparator()).append("\t").append("message").append(" = '").append(notification.getMessage()).append("'"); }
			// In the pattern, the outer literal braces wrap the placeholders, so the field block
			// prints between a pair of braces on separate lines.
			LOGGER.info("Received notification of type '{}' {{}{}{}}",
					notification.getType(),
					System.lineSeparator(),
					sb,
					System.lineSeparator());
		}
		return null;
	}

	@Override
	public Void visit(IOrder order, IndexingNotifier indexingNotifier, @Nullable IndexerProcessingStats indexerProcessingStats) throws IOException {		

		BusMessageConstants.ItemType type;
		// Orders whose SOURCE parameter matches the SOURCE constant must carry an identifier, an
		// operation and an explicit item type. Any other order falls back to DOCUMENT when it has
		// no item type.
		if (BusMessageConstants.Order.SOURCE.equals(order.getParameterStringValue(BusMessageConstants.Order.ParameterName.SOURCE.getId()))) {
			if ((order.getIdentifier() == null) || (order.getIdentifier().isEmpty())) {
				throw new IllegalArgumentException("Invalid order: missing identifier");
			}
			if (order.getOperation() == null) {
				throw new IllegalArgumentException("Invalid order '" + order.getIdentifier() + "': missing operation");
			}
			type = getItemTypeOrThrow(order);
		} else {
			type = getItemTypeOrDefault(order, BusMessageConstants.ItemType.DOCUMENT);
		}
		
		// Three data model kinds and three document kinds are handled. Any other type is dropped
		// with a trace log and no counter update.
		switch (type) {
		
			case DATA_MODEL_CLASS:
			case ER_DATA_MODEL_CLASS:
			case DFS_DATA_MODEL_CLASS:
				processDataModelClass(order, indexingNotifier, indexerProcessingStats);
				break;
			
			case DOCUMENT:
			case ER_DOCUMENT:
			case DFS_DOCUMENT:
				processDocument(order, indexingNotifier, indexerProcessingStats);
				break;
			
			// ignore all other item types
			default: LOGGER.trace("Ignore order '{}' with unmanaged item type '{}'", order.getIdentifier(), type); break;
			
		}
		
		return null;
		
	}

	@Override
	public Void visit(ITransaction transaction, IndexingNotifier indexingNotifier, @Nullable IndexerProcessingStats indexerProcessingStats) throws IOException {
		// Transaction
		if (indexerProcessingStats != null) {
			// Stats are optional everywhere in this class, so every update is guarded by a null
			// check.
			indexerProcessingStats.increaseTransactionOrderCountAndGet();
		}
		List<UnprocessedTransactionOrder> failedTransactionOrders = new ArrayList<>();
		final String notificationTopicName = transaction.getParameterStringValue(BusMessageConstants.Transaction.ParameterName.NOTIFICATION_TOPIC_NAME.getId());
		// The notifier is configured only when the transaction names a non-empty notification
		// topic. Otherwise it keeps whatever settings it already had.
		if (notificationTopicName != null && !notificationTopicName.isEmpty()) {
			indexingNotifier.setIndexUnitName(this.indexUnitName);
			indexingNotifier.setIndexUnitNamespace(this.tenantName);
			indexingNotifier.setNotificationTopicName(notificationTopicName);
			indexingNotifier.setExtraParameters(transaction.getParameters());
			indexingNotifier.setKafkaProducer(this.producer);
		}
		// Each order goes through visit(IOrder). A failing order is recorded and the loop
		// continues, so one bad order does not stop the others.
		for (IOrder transactionOrder : transaction.orders()) {
			try {
				visit(transactionOrder, indexingNotifier, indexerProcessingStats);
			} catch (Exception e) {
				//if we have an error, log the exception and continue to index the other documents.
				failedTransactionOrders.add(new UnprocessedTransactionOrder(transactionOrder, e));
				LOGGER.error("Error while processing the order", e);
			}
		}
		// After all orders have run, one IOException reports every failure, with one line per
		// failed order giving its operation and identifier.
		if (failedTransactionOrders.size() > 0) {
			StringBuilder errorMsgBuilder = new StringBuilder();
			for (UnprocessedTransactionOrder orderFailed : failedTransactionOrders) {
				errorMsgBuilder.append("Failed to index the operation '").append(orderFailed.getOrder().getOperation())
				.append("' of order Id '").append(orderFailed.getOrder().getIdentifier()).append("'\n");
			}
			throw new IOException(errorMsgBuilder.toString());
		}
		return null;
	}	
	
	/**
	 * PUT queues an AddTypeDefinition patch and DELETE queues a RemoveTypeDefinition patch. Any
	 * other operation throws.
	 */
	private void processDataModelClass(IOrder order , IndexingNotifier indexingNotifier, @Nullable IndexerProcessingStats indexerProcessingStats) throws IOException {
		switch (order.getOperation()) {
			case PUT:
				putDataModelClass(order.getItem());
				if (indexerProcessingStats != null) {
					indexerProcessingStats.increasePutOrderCountAndGet();
				}
				indexingNotifier.increaseSuccessfullyProcessedClassesCount();
				break;
			case DELETE:
				deleteDataModelClass(order.getItem());
				if (indexerProcessingStats != null) {
					indexerProcessingStats.increaseDeleteOrderCountAndGet();
				}
				indexingNotifier.increaseSuccessfullyDeletedClassesCount();
				break;
			default: throw new UnsupportedOperationException(order.getOperation().toString());
		}
	}

	private void processDocument(IOrder order , IndexingNotifier indexingNotifier, @Nullable IndexerProcessingStats indexerProcessingStats) throws IOException {
		switch (order.getOperation()) {
			case PUT:
				// The warnings come from a flush that this add may trigger, so they can belong to
				// items buffered earlier. When warnings are present, the success counter is not
				// increased.
				List<PushAPIMsg.ImportWarning> warnings = addItem(order.getItem());
				if (warnings != null && warnings.size() > 0) {
					indexingNotifier.addImportWarnings(warnings);
				} else {
					indexingNotifier.increaseSuccessfullyProcessedItemsCount();
				}
				if (indexerProcessingStats != null) {
					indexerProcessingStats.increasePutOrderCountAndGet();
				}
				break;
			case DELETE:
				// Warnings here come from flushing buffered puts before the delete is queued.
				List<PushAPIMsg.ImportWarning> flushedWarnings = deleteItem(order.getItem().getIdentifier());
				if (flushedWarnings != null && flushedWarnings.size() > 0) {
					indexingNotifier.addImportWarnings(flushedWarnings);
				}
				if (indexerProcessingStats != null) {
					indexerProcessingStats.increaseDeleteOrderCountAndGet();
				}
				indexingNotifier.increaseSuccessfullyDeletedItemsCount();
				break;
			// Clearing updates no notifier or stats counter.
			case CLEAR_INDEX_UNIT:
				clearIndex();
				break;
			case DELETE_BY_QUERY:
				// Both parameters must be present; a missing one throws NullPointerException
				// before anything is flushed.
				deleteByQuery(Objects.requireNonNull(order.getParameterStringValue(BusMessageConstants.Order.ParameterName.ITEM_CLASS_NAME.getId())), Objects.requireNonNull(order.getParameterStringValue(BusMessageConstants.Order.ParameterName.EXPRESSION.getId())));
				indexingNotifier.increaseSuccessfullyDeleteByPrefixCount();
				break;
			default: throw new UnsupportedOperationException(order.getOperation().toString());
		}
	}

	/**
	 * Passing a null default makes getItemTypeOrDefault throw when the item type parameter is
	 * absent.
	 */
	private BusMessageConstants.ItemType getItemTypeOrThrow(IOrder order) {
		// Because of the exception, 'type' can't be null
		return getItemTypeOrDefault(order, null/*thrown if null*/);
	}

	private BusMessageConstants.ItemType getItemTypeOrDefault(IOrder order, BusMessageConstants.ItemType def) {
		// valueOf needs the exact constant name, so "DOCUMENT" maps to DOCUMENT. An unknown or
		// differently cased name throws IllegalArgumentException.
		String itemTypeParam = order.getParameterStringValue(BusMessageConstants.Order.ParameterName.ITEM_TYPE.getId());
		if (itemTypeParam != null) {
			return BusMessageConstants.ItemType.valueOf(itemTypeParam);
		} else if (def != null) {
			return def;
		}
		throw new RuntimeException("can't determine item type on order '" + order.getIdentifier() + "'");
	}	
	
	///////////////// Index push api ////////////////

	/**
	 * Push all pending items, deletions, data model patches and checkpoints.
	 * @return import warnings of the pushed documents, or null
	 * @throws IOException
	 */
	public List<PushAPIMsg.ImportWarning> flush() throws IOException {
		// Only the document push yields warnings. The result stays null when no items were
		// pending.
		List<PushAPIMsg.ImportWarning> warnings = null;
		// Push items
		if(items.size() > 0) {
			// The listener sees the items before the push, even if putDocuments then fails.
			if (listener != null) { items.forEach(listener); }
			try {
				warnings = indexerEndPoint.putDocuments(items);
			} catch (IOException e) {
				LOGGER.error("IndexerEndPoint failed to add " + items.size() + " documents, ignore and continue anyway", e);
				throw e;
			} finally {
				// The finally block drops the batch whether or not the push succeeded, so a failed
				// batch is not retried, though the exception still propagates.
				items.clear();
			}
		}
		// Push items to delete
		if(itemsToDelete.size() > 0) {
			try {
				indexerEndPoint.deleteDocuments(itemsToDelete);
			} catch (IOException e) {
				LOGGER.error("IndexerEndPoint failed to delete " + itemsToDelete.size() + " documents, ignore and continue anyway", e);
				throw e;
			} finally {
				itemsToDelete.clear();
			}
		}
		// Data model patches are applied after the document push
		if (dataModelPatches.size() > 0) {
			// Commit pending documents before applying the patches
			indexerEndPoint.commit();
			// The patch list gets its own copy because the buffer is cleared in the finally block
			// below.
			DataModelPatchList dataModelPatchList = new DataModelPatchList().withPatches(new ArrayList<>(dataModelPatches));
			try {
				// A patch failure is only logged. The flush continues to the checkpoints, and the
				// patches are discarded.
				indexerEndPoint.applyDataModelPatch(dataModelPatchList);
			} catch (IOException e) {
				// failure is logged and not rethrown
				LOGGER.error("Could not apply datamodel patch list. Skip it since some datamodel changes might not be handled.", e);
			} finally {
				dataModelPatches.clear();
			}
		}
		if (kv.size() > 0) {
			try {
				// Checkpoints are sent one at a time. The first failure stops the loop, and the
				// rest are discarded along with it.
				for (KV keyValue : kv) {
					indexerEndPoint.putKV(keyValue.getKey(), keyValue.getValue());
				}
			} catch (IOException e) {
				LOGGER.error("IndexerEndPoint failed to set " + kv.size() + " checkpoints, ignore and continue anyway", e);
				throw e;
			} finally {
				kv.clear();
			}
		}
		return warnings;
	}

	public void commitAsync() throws IOException {
		indexerEndPoint.commitAsync();
	}

	public BigInteger commit() throws IOException {
		// The returned token can be passed to waitDocumentsSearchable to wait until the committed
		// documents are visible.
		return indexerEndPoint.commit();
	}

	//Use to add a document to be pushed
	private List<PushAPIMsg.ImportWarning> addItem(IItem item) throws IOException {
		// The other buffers are flushed first to keep order. For example, delete X then put X
		// sends the deletion before the put is buffered.
		if(kv.size() > 0) {
			flush();
		}
		if (dataModelPatches.size() > 0) {
			flush();
		}
		if (itemsToDelete.size() > 0) {
			flush();
		}
		if (derived != null) {
			// One put can add several entries. For example, two derived items plus the original
			// add three entries toward the limit.
			items.addAll(derived.apply(item));
		}
		items.add(item);
		List<PushAPIMsg.ImportWarning> warnings = null;
		// Crossing the limit triggers a full flush. For example, the 1001st buffered item sends
		// all 1001 at once.
		if (items.size() > MAX_PENDING_ITEMS) {
			warnings = flush();
		}
		return warnings;
	}

	// Returns the import warnings of the buffered items that this delete flushes first, or null.
	private List<PushAPIMsg.ImportWarning> deleteItem(String identifier) throws IOException {
		List<PushAPIMsg.ImportWarning> warnings = null;
		if(kv.size() > 0) {
			flush();
		}
		if (dataModelPatches.size() > 0) {
			flush();
		}
		// Flushing buffered puts first stops a delete from overtaking an earlier put of the same
		// document. The put's warnings are returned to the caller.
		if(items.size() > 0) {
			warnings = flush();
		}
		itemsToDelete.add(identifier);
		// Deletions share the item limit, so the 1001st pending identifier triggers a flush.
		if (itemsToDelete.size() > MAX_PENDING_ITEMS) {
			flush();
		}	
		return warnings;
	}
	
	/**
	 * Put a <key,value> pair in the current checkpoints set.    
	 * @param key : the key (name) associated to a value
	 * @param value : the value
	 * @throws IOException
	 */
	public void putKV(String key, String value) throws IOException {
		// A checkpoint is queued only after all earlier puts, deletions and patches have been
		// pushed, so it is stored after the work it follows.
		if(dataModelPatches.size() > 0) {
			flush();
		}
		if (items.size() > 0) {
			flush();
		}
		if (itemsToDelete.size() > 0) {
			flush();
		}
		kv.add(new KV(key, value));
		if (kv.size() > MAX_PENDING_KV) {
			flush();
		}
	}
	
	/**
	 * Queue a datamodel patch to be applied on the indexerEndPoint 
	 * @param dataModelPatch datamodelPatch to apply
	 * @throws IOException when flushing pending operations fails
	 */
	private void addDataModelPatch(DataModelPatch dataModelPatch) throws IOException {
		// Flushing the other buffers first ensures the patch is applied after the documents queued
		// before it.
		if(kv.size() > 0) {
			flush();
		}
		// Flush all previous items to insert
		if(items.size() > 0) {
			flush();
		}
		// Flush all previous items to delete
		if(itemsToDelete.size() > 0) {
			flush();
		}
		dataModelPatches.add(dataModelPatch);
		// Crossing the limit flushes, and the flush commits before applying the buffered patches.
		if (dataModelPatches.size() > MAX_PENDING_DATAMODEL_PATCHES) {
			flush();
		}
	}

	/**
	 * Clear the whole index (data model & documents)
	 */
	private void clearIndex() throws IOException {
		// We must flush and commit before we emptied the index
		flush();
		// Pending work is pushed and committed before the index unit content is cleared, so
		// nothing queued earlier survives the clear.
		commit();

		indexerEndPoint.clearIndexUnitContent();
	}

	/**
	 * Delete Document of given classname and matching the expression
	 */
	private void deleteByQuery(String itemClassName, String expression) throws IOException {
		// We must flush before we deleteByQuery
		flush();

		// We must commit and wait for all documents to be searchable before deleting
		waitDocumentsSearchable(commit());

		// This runs only after the earlier commit is searchable, so the query can match documents
		// pushed just before.
		indexerEndPoint.deleteDocumentsByQuery(itemClassName, expression);
	}

	/**
	 * Queue a patch adding the class definition to the datamodel
	 * @param item item representing a ClassDefinition in the datamodel
	 * @throws IOException
	 */
	public void putDataModelClass(IItem item) throws IOException {
		// Only class definitions become patches. Any other type definition is skipped without
		// error.
		TypeDefinition typeDefinition = TypeDefinitionFactory.create(item);
		if (typeDefinition instanceof ClassDefinition) {
			// The data model package is taken from the item identifier.
			String pkg = DataModelHelper.extractDataModelPackage(item.getIdentifier());
			addDataModelPatch(new AddTypeDefinition()
					.withTypeDefinition(typeDefinition)
					.withPkg(pkg));
		}
		// Type definitions that are not classes are silently ignored
	}

	/**
	 * Queue a patch removing the type definition from the datamodel
	 * @param item item representing a ClassDefinition in the datamodel
	 * @throws IOException
	 * @throws UnsupportedOperationException when type not ClassDefinition
	 */	
	public void deleteDataModelClass(IItem item) throws IOException{
		// The item's type string must equal the fully qualified ClassDefinition class name. Any
		// other type throws.
		if (ClassDefinition.class.getName().equals(item.getType())) {
			String pkg = DataModelHelper.extractDataModelPackage(item.getIdentifier());
			String name = DataModelHelper.extractDataModelType(item.getIdentifier());
			addDataModelPatch(new RemoveTypeDefinition()
					.withTypeName(name)
					.withPkg(pkg));
		} else {
			throw new UnsupportedOperationException("Unsupported type '" + item.getType() + "' on item '" + item.getIdentifier() + "'");
		}
	}

	/**
	 * Wait for all documents to be searchable
	 */
	private void waitDocumentsSearchable(BigInteger token) throws IOException {
		try {
			// Polls every 100 ms with no timeout until the endpoint reports the token searchable.
			while (!this.indexerEndPoint.areDocumentsSearchable(token)) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored before the exception is wrapped, so callers further
			// up can still see the interruption.
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}	

}
