/*
 * Gives AbstractDocumentServiceBean its entity service and offers inTx, a DocumentService proxy
 * that forwards each call to this bean inside entities.tx.
 */
package com.cyrevel.common.service;

import cn.com.cyrevel.framework.service.ExtendEntityService;
import cn.com.cyrevel.framework.service.TestEntityService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The caller's concrete document service; inTx() is the container's part: each call in one transaction.
 */
public class TestDocumentService extends AbstractDocumentServiceBean {
    public static final String SESSION = "s1";
    public final TestEntityService entities;

    public TestDocumentService() throws IOException {
        entities = new TestEntityService();
    }

    /**
     * The base bean gets the same TestEntityService that inTx runs transactions on.
     */
    @Override
    public ExtendEntityService getExtendEntitySerivce() {
        return entities;
    }

    public DocumentService inTx() {
        return (DocumentService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DocumentService.class }, (proxy, method, args) -> entities.tx(() -> {
                    try {
                        // The call runs on this real bean, not on the proxy, so it does not open a
                        // nested transaction.
                        return method.invoke(this, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps reflection's wrapper so callers see the service's own exception,
                        // as PdfConversionTest expects DocumentException.
                        throw (RuntimeException) e.getCause();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }));
    }
}
