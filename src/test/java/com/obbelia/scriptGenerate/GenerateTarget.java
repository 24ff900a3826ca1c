/*
 * Source that the generator tests copy and rewrite, adding copied field comments, a static of()
 * and one with-method per setter.
 */
package com.obbelia.scriptGenerate;

public class GenerateTarget {

    private static final long serialVersionUID = 1L;

    protected String name;

    protected Integer age;

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
