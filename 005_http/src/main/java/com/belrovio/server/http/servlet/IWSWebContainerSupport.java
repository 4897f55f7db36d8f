package com.belrovio.server.http.servlet;

// APIs for external components of web-container to access APIs and variables

public interface IWSWebContainerSupport {

    /**
     * web_container_support services name
     */
    public static final String IWS_WEBCONTAINER_SUPPORT = "com.belrovio.server.http.servlet.web_container_support";

    /**
     * This method can retrieve an nsapi request variable that is not available
     * via the getAttribute() method in HttpServletRequest interface.
     *
     * @param reqParamName the name of the request nsapi variable
     *
     * @return The requested nsapi request variable.
     */
    public String getNsapiRequestVar(String reqParamName);

}
