/*
 * Holds an array of UxModel and rebuilds it from parsed JSON, where a map's "models" entry must be
 * a list whose items each convert through UxModel.fromJson.
 */
package rallemex.iccube.ux.common.model;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxModels implements UxSerializable {
    private final UxModel[] models;

    public UxModels(UxModel[] models) {
        this.models = models;
    }

    /**
     * Returns the held array itself, so changes by a caller affect this instance.
     */
    public UxModel[] getModels() {
        return models;
    }

    @Nullable
    public static UxModels fromJson(Object json) {
        if (json instanceof Map) {
            Object jModels = ((Map) json).get("models");
            if (jModels instanceof List modelList) {
                UxModel[] models = new UxModel[modelList.size()];
                for (int ii = 0; ii < modelList.size(); ii++) {
                    Object jModel = modelList.get(ii);
                    UxModel model = UxModel.fromJson(jModel);
                    if (model == null) {
                        return null;
                    }
                    models[ii] = model;
                }
                return new UxModels(models);
            }
        }
        return null;
    }
}
