package com.renrolia.mobbscan.document;

/**
 * Image section of a document's QR code.
 */
public class IDDocumentQRCodeImageSection extends IDDocumentImageSection {
}
