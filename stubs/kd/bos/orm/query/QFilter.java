// Stand-in for the host platform: a filter on one property: =, in, not in.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() { return property; }
    public String getCP() { return cp; }

    public Object getValue() { return value; }

    public boolean test(DynamicObject obj) {
        String actual = String.valueOf(obj.get(property));
        if ("=".equals(cp)) {
            return Objects.equals(actual, String.valueOf(value));
        }
        // Any operator other than "=" is handled as in or not in here, unlike the host's QFilter,
        // which also supports comparisons such as greater than and like.
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        boolean in = values.stream().anyMatch(v -> actual.equals(String.valueOf(v)));
        return "in".equals(cp) == in;
    }
}
