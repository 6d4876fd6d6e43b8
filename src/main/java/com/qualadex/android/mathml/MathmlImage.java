package com.qualadex.android.mathml;

/**
 * One row of the mathml_images table: a MathML element found in synced content, keyed by the MD5
 * hash of its markup. url_content is the URL-encoded markup sent to the MathML service, and
 * content holds the rendering it returns, or null until it has been fetched.
 */
public class MathmlImage {

    /** Local row id. */
    public int id;

    /** MD5 hash of the element's markup; unique in the table. */
    public String name;

    /** The rendering returned by the MathML service. */
    public String content;

    /** The markup, URL-encoded for the service's content parameter. */
    public String url_content;
}
