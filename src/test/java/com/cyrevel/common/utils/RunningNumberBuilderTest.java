/*
 * Runs RunningNumberBuilder.generate against a TestEntityService, one transaction per call. One
 * test checks the fields of a stored RunningNumber. The other checks that invalid or duplicate
 * builders throw RunningNumberException and store nothing.
 */
package com.cyrevel.common.utils;

import static com.cyrevel.common.utils.RunningNumberBuilder.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.cyrevel.framework.service.TestEntityService;

import com.cyrevel.common.domain.RunningNumber;
import com.cyrevel.common.exception.RunningNumberException;

import javax.persistence.EntityTransaction;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunningNumberBuilderTest {
    /**
     * Shared by both tests, whatever order they run in; refusesBeforeStoring compares counts
     * before and after, so rows from the other test do not matter.
     */
    private static TestEntityService entities;

    @BeforeClass
    public static void setUp() throws Exception {
        entities = new TestEntityService();
    }

    /**
     * Commits only if generate returns; on an exception the finally block rolls back the
     * still-active transaction and the exception propagates.
     */
    private static void generate(RunningNumberBuilder builder) throws RunningNumberException {
        EntityTransaction tx = entities.getEntityManager().getTransaction();
        tx.begin();
        try {
            builder.generate(entities, null, "s1");
            tx.commit();
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
    }

    @Test
    public void storesTheRunningNumber() throws Exception {
        // The stored row is expected to show initValue 10 as currentValue 10 and setSetp(2) as
        // stepNumber 2.
        generate(create("BILL").setPreFix("B").setSufFix("X").setNumberLength(4).setInitValue(10).setSetp(2));
        // Clearing the JPA context detaches cached entities, so the lookup below loads the row
        // from the store.
        entities.getEntityManager().clear();
        assertEquals("RunningNumber [category=BILL, preFix=B, sufFix=X, numberLength=4, stepNumber=2, currentValue=10]",
                entities.getEntityByBizKey(RunningNumber.class, RunningNumber.CATEGORY, "BILL", "s1").toString());
    }

    @Test
    public void refusesBeforeStoring() throws Exception {
        generate(create("ORDER").setPreFix("O"));
        int stored = entities.getEntities(RunningNumber.class, "s1").size();
        // Six refusals: an empty category, a category containing '-', initial value -1, step 0,
        // length 0, and ORDER, which already exists.
        RunningNumberBuilder[] refused = { create(""), create("a-b"), create("N1").setInitValue(-1),
            create("N2").setSetp(0), create("N3").setNumberLength(0), create("ORDER").setPreFix("O") };
        for (int i = 0; i < refused.length; i++) {
            try {
                generate(refused[i]);
                fail("builder " + i);
            } catch (RunningNumberException expected) {
            }
        }
        // An unchanged count shows that no refused builder left a row behind.
        assertEquals(stored, entities.getEntities(RunningNumber.class, "s1").size());
    }
}
