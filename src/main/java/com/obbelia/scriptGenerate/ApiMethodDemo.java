/*
 * Describes one API method with string fields for its path, type, method name, return types and
 * response type, plus three Boolean flags. Like ApiDemoGenerateWrapper, it is filled with setters
 * or with a chain from of(). Each with* method there delegates to its setter and returns this, so
 * every call in a chain changes the same object.
 */
package com.obbelia.scriptGenerate;

public class ApiMethodDemo {

    private String apiPath;

    private String apiType;

    private String methodName;

    private String returnType;

    /**
     * Independent of returnType and responseType, since nothing here derives one of the three from
     * another.
     */
    private String returnGenerateType;

    private String responseType;

    /**
     * validate, apilog and apilogPrintResult default to false, so their getters return false until
     * set. Passing null to a setter stores null, and unboxing that value later throws
     * NullPointerException.
     */
    private Boolean validate = false;

    private Boolean apilog = false;

    private Boolean apilogPrintResult = false;

    public String getApiPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getReturnGenerateType() {
        return returnGenerateType;
    }

    public void setReturnGenerateType(String returnGenerateType) {
        this.returnGenerateType = returnGenerateType;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public Boolean getValidate() {
        return validate;
    }

    public void setValidate(Boolean validate) {
        this.validate = validate;
    }

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public Boolean getApilog() {
        return apilog;
    }

    public void setApilog(Boolean apilog) {
        this.apilog = apilog;
    }

    public Boolean getApilogPrintResult() {
        return apilogPrintResult;
    }

    public void setApilogPrintResult(Boolean apilogPrintResult) {
        this.apilogPrintResult = apilogPrintResult;
    }

    /**
     * Each call returns a fresh instance. Use one per method entry, because further with* calls on
     * the same object overwrite the earlier values.
     */
    public static ApiMethodDemo of(){
        return new ApiMethodDemo();
    }

    public ApiMethodDemo withApiPath(String apiPath) {
        this.setApiPath(apiPath);
        return this;
    }

    public ApiMethodDemo withApiType(String apiType) {
        this.setApiType(apiType);
        return this;
    }

    public ApiMethodDemo withMethodName(String methodName) {
        this.setMethodName(methodName);
        return this;
    }

    public ApiMethodDemo withReturnType(String returnType) {
        this.setReturnType(returnType);
        return this;
    }

    public ApiMethodDemo withReturnGenerateType(String returnGenerateType) {
        this.setReturnGenerateType(returnGenerateType);
        return this;
    }

    public ApiMethodDemo withResponseType(String responseType) {
        this.setResponseType(responseType);
        return this;
    }

    public ApiMethodDemo withValidate(Boolean validate) {
        this.setValidate(validate);
        return this;
    }


    /**
     * Has the same flag name as on ApiDemoGenerateWrapper, but the two are stored separately and
     * nothing here combines them.
     */
    public ApiMethodDemo withApilog(Boolean apilog) {
        this.setApilog(apilog);
        return this;
    }

    public ApiMethodDemo withApilogPrintResult(Boolean apilogPrintResult) {
        this.setApilogPrintResult(apilogPrintResult);
        return this;
    }
}
