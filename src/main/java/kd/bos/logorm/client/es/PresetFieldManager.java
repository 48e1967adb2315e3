package kd.bos.logorm.client.es;

import kd.bos.logorm.codec.DataType;
import kd.bos.logorm.utils.PresetPropertyUtils;

final class PresetFieldManager {
    private PresetFieldManager() {
    }

    /** The given fields; unless onlyGiven, the preset sort column too when it is not among them. */
    static MappingPropertiesObject genMappingPropertiesObject(String[] names, DataType[] types, boolean onlyGiven) {
        MappingPropertiesObject object = new MappingPropertiesObject();
        for (int i = 0; i < names.length; i++) {
            object.addProperty(names[i], types[i]);
        }
        if (!onlyGiven && !object.getProperties().containsKey(PresetPropertyUtils.getSortColumnName())) {
            object.addProperty(PresetPropertyUtils.getSortColumnName(), DataType.DATE);
        }
        return object;
    }
}
