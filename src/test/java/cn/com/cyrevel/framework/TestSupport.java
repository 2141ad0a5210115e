/*
 * Creates, at most once per JVM, the ToriStandInServer and the backend-test EntityManagerFactory
 * shared by the tests. The accessors are synchronized, so two threads calling first at the same
 * time cannot start two servers or two factories. Neither object is closed here.
 */
package cn.com.cyrevel.framework;

import com.cyrevel.httpclient.server.ToriStandInServer;

import java.io.IOException;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * The host's part, shared by the tests of one JVM: the stand-in server and the persistence unit.
 */
public final class TestSupport {
    private static ToriStandInServer server;
    private static EntityManagerFactory entityManagerFactory;

    private TestSupport() {
    }

    public static synchronized ToriStandInServer server() throws IOException {
        if (server == null) {
            server = ToriStandInServer.start();
        }
        return server;
    }

    public static synchronized EntityManagerFactory entityManagerFactory() {
        if (entityManagerFactory == null) {
            entityManagerFactory = Persistence.createEntityManagerFactory("backend-test");
        }
        return entityManagerFactory;
    }
}
