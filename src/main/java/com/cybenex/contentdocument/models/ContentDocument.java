/*
 * Holds a folder's id, name and documents; getDocuments and getDocumentList return the same list,
 * and ContentDocumentFragment reads it as documentList, treating null as no documents.
 */
package com.cybenex.contentdocument.models;

import java.util.ArrayList;

/** A folder of documents as the document screens load it. */
public class ContentDocument {

    private int id;
    private String name;
    private ArrayList<DocumentListModel> documents;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<DocumentListModel> getDocuments() {
        return documents;
    }

    public ArrayList<DocumentListModel> getDocumentList() {
        return documents;
    }
}
