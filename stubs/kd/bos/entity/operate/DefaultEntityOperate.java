// Stand-in for the host platform: an entity operation.
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.operate.FormOperate;

public class DefaultEntityOperate extends FormOperate {
    public DefaultEntityOperate(String operateKey, LocaleString operateName) { super(operateKey, operateName); }
}
