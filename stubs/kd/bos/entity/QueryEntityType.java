// Stand-in for the host platform: a query entity: a main entity joined to others, with its select fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;

public class QueryEntityType extends MainEntityType {
    private String mainEntityNumber;
    private final List<QuerySourceJoinRelation> joinRelations = new ArrayList<>();
    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public String getMainEntityNumber() { return mainEntityNumber; }
    public void setMainEntityNumber(String mainEntityNumber) { this.mainEntityNumber = mainEntityNumber; }

    public List<QuerySourceJoinRelation> getJoinRelations() { return joinRelations; }
    public List<QuerySelectField> getSelectFields() { return selectFields; }
}
