/*
 * Records every call an indexer makes on an index end point as a string, in call order, so tests
 * can compare them with an expected list. Key/values go into a plain map, so a value written with
 * putKV is read back by getKV. A test sets failPuts to make putDocuments throw, and changes upId
 * to report another session. The calls, kv, upId and failPuts fields are public and shared with
 * the test, which reads and sets them directly.
 */
package com.ds.bus.indexer;

import com.ds.bus.indexer.endpoint.IIndexerEndPoint;
import com.ds.bus.message.data.IItem;
import com.exalead.apollo.datamodel.api.ClassDefinition;
import com.exalead.apollo.datamodel.patch.AddTypeDefinition;
import com.exalead.apollo.datamodel.patch.DataModelPatch;
import com.exalead.apollo.datamodel.patch.DataModelPatchList;
import com.exalead.apollo.datamodel.patch.RemoveTypeDefinition;
import com.exalead.papi.helper.V4A.message.PushAPIMsg.ImportWarning;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * End point for tests: writes down each call in order and keeps the key/values; pushes of
 * documents fail while failPuts is set.
 */
public class RecordingEndPoint implements IIndexerEndPoint {
    /**
     * Each entry is the operation name followed by its arguments, as in "put [m-1, m-2]".
     * isReachable, getUpId, putKV, getKV and close add no entry.
     */
    public final List<String> calls = new ArrayList<>();
    public final Map<String, String> kv = new HashMap<>();
    public String upId = "s1";
    public boolean failPuts;

    @Override public boolean isReachable() { return true; }
    @Override public String getUpId() { return upId; }
    @Override public void deleteDocuments(List<String> ids) { calls.add("delete " + ids); }
    @Override public void deleteDocumentsByQuery(String field, String query) { calls.add("deleteByQuery " + field + " " + query); }
    @Override public void clearIndexUnitContent() { calls.add("clear"); }
    @Override public void commitAsync() { calls.add("commitAsync"); }
    /**
     * Every commit returns the same id, ten, so passing it on to areDocumentsSearchable records
     * "searchable 10".
     */
    @Override public BigInteger commit() { calls.add("commit"); return BigInteger.TEN; }
    @Override public BigInteger putKV(String key, String value) { kv.put(key, value); return BigInteger.ONE; }
    @Override public String getKV(String key) { return kv.get(key); }
    @Override public boolean areDocumentsSearchable(BigInteger commitId) { calls.add("searchable " + commitId); return true; }
    @Override public void close() {}

    @Override
    public List<ImportWarning> putDocuments(List<IItem> items) throws IOException {
        // Checked before anything is recorded, so a failed push leaves no "put" entry in calls.
        if (failPuts) {
            throw new IOException("index down");
        }
        // Only the item identifiers are recorded, in the list's order.
        calls.add("put " + items.stream().map(IItem::getIdentifier).collect(Collectors.toList()));
        // The warnings come back as null, not as an empty list.
        return null;
    }

    @Override
    public void applyDataModelPatch(DataModelPatchList patchList) {
        List<String> patches = new ArrayList<>();
        for (DataModelPatch p : patchList.getPatches()) {
            // An add is written "+pkg:ClassName" and any other patch "-pkg:typeName". The casts
            // need each patch to be either an AddTypeDefinition holding a ClassDefinition or a
            // RemoveTypeDefinition; anything else throws ClassCastException.
            patches.add(p instanceof AddTypeDefinition
                    ? "+" + p.getPkg() + ":" + ((ClassDefinition) ((AddTypeDefinition) p).getTypeDefinition()).getName()
                    : "-" + p.getPkg() + ":" + ((RemoveTypeDefinition) p).getTypeName());
        }
        calls.add("patch " + patches);
    }
}
