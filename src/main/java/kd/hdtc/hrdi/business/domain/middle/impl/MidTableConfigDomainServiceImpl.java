/*
 * Loads the requested mid-table configurations in one query and turns each into a MetadataGenParam
 * keyed by its id. Each field entry row becomes one field parameter, in row order. The operate
 * type is left unset.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;

public class MidTableConfigDomainServiceImpl implements IMidTableConfigDomainService {

    @Override
    public Map<Long, MetadataGenParam> batchBuildGenParam(Set<Long> ids) {
        DynamicObject[] configs = BusinessDataServiceHelper.load("hrdi_midtableconfig", "number,name,fieldentry",
            new QFilter[] {new QFilter("id", "in", ids)});
        Map<Long, MetadataGenParam> paramMap = new HashMap<>(16);
        for (DynamicObject config : configs) {
            MetadataGenParam param = new MetadataGenParam();
            param.setConfigId(ConvertUtils.toLong(config.getPkValue()));
            param.setEntityNumber(config.getString("number"));
            param.setName(config.getString("name"));
            for (DynamicObject row : config.getDynamicObjectCollection("fieldentry")) {
                MetadataGenParam.FieldParam field = new MetadataGenParam.FieldParam(row.getString("fieldnumber"),
                    row.getString("fieldname"), row.getString("fieldtype"), ConvertUtils.toInt(row.get("maxlength")));
                // 下拉项以json存储：值到名称
                String comboItems = row.getString("comboitems");
                if (StringUtils.isNotEmpty(comboItems)) {
                    // OrderedField keeps the JSON key order, so {"1":"A","2":"B"} gives combo
                    // items 1 then 2.
                    JSON.parseObject(comboItems, Feature.OrderedField).forEach((value, name) -> field.getComboItems().put(value, (String) name));
                }
                param.getFields().add(field);
            }
            // The key is the converted primary key, the same value stored as configId.
            paramMap.put(param.getConfigId(), param);
        }
        return paramMap;
    }
}
