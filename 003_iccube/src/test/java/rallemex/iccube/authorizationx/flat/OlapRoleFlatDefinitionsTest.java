package rallemex.iccube.authorizationx.flat;

import rallemex.iccube.authorizationx.flat.definition.ai.OlapAIFeature;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapRoleFlatAIProfile;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapDashboardsFeature;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsProfile;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsAccessRights;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.authorizationx.flat.permissions.schema.OlapRoleFlatSchemaRegularPermissionBuilder;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.server.repository.fs.FileMeta;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OlapRoleFlatDefinitionsTest {

    @Test
    void featuresAllowedOrDenied() {
        assertEquals(Set.of(OlapAIFeature.Chatbot), new OlapRoleFlatAIProfile("r", "-- comment\n+all\n-MDX_IDE\n-dashboardEditor\n-Dashboard").getAllowedFeatures());
        assertTrue(new OlapRoleFlatAIProfile("r", null).getAllowedFeatures().isEmpty());
        final OlapRoleFlatDashboardsProfile dashboards = new OlapRoleFlatDashboardsProfile("r", "-Print\n-unknown");
        assertEquals(Set.of(OlapDashboardsFeature.Print), dashboards.getDeniedFeatures());
        assertTrue(dashboards.isOnError());
    }

    @Test
    void docsMostSpecificPathApplies() {
        final OlapRoleFlatDocsProfile docs = new OlapRoleFlatDocsProfile("r", "read /shared\nwrite /shared/team\nnone /shared/hr");
        assertFalse(docs.isUseDocs());
        assertEquals(OlapRoleFlatDocsAccessRights.WRITE, docs.getMeta(OlapPath.createFromSimplePath("/shared/team/x")).getPermissions());
        assertEquals(OlapRoleFlatDocsAccessRights.READ, docs.getMeta(OlapPath.createFromSimplePath("/shared/other")).getPermissions());
        assertEquals(OlapRoleFlatDocsAccessRights.NONE, docs.getMeta(OlapPath.createFromSimplePath("/shared/hr")).getPermissions());
        // as the docs repository's meta, none gives the role no sharing at all, and none inherited
        final FileMeta none = FileMeta.restore(docs.getMeta(OlapPath.createFromSimplePath("/shared/hr")));
        assertFalse(none.hasPermissions() || none.isApplyInheritedPermissions());
        assertNull(docs.getMeta(OlapPath.createFromSimplePath("/users/bob")));
        assertTrue(new OlapRoleFlatDocsProfile("r", "+docs").isUseDocs());
        assertTrue(new OlapRoleFlatDocsProfile("r", "read shared").isOnError());
    }

    @Test
    void schemasLaterStatementsWin() {
        final OlapRoleFlatSchemaRegularPermissionBuilder schemas = new OlapRoleFlatSchemaRegularPermissionBuilder("r", "-schemas\n+schema Sales\n+schema HR\n-schema HR\nsome mdx");
        assertTrue(schemas.isSchemaAuthorized("Sales"));
        assertFalse(schemas.isSchemaAuthorized("HR"));
        assertFalse(schemas.isSchemaAuthorized("Other"));
        assertEquals(1, schemas.getMdxStatements().size());
        assertTrue(new OlapRoleFlatSchemaRegularPermissionBuilder("r", "+schemas").isSchemaAuthorized("Other"));
    }
}
