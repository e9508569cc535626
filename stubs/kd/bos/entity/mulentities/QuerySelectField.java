// Stand-in for the host platform: a select field of a query entity.
package kd.bos.entity.mulentities;

public class QuerySelectField {
    private final String alias;
    private final String fieldName;

    public QuerySelectField(String alias, String fieldName) {
        this.alias = alias;
        this.fieldName = fieldName;
    }

    public String getAlias() { return alias; }
    public String getFieldName() { return fieldName; }
}
