// Stand-in for the search platform's data model library, which can't be had here: a part of an
// index data model.
package com.exalead.apollo.datamodel.api;

public class DataModelFragment {
    public DataModelFragment copy() {
        return new DataModelFragment();
    }
}
