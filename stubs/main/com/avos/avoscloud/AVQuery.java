// Stand-in for LeanCloud's AVQuery (SDK not served here): queries evaluated over the rows of the in-process AVServer,
// with the constraints the app uses, and the CQL form it sends ("select count(*),* from <Class> where f=? or f=? ...").
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AVQuery<T extends AVObject> {
    private static final Pattern CQL = Pattern.compile(
            "(?i)select\\s+(count\\(\\*\\)\\s*,\\s*)?\\*\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+))?");
    private static final Pattern CQL_TERM = Pattern.compile("(\\w+)\\s*=\\s*(\\?|'[^']*'|-?\\d+)");

    private final String className;
    private final List<Object[]> conditions = new ArrayList<>();
    private List<AVQuery<T>> orQueries;
    private int limit = 100;
    private String descendingKey;

    public AVQuery(String theClassName) {
        className = theClassName;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Object[]{"=", key, value});
        return this;
    }

    public AVQuery<T> whereContains(String key, String substring) {
        conditions.add(new Object[]{"contains", key, substring});
        return this;
    }

    public AVQuery<T> limit(int newLimit) {
        limit = newLimit;
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> q = new AVQuery<>(queries.get(0).className);
        q.orQueries = new ArrayList<>(queries);
        return q;
    }

    private boolean matches(Map<String, Object> row) {
        if (orQueries != null) {
            boolean any = false;
            for (AVQuery<T> q : orQueries) {
                any |= q.matches(row);
            }
            if (!any) {
                return false;
            }
        }
        for (Object[] c : conditions) {
            Object field = row.get((String) c[1]);
            if ("=".equals(c[0]) ? !AVServer.same(field, c[2])
                    : !(field instanceof String && ((String) field).contains((String) c[2]))) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    List<T> find(int max) {
        List<T> result = new ArrayList<>();
        synchronized (AVServer.class) {
            List<Map<String, Object>> rows = new ArrayList<>(AVServer.table(className).values());
            if (descendingKey != null) {
                rows.sort(new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        Object x = a.get(descendingKey), y = b.get(descendingKey);
                        if (x == null || y == null) {
                            // a row without the field comes last, as on the server
                            return (x == null ? 1 : 0) - (y == null ? 1 : 0);
                        }
                        return ((Comparable<Object>) y).compareTo(x);
                    }
                });
            }
            for (Map<String, Object> row : rows) {
                if (result.size() < max && matches(row)) {
                    result.add((T) AVObject.fromRow(className, row));
                }
            }
        }
        return result;
    }

    public void findInBackground(FindCallback<T> callback) {
        AVServer.answer(callback, find(limit), null);
    }

    public void getInBackground(String objectId, GetCallback<T> callback) {
        new AVQuery<T>(className).whereEqualTo("objectId", objectId).getFirstInBackground(callback);
    }

    public void getFirstInBackground(GetCallback<T> callback) {
        List<T> list = find(1);
        AVServer.answer(callback, list.isEmpty() ? null : list.get(0),
                list.isEmpty() ? new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object.") : null);
    }

    /**
     * Only the form select [count(*),] * from Class [where field = value or ...] with ?, quoted or
     * integer values is understood, and clazz is ignored; any other statement, even one the real
     * server's CQL accepts, fails here with CQL_SYNTAX_ERROR.
     */
    public static void doCloudQueryInBackground(String cql, CloudQueryCallback<AVCloudQueryResult> callback,
                                                Class<? extends AVObject> clazz, Object... params) {
        Matcher m = CQL.matcher(cql.trim());
        if (!m.matches()) {
            AVServer.answer(callback, null, new AVException(AVException.CQL_SYNTAX_ERROR, "CQL syntax error."));
            return;
        }
        AVQuery<AVObject> query = new AVQuery<>(m.group(2));
        if (m.group(3) != null) {
            List<AVQuery<AVObject>> terms = new ArrayList<>();
            int p = 0;
            for (String term : m.group(3).trim().split("(?i)\\s+or\\s+")) {
                Matcher t = CQL_TERM.matcher(term.trim());
                if (!t.matches() || ("?".equals(t.group(2)) && p >= params.length)) {
                    AVServer.answer(callback, null, new AVException(AVException.CQL_SYNTAX_ERROR, "CQL syntax error."));
                    return;
                }
                String v = t.group(2);
                Object value = "?".equals(v) ? params[p++] : v.startsWith("'") ? v.substring(1, v.length() - 1) : Long.valueOf(v);
                terms.add(new AVQuery<AVObject>(m.group(2)).whereEqualTo(t.group(1), value));
            }
            query = or(terms);
        }
        List<AVObject> results = query.find(query.limit);
        // The count is the number of rows returned, which find caps at the default limit of 100,
        // whereas the server's count(*) counts every matching row.
        AVServer.answer(callback, new AVCloudQueryResult(results, m.group(1) != null ? results.size() : 0), null);
    }
}
