// Stand-in for the host platform: entity metadata, read from the form files on the classpath (form/<number>.json) and from the types registered at run time.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        JSONObject form = type == null ? getFormConfig(number) : null;
        if (form != null) {
            type = new MainEntityType();
            type.setName(number);
            type.setDisplayName(new LocaleString(form.getString("name")));
            type.setAppId(form.getString("app"));
            type.setDBRouteKey(form.getString("dbRoute"));
            addProps(type.getProperties(), form.getJSONArray("fields"));
            JSONArray entries = form.getJSONArray("entries");
            for (int i = 0; entries != null && i < entries.size(); i++) {
                EntryProp entry = new EntryProp();
                entry.setName(entries.getJSONObject(i).getString("key"));
                addProps(entry.getProperties(), entries.getJSONObject(i).getJSONArray("fields"));
                type.getProperties().add(entry);
            }
            TYPES.put(number, type);
        }
        return type;
    }

    public static void register(MainEntityType type) { TYPES.put(type.getName(), type); }

    public static JSONObject getFormConfig(String formId) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("form/" + formId + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addProps(List<IDataEntityProperty> props, JSONArray fields) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String kind = field.getString("type");
            FieldProp prop;
            if ("combo".equals(kind) || "mulcombo".equals(kind)) {
                ComboProp combo = "combo".equals(kind) ? new ComboProp() : new MulComboProp();
                JSONObject items = field.getJSONObject("items");
                items.forEach((value, name) -> combo.getComboItems().add(new ValueMapItem(value, new LocaleString((String) name))));
                prop = combo;
            } else if ("basedata".equals(kind)) {
                BasedataProp basedata = new BasedataProp();
                basedata.setBaseEntityId(field.getString("ref"));
                for (String refName : new String[] {"number", "name"}) {
                    TextProp refProp = new TextProp();
                    refProp.setName(refName);
                    basedata.getRefProps().add(refProp);
                }
                prop = basedata;
            } else {
                prop = createProp(kind);
            }
            if (field.containsKey("maxLength")) {
                ((TextProp) prop).setMaxLenth(field.getIntValue("maxLength"));
            }
            prop.setName(field.getString("key"));
            prop.setDisplayName(new LocaleString(field.getString("name")));
            props.add(prop);
        }
    }

    private static FieldProp createProp(String kind) {
        switch (kind) {
            case "largetext":
                return new LargeTextProp();
            case "mulilangtext":
                return new MuliLangTextProp();
            case "date":
                return new DateProp();
            case "datetime":
                return new DateTimeProp();
            case "boolean":
                return new BooleanProp();
            case "integer":
                return new IntegerProp();
            default:
                return new TextProp();
        }
    }
}
