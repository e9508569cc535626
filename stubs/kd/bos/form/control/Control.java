// Stand-in for the host platform: a control of a form view, with its click and toolbar item listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    private final List<AbstractFormPlugin> listeners = new ArrayList<>();

    public Control(String key) { this.key = key; }
    public String getKey() { return key; }

    public void addClickListener(AbstractFormPlugin plugin) { listeners.add(plugin); }
    public List<AbstractFormPlugin> getListeners() { return listeners; }
}
