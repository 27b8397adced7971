/*
 * Converts application permissions between the server definition and a UI tree of groups,
 * application nodes and feature children, in both directions. toUxAppPerms builds three fixed
 * groups and files each application into one by its localization tag. It marks nodes checked from
 * their enabled features, then orders the web-reporting group and hides unlisted entries there.
 * toDefinition flattens every group's nodes back into one server definition.
 */
package rallemex.iccube.ux.admin.queries.roles.apps;

import rallemex.iccube.authorization.definition.application.OlapRoleApplicationDefinition;
import rallemex.iccube.authorization.definition.application.OlapRoleApplicationFeatureDefinition;
import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract with a private constructor, so it cannot be instantiated and only its static methods
 * are used.
 */
public abstract class UxAppPermsHelper {
    private UxAppPermsHelper() {
    }

    public static UxAppPerms toUxAppPerms(UxQueryContext context, OlapRoleApplicationsDefinition definition) {
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxGroupAppPerms> groups = new ArrayList<>();

        // The order of these adds matters: sort below reaches the web-reporting group by index 2.
        groups.add(new UxGroupAppPerms("app.network", babylon.translate("app.network")));
        groups.add(new UxGroupAppPerms("app.ui", babylon.translate("app.ui")));
        groups.add(new UxGroupAppPerms("app.web.reporting", babylon.translate("app.web.reporting")));

        List<OlapRoleApplicationDefinition> permissions = definition.getPermissionsForUX();

        // With null permissions the three groups are still returned, each empty.
        if (permissions != null) {
            for (OlapRoleApplicationDefinition perms : permissions) {
                String id = perms.getName();
                String caption = babylon.translate(id);
                UxNodeAppPerms node = new UxNodeAppPerms(id, caption);

                node.setChildrenSingleSelection(perms.isSingleSelectionFeature());

                // Throws if the application's group tag is not one of the three ids added above.
                UxGroupAppPerms group = group(groups, perms.getGroupLocalizationTag());

                List<OlapRoleApplicationFeatureDefinition> features = perms.getFeatures();

                if (features != null) {
                    for (OlapRoleApplicationFeatureDefinition feature : features) {
                        String featureId = feature.getName();

                        // Features without a name are skipped; they neither check the node nor
                        // become children, though they still count in features.size().
                        if (featureId == null) {
                            continue;
                        }

                        String featureCaption = babylon.translate(featureId);
                        boolean featureChecked = feature.isEnabled();

                        // Any enabled feature checks the application node, and nothing unchecks
                        // it. For features a=false, b=true, the node is checked, child a unchecked
                        // and child b checked.
                        if (featureChecked) {
                            node.setChecked(true);
                        }

                        // a single feature is represented by the application node itself
                        if (features.size() == 1) {
                            continue;
                        }

                        // Reached only when the list has two or more entries, so each named
                        // feature becomes its own checkable child.
                        UxNodeAppPerms child = new UxNodeAppPerms(featureId, featureCaption);

                        child.setChecked(featureChecked);
                        node.addChildren(child);
                    }
                }
                group.addNode(node);
            }
        }
        // Only the web-reporting group is reordered; the network and UI groups keep the order of
        // the server list.
        sort(context, groups.get(2));

        return new UxAppPerms(groups);
    }

    private static void sort(UxQueryContext context, UxGroupAppPerms group) {
        // Unlisted applications are numbered from 3 upward, so they sort after the four known
        // ones. The first shares 3 with data sources: two unknown apps get 3 and 4 and are hidden.
        int order = 3;

        for (UxNodeAppPerms node : group.getNodes()) {
            switch (node.getId()) {
                case "app.reportDashboard":
                    node.setOrder(0);
                    break;
                case "app.reportDashboardApplication":
                    node.setOrder(1);
                    break;
                case "app.reportGadget":
                    node.setOrder(2);
                    break;
                case "app.reportDashboardDataSources":
                    node.setOrder(3);
                    break;
                default:
                    // other reporting applications are hidden
                    node.setOrder(order++);
                    node.setHidden(true);
                    break;
            }
        }
        group.sortNodes(Comparator.comparingInt(UxNodeAppPerms::getOrder));
    }

    /**
     * Linear search by id; an unknown id throws RuntimeException naming it, and a null id throws
     * NullPointerException.
     */
    private static UxGroupAppPerms group(List<UxGroupAppPerms> groups, String id) {
        for (UxGroupAppPerms group : groups) {
            if (id.equals(group.getId())) {
                return group;
            }
        }
        throw new RuntimeException("unexpected application group [" + id + "]");
    }

    /**
     * Hidden nodes are included, so applications hidden by sort are still written back. The output
     * order is group order, then node order within each group.
     */
    public static OlapRoleApplicationsDefinition toDefinition(UxAppPerms perms) {
        List<OlapRoleApplicationDefinition> apps = new ArrayList<>();

        for (UxGroupAppPerms group : perms.getGroups()) {
            for (UxNodeAppPerms node : group.getNodes()) {
                apps.add(toDefinition(node));
            }
        }
        return new OlapRoleApplicationsDefinition(apps);
    }

    private static OlapRoleApplicationDefinition toDefinition(UxNodeAppPerms app) {
        String appName = app.getId();
        boolean appEnabled = app.isChecked();
        List<OlapRoleApplicationFeatureDefinition> features = new ArrayList<>();

        // Each child node becomes a feature with its id as name and its checked state as enabled.
        for (UxNodeAppPerms child : app.getChildren()) {
            String featureName = child.getId();
            boolean featureEnabled = child.isChecked();

            features.add(new OlapRoleApplicationFeatureDefinition(featureName, featureEnabled));
        }

        OlapRoleApplicationDefinition definition = OlapRoleApplicationsDefinition.fromName(appName, features);

        // With no children, for example an application with a single feature, the node's own
        // checked flag decides whether the application is created enabled or disabled. With
        // children, the definition from fromName is returned and the node's flag is not used.
        if (features.isEmpty()) {
            if (appEnabled) {
                return definition.createAsEnabled();
            } else {
                return definition.createAsDisabled();
            }
        }
        return definition;
    }
}
