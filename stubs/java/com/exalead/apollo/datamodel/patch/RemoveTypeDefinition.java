// Stand-in for the search platform's data model library, which can't be had here: a patch that
// removes a type, by name, from a package of the data model.
package com.exalead.apollo.datamodel.patch;

public class RemoveTypeDefinition extends DataModelPatch {
    String typeName;

    public String getTypeName() {
        return typeName;
    }

    public RemoveTypeDefinition withTypeName(String typeName) {
        this.typeName = typeName;
        return this;
    }

    public RemoveTypeDefinition withPkg(String pkg) {
        this.pkg = pkg;
        return this;
    }
}
