/*
 * Field type of kind AVATAR that turns a user name from the server model into a user-photo URL for
 * the UI. Only the server-to-UI direction is overridden here.
 */
package rallemex.iccube.ux.common.field;

import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.admin.queries.users.UxUserPhotoQueryMeta;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.model.UxModelProperty;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;

import org.jetbrains.annotations.Nullable;

class UxAvatarFieldType extends UxFieldType {
    UxAvatarFieldType() {
        super(UxFieldKind.AVATAR);
    }

    @Override
    public Object convertToUiModelValue(
            UxQueryContext context,
            @Nullable UxBuilderSchemaLock lock,
            @Nullable Object parentServerModel,
            Object serverModel,
            UxModelProperty property,
            @Nullable Object serverValue) {
        // Any non-string value, null included, maps to null.
        if (serverValue instanceof String) {
            // The users revision from the query context is passed into the photo query URL
            // together with the user name.
            String usersRevision = context.getUsersRevision();
            String userName = (String) serverValue;
            UxUrl userPhoto = UxUserPhotoQueryMeta.UserPhoto.createQueryUrl(userName, usersRevision);
            return userPhoto.toUrl();
        }
        else {
            return null;
        }
    }
}
