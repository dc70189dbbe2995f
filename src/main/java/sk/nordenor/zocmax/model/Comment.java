/*
 * Holds one comment record read from a JSONObject. The constructor copies each key that is present
 * and not JSON null through the matching setter. A key that is missing or null leaves its field at
 * the Java default: 0 for the numbers and null for the strings. The getters then return the stored
 * values unchanged, boxing the int fields into Integer.
 */
package sk.nordenor.zocmax.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class for getting comment data from JSONObject
 */
public class Comment {

    protected int comment_id;
    protected int node_id;
    /**
     * Kept as float, so the double parsed from JSON is narrowed by the constructor and may lose
     * precision.
     */
    protected float comment_rating;
    protected int comment_publish;
    protected String comment_text;
    protected String comment_author;
    protected String comment_created;
    protected String comment_created_format;

    /**
     *
     * Comment setters
     */
    public void setCommentId(int id) {
        comment_id = id;
    }
    public void setNodeId(int id) {
        node_id = id;
    }
    public void setRating(float rating) {
        comment_rating = rating;
    }
    public void setPublish(int publish) {
        comment_publish = publish;
    }
    public void setText(String text) {
        comment_text = text;
    }
    public void setAuthor(String author) {
        comment_author = author;
    }
    public void setCreated(String created) {
        comment_created = created;
    }
    public void setCreatedFormat(String createdFormat) {
        comment_created_format = createdFormat;
    }

    /**
     *
     * Comment getters
     */
    public Integer getCommentId() {
        // Autoboxed from a primitive int, so this is never null; a comment built without
        // comment_id reports 0.
        return comment_id;
    }
    public Integer getNodeId() {
        return node_id;
    }
    public float getRating() {
        return comment_rating;
    }
    /**
     * Like the id getters, this returns a boxed primitive and gives 0 when comment_publish was
     * absent.
     */
    public Integer getPublish() {
        return comment_publish;
    }
    public String getText() {
        return comment_text;
    }
    public String getAuthor() {
        return comment_author;
    }
    public String getCreated() {
        return comment_created;
    }
    public String getCreatedFormat() {
        return comment_created_format;
    }
    /**
     *
     * Constructor - prepare fields from JSONObject
     */
    public Comment(JSONObject json) throws JSONException {

        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // skips the setter; a present value that cannot be read as the requested type makes the
        // get call throw JSONException out of the constructor.
        if (!json.isNull("comment_id")) {
            setCommentId(json.getInt("comment_id"));
        }
        if (!json.isNull("node_id")) {
            setNodeId(json.getInt("node_id"));
        }
        if (!json.isNull("comment_rating")) {
            // JSON numbers are read as double and then cast, so 4.75 is stored as 4.75f and very
            // long fractions are rounded to float precision.
            setRating((float) json.getDouble("comment_rating"));
        }
        if (!json.isNull("comment_publish")) {
            setPublish(json.getInt("comment_publish"));
        }
        if (!json.isNull("comment_text")) {
            // The string fields stay null when their keys are absent, so callers of getText and
            // the other string getters must allow for null.
            setText(json.getString("comment_text"));
        }
        if (!json.isNull("comment_author")) {
            setAuthor(json.getString("comment_author"));
        }
        if (!json.isNull("comment_created")) {
            setCreated(json.getString("comment_created"));
        }
        if (!json.isNull("comment_created_format")) {
            setCreatedFormat(json.getString("comment_created_format"));
        }
    }
}
