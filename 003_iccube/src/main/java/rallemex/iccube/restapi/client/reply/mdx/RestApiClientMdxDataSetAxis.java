/*
 * One axis of an MDX data set table, held in public final fields that the constructor sets once;
 * RestApiClientMdxDataSetSlicer reuses this class through inheritance.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RestApiClientMdxDataSetAxis {
    public final String name;
    /**
     * The constructor stores len and tlen as given and does not compare them with the list sizes.
     */
    public final int len;
    public final int tlen;
    public final List<String> caption;
    /**
     * Each of the six lists from here down may be null, so read them only after a null check;
     * caption alone is not marked nullable.
     */
    @Nullable
    public final List<String> un;
    @Nullable
    public final List<String> key;
    @Nullable
    public final List<String> pun;
    @Nullable
    public final List<String> lcaption;
    @Nullable
    public final List<Integer> ld;
    @Nullable
    public final List<Integer> cc;

    public RestApiClientMdxDataSetAxis(
        String name,
        int len,
        int tlen,
        List<String> caption,
        List<String> un,
        List<String> key,
        List<String> pun,
        List<String> lcaption,
        List<Integer> ld,
        List<Integer> cc
    ) {
        this.name = name;
        this.len = len;
        this.tlen = tlen;
        this.caption = caption;
        this.un = un;
        this.key = key;
        this.pun = pun;
        this.lcaption = lcaption;
        this.ld = ld;
        this.cc = cc;
    }
}
