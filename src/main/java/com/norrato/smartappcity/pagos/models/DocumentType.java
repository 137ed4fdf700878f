/*
 * Plain id-and-name pair describing a document type, set through the constructor.
 */
package com.norrato.smartappcity.pagos.models;

public class DocumentType {
    public DocumentType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String id;
    public String name;
}
