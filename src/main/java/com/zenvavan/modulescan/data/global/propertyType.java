package com.zenvavan.modulescan.data.global;

/**
 * Display types for properties.
 */
public enum propertyType {
    // Full width (1cr) text box.
    kpropText,
    // small text box (for columns with short length text)
    kpropShortText,
    // on/off switch with optional text values
    kpropSwitch,
    // disabled text box (acts as label)
    kpropLabel,
    // Dropdown list
    kpropDropdown,
    // Action button
    kpropButton,
    // Phantom editText (phantoms created for display column layout)
    kpropColumn
}
