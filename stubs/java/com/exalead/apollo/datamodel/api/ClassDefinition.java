// Stand-in for the search platform's data model library, which can't be had here: a class of the
// data model, known by its name.
package com.exalead.apollo.datamodel.api;

public class ClassDefinition extends TypeDefinition {
    String name;

    public String getName() {
        return name;
    }
}
