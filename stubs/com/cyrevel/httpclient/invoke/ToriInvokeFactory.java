// Stand-in for com.cyrevel.httpclient's invoker (not served): posts a request as JSON and reads a Dataset back.
package com.cyrevel.httpclient.invoke;

import cn.com.pzhsteel.PzhBaseException;
import cn.com.cyrevel.framework.dataset.Dataset;
import cn.com.cyrevel.framework.mvc.ToriRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class ToriInvokeFactory {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * POST {sessionId, dataset, parameters} to http://ip:port + system + url; the answer's Dataset,
     * or null for an empty answer.
     */
    public static Object invoke(String ip, String port, String system, String url, String sessionId,
            Dataset dataset, Map<String, Object> params) {
        String address = "http://" + ip + ":" + port + system + url;
        Map<String, Object> request = new HashMap<String, Object>();
        request.put(ToriRequest.SESSION_ID, sessionId);
        request.put(ToriRequest.DATASET, dataset);
        request.put(ToriRequest.PARAMETERS, params);

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                MAPPER.writeValue(out, request);
            } finally {
                out.close();
            }

            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new PzhBaseException("Remote call " + address + " failed: HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            String body;
            try {
                body = IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
            if (StringUtils.isBlank(body)) {
                return null;
            }
            return MAPPER.readValue(body, Dataset.class);
        } catch (IOException e) {
            throw new PzhBaseException("Remote call " + address + " failed: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
