// Stand-in for cn.com.pzhsteel.utils.jpql.JPQLUtils: names and types of the select items of a JPQL statement.
package cn.com.pzhsteel.utils.jpql;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPQLUtils {
    private static final Pattern STATEMENT = Pattern.compile("(?is)^\\s*(?:select\\s+(?:distinct\\s+)?(.*?)\\s+)?from\\s+(.*)$");
    private static final Pattern FROM_END = Pattern.compile("(?i)\\s(where|order\\s+by|group\\s+by|having)\\s");
    private static final Pattern ALIAS = Pattern.compile("(?is)^(.*?)\\s+as\\s+(\\w+)$");
    private static final Pattern FUNCTION = Pattern.compile("(?is)^(\\w+)\\s*\\((?:\\s*distinct\\s+)?(.*)\\)$");

    /** One description per select item; without a select clause, one per root alias. */
    public static List<ProjectionDescription> resolveMetaData(String jpql, CanonicQueryTargetResolver resolver) {
        Matcher statement = STATEMENT.matcher(jpql);
        if (!statement.matches()) {
            throw new IllegalArgumentException("Unsupported JPQL: " + jpql);
        }
        String from = statement.group(2);
        Matcher end = FROM_END.matcher(from);
        if (end.find()) {
            from = from.substring(0, end.start());
        }

        // 根实体: "ClassName [as] alias", 忽略 join
        Map<String, Class<?>> roots = new HashMap<String, Class<?>>();
        List<String> items = new ArrayList<String>();
        for (String root : from.split(",")) {
            String[] tokens = root.trim().split("\\s+");
            String alias = tokens[1].equalsIgnoreCase("as") ? tokens[2] : tokens[1];
            roots.put(alias, resolver.resolve(tokens[0]));
            items.add(alias);
        }
        if (statement.group(1) != null) {
            items = splitTopLevel(statement.group(1));
        }

        List<ProjectionDescription> result = new ArrayList<ProjectionDescription>();
        for (String item : items) {
            Matcher alias = ALIAS.matcher(item);
            String expr = alias.matches() ? alias.group(1).trim() : item;
            result.add(new ProjectionDescription(alias.matches() ? alias.group(2) : item, typeOf(expr, roots)));
        }
        return result;
    }

    // 按不在括号内的逗号拆分
    private static List<String> splitTopLevel(String list) {
        List<String> parts = new ArrayList<String>();
        int depth = 0, start = 0;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                parts.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        parts.add(list.substring(start).trim());
        return parts;
    }

    // 未能识别的表达式返回 Object.class
    private static Class<?> typeOf(String expr, Map<String, Class<?>> roots) {
        Matcher fn = FUNCTION.matcher(expr);
        if (fn.matches()) {
            String name = fn.group(1).toLowerCase();
            if (name.equals("count")) {
                return Long.class;
            }
            if (name.equals("avg")) {
                return Double.class;
            }
            if (name.equals("sum") || name.equals("min") || name.equals("max")) {
                return typeOf(fn.group(2).trim(), roots);
            }
            return Object.class;
        }

        String[] path = expr.split("\\.");
        Class<?> type = roots.get(path[0]);
        for (int i = 1; i < path.length && type != null; i++) {
            type = propertyType(type, path[i]);
        }
        return type == null ? Object.class : type;
    }

    private static Class<?> propertyType(Class<?> beanClass, String propName) {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
                if (pd.getName().equals(propName)) {
                    return pd.getPropertyType();
                }
            }
            return null;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
