/*
 * Comment record with author, text, creation date and the id of the comment it replies to.
 */
package com.valrebex.api.model;

import java.util.Date;

public class CommentData extends IdData {
    public Date datecreate;
    public UserData author;
    public String text;
    public String type;
    public String permalink;
    public String reply_to_comment_id;
}
