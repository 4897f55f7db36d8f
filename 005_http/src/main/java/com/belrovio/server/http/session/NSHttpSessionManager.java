/*
 * Abstract subclass of IWSHttpSessionManager that adds no members of its own.
 */
package com.belrovio.server.http.session;

public abstract class NSHttpSessionManager extends IWSHttpSessionManager {
}
