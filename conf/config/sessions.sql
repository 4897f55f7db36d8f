-- The table of JdbcSessionManager, with its default table and column names but for the value
-- column (VALUE is a reserved word in H2), e.g. for contexts.properties:
-- context.global.sessionmgr=com.belrovio.server.http.session.JdbcSessionManager
-- context.global.sessionmgr.initArgs=provider=org.h2.Driver,url=jdbc:h2:../SessionData/sessions,valueColumn=SessionValue
CREATE TABLE sessions (SessionID VARCHAR(255) PRIMARY KEY, AccessTime INTEGER, SessionValue VARBINARY);
