package com.wellebex.privatecar.models.responses;

import java.util.List;

/**
 * A GeneralResponse whose documents are plain strings, returned as stored.
 */
public class DocumentsResponse extends GeneralResponse {
    private List<String> documents;

    public List<String> getDocuments() {
        return documents;
    }
}
