// Stand-in for the host platform: a multi-language text field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {
    @Override
    public Object createDefault() { return new OrmLocaleValue(); }
}
