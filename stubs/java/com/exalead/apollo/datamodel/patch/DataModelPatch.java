// Stand-in for the search platform's data model library, which can't be had here: one change of a
// data model, within a package.
package com.exalead.apollo.datamodel.patch;

public abstract class DataModelPatch {
    String pkg;

    public String getPkg() {
        return pkg;
    }
}
