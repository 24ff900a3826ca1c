/*
 * Pairs a Class with a list of field-name strings.
 */
package com.obbelia.scriptGenerate;

import java.util.List;

public class FieldDetail {

    private Class clazz;

    private List<String> fieldNameList;

}
