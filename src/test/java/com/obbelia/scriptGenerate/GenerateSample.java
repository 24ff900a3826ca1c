/*
 * Source whose field Javadoc the comment generator copies onto GenerateTarget.
 */
package com.obbelia.scriptGenerate;

public class GenerateSample {

    /**
     * 名称
     */
    protected String name;

    protected Integer age;
}
