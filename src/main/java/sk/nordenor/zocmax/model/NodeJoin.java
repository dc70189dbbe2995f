/*
 * Androrm model for one link row. It holds two node ids, join_id1 and join_id2, plus a center id
 * and a creation string. setFromJSONObject fills these from an API object, skipping missing or
 * null keys. The raw queries in Node join a nodeJoin table on columns with these names. They use
 * join_id1 and join_id2 as the two ends of a link between nodes, or between a node and a category
 * number.
 */
package sk.nordenor.zocmax.model;

import android.content.Context;

import com.orm.androrm.CharField;
import com.orm.androrm.IntegerField;
import com.orm.androrm.Model;
import com.orm.androrm.QuerySet;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeJoin extends Model {

    protected IntegerField join_id = new IntegerField();
    protected IntegerField join_id1 = new IntegerField();
    /**
     * Node's queries compare this with a category number in one case and with another node's id in
     * the others, so its meaning depends on the query.
     */
    protected IntegerField join_id2 = new IntegerField();
    /**
     * Filled from JSON, but Node's queries filter by the node's node_pid rather than by this
     * column.
     */
    protected IntegerField center_id = new IntegerField();
    protected CharField join_created = new CharField();

    /**
     * Androrm query entry point for NodeJoin rows, in the same pattern as Node.objects.
     */
    public static final QuerySet<NodeJoin> objects(Context context) {
        return objects(context, NodeJoin.class);
    }

    // join_id  join_id1  join_id2  center_id  join_created

    public void setJoinId(int id) {
        join_id.set(id);
    }
    public void setJoinId1(int id) {
        join_id1.set(id);
    }
    public void setJoinId2(int id) {
        join_id2.set(id);
    }
    public void setCenterId(int id) {
        center_id.set(id);
    }
    public void setCreated(String created) {
        join_created.set(created);
    }


    public int getJoinId() {
        return join_id.get();
    }
    public int getJoinId1() {
        return join_id1.get();
    }
    public int getJoinId2() {
        return join_id2.get();
    }
    public int getCenterId() {
        return center_id.get();
    }
    public String getCreated() {
        return join_created.get();
    }

    /**
     * Works like Node.setFromJSONObject. Each present, non-null key overwrites its field and the
     * other fields stay as they were. A value of the wrong type throws JSONException, and fields
     * set before the failing key keep their new values.
     */
    public void setFromJSONObject(JSONObject nodeApi) throws JSONException {

        // join_id  join_id1  join_id2  center_id  join_created
        if (!nodeApi.isNull("join_id")) {
            setJoinId(nodeApi.getInt("join_id"));
        }

        if (!nodeApi.isNull("join_id1")) {
            setJoinId1(nodeApi.getInt("join_id1"));
        }

        if (!nodeApi.isNull("join_id2")) {
            setJoinId2(nodeApi.getInt("join_id2"));
        }

        if (!nodeApi.isNull("center_id")) {
            setCenterId(nodeApi.getInt("center_id"));
        }

        if (!nodeApi.isNull("join_created")) {
            setCreated(nodeApi.getString("join_created"));
        }

    }


}
