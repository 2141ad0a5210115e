package cn.com.cyrevel.framework.dataset;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DatasetBeansTest {

    public static class Person {
        private String name;
        private int age;

        public Person() {
        }

        public Person(String name, int age) {
            this.name = name;
            this.age = age;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

    @Test
    public void beansGoToRowsAndBack() {
        Dataset dataset = Dataset.fromBeans(Arrays.asList(new Person("Ann", 31), new Person("Bob", 42)));
        assertEquals(Person.class.getName(), dataset.getBeanName());
        assertEquals(2, dataset.getRowCount());
        assertEquals(42, dataset.getCellValue(1, "age"));

        List<?> beans = dataset.toBeans(Person.class);
        assertEquals(2, beans.size());
        Person bob = (Person) beans.get(1);
        assertEquals("Bob", bob.getName());
        assertEquals(42, bob.getAge());
    }
}
