package com.zenvavan.modulescan.data.global;

/**
 * Input types for detail fields.
 */
public enum detailType {
    // Text input
    dtTEXT,
    // Barcode input
    dtBARCODE,
    // Speech-to-text input
    dtSPEECH,
    // OCR input
    dtOCR,
    // Dropdown menu input
    dtDROPDOWN,
    // Switch input
    dtSWITCH
}
