// Stand-in for the host platform: a join of a query entity: entity, related entity and the condition rows.
package kd.bos.entity.mulentities;

import java.util.ArrayList;
import java.util.List;

public class QuerySourceJoinRelation {
    private final String entityNumber;
    private final String relEntityNumber;
    private final List<QSConditionRow> condition = new ArrayList<>();

    public QuerySourceJoinRelation(String entityNumber, String relEntityNumber) {
        this.entityNumber = entityNumber;
        this.relEntityNumber = relEntityNumber;
    }

    public String getEntityNumber() { return entityNumber; }
    public String getRelEntityNumber() { return relEntityNumber; }

    public List<QSConditionRow> getCondition() { return condition; }
}
