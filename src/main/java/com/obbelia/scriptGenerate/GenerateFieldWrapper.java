/*
 * Holds a list of FieldDetail entries, each pairing a class with names.
 */
package com.obbelia.scriptGenerate;

import java.util.List;

public class GenerateFieldWrapper {

    private List<FieldDetail> fieldDetailList;

}
