/*
 * Callback for a tapped document type, passing the item and its list position.
 */
package com.norrato.smartappcity.pagos.listener;

import com.norrato.smartappcity.pagos.models.DocumentType;

public interface OnDocumentTypeClicked {
    void onDocumentTypeClicked(DocumentType documentType, final int position);
}
