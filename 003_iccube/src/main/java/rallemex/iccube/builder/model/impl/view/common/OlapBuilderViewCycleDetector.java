package rallemex.iccube.builder.model.impl.view.common;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Detects a view that (through other views) reads itself while the references are solved.
 */
public class OlapBuilderViewCycleDetector {

    private final Deque<String> path = new ArrayDeque<>();

    public void enter(IOlapBuilderDataViewDef view) {
        if (path.contains(view.getId())) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATA_VIEW_CYCLE, view.getName());
        }
        path.push(view.getId());
    }

    public void leave(IOlapBuilderDataViewDef view) {
        path.remove(view.getId());
    }
}
