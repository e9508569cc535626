/*
 * Lets a user pick a default value for one field of another entity, in a dialog. On new data it
 * stores the entity and field numbers passed by the opener in the page cache and hides every
 * candidate editor. After binding, it looks up the field's metadata and shows the one editor whose
 * key is the lowercased property class name. It also copies the field's caption and either caches
 * a text length limit or loads the combo options. On "btnok" it checks length against the cached
 * limit, then returns a value converted for the field type to the parent and closes, or shows the
 * length message.
 */
package kd.hdtc.hrdi.formplugin.web.middle.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.DateTimeUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdi.common.middle.constants.MidTableDefaultValueConstants;

/**
 * <p>Description: set default value for mid-table
 */
public class MidTableDefaultValueEditPlugin extends HDTCDataBaseEdit {

    /**
     * error message
     */
    private final String ERROR_MSG = ResManager
        .loadKDString("无法设置默认值，因为实体对象或字段标识为空。", "MidTableDefaultValueEditPlugin_0", "hdtc-hrdi-formplugin");

    /**
     * max length message
     */
    private final String MAX_LENGTH_MSG = ResManager
        .loadKDString("输入长度超长，最大长度：%1$s。", "MidTableDefaultValueEditPlugin_1", "hdtc-hrdi-formplugin");

    /**
     * large text filed max length
     */
    private static final int LARGE_TEXT_FIELD_MAX_LENGTH = 600;

    /**
     * <p>Description: create new data, get data, and record it into cache, set default value field invisible
     */
    @Override
    public void afterCreateNewData(EventObject event) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // Custom params only live on the show parameter, so they are copied to the page cache
        // where init and later operation events read them.
        this.getPageCache().put("entityNumber", (String)showParameter.getCustomParam("entityNumber"));
        this.getPageCache().put("fieldNumber", (String)showParameter.getCustomParam("fieldNumber"));
        // Every editor starts hidden; getShowField later makes exactly the matching one visible
        // again.
        this.getView().setVisible(false, MidTableDefaultValueConstants.SET_DEFAULT_VALUE_FIELD_LIST.toArray(
            new String[0]));
    }

    /**
     * <p>Description: after date bind, init fields
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // init runs after the base class has bound data, so the editor controls it fetches already
        // hold their bound state.
        this.init();
    }

    private void init() {
        IDataEntityProperty fieldProp = this.getShowFieldProp();
        // A null property means the params were empty (error already shown) or the entity has no
        // field with that number; then no editor is shown and nothing is cached.
        if (null == fieldProp) {
            return;
        }
        String showField = getShowField(fieldProp);
        FieldEdit fieldEdit = this.getControl(showField);
        // The editor shows the source field's display name instead of its own generic caption.
        fieldEdit.setCaption(fieldProp.getDisplayName());
        // text filed length and combo field init
        this.specialFieldHandle(showField, fieldProp);
    }

    /**
     * <p>Description: init the length of text field, and combo filed
     *
     * @param fieldNumber non-null
     */
    private void specialFieldHandle(final String fieldNumber, final IDataEntityProperty fieldProp) {
        if (MidTableDefaultValueConstants.TEXT_FIELD_LIST.contains(fieldNumber)) {
            // The limit is cached as a string and read back with ConvertUtils.toInt in
            // checkTextField; this branch casts, so it relies on the editors listed in
            // TEXT_FIELD_LIST belonging to TextProp fields.
            this.getPageCache().put("textLength", ConvertUtils.toString(((TextProp)fieldProp).getMaxLenth()));
        } else if (StringUtils.equals(LargeTextProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // Large text fields get a fixed limit of 600 instead of the property's own length.
            this.getPageCache().put("textLength", ConvertUtils.toString(LARGE_TEXT_FIELD_MAX_LENGTH));
        } else if (MidTableDefaultValueConstants.COMBO_FIELD_LIST.contains(fieldNumber)) {
            // Each ValueMapItem is copied into a ComboItem with the same name and value, so the
            // editor offers exactly the source field's options.
            List<ValueMapItem> comboItemList = ((ComboProp)fieldProp).getComboItems();
            List<ComboItem> itemList = new ArrayList<>(10);
            comboItemList.forEach(mapItem -> {
                ComboItem comboItem = new ComboItem();
                comboItem.setCaption(mapItem.getName());
                comboItem.setValue(mapItem.getValue());
                itemList.add(comboItem);
            });
            ComboEdit comboEdit = this.getControl(fieldNumber);
            comboEdit.setComboItems(itemList);
        }
    }

    /**
     * <p>Description: set show field visible, and record it into cache for further use.
     *
     * @param fieldProp field property
     */
    private String getShowField(final IDataEntityProperty fieldProp) {
        // The key is the property class name in lowercase, e.g. a TextProp gives "textprop".
        // Instances of MulComboProp or ComboProp are mapped to that class's key, so a single combo
        // editor serves them.
        String showField = fieldProp.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (fieldProp instanceof MulComboProp) {
            showField = MulComboProp.class.getSimpleName().toLowerCase(Locale.ROOT);
        } else if (fieldProp instanceof ComboProp) {
            showField = ComboProp.class.getSimpleName().toLowerCase(Locale.ROOT);
        }
        // Cached so getDefaultValue and checkTextField know which control holds the entered value.
        this.getPageCache().put("showField", showField);
        this.getView().setVisible(true, showField);
        return showField;
    }

    /**
     * <p>Description: get field property by entity and field number from cache
     *
     * @return db column property, null if entity or field number is empty
     */
    private IDataEntityProperty getShowFieldProp() {
        String entityNumber = this.getPageCache().get("entityNumber");
        String fieldNumber = this.getPageCache().get("fieldNumber");
        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(fieldNumber)) {
            getView().showErrorNotification(ERROR_MSG);
            return null;
        }
        // The field number must be a key of the entity's full field map; an unknown number yields
        // null without any message.
        Map<String, IDataEntityProperty> entityPropertyMap =
            MetadataUtils.getMainEntityType(entityNumber).getAllFields();
        return entityPropertyMap.get(fieldNumber);
    }

    /**
     * <p>Description: return to parent window and close current page
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DefaultEntityOperate source = (DefaultEntityOperate)args.getSource();
        String operateKey = source.getOperateKey();
        // Only the "btnok" operation is handled; any length message keeps the dialog open with a
        // tip.
        if (StringUtils.equals("btnok", operateKey)) {
            String msg = this.checkTextField();
            if (StringUtils.isEmpty(msg)) {
                this.getView().returnDataToParent(getDefaultValue());
                this.getView().close();
            } else {
                this.getView().showTipNotification(msg);
            }
        }
    }

    private Object getDefaultValue() {
        String fieldNumber = this.getPageCache().get("showField");
        Object value = this.getModel().getValue(fieldNumber);
        // An empty input is returned to the parent as null, skipping every conversion below.
        if (ObjectUtils.isEmpty(value)) {
            return null;
        }
        if (StringUtils.equals(DateTimeProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // Date-time values use DateTimeUtils' default pattern, while plain dates are formatted
            // with the fixed "yyyy-MM-dd" pattern below.
            return DateTimeUtils.format((Date)value);
        } else if (StringUtils.equals(DateProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            return DateTimeUtils.format((Date)value, "yyyy-MM-dd");
        } else if (StringUtils.equals(MuliLangTextProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // Multi-language text is reduced to the value for the current locale.
            return ((ILocaleString)value).getLocaleValue();
        } else if (StringUtils.equals(LargeTextProp.class.getSimpleName().toLowerCase(Locale.ROOT), fieldNumber)) {
            // For large text the returned value is read from the companion "largetextprop_tag"
            // property, not from the field itself.
            return this.getModel().getDataEntity().getString(fieldNumber + "_tag");
        } else {
            return value;
        }
    }

    private String checkTextField() {
        String showField = this.getPageCache().get("showField");
        int textLen = ConvertUtils.toInt(this.getPageCache().get("textLength"));
        String msg = "";
        // Fields outside CHECK_LENGTH_FIELD_LIST always pass with an empty message.
        if (!MidTableDefaultValueConstants.CHECK_LENGTH_FIELD_LIST.contains(showField)) {
            return msg;
        }
        if ("mulilangtextprop".equals(showField)) {
            // Every language value of a multi-language field is checked; the first one that is too
            // long stops the loop and its message is returned.
            for (Map.Entry<String, String> entry : ((OrmLocaleValue)this.getModel().getValue(showField)).entrySet()) {
                msg = this.checkLength(entry.getValue(), textLen);
                if (StringUtils.isNotEmpty(msg)) {
                    return msg;
                }
            }
            return msg;
        } else {
            String value = ConvertUtils.toString(this.getModel().getValue(showField));
            msg = this.checkLength(value, textLen);
            return msg;
        }
    }

    private String checkLength(final String value, final int maxLen) {
        // Null or empty counts as length 0. With a limit of 600, a 600-character value passes and
        // a 601-character value returns the message naming 600.
        int length = StringUtils.isEmpty(value) ? 0 : value.length();
        if (maxLen < length) {
            return String.format(Locale.ROOT, MAX_LENGTH_MSG, maxLen);
        }
        return "";
    }
}
