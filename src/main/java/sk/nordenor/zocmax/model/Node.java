/*
 * Androrm model for a node record. It is filled either from an API JSONObject or from a database
 * row. The static queries build raw SQL in a MySelectStatement and run it through MyQuerySet. Each
 * query opens and closes its own connection. The queries find nodes whose node_pid equals a given
 * center node's id, linked through rows of a nodeJoin table. The rating is stored multiplied by
 * 100 and divided by 100 when read.
 */
package sk.nordenor.zocmax.model;

import android.content.Context;
import android.database.Cursor;

import com.google.android.maps.GeoPoint;
import com.orm.androrm.CharField;
import com.orm.androrm.IntegerField;
import com.orm.androrm.Model;
import com.orm.androrm.OneToManyField;
import com.orm.androrm.QuerySet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Node model
 */
public class Node extends Model {

    protected IntegerField node_id = new IntegerField();
    /**
     * The queries compare this against the center node's node_id, so it holds the id of the parent
     * node.
     */
    protected IntegerField node_pid = new IntegerField();
    protected CharField node_name = new CharField();
    protected CharField node_type = new CharField();
    protected CharField node_picture = new CharField();
    protected CharField node_thumbnail = new CharField();
    protected CharField node_text = new CharField();
    protected CharField node_description = new CharField();
    protected CharField node_address = new CharField();
    protected CharField node_edited = new CharField();
    protected CharField node_link = new CharField();
    protected CharField node_phone = new CharField();
    protected CharField node_googleplus = new CharField();
    /**
     * Latitude and longitude are kept as text; getGeoPoint parses them into numbers when a point
     * is needed.
     */
    protected CharField node_latitude = new CharField();
    protected CharField node_longitude = new CharField();
    protected CharField node_floor = new CharField();
    protected CharField node_facebook = new CharField();
    protected CharField node_email = new CharField();
    protected CharField node_url = new CharField();
    protected CharField node_twitter = new CharField();
    /**
     * When set from JSON this holds the API rating times 100, for example 4 stored as 400;
     * getRating reverses the scaling.
     */
    protected IntegerField node_rating = new IntegerField();
    protected IntegerField node_ratingcount = new IntegerField();
    /**
     * Links this node to NodeJoin rows through androrm; the static queries below do not use it and
     * join the nodeJoin table in their own SQL.
     */
    protected OneToManyField<Node, NodeJoin> category = new OneToManyField<>(Node.class,
            NodeJoin.class);

    /**
     *
     * Return set of nodes
     */
    public static final QuerySet<Node> objects(Context context) {
        // Entry point to androrm queries over the Node table, resolved by the inherited
        // objects(context, class).
        return objects(context, Node.class);
    }

    /**
     *
     * Proper setters for each field
     */
    public void setNodeId(int id) {
        node_id.set(id);
    }
    public void setNodePid(int id) {
        node_pid.set(id);
    }
    public void setName(String name) {
        node_name.set(name);
    }
    public void setType(String type) {
        node_type.set(type);
    }
    public void setPicture(String picture) {
        node_picture.set(picture);
    }
    public void setThumbnail(String thumbnail) {
        node_thumbnail.set(thumbnail);
    }
    public void setText(String text) {
        node_text.set(text);
    }
    public void setDescription(String description) {
        node_description.set(description);
    }
    public void setAddress(String address) {
        node_address.set(address);
    }
    public void setEdited(String edited) {
        node_edited.set(edited);
    }
    public void setLink(String link) {
        node_link.set(link);
    }
    public void setPhone(String phone) {
        node_phone.set(phone);
    }
    public void setGoogleplus(String googleplus) {
        node_googleplus.set(googleplus);
    }
    public void setLatitude(String latitude) {
        node_latitude.set(latitude);
    }
    public void setLongitude(String longitude) {
        node_longitude.set(longitude);
    }
    public void setFloor(String floor) {
        node_floor.set(floor);
    }
    public void setFacebook(String facebook) {
        node_facebook.set(facebook);
    }
    public void setEmail(String email) {
        node_email.set(email);
    }
    public void setUrl(String url) {
        node_url.set(url);
    }
    public void setTwitter(String twitter) {
        node_twitter.set(twitter);
    }
    public void setRating(int rating) {
        node_rating.set(rating);
    }
    public void setRatingcount(int ratingcount) {
        node_ratingcount.set(ratingcount);
    }

    /**
     *
     * Must be called after setName
     */
    public String getNameShort() {
        // String.replace removes every occurrence of the literal, not only a leading one, and
        // returns the name unchanged when the literal is absent.
        return getName().replace("ZOC MAX ", "");
    }

    /**
     *
     * Proper getters for each field
     */
    public int getNodeId() {
        return node_id.get();
    }
    public int getNodePid() {
        return node_pid.get();
    }
    public String getName() {
        return node_name.get();
    }
    public String getType() {
        return node_type.get();
    }
    public String getPicture() {
        return node_picture.get();
    }
    public String getThumbnail() {
        return node_thumbnail.get();
    }
    public String getText() {
        return node_text.get();
    }
    public String getDescription() {
        return node_description.get();
    }
    public String getAddress() {
        return node_address.get();
    }
    public String getEdited() {
        return node_edited.get();
    }
    public String getLink() {
        return node_link.get();
    }
    public String getPhone() {
        return node_phone.get();
    }
    public String getGoogleplus() {
        return node_googleplus.get();
    }
    public String getLatitude() {
        return node_latitude.get();
    }
    public String getLongitude() {
        return node_longitude.get();
    }
    public String getFloor() {
        return node_floor.get();
    }
    public String getFacebook() {
        return node_facebook.get();
    }
    public String getEmail() {
        return node_email.get();
    }
    public String getUrl() {
        return node_url.get();
    }
    public String getTwitter() {
        return node_twitter.get();
    }
    public float getRating() {
        // The division is done in integers before the result is widened to float, so a stored 400
        // gives 4.0 and a stored 450 also gives 4.0.
        return (node_rating.get() / 100);
    }

    /**
     *
     * Set all node fields from API result
     */
    public void setFromJSONObject(JSONObject nodeApi) throws JSONException {

        // Missing or null keys leave the current field values alone, so calling this on a node
        // that already has data updates only the keys present in nodeApi.
        if (!nodeApi.isNull("node_id")) {
            setNodeId(nodeApi.getInt("node_id"));
        }

        if (!nodeApi.isNull("node_pid")) {
            setNodePid(nodeApi.getInt("node_pid"));
        }

        if (!nodeApi.isNull("node_name")) {
            setName(nodeApi.getString("node_name"));
        }

        if (!nodeApi.isNull("node_type")) {
            setType(nodeApi.getString("node_type"));
        }

        if (!nodeApi.isNull("node_picture")) {
            setPicture(nodeApi.getString("node_picture"));
        }

        if (!nodeApi.isNull("node_thumbnail")) {
            setThumbnail(nodeApi.getString("node_thumbnail"));
        }

        if (!nodeApi.isNull("node_text")) {
            setText(nodeApi.getString("node_text"));
        }

        if (!nodeApi.isNull("node_description")) {
            setDescription(nodeApi.getString("node_description"));
        }

        if (!nodeApi.isNull("node_address")) {
            setAddress(nodeApi.getString("node_address"));
        }

        if (!nodeApi.isNull("node_edited")) {
            setEdited(nodeApi.getString("node_edited"));
        }

        if (!nodeApi.isNull("node_link")) {
            setLink(nodeApi.getString("node_link"));
        }

        if (!nodeApi.isNull("node_phone")) {
            setPhone(nodeApi.getString("node_phone"));
        }

        if (!nodeApi.isNull("node_googleplus")) {
            setGoogleplus(nodeApi.getString("node_googleplus"));
        }

        if (!nodeApi.isNull("node_latitude")) {
            setLatitude(nodeApi.getString("node_latitude"));
        }

        if (!nodeApi.isNull("node_longitude")) {
            setLongitude(nodeApi.getString("node_longitude"));
        }

        if (!nodeApi.isNull("node_floor")) {
            setFloor(nodeApi.getString("node_floor"));
        }

        if (!nodeApi.isNull("node_facebook")) {
            setFacebook(nodeApi.getString("node_facebook"));
        }

        if (!nodeApi.isNull("node_email")) {
            setEmail(nodeApi.getString("node_email"));
        }

        if (!nodeApi.isNull("node_url")) {
            setUrl(nodeApi.getString("node_url"));
        }

        if (!nodeApi.isNull("node_twitter")) {
            setTwitter(nodeApi.getString("node_twitter"));
        }

        if (!nodeApi.isNull("node_rating")) {
            // The scaling by 100 matches the division in getRating, so an API rating of 3 is
            // stored as 300 and read back as 3.0.
            setRating(nodeApi.getInt("node_rating") * 100);
        }

        if (!nodeApi.isNull("node_ratingcount")) {
            setRatingcount(nodeApi.getInt("node_ratingcount"));
        }
    }

    /**
     *
     * Get object of GeoPoint based on node_latitude and node_longitude
     * @return GeoPoint
     */
    public GeoPoint getGeoPoint() {
        // Stays null unless both coordinates are non-empty strings, so callers must check for null
        // before using the point.
        GeoPoint point = null;
        // Both getters must return non-null text here. Text that is non-empty but not a number
        // makes Double.parseDouble throw NumberFormatException.
        if (getLatitude().length() > 0 && getLongitude().length() > 0) {
            double lat = Double.parseDouble(getLatitude());
            double lng = Double.parseDouble(getLongitude());
            // GeoPoint takes integer microdegrees. For example, latitude 48.1486 becomes 48148600,
            // and the int cast drops any digits beyond six decimal places.
            point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
        }
        return point;
    }

    /**
     *
     * Return all Nodes for select category and center
     */
    public static List<Node> getNodesByCategory(Context context, Node center, int category) {
        // No center, no nodes of it.
        if (center == null) {
            // A fresh empty list is returned, so callers can add to the result or iterate it
            // without a null check.
            return new ArrayList<Node>();
        }
        MyQuerySet<Node> qs = new MyQuerySet<Node>(context, Node.class);
        MySelectStatement sql = new MySelectStatement();
        // This selects business nodes under the center that have a join row with join_id1 equal to
        // their own node_id and join_id2 equal to category. The WHERE test on nj.join_id2 discards
        // rows with no join, so the LEFT JOIN behaves as an inner join. A node with two matching
        // join rows appears twice. The int values are written into the SQL as quoted literals.
        sql.queryString = "SELECT * FROM node n LEFT JOIN nodeJoin nj ON n.node_id = nj.join_id1" +
                " WHERE node_pid = '" + center.getNodeId() + "'" +
                " AND node_type='business' AND nj.join_id2 = '" + category + "' ";
        // The cursor and adapter opened here stay open until closeConnection runs after the read
        // loop.
        Cursor c = qs.getCursor(sql);

        List<Node> items = new ArrayList<Node>();

        while (c.moveToNext()) {
            // createFromCursor fills only a few columns, so nodes returned by these queries lack
            // fields such as the address and the coordinates.
            items.add(createFromCursor(c));
        }
        qs.closeConnection(c);
        return items;
    }

    /**
     *
     * Return all discount nodes for select center and node
     */
    public static List<Node> getDiscounts(Context context, Node center, int node_id) {
        // No center, no nodes of it.
        if (center == null) {
            return new ArrayList<Node>();
        }
        MyQuerySet<Node> qs = new MyQuerySet<Node>(context, Node.class);
        MySelectStatement sql = new MySelectStatement();

        // This uses the same join direction as getNodesByCategory, but with type 'discounts', and
        // it matches join_id2 against the id passed in. It returns discount nodes whose join rows
        // point from the discount to that node.
        sql.queryString = "SELECT * FROM node n LEFT JOIN nodeJoin nj ON n.node_id = nj.join_id1" +
                " WHERE node_pid = '" + center.getNodeId() + "'" +
                " AND node_type='discounts' AND nj.join_id2 = '" + node_id + "' ";

        Cursor c = qs.getCursor(sql);
        List<Node> items = new ArrayList<Node>();
        while (c.moveToNext()) {
            items.add(createFromCursor(c));
        }

        qs.closeConnection(c);

        return items;
    }


    /**
     *
     * Return all Node for select center and joined Node
     */
    public static List<Node> getJoinBusiness(Context context, Node center, int node_id) {
        // No center, no nodes of it.
        if (center == null) {
            return new ArrayList<Node>();
        }
        MyQuerySet<Node> qs = new MyQuerySet<Node>(context, Node.class);
        MySelectStatement sql = new MySelectStatement();
        // Here the join runs the other way. The node's id is matched to join_id2, and join_id1
        // must equal the given node_id, so the query returns business nodes that the given node
        // links to.
        sql.queryString = "SELECT * FROM node n LEFT JOIN nodeJoin nj ON n.node_id = nj.join_id2" +
                " WHERE node_pid = '" + center.getNodeId() + "'" +
                " AND node_type='business' AND nj.join_id1 = '" + node_id + "' ";

        Cursor c = qs.getCursor(sql);

        List<Node> items = new ArrayList<Node>();

        while (c.moveToNext()) {
            items.add(createFromCursor(c));
        }
        qs.closeConnection(c);
        return items;
    }

    /**
     *
     * Helper method for create Node objects from Database Cursor
     */
    private static Node createFromCursor(Cursor c) {
        // Only node_id, node_name, node_description, node_thumbnail and node_rating are copied;
        // every other field of the returned node is left unset.
        Node object = new Node();
        object.setNodeId(c.getInt(c.getColumnIndex("node_id")));
        object.setName(c.getString(c.getColumnIndex("node_name")));
        object.setDescription(c.getString(c.getColumnIndex("node_description")));
        object.setThumbnail(c.getString(c.getColumnIndex("node_thumbnail")));
        // The raw column value is copied without scaling. A row saved from JSON already holds the
        // value times 100, so getRating on the result divides it back.
        object.setRating(c.getInt(c.getColumnIndex("node_rating")));
        return object;
    }
}
