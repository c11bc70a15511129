/*
 * Describes a query for a page of nodes (tag ids, types, time window, image style, hot flag) and
 * holds the nodes returned, kept newest first. The loader turns the query fields into a list
 * request URL, fetches it, and wraps the parsed JSON as a new NodeList on the Response, where
 * fillFrom parses the node array. addNodes merges nodes in by creation time and widens createdFrom
 * and createdUntil to cover them. The list fragment uses those bounds, through copy, to request
 * the next older page.
 */
package com.soldelin.sdm.node;

import android.util.Log;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.ServerRequester;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public class NodeList extends SDMEntity {

    /**
     * -1 means unset for createdFrom, createdUntil and lowerBound; reset puts all three in that
     * state.
     */
    private long createdFrom;
    private long createdUntil;
    private long lowerBound;
    private String imageStyle;
    private ArrayList<Integer> tags;
    private ArrayList<String> types;
    private ArrayList<SDMEntity> nodes;
    private boolean isHot;

    public NodeList(Object object) {
        super(object);
    }

    /**
     * Produces an unfiltered query with id -1 and the thumbnail image style.
     */
    public NodeList() {
        super(-1);
        reset();
    }

    private void reset() {
        setId(-1);
        setCreatedFrom(-1);
        setLowerBound(-1);
        setCreatedUntil(-1);
        setImageStyle("thumbnail");
        setTags(new ArrayList<Integer>());
        setTypes(new ArrayList<String>());
        setNodes(new ArrayList<SDMEntity>());
    }

    public NodeList(ArrayList<Integer> tags, ArrayList<String> types) {
        super(-1);
        reset();
        setTags(tags);
        setTypes(types);
    }

    public ArrayList<String> getTypes() {
        return types;
    }

    public boolean hasNodes() {
        return nodes != null && nodes.size() > 0;
    }

    public boolean isHot() {
        return isHot;
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                NodeList nodeList = (NodeList) entity;
                // Tag ids and types are joined with commas, so tags 3 and 7 become "3,7"; an empty
                // list gives an empty string.
                String tags = StringUtils.join(nodeList.getTags(), ",");
                String types = StringUtils.join(nodeList.getTypes(), ",");
                // Unset bounds are mapped for the URL: a lowerBound of -1 becomes 0, and a
                // createdUntil of -1 becomes Integer.MAX_VALUE.
                long lowerBound = Math.max(nodeList.getLowerBound(), 0);
                long createdUntil = nodeList.getCreatedUntil() != -1 ? nodeList.getCreatedUntil() : Integer.MAX_VALUE;
                String url;
                // With any tag, the request filters on all given tags. Otherwise it uses the fixed
                // vid parameter with an optional hot flag, and isHot is read from the instance
                // that built this loader.
                if (nodeList.getTags().size() > 0) {
                    url = String.format(Locale.US, "https://www.newsportal.example//api/node/list?api_key=%s&tids_and=%s&types=%s&created_from=%d&created_to=%d&image_style=%s&rich=1",
                            "YOUR_API_KEY", tags, types, lowerBound, createdUntil, nodeList.getImageStyle());
                } else {
                    String template = isHot() ? "https://www.newsportal.example//api/node/list?api_key=%s&vid=4&types=%s&created_from=%d&created_to=%d&image_style=%s&hot=1&rich=1"
                            : "https://www.newsportal.example//api/node/list?api_key=%s&vid=4&types=%s&created_from=%d&created_to=%d&image_style=%s&rich=1";
                    url = String.format(Locale.US, template, "YOUR_API_KEY", types, lowerBound, createdUntil, nodeList.getImageStyle());
                }
                Response res = new ServerRequester().requestWithRetry(url, null, null, 5);
                res.setObject(new NodeList(new SdmUtils().parseJson(res.getMessage())));
                return res;
            }
        };
    }

    @Override
    public void fillFrom(Object object) {
        setTags(new ArrayList<Integer>());
        setTypes(new ArrayList<String>());
        setNodes(new ArrayList<SDMEntity>());
        // An empty Node is used only to parse the array into Node entities, which addNodes then
        // merges in order.
        addNodes((ArrayList<SDMEntity>) new Node(null).parseList(object));
        setReady(true);
    }

    public void setTags(ArrayList<Integer> tags) {
        this.tags = tags;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    @Override
    public SDMEntity copy() {
        // Copies the query fields and clones the tag and type lists so the copy can be changed on
        // its own; nodes are not copied, so the copy starts with an empty list and id -1.
        NodeList copy = new NodeList();
        copy.setCreatedFrom(getCreatedFrom());
        copy.setCreatedUntil(getCreatedUntil());
        copy.setLowerBound(getLowerBound());
        copy.setImageStyle(getImageStyle());
        copy.setHot(isHot());
        copy.setTags((ArrayList<Integer>) getTags().clone());
        copy.setTypes((ArrayList<String>) getTypes().clone());
        return copy;
    }

    @Override
    public boolean isEmpty() {
        return !hasNodes();
    }

    public synchronized void addNodes(ArrayList<SDMEntity> nodes) {
        // The list is sorted
        if (getCreatedFrom() == -1) {
            setCreatedFrom(Integer.MAX_VALUE);
        }
        for (SDMEntity entity : nodes) {
            Node newNode = (Node) entity;
            int i;
            // Scans back from the end for the first node at least as new, so the list stays newest
            // first and ties land after existing equal times. For example, with times 300, 200 and
            // 100, a node at 250 stops at i 1 and is inserted between 300 and 200.
            for (i = this.nodes.size(); i > 0; i--) {
                Node currentNode = (Node) this.nodes.get(i - 1);
                if (newNode.getCreated() <= currentNode.getCreated()) {
                    break;
                }
            }
            if (i == this.nodes.size()) {
                this.nodes.add(newNode);
            } else {
                this.nodes.add(i, newNode);
            }
            // Widens the covered time window after each insert.
            setCreatedUntil(Math.max(getCreatedUntil(), newNode.getCreated()));
            setCreatedFrom(Math.min(getCreatedFrom(), newNode.getCreated()));
            Log.d(getClass().getSimpleName(), getCreatedFrom() + " - " + getCreatedUntil());
        }
        setReady(true);
    }

    public long getCreatedFrom() {
        return createdFrom;
    }

    public long getCreatedUntil() {
        return createdUntil;
    }

    public String getImageStyle() {
        return imageStyle;
    }

    public long getLowerBound() {
        return lowerBound;
    }

    public ArrayList<SDMEntity> getNodes() {
        return nodes;
    }

    public ArrayList<Integer> getTags() {
        return tags;
    }

    protected void setCreatedFrom(long createdFrom) {
        this.createdFrom = createdFrom;
    }

    public void setCreatedUntil(long createdUntil) {
        this.createdUntil = createdUntil;
    }

    public void setImageStyle(String imageStyle) {
        this.imageStyle = imageStyle;
    }

    public void setLowerBound(long lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setNodes(ArrayList<SDMEntity> nodes) {
        this.nodes = nodes;
    }
}
