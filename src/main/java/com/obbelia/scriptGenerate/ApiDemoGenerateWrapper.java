/*
 * Carries configuration values: a domain name, a main path, three package names, two logging flags
 * and a list of ApiMethodDemo entries. It can be filled through the plain setters or through a
 * chain that starts at of(). Each with* method delegates to its setter and returns the same
 * instance, so a chain fills one object rather than making copies.
 */
package com.obbelia.scriptGenerate;

import java.util.List;

public class ApiDemoGenerateWrapper {

    private String domainName;

    private String mainPath;

    /**
     * Starts as false, not null, so getApilog() returns false until set. apilogPrintResult does
     * the same, while the String and list fields start as null.
     */
    private Boolean apilog = false;

    private Boolean apilogPrintResult = false;

    /**
     * Stored and returned by reference, so changes the caller makes to the list after setting it
     * show here.
     */
    private List<ApiMethodDemo> apiMethodDemoList;

    private String requestParamPackage;

    private String controllerPackage;

    private String servicePackage;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getMainPath() {
        return mainPath;
    }

    public void setMainPath(String mainPath) {
        this.mainPath = mainPath;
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

    public List<ApiMethodDemo> getApiMethodDemoList() {
        return apiMethodDemoList;
    }

    public void setApiMethodDemoList(List<ApiMethodDemo> apiMethodDemoList) {
        this.apiMethodDemoList = apiMethodDemoList;
    }

    public String getRequestParamPackage() {
        return requestParamPackage;
    }

    public void setRequestParamPackage(String requestParamPackage) {
        this.requestParamPackage = requestParamPackage;
    }

    public String getControllerPackage() {
        return controllerPackage;
    }

    public void setControllerPackage(String controllerPackage) {
        this.controllerPackage = controllerPackage;
    }

    public String getServicePackage() {
        return servicePackage;
    }

    public void setServicePackage(String servicePackage) {
        this.servicePackage = servicePackage;
    }

    /**
     * Returns a new instance with null strings and list and both flags false, ready for a with*
     * chain.
     */
    public static ApiDemoGenerateWrapper of(){
        return new ApiDemoGenerateWrapper();
    }

    public ApiDemoGenerateWrapper withDomainName(String domainName){
        this.setDomainName(domainName);
        return this;
    }

    public ApiDemoGenerateWrapper withMainPath(String mainPath){
        this.setMainPath(mainPath);
        return this;
    }

    public ApiDemoGenerateWrapper withApilog(Boolean apilog){
        this.setApilog(apilog);
        return this;
    }

    public ApiDemoGenerateWrapper withApilogPrintResult(Boolean apilogPrintResult){
        this.setApilogPrintResult(apilogPrintResult);
        return this;
    }

    /**
     * Accepts a raw List and passes it to the typed setter as an unchecked assignment.
     */
    public ApiDemoGenerateWrapper withApiMethodDemoList(List apiMethodDemoList){
        this.setApiMethodDemoList(apiMethodDemoList);
        return this;
    }

    public ApiDemoGenerateWrapper withRequestParamPackage(String requestParamPackage){
        this.setRequestParamPackage(requestParamPackage);
        return this;
    }

    public ApiDemoGenerateWrapper withControllerPackage(String controllerPackage){
        this.setControllerPackage(controllerPackage);
        return this;
    }

    public ApiDemoGenerateWrapper withServicePackage(String servicePackage){
        this.setServicePackage(servicePackage);
        return this;
    }

}
