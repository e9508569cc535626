// Stand-in for the host platform: the parameters a form is opened with.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private String formName;
    private String caption;
    private boolean hasRight;
    private CloseCallBack closeCallBack;
    private Object pkId;
    private Object copyPkId;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new HashMap<>();

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }

    public String getFormName() { return formName; }
    public void setFormName(String formName) { this.formName = formName; }

    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }

    /**
     * The flag is only stored and nothing here reads it, while on the platform it lets the form
     * open without its permission check.
     */
    public void setHasRight(boolean hasRight) { this.hasRight = hasRight; }

    public CloseCallBack getCloseCallBack() { return closeCallBack; }
    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }

    public Object getPkId() { return pkId; }
    public void setPkId(Object pkId) { this.pkId = pkId; }

    public Object getCopyPkId() { return copyPkId; }
    public void setCopyPkId(Object copyPkId) { this.copyPkId = copyPkId; }

    public OpenStyle getOpenStyle() { return openStyle; }
    public Map<String, Object> getCustomParams() { return customParams; }

    /**
     * Returns Object here, so callers cast, while the platform's getCustomParam is generic in its
     * return type.
     */
    public Object getCustomParam(String key) { return customParams.get(key); }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
}
