/*
 * Request body with one flag, serialized by its field name; it stays false until setAcknowledged
 * is called.
 */
package com.cybenex.content.new_models.Request;

/** Body of acknowledgeContent. */
public class AcknowledgeRequest {

    private boolean acknowledged;

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
