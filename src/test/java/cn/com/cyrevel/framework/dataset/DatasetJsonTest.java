/*
 * Round-trips Dataset through Jackson 1 JSON and pins the wire format: beanName, then parallel
 * arrays propNames, propChineseNames, propTypes and propValues, then totalCount when one is set.
 * Types travel as short names such as "string" or "long", dates as yyyyMMddHHmmssSSS strings, and
 * text read back in is percent-decoded.
 */
package cn.com.cyrevel.framework.dataset;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.dataset.DatasetBeansTest.Person;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class DatasetJsonTest {

    /**
     * A default-configured mapper is used, so the format checked here comes from Dataset itself.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void datasetGoesToJsonAndBack() throws Exception {
        Date created = new Date(1700000000123L);
        Dataset dataset = new Dataset(Person.class.getName(), new String[] { "name", "age", "created" },
                new Class[] { String.class, int.class, Date.class }, null,
                Arrays.<Object[]>asList(new Object[] { "Ann", 31, created }));
        dataset.setTotalCount(9);
        String json = mapper.writeValueAsString(dataset);
        // Serializing leaves the Date object in the cell rather than swapping in its formatted
        // text.
        assertSame(created, dataset.getCellValue(0, "created"));
        assertTrue(json, json.contains("\"propChineseNames\":[\"\",\"\",\"\"],\"propTypes\":[\"string\",\"int\",\"date\"]"));
        // The expected date text is formatted in the default time zone, with milliseconds, so the
        // value survives the round trip exactly.
        assertTrue(json, json.contains(new SimpleDateFormat("\"yyyyMMddHHmmssSSS\"").format(created)));
        assertTrue(json, json.endsWith(",\"totalCount\":9}"));

        // Reading back keeps beanName, which toBean uses to rebuild a Person.
        Person person = (Person) mapper.readValue(json, Dataset.class).toBean();
        assertEquals("Ann", person.getName());
        assertEquals(31, person.getAge());
        assertEquals(created, person.getCreated());
    }

    @Test
    public void textIsUrlDecodedOnTheWayIn() throws Exception {
        // Names, Chinese names and string cells are percent-decoded; "+" stays a plus rather than
        // a space, "50%" is not a valid escape and comes through unchanged, and non-string cells
        // keep their JSON number and boolean values.
        Dataset dataset = mapper.readValue("{\"beanName\":\"x\",\"propNames\":[\"a%5Fb\",\"o\"],\"propChineseNames\":[\"%E5%90%8D\",\"O\"],"
                + "\"propTypes\":[\"string\",\"object\"],\"propValues\":[[\"1+1%3D2\",5],[null,true],[\"50%\",null]]}", Dataset.class);
        assertEquals("a_b", dataset.getPropNames()[0]);
        assertEquals("名", dataset.getPropChineseNames()[0]);
        assertEquals("1+1=2", dataset.getCellValue(0, 0));
        assertNull(dataset.getCellValue(1, 0));
        assertEquals(5, dataset.getCellValue(0, 1));
        assertEquals(true, dataset.getCellValue(1, 1));
        assertEquals("50%", dataset.getCellValue(2, 0));
        // An empty JSON object reads as null, not as an empty dataset.
        assertNull(mapper.readValue("{}", Dataset.class));

        // A dataset built without a bean name writes "" for it, zero rows give an empty propValues
        // array, and with no total count set the totalCount field is left out.
        String json = mapper.writeValueAsString(new Dataset(new String[] { "a" }, new Class[] { Long.class },
                new String[] { "A" }, null));
        assertEquals("{\"beanName\":\"\",\"propNames\":[\"a\"],\"propChineseNames\":[\"A\"],\"propTypes\":[\"long\"],\"propValues\":[]}", json);
    }
}
