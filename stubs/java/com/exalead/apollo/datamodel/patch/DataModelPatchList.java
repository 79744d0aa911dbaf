// Stand-in for the search platform's data model library, which can't be had here: the patches
// applied to a data model at once, in order.
package com.exalead.apollo.datamodel.patch;

import java.util.ArrayList;
import java.util.List;

public class DataModelPatchList {
    List<DataModelPatch> patches = new ArrayList<>();

    public List<DataModelPatch> getPatches() {
        return patches;
    }

    public DataModelPatchList withPatches(List<DataModelPatch> patches) {
        this.patches = patches;
        return this;
    }
}
