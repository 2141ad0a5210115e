/*
 * Jackson serializer that writes a Dataset as one JSON object. Its fields are beanName, propNames,
 * propChineseNames (blank-filled when missing), propTypes as names from DataTypeUtils.toName, and
 * propValues. totalCount is added only when it is non-zero. Date cells are rewritten as digit
 * strings in the pattern that DatasetDeSerializer sets on its mapper, so a serialized dataset can
 * be read back by that class.
 */
package cn.com.cyrevel.framework.dataset;

import cn.com.pzhsteel.utils.DateTimeUtils;
import cn.com.cyrevel.framework.datatype.DataTypeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * <pre>
 * 功能描述：Dataset序列化，使用在action类中的数据传递参数中.
 * 使用示例：
 *     在action类的成员变量声明上使用如下标记：
 *     @JsonSerialize(using = DatasetSerializer.class)
 *     public Dataset getDataset() {
 *         return dataset;
 *     }
 * 注意事项：
 * </pre>
 *
 */
public class DatasetSerializer extends JsonSerializer<Dataset> {

    /**
     * 将Dataset序列化成json中的object对象
     */
    @Override
    public void serialize(Dataset dataset, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException,
            JsonProcessingException {
        // 添加json 中的object，开头
        jsonGenerator.writeStartObject();

        // 编写实体类名称字段
        jsonGenerator.writeObjectField("beanName", dataset.getBeanName());

        // 编写数据集类型属性的名称字段
        jsonGenerator.writeObjectField("propNames", dataset.getPropNames());

        // 编写数据集类型属性的中文名称字段
        jsonGenerator.writeObjectField("propChineseNames", getPropChineseNames(dataset));

        // 编写数据集类型属性的类型字段
        jsonGenerator.writeObjectField("propTypes", getColumnTypeNames(dataset.getPropTypes()));

        // 将日期类型的值转换成字符串
        List<Object[]> propValues = new ArrayList<Object[]>();
        // Each Date becomes a 17-digit string: 4 for the year, then 2 each for month, day, hour,
        // minute and second, then 3 for milliseconds. Copies of the rows are written, so the
        // dataset keeps its dates.
        for (Object[] row : dataset.getPropValues()) {
            // clone copies only the array, so the non-Date cells are written as the same objects
            // the dataset holds.
            Object[] rowCopy = row.clone();
            propValues.add(rowCopy);
            for (int i = 0; i < rowCopy.length; i++) {
                if (rowCopy[i] instanceof Date) {
                    rowCopy[i] = DateTimeUtils.format((Date) rowCopy[i], "yyyyMMddHHmmssSSS");
                }
            }
        }

        // 编写数据集属性值字段
        jsonGenerator.writeObjectField("propValues", propValues);

        // A zero total is left out of the JSON rather than written as 0.
        if (dataset.getTotalCount() != 0) {
            jsonGenerator.writeObjectField("totalCount", dataset.getTotalCount());
        }

        // 闭合json中的object对象，最重要的，否则前台取不到所要的对象
        jsonGenerator.writeEndObject();
    }

    private String[] getPropChineseNames(Dataset dataset) {
        String[] chineseNames = dataset.getPropChineseNames();
        // A non-empty array is used as is. Otherwise one "" per property name is built, so that
        // the array lines up with propNames; for example, 3 names with no Chinese names give ["",
        // "", ""].
        if (!ArrayUtils.isEmpty(chineseNames)) {
            return chineseNames;
        }

        List<String> emptyNames = new ArrayList<String>();

        // With no property names, the original null or empty array is returned, so the field is
        // written as null or [].
        if (ArrayUtils.isEmpty(dataset.getPropNames())) {
            return chineseNames;
        }
        for (int index = 0; index < dataset.getPropNames().length; index++) {
            emptyNames.add("");
        }
        return emptyNames.toArray(new String[0]);
    }

    /**
     * Produces one name per class, in column order, matching the order of propNames.
     */
    private List<String> getColumnTypeNames(Class<?>[] classes) {
        List<String> typeNames = new ArrayList<String>();
        for (Class<?> clz : classes) {
            typeNames.add(DataTypeUtils.toName(clz));
        }

        return typeNames;
    }
}
