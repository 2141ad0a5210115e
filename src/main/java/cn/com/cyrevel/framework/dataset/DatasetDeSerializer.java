/*
 * Jackson 1.x deserializer that rebuilds a Dataset from the JSON object DatasetSerializer writes.
 * It reads beanName, then the propNames, propChineseNames and propTypes string arrays, with type
 * names mapped to classes through DataTypeUtils, then propValues as a list of rows. Each cell is
 * read as the class at its column index and URL-decoded when it comes out as a String. An object
 * without beanName yields null instead of a Dataset. totalCount is not read back.
 */
package cn.com.cyrevel.framework.dataset;

import cn.com.pzhsteel.utils.LogUtils;
import cn.com.cyrevel.framework.datatype.DataTypeUtils;
import cn.com.cyrevel.framework.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;

public class DatasetDeSerializer extends JsonDeserializer<Dataset> {

    @Override
    public Dataset deserialize(JsonParser jsonParser, DeserializationContext context) throws IOException,
            JsonProcessingException {
        // A fresh mapper per call, so its date format setting affects only this deserialization.
        ObjectMapper mapper = new ObjectMapper();
        // Date columns are read in the form DatasetSerializer writes them.
        mapper.setDateFormat(new SimpleDateFormat("yyyyMMddHHmmssSSS"));
        JsonNode datasetNode = jsonParser.readValueAsTree();

        // 判断是否是空的数据集
        JsonNode beanNameNode = datasetNode.get("beanName");
        if (beanNameNode == null) {
            return null;
        }

        // 获取实体类名称
        String beanName = beanNameNode.getTextValue();

        // 获取数据集属性名称
        String[] propNames = convertArrayNodeToArray((ArrayNode) datasetNode.get("propNames"));

        // 获取数据集属性中文名称
        String[] propChineseNames = convertArrayNodeToArray((ArrayNode) datasetNode.get("propChineseNames"));

        // 获取数据集属性类型
        Class<?>[] propTypes = getTypes((ArrayNode) datasetNode.get("propTypes"));

        // 获取数据集属性值
        ArrayNode propValuesNode = (ArrayNode) datasetNode.get("propValues");
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < propValuesNode.size(); i++) {
            ArrayNode propRowValue = (ArrayNode) propValuesNode.get(i);
            Object[] row = new Object[propRowValue.size()];

            for (int j = 0; j < propRowValue.size(); j++) {
                // Column j is read with propTypes[j], so each row must have no more cells than
                // there are types, or the index goes out of bounds.
                Object value = mapper.readValue(propRowValue.get(j), propTypes[j]);
                // Only string values are decoded, so Object-typed columns may hold numbers or booleans.
                if (value instanceof String) {
                    row[j] = decode((String) value);
                }
                else {
                    row[j] = value;
                }
            }
            rows.add(row);
        }

        // 生成一个数据集对象
        return new Dataset(beanName, propNames, propTypes, propChineseNames, rows);
    }

    private static String[] convertArrayNodeToArray(ArrayNode arrayNode) {
        String[] results = new String[arrayNode.size()];

        for (int i = 0; i < arrayNode.size(); i++) {
            // getTextValue gives null for a non-text element, and decode passes null through
            // unchanged.
            results[i] = decode(arrayNode.get(i).getTextValue());
        }

        return results;
    }

    /**
     * 使用utf-8对经过URL编码的字符串进行解码，解码失败时返回原字符串
     *
     * @param content
     * @return
     */
    public static String decode(String content) {
        // Null and empty input are returned unchanged.
        if (StringUtils.isEmpty(content)) {
            return content;
        }

        try {
            // '+' is kept as it is, not turned into a space.
            return URLDecoder.decode(content.replace("+", "%2B"), "utf-8");
        }
        catch (IllegalArgumentException e) {
            // A malformed % escape: the text was not URL-encoded.
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.getSingleton().error(e);
        }
        return content;
    }

    private static Class<?>[] getTypes(ArrayNode arrayNode) {
        String[] typeNames = convertArrayNodeToArray(arrayNode);
        Class<?>[] results = new Class[typeNames.length];

        for (int i = 0; i < typeNames.length; i++) {
            // Each decoded type name becomes a class in the same column order as propNames.
            results[i] = DataTypeUtils.toType(typeNames[i]);
        }

        return results;
    }
}
