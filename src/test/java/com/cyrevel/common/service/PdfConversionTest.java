/*
 * Starts a headless office process on localhost port 8100 before the tests, unless something
 * already answers there, and stops only a process it started itself. The test writes a one-row
 * sheet with ExcelUtils, stores it as a document, and converts it to PDF twice. It checks where
 * the PDF lands, its header bytes, which documents remain under bid p1, and the PDF streamed from
 * the source id. It also expects converting a text document to throw DocumentException. Every
 * service call goes through inTx, so each runs in its own transaction.
 */
package com.cyrevel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.cyrevel.framework.dataset.Dataset;

import com.cyrevel.common.domain.Document;
import com.cyrevel.common.exception.DocumentException;
import com.cyrevel.common.utils.ExcelUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PdfConversionTest {
    private static final String S = TestDocumentService.SESSION;
    /**
     * Set only when this class launched the process; stays null when an office was already
     * listening, so stopOffice leaves that outside process alone.
     */
    private static Process office;

    /**
     * Probes by opening a TCP connection; any IOException counts as not listening, and
     * try-with-resources closes the probe socket at once.
     */
    private static boolean officeListens() {
        try (Socket socket = new Socket("localhost", 8100)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @BeforeClass
    public static void startOffice() throws Exception {
        if (!officeListens()) {
            // The accept string serves the UNO remote protocol on the same host and port that
            // officeListens probes; stdout and stderr are merged into target/soffice.log.
            office = new ProcessBuilder("soffice", "--headless", "--invisible", "--nologo", "--norestore",
                    "--accept=socket,host=localhost,port=8100;urp;").redirectErrorStream(true)
                    .redirectOutput(new File("target/soffice.log")).start();
            // Polls up to 120 times with 500 ms pauses, about 60 seconds in all; if the port never
            // opens the loop just ends and no error is raised here.
            for (int i = 0; i < 120 && !officeListens(); i++) {
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopOffice() throws InterruptedException {
        if (office != null) {
            office.destroy();
            // waitFor blocks until the destroyed process has actually ended.
            office.waitFor();
        }
    }

    @Test
    public void convertsToPdfBesideTheSource() throws Exception {
        DocumentService docs = new TestDocumentService().inTx();
        File xls = DocumentServiceTest.file("sheet.xls", "");
        // Null is passed where ExcelUtilsTest passes the column-to-coding map, so no column is
        // coded; the width map is empty.
        ExcelUtils.writeExcel(xls.getPath(), new Dataset("sheet", new String[] { "name", "amount" },
                new Class[] { String.class, Integer.class }, new String[] { "", "" },
                Collections.singletonList(new Object[] { "a", 3 })), null, new HashMap<String, Integer>(), S);
        Document source = docs.createDocument(xls, "rep", "u1", "p1", S);
        Document pdf = docs.convertPdfFormatDocument(source.getId(), S);
        // The PDF goes into the source document's path and takes the source file name with a .pdf
        // extension, e.g. sheet.xls gives <path>/sheet.pdf.
        assertEquals(source.getPath() + "/sheet.pdf", pdf.getFilePath());
        // ISO-8859-1 maps each byte to one char, so the binary file reads without decoding errors
        // and the first four bytes can be compared with "%PDF".
        assertTrue(FileUtils.readFileToString(new File(pdf.getFilePath()), "ISO-8859-1").startsWith("%PDF"));
        Document again = docs.convertPdfFormatDocument(source.getId(), S);
        // A second conversion yields a new document; the expected set for bid p1 then holds the
        // source and only this second PDF.
        assertNotEquals(pdf.getId(), again.getId());
        assertEquals(new HashSet<Document>(Arrays.asList(source, again)),
                new HashSet<Document>(docs.getDocumentsByBid("p1", S)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Takes the source document's id, not the PDF's, and writes PDF bytes to the stream.
        docs.openPdfFormatDocument(source.getId(), out, S);
        assertTrue(out.toString("ISO-8859-1").startsWith("%PDF"));

        // Stored under bid p2 so it does not change the p1 set checked above; fail() is reached
        // only if no DocumentException is thrown.
        Document text = docs.createDocument(DocumentServiceTest.file("note.txt", "n"), "rep", "u1", "p2", S);
        try {
            docs.convertPdfFormatDocument(text.getId(), S);
            fail();
        } catch (DocumentException expected) {
        }
    }
}
