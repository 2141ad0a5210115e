/*
 * Supplies the abstract service with its entity manager, one per instance from the shared
 * TestSupport factory, and tx wraps a call in a transaction the way a container would. The
 * constructor also starts the TestSupport server.
 */
package cn.com.cyrevel.framework.service;

import cn.com.cyrevel.framework.TestSupport;

import java.io.IOException;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * The caller's concrete service; tx does the container's part: one transaction around a call.
 */
public class TestEntityService extends AbstractExEntityService {
    private final EntityManager entityManager = TestSupport.entityManagerFactory().createEntityManager();

    public TestEntityService() throws IOException {
        TestSupport.server();
    }

    @Override
    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * Commits only when the call returns normally. If the call or the commit throws, the finally
     * block finds the transaction still active and rolls it back, and the exception then
     * propagates. Calling tx from inside a call fails at begin, because a resource-local
     * transaction is already active.
     */
    public <R> R tx(Supplier<R> call) {
        EntityTransaction transaction = entityManager.getTransaction();
        transaction.begin();
        try {
            R result = call.get();
            transaction.commit();
            return result;
        } finally {
            if (transaction.isActive()) {
                transaction.rollback();
            }
        }
    }

    /**
     * Wraps the Runnable as a Supplier returning null, so both forms share one commit and rollback
     * path.
     */
    public void tx(Runnable call) {
        tx(() -> {
            call.run();
            return null;
        });
    }
}
