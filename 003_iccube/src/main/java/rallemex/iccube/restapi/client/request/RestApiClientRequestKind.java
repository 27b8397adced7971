/*
 * Two request kinds, named after the HTTP methods POST and GET.
 */
package rallemex.iccube.restapi.client.request;

@SuppressWarnings("WeakerAccess")
public enum RestApiClientRequestKind {

    POST,
    GET;
}
