// Stand-in for the host platform: a form view opened from its form file; it creates the plugins, fires their events and keeps what it showed.
package kd.bos.mvc.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FormView implements IFormView {
    protected final FormShowParameter parameter;
    protected final JSONObject form;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCacheValues = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) { return pageCacheValues.get(key); }
        @Override
        public void put(String key, String value) { pageCacheValues.put(key, value); }
    };
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private FormView parent;
    private FormView childView;
    private String cancelMessage;
    private String confirmMessage;
    private ConfirmCallBackListener confirmListener;
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, JSONObject form) {
        this.parameter = parameter;
        this.form = form;
        MainEntityType type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        this.model = new AbstractFormDataModel(type, loadData(type), args -> fire(plugin -> plugin.propertyChanged(args))) {
        };
    }

    /** A saved record when opened by pk, a copy with no pk when opened as a copy of one, else a new record. */
    private DynamicObject loadData(MainEntityType type) {
        Object pk = parameter.getPkId() != null ? parameter.getPkId() : parameter.getCopyPkId();
        if (pk == null) {
            return type.createInstance();
        }
        DynamicObject data = BusinessDataServiceHelper.loadSingle(pk, parameter.getFormId()).copy();
        data.set("id", parameter.getPkId());
        return data;
    }

    public static FormView open(FormShowParameter parameter) {
        JSONObject form = EntityMetadataCache.getFormConfig(parameter.getFormId());
        FormView view = form.getBooleanValue("list") ? new ListView(parameter, form) : new FormView(parameter, form);
        view.start();
        return view;
    }

    private void start() {
        parameter.setFormName(form.getString("name"));
        for (String className : form.getJSONArray("plugins").toJavaList(String.class)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        fire(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            cancelMessage = preOpen.getCancelMessage();
            return;
        }
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.registerListener(event));
        initList();
        fire(plugin -> plugin.afterCreateNewData(event));
        fire(plugin -> plugin.beforeBindData(event));
        fire(plugin -> plugin.afterBindData(event));
    }

    protected void initList() {
    }

    /**
     * Each event goes to the plugins in list order. The first KDBizException stops the remaining
     * plugins and becomes an error notification, and the method then returns false. The platform
     * shows such an exception to the user as an error message.
     */
    protected boolean fire(Consumer<AbstractFormPlugin> event) { return plugins.stream().allMatch(plugin -> fire(plugin, event)); }

    private boolean fire(AbstractFormPlugin plugin, Consumer<AbstractFormPlugin> event) {
        try {
            event.accept(plugin);
            return true;
        } catch (KDBizException e) {
            showErrorNotification(e.getMessage());
            return false;
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() { return parameter; }
    @Override
    public AbstractFormDataModel getModel() { return model; }

    @Override
    public IPageCache getPageCache() { return pageCache; }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) { return (T) controls.computeIfAbsent(key, this::createControl); }

    private Control createControl(String key) {
        IDataEntityProperty prop = model.getEntityType().getAllFields().get(key);
        String kind = form.getJSONObject("controls") == null ? null : form.getJSONObject("controls").getString(key);
        if (prop instanceof ComboProp) {
            return new ComboEdit(key);
        } else if (prop instanceof BasedataProp) {
            return new BasedataEdit(key);
        } else if (prop != null) {
            return new FieldEdit(key);
        } else if (model.getEntityType().getProperties().stream().anyMatch(p -> p instanceof EntryProp && p.getName().equals(key))) {
            return new EntryGrid(key);
        }
        return kind == null ? null : "tree".equals(kind) ? new TreeView(key) : new Control(key);
    }

    /**
     * Notifications are only appended to a list with an error:, success: or tip: prefix, while the
     * platform shows them as messages on the client page.
     */
    @Override
    public void showErrorNotification(String msg) { notifications.add("error:" + msg); }
    @Override
    public void showSuccessNotification(String msg) { notifications.add("success:" + msg); }
    @Override
    public void showTipNotification(String msg) { notifications.add("tip:" + msg); }

    @Override
    public void showForm(FormShowParameter childParameter) {
        shownForms.add(childParameter);
        if (EntityMetadataCache.getFormConfig(childParameter.getFormId()) != null) {
            childView = open(childParameter);
            childView.parent = this;
        }
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener) {
        confirmMessage = msg;
        confirmListener = listener;
    }

    public void answerConfirm(MessageBoxResult result) {
        // The pending listener is cleared before the callback runs, so a confirm shown from inside
        // confirmCallBack stays pending.
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        fire(listener.getPlugin(), plugin -> plugin.confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result)));
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        JSONObject operation = ((JSONArray) form.getOrDefault("operations", new JSONArray())).toJavaList(JSONObject.class)
            .stream().filter(op -> operateKey.equals(op.getString("key"))).findFirst().orElseThrow();
        DefaultEntityOperate operate = new DefaultEntityOperate(operateKey, new LocaleString(operation.getString("name")));
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        if (!fire(plugin -> plugin.beforeDoOperation(before)) || before.isCancel()) {
            return null;
        }
        OperationResult result = new OperationResult();
        // Non-save types always succeed, and save succeeds only when checkMustInput finds every
        // mustinput field filled; for example a text field holding "" fails the save.
        result.setSuccess(!"save".equals(operation.getString("type")) || checkMustInput());
        if (result.isSuccess()) {
            result.getSuccessPkIds().addAll(doOperation(operation.getString("type"), operation.getString("entry")));
        }
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    /** Save validates the header fields marked mustinput in the form file. */
    private boolean checkMustInput() {
        // Only header fields are read, through model.getValue, and only the first empty mustinput
        // field is reported before the check stops.
        for (JSONObject field : form.getJSONArray("fields").toJavaList(JSONObject.class)) {
            Object value = model.getValue(field.getString("key"));
            if (field.getBooleanValue("mustinput") && (value == null || "".equals(value.toString()))) {
                showErrorNotification("请填写“" + field.getString("name") + "”。");
                return false;
            }
        }
        return true;
    }

    protected List<Object> doOperation(String type, String entryKey) {
        List<Object> pks = new ArrayList<>();
        if ("save".equals(type)) {
            SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity()});
            pks.add(model.getDataEntity().getPkValue());
        } else if ("newentry".equals(type)) {
            model.createNewEntryRow(entryKey);
        } else if ("deleteentry".equals(type)) {
            EntryGrid grid = getControl(entryKey);
            model.deleteEntryRows(entryKey, grid.getSelectRows());
            // The selection is cleared after the delete so that old row indexes are not reused.
            grid.selectRows();
        }
        return pks;
    }

    public void click(String key) {
        Control control = getControl(key);
        for (AbstractFormPlugin listener : control.getListeners()) {
            BeforeClickEvent before = new BeforeClickEvent(control);
            if (fire(listener, plugin -> plugin.beforeClick(before)) && !before.isCancel()) {
                fire(listener, plugin -> plugin.click(new EventObject(control)));
            }
        }
    }

    public void itemClick(String toolbarKey, String itemKey) {
        Control toolbar = getControl(toolbarKey);
        // Every listener on the toolbar control gets itemClick, including plugins that called
        // addClickListeners on it, because both register into the same list.
        toolbar.getListeners().forEach(listener -> fire(listener, plugin -> plugin.itemClick(new ItemClickEvent(toolbar, itemKey))));
    }

    public void cellClick(String entryKey, String fieldKey, int row) {
        EntryGrid grid = getControl(entryKey);
        // The clicked row becomes the entry's current row before the listeners run, and their
        // exceptions are not caught here, unlike in fire.
        model.setEntryCurrentRowIndex(entryKey, row);
        grid.getCellClickListeners().forEach(listener -> listener.cellClick(new CellClickEvent(grid, fieldKey)));
    }

    /**
     * Returns the filters that the BeforeF7Select listeners added, in place of opening the F7 list
     * as the platform does.
     */
    public List<QFilter> f7Select(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, model.getEntityType().getAllFields().get(fieldKey));
        edit.getF7Listeners().forEach(listener -> listener.beforeF7Select(event));
        return event.getCustomQFilters();
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /**
     * A key never passed to setVisible counts as visible, and nothing is rendered; the value is
     * only recorded.
     */
    public boolean isVisible(String key) { return visible.getOrDefault(key, true); }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /**
     * A key never passed to setEnable counts as enabled, and the value is only recorded.
     */
    public boolean isEnabled(String key) { return enabled.getOrDefault(key, true); }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) { returnData = data; }

    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            parent.fire(callBack.getPlugin(), plugin -> plugin.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData)));
        }
    }

    public boolean isClosed() { return closed; }
    public Object getReturnData() { return returnData; }

    public List<String> getNotifications() { return notifications; }
    public List<FormShowParameter> getShownForms() { return shownForms; }

    public FormView getChildView() { return childView; }
    public String getCancelMessage() { return cancelMessage; }

    public String getConfirmMessage() { return confirmMessage; }
}
