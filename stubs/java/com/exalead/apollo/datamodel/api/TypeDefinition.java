// Stand-in for the search platform's data model library, which can't be had here: the base of the
// type definitions that a data model holds.
package com.exalead.apollo.datamodel.api;

public abstract class TypeDefinition {
}
