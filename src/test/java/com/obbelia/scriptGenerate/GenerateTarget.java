package com.obbelia.scriptGenerate;

public class GenerateTarget {

    protected String name;

    protected Integer age;

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
