/*
 * Registers the inTx wrapper of a TestDocumentService with the TestSupport server, then sends each
 * DocumentInvoker call through that server. Each effect is checked directly against the service's
 * entities: create, quote under bid rb1, list by bid and by type, rename, download, remove the
 * quoting, and delete to history.
 */
package com.cyrevel.common.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.com.cyrevel.framework.TestSupport;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.pzhsteel.PzhBaseException;

import com.cyrevel.common.domain.Document;
import com.cyrevel.common.service.DocumentServiceTest;
import com.cyrevel.common.service.TestDocumentService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DocumentInvokerTest {
    private static final String S = TestDocumentService.SESSION;

    @Test
    public void everyCallReachesTheDocumentService() throws Exception {
        TestDocumentService bean = new TestDocumentService();
        TestSupport.server().setDocumentService(bean.inTx());
        // The file is written under target/docs-in by DocumentServiceTest.file, and only its path
        // is passed.
        DocumentInvoker.createDocument("remote", "u1", DocumentServiceTest.file("remote.txt", "r").getPath(), S);
        List<Document> created = bean.entities.findEntitiesByProperties(Document.class,
                Collections.<String, Object>singletonMap("type", "remote"), S);
        assertEquals(1, created.size());
        Document doc = created.get(0);
        // The quoting is added on the service directly, not through the invoker, so that the
        // document is listed under rb1.
        bean.inTx().createDocQuoting(doc.getId(), "rb1", S);

        Dataset rows = DocumentInvoker.getDocumentsByBid("rb1", S);
        assertEquals(1, rows.getRowCount());
        assertEquals(doc.getId(), rows.getCellValue(0, "id"));
        assertEquals(doc.getId(), DocumentInvoker.getDocumentsByBidAndType("rb1", "remote", S).getCellValue(0, "id"));
        // A type with no match gives null, not an empty dataset.
        assertNull(DocumentInvoker.getDocumentsByBidAndType("rb1", "other", S));

        DocumentInvoker.updateDocName(doc.getId(), "renamed.txt", "u2", S);
        assertEquals("renamed.txt", DocumentInvoker.getDocumentsByBid("rb1", S).getCellValue(0, "name"));
        DocumentInvoker.downloadDocument(doc.getId(), S);
        try {
            // A missing id reaches the caller as PzhBaseException.
            DocumentInvoker.downloadDocument("missing", S);
            fail();
        } catch (PzhBaseException expected) {
        }

        DocumentInvoker.deleteDocByDocIdAndBid(doc.getId(), "rb1", S);
        // Once its only quoting is removed, listing rb1 gives null, but the document row remains,
        // as the next assertion checks. delete then moves it to history.
        assertNull(DocumentInvoker.getDocumentsByBid("rb1", S));
        assertEquals(doc, bean.getDocumentById(doc.getId(), S));
        DocumentInvoker.delete(doc.getId(), S);
        DocumentServiceTest.assertInHistory(bean, doc, "r");
    }
}
