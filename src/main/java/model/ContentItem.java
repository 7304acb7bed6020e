/*
 * Holds one content card of the AI summary: its image, title and link.
 */
package model;

/**
 * A content card of the AI summary: an image, a title and the link it opens.
 */
public class ContentItem {
    public String image = "";
    public String link = "";
    public String title = "";
}
