package rallemex.iccube.builder2.cruncher;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;

import java.util.ArrayList;
import java.util.List;

/**
 * The hierarchy the columns of a table suggest: levels from the top (fewest values) to the
 * bottom, each level a parent of the next one.
 */
public class UxCruncherSchemaScriptReport {

    private final List<IOlapBuilderDataColumnDef> levels;

    public UxCruncherSchemaScriptReport(List<IOlapBuilderDataColumnDef> levels) {
        this.levels = new ArrayList<>(levels);
    }

    public List<IOlapBuilderDataColumnDef> getLevels() {
        return levels;
    }

    @Override
    public String toString() {
        final List<String> names = new ArrayList<>();
        for (IOlapBuilderDataColumnDef level : levels) {
            names.add(level.getName());
        }
        return String.join(" > ", names);
    }
}
