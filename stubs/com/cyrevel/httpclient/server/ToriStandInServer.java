// Stand-in for the user, coding and document servers that ToriInvokeFactory calls (not part of this project):
// an in-process HTTP server on ToriHttpInvokeConstant.DEFAULT_PORT answering with Datasets.
package com.cyrevel.httpclient.server;

import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.mvc.ToriRequest;
import cn.com.cyrevel.framework.query.Page;
import cn.com.cyrevel.framework.utils.DatasetUtils;

import com.cyrevel.common.service.DocumentService;
import com.cyrevel.httpclient.common.ToriHttpInvokeConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class ToriStandInServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String CODING_PATH = "/coding/read/code/parent_value/";

    private final HttpServer server;
    /** Several threads: a route may call the user route of this server (entity services do). */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile DocumentService documents;
    /** catalogue value -> rows of value, name */
    private final Map<String, List<Object[]>> catalogues = new ConcurrentHashMap<String, List<Object[]>>();

    private ToriStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(ToriHttpInvokeConstant.DEFAULT_IP,
                Integer.parseInt(ToriHttpInvokeConstant.DEFAULT_PORT)), 0);
        String system = ToriHttpInvokeConstant.DEFAULT_SYSTEM;
        server.createContext(system + "/user/read/current", exchange -> answer(exchange, (request, path) -> currentUser(request)));
        server.createContext(system + CODING_PATH, exchange -> answer(exchange, this::codings));
        // The routes DocumentInvoker calls; download answers the downloaded document's row.
        document("/download/", (s, d, id) -> {
            documents.downloadDocument(id, new ByteArrayOutputStream(), s);
            return Dataset.fromEntity(documents.getDocumentById(id, s));
        });
        document("/read_by_business_id/", (s, d, bid) -> Dataset.fromEntities(documents.getDocumentsByBid(bid, s)));
        document("/read_by_business_id_and_type", (s, d, x) -> Dataset.fromEntities(
                documents.getDocumentsByTypeAndBid(cell(d, "type"), cell(d, "bid"), s)));
        document("/delete_by_doc_id_and_bid", (s, d, x) -> {
            documents.removeDocByDocIdAndBid(cell(d, "documentId"), cell(d, "bid"), s);
            return null;
        });
        document("/remvoe_by_id", (s, d, x) -> {
            documents.removeDocByDocId(cell(d, "documentId"), s);
            return null;
        });
        document("/createDocument", (s, d, x) -> Dataset.fromEntity(documents.createDocument(new File(cell(d, "fileUrl")),
                cell(d, "docType"), cell(d, "creatorId"), s)));
        document("/updateDocName", (s, d, x) -> {
            documents.updateDocName(cell(d, "id"), cell(d, "newFileName"), cell(d, "updator"), s);
            return Dataset.fromEntity(documents.getDocumentById(cell(d, "id"), s));
        });
        server.setExecutor(executor);
    }

    public static ToriStandInServer start() throws IOException {
        ToriStandInServer standIn = new ToriStandInServer();
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** The document service that the document routes call. */
    public void setDocumentService(DocumentService documents) {
        this.documents = documents;
    }

    public void addCoding(String catalog, String value, String name) {
        catalogues.computeIfAbsent(catalog, key -> new ArrayList<Object[]>()).add(new Object[] { value, name });
    }

    /** One row whose id is the session id; no row for an empty session. */
    private Dataset currentUser(JsonNode request) {
        String sessionId = request.path(ToriRequest.SESSION_ID).getTextValue();
        Dataset user = Dataset.emptyDataset("com.eplat.auth.domain.User", new String[] { "id" });
        if (StringUtils.isNotEmpty(sessionId)) {
            user.addRow(new Object[] { sessionId });
        }
        return user;
    }

    private Dataset codings(JsonNode request, String path) throws IOException {
        List<Object[]> rows = catalogues.get(path.substring(path.indexOf(CODING_PATH) + CODING_PATH.length()));
        rows = rows == null ? new ArrayList<Object[]>() : new ArrayList<Object[]>(rows);
        Dataset result = new Dataset("coding", new String[] { "value", "name" }, new Class[] { String.class, String.class },
                new String[] { "", "" }, rows);
        Dataset query = MAPPER.readValue(request.get(ToriRequest.DATASET), Dataset.class);
        Page page = DatasetUtils.getPage(query);
        if (page.getMaxResults() > 0) {
            int from = Math.min(page.getFirstResult(), rows.size());
            result.setPropValues(new ArrayList<Object[]>(rows.subList(from, Math.min(from + page.getMaxResults(), rows.size()))));
        }
        String[] fields = DatasetUtils.getFields(query);
        return fields == null ? result : result.subDataset(fields);
    }

    private static String cell(Dataset dataset, String name) {
        return (String) dataset.getCellValue(0, name);
    }

    private interface DocumentRoute {
        Dataset answer(String sessionId, Dataset dataset, String pathEnd);
    }

    /** A document route gets the session id, the request's Dataset and the path after the route. */
    private void document(String route, DocumentRoute call) {
        String prefix = ToriHttpInvokeConstant.DEFAULT_SYSTEM + "/document" + route;
        server.createContext(prefix, exchange -> answer(exchange, (request, path) -> {
            JsonNode dataset = request.get(ToriRequest.DATASET);
            return call.answer(request.path(ToriRequest.SESSION_ID).getTextValue(), dataset == null || dataset.isNull()
                    ? null : MAPPER.readValue(dataset, Dataset.class), path.substring(prefix.length()));
        }));
    }

    private interface Route {
        Dataset answer(JsonNode request, String path) throws IOException;
    }

    private static void answer(HttpExchange exchange, Route route) throws IOException {
        byte[] body;
        int status = 200;
        try {
            JsonNode request = MAPPER.readTree(exchange.getRequestBody());
            body = MAPPER.writeValueAsBytes(route.answer(request, exchange.getRequestURI().getPath()));
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e.getMessage()).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
