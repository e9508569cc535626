// Stand-in for the host platform: the data model: the form's data entity, entry rows, value changes and their events.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractFormDataModel implements IDataModel {
    private final MainEntityType entityType;
    private final DynamicObject dataEntity;
    private final Consumer<PropertyChangedArgs> changeListener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initLevel;

    protected AbstractFormDataModel(MainEntityType entityType, DynamicObject dataEntity, Consumer<PropertyChangedArgs> changeListener) {
        this.entityType = entityType;
        this.dataEntity = dataEntity;
        this.changeListener = changeListener;
    }

    public MainEntityType getEntityType() { return entityType; }

    @Override
    public Object getValue(String key) {
        EntryProp entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getEntryEntity(entry.getName()).get(getEntryCurrentRowIndex(entry.getName())).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        EntryProp entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry.getName()));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        EntryProp entry = entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryEntity(entry.getName()).get(row);
        IDataEntityProperty prop = entityType.getAllFields().get(key);
        Object oldValue = target.get(key);
        Object newValue = convert(prop, value);
        target.set(key, newValue);
        if (prop instanceof LargeTextProp) {
            target.set(key + "_tag", newValue);
        }
        if (prop != null && initLevel == 0) {
            changeListener.accept(new PropertyChangedArgs(prop, new ChangeData[] {new ChangeData(row, oldValue, newValue)}));
        }
    }

    private Object convert(IDataEntityProperty prop, Object value) {
        if (prop instanceof BasedataProp && !(value instanceof DynamicObject)) {
            return value == null || "".equals(value) ? null
                : BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) prop).getBaseEntityId());
        }
        if (prop instanceof MuliLangTextProp && value instanceof String) {
            OrmLocaleValue localeValue = new OrmLocaleValue();
            localeValue.put(LocaleString.CURRENT_LANG, (String) value);
            return localeValue;
        }
        return value;
    }

    private EntryProp entryOf(String key) {
        return entityType.getProperties().stream()
            .filter(prop -> prop instanceof EntryProp && ((EntryProp) prop).getProperties().stream().anyMatch(field -> field.getName().equals(key)))
            .map(EntryProp.class::cast).findFirst().orElse(null);
    }

    @Override
    public DynamicObject getDataEntity() { return dataEntity; }
    /**
     * The includeEntry argument is ignored in this stub, so the same data entity comes back either
     * way, whereas the platform's model uses true to ask for the entity with its entry rows
     * loaded.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) { return dataEntity; }
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) { return dataEntity.getDynamicObjectCollection(entryKey); }
    @Override
    public int getEntryCurrentRowIndex(String entryKey) { return currentRows.getOrDefault(entryKey, 0); }
    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) { currentRows.put(entryKey, row); }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(((EntryProp) entityType.getProperties().stream().filter(prop -> prop.getName().equals(entryKey))
            .findFirst().orElseThrow()).createRow());
        setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            getEntryEntity(entryKey).remove(sorted[i]);
        }
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (int row = 0; row < setter.getCount(); row++) {
            int index = createNewEntryRow(entryKey);
            DynamicObject rowObj = getEntryEntity(entryKey).get(index);
            for (Map.Entry<String, List<Object>> column : setter.getColumns().entrySet()) {
                rowObj.set(column.getKey(), convert(entityType.getAllFields().get(column.getKey()), column.getValue().get(row)));
            }
        }
    }

    @Override
    public void beginInit() { initLevel++; }
    @Override
    public void endInit() { initLevel--; }
}
