// Stand-in for the host platform: the editor of a base data field, with its F7 listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public BasedataEdit(String key) { super(key); }
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { f7Listeners.add(listener); }

    public List<BeforeF7SelectListener> getF7Listeners() { return f7Listeners; }
}
