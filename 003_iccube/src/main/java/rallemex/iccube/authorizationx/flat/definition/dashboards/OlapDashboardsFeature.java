package rallemex.iccube.authorizationx.flat.definition.dashboards;

/**
 * The features of the dashboards editor that can be denied to a role.
 */
public enum OlapDashboardsFeature {
    DataSources,
    Themes,
    Layouts,
    Widgets,
    Filters,
    Events,
    Calculations,
    Export,
    Print,
    Publish
}
