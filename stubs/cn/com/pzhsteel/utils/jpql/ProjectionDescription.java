// Stand-in for cn.com.pzhsteel.utils.jpql.ProjectionDescription: name and type of one JPQL select item.
package cn.com.pzhsteel.utils.jpql;

public class ProjectionDescription {
    private final String name;
    private final Class<?> type;

    public ProjectionDescription(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }
}
