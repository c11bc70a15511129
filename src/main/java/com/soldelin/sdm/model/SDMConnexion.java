/*
 * Entity built from parsed data: it takes its id from the eid key and a creation time from the
 * created key.
 */
package com.soldelin.sdm.model;

import com.soldelin.sdm.util.SdmUtils;

public class SDMConnexion extends SDMEntity {

    private long created;

    public SDMConnexion(Object data) {
        super(data);
    }

    @Override
    public SDMEntity create(Object data) {
        return new SDMConnexion(data);
    }

    @Override
    public void fillFrom(Object data) {
        setId(SdmUtils.optInt(data, "eid"));
        // Read as an int through optInt and widened to long.
        setCreated(SdmUtils.optInt(data, "created"));
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

}
