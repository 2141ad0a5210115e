// Stand-in for cn.com.pzhsteel.utils.jpql.CanonicQueryTargetResolver: resolves a query target by its fully qualified class name.
package cn.com.pzhsteel.utils.jpql;

public class CanonicQueryTargetResolver {

    public Class<?> resolve(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown query target: " + name, e);
        }
    }
}
