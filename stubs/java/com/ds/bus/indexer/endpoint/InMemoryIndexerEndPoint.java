// Stand-in for the search index, which can't be had here: keeps the documents, the data model
// classes and the key/value checkpoints of one index unit in memory, and logs what each call changes.
package com.ds.bus.indexer.endpoint;

import com.ds.bus.message.data.IItem;
import com.exalead.apollo.datamodel.api.ClassDefinition;
import com.exalead.apollo.datamodel.patch.AddTypeDefinition;
import com.exalead.apollo.datamodel.patch.DataModelPatch;
import com.exalead.apollo.datamodel.patch.DataModelPatchList;
import com.exalead.apollo.datamodel.patch.RemoveTypeDefinition;
import com.exalead.papi.helper.V4A.message.PushAPIMsg;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMemoryIndexerEndPoint implements IIndexerEndPoint {
	private static final Logger LOGGER = LoggerFactory.getLogger(InMemoryIndexerEndPoint.class);

	private final String upId = UUID.randomUUID().toString();
	private final Map<String, IItem> documents = new LinkedHashMap<>();
	private final Set<String> classes = new LinkedHashSet<>();
	private final Map<String, String> kv = new LinkedHashMap<>();
	private long commits = 0;

	@Override
	public boolean isReachable() {
		return true;
	}

	@Override
	public String getUpId() {
		return upId;
	}

	@Override
	public synchronized List<PushAPIMsg.ImportWarning> putDocuments(List<IItem> itemList) {
		List<PushAPIMsg.ImportWarning> warnings = new ArrayList<>();
		for (IItem item : itemList) {
			documents.put(item.getIdentifier(), item);
			if (!classes.contains(item.getType())) {
				warnings.add(PushAPIMsg.ImportWarning.newBuilder().setNoSuchClass(PushAPIMsg.ImportWarning.NoSuchClass.newBuilder()
						.setClassName(item.getType()).setUri(item.getIdentifier())).build());
			}
		}
		LOGGER.info("Put documents {} ({} of an unknown class)", itemList.stream().map(IItem::getIdentifier).toList(), warnings.size());
		return warnings;
	}

	@Override
	public synchronized void deleteDocuments(List<String> idList) {
		documents.keySet().removeAll(idList);
		LOGGER.info("Deleted documents {}", idList);
	}

	@Override
	public synchronized void deleteDocumentsByQuery(String itemClassName, String expression) {
		List<String> deleted = new ArrayList<>();
		documents.values().removeIf(item -> item.getType().equals(itemClassName) && item.getIdentifier().startsWith(expression)
				&& deleted.add(item.getIdentifier()));
		LOGGER.info("Deleted documents of class '{}' starting with '{}': {}", itemClassName, expression, deleted);
	}

	@Override
	public synchronized void clearIndexUnitContent() {
		documents.clear();
		classes.clear();
		LOGGER.info("Cleared the index unit: documents and data model");
	}

	@Override
	public synchronized void applyDataModelPatch(DataModelPatchList patchList) {
		for (DataModelPatch patch : patchList.getPatches()) {
			if (patch instanceof AddTypeDefinition add && add.getTypeDefinition() instanceof ClassDefinition def) {
				classes.add(patch.getPkg() + "." + def.getName());
				LOGGER.info("Added class '{}.{}'", patch.getPkg(), def.getName());
			} else if (patch instanceof RemoveTypeDefinition remove) {
				classes.remove(patch.getPkg() + "." + remove.getTypeName());
				LOGGER.info("Removed class '{}.{}'", patch.getPkg(), remove.getTypeName());
			}
		}
	}

	@Override
	public synchronized void commitAsync() {
		commit();
	}

	@Override
	public synchronized BigInteger commit() {
		commits++;
		LOGGER.info("Commit {}: {} documents, classes {}", commits, documents.size(), classes);
		return BigInteger.valueOf(commits);
	}

	@Override
	public synchronized BigInteger putKV(String indexKey, String indexValue) {
		kv.put(indexKey, indexValue);
		LOGGER.info("Put key '{}' = '{}'", indexKey, indexValue);
		return BigInteger.valueOf(kv.size());
	}

	@Override
	public synchronized String getKV(String indexKey) {
		return kv.get(indexKey);
	}

	@Override
	public synchronized boolean areDocumentsSearchable(BigInteger commitId) {
		return commitId.longValue() <= commits;
	}

	@Override
	public void close() {
	}

	public synchronized Map<String, IItem> getDocuments() {
		return new LinkedHashMap<>(documents);
	}

	public synchronized Set<String> getClasses() {
		return new LinkedHashSet<>(classes);
	}
}
