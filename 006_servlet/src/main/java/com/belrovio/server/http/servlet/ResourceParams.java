/*
 * Holds a name, set from the constructor argument, plus a table of string parameters;
 * WNamingSupport looks one up by resource name and copies every pair into a naming reference.
 */
package com.belrovio.server.http.servlet;

import java.util.Hashtable;

public final class ResourceParams {
    
    private String name=null;

    public ResourceParams(String jndiName){
    name=jndiName;
    }

    public String getName(){
        return this.name;
    }
    
    public void setName(String name){
        this.name = name;
    }

    /**
     * Keyed by parameter name, so adding a name again replaces its value; both add methods store
     * the same way.
     */
    private Hashtable resourceParams = new Hashtable();

    public Hashtable getParameters(){
        return resourceParams;
    }
    
    public void addParameters(String paramName, String paramValue){
        resourceParams.put(paramName, paramValue);
    }

    public void addParameter(String paramName, String paramValue){
        resourceParams.put(paramName, paramValue);
    }
  
}
