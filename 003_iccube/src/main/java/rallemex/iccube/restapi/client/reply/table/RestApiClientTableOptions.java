package rallemex.iccube.restapi.client.reply.table;

/**
 * @noinspection unused
 */

public class RestApiClientTableOptions {
}
