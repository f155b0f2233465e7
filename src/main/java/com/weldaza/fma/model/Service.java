package com.weldaza.fma.model;

/**
 * A service (pricing option) in the shopping cart.
 */
public class Service {
    /**
     * Sent as the ID of a Service cart item.
     */
    private long id;

    public Service(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
