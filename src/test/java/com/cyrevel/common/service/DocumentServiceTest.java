/*
 * Drives DocumentService through TestDocumentService's inTx wrapper, using files written under
 * target/docs-in. It checks stored rows, file paths and file contents. Documents are listed under
 * a bid through quotings, and one document may be quoted under several bids. Removing its last
 * quoting, or removing the document itself, moves the file under the history path and adds a
 * DocumentHis row. Each test uses its own bid values, and clearing the entity manager before a
 * lookup makes the service load the committed row instead of a cached instance.
 */
package com.cyrevel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyrevel.common.constant.DocumentConstant;
import com.cyrevel.common.domain.Document;
import com.cyrevel.common.domain.DocumentHis;
import com.cyrevel.common.exception.DocumentException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

public class DocumentServiceTest {
    private static final String S = TestDocumentService.SESSION;
    private TestDocumentService bean;
    private DocumentService docs;

    @Before
    public void setUp() throws IOException {
        // A new service for every test. docs is its transactional wrapper, and every call made
        // through docs goes through it.
        bean = new TestDocumentService();
        docs = bean.inTx();
    }

    public static File file(String name, String text) throws IOException {
        File file = new File("target/docs-in", name);
        // Parent directories are created as needed and an existing file is overwritten, so tests
        // can write the same name again.
        FileUtils.writeStringToFile(file, text, "UTF-8");
        return file;
    }

    private Document create(String bid, String type, String name, String text) throws IOException {
        return docs.createDocument(file(name, text), type, "u1", bid, S);
    }

    private Set<Document> byBid(String bid) {
        // Results are compared as sets, so the order of the returned documents does not matter.
        return new HashSet<Document>(docs.getDocumentsByBid(bid, S));
    }

    private static Set<Document> set(Document... documents) {
        return new HashSet<Document>(Arrays.asList(documents));
    }

    private static String read(String path) throws IOException {
        return FileUtils.readFileToString(new File(path), "UTF-8");
    }

    @Test
    public void createsFromUploadAndFile() throws Exception {
        // The upload's file name is a full Windows-style path, and the stored name is only up.txt.
        FileItem item = new DiskFileItemFactory().createItem("f", "text/plain", false, "C:\\in\\up.txt");
        try (OutputStream out = item.getOutputStream()) {
            out.write("hello".getBytes("UTF-8"));
        }
        Document uploaded = docs.createDocument(item, "t", "u1", "c1", S);
        Document copied = create("c1", "img", "in.txt", "abc");
        Calendar now = Calendar.getInstance();
        // Stored files go under the base path, the type, then year, month (Calendar.MONTH counts
        // from 0, hence the + 1) and day. Below that comes a directory of hex digits and hyphens,
        // then the file name.
        String dir = DocumentConstant.DOCUMENT_BASE_PATH + "/t/" + now.get(Calendar.YEAR) + "/"
                + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/";
        assertTrue(uploaded.getFilePath(), uploaded.getFilePath().matches(Pattern.quote(dir) + "[0-9a-f-]+/up\\.txt"));
        assertEquals("hello", read(uploaded.getFilePath()));
        assertEquals("abc", read(copied.getFilePath()));
        bean.entities.getEntityManager().clear();
        Document stored = docs.getDocumentById(uploaded.getId(), S);
        // Size 5 is the byte length of "hello" in UTF-8.
        assertEquals("up.txt 5 t", stored.getName() + " " + stored.getSize() + " " + stored.getType());
        assertEquals(set(uploaded, copied), byBid("c1"));
        assertEquals(set(copied), new HashSet<Document>(docs.getDocumentsByTypeAndBid("img", "c1", S)));
        assertEquals(new HashSet<Object>(Arrays.asList(uploaded.getId(), copied.getId())),
                new HashSet<Object>(bean.getDocumentIdsByBid("c1", S)));
        try {
            docs.getDocumentById("missing", S);
            fail();
        } catch (DocumentException expected) {
        }
    }

    @Test
    public void quotesOneManyAndByBusinessId() throws Exception {
        Document a = create("q1", "t", "a.txt", "a");
        Document b = create("q1", "t", "b.txt", "b");
        // Quotings can be added for one id, for a list of ids, or for every document under an
        // existing bid, which here copies q1's two documents to q4.
        docs.createDocQuoting(a.getId(), "q2", S);
        docs.createDocQuoting(Arrays.asList(a.getId(), b.getId()), "q3", S);
        docs.createDocQuotingByBid("q1", "q4", S);
        assertEquals(set(a), byBid("q2"));
        assertEquals(set(a, b), byBid("q3"));
        assertEquals(set(a, b), byBid("q4"));
        try {
            // An unknown id throws DocumentException, and no quoting appears under q5.
            docs.createDocQuoting("missing", "q5", S);
            fail();
        } catch (DocumentException expected) {
        }
        assertTrue(byBid("q5").isEmpty());
    }

    @Test
    public void renamesInsideItsDirectory() throws Exception {
        Document doc = create("r1", "t", "old.txt", "x");
        String oldPath = doc.getFilePath();
        int version = doc.getVersion();
        // Renaming to the current name must leave the version unchanged. A name containing a
        // parent-directory segment is refused.
        docs.updateDocName(doc.getId(), "old.txt", "u2", S);
        assertEquals(version, docs.getDocumentById(doc.getId(), S).getVersion());
        try {
            docs.updateDocName(doc.getId(), "../new.txt", "u2", S);
            fail();
        } catch (DocumentException expected) {
        }
        // A real rename moves the file within its directory: the old path no longer exists and the
        // content is kept.
        docs.updateDocName(doc.getId(), "new.txt", "u2", S);
        bean.entities.getEntityManager().clear();
        Document renamed = docs.getDocumentById(doc.getId(), S);
        assertEquals("new.txt", renamed.getName());
        assertFalse(new File(oldPath).exists());
        assertEquals("x", read(renamed.getFilePath()));
    }

    /** The document row is gone, its file moved under the history path with a DocumentHis row. */
    public static void assertInHistory(TestDocumentService bean, Document doc, String text) throws IOException {
        // The history row is looked up by the document's relative path, so exactly one DocumentHis
        // row is expected for that path. Its file sits at the history base path plus that relative
        // path and the name.
        assertNull(bean.entities.getEntity(Document.class, doc.getId(), S));
        assertFalse(new File(doc.getFilePath()).exists());
        List<DocumentHis> his = bean.entities.findEntitiesByProperties(DocumentHis.class,
                Collections.<String, Object>singletonMap("relativePath", doc.getRelativePath()), S);
        assertEquals(1, his.size());
        assertEquals(DocumentConstant.HISTORY_DOCUMENT_BASE_PATH + doc.getRelativePath() + "/" + doc.getName(),
                his.get(0).getFilePath());
        assertEquals(text, read(his.get(0).getFilePath()));
    }

    @Test
    public void removesToHistoryWhenNoLongerQuoted() throws Exception {
        Document doc = create("m1", "t", "kept.txt", "k");
        docs.createDocQuoting(doc.getId(), "m2", S);
        // Removing one of two quotings keeps the document and its file for the other bid. Removing
        // the remaining quoting moves the document to history.
        docs.removeDocByDocIdAndBid(doc.getId(), "m1", S);
        assertTrue(byBid("m1").isEmpty());
        assertEquals(set(doc), byBid("m2"));
        assertEquals("k", read(doc.getFilePath()));
        docs.removeDocByDocIdAndBid(doc.getId(), "m2", S);
        assertInHistory(bean, doc, "k");

        Document other = create("m3", "t", "gone.txt", "g");
        // removeDocByDocId moves the document to history directly, without removing quotings one
        // by one.
        docs.removeDocByDocId(other.getId(), S);
        assertInHistory(bean, other, "g");
    }

    @Test
    public void downloadsAndSetsPermissions() throws Exception {
        Document doc = create("d1", "t", "dl.txt", "bytes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file's bytes are written to the caller's stream, and an unknown id throws
        // DocumentException.
        docs.downloadDocument(doc.getId(), out, S);
        assertEquals("bytes", out.toString("UTF-8"));
        try {
            docs.downloadDocument("missing", out, S);
            fail();
        } catch (DocumentException expected) {
        }
        // After a clear, the five numbers read back, in order, as the download, edit, delete, view
        // and upload settings.
        docs.confDocumentOperation(doc.getId(), 1, 2, 3, 4, 5, S);
        bean.entities.getEntityManager().clear();
        Document c = docs.getDocumentById(doc.getId(), S);
        assertEquals("1 2 3 4 5", c.getDownloadAble() + " " + c.getEditAble() + " " + c.getDeleteAble() + " "
                + c.getViewAble() + " " + c.getUploadAble());
    }
}
