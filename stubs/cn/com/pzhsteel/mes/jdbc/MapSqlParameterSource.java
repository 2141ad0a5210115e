// Stand-in for cn.com.pzhsteel.mes.jdbc.MapSqlParameterSource: named parameter values backed by a map.
package cn.com.pzhsteel.mes.jdbc;

import java.util.Map;

public class MapSqlParameterSource {
    private Map<String, ?> values;

    public MapSqlParameterSource(Map<String, ?> values) {
        this.values = values;
    }

    public boolean hasValue(String paramName) {
        return values.containsKey(paramName);
    }

    public Object getValue(String paramName) {
        return values.get(paramName);
    }
}
