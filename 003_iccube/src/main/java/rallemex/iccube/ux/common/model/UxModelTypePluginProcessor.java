/*
 * Turns each plugin class the configuration reports into a model type in the repository, keyed by
 * the class's simple name. onClassRegistered picks the kind from the first base type the class
 * extends: data source, data table, data view, facts or UX model. It then gathers the class's
 * CdProperty list once, and registers a supplier that builds the matching plugin model type from
 * that list. Static CdProperty fields declared along the plugin's own superclass chain are
 * preferred. Only when there are none is one read-write property built for each serialized
 * instance field.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdClassUtils;
import rallemex.iccube.builder.OlapBuilderUxModel;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.component.plugins.OlapConfPluginClassProcessor;
import rallemex.iccube.ux.builder.common.UxBuilderPluginModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.plugin.UxBuilderPluginDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.plugin.UxBuilderPluginDataTableModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.plugin.UxBuilderPluginDataViewModelType;
import rallemex.iccube.ux.builder.queries.facts.modeltypes.plugin.UxBuilderPluginMeasureGroupModelType;

import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UxModelTypePluginProcessor implements OlapConfPluginClassProcessor {
    /**
     * Receives every registration made here; entries are keyed by Class.getSimpleName(), not by
     * the full class name.
     */
    private final UxModeTypeRepository typeRepository;

    public UxModelTypePluginProcessor(UxModeTypeRepository typeRepository) {
        this.typeRepository = typeRepository;
    }

    /**
     * Nothing is prepared before classes arrive; all work is done per class in onClassRegistered.
     */
    @Override
    public void onBegin() {
    }

    @Override
    public void onClassRegistered(Class clazz) throws OlapConfigurationException {
        // The order of these checks decides the kind: a class that matches more than one base type
        // is registered only under the first match. A class that matches none is ignored without
        // error.
        if (OlapBuilderBaseDataSource.class.isAssignableFrom(clazz)) {
            registerDataSource(clazz);
        } else if (OlapBuilderBaseDataTable.class.isAssignableFrom(clazz)) {
            registerDataTable(clazz);
        } else if (OlapBuilderBaseDataView.class.isAssignableFrom(clazz)) {
            registerDataView(clazz);
        } else if (OlapBuilderFacts.class.isAssignableFrom(clazz)) {
            registerFacts(clazz);
        } else if (OlapBuilderUxModel.class.isAssignableFrom(clazz)) {
            registerUxModel(clazz);
        }
    }

    private void registerUxModel(Class clazz) throws OlapConfigurationException {
        // A UX model class only needs to be assignable to OlapBuilderUxModel, so the raw Class is
        // passed straight to the generic model type.
        List<CdProperty> properties = getServerModelProperties(clazz);
        // Properties are computed before the lambda, so reflection errors surface at registration
        // rather than when the supplier runs. Each supplier call creates a new model type that
        // shares this one list.
        typeRepository.register(clazz.getSimpleName(), () -> new UxBuilderPluginModelType<>(clazz, properties));
    }

    private void registerDataSource(Class<? extends OlapBuilderBaseDataSource> clazz) throws OlapConfigurationException {
        List<CdProperty> properties = getServerModelProperties(clazz);
        typeRepository.register(clazz.getSimpleName(), () -> new UxBuilderPluginDataSourceModelType<>(clazz, properties));
    }

    private void registerDataTable(Class<? extends OlapBuilderBaseDataTable> clazz) throws OlapConfigurationException {
        List<CdProperty> properties = getServerModelProperties(clazz);
        typeRepository.register(clazz.getSimpleName(), () -> new UxBuilderPluginDataTableModelType<>(clazz, properties));
    }

    private void registerDataView(Class<? extends OlapBuilderBaseDataView> clazz) throws OlapConfigurationException {
        List<CdProperty> properties = getServerModelProperties(clazz);
        typeRepository.register(clazz.getSimpleName(), () -> new UxBuilderPluginDataViewModelType<>(clazz, properties));
    }

    private void registerFacts(Class<? extends OlapBuilderFacts> clazz) throws OlapConfigurationException {
        List<CdProperty> properties = getServerModelProperties(clazz);
        typeRepository.register(clazz.getSimpleName(), () -> new UxBuilderPluginMeasureGroupModelType<>(clazz, properties));
    }

    @NotNull
    private List<CdProperty> getServerModelProperties(Class<?> clazz) throws OlapConfigurationException {
        // A non-empty list of declared static properties wins outright; the JAXB field scan is
        // only a fallback and is never merged with it.
        List<CdProperty> serverProperties = getServerModelDeclaredProperties(clazz);
        if (!serverProperties.isEmpty()) {
            return serverProperties;
        }
        return getServerModelPropertiesFromJaxbAnnotations(clazz);
    }

    private static List<CdProperty> getServerModelDeclaredProperties(Class<?> clazz) throws OlapConfigurationException {
        List<Class> classes = new ArrayList<>();

        // walk up the superclasses as long as they come from the same location as the plugin class
        URL originalPath = CdClassUtils.getClassLocation(clazz);
        // The do-while always includes the plugin class itself, even when its location is null.
        // The loop stops at the first superclass loaded from a different location. Example: plugin
        // P extends Q (same jar), and Q extends a server base class; P and Q are added, then the
        // walk stops at the base class.
        do {
            classes.add(clazz);
            clazz = clazz.getSuperclass();
        } while (originalPath != null && originalPath.equals(CdClassUtils.getClassLocation(clazz)));

        List<CdProperty> properties = new ArrayList<>();

        // base classes first
        for (int ii = classes.size() - 1; ii >= 0; ii--) {
            getServerModelDeclaredProperties(properties, classes.get(ii));
        }

        return properties;
    }

    private static void getServerModelDeclaredProperties(List<CdProperty> properties, Class<?> serverModelClass) throws OlapConfigurationException {
        Field[] fields = serverModelClass.getDeclaredFields();
        for (Field field : fields) {
            // Only static fields count, because their values are read with field.get(null) and
            // need no instance.
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Fields whose declared type is CdProperty or a subtype qualify; any other static
            // field is skipped.
            if (!CdProperty.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                // No setAccessible is called here, so a field this class cannot reach raises
                // IllegalAccessException, reported as a configuration error naming the field.
                Object property = field.get(null);
                properties.add((CdProperty) property);
            } catch (IllegalAccessException ex) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.CD_PROPERTY_ILLEGAL_ACCESS, new Serializable[]{field.toString()});
            }
        }
    }

    private List<CdProperty> getServerModelPropertiesFromJaxbAnnotations(Class<?> clazz) {
        List<CdProperty> properties = new ArrayList<>();
        // Only fields declared on this class are scanned; superclass fields are not included in
        // the fallback.
        Field[] serverModelFields = clazz.getDeclaredFields();
        for (Field serverModelField : serverModelFields) {
            if (Modifier.isStatic(serverModelField.getModifiers())) {
                continue;
            }
            // Fields marked XmlTransient are excluded, so the resulting list follows what JAXB
            // serializes among the declared instance fields.
            if (serverModelField.getAnnotation(XmlTransient.class) != null) {
                continue;
            }
            serverModelField.setAccessible(true);
            properties.add(new CdReadWriteProperty<>(clazz, serverModelField.getName()));
        }

        // Sorting by name makes the property order independent of the order in which
        // getDeclaredFields returns fields.
        properties.sort(Comparator.comparing(CdProperty::getName));

        return properties;
    }
}
