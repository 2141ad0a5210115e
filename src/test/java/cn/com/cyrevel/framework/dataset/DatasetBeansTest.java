/*
 * Checks conversions between Dataset and Java objects: bean lists to rows and back, Node trees to
 * rows whose children cell is a nested Dataset, map-valued properties to maps of one-row datasets,
 * and prefixed columns split across several entity classes by an alias map. Person is the plain
 * bean used here and by the other dataset tests, and node() builds a Node carrying only a name.
 * Each test builds its own data, so the tests can run in any order.
 */
package cn.com.cyrevel.framework.dataset;

import static org.junit.Assert.*;

import cn.com.cyrevel.framework.domain.Node;
import cn.com.pzhsteel.PzhBaseException;
import cn.com.pzhsteel.mes.domain.AbstractEntity;
import cn.com.pzhsteel.mes.domain.Entity;

import java.util.*;

import org.junit.Test;

public class DatasetBeansTest {

    /**
     * Person extends AbstractEntity, so it also carries the inherited properties; DatasetTest
     * expects emptyDataset to list created, id, lastUpdater and version next to age, friends and
     * name.
     */
    public static class Person extends AbstractEntity {
        private String name;
        private int age;
        /**
         * Map values are Persons; mapValuesBecomeOneRowDatasets expects each value to come out as
         * a one-row Dataset while the map keys stay unchanged.
         */
        private Map<String, Person> friends;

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

        public Map<String, Person> getFriends() {
            return friends;
        }

        public void setFriends(Map<String, Person> friends) {
            this.friends = friends;
        }
    }

    /**
     * Only the name is set; id and parent stay as the no-argument constructor leaves them.
     */
    static Node node(String name) {
        Node node = new Node();
        node.setName(name);
        return node;
    }

    @Test
    public void beansGoToRowsAndBack() {
        // Rows follow list order, so row 1 is Bob, and the bean name is the element class's full
        // name.
        Dataset dataset = Dataset.fromBeans(Arrays.asList(new Person("Ann", 31), new Person("Bob", 42)));
        assertEquals(Person.class.getName(), dataset.getBeanName());
        assertEquals(2, dataset.getRowCount());
        assertEquals(42, dataset.getCellValue(1, "age"));

        // toBeans returns List<?>, so each element is cast back to Person.
        List<?> beans = dataset.toBeans(Person.class);
        assertEquals(2, beans.size());
        Person bob = (Person) beans.get(1);
        assertEquals("Bob", bob.getName());
        assertEquals(42, bob.getAge());
        // An empty list gives null, not an empty dataset, so callers of fromBeans must check for
        // null.
        assertNull(Dataset.fromBeans(new ArrayList<Person>()));
    }

    @Test
    public void treeEntitiesGoToNestedRowsAndBack() {
        Node root = node("root");
        root.addChild(node("a"));
        root.addChild(node("b"));
        Dataset dataset = Dataset.fromEntities(Arrays.asList(root));
        // The upward parent link is not a column; only the downward children link is kept, as a
        // nested Dataset typed Dataset.class.
        assertFalse(dataset.containsProp("parent"));
        assertEquals(Dataset.class, dataset.getPropType("children"));
        Dataset children = (Dataset) dataset.getCellValue(0, "children");
        assertEquals("b", children.getCellValue(1, "name"));
        // Leaf rows hold null in the children cell rather than an empty dataset.
        assertNull(children.getCellValue(0, "children"));

        // toEntity rebuilds the root and re-attaches its children in row order, a then b.
        Node back = dataset.toEntity();
        assertEquals("root", back.getName());
        Iterator<Node> it = back.getChildren().iterator();
        assertEquals("a", it.next().getName());
        assertEquals("b", it.next().getName());

        Node other = node("other");
        other.addChild(node("c"));
        // With two roots each row carries its own children dataset, so row 1 holds only c.
        dataset = Dataset.fromEntities(Arrays.asList(root, other));
        assertEquals("c", ((Dataset) dataset.getCellValue(1, "children")).getCellValue(0, "name"));
    }

    @Test
    public void mapValuesBecomeOneRowDatasets() {
        Person ann = new Person("Ann", 31);
        ann.setFriends(Collections.singletonMap("best", new Person("Bob", 42)));
        Dataset dataset = Dataset.fromBean(ann);
        // The friends cell stays a Map under the bean's keys, but each value is a one-row Dataset,
        // so Bob's age is read at row 0.
        Map<?, ?> friends = (Map<?, ?>) dataset.getCellValue(0, "friends");
        assertEquals(42, ((Dataset) friends.get("best")).getCellValue(0, "age"));
    }

    @Test
    public void aliasedColumnsFillTheirEntities() {
        // Columns prefixed n_ and p_ belong to the alias keys n and p; id has no prefix.
        Dataset dataset = Dataset.fromListArray(Node.class.getName(), new String[] { "id", "n_name", "p_name", "p_age" },
                Arrays.<Object[]>asList(new Object[] { "7", "n", "p", 5 }));
        Map<String, Class<? extends Entity>> aliases = new HashMap<String, Class<? extends Entity>>();
        aliases.put("n", Node.class);
        aliases.put("p", Person.class);
        // The Node is filled from id and the n_ columns: id 7, name n.
        Node node = dataset.<Node>toEntitiesByDealPropNames(Node.class.getName(), aliases).get(0);
        assertEquals("7", node.getId());
        assertEquals("n", node.getName());
        // The Person gets only the p_ columns (name p, age 5); the unprefixed id does not reach
        // it, so its id stays null.
        Person person = dataset.toEntityByDealPropNames(Person.class.getName(), aliases);
        assertEquals("p", person.getName());
        assertEquals(5, person.getAge());
        assertNull(person.getId());

        aliases.remove("p");
        // Without the p alias the Person conversion fails with PzhBaseException.
        assertThrows(PzhBaseException.class, () -> dataset.toEntityByDealPropNames(Person.class.getName(), aliases));
        // toEntityByRow builds an entity from the given names and values alone, not from the
        // dataset's rows.
        assertEquals("r", dataset.toEntityByRow(Node.class, new String[] { "name" }, new Object[] { "r" }).getName());
        // Converting to a class that is not an entity throws a RuntimeException carrying exactly
        // this message.
        assertEquals("该实例不是实体实例!",
                assertThrows(RuntimeException.class, () -> dataset.toEntities(String.class.getName())).getMessage());
    }
}
