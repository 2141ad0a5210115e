// Stand-in for cn.com.pzhsteel.mes.jdbc.ParsedSql: SQL text with the named parameters found in it.
package cn.com.pzhsteel.mes.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry per parameter occurrence, in order: name, astrict ("<" OUT, ">" IN) and its text range.
 */
public class ParsedSql {
    private String sql;
    private List<String> parameterNames = new ArrayList<>();
    private List<String> astrict = new ArrayList<>();
    private List<int[]> ranges = new ArrayList<>();

    ParsedSql(String sql) {
        this.sql = sql;
    }

    void addParameter(String name, String direction, int start, int end) {
        parameterNames.add(name);
        astrict.add(direction);
        ranges.add(new int[]{start, end});
    }

    String getSql() {
        return sql;
    }

    List<int[]> getRanges() {
        return ranges;
    }

    public List<String> getParameterNames() {
        return parameterNames;
    }

    public List<String> getAstrict() {
        return astrict;
    }
}
