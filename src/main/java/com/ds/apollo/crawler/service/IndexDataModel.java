/*
 * Describes a tenant index as a list of data model fragments plus a list of package names, both
 * starting as empty lists. The copy constructor builds new lists, copying each fragment through
 * its own copy() and reusing the package strings, while the with* list overloads keep the caller's
 * list itself. Equality and hashing compare both lists element by element.
 */
package com.ds.apollo.crawler.service;

import com.exalead.apollo.datamodel.api.DataModelFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Description of how a tenant search index is structured.
 */
public class IndexDataModel {

    List<DataModelFragment> fragments = new ArrayList<>();
    List<String> packages = new ArrayList<>();

    public IndexDataModel() {
    }

    public IndexDataModel(IndexDataModel other) {
        // A null list in the source stays null in the copy, and null entries inside the fragment
        // list are kept as null instead of calling copy() on them.
        if (other.getFragments() != null) {
            this.fragments = new ArrayList<>();
            for (DataModelFragment e : other.getFragments()) {
                this.fragments.add(e != null ? e.copy() : null);
            }
        } else {
            this.fragments = null;
        }
        if (other.getPackages() != null) {
            this.packages = new ArrayList<>();
            for (String e : other.getPackages()) {
                // Strings are immutable, so adding the same references still gives an independent
                // list.
                this.packages.add(e);
            }
        } else {
            this.packages = null;
        }
    }

    public List<DataModelFragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<DataModelFragment> fragments) {
        this.fragments = fragments;
    }

    public List<String> getPackages() {
        return packages;
    }

    public void setPackages(List<String> packages) {
        this.packages = packages;
    }

    public IndexDataModel copy() {
        return new IndexDataModel(this);
    }

    /**
     * Replaces any earlier fragments with a new list holding the given ones in order; passing a
     * null array throws NullPointerException in the loop.
     */
    public IndexDataModel withFragments(DataModelFragment... fragments) {
        this.fragments = new ArrayList<>();
        for (DataModelFragment e : fragments) {
            this.fragments.add(e);
        }
        return this;
    }

    public IndexDataModel withFragments(List<DataModelFragment> fragments) {
        // Stores the given list itself, so later changes made through the caller's reference show
        // up here, and null is accepted.
        this.fragments = fragments;
        return this;
    }

    public IndexDataModel withPackages(String... packages) {
        this.packages = new ArrayList<>();
        for (String e : packages) {
            this.packages.add(e);
        }
        return this;
    }

    public IndexDataModel withPackages(List<String> packages) {
        this.packages = packages;
        return this;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fragments, packages);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IndexDataModel other = (IndexDataModel) obj;
        return Objects.equals(this.fragments, other.fragments)
                && Objects.equals(this.packages, other.packages);
    }

    @Override
    public String toString() {
        return "IndexDataModel{" + "fragments=" + fragments + ", packages=" + packages + '}';
    }
}
