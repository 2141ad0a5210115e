// Stand-in for cn.com.pzhsteel.mes.jdbc.NamedParameterUtils: parses :name, :>name and :<name parameters and rewrites them to ?.
package cn.com.pzhsteel.mes.jdbc;

import java.util.List;

public abstract class NamedParameterUtils {
    /**
     * :name and :>name are IN (astrict ">"), :<name is OUT (astrict "<"). Text inside quotes is skipped.
     */
    public static ParsedSql parseSqlStatement(String sql) {
        ParsedSql parsedSql = new ParsedSql(sql);
        char quote = 0;
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == ':') {
                int start = i;
                int nameStart = i + 1;
                String direction = ">";
                if (nameStart < sql.length() && (sql.charAt(nameStart) == '<' || sql.charAt(nameStart) == '>')) {
                    direction = String.valueOf(sql.charAt(nameStart));
                    nameStart++;
                }
                int end = nameStart;
                while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
                    end++;
                }
                if (end > nameStart) {
                    parsedSql.addParameter(sql.substring(nameStart, end), direction, start, end);
                    i = end;
                    continue;
                }
            }
            i++;
        }
        return parsedSql;
    }

    /**
     * Every parameter occurrence becomes one ?; the values are not needed for that.
     */
    public static String substituteNamedParameters(ParsedSql parsedSql, MapSqlParameterSource paramSource) {
        String sql = parsedSql.getSql();
        StringBuilder sb = new StringBuilder();
        int last = 0;
        for (int[] range : parsedSql.getRanges()) {
            sb.append(sql, last, range[0]).append('?');
            last = range[1];
        }
        sb.append(sql.substring(last));
        return sb.toString();
    }

    /**
     * Values in order of use; a parameter missing from the map is an error.
     */
    public static Object[] buildValueArray(ParsedSql parsedSql, MapSqlParameterSource paramSource) {
        List<String> names = parsedSql.getParameterNames();
        Object[] values = new Object[names.size()];
        for (int i = 0; i < values.length; i++) {
            if (!paramSource.hasValue(names.get(i))) {
                throw new IllegalArgumentException("No value supplied for the SQL parameter '" + names.get(i) + "'");
            }
            values[i] = paramSource.getValue(names.get(i));
        }
        return values;
    }

    public static List<String> buildAstrictList(ParsedSql parsedSql) {
        return parsedSql.getAstrict();
    }
}
