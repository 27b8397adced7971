package rallemex.iccube.builder.model.impl.view.java;

import rallemex.common.javacompiler.CompilationException;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderJavaCompilationError;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseLanguageDataView;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compiles the code of a Java view (its imports and the body of OlapBuilderJavaViewApi.Code.onRow)
 * with the JDK's compiler, in memory (compilation errors are JAVA_VIEW_ERROR errors on the generated
 * source), and runs it over the rows of the view's main table.
 */
public final class OlapBuilderJavaViewRunner {

    private static final String CLASS_NAME = "JavaView";

    private OlapBuilderJavaViewRunner() {
    }

    public static OlapBuilderJavaViewApi.Code compile(String viewName, String imports, String body) {
        final String source = (imports != null ? imports : "") + "\nimport " + OlapBuilderJavaViewApi.class.getName() + ".*; import org.joda.time.LocalDate; import org.joda.time.LocalDateTime;\n"
            + "public class " + CLASS_NAME + " implements Code { public void onRow(ViewContext context, TableDef mainTable, IOlapDataTableRow mainTableRow, CachedTable cachedTable) throws Exception {\n"
            + (body != null ? body : "") + "\n}}\n";
        final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.JAVA_VIEW_ERROR, viewName, "no Java compiler in this Java runtime");
        }
        final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        final Map<String, ByteArrayOutputStream> classes = new HashMap<>();
        final JavaFileObject unit = new SimpleJavaFileObject(URI.create("string:///" + CLASS_NAME + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return source;
            }
        };
        try (JavaFileManager files = new ForwardingJavaFileManager<>(compiler.getStandardFileManager(diagnostics, null, null)) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                return new SimpleJavaFileObject(URI.create("mem:///" + className + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        return classes.computeIfAbsent(className, name -> new ByteArrayOutputStream());
                    }
                };
            }
        }) {
            if (!compiler.getTask(null, files, diagnostics, List.of("-proc:none"), null, List.of(unit)).call()) {
                final List<CompilationException.Error> errors = new ArrayList<>();
                for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
                    if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                        errors.add(new CompilationException.Error((int) diagnostic.getLineNumber(), (int) diagnostic.getStartPosition(),
                            (int) diagnostic.getEndPosition(), diagnostic.getMessage(null)));
                    }
                }
                throw new OlapBuilderErrorException(new OlapBuilderJavaCompilationError(viewName, source, new CompilationException(errors.toString(), errors)));
            }
            final ClassLoader loader = new ClassLoader(OlapBuilderJavaViewRunner.class.getClassLoader()) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
                    final ByteArrayOutputStream bytes = classes.get(name);
                    if (bytes == null) {
                        throw new ClassNotFoundException(name);
                    }
                    return defineClass(name, bytes.toByteArray(), 0, bytes.size());
                }
            };
            return (OlapBuilderJavaViewApi.Code) loader.loadClass(CLASS_NAME).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | IOException ex) {
            throw new OlapBuilderErrorException(ex, OlapBuilderErrorCode.JAVA_VIEW_ERROR, viewName, String.valueOf(ex));
        }
    }

    /**
     * Runs the code for each row of the main table (the first input) of the view; the cached
     * table is the next input read in memory.
     */
    public static void readRows(OlapBuilderBaseLanguageDataView<?> view, OlapBuilderJavaViewApi.Code code,
                                OlapBuilderBaseDataView.TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final List<IOlapBuilderTabularDataDef> inputs = view.getInputs();
        if (inputs.isEmpty() || !inputs.get(0).getId().equals(view.getMainTabularDataId())) {
            return;
        }
        OlapBuilderJavaViewApi.CachedTable cachedTable = null;
        if (inputs.size() > 1) {
            final OlapBuilderJavaViewApi.TableDef cachedDef = tableDef(inputs.get(1).getName(), inputs.get(1).getSelectedColumns());
            final List<OlapBuilderJavaViewApi.IOlapDataTableRow> rows = new ArrayList<>();
            reader.read(inputs.get(1), values -> rows.add(cachedDef.newRow(values)));
            cachedTable = new OlapBuilderJavaViewApi.CachedTable(cachedDef, rows);
        }
        final OlapBuilderJavaViewApi.CachedTable cached = cachedTable;
        final OlapBuilderJavaViewApi.TableDef mainDef = tableDef(inputs.get(0).getName(), inputs.get(0).getSelectedColumns());
        final boolean[] open = {true};
        final OlapBuilderJavaViewApi.ViewContext context = new OlapBuilderJavaViewApi.ViewContext(tableDef(view.getName(), view.getAllColumns()),
            values -> open[0] = open[0] && consumer.onRow(values));
        reader.read(inputs.get(0), values -> {
            try {
                code.onRow(context, mainDef, mainDef.newRow(values), cached);
            } catch (Exception ex) {
                throw new OlapBuilderErrorException(ex, OlapBuilderErrorCode.JAVA_VIEW_ERROR, view.getName(), String.valueOf(ex));
            }
            return open[0];
        });
    }

    private static OlapBuilderJavaViewApi.TableDef tableDef(String name, List<IOlapBuilderDataColumnDef> columns) {
        final List<OlapBuilderJavaViewApi.IOlapColumnDef> defs = new ArrayList<>();
        for (IOlapBuilderDataColumnDef column : columns) {
            defs.add(OlapBuilderJavaViewApi.column(defs.size(), column.getName(), column.getType(), column.getTableType()));
        }
        return new OlapBuilderJavaViewApi.TableDef(name, defs);
    }
}
