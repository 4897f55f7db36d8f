/*
 * Groups a bean name, type and id, all set together by the constructor.
 */
package com.belrovio.server.http.jsp.jsp092;

/* UseBean helper class */

class BeanPair {
    String beanName;
    String type;
    String id;

    BeanPair(String s, String t, String i) {
        beanName = s;
        type     = t;
        id       = i;
    }
}
