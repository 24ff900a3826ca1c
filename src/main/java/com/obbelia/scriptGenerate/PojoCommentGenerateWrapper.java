/*
 * Holds a source Class and a list of Class objects. They are set through setters or through an
 * of() chain, whose with* methods call the setters and return the same instance.
 */
package com.obbelia.scriptGenerate;

import java.util.List;

public class PojoCommentGenerateWrapper {

    private Class srcClass;

    private List<Class> generateClassList;

    public static PojoCommentGenerateWrapper of(){
        return new PojoCommentGenerateWrapper();
    }

    public PojoCommentGenerateWrapper withSrcClass(Class srcClass){
        this.setSrcClass(srcClass);
        return this;
    }

    /**
     * Passes a raw List to the typed setter unchecked, and stores it by reference.
     */
    public PojoCommentGenerateWrapper withGenerateClassList(List generateClassList){
        this.setGenerateClassList(generateClassList);
        return this;
    }


    public Class getSrcClass() {
        return srcClass;
    }

    public void setSrcClass(Class srcClass) {
        this.srcClass = srcClass;
    }

    public List<Class> getGenerateClassList() {
        return generateClassList;
    }

    public void setGenerateClassList(List<Class> generateClassList) {
        this.generateClassList = generateClassList;
    }
}
