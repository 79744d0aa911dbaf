// Stand-in for the search platform's data model library, which can't be had here: a patch that
// adds a type definition to a package of the data model.
package com.exalead.apollo.datamodel.patch;

import com.exalead.apollo.datamodel.api.TypeDefinition;

public class AddTypeDefinition extends DataModelPatch {
    TypeDefinition typeDefinition;

    public TypeDefinition getTypeDefinition() {
        return typeDefinition;
    }

    public AddTypeDefinition withTypeDefinition(TypeDefinition typeDefinition) {
        this.typeDefinition = typeDefinition;
        return this;
    }

    public AddTypeDefinition withPkg(String pkg) {
        this.pkg = pkg;
        return this;
    }
}
